/*
 * Lets the player choose one inventory item and identify it. layout() builds a button for each
 * item, placed in a 5-column grid paged 20 at a time. update() handles paging, selection, the
 * identify action, the details toggle and leaving, and draw() shows the current page with the
 * selected item's name, weight and stats or description. Once an item has been identified, the
 * identify button stays disabled and leaving sets score 1 at once. Leaving earlier opens a mode 4
 * yes/no confirmation whose yes also sets score 1. A pending hint opens as a mode 8 dialog whose
 * taps go to handleTap().
 */
package screens;

import java.util.Iterator;
import java.util.List;

import dialog.Button2;
import app.game.GameState;
import app.game.Settings;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.item.Item;
import game.item.ItemFactory;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import javax.microedition.khronos.opengles.GL10;
import util.HitTest;
import input.Touch;

public class IdentifyScreen extends InventoryWidget {
    /**
     * Exclusive end of the current page's item indexes; scrollOffset is the inclusive start and
     * always equals pageIndex * 20.
     */
    private int visibleEnd;
    private int pageIndex;
    /**
     * Parallel to items: button i belongs to items.get(i).
     */
    private Button2[] itemButtons;
    private final Button2 identifyButton;
    private final Button2 returnButton;
    private final Button2 previousButton;
    private final Button2 nextButton;
    private final Button2 detailsToggle;
    private final String title;
    private int scrollOffset;
    /**
     * null when nothing is selected; page changes and layout() clear it.
     */
    private Item selectedItem;
    private String selectedName;
    private String selectedDescription;
    private String selectedPrice;
    private List<Item> items;
    private final GlyphQuad descriptionPanel = assets.loadImage("gfx/ui/equipment_description_panel.png", true);
    private final GlyphQuad inventoryPanel = assets.loadImage("gfx/ui/inventory_panel.png", true);
    private final GlyphQuad weaponPanel = assets.loadImage("gfx/ui/weapon_panel.png", true);
    private boolean showDetails;
    /**
     * True after an item has been identified during this visit. It disables the identify button
     * and lets the return tap leave without confirmation.
     */
    private boolean identifyPending;

