/*
 * Runs an auction house screen with three tabs: buying from server listings, selling from the
 * local inventory, and withdrawing the player's own listings. The current tab is held in
 * auctionMode (0 buy, 1 sell, 3 my items). update() reads one touch per call and routes it either
 * to the open dialog or to the tab, paging and slot buttons; draw() renders the panels, the
 * current page of slots and the selected item. Server calls run on new threads that report through
 * dialog text. The listing loaders fill saleListings or auctionedListings and raise pageReady,
 * which update() later turns into slots through refreshPage(). Paging state is shared: pageIndex,
 * pageOffset and endIndex bound the slice of slots that is drawn and hit-tested, PAGE_SIZE at a
 * time.
 */
package screens;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import game.item.Armour;
import game.item.Weapon;
import game.assets.ServiceLocator;
import game.entity.Player2;
import app.game.GameState;
import app.game.Settings;
import app.game.Inventory;
import game.item.Item;
import app.shop.AuctionEntry;
import dialog.Button2;
import app.pathing.MathUtil;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import game.item.ItemFactory;
import errors.GameException;
import errors.ListingUnavailableException;
import activity.Activity2;
import util.HitTest;
import input.Touch;

/**
 * The auction house screen where players can buy, sell and withdraw items.
 */
public class AuctionHouseScreen extends InventoryWidget
{
  /** The number of items displayed per page. */
  public static final int PAGE_SIZE = 15;

  /** The asset for the background texture. */
  private final GlyphQuad inventoryPanelImage;

  /**
   * Shown in the lower panel in place of panelTexture whenever the selected item is not equipment
   * or the stats view is toggled on.
   */
  private final GlyphQuad shopPanelImage = Assets.getTexture("gfx/ui/shop_panel.png", true);

  /** Items listed for sale. */
  private final List<AuctionEntry> saleListings;

  /**
   * Tab buttons along the top edge at x 0, 160 and 320; draw() shows the active tab with its
   * disabled image and the other two with their normal images.
   */
  private final Button2 buyItemsButton;

  private final Button2 sellItemsButton;

  private final Button2 myItemsButton;

  /**
   * The buy, sell and withdraw buttons share the position (7, 745); draw() shows only the one for
   * the current mode, and update() checks auctionMode before testing each of them.
   */
  private final Button2 buyButton;

  private final Button2 sellButton;

  private final Button2 withdrawButton;

  private final Button2 withdrawAuctionButton;

  private final Button2 returnButton;

  /**
   * Previous, reload, filter and next sit in one row at y 354, between the slot grid and the money
   * readout.
   */
  private final Button2 previousButton;

  private final Button2 nextButton;

  private final Button2 reloadButton;

  private final Button2 filterButton;

  /**
   * A 464 by 142 hit area over the description panel that draw() never draws; a tap on it flips
   * showStats, and that tap is only tested once slots exist.
   */
  private final Button2 statsToggleButton;

  /**
   * Snapshot of the inventory taken by loadInventory(); in sell mode, slot i and the item that
   * draw() shows for it use the same index i into this list.
   */
  private final List<Item> inventoryItems;

  /** The item slot buttons. */
  private Button2[] slots;

  /** Toggled by tapping the stats area; switches the panel shown for equipment. */
  private boolean showStats;

  /** The selected item. */
  private Item selectedItem;

  /** The current page number. */
  private int pageIndex;

  /**
   * Price tied to the selected item: the listing price in buy and my-items modes,
   * ItemFactory.itemValue in sell mode. It is also the floor for the sale keypad and the cost
   * checked against the player's money.
   */
  private int selectedPrice;

  /** The first index of the visible page. */
  private int pageOffset;

  /**
   * Exclusive end of the visible slice: pageOffset + PAGE_SIZE clamped to slots.length. For
   * example, 20 slots on page 1 give the range 15 to 20.
   */
  private int endIndex;

  /**
   * Set after a successful my-items fetch and cleared after an auction submission, so the My Items
   * tab fetches again only when needed.
   */
  private boolean ownItemsLoaded;

  /**
   * Set after a successful sale fetch; while it is true, the Buy tab rebuilds slots from the
   * cached saleListings instead of fetching.
   */
  private boolean listingsLoaded;

  /** Whether the listings are reloaded once the notice dialog is dismissed. */
  private boolean needsRefresh;

  /** Whether more items are available beyond the current page. */
  private boolean hasMorePages;

  private final List<AuctionEntry> reservedListings;

  /**
   * The player's own listings from listAuctioned(); the whole list is replaced on each fetch.
   */
  private final List<AuctionEntry> auctionedListings;

  /** Display strings for the selected item. */
  private String itemName, itemDescription, priceText;

  /** Guards the inventory slots while they are rebuilt or drawn. */
  private final Object itemLock;

  /**
   * Filter index sent to listSales(); layout() starts it at 4, and the filter dialog picks a value
   * from 0 to 4.
   */
  private int selectedFilter;

  /**
   * Current tab: 0 buy, 1 sell, 3 my items. It decides which list the slots are built from and how
   * a slot index is resolved to an item.
   */
  private int auctionMode;

  private boolean auctionReady;

  /** Whether a fetch is waiting to be applied to the slots. */
  private volatile boolean loadPending;

  /**
   * Update ticks left before flushPendingRefresh() is tried. It starts at 60 after a fetch begins
   * and is reset to 15 for each retry while the data is not ready.
   */
  private int refreshCountdown;

