/*
 * Shows a trade screen where the shop's tradeable items are laid out as icon buttons, fifteen to a
 * page, and the player swaps an item from their backpack for the one selected. layout fetches the
 * shop and calls refreshItems, which builds the buttons and the page bounds that update and draw
 * read. layout must therefore run before update or draw. update turns taps into paging, selection,
 * a stats toggle and a yes/no trade dialog. draw renders the page, the selection details and the
 * buttons from the cached selection strings.
 */
package screens;

import java.util.ArrayList;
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
import game.item.ItemFactory;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;

public class TradePanel extends InventoryWidget {
    private final Button2 tradeButton;
    private final Button2 returnButton;
    private final Button2 previousButton;
    private final Button2 nextButton;
    private final GlyphQuad shopPanel = assets.loadTexture("gfx/ui/shop_panel.png", true);
    private final GlyphQuad shopWeaponPanel = assets.loadTexture("gfx/ui/shop_weapon_panel.png", true);
    private final GlyphQuad bountyPanel;
    private final String title;
    private final List<ShopItem> items;
    private final Button2 toggleButton;
    private Shop inventory;
    private boolean showStats;
    private Button2[] itemButtons;
    /**
     * Index of the first item on the current page, kept equal to pageIndex * 15 after every page
     * change.
     */
    private int firstSlot;
    private int pageIndex;
    /**
     * Exclusive end of the visible slots, clamped to the item count, so 20 items on page 1 give
     * slots 15 to 19.
     */
    private int pageEnd;
    private int cursorX, cursorY;
    private ShopItem selectedItem;
    private String selectedName;
    private String selectedPrice;
    private String selectedDetail;
    /**
     * Whether the backpack holds the item that the selected entry asks for in trade; trading stays
     * disabled while this is false.
     */
    private boolean hasItem;

