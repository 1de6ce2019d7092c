/*
 * Shows a paged grid of items from either the player's inventory or the chest, and moves a
 * selected item or part of a stack between the two. layout puts the screen back on the first
 * inventory page and calls refreshItems, which builds one button per item and recomputes paging
 * and the weight label. update reads the current touch every frame and steps a small state machine
 * held in mode, opening message or quantity dialogs through the inherited dialog. draw renders
 * only the slots from scrollOffset up to visibleEnd. Setting the game state score to 1 leaves the
 * screen for the dungeon.
 */
package screens;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.game.Chest;
import app.game.GameState;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.MathUtil;
import dialog.Button2;
import dialog.Dialog2;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import game.item.ItemFactory;
import game.render.GlyphQuad;
import game.render.PulseTimer;
import game.render.Rect2;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import util.HitTest;
import input.Pointer;
import input.Touch;

public class ChestScreen extends InventoryWidget {

	private final Button2 depositButton;
	private final Button2 withdrawButton;
	private final Button2 previousButton;
	private final Button2 nextButton;
	private final Button2 detailsToggleButton;
	private Item selectedItem;
	private List<Item> items;
	private Button2[] itemSlots;
	/**
	 * Index of the first slot on the current page: page * 20 after a refresh or a previous-page
	 * tap, and raised by 20 on a next-page tap.
	 */
	private int scrollOffset;
	/**
	 * Exclusive end of the visible slots, clamped to the slot count so a short or empty last page
	 * never reads past the list.
	 */
	private int visibleEnd;
	private String itemName;
	private String itemDescription;
	private String priceText;
	private String weightText;
	/**
	 * Zero-based page of 20 items (4 rows of 5).
	 */
	private int page;
	// 0 = inventory list, 1 = chest list, 2 = depositing, 3 = withdrawing
	private int mode;
	/**
	 * Flipped by taps on the description area; for equipment, false shows the weapon panel and
	 * true shows the description panel.
	 */
	private boolean showDetails;
	/**
	 * Last raw touch position, kept while the pointer reports -500, and used only to hit-test the
	 * quantity step buttons.
	 */
	private float cursorX, cursorY;
	// This screen calls its name timer text.
	private final PulseTimer text = clock;
	private final GlyphQuad equipmentPanelTexture = assets.loadTexture("gfx/ui/equipment_description_panel.png", true);
	private final GlyphQuad weaponPanelTexture = assets.loadTexture("gfx/ui/weapon_panel.png", true);
	private final GlyphQuad weightPanelTexture = assets.loadTexture("gfx/ui/inventory_weight_panel.png", true);
	private final GlyphQuad inventoryPanelTexture;
	private final Button2 inventoryButton;
	private final Button2 storageButton;
	private final Button2 returnButton;