    public IdentifyScreen(ServiceLocator services, SpriteBatch batch, float scaleX, float scaleY) {
        super(services, batch, scaleX, scaleY, true);
        this.armorFrame = assets.loadImage("gfx/ui/armour_stats_icons.png", true);
        this.ringFrame = assets.loadImage("gfx/ui/weapon_stats_icons.png", true);
        this.socketIcon1 = assets.loadImage("gfx/ui/fire.png", true);
        this.socketIcon2 = assets.loadImage("gfx/ui/ice.png", true);
        this.socketIcon3 = assets.loadImage("gfx/ui/lightning.png", true);
        this.identifyButton = new Button2("gfx/ui/identify_button.png", "gfx/ui/identify_button_disabled.png", true, this.assets);
        this.identifyButton.posX = 7;
        this.identifyButton.posY = 745;
        this.returnButton = new Button2("gfx/ui/return_button.png", true, this.assets);
        this.returnButton.posX = 351;
        this.returnButton.posY = 745;
        this.previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets);
        this.previousButton.posX = 37;
        this.previousButton.posY = 456;
        this.nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets);
        this.nextButton.posX = 321;
        this.nextButton.posY = 456;
        // Sized 464 by 142 and placed at (8, 584), the same box that update() gives drawRect for
        // wrapping descriptions, so a tap on the description area flips showDetails.
        this.detailsToggle = new Button2(464, 142, true);
        this.detailsToggle.posX = 8;
        this.detailsToggle.posY = 584;
        this.scrollOffset = 0;
        // update() recomputes both paging states on every call, so these start values matter only
        // until the first update.
        this.previousButton.disabled = true;
        this.nextButton.disabled = true;
        this.title = Strings.translate("Select item to identify");
    }

    @Override
    public void update() {
        GameState gameState = Game.getState();
        Settings settings = Game.getSettings();
        Touch touch;
        // Clearing the hint right after showing it stops it from reopening on the next update.
        if (settings.getPendingHint() != null) {
            this.hudState.showDialog(this.game.getHints().getText(settings.getPendingHint()), 8);
            settings.clearPendingHint();
        }

        touch = this.game.getInput().getTouch();
        if (this.hudState.open) {
            switch (this.hudState.mode) {
                case 4:
                    if (HitTest.isTapped(this.hudState.yesButton, touch.x, touch.y)) {
                        // Yes leaves with score 1, the same value as leaving after an
                        // identification.
                        Game.getState().setScore(1);
                        this.hudState.open = false;
                    } else if (HitTest.isTapped(this.hudState.noButton, touch.x, touch.y)) {
                        this.hudState.open = false;
                    }
                    break;
                case 8:
                    this.handleTap(touch.x, touch.y, gameState.consumePendingNotice());
            }
        } else if (!HitTest.isTapped(this.returnButton, touch.x, touch.y) && !gameState.consumePendingNotice()) {
            if (HitTest.isTapped(this.previousButton, touch.x, touch.y)) {
                --this.pageIndex;
                if (this.pageIndex < 0) {
                    this.pageIndex = 0;
                }

                // For example, with 45 items, going back from page 2 gives offset 20 and
                // visibleEnd clamp(40, 0, 45) = 40.
                this.scrollOffset = this.pageIndex * 20;
                this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemButtons.length);
                this.selectedItem = null;
            } else if (HitTest.isTapped(this.nextButton, touch.x, touch.y)) {
                // Advances only when another page exists. With 45 items and offset 40, 60 < 45
                // fails, so the page stays and visibleEnd is clamped to 45.
                if (this.scrollOffset + 20 < this.itemButtons.length) {
                    this.scrollOffset += 20;
                    ++this.pageIndex;
                }

                this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemButtons.length);
                this.selectedItem = null;
            } else if (HitTest.isTapped(this.identifyButton, touch.x, touch.y)) {
                // Identifies the item for the player and records it in statistics. It then plays
                // one of three sounds, checking cursed first, then special, then neither.
                ItemFactory.identifyItem(this.selectedItem, Game.getPlayer());
                Game.getStatistics().recordIdentify();
                if (this.selectedItem.cursed) {
                    this.game.getSound().play("sound/249713__mick-gibbs__short-glitch.ogg");
                } else if (this.selectedItem.special) {
                    this.game.getSound().play("sound/Menu2A.ogg");
                } else if (!this.selectedItem.special) {
                    this.game.getSound().play("sound/50565__broumbroum__sf3-sfx-menu-validate.ogg");
                }

                // drawRect is reset to the description box before wrapping because wrapText
                // measures against it; only element 0 of the result is kept.
                this.drawRect.x = 8;
                this.drawRect.y = 584;
                this.drawRect.width = 464;
                this.drawRect.height = 142;
                this.selectedName = this.selectedItem.name;
                this.clock.start(320, this.textRenderer.textWidth(this.selectedName, 20));
                this.selectedDescription = this.textRenderer.wrapText(0, this.selectedItem.description, 20, this.drawRect)[0];
                this.identifyPending = true;
            }
        } else if (!this.identifyPending) {
            this.hudState.showText("Cancel? You will lose the mana or scroll used to cast the spell.", 4);
        } else {
            Game.getState().setScore(1);
        }

        // Item taps on the current page are checked on every update, including while the HUD is
        // open and after the branches above; the first matching button wins.
        for(int index = this.scrollOffset; index < this.visibleEnd; ++index) {
            if (HitTest.isTapped(this.itemButtons[index], touch.x, touch.y)) {
                this.selectedItem = this.items.get(index);
                this.overlay.x = this.itemButtons[index].posX;
                this.overlay.y = this.itemButtons[index].posY;
                this.drawRect.x = 8;
                this.drawRect.y = 584;
                this.drawRect.width = 464;
                this.drawRect.height = 142;
                // Identified items show their description. Unidentified equipment gets the
                // "(unidentified)" suffix while other unidentified items keep their plain name,
                // and both get an empty description.
                if (this.selectedItem.identified) {
                    this.selectedName = this.selectedItem.name;
                    this.selectedDescription = this.textRenderer.wrapText(0, this.selectedItem.description, 20, this.drawRect)[0];
                } else {
                    if (ItemFactory.isEquipment(this.selectedItem)) {
                        this.selectedName = this.selectedItem.name + " (unidentified)";
                    } else {
                        this.selectedName = this.selectedItem.name;
                    }

                    this.selectedDescription = "";
                }

                this.clock.start(320, this.textRenderer.textWidth(this.selectedName, 20));
                // The price text is the item's weight formatted with numberFormat.
                this.selectedPrice = this.numberFormat.format(this.selectedItem.weight);
                break;
            }
        }

        if (HitTest.isTapped(this.detailsToggle, touch.x, touch.y)) {
            this.showDetails = !this.showDetails;
        }

        // All three button states are derived again on every update from paging and selection, so
        // they cannot drift from those values.
        this.previousButton.disabled = this.pageIndex == 0;
        this.nextButton.disabled = this.scrollOffset + 20 >= this.itemButtons.length;
        this.identifyButton.disabled = this.selectedItem == null || this.identifyPending;
        // The clock is started in two places with 320 and the name width at size 20, and it is
        // ticked once at the end of every update.
        this.clock.tick();
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(16640);
        gl.glLoadIdentity();
        gl.glScalef(this.scaleX, this.scaleY, 0.0F);
        this.graphics.enableClientStates();
        this.graphics.addQuad(this.inventoryPanel, 0, 0);
        // Equipment shows its stats panel unless the details toggle is on.
        boolean showStats = this.selectedItem != null && ItemFactory.isEquipment(this.selectedItem);
        if (showStats) {
            showStats = !this.showDetails;
        }

        if (showStats) {
            this.graphics.addQuad(this.weaponPanel, 0, 576);
        } else {
            this.graphics.addQuad(this.descriptionPanel, 0, 576);
        }

        // Only the current page's index range is drawn, matching the range that update()
        // hit-tests.
        for(int index = this.scrollOffset; index < this.visibleEnd; ++index) {
            this.drawItemOverlay(this.itemButtons[index], this.items.get(index), gl);
        }

        this.drawButton(this.previousButton);
        this.drawButton(this.nextButton);
        this.drawButton(this.returnButton);
        this.drawRect.x = 0;
        this.drawRect.y = 0;
        this.drawRect.width = 480;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.title, 30, this.drawRect, 1, 1, null);
        this.drawButton(this.identifyButton);
        // The select box is drawn at the position copied into overlay from the tapped item's
        // button.
        if (this.selectedItem != null) {
            this.graphics.addQuad(this.selectBoxIcon, this.overlay.x, this.overlay.y);
            this.drawRect.x = 8;
            this.drawRect.y = 517;
            this.drawRect.width = 320;
            this.drawRect.height = 46;
            this.drawText(0, this.selectedName, 20, 0, 1);
            this.drawRect.x = 386;
            this.drawRect.y = 517;
            this.drawRect.width = 86;
            this.drawRect.height = 46;
            this.textRenderer.queueText(0, this.selectedPrice, 20, this.drawRect, 2, 1, null);
            this.drawItemStats(this.selectedItem, this.selectedDescription, showStats, 15, gl);
        }

    }

    @Override
    public void layout() {
        // With pageIndex set to 0 first, the check below can only clamp it back to 0, so every
        // visit opens on the first page.
        this.pageIndex = 0;
        this.items = this.game.getInventory().getItems();
        // Buttons are rebuilt from the inventory on each layout(), so itemButtons and items have
        // the same length and matching indexes.
        this.itemButtons = new Button2[this.items.size()];
        int index = 0;

        // Lay items out in a 5-column grid, 20 items per page.
        for(Iterator<Item> iterator = this.items.iterator(); iterator.hasNext(); ++index) {
            Item item = iterator.next();
            this.itemButtons[index] = this.inventoryButton(item);
            // Column is index % 5 and row is index / 5, each cell 96 wide, with the image centered
            // in its cell. Subtracting (index / 20) * 384 restarts each page at y 48. For example,
            // index 23 lands in row 4 at 48 + 384 − 384 = 48, and a 64-wide index 7 lands at x 192
            // + 16 = 208.
            this.itemButtons[index].posX = index % 5 * 96 + (96 - this.itemButtons[index].image.width) / 2;
            this.itemButtons[index].posY = 48 + index / 5 * 96 + (96 - this.itemButtons[index].image.height) / 2 - index / 20 * 384;
        }

        this.selectedItem = null;
        this.hudState.open = false;
        if (this.scrollOffset >= this.itemButtons.length) {
            --this.pageIndex;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
            }
        }

        this.scrollOffset = this.pageIndex * 20;
        this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemButtons.length);
        // draw() only draws the description while an item is selected, and selectedItem is null
        // here, so this text does not show at first.
        this.selectedDescription = "Select the item you want to identify";
        // Clearing the flag allows one new identification on each visit.
        this.identifyPending = false;
    }
}
