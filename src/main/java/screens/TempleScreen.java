/*
 * Runs a temple screen with three tabs: the player buys shop stock, pays to identify items, or
 * pays to lift curses, all on one paged grid of item buttons. layout, loadIdentifyList and
 * loadUncurseList each rebuild itemButtons from their own list in the same order, clear the
 * selection and set mode to 0, 1 or 2. update and draw then read the list that mode names at each
 * button's index. update runs once per frame and hands the tap to one branch of an else-if chain:
 * an open dialog first, then tabs, paging, the action buttons, return and finally the grid. It
 * then recomputes the paging and action buttons' disabled states from current gold. One of the
 * three loaders must run before the first update or draw, since itemButtons starts null.
 */
package screens;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameState;
import app.game.Settings;
import app.pathing.MathUtil;
import app.shop.Shop;
import app.shop.ShopItem;
import util.HitTest;
import dialog.Button2;
import dialog.Dialog2;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import game.item.ItemFactory;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;

/**
 * Keeps the selection, page position and per-mode lists as fields shared by update and draw; the
 * page survives tab switches, so each loader clamps it to the new list.
 */
public class TempleScreen extends InventoryWidget {
	
	/**
	 * Lower panels drawn at y 481: draw uses the weapon panel for equipment details in modes 1 and
	 * 2 unless toggled off, otherwise the shop panel; the inventory panel is drawn from the
	 * origin.
	 */
	private final GlyphQuad shopPanelImage;
	private final GlyphQuad weaponPanelImage;
	private final GlyphQuad inventoryPanelImage;
	
	/** the cursed items that can be uncursed */
	private List<Item> uncurseItems;
	
	/** the unidentified items */
	private List<Item> identifyItems;
	
	/**
	 * One button per entry of the active list, at the same index, so a tapped index i also selects
	 * shopInventory.getItems().get(i), identifyItems.get(i) or uncurseItems.get(i); null until a
	 * loader runs.
	 */
	private Button2[] itemButtons;
	
	/** this has all the items we can buy */
	private Shop shopInventory;
	
	/** the item currently focused */
	private ShopItem selectedShopEntry;
	
	/**
	 * selectedItem and selectedItemPrice serve only modes 1 and 2; the price is fixed when the
	 * item is tapped and reused for the gold check, the charge and the cost label.
	 */
	private Item selectedItem;
	private int selectedItemPrice;
	
	/** the index after the last item to show on this page */
	private int visibleEnd;
	
	/**
	 * 0 is the shop, 1 identify, 2 uncurse; only layout and the two loaders set it, and it decides
	 * which list draw and the grid tap read.
	 */
	private int mode;
	
	/**
	 * priceText holds the formatted item weight, not a price; descriptionText keeps only the first
	 * element returned by wrap.
	 */
	private String itemName, priceText, descriptionText;
	
	/** the text of the price label, the gold price to buy */
	private String costText;
	
	/**
	 * Tabs sit along y 0, while buy, identify and uncurse all occupy (7, 745); draw shows only the
	 * one for the current mode.
	 */
	private final Button2 previousButton,
	nextButton, buyButton, returnButton, identifyButton,
	identifyItemsButton, toggleButton, buyItemsButton, removeCurseButton,
	uncurseButton;
	
	/** whether the full item details are toggled off */
	private boolean detailsToggled;
	
	/** the first visible index and the current page */
	private int scrollOffset, pageIndex;
	