    public TradePanel(ServiceLocator gameContainer, SpriteBatch spriteBatch, float scaleX, float scaleY) {
        super(gameContainer, spriteBatch, scaleX, scaleY, true);
        armorFrame = assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
        ringFrame = assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
        bountyPanel = assets.loadTexture("gfx/ui/bounty_house/bounty_panel.png", true);
        socketIcon1 = assets.loadTexture("gfx/ui/fire.png", true);
        socketIcon2 = assets.loadTexture("gfx/ui/ice.png", true);
        socketIcon3 = assets.loadTexture("gfx/ui/lightning.png", true);
        tradeButton = new Button2("gfx/ui/bounty_house/trade_button.png", "gfx/ui/bounty_house/trade_button_disabled.png", true, assets);
        tradeButton.posX = 7;
        tradeButton.posY = 745;
        returnButton = new Button2("gfx/ui/return_button.png", true, assets);
        returnButton.posX = 351;
        returnButton.posY = 745;
        previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, assets);
        previousButton.posX = 37;
        previousButton.posY = 354;
        nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, assets);
        nextButton.posX = 321;
        nextButton.posY = 354;
        // Its 464 by 142 size at (8, 569) matches the description text box that update sets, so
        // tapping the description toggles the stats view.
        toggleButton = new Button2(464, 142, true);
        toggleButton.posX = 8;
        toggleButton.posY = 569;
        firstSlot = 0;
        pageIndex = 0;
        items = new ArrayList<ShopItem>();
        title = strings.get("Trade Items");
    }

    /**
     * Keeps only shop items whose price is not -1, then rebuilds every button. It clears the
     * selection and closes the dialog, so it also serves as the reset after a trade.
     */
    private void refreshItems() {
        this.items.clear();
        for (ShopItem item : inventory.getItems()) {
            if (item.price != -1) {
                items.add(item);
            }
        }

        itemButtons = new Button2[this.items.size()];
        // Icons sit centred in 96px cells, five to a row and fifteen to a page.
        int slot = 0;
        for (ShopItem item : items) {
            itemButtons[slot] = this.createItemButton(item.item);
            int cellX = (slot % 5) * 96;
            final int cellSize = 96;
            int x = cellX + (cellSize - itemButtons[slot].image.width) / 2;
            // Each page spans three 96px rows, 288px, so subtracting 288 per page puts every page
            // in the same area; slot 17 gets column 2 and row 3, and y = 336 - 288 = 48, the same
            // as slot 2.
            int y = ((int) slot / 5) * 96 + 48;
            y += (96 - itemButtons[slot].image.height) / 2;
            y -= ((int) slot / 15) * 288;
            itemButtons[slot].posX = x;
            itemButtons[slot].posY = y;
            ++slot;
        }

        selectedItem = null;
        this.dialog.open = false;
        // If the list shrank below the current page, this steps back one page, no lower than 0;
        // the decrement runs only when the first test holds.
        if (this.firstSlot >= this.itemButtons.length && (pageIndex -= 1) < 0) {
            pageIndex = 0;
        }

        firstSlot = this.pageIndex * 15;
        pageEnd = MathUtil.clamp(this.firstSlot + 15, 0, this.itemButtons.length);
    }

    @Override
    public void update() {
        final GameState state = game.getState();
        final Settings settings = game.getSettings();
        if (settings.getPendingHint() != null) {
            this.dialog.showDialog(services.getHints().lookup(settings.getPendingHint()), 8);
            settings.clearPendingHint();
        }

        final Pointer pointer = services.getPointer();
        final Touch touch = pointer.getTouch();
        // The cursor is copied except while the pointer is active and reports an x of -500, when
        // the last position is kept.
        if (!pointer.isActive() || pointer.isActive() && touch.currentX != -500) {
            this.cursorX = touch.currentX;
            this.cursorY = touch.currentY;
        }

        final Dialog2 popup = this.dialog;
        if (popup.open) {
            // Mode 8 is the hint set above, mode 4 the trade confirmation and mode 1 a message
            // that closes with OK.
            if (popup.mode == 8) {
                this.handleHintTap(touch.tapX, touch.tapY, state.consumePendingNotice());
            } else if (this.dialog.mode != 4) {
                if (this.dialog.mode == 1) {
                    if (HitTest.contains(this.dialog.okButton, touch.tapX, touch.tapY)) {
                        this.dialog.open = false;
                    }
                }
            } else if (HitTest.contains(this.dialog.yesButton, touch.tapX, touch.tapY)) {
                // On success, refreshItems rebuilds the list from the shop and clears the
                // selection, so a traded item that is no longer listed cannot stay selected.
                if (!this.inventory.tradeIn(this.selectedItem.item.id)) {
                    this.dialog.showText("You do not have the required item to trade.", 1);
                } else {
                    this.refreshItems();
                    this.dialog.open = false;
                }
            } else if (HitTest.contains(this.dialog.noButton, touch.tapX, touch.tapY)) {
                this.dialog.open = false;
            }
        } else if (HitTest.contains(this.previousButton, touch.tapX, touch.tapY)) {
            if ((pageIndex -= 1) < 0) {
                pageIndex = 0;
            }

            firstSlot = this.pageIndex * 15;
            pageEnd = MathUtil.clamp(this.firstSlot + 15, 0, this.itemButtons.length);
            selectedItem = null;
        } else if (HitTest.contains(this.nextButton, touch.tapX, touch.tapY)) {
            // Moves forward only if a further page holds at least one item; pageEnd is recomputed
            // either way.
            if (this.firstSlot + 15 < this.itemButtons.length) {
                this.firstSlot += 15;
                pageIndex += 1;
            }

            pageEnd = MathUtil.clamp(this.firstSlot + 15, 0, this.itemButtons.length);
            selectedItem = null;
        } else if (HitTest.contains(this.tradeButton, touch.tapX, touch.tapY)) {
            this.dialog.showText("Trade {0} for {1}?", 4, selectedItem.trade, selectedName);
        } else if (!HitTest.contains(this.returnButton, touch.tapX, touch.tapY) && !state.consumePendingNotice()) {
            if (this.itemButtons.length > 0) {
                // Only the slots on the current page are tested, and the first hit wins.
                for (int slot = this.firstSlot; slot < this.pageEnd; ++slot) {
                    if (!HitTest.contains(this.itemButtons[slot], touch.tapX, touch.tapY)) {
                        continue;
                    }

                    // The description box is set before wrapLines so the text wraps to that width;
                    // only the first returned entry is kept.
                    this.textBounds.x = 8;
                    this.textBounds.y = 569;
                    this.textBounds.width = 464;
                    this.textBounds.height = 142;
                    this.selectedItem = this.items.get(slot);
                    this.selectionPos.x = this.itemButtons[slot].posX;
                    this.selectionPos.y = this.itemButtons[slot].posY;
                    hasItem = (services.getBackpack().find(selectedItem.trade) != null) ? true : false;
                    selectedDetail = textRenderer.wrapLines(0, selectedItem.item.description, 20, this.textBounds)[0];
                    selectedName = selectedItem.item.name;
                    // Resets the name scroller with a 320px window and the name's width at size
                    // 20; tick advances it each frame.
                    this.nameScroller.reset(320, textRenderer.measureWidth(selectedName, 20));
                    selectedPrice = numberFormat.format(selectedItem.item.weight);
                    break;
                }

                if (HitTest.contains(this.toggleButton, touch.tapX, touch.tapY)) {
                    showStats = !showStats;
                }
            }
        } else {
            game.getState().setScore(1);
        }

        // Button states are recomputed every frame from the current page and selection rather than
        // at each event.
        previousButton.disabled = pageIndex == 0;
        nextButton.disabled = this.firstSlot + 15 >= this.itemButtons.length;
        this.tradeButton.disabled = this.selectedItem == null || !this.hasItem;
        this.nameScroller.tick();
    }

    @Override
    public void draw(GL10 gl10) {
        // Clears the colour and depth buffers, then scales to the screen so the fixed layout
        // coordinates below apply.
        gl10.glClear(0x4100);
        gl10.glLoadIdentity();
        gl10.glScalef(this.scaleX, this.scaleY, 0.0f);
        this.batch.begin();
        this.batch.addQuad(this.bountyPanel, 0, 0);
        boolean isEquipment = this.selectedItem != null && ItemFactory.isEquipment(this.selectedItem.item) ? true : false;
        // The weapon panel shows only for selected equipment while the stats toggle is off; this
        // flag also goes to drawComparison.
        boolean showWeaponPanel = isEquipment && !showStats ? true : false;
        if (showWeaponPanel) {
            this.batch.addQuad(this.shopWeaponPanel, 0, 481);
        } else {
            this.batch.addQuad(this.shopPanel, 0, 481);
        }

        for (int slot = this.firstSlot; slot < this.pageEnd; ++slot) {
            this.drawItemOverlay(this.itemButtons[slot], this.items.get(slot).item, gl10);
        }

        this.drawButton(this.tradeButton);
        if (this.selectedItem != null) {
            this.batch.addQuad(this.selectBoxIcon, this.selectionPos.x, this.selectionPos.y);
            // textBounds is one shared rectangle, so each text draw sets it first; the order of
            // these blocks matters.
            this.textBounds.x = 60;
            this.textBounds.y = 422;
            this.textBounds.width = 412;
            this.textBounds.height = 46;
            // The trade requirement is drawn in colour 2 when the backpack lacks it and in colour
            // 0 otherwise.
            int color = !this.hasItem ? 2 : 0;
            textRenderer.drawText(color, this.selectedItem.trade, 20, this.textBounds, 0, 1, null);
            this.textBounds.x = 8;
            this.textBounds.y = 502;
            this.textBounds.width = 320;
            this.textBounds.height = 46;
            this.drawLabel(0, this.selectedName, 20, 0, 1);
            this.drawComparison(this.selectedItem.item, false, this.selectedDetail, this.selectedPrice, showWeaponPanel, 0, gl10);
        }

        this.textBounds.x = 0;
        this.textBounds.y = 0;
        this.textBounds.width = 480;
        this.textBounds.height = 48;
        textRenderer.drawText(0, this.title, 40, this.textBounds, 1, 1, null);
        this.drawButton(this.previousButton);
        this.drawButton(this.nextButton);
        this.drawButton(this.returnButton);
    }

    @Override
    public void layout() {
        // itemButtons is created only in refreshItems, so update and draw depend on this running
        // first.
        this.inventory = game.getShop();
        this.refreshItems();
    }
}