	public ChestScreen(ServiceLocator gameContext, SpriteBatch batch, float viewScaleX, float viewScaleY) {
		super(gameContext, batch, viewScaleX, viewScaleY, true);
		this.armorFrame = this.assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
		this.ringFrame = this.assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
		this.socketIcon1 = this.assets.loadTexture("gfx/ui/fire.png", true);
		this.socketIcon2 = this.assets.loadTexture("gfx/ui/ice.png", true);
		this.socketIcon3 = this.assets.loadTexture("gfx/ui/lightning.png", true);
		this.inventoryPanelTexture = this.assets.loadTexture("gfx/ui/inventory_panel.png", true);
		(this.inventoryButton = new Button2("gfx/ui/inventory_button.png", "gfx/ui/inventory_button_disabled.png", true, this.assets)).posX = 0;
		this.inventoryButton.posY = 0;
		(this.storageButton = new Button2("gfx/ui/chest/storage_button.png", "gfx/ui/chest/storage_button_disabled.png", true, this.assets)).posX = 240;
		this.storageButton.posY = 0;
		(this.depositButton = new Button2("gfx/ui/chest/deposit_button.png", "gfx/ui/chest/deposit_button_disabled.png", true, this.assets)).posX = 7;
		this.depositButton.posY = 745;
		(this.withdrawButton = new Button2("gfx/ui/withdraw_button.png", "gfx/ui/withdraw_button_disabled.png", true, this.assets)).posX = 7;
		this.withdrawButton.posY = 745;
		(this.returnButton = new Button2("gfx/ui/return_button.png", true, this.assets)).posX = 351;
		this.returnButton.posY = 745;
		(this.previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets)).posX = 7;
		this.previousButton.posY = 456;
		(this.nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets)).posX = 351;
		this.nextButton.posY = 456;
		// Tap area over the description panel, placed at the same (8, 584) origin that update uses
		// for the description text box.
		this.detailsToggleButton = new Button2(464, 142, true);
		this.detailsToggleButton.posX = 8;
		this.detailsToggleButton.posY = 584;
		// Both page buttons start disabled; update recomputes them from page and scrollOffset on
		// every frame.
		this.previousButton.disabled = true;
		this.nextButton.disabled = true;
	}

	private void refreshItems() {
		Inventory inv = this.game.getInventory();
		Chest chest = this.game.getChest();
		List<Item> displayed;
		// Only mode 0 lists the inventory; every other mode, including deposit and withdraw, lists
		// the chest.
		if (this.mode == 0) {
			displayed = inv.getItems();
		} else {
			displayed = chest.getItems();
		}

		this.items = displayed;
		this.itemSlots = new Button2[displayed.size()];
		int idx = 0;

		for (Item item : this.items) {
			this.itemSlots[idx] = this.itemButton(item);
			// Five 96-pixel columns, each image centred in its cell; for example, an item 64 wide
			// at index 7 gets x = 2 * 96 + 16 = 208.
			int slotX = idx % 5 * 96 + (96 - this.itemSlots[idx].image.width) / 2;
			// Rows start 48 pixels down, and every 20 items the y goes back by 384, so each page
			// fills the same screen area: index 23 gives row 4, 4 * 96 + 48 - 384 = 48, the top
			// row of page 1.
			int slotY = idx / 5 * 96 + 48 + (96 - this.itemSlots[idx].image.height) / 2 - idx / 20 * 384;
			this.itemSlots[idx].posX = slotX;
			this.itemSlots[idx].posY = slotY;
			++idx;
		}

		// Slot indices change on rebuild, so a kept selection or open dialog could point at the
		// wrong item.
		this.selectedItem = null;
		this.dialog.open = false;
		// Uses the old scrollOffset: if the page now starts past the end, step back one page,
		// never below 0. With 21 items on page 1 (offset 20), moving the 21st away leaves 20
		// slots, so 20 >= 20 and the page becomes 0.
		if (this.scrollOffset >= this.itemSlots.length && --this.page < 0) {
			this.page = 0;
		}

		this.scrollOffset = this.page * 20;
		this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemSlots.length);
		Player2 player = this.game.getDungeonManager().getPlayer();
		// Label reads current weight over twice the player's strength; strength 15 gives a limit
		// of 30.
		this.weightText = this.numberFormat.format(inv.getWeight()) + "/" + player.strength * 2;
	}

	@Override
	public void update() {
		GameState scriptHost = Game.getGameState();
		Settings settings = Game.getSettings();
		String pendingHint = settings.getPendingHint();
		boolean selectionReady = false;
		// A queued hint opens as dialog mode 8 and is cleared, so it shows only once.
		if (pendingHint != null) {
			this.dialog.showDialog(this.game.getHints().getHints(settings.getPendingHint()), 8);
			settings.clearPendingHint();
		}

		Pointer pointer = this.game.getPointer();
		Touch touch = this.game.getPointer().getTouch();
		if (!pointer.isActive() || pointer.isActive() && touch.rawX != -500) {
			this.cursorX = (float)touch.rawX;
			this.cursorY = (float)touch.rawY;
		}

		Player2 player = Game.getPlayer();
		int entry;
		if (this.mode == 0 || this.mode == 1) {
			if (this.dialog.open) {
				// In the list views only the hint dialog is handled; other input is ignored while
				// it is open.
				if (this.dialog.mode == 8) {
					this.handleTap(touch.x, touch.y, scriptHost.consumePendingNotice());
				}
			} else if (!HitTest.contains(this.returnButton, (float)touch.x, (float)touch.y) && !scriptHost.consumePendingNotice()) {
				if (HitTest.contains(this.previousButton, (float)touch.x, (float)touch.y)) {
					if (--this.page < 0) {
						this.page = 0;
					}

					this.scrollOffset = this.page * 20;
					this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemSlots.length);
					this.selectedItem = null;
				} else if (HitTest.contains(this.nextButton, (float)touch.x, (float)touch.y)) {
					// Advance only when another page exists: with 45 items at offset 40, 60 < 45
					// fails and the page stays.
					if (this.scrollOffset + 20 < this.itemSlots.length) {
						this.scrollOffset += 20;
						++this.page;
					}

					this.visibleEnd = MathUtil.clamp(this.scrollOffset + 20, 0, this.itemSlots.length);
					this.selectedItem = null;
				} else if (this.mode != 0 && HitTest.contains(this.inventoryButton, (float)touch.x, (float)touch.y)) {
					// page must be zeroed before refreshItems, which derives scrollOffset from it.
					this.mode = 0;
					this.page = 0;
					this.refreshItems();
				} else if (this.mode != 1 && HitTest.contains(this.storageButton, (float)touch.x, (float)touch.y)) {
					this.mode = 1;
					this.page = 0;
					this.refreshItems();
				} else if (this.selectedItem != null && HitTest.contains(this.depositButton, (float)touch.x, (float)touch.y)) {
					// Setting mode 2 or 3 only records the request; the mode 2 and 3 branches do
					// the transfer on following frames.
					this.mode = 2;
				} else if (this.selectedItem != null && HitTest.contains(this.withdrawButton, (float)touch.x, (float)touch.y)) {
					this.mode = 3;
				}
			} else {
				Game.getGameState().setScore(1);
			}

			// Only visible slots are tested, and the first hit wins.
			for(entry = this.scrollOffset; entry < this.visibleEnd; ++entry) {
				if (HitTest.contains(this.itemSlots[entry], (float)touch.x, (float)touch.y)) {
					Item foundItem = this.items.get(entry);
					this.selectedItem = foundItem;
					// overlay keeps the slot position so draw can place the selection box there.
					this.overlay.x = this.itemSlots[entry].posX;
					this.overlay.y = this.itemSlots[entry].posY;
					// drawRect is set to the description box so the description wraps to its
					// width; only the first wrapped element is kept.
					this.drawRect.x = 8;
					this.drawRect.y = 584;
					this.drawRect.width = 464;
					this.drawRect.height = 142;
					if (foundItem.identified) {
						this.itemName = foundItem.name;
						this.itemDescription = TextRenderer.wrap(0, foundItem.description, 20, this.drawRect)[0];
					} else {
						// Unidentified items get a blank description; only equipment also gets the
						// unidentified suffix.
						if (ItemFactory.isEquipment(foundItem)) {
							this.itemName = this.selectedItem.name + " (unidentified)";
						} else {
							this.itemName = this.selectedItem.name;
						}

						this.itemDescription = "";
					}

					// Flag bit 0 marks a stack, whose total weight is shown: weight 0.5 with
					// quantity 4 shows 2.
					if ((this.selectedItem.flags & 1L) != 0L) {
						this.priceText = this.numberFormat.format((double)this.selectedItem.weight * (double)this.selectedItem.quantity);
					} else {
						this.priceText = this.numberFormat.format(this.selectedItem.weight);
					}

					this.text.setLines(320, TextRenderer.wrapLines(this.itemName, 20));
					break;
				}
			}

			// Checked every frame the touch lies inside, even after a slot hit in the same frame.
			if (HitTest.contains(this.detailsToggleButton, (float)touch.x, (float)touch.y)) {
				this.showDetails = !this.showDetails;
			}
		} else if (this.mode == 2) {
			if (this.dialog.open) {
				this.dialog.tickCooldown();
				// Dialog mode 1 is a plain message; OK returns to the inventory list without
				// rebuilding it.
				if (this.dialog.mode == 1) {
					if (HitTest.contains(this.dialog.okButton, (float)touch.x, (float)touch.y)) {
						this.mode = 0;
						this.dialog.open = false;
					}
				} else if (this.dialog.mode == 5) {
					if (HitTest.contains(this.dialog.addSkillPointButton, this.cursorX, this.cursorY)) {
						this.dialog.nextPage();
					} else if (HitTest.contains(this.dialog.removeSkillPointButton, this.cursorX, this.cursorY)) {
						this.dialog.previousPage();
					}

					if (HitTest.contains(this.dialog.okButton, (float)touch.x, (float)touch.y)) {
						Chest chest;
						// dialog.lineIndex is the amount chosen in the quantity dialog; if the
						// chest refuses, a mode 1 message opens, whose OK returns to mode 0.
						if (!(chest = this.game.getChest()).addItemCount(this.selectedItem, this.dialog.lineIndex)) {
							this.dialog.showText("You can only store {0,number,#} items in this chest.", 1, chest.getMaxItems());
						} else {
							this.mode = 0;
							this.refreshItems();
							this.dialog.open = false;
						}
					} else if (HitTest.contains(this.dialog.cancelButton, (float)touch.x, (float)touch.y)) {
						this.mode = 0;
						this.dialog.open = false;
					}
				}
			} else if (player.isEquipped(this.selectedItem)) {
				this.dialog.showText("You must un-equip this item first.", 1);
			} else if (this.selectedItem.type == 14) {
				this.dialog.showText("You cannot deposit these.", 1);
			} else if ((this.selectedItem.flags & 1L) != 0L && this.selectedItem.quantity > 1) {
				this.dialog.showText(Dialog2.quantityTitle, 5);
				this.dialog.maxLine = this.selectedItem.quantity;
			} else {
				Chest chest;
				if (!(chest = this.game.getChest()).addItem(this.selectedItem)) {
					this.dialog.showText("You can only store {0,number,#} items in this chest.", 1, chest.getMaxItems());
				} else {
					this.mode = 0;
					this.refreshItems();
					this.dialog.open = false;
				}
			}
		} else if (this.mode == 3) {
			// Withdrawing mirrors depositing but has no equipped or type checks, and every exit
			// returns to the chest list (mode 1).
			if (this.dialog.open) {
				this.dialog.tickCooldown();
				if (this.dialog.mode == 1) {
					if (HitTest.contains(this.dialog.okButton, (float)touch.x, (float)touch.y)) {
						this.mode = 1;
						this.dialog.open = false;
					}
				} else if (this.dialog.mode == 5) {
					if (HitTest.contains(this.dialog.addSkillPointButton, this.cursorX, this.cursorY)) {
						this.dialog.nextPage();
					} else if (HitTest.contains(this.dialog.removeSkillPointButton, this.cursorX, this.cursorY)) {
						this.dialog.previousPage();
					}

					if (HitTest.contains(this.dialog.okButton, (float)touch.x, (float)touch.y)) {
						// The chest splits off the chosen count by item id and the inventory takes
						// it.
						Item stack = this.game.getChest().removeItemCount(this.selectedItem.id, this.dialog.lineIndex);
						this.game.getInventory().addItem(stack, false);
						this.mode = 1;
						this.refreshItems();
						this.dialog.open = false;
					} else if (HitTest.contains(this.dialog.cancelButton, (float)touch.x, (float)touch.y)) {
						this.mode = 1;
						this.dialog.open = false;
					}
				}
			} else if ((this.selectedItem.flags & 1L) != 0L && this.selectedItem.quantity > 1) {
				this.dialog.showText(Dialog2.quantityTitle, 5);
				this.dialog.maxLine = this.selectedItem.quantity;
			} else {
				Item removed = this.game.getChest().removeItem(this.selectedItem.id);
				this.game.getInventory().addItem(removed, false);
				// refreshItems runs while mode is still 3, which already lists the chest, so the
				// order against the mode change does not matter.
				this.refreshItems();
				this.mode = 1;
			}
		}

		// Button states are recomputed each frame from paging, selection and mode.
		this.previousButton.disabled = this.page == 0;
		this.nextButton.disabled = this.scrollOffset + 20 >= this.itemSlots.length;
		// Deposit needs a selection and is off in the chest list; withdraw needs a selection and
		// any mode but 0.
		this.depositButton.disabled = this.selectedItem == null || this.mode == 1;
		if (this.selectedItem != null && this.mode != 0) {
			selectionReady = true;
		}

		this.withdrawButton.disabled = !selectionReady;
		this.text.clear();
	}

	@Override
	public void draw(GL10 canvas) {
		// Clears the color and depth buffers (GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT).
		canvas.glClear(16384 | 256);
		canvas.glLoadIdentity();
		canvas.glScalef(this.scaleX, this.scaleY, 0.0F);
		this.graphics.enableClientStates();
		this.graphics.addQuad(this.inventoryPanelTexture, 0, 0);
		this.graphics.addQuad(this.weightPanelTexture, 153, 456);
		boolean equipmentSelected = this.selectedItem != null && ItemFactory.isEquipment(this.selectedItem);
		// True only when equipment is selected and showDetails is off; every other case uses the
		// description panel.
		boolean usesWeaponPanel = equipmentSelected ? !this.showDetails : equipmentSelected;
		if (usesWeaponPanel) {
			this.graphics.addQuad(this.weaponPanelTexture, 0, 576);
		} else {
			this.graphics.addQuad(this.equipmentPanelTexture, 0, 576);
		}

		for(int idx = this.scrollOffset; idx < this.visibleEnd; ++idx) {
			this.drawItemOverlay(this.itemSlots[idx], this.items.get(idx), canvas);
		}

		this.drawButton(this.previousButton);
		this.drawButton(this.nextButton);
		this.drawButton(this.returnButton);
		// Modes 1 and 3 show withdraw; modes 0 and 2 show deposit.
		if (this.mode != 0 && this.mode != 2) {
			this.drawButton(this.withdrawButton);
		} else {
			this.drawButton(this.depositButton);
		}

		if (this.selectedItem != null) {
			this.graphics.addQuad(selectBoxIcon, this.overlay.x, this.overlay.y);
			this.drawRect.x = 8;
			this.drawRect.y = 517;
			this.drawRect.width = 320;
			this.drawRect.height = 46;
			this.drawText(0, this.itemName, 20, 0, 1);
			// The inventory view shows the weight figure and item stats; the chest view shows a
			// comparison instead.
			if (this.mode == 0) {
				this.drawRect.x = 386;
				this.drawRect.y = 517;
				this.drawRect.width = 86;
				this.drawRect.height = 46;
				TextRenderer.draw(0, this.priceText, 20, this.drawRect, 2, 1, (Rect2)null);
				this.drawItemStats(this.selectedItem, this.itemDescription, usesWeaponPanel, 15, canvas);
			} else {
				this.drawComparison(this.selectedItem, false, this.itemDescription, this.priceText, usesWeaponPanel, 15, canvas);
			}
		}

		this.drawRect.x = 206;
		this.drawRect.y = 457;
		this.drawRect.width = 120;
		this.drawRect.height = 46;
		int align = 2;
		// Inventory status 0 picks alignment 0, status 1 picks 4, and any other status keeps 2 for
		// the weight label.
		switch(this.game.getInventory().getStatus()) {
		case 0:
			align = 0;
			break;
		case 1:
			align = 4;
		}

		TextRenderer.draw(align, this.weightText, 20, this.drawRect, 1, 1, (Rect2)null);
		// The tab of the list on screen is drawn with its disabled image, matching update, which
		// ignores taps on the active tab.
		if (this.mode != 0 && this.mode != 2) {
			this.drawImage(this.inventoryButton.image, this.inventoryButton.posX, this.inventoryButton.posY);
			this.drawImage(this.storageButton.disabledImage, this.storageButton.posX, this.storageButton.posY);
		} else {
			this.drawImage(this.inventoryButton.disabledImage, this.inventoryButton.posX, this.inventoryButton.posY);
			this.drawImage(this.storageButton.image, this.storageButton.posX, this.storageButton.posY);
		}

	}

	@Override
	public void layout() {
		// Runs each time the screen is entered, so it always opens on the first inventory page
		// with nothing selected.
		this.page = 0;
		this.mode = 0;
		this.refreshItems();
		Game.getSettings().addHint("chest", false);
	}
}