	/**
	 * Creates the screen.
	 * 
	 * @param assets the asset loader
	 * @param spriteBatch the sprite batch
	 * @param scaleX the horizontal scale
	 * @param scaleY the vertical scale
	 */
	public TempleScreen(final ServiceLocator assets,
			final SpriteBatch spriteBatch, final float scaleX,
			final float scaleY) {
		super(assets, spriteBatch, scaleX, scaleY, true);
		
		this.shopPanelImage = this.assets.loadImage("gfx/ui/shop_panel.png", true);
		this.weaponPanelImage = this.assets.loadImage("gfx/ui/shop_weapon_panel.png", true);
		// armorFrame, ringFrame and the socket icons are not declared here, so they belong to the
		// superclass and get this screen's artwork.
		this.armorFrame = this.assets.loadImage("gfx/ui/armour_stats_icons.png", true);
		this.ringFrame = this.assets.loadImage("gfx/ui/weapon_stats_icons.png", true);
		
		this.inventoryPanelImage = this.assets.loadImage("gfx/ui/shop_inventory_panel.png", true);
		
		this.socketIcon1 = this.assets.loadImage("gfx/ui/fire.png", true);
		this.socketIcon2 = this.assets.loadImage("gfx/ui/ice.png", true);
		this.socketIcon3 = this.assets.loadImage("gfx/ui/lightning.png", true);
		
		// The tab row puts three buttons 160 units apart along the top edge.
		this.buyItemsButton = new Button2("gfx/ui/temple/temple_buy_items_button.png", "gfx/ui/temple/temple_buy_items_button_disabled.png", true, this.assets);
		
		this.buyItemsButton.posX = 0;
		this.buyItemsButton.posY = 0;
		
		this.identifyItemsButton = new Button2("gfx/ui/temple/temple_identify_items_button.png", "gfx/ui/temple/temple_identify_items_button_disabled.png", true, this.assets);
		this.identifyItemsButton.posX = 160;
		this.identifyItemsButton.posY = 0;
		
		this.removeCurseButton = new Button2("gfx/ui/temple/temple_remove_curse_button.png", "gfx/ui/temple/temple_remove_curse_button_disabled.png", true, this.assets);
		this.removeCurseButton.posX = 320;
		this.removeCurseButton.posY = 0;
		
		// Buy, identify and uncurse share this spot; update disables identify outside mode 1,
		// uncurse outside mode 2, and buy whenever no shop entry is selected.
		this.buyButton = new Button2("gfx/ui/buy_button.png", "gfx/ui/buy_button_disabled.png", true, this.assets);
		this.buyButton.posX = 7;
		this.buyButton.posY = 745;
		
		this.identifyButton = new Button2("gfx/ui/identify_button.png", "gfx/ui/identify_button_disabled.png", true, this.assets);
		this.identifyButton.posX = 7;
		this.identifyButton.posY = 745;
		
		this.uncurseButton = new Button2("gfx/ui/temple/uncurse_button.png", "gfx/ui/temple/uncurse_button_disabled.png", true, this.assets);
		this.uncurseButton.posX = 7;
		this.uncurseButton.posY = 745;
		
		// Return is built with a single image, unlike the other buttons that also get a disabled
		// image.
		this.returnButton = new Button2("gfx/ui/return_button.png", true, this.assets);
		this.returnButton.posX = 351;
		this.returnButton.posY = 745;
		
		// The paging buttons sit on either side at y 354; update disables them on the first and
		// last pages.
		this.previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets);
		this.previousButton.posX = 37;
		this.previousButton.posY = 354;
		