  /** Whether the latest fetch has data ready for UI building. */
  private volatile boolean pageReady;

  /**
   * Creates the screen.
   *
   * @param services the service locator
   * @param batch the sprite batch
   * @param scaleX the x scale factor
   * @param scaleY the y scale factor
   */
  public AuctionHouseScreen(ServiceLocator services, SpriteBatch batch, float scaleX,
      float scaleY)
  {
    super(services, batch, scaleX, scaleY, true);
    // Fields assigned here but not declared in this class are inherited from InventoryWidget; this
    // screen sets them to shop and stat-icon textures.
    panelTexture = Assets.getTexture("gfx/ui/shop_weapon_panel.png", true);
    armorFrame = Assets.getTexture("gfx/ui/armour_stats_icons.png", true);
    ringFrame = Assets.getTexture("gfx/ui/weapon_stats_icons.png", true);
    inventoryPanelImage = Assets.getTexture("gfx/ui/shop_inventory_panel.png", true);
    socketIcon1 = Assets.getTexture("gfx/ui/fire.png", true);
    socketIcon2 = Assets.getTexture("gfx/ui/ice.png", true);
    socketIcon3 = Assets.getTexture("gfx/ui/lightning.png", true);

    buyItemsButton = new Button2("gfx/ui/auction_house/auction_buy_items_button.png",
        "gfx/ui/auction_house/auction_buy_items_button_disabled.png", true, Assets);
    buyItemsButton.posX = 0;
    buyItemsButton.posY = 0;

    sellItemsButton = new Button2("gfx/ui/auction_house/auction_sell_items_button.png",
        "gfx/ui/auction_house/auction_sell_items_button_disabled.png", true, Assets);
    sellItemsButton.posX = 160;
    sellItemsButton.posY = 0;

    myItemsButton = new Button2("gfx/ui/auction_house/auction_my_items_button.png",
        "gfx/ui/auction_house/auction_my_items_button_disabled.png", true, Assets);
    myItemsButton.posX = 320;
    myItemsButton.posY = 0;

    buyButton = new Button2("gfx/ui/buy_button.png", "gfx/ui/buy_button_disabled.png", true,
        Assets);
    buyButton.posX = 7;
    buyButton.posY = 745;

    sellButton = new Button2("gfx/ui/sell_button.png", "gfx/ui/sell_button_disabled.png", true,
        Assets);
    sellButton.posX = 7;
    sellButton.posY = 745;

    withdrawButton = new Button2("gfx/ui/withdraw_button.png",
        "gfx/ui/withdraw_button_disabled.png", true, Assets);
    withdrawButton.posX = 7;
    withdrawButton.posY = 745;

    withdrawAuctionButton = new Button2("gfx/ui/withdraw_button.png",
        "gfx/ui/withdraw_button_disabled.png", true, Assets);
    withdrawAuctionButton.posX = 7;
    withdrawAuctionButton.posY = 745;

    returnButton = new Button2("gfx/ui/return_button.png", true, Assets);
    returnButton.posX = 351;
    returnButton.posY = 745;

    previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png",
        true, Assets);
    previousButton.posX = 37;
    previousButton.posY = 354;

    nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true,
        Assets);
    nextButton.posX = 321;
    nextButton.posY = 354;

    reloadButton = new Button2("gfx/ui/auction_house/reload_button.png",
        "gfx/ui/auction_house/reload_button_disabled.png", true, Assets);
    reloadButton.posX = 181;
    reloadButton.posY = 354;

    filterButton = new Button2("gfx/ui/auction_house/filter_button.png",
        "gfx/ui/auction_house/filter_button_disabled.png", true, Assets);
    filterButton.posX = 251;
    filterButton.posY = 354;

    statsToggleButton = new Button2(464, 142, true);
    statsToggleButton.posX = 8;
    statsToggleButton.posY = 569;

    // Start on the first page.
    pageOffset = 0;
    pageIndex = 0;

    // The list fields are final and are only cleared and refilled in place, so the background
    // threads and the UI thread always refer to the same list objects.
    saleListings = new ArrayList<>();
    reservedListings = new ArrayList<>();
    auctionedListings = new ArrayList<>();

    inventoryItems = new ArrayList<>();

    itemLock = new Object();
  }

  /**
   * Lists selectedItem for sale at the given price on a background thread, sending single-element
   * arrays for the id, type, serialized item and price. Status 0 removes the item locally and
   * rebuilds the sell slots, status 2 reports the listing limit, and any other status is raised as
   * a GameException so it reaches the shared error message.
   */
  private void submitAuction(final int price)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        GameState gameState;
        Settings settings;

        gameState = game.getGameState();
        settings = game.getSettings();

        try
        {
          // If signIn reports failure, the thread ends without showing any message of its own.
          if ( !signIn(false) )
          {
            return;
          }

          String playerId = gameState.getPlayerId();
          String sessionId = gameState.getSessionId();

          // Display a status message.
          dialog.showText("Auctioning item...", 0);

          // Auction the item.
          int status = services.getAuctionClient().auctionItem(playerId, sessionId,
              new String[] { selectedItem.id }, new int[] { selectedItem.type },
              new String[] { selectedItem.toSaveString() }, new int[] { price }, false);

          if ( status == 0 )
          {
            // Remove the item from the inventory.
            synchronized ( itemLock )
            {
              services.getInventory().removeItem(selectedItem.id);
              loadInventory();
              // Clearing ownItemsLoaded makes the next My Items tap fetch again, so the new
              // listing appears.
              ownItemsLoaded = false;
            }

            game.getAnalytics().trackCount(1);

            dialog.showText("Submission successful.", 1);
          }
          else if ( status == 2 )
          {
            dialog.showText("You can only sell 50 items at a time.", 1);
          }
          else
          {
            throw new GameException("auctionItem() failed");
          }
        }
        catch ( GameException ge )
        {
          services.getErrorLog().record(ge);

          dialog.showText("An error occurred while auctioning your item.", 1);
        }
      }
    }.start();
  }

  /**
   * Buys the selected listing on a background thread. The server returns the item, then the
   * listing price is deducted from the player's money and the item is added to the inventory.
   * needsRefresh makes the sale list reload once the result dialog's OK is tapped. A listing that
   * is no longer available gets its own message and analytics event.
   */
  private void purchaseItem()
  {
    new Thread()
    {
      @Override
      public void run()
      {
        Player2 player;
        GameState gameState;
        Settings settings;

        player = game.getPlayer();

        gameState = game.getGameState();

        settings = game.getSettings();

        try
        {
          if ( !signIn(false) )
          {
            return;
          }

          String playerId = gameState.getPlayerId();

          // Display a status message.
          dialog.showText("Purchasing item...", 0);

          // Buy the item.
          Item item = services.getAuctionClient().buyListing(playerId, selectedItem.id);

          // Decrement the player's money.
          player.addMoney(-selectedPrice);

          // Add the purchase to the inventory.
          services.getInventory().addItem(item, true);

          game.getAnalytics().track("bought_auction_item");

          needsRefresh = true;

          dialog.showText("Purchase successful.", 1);
        }
        catch ( ListingUnavailableException lue )
        {
          game.getAnalytics().track("already_bought");

          dialog.showText("This item is no longer available for purchase.", 1);
        }
        catch ( GameException ge )
        {
          services.getErrorLog().record(ge);

          dialog.showText("An error occurred while buying the item.", 1);
        }
      }
    }.start();
  }

  /**
   * Fetches one page of sale listings for the current filter and player level on a background
   * thread. The UI-thread part clears the selection and slots, switches to buy mode and arms the
   * refresh countdown. The thread then appends new entries to saleListings and sets pageReady,
   * which update() turns into slots through flushPendingRefresh().
   */
  private void loadListings(final int page)
  {
    selectedItem = null;

    // Nulling slots makes draw() skip the grid and makes update() skip slot hit tests until
    // refreshPage() rebuilds them.
    slots = null;

    loadPending = true;
    refreshCountdown = 60;
    auctionMode = 0;
    pageReady = false;

    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          String playerId = game.getGameState().getPlayerId();
          int playerLevel = game.getPlayer().level;

          dialog.showText("Retrieving items for sale...", 0);

          List<AuctionEntry> results = services.getAuctionClient().listSales(playerId, selectedFilter, playerLevel, page);

          // Page 0 starts a fresh list; later pages are appended to what is already cached, so the
          // slot list grows across fetches.
          if ( page == 0 )
          {
            saleListings.clear();
            pageIndex = 0;
          }

          for ( AuctionEntry entry : results )
          {
            // Entries already cached, by AuctionEntry equality, are skipped, so overlapping pages
            // do not produce duplicate slots.
            if ( saleListings.contains(entry) )
            {
              continue;
            }

            // Identify the item.
            ItemFactory.identifyItem(entry.item, game.getPlayer());

            saleListings.add(entry);
          }

          // A page beyond the current one counts as more pages, and refreshPage() then advances
          // pageIndex once. For example, Next with pageIndex 0 calls loadListings(1): 1 > 0, so
          // the rebuilt slots open on page 1. A page 0 load always leaves the flag false, because
          // pageIndex was just reset to 0.
          hasMorePages = page > pageIndex;
          pageReady = true;
          listingsLoaded = true;
        }
        catch ( GameException ge )
        {
          services.getErrorLog().record(ge);

          // On failure, loadPending is cleared, so the countdown in update() stops, refreshPage()
          // does not run and slots stay null.
          hasMorePages = false;
          loadPending = false;
          pageReady = true;

          dialog.showText("An error occurred while connecting to the server. Try again later.", 1);
        }
      }
    }.start();
  }

  /**
   * Follows the same flow as loadListings() for the player's own listings: it switches to mode 3
   * and replaces auctionedListings with the server result, which has no page parameter.
   */
  private void loadAuctionedListings()
  {
    selectedItem = null;

    slots = null;

    loadPending = true;
    refreshCountdown = 60;
    auctionMode = 3;
    pageReady = false;

    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          String playerId = game.getGameState().getPlayerId();

          dialog.showText("Retrieving auctioned items...", 0);

          List<AuctionEntry> results = services.getAuctionClient().listAuctioned(playerId);

          auctionedListings.clear();
          auctionedListings.addAll(results);

          pageReady = true;
          ownItemsLoaded = true;
        }
        catch ( GameException ge )
        {
          services.getErrorLog().record(ge);

          loadPending = false;
          pageReady = true;

          dialog.showText("An error occurred while connecting to the server. Try again later.", 1);
        }
      }
    }.start();
  }

  /**
   * Builds sell-mode slots from a copy of the inventory on the calling thread and switches to mode
   * 1. It keeps pageIndex where it can, stepping back only as far as the slot count requires.
   */
  private void loadInventory()
  {
    Button2 slotButton;
    Inventory inventory;
    int x, y;

    inventory = services.getInventory();

    inventoryItems.clear();
    inventoryItems.addAll(inventory.getItems());

    slots = new Button2[inventoryItems.size()];

    // Create item slots, 5 slots in each row.
    for ( int i = 0; i < inventoryItems.size(); i++ )
    {
      Item item = inventoryItems.get(i);

      slots[i] = createSlot(item);

      slotButton = slots[i];

      // Slots are laid out in 96-pixel cells, five per row, each image centred in its cell. For
      // example, i 7 with a 64-pixel image lands in column 2, row 1, at x = 192 + 16 = 208 and y =
      // 96 + 48 + 16 = 160.
      x = (i % 5) * 96 + (96 - slotButton.image.width) / 2;

      y = (i / 5) * 96 + 48 + (96 - slotButton.image.height) / 2;

      slotButton.posX = x;
      slotButton.posY = y;
    }

    // Clear the selected item.
    selectedItem = null;

    // Step back until the page start falls inside the slots, stopping at page 0.
    while ( pageIndex > 0 && pageIndex * PAGE_SIZE >= slots.length )
    {
      pageIndex--;
    }

    // For example, 20 slots with pageIndex 2: 30 >= 20 steps back to 1, and 15 < 20 stops, giving
    // offset 15 and end 20. With no slots the loop never runs and the end is 0.
    pageOffset = pageIndex * PAGE_SIZE;

    endIndex = MathUtil.clamp(pageOffset + PAGE_SIZE, 0, slots.length);

    auctionMode = 1;
  }

  /**
   * Rebuilds slots from saleListings or auctionedListings and closes the status dialog. It runs on
   * the UI thread, through flushPendingRefresh() after a fetch or directly when a tab is reopened
   * from cache.
   */
  private void refreshPage()
  {
    Button2 slotButton;
    List<AuctionEntry> listings;
    int i, x, y;

    if ( auctionMode != 3 )
    {
      listings = saleListings;
    }
    else
    {
      listings = auctionedListings;
    }

    // hasMorePages is consumed here, so a single fetched page advances pageIndex exactly once.
    if ( hasMorePages )
    {
      pageIndex++;
      hasMorePages = false;
    }

    slots = new Button2[listings.size()];

    // Create item slots, 5 slots in each row.
    i = 0;

    for ( AuctionEntry entry : listings )
    {
      slots[i] = createSlot(entry.item);
      slotButton = slots[i];

      x = (i % 5) * 96 + (96 - slotButton.image.width) / 2;

      // The last term lifts each later page back to the top rows: 15 slots fill three rows of 96,
      // which is 288 pixels. So slot 17 with a 64-pixel image gets 3*96 + 48 + 16 - 288 = 64, the
      // same y as slot 2.
      y = (i / 5) * 96 + 48 + (96 - slotButton.image.height) / 2 - (i / 15) * 288;
      slotButton.posX = x;
      slotButton.posY = y;

      i++;
    }

    // Clear the selected item.
    selectedItem = null;

    // Close the dialog and move back to the last page that has slots.
    dialog.open = false;

    // If a fetch added nothing new, pageIndex can point past the last slot, and this loop steps it
    // back. With no slots at all, the break stops it at 0. For example, 15 slots and pageIndex 1:
    // 15 >= 15 steps back to 0, then 0 < 15 stops.
    while ( pageIndex * PAGE_SIZE >= slots.length )
    {
      if ( --pageIndex < 0 )
      {
        pageIndex = 0;
        break;
      }
    }

    pageOffset = pageIndex * PAGE_SIZE;

    endIndex = MathUtil.clamp(pageOffset + PAGE_SIZE, 0, slots.length);
  }

  /**
   * Applies a finished fetch. While pageReady is false it does nothing, and update() retries on
   * the next countdown; otherwise it rebuilds the slots and ends the pending state.
   */
  private void flushPendingRefresh()
  {
    if ( !pageReady )
    {
      return;
    }

    refreshPage();

    loadPending = false;
  }

  /**
   * Takes the selected listing back from the auction on a background thread and adds the returned
   * item to the inventory. needsRefresh reloads the my-items list after the OK tap, and the
   * analytics count moves by -1, mirroring the +1 in submitAuction().
   */
  private void withdrawAuction()
  {
    new Thread()
    {
      @Override
      public void run()
      {
        GameState gameState;
        Settings settings;

        gameState = game.getGameState();

        settings = game.getSettings();

        try
        {
          if ( !signIn(false) )
          {
            return;
          }

          String playerId = gameState.getPlayerId();
          String sessionId = gameState.getSessionId();

          dialog.showText("Withdrawing item...", 0);

          // Withdraw the item.
          Item item = services.getAuctionClient().withdrawListing(playerId, sessionId,
              selectedItem.id);

          services.getInventory().addItem(item, true);

          needsRefresh = true;

          dialog.showText("Item withdrawn.", 1);

          game.getAnalytics().trackCount(-1);
        }
        catch ( ListingUnavailableException lue )
        {
          game.getAnalytics().track("already_sold");

          dialog.showText("This item can no longer be withdrawn.", 1);
        }
        catch ( GameException ge )
        {
          services.getErrorLog().record(ge);

          dialog.showText("An error occurred while withdrawing the item.", 1);
        }
      }
    }.start();
  }

  /**
   * Resets paging and the cached-data flags, then opens the buy tab with filter 4 by fetching page
   * 0.
   */
  @Override
  public void layout()
  {
    selectedFilter = 4;

    // Reset the current page and the loaded state.
    pageOffset = 0;
    pageIndex = 0;
    listingsLoaded = false;
    auctionReady = false;
    ownItemsLoaded = false;

    loadListings(0);
  }

  /**
   * Responds to user input.
   */
  @Override
  public void update()
  {
    Player2 player;
    Touch touch;
    GameState gameState;
    Settings settings;
    String momentDialog;
    int money, index;

    gameState = game.getGameState();
    settings = game.getSettings();

    // Check for a hint.
    if ( settings.getPendingHint() != null && !dialog.open )
    {
      dialog.showDialog(services.getHints().getHints(settings.getPendingHint()), 8);

      // Clear the pending hint.
      settings.clearPendingHint();
    }

    // One touch is read per call. While a dialog is open it gets the touch exclusively; otherwise
    // the checks below run in order and the first match wins.
    touch = services.getPointer().getTouch();

    if ( dialog.open )
    {
      dialog.tickCooldown();

      // Mode 8 dialogs pass the touch and the pending-notice flag to handleTap().
      if ( dialog.mode == 8 )
      {
        handleTap(touch.x, touch.y, gameState.isPendingNotice());
      }
      else if ( dialog.mode == 1 )
      {
        if ( HitTest.contains(dialog.okButton, touch.x, touch.y) )
        {
          dialog.open = false;

          // After a successful buy or withdraw, the list reloads only once the player dismisses
          // the result, using the mode the action was made in.
          if ( needsRefresh )
          {
            needsRefresh = false;

            if ( auctionMode == 0 )
            {
              loadListings(0);
            }
            else if ( auctionMode == 3 )
            {
              loadAuctionedListings();
            }
          }
        }
      }
      else if ( dialog.mode == 4 )
      {
        // Yes/no confirmations, where the effect of Yes depends on the tab. In sell mode the price
        // is the keypad value left in dialog.lineIndex.
        if ( auctionMode == 0 )
        {
          // Buy confirmation dialog.

          // Check if the 'Yes' button was pressed.
          if ( HitTest.contains(dialog.yesButton, touch.x, touch.y) )
          {
            // Buy the item.
            purchaseItem();
          }
          else if ( HitTest.contains(dialog.noButton, touch.x, touch.y) )
          {
            dialog.open = false;
          }
        }
        else if ( auctionMode == 1 )
        {
          // Auction confirmation dialog.

          // Check if the 'Yes' button was pressed.
          if ( HitTest.contains(dialog.yesButton, touch.x, touch.y) )
          {
            // Auction the item.
            submitAuction(dialog.lineIndex);
          }
          else if ( HitTest.contains(dialog.noButton, touch.x, touch.y) )
          {
            dialog.open = false;
          }
        }
        else if ( auctionMode == 3 )
        {
          // Withdraw confirmation dialog.

          // Check if the 'Yes' button was pressed.
          if ( HitTest.contains(dialog.yesButton, touch.x, touch.y) )
          {
            withdrawAuction();
          }
          else if ( HitTest.contains(dialog.noButton, touch.x, touch.y) )
          {
            dialog.open = false;
          }
        }
      }
      else if ( dialog.mode == 3 )
      {
        if ( HitTest.contains(dialog.yesButton, touch.x, touch.y) )
        {
          Activity2.handler.sendEmptyMessage(6);
          dialog.open = false;
        }
        else if ( HitTest.contains(dialog.noButton, touch.x, touch.y) )
        {
          dialog.open = false;
        }
      }
      else if ( dialog.mode == 6 )
      {
        // Is the player tapping the keypad?
        money = game.getPlayer().getMoney();

        boolean tapHandled = false;

        for ( int i = 0; i < 10; i++ )
        {
          if ( !tapHandled && HitTest.contains(dialog.digitButtons[i], touch.x, touch.y) )
          {
            // Add the digit to the current value.
            momentDialog = "" + dialog.lineIndex + i;

            dialog.lineIndex = Integer.parseInt(momentDialog);

            if ( auctionMode == 0 )
            {
              // Max number is limited to the player's money.
              if ( dialog.lineIndex > money )
              {
                dialog.lineIndex = money;
              }

              // Current number must be greater than the selected price.
              if ( dialog.lineIndex <= selectedPrice )
              {
                dialog.okButton.disabled = true;
                dialog.scrollOffset = 2;
              }
              else
              {
                dialog.okButton.disabled = false;
                dialog.scrollOffset = 0;
              }
            }
            else
            {
              if ( dialog.lineIndex > 10_000_000 )
              {
                dialog.lineIndex = 10_000_000;
              }

              // Current number must be greater than or equal to the selected price.
              if ( dialog.lineIndex < selectedPrice )
              {
                dialog.okButton.disabled = true;
                dialog.scrollOffset = 2;
              }
              else
              {
                dialog.okButton.disabled = false;
                dialog.scrollOffset = 0;
              }
            }

            tapHandled = true;
          }
        }

        // Was the backspace clicked?
        if ( !tapHandled && HitTest.contains(dialog.digitButtons[10], touch.x,
            touch.y) )
        {
          // Remove the last digit.
          dialog.lineIndex = dialog.lineIndex / 10;

          // The value must not fall below the selected price.
          if ( dialog.lineIndex < selectedPrice )
          {
            dialog.okButton.disabled = true;
            dialog.scrollOffset = 2;
          }
          else
          {
            dialog.okButton.disabled = false;
            dialog.scrollOffset = 0;
          }

          tapHandled = true;
        }

        if ( !tapHandled && HitTest.contains(dialog.okButton, touch.x, touch.y) )
        {
          index = dialog.lineIndex;

          // Close the dialog.
          dialog.open = false;

          // Display a confirmation dialog.
          if ( auctionMode == 0 )
          {
            dialog.showText("Bid {0,number,#} for this item?",
                4, index);

            // lineIndex is written again after showText because the Yes branch of mode 4 passes
            // dialog.lineIndex to submitAuction() as the price.
            dialog.lineIndex = index;
          }
          else
          {
            dialog.showText("Auction this item for {0,number,#}?",
                4, index);

            dialog.lineIndex = index;
          }
        }
        else if ( !tapHandled && HitTest.contains(dialog.cancelButton, touch.x, touch.y) )
        {
          // Close the dialog.
          dialog.open = false;
        }
      }
      else if ( dialog.mode == 7 )
      {
        boolean tapHandled = false;

        // The filter choice is staged in lineIndex and applied only when OK is tapped; an
        // unchanged filter closes the dialog without fetching.
        for ( int i = 0; i < 5; i++ )
        {
          if ( !tapHandled && HitTest.contains(dialog.filterButtons[i], touch.x, touch.y) )
          {
            // Remember the filter ID.
            dialog.lineIndex = i;

            tapHandled = true;
          }
        }

        // Was the OK button pressed?
        if ( !tapHandled && HitTest.contains(dialog.okButton, touch.x, touch.y) )
        {
          if ( selectedFilter != dialog.lineIndex )
          {
            selectedFilter = dialog.lineIndex;

            // Load the first page.
            loadListings(0);
          }

          // Close the dialog.
          dialog.open = false;
        }

        // A pending notice closes the filter dialog unless this touch picked a filter.
        if ( !tapHandled && gameState.isPendingNotice() )
        {
          dialog.open = false;
        }
      }

      // The fetch countdown only ticks while a dialog is open, such as the retrieving message.
      // flushPendingRefresh() is first tried after 60 ticks, then every 15 ticks until pageReady
      // is set.
      if ( loadPending )
      {
        refreshCountdown--;

        if ( refreshCountdown <= 0 )
        {
          flushPendingRefresh();
          refreshCountdown = 15;
        }
      }
    }
    else if ( HitTest.contains(buyItemsButton, touch.x, touch.y) )
    {
      // Switch to buy mode.
      if ( auctionMode != 0 )
      {
        // A cached sale list is shown again without a fetch; otherwise page 0 is loaded.
        if ( !listingsLoaded )
        {
          loadListings(0);
        }
        else
        {
          auctionMode = 0;
          refreshPage();
        }
      }
    }
    else if ( HitTest.contains(sellItemsButton, touch.x, touch.y) )
    {
      // Switch to sell mode.
      if ( auctionMode != 1 )
      {
        // Sell mode rebuilds from the live inventory each time it is entered, not from a cache.
        loadInventory();

        settings.addHint("auction_house_sell", false);
      }
    }
    else if ( HitTest.contains(myItemsButton, touch.x, touch.y) )
    {
      // Switch to my items mode.
      if ( !ownItemsLoaded )
      {
        loadAuctionedListings();
      }
      else
      {
        auctionMode = 3;
        refreshPage();
      }

      settings.addHint("auction_house_my_items", false);
    }
    else if ( HitTest.contains(previousButton, touch.x, touch.y) )
    {
      // Get the previous slot page.
      if ( --pageIndex < 0 )
      {
        pageIndex = 0;
      }

      pageOffset = pageIndex * PAGE_SIZE;

      endIndex = MathUtil.clamp(pageOffset + PAGE_SIZE, 0, slots.length);

      // Display nothing.
      selectedItem = null;
    }
    else if ( HitTest.contains(nextButton, touch.x, touch.y) )
    {
      // Next pages through cached slots while a full page remains beyond the current one. At the
      // end of the cache it asks the server for page pageIndex + 1, which is appended to
      // saleListings. For example, 15 slots at offset 0: 15 < 15 fails, so loadListings(1) runs.
      if ( pageOffset + PAGE_SIZE < slots.length )
      {
        pageOffset += PAGE_SIZE;
        pageIndex++;

        endIndex = MathUtil.clamp(pageOffset + PAGE_SIZE, 0, slots.length);
      }
      else
      {
        loadListings(pageIndex + 1);
      }

      // Display nothing.
      selectedItem = null;
    }
    else if ( HitTest.contains(returnButton, touch.x, touch.y) || gameState.isPendingNotice() )
    {
      // A pending notice also reaches this branch when no earlier button matched, and then also
      // calls setScore(1).
      game.getGameState().setScore(1);
    }
    else if ( auctionMode == 1 && HitTest.contains(sellButton, touch.x, touch.y) )
    {
      // Equipped items are refused; otherwise the price keypad opens pre-filled with the item's
      // value.
      if ( selectedItem != null )
      {
        if ( game.getPlayer().isEquipped(selectedItem) )
        {
          dialog.showText("You must un-equip this item first.", 1);
        }
        else
        {
          dialog.showText("", 6);
          dialog.lineIndex = selectedPrice;
        }
      }
    }
    else if ( auctionMode == 0 && HitTest.contains(buyButton, touch.x, touch.y) )
    {
      if ( selectedItem != null )
      {
        if ( ItemFactory.isEquipment(selectedItem) )
        {
          player = game.getPlayer();

          // For the class check, types 3 and 15 are treated as Weapon and all other equipment as
          // Armour. A refusal returns from update() at once, which skips the button-state refresh
          // at the end for this call.
          if ( selectedItem.type == 3
              || selectedItem.type == 15 )
          {
            if ( !((Weapon)selectedItem).availableToTypes.contains(
                player.playerType) )
            {
              dialog.showText("Your character class cannot equip this item.",
                  1);
              return;
            }
          }
          else
          {
            if ( !((Armour)selectedItem).availableToTypes.contains(
                player.playerType) )
            {
              dialog.showText("Your character class cannot equip this item.",
                  1);
              return;
            }
          }
        }

        // Buying is confirmed at the listed price; the mode 4 Yes branch then calls
        // purchaseItem(), which deducts selectedPrice.
        dialog.showText("Purchase this item for {0,number,#}?",
            4, selectedPrice);
      }
    }
    else if ( auctionMode == 3 && HitTest.contains(withdrawAuctionButton, touch.x, touch.y) )
    {
      if ( selectedItem != null )
      {
        // Ask for confirmation.
        dialog.showText("Withdraw this item from the auction?", 4);
      }
    }
    else if ( auctionMode == 0 && HitTest.contains(reloadButton, touch.x, touch.y) )
    {
      loadListings(0);
    }
    else if ( auctionMode == 0 && HitTest.contains(filterButton, touch.x, touch.y) )
    {
      // Display the filter menu.
      dialog.showText("", 7);
      dialog.lineIndex = selectedFilter;
    }
    else if ( auctionMode == 3 && HitTest.contains(reloadButton, touch.x, touch.y) )
    {
      loadAuctionedListings();
    }
    else if ( slots != null && slots.length > 0 )
    {
      // Did the player tap one of the slots?
      for ( int i = pageOffset; i < endIndex; i++ )
      {
        if ( HitTest.contains(slots[i], touch.x, touch.y) )
        {
          // Set the text bounds for the description.
          bounds.x = 8;
          bounds.y = 584;
          bounds.width = 464;
          bounds.height = 142;

          // Select the tapped item and its price.
          if ( auctionMode == 0 )
          {
            selectedItem = saleListings.get(i).item;
            selectedPrice = saleListings.get(i).price;
          }
          else if ( auctionMode == 1 )
          {
            // In sell mode the item comes from the inventory's current list, which loadInventory()
            // copied when it built these slots, so the indexes match while the inventory is
            // unchanged.
            selectedItem = services.getInventory().getItems().get(i);
            selectedPrice = ItemFactory.itemValue(selectedItem);
          }
          else if ( auctionMode == 3 )
          {
            selectedItem = auctionedListings.get(i).item;
            selectedPrice = auctionedListings.get(i).price;
          }

          // Set the touched point.
          touchPoint.x = slots[i].posX;
          touchPoint.y = slots[i].posY;

          // Update the display strings.
          priceText = numberFormat.format(selectedItem.weight);

          if ( selectedItem.identified )
          {
            itemName = selectedItem.title;
            itemDescription = textRenderer.wrap(0, selectedItem.description, 20, bounds)[0];
          }
          else
          {
            // Unidentified equipment is marked in its name and shows no description.
            if ( ItemFactory.isEquipment(selectedItem) )
            {
              itemName = selectedItem.title + " (unidentified)";
            }
            else
            {
              itemName = selectedItem.title;
            }

            itemDescription = "";
          }

          tooltip.show(320, textRenderer.fit(itemName, 20));
          break;
        }
      }

      // The stats toggle is tested after the slot loop, and only when slots exist.
      if ( HitTest.contains(statsToggleButton, touch.x, touch.y) )
      {
        // Toggle the stats panel.
        showStats = !showStats;
      }
    }

    // Update the button states.
    money = game.getPlayer().getMoney();

    // Button flags are refreshed after every handled touch. Buying also needs enough money: with
    // price 500 and 400 money, for example, Buy stays disabled.
    buyButton.disabled = selectedItem == null || selectedPrice > money;

    sellButton.disabled = selectedItem == null;

    withdrawButton.disabled = selectedItem == null;

    withdrawAuctionButton.disabled = selectedItem == null;

    filterButton.disabled = auctionMode != 0;

    reloadButton.disabled = auctionMode == 1;

    if ( slots == null )
    {
      previousButton.disabled = true;
      nextButton.disabled = true;
    }
    else
    {
      previousButton.disabled = pageIndex == 0;

      if ( auctionMode == 1 )
      {
        nextButton.disabled = pageOffset + PAGE_SIZE >= slots.length;
      }
      else if ( auctionMode == 3 )
      {
        nextButton.disabled = pageOffset + PAGE_SIZE >= slots.length;
      }
      else
      {
        // Buy mode uses > so that a full last page keeps Next enabled, letting a tap fetch the
        // next server page. For example, 15 slots at offset 0 leave Next enabled in buy mode but
        // disabled in sell and my-items modes.
        nextButton.disabled = pageOffset + PAGE_SIZE > slots.length;
      }
    }

    tooltip.hide();
  }

  /**
   * Draws the screen.
   */
  @Override
  public void draw(GL10 gl)
  {
    Button2 slot;
    List<AuctionEntry> listing = null;
    Item item;
    boolean failPurchase, portrait;
    int secondOptionType, money;

    // Clears the frame and scales it to the screen factors, then queues the panels, tabs, buttons,
    // slots and the selected item's text, in that order.
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glLoadIdentity();
    gl.glScalef(scaleX, scaleY, 0);

    batch.enableClientStates();

    money = game.getPlayer().getMoney();

    batch.addQuad(inventoryPanelImage, 0, 0);

    // Change panel image based on item selection.
    item = selectedItem;

    // The equipment panel is used only for equipment while showStats is off. The same flag reaches
    // drawItemStats and drawComparison as portrait.
    portrait = item == null ? false : ItemFactory.isEquipment(item);

    // Override portrait mode using showStats.
    portrait = portrait ? !showStats : portrait;

    if ( portrait )
    {
      batch.addQuad(panelTexture, 0, 481);
    }
    else
    {
      batch.addQuad(shopPanelImage, 0, 481);
    }

    /*
     * Panel buttons. Modes: 0 - buy, 1 - sell, 3 - my items
     */

    if ( auctionMode == 1 )
    {
      drawImage(buyItemsButton.image, buyItemsButton.posX, buyItemsButton.posY);
      drawImage(sellItemsButton.disabledImage, sellItemsButton.posX, sellItemsButton.posY);
      drawImage(myItemsButton.image, myItemsButton.posX, myItemsButton.posY);

      drawButton(sellButton);

      failPurchase = false;
    }
    else if ( auctionMode == 3 )
    {
      drawImage(buyItemsButton.image, buyItemsButton.posX, buyItemsButton.posY);
      drawImage(sellItemsButton.image, sellItemsButton.posX, sellItemsButton.posY);
      drawImage(myItemsButton.disabledImage, myItemsButton.posX, myItemsButton.posY);

      drawButton(withdrawAuctionButton);

      failPurchase = false;
    }
    else
    {
      // Buy mode
      drawImage(buyItemsButton.disabledImage, buyItemsButton.posX, buyItemsButton.posY);
      drawImage(sellItemsButton.image, sellItemsButton.posX, sellItemsButton.posY);
      drawImage(myItemsButton.image, myItemsButton.posX, myItemsButton.posY);

      drawButton(buyButton);

      // failPurchase draws the selected price with style 2 when the player cannot afford it, and
      // only in buy mode.
      failPurchase = selectedPrice > money;
    }

    bounds.x = 316;
    bounds.y = 422;
    bounds.width = 156;
    bounds.height = 46;

    // The player's money is drawn every frame, whether or not anything is selected.
    textRenderer.draw(0, String.valueOf(money), 25, bounds,
        2, 1, null);

    // Draw the standard inventory buttons.
    drawButton(previousButton);
    drawButton(nextButton);
    drawButton(returnButton);
    drawButton(reloadButton);
    drawButton(filterButton);

    // itemLock is the lock submitAuction() holds while it rebuilds the inventory slots from its
    // thread.
    synchronized ( itemLock )
    {
      if ( slots != null )
      {
        if ( auctionMode == 0 )
        {
          listing = saleListings;
        }
        else if ( auctionMode == 3 )
        {
          listing = auctionedListings;
        }

        // Draw the slots.
        for ( int i = pageOffset; i < endIndex; i++ )
        {
          slot = slots[i];

          // Sell mode draws from the inventory snapshot; the other modes take the item from the
          // listing at the same index.
          item = auctionMode == 1 ? inventoryItems.get(i) : listing.get(i).item;

          drawItemOverlay(slot, item, gl);
        }

        // Was an item slot selected?
        if ( selectedItem != null )
        {
          // Mark the selected slot.
          batch.addQuad(selectBoxIcon, touchPoint.x, touchPoint.y);

          // Draw the selected price.
          bounds.x = 60;
          bounds.y = 422;
          bounds.width = 156;
          bounds.height = 46;

          textRenderer.draw(failPurchase ? 2 : 0, String.valueOf(selectedPrice), 25,
              bounds, 2, 1, null);

          bounds.x = 8;
          bounds.y = 502;
          bounds.width = 320;
          bounds.height = 46;

          drawText(0, itemName, 20, 0, 1);

          // Draw the item's price.
          if ( auctionMode != 0 )
          {
            bounds.x = 386;
            bounds.y = 502;
            bounds.width = 86;
            bounds.height = 46;

            textRenderer.draw(0, priceText, 20, bounds, 2,
                1, null);
          }

          // Draw the item stats; buy mode draws the comparison instead.
          if ( auctionMode == 1 )
          {
            drawItemStats(selectedItem, itemDescription, portrait, 0, gl);
          }
          else if ( auctionMode == 3 )
          {
            drawItemStats(selectedItem, itemDescription, portrait, 0, gl);
          }
          else
          {
            secondOptionType = 0;

            drawComparison(selectedItem, false, itemDescription, priceText,
                portrait, secondOptionType, gl);
          }
        }
      }
    }
  }
}