		this.nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets);
		this.nextButton.posX = 321;
		this.nextButton.posY = 354;
		
		// The toggle sits at (8, 569), the origin of the description rectangle used in update, and
		// its numeric arguments equal that rectangle's 464 by 142 size.
		this.toggleButton = new Button2(464, 142, true);
		this.toggleButton.posX = 8;
		this.toggleButton.posY = 569;
		
		// The screen starts on page 0; later list rebuilds and tab switches keep these values and
		// only clamp them.
		this.scrollOffset = 0;
		this.pageIndex = 0;
	}
	
	/**
	 * Loads the uncurse option.
	 */
	private void loadUncurseList() {
		// Builds one grid button per cursed item of the active player.
		final Player2 player = game.getActivePlayer();
		
		this.uncurseItems = player.getCursedItems();
		
		this.itemButtons = new Button2[this.uncurseItems.size()];
		int i = 0;
		for (final Item item : this.uncurseItems) {
			this.itemButtons[i] = this.inventoryButton(item);
			
			// set the position
			int paddingX = 96 - this.itemButtons[i].image.width;
			// Padding centres each image in a 96-unit cell: a 64-wide image leaves 32 spare, so it
			// shifts 16 to the right.
			int paddingY = 96 - this.itemButtons[i].image.height;
			int posX = (i % 5) * 96;
			// Five columns of 96 and three rows per page; subtracting (i / 15) * 288 restarts each
			// page at y 48. For i = 17, column 2 gives x 192, row 3 gives 48 + 288 = 336, and page
			// 1 takes off 288, so y is 48.
			int posY = 48 + (i / 5) * 96 - (i / 15)
					* (3 * 96);
			this.itemButtons[i].posX = posX + paddingX / 2;
			this.itemButtons[i].posY = posY + paddingY / 2;
			
			i++;
		}
		
		// Old indices may no longer match the rebuilt buttons, so the selection is dropped and any
		// dialog is closed.
		this.selectedShopEntry = null;
		this.selectedItem = null;
		dialog.open = false;
		// if we ran out of pages go back to the last one
		if (this.scrollOffset >= this.itemButtons.length) {
			// This moves to the last page that still holds items, which covers a page emptied by a
			// shrinking list, such as 16 items on page 1 dropping to 15.
			this.pageIndex = (this.itemButtons.length - 1) / 15;
			if (this.pageIndex < 0) {
				this.pageIndex = 0;
			}
		}
		// scrollOffset is always derived from pageIndex, which keeps it a multiple of 15.
		this.scrollOffset = this.pageIndex * 15;
		// On a short last page visibleEnd stops at the list length: 20 items on page 1 give offset
		// 15 and end 20. An empty list gives 0 and 0, so the grid loops do nothing.
		this.visibleEnd = MathUtil.clamp(this.scrollOffset
				+ 15, 0, this.itemButtons.length);
		
		// Mode 2 makes update and draw read uncurseItems and show the uncurse button.
		this.mode = 2;
	}
	
	/**
	 * Loads the identify option.
	 */
	private void loadIdentifyList() {
		// Does the same build and page clamp as loadUncurseList, over the player's unidentified
		// items.
		final Player2 player = game.getActivePlayer();
		
		this.identifyItems = player.getUnidentifiedItems();
		
		this.itemButtons = new Button2[this.identifyItems.size()];
		int i = 0;
		for (final Item item : this.identifyItems) {
			this.itemButtons[i] = this.inventoryButton(item);
			
			// set the position
			int paddingX = 96 - this.itemButtons[i].image.width;
			int paddingY = 96 - this.itemButtons[i].image.height;
			int posX = (i % 5) * 96;
			int posY = 48 + (i / 5) * 96 - (i / 15)
					* (3 * 96);
			this.itemButtons[i].posX = posX + paddingX / 2;
			this.itemButtons[i].posY = posY + paddingY / 2;
			
			i++;
		}
		
		this.selectedShopEntry = null;
		this.selectedItem = null;
		dialog.open = false;
		// if we ran out of pages go back to the last one
		if (this.scrollOffset >= this.itemButtons.length) {
			this.pageIndex = (this.itemButtons.length - 1) / 15;
			if (this.pageIndex < 0) {
				this.pageIndex = 0;
			}
		}
		this.scrollOffset = this.pageIndex * 15;
		this.visibleEnd = MathUtil.clamp(this.scrollOffset
				+ 15, 0, this.itemButtons.length);
		
		// Mode 1 pairs itemButtons with identifyItems.
		this.mode = 1;
	}
	
	/**
	 * Loads the shop items for sale.
	 */
	@Override
	public void layout() {
		
		// Rebuilds the grid from the shop's current stock; update also calls this after each
		// successful purchase, so the grid reflects the shop after the buy and the page stays in
		// range.
		this.shopInventory = Game.getShop();
		final List<ShopItem> shopItems = this.shopInventory.getItems();
		
		this.itemButtons = new Button2[shopItems.size()];
		int i = 0;
		for (final ShopItem shopItem : shopItems) {
			// Buttons are made from the item inside each shop entry, in getItems() order, which
			// the grid tap relies on to pick the entry by index.
			this.itemButtons[i] = this.inventoryButton(shopItem.item);
			
			// set the position
			int paddingX = 96 - this.itemButtons[i].image.width;
			int paddingY = 96 - this.itemButtons[i].image.height;
			int posX = (i % 5) * 96;
			int posY = 48 + (i / 5) * 96 - (i / 15)
					* (3 * 96);
			this.itemButtons[i].posX = posX + paddingX / 2;
			this.itemButtons[i].posY = posY + paddingY / 2;
			
			i++;
		}
		
		this.selectedShopEntry = null;
		this.selectedItem = null;
		dialog.open = false;
		// if we ran out of pages go back to the last one
		if (this.scrollOffset >= this.itemButtons.length) {
			this.pageIndex = (this.itemButtons.length - 1) / 15;
			if (this.pageIndex < 0) {
				this.pageIndex = 0;
			}
		}
		this.scrollOffset = this.pageIndex * 15;
		this.visibleEnd = MathUtil.clamp(this.scrollOffset
				+ 15, 0, this.itemButtons.length);
		
		// Mode 0 is the shop tab.
		this.mode = 0;
	}
	
	/**
	 * Called before each frame to update game objects.
	 */
	@Override
	public void update() {
		
		// At most one branch of the chain below acts on this frame's tap; the button states and
		// the name scroller are refreshed afterwards in every case.
		final Pointer pointer = game.getPointer();
		final Touch touch = pointer.getTouch();
		
		final GameState gameState = Game.getGameState();
		
		final Settings settings = Game.getSettings();
		
		// A hint queued in settings is shown once, in a mode 8 dialog, and then cleared so later
		// frames do not show it again.
		final String pendingHint = settings.getPendingHint();
		if (pendingHint != null) {
			dialog.showDialog(this.game.getStrings().get(settings
					.getPendingHint()), 8);
			
			settings.clearPendingHint();
		}
		
		// track the pointer position
		if (!pointer.isPressed() || pointer.isPressed() && touch.currentX != -500) {
			// viewWidth and viewHeight hold the last pointer position, not a size. They are
			// updated unless the pointer is pressed with currentX at -500, and the quantity dialog
			// tests its held buttons against them.
			this.viewWidth = touch.currentX;
			this.viewHeight = touch.currentY;
		}
		
		// While any dialog is open, taps go only to it; tabs, paging and the grid are ignored.
		if ( dialog.open ) { // actions while the dialog is open
			
			if ( dialog.mode == 8 ) {
				
				// Mode 8 is the hint dialog shown above; the pending notice is consumed here and
				// passed along with the tap.
				this.handleTap(touch.tapX, touch.tapY, gameState
						.consumePendingNotice());
				
			} else if ( dialog.mode == 1 ) {
				
				// Mode 1 is the plain message dialog, and only its OK button closes it.
				if (HitTest.contains(dialog.okButton, touch.tapX, touch.tapY)) {
					 dialog.open = false;
					
				}
				
			} else if ( dialog.mode == 5 ) {
				
				 // Mode 5 is the quantity dialog that the buy branch below opens.
				 dialog.tickCooldown();
				
				ShopItem entry;
				
				// Up and down are tested against the tracked pointer position rather than the tap,
				// so they match on every frame the pointer rests on them.
				if (HitTest.contains(dialog.addSkillPointButton, this.viewWidth,
						this.viewHeight)) { // next button
					
					 dialog.nextPage();
					
				} else if (HitTest.contains(dialog.removeSkillPointButton,
						this.viewWidth, this.viewHeight)) { // previous button
					
					 dialog.previousPage();
					
				} else if (HitTest.contains( dialog.cancelButton,
						touch.tapX, touch.tapY)) { // cancel button
					 dialog.open = false;
					
				} else if (HitTest
						.contains( dialog.okButton, touch.tapX,
								touch.tapY)) { // okay button
					
					entry = this.selectedShopEntry;
					
					// dialog.lineIndex carries the chosen quantity. On success layout rebuilds the
					// grid; on failure the same dialog switches to a mode 1 message.
					if (this.shopInventory
							.buy(entry.item.id,  dialog.lineIndex)) {
						this.layout();

						dialog.open = false;
					} else { // not enough money
						 dialog.showText(
								"You do not have enough gold.", 1);
					}
					
				}
				
			}
			
		} else if (this.mode != 0
				&& HitTest.contains( buyItemsButton,
						touch.tapX, touch.tapY)) { // buy items button
			
			// A tab acts only when it is not the current one, so tapping the active tab again does
			// not rebuild the list or clear the selection.
			this.layout();
			
		} else if (this.mode != 1
				&& HitTest.contains( identifyItemsButton,
						touch.tapX, touch.tapY)) { // identify items button
			
			this.loadIdentifyList();
			
			settings.addHint("temple_identify", false);
			
		} else if (this.mode != 2
				&& HitTest.contains( removeCurseButton,
						touch.tapX, touch.tapY)) { // remove curse button
			
			this.loadUncurseList();
			
			settings.addHint("temple_uncurse", false);
			
		}

		else if (HitTest.contains(previousButton, touch.tapX, touch.tapY) ) { // if they tapped the go back button

			// Going back clamps at page 0 and recomputes the window; the selection is cleared
			// because its overlay position belongs to the old page.
			this.pageIndex--;
			if (this.pageIndex < 0) {
				this.pageIndex = 0;
			}
			this.scrollOffset = this.pageIndex
					* 15;
			this.visibleEnd = MathUtil.clamp(this.scrollOffset
					+ 15, 0, this.itemButtons.length);
			
			// deselect the selection
			this.selectedShopEntry = null;
			this.selectedItem = null;
		} else if (HitTest.contains( nextButton, touch.tapX, touch.tapY)
				) { // if they tapped the next page button

			// Next advances only when items exist past this page: with 30 items on page 1, 15 + 15
			// < 30 is false, so the offset stays put.
			if (this.scrollOffset + 15 < this.itemButtons.length) {
				this.scrollOffset += 15;
				this.pageIndex++;
			}
			this.visibleEnd = MathUtil.clamp(this.scrollOffset
					+ 15, 0, this.itemButtons.length);
			
			// deselect the selection
			this.selectedShopEntry = null;
			this.selectedItem = null;
		}

		else if ( HitTest.contains(this.buyButton, touch.tapX,
				touch.tapY) ) { // if they are trying to buy an item
			
			// Nothing happens without a shop entry; selectedShopEntry stays null in modes 1 and 2,
			// since their loaders clear it and their grid taps set selectedItem instead.
			if (this.selectedShopEntry == null) {
				// nothing happens
			} else {
				
				final ShopItem entry = this.selectedShopEntry;
				final Item item = entry.item;
				
				// With bit 1 set and a quantity other than 1 the quantity dialog opens; any other
				// item is bought at once, with -1 passed in place of a chosen quantity.
				if ((item.flags & 1L) != 0
						&& item.quantity != 1) {
					 dialog.showText(
							Dialog2.quantityTitle, 5);
					
					final int money = Game.getPlayer()
							.getMoney();
					 // The cap is the smaller of what gold affords and what is stocked: 250 gold
					 // at price 100 with 5 stocked gives min(2, 5) = 2.
					 dialog.maxLine = Math.min(
							money / entry.price, entry.item.quantity);
					
					// if the player can only buy 1, then disable the increase button
					if ( dialog.maxLine == 1) {
						 // With a cap of 1 the increase button is disabled, so the chosen quantity
						 // has nowhere to go.
						 dialog.addSkillPointButton.disabled = true;
					}
					
				} else {
					
					if (this.shopInventory.buy(item.id, -1)) {
						this.layout();
					} else { // not enough money
						 dialog.showText(
								"You do not have enough gold.", 1);
					}
					
				}
				
			}
			
		} else if ( HitTest.contains(this.identifyButton, touch.tapX,
				touch.tapY) ) { // identify the selection
			
			// Identify needs a selected item that is still unidentified and enough gold for
			// selectedItemPrice, which was computed when the item was tapped.
			if (this.selectedItem == null) {
				// nothing happens
			} else if (!this.selectedItem.identified) {
				
				final Player2 player = Game.getPlayer();
				
				final int totalGold = player.getMoney();
				
				// Gold equal to the price is enough: 120 gold pays a price of 120 and leaves 0.
				if (totalGold >= this.selectedItemPrice) {
					
					// subtract cost
					player.addMoney(-this.selectedItemPrice);
					
					// track the amount spent
					player.addSpentMoney(this.selectedItemPrice);
					
					// identify the item
					ItemFactory.identifyItem(this.selectedItem,
							player);
					
					Game.getPointer().reset();
					
					// The sound follows what identification revealed: cursed is checked first,
					// then special, otherwise the ordinary confirmation plays.
					if (this.selectedItem.cursed) {
						game.getSound().play("sound/249713__jane-doe__short-glitch.ogg");
					} else if (this.selectedItem.special) {
						game.getSound().play("sound/Menu2A.ogg");
					} else {
						game.getSound().play("sound/50565__sam-roe__sf3-sfx-menu-validate.ogg");
					}
					
					this.drawRect.x = 8;
					this.drawRect.y = 584;
					this.drawRect.width = 464;
					this.drawRect.height = 142;
					
					// Name and description are read again after identifyItem, so the panel shows
					// the item's current title and text without another tap.
					this.itemName = this.selectedItem.title;
					this.nameScroller.start(
							320,
							this.textRenderer.measure(
									this.itemName, 20));
					this.descriptionText = this.textRenderer
							.wrap(0,
									this.selectedItem.description,
									20, this.drawRect)[0];
					
				} else { // not enough money
					 dialog.showText(
							"You do not have enough gold.", 1);
				}
				
			} else { // this item has already been identified
				 dialog.showText(
						"This item has already been identified.", 1);
			}
			
		} else if (HitTest.contains( this.uncurseButton, touch.tapX,
				touch.tapY) ) { // if they try to uncurse an item
			
			// Uncurse uses the same gold check and charge as identify but requires the item to be
			// cursed.
			if (this.selectedItem == null) {
				// nothing happens
			} else if (this.selectedItem.cursed) {
				
				final Player2 player = Game.getPlayer();
				
				final int totalGold = player.getMoney();
				
				if (totalGold >= this.selectedItemPrice) {
					
					// subtract cost
					player.addMoney(-this.selectedItemPrice);
					
					// track the amount spent
					player.addSpentMoney(this.selectedItemPrice);
					
					// without the keep flag the item is marked to be thrown away
					if ((this.selectedItem.flags & 4L) == 0) {
						
						this.selectedItem.flags |= 0x100000000L;
						
					} else {
						
						// With bit 4 set the item is passed to dropItem with false instead of
						// having the 0x100000000 bit set.
						player.dropItem(this.selectedItem, false);
						
					}
					
					// The curse is cleared before identifyItem runs on the item.
					this.selectedItem.cursed = false;
					
					// identify item, adds the appropriate flags
					ItemFactory.identifyItem(this.selectedItem,
							player);
					
					// play success sound
					game.getSound().play("sound/264981__alex-poe__sfx-magic.ogg");
					
					this.itemName = this.selectedItem.title;
					this.nameScroller.start(
							320,
							this.textRenderer.measure(
									this.itemName, 20));
					this.drawRect.x = 8;
					this.drawRect.y = 569;
					this.drawRect.width = 464;
					this.drawRect.height = 142;
					this.descriptionText = this.textRenderer
							.wrap(0,
									this.selectedItem.description,
									20, this.drawRect)[0];
					
					// The hint is chosen by the 0x100000000 bit, which this branch sets when bit 4
					// is clear.
					if ((this.selectedItem.flags & 0x100000000L) != 0) {
						settings.addHint("temple_uncurse_useless",
								true);
					} else {
						settings.addHint("temple_uncurse_useful",
								true);
					}
					
				} else { // not enough money
					 dialog.showText(
							"You do not have enough gold.", 1);
				}
			} else { // if this item is not cursed
				 dialog.showText(
						"This item is not cursed.", 1);
			}
			
		} else if (HitTest.contains( returnButton, touch.tapX, touch.tapY)
				|| gameState.consumePendingNotice()) { // if they tapped the exit button
			
			// This is reached only when no earlier branch fired; the pending notice is consumed
			// only if the return tap misses, because || stops at the first true operand.
			Game.getGameState().setScore(1);
			
		} else if (this.itemButtons.length > 0) { // check the inventory buttons
			
			// Only the visible window is hit-tested, because buttons on other pages use the same
			// screen positions.
			for (int i = this.scrollOffset; i < this.visibleEnd; i++) {
				
				if (HitTest.contains( this.itemButtons[i], touch.tapX,
						touch.tapY)) {
					
					// place the description area
					this.drawRect.x = 8;
					// The description rectangle is set before wrap runs, so the wrapped text fits
					// it.
					this.drawRect.y = 569;
					this.drawRect.width = 464;
					this.drawRect.height = 142;
					
					if (this.mode == 0) { // if this is the shop screen
						
						// Index i is valid in getItems() because layout built itemButtons from
						// that list in the same order.
						this.selectedShopEntry = this.shopInventory
								.getItems().get(i);
						
						// float the overlay
						this.overlay.x = this.itemButtons[i].posX;
						this.overlay.y = this.itemButtons[i].posY;
						
						this.descriptionText = this.textRenderer
								.wrap(0,
										this.selectedShopEntry.item.description,
										20,
										this.drawRect)[0];
						
						this.itemName = this.selectedShopEntry.item.title;
						// priceText gets the weight, while the actual price goes into costText.
						this.priceText = this.numberFormat
								.format(this.selectedShopEntry.item.weight);
						this.costText = String
								.valueOf(this.selectedShopEntry.price);
						
					} else {
						
						Item item;
						
						// Mode 1 reads identifyItems and mode 2 reads uncurseItems, at the index
						// the loaders used.
						if (this.mode == 1) {
							item = this.identifyItems.get(i);
						} else {
							item = this.uncurseItems.get(i);
						}
						
						this.selectedItem = item;
						
						// float the overlay
						this.overlay.x = this.itemButtons[i].posX;
						this.overlay.y = this.itemButtons[i].posY;
						
						// For identify, a value of 40 at level 3 costs 120, and a level 0 item
						// costs 0.
						if (this.mode == 1) {
							// the identify cost scales with the item level
							this.selectedItemPrice = ItemFactory
									.itemValue(item)
									* this.selectedItem.level;
						} else {
							// Uncurse costs 100 plus 50 per level: level 3 gives 250.
							this.selectedItemPrice = 100 + item.level * 50;
						}
						
						this.priceText = this.numberFormat
								.format(this.selectedItem.weight);
						this.costText = String
								.valueOf(this.selectedItemPrice);
						
						// if this item has been identified before.
						if (this.selectedItem.identified) {
							
							this.itemName = this.selectedItem.title;
							this.descriptionText = this.textRenderer
									.wrap(0,
											this.selectedItem.description,
											20,
											this.drawRect)[0];
						} else { // if this item has never been identified
							
							// An unknown item shows only its title, with the ' (unidentified)'
							// suffix for equipment, and its description is left empty.
							if (ItemFactory.isEquipment(this.selectedItem)) {
								this.itemName = this.selectedItem.title
										+ " (unidentified)";
							} else {
								this.itemName = this.selectedItem.title;
							}
							
							this.descriptionText = "";
						}
					}
					
					// The name scroller restarts for each new selection, with a 320-wide field and
					// the name's measured width at size 20.
					this.nameScroller.start(
							320,
							this.textRenderer.measure(
									this.itemName, 20));
					
					// break so we don't check for this button press again
					break;
				}
				
			}
			
			// check if they selected the toggle button
			if (HitTest.contains(toggleButton, touch.tapX, touch.tapY)) {
				// The toggle is checked only when the grid has buttons and no earlier branch
				// fired; break leaves just the loop, so this check still runs after an item tap.
				// The flag decides whether draw uses the weapon panel.
				this.detailsToggled = !this.detailsToggled;
			}
		}
		
		// Gold is read again after any purchase this frame, so the button states below already
		// show the new balance.
		final Player2 player = Game.getPlayer();
		
		final int totalGold = player.getMoney();
		
		this.previousButton.disabled = this.pageIndex == 0;
		// Next is disabled once this page reaches the end: 15 items give 0 + 15 >= 15.
		this.nextButton.disabled = this.scrollOffset
				+ 15
				>= this.itemButtons.length;
		
		// Buy is disabled with no entry or an unaffordable one; modes 1 and 2 keep it disabled
		// because their entry is null.
		this.buyButton.disabled = this.selectedShopEntry == null
				|| this.selectedShopEntry.price > totalGold;
		
		// Identify and uncurse share a spot; each works only on its own tab, at that tab's price.
		this.uncurseButton.disabled = this.mode != 2 || this.selectedItem == null
				|| this.selectedItemPrice > totalGold
				|| !this.selectedItem.cursed;
		
		this.identifyButton.disabled = this.mode != 1 || this.selectedItem == null
				|| this.selectedItemPrice > totalGold
				|| this.selectedItem.identified;
		
		// The scroller advances every frame, whichever branch ran.
		this.nameScroller.update();
	}
	
	/**
	 * Renders the screen.
	 * 
	 * @param gl the GL context
	 */
	@Override
	public void draw(final GL10 gl) {
		
		// Clears the buffers, then scales the fixed layout coordinates by scaleX and scaleY before
		// drawing.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		gl.glLoadIdentity();
		gl.glScalef(this.scaleX, this.scaleY, 0);
		
		this.graphics.begin();
		
		// Gold is read once per frame, both to colour costs that gold cannot cover and for the
		// gold label.
		final int totalGold = Game.getPlayer().getMoney();
		
		this.graphics.draw(this.inventoryPanelImage, 0, 0);
		
		// equipment details use the weapon panel unless toggled off
		boolean useWeaponPanel = false;
		// The weapon panel is possible only in modes 1 and 2, with an equipment item selected and
		// the toggle off; mode 0 keeps it false, so drawComparison always receives false.
		if (this.mode != 0) {
			
			useWeaponPanel = this.selectedItem != null
					&& ItemFactory.isEquipment(this.selectedItem);
			
			if (useWeaponPanel) {
				useWeaponPanel = !this.detailsToggled;
			}
		}
		
		if (useWeaponPanel) {
			this.graphics.draw(this.weaponPanelImage, 0, 481);
		} else {
			this.graphics.draw(this.shopPanelImage, 0, 481);
		}
		
		Item item;
		
		// Overlays are drawn for the visible window, with each item taken from the list that mode
		// names, at its button's index.
		for (int i = this.scrollOffset; i < this.visibleEnd; i++) {
			
			if (this.mode == 1) {
				item = this.identifyItems.get(i);
			} else if (this.mode == 2) {
				item = this.uncurseItems.get(i);
			} else {
				item = this.shopInventory.getItems().get(i).item;
			}
			
			this.drawItemOverlay(this.itemButtons[i], item, gl);
		}
		
		// Each mode marks its own tab by drawing that tab's disabled image and the other tabs'
		// normal images.
		if (this.mode == 0) { // if this is the shop screen
			// shop mode
			
			this.drawImage(buyItemsButton.disabledImage, this.buyItemsButton.posX,
					this.buyItemsButton.posY);
			
			final Button2 firstButton = this.identifyItemsButton;
			this.drawImage(firstButton.image, firstButton.posX,
					firstButton.posY);
			
			this.drawImage(this.removeCurseButton.image,
					this.removeCurseButton.posX, this.removeCurseButton.posY);
			
			this.drawButton(this.buyButton);
			
			if (this.selectedShopEntry != null) {
				
				this.graphics.draw(this.selectBoxIcon, this.overlay.x,
						this.overlay.y);
				
				// item cost
				this.drawRect.x = 60;
				// The first argument changes from 0 to 2 when the price exceeds gold, the same
				// condition that disables buy.
				this.drawRect.y = 422;
				this.drawRect.width = 156;
				this.drawRect.height = 46;
				this.textRenderer
						.drawInRect(this.selectedShopEntry.price
								> totalGold ? 2 : 0,
										this.costText, 25, this.drawRect,
								2,
								1, null);
				
				// itemName
				this.drawRect.x = 8;
				this.drawRect.y = 502;
				this.drawRect.width = 320;
				this.drawRect.height = 46;
				this.drawText(0, this.itemName, 20,
						0, 1);
				
				this.drawComparison(
						this.selectedShopEntry.item,
						false, this.descriptionText,
						this.priceText, useWeaponPanel,
						0, gl);
			}
			
		} else if (this.mode == 1) { // we are in identify mode
			
			this.drawImage(this.buyItemsButton.image, this.buyItemsButton.posX,
					this.buyItemsButton.posY);
			this.drawImage(
					this.identifyItemsButton.disabledImage,
					this.identifyItemsButton.posX,
					this.identifyItemsButton.posY);
			this.drawImage(this.removeCurseButton.image,
					this.removeCurseButton.posX, this.removeCurseButton.posY);
			
			this.drawButton(this.identifyButton);
			
			if (this.selectedItem != null) {
				
				this.graphics.draw(this.selectBoxIcon, this.overlay.x,
						this.overlay.y);
				
				// The cost is shown only while the item is unidentified, since update refuses to
				// identify an item twice.
				if (!this.selectedItem.identified) {
					this.drawRect.x = 60;
					this.drawRect.y = 422;
					this.drawRect.width = 156;
					this.drawRect.height = 46;
					this.textRenderer
							.drawInRect(this.selectedItemPrice > totalGold ? 2
									: 0, this.costText, 25,
											this.drawRect, 2,
									1, null);
				}
				
				// itemName
				this.drawRect.x = 8;
				this.drawRect.y = 502;
				this.drawRect.width = 320;
				this.drawRect.height = 46;
				this.drawText(0, this.itemName, 20,
						0, 1);
				
				// item weight
				this.drawRect.x = 386;
				// priceText, which holds the weight, is drawn in this right-hand field.
				this.drawRect.y = 502;
				this.drawRect.width = 86;
				this.drawRect.height = 46;
				this.textRenderer.drawInRect(0,
						this.priceText, 20, this.drawRect,
						2, 1,
						null);
				
				// DRAW ITEM STATS ---------
				this.drawItemStats(this.selectedItem,
						this.descriptionText, useWeaponPanel,
						0, gl);
			}
		} else if (this.mode == 2) { // we are in uncurse mode
			
			this.drawImage(this.buyItemsButton.image, this.buyItemsButton.posX,
					this.buyItemsButton.posY);
			this.drawImage(this.identifyItemsButton.image,
					this.identifyItemsButton.posX,
					this.identifyItemsButton.posY);
			
			this.drawImage(
					this.removeCurseButton.disabledImage,
					this.removeCurseButton.posX,
					this.removeCurseButton.posY);
			
			// Uncurse always shows the cost, even after the curse is lifted; update then disables
			// the button through its cursed check.
			this.drawButton(this.uncurseButton);
			
			if (this.selectedItem != null) {
				
				this.graphics.draw(this.selectBoxIcon, this.overlay.x,
						this.overlay.y);
				
				// draw item cost
				this.drawRect.x = 60;
				this.drawRect.y = 422;
				this.drawRect.width = 156;
				this.drawRect.height = 46;
				this.textRenderer
						.drawInRect(this.selectedItemPrice > totalGold ? 2
								: 0, this.costText, 25,
										this.drawRect, 2,
								1, null);
				
				// itemName
				this.drawRect.x = 8;
				this.drawRect.y = 502;
				this.drawRect.width = 320;
				this.drawRect.height = 46;
				this.drawText(0, this.itemName, 20,
						0, 1);
				
				// item weight
				this.drawRect.x = 386;
				this.drawRect.y = 502;
				this.drawRect.width = 86;
				this.drawRect.height = 46;
				this.textRenderer.drawInRect(0,
						this.priceText, 20, this.drawRect,
						2, 1,
						null);
				
				// DRAW ITEM STATS ---------
				this.drawItemStats(this.selectedItem,
						this.descriptionText, useWeaponPanel,
						0, gl);
			}
		}
		
		// Paging, return and the gold total are drawn in every mode.
		this.drawButton(this.previousButton);
		
		this.drawButton(this.nextButton);
		this.drawButton(this.returnButton);
		
		// draw the gold label on the shop screen
		this.drawRect.x = 316;
		this.drawRect.y = 422;
		this.drawRect.width = 156;
		this.drawRect.height = 46;
		this.textRenderer.drawInRect(0,
				String.valueOf(totalGold), 25,
				this.drawRect, 2,
				1, null);
		
	}
	
}
