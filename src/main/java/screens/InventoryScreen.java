/*
 * Runs the paged inventory screen: it lays out one button per inventory item, twenty to a page,
 * lets the player pick an item, and uses or drops it through the shared HUD dialog. The work
 * passes through three methods in turn. layout resets to the first page and rebuilds the slots.
 * update reads the touch point each frame and advances a small action state machine, where 0 is
 * browsing, 1 is dropping and 2 is using. draw renders the panels, the visible page and the
 * selected item's details. Slot indices match inventory list indices, so the slots are rebuilt by
 * reloadItems after each change to the inventory.
 */
package screens;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import dialog.Button2;
import dialog.Dialog2;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Player2;
import util.HitTest;
import input.Pointer;
import input.Touch;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Scroll;
import game.item.Staff;
import game.item.ThrowingWeapon;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import spell.Spell;
import app.game.GameState;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.MathUtil;

public class InventoryScreen extends InventoryWidget {
	/**
	 * Built in inventory list order, so slots[j] is the button for getItems().get(j); update and
	 * draw both depend on this pairing.
	 */
	private Button2[] slots;
	private Item selectedItem;
	/**
	 * 0 means browsing, 1 means a drop is in progress and 2 means a use is in progress; update
	 * branches on it together with whether the HUD dialog is open.
	 */
	private int actionState;
	/**
	 * pageStart and pageEnd form a half-open range of slot indices for the current page, and
	 * pageEnd is clamped to the slot count.
	 */
	private int pageStart;
	private int pageEnd;
	private int pageIndex;
	private String valueText;
	private String pageLabel;
	private String itemName;
	private String itemDescription;
	/**
	 * Flipped by the toggle button; for a selected equipment item it makes draw show the
	 * description panel instead of the weapon panel.
	 */
	private boolean detailsShown;

	private final GlyphQuad equipmentDescriptionPanel = assets.loadTexture("gfx/ui/equipment_description_panel.png", true);
	private final GlyphQuad weaponPanel = assets.loadTexture("gfx/ui/weapon_panel.png", true);
	private final GlyphQuad weightPanel = assets.loadTexture("gfx/ui/inventory_weight_panel.png", true);
	private final GlyphQuad inventoryPanel;
	private final Button2 useButton;
	private final Button2 dropButton;
	private final Button2 returnButton;
	private final Button2 previousButton;
	private final Button2 nextButton;
	private final Button2 toggleButton;

	public InventoryScreen(ServiceLocator serviceLocator, SpriteBatch batch, float scaleX, float scaleY) {
		super(serviceLocator, batch, scaleX, scaleY, true);
		armorFrame = assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
		ringFrame = assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
		socketIcon1 = assets.loadTexture("gfx/ui/fire.png", true);
		socketIcon2 = assets.loadTexture("gfx/ui/ice.png", true);
		socketIcon3 = assets.loadTexture("gfx/ui/lightning.png", true);
		inventoryPanel = assets.loadTexture("gfx/ui/inventory_panel.png", true);
		useButton = new Button2("gfx/ui/inventory/use_button.png", "gfx/ui/inventory/use_button_disabled.png", true, assets);
		useButton.posX = 7;
		useButton.posY = 745;
		dropButton = new Button2("gfx/ui/inventory/drop_button.png", "gfx/ui/inventory/drop_button_disabled.png", true, assets);
		dropButton.posX = 179;
		dropButton.posY = 745;
		returnButton = new Button2("gfx/ui/return_button.png", true, assets);
		returnButton.posX = 351;
		returnButton.posY = 745;
		previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, assets);
		previousButton.posX = 7;
		previousButton.posY = 456;
		nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, assets);
		nextButton.posX = 351;
		nextButton.posY = 456;
		toggleButton = new Button2(464, 142, true);
		toggleButton.posX = 8;
		toggleButton.posY = 584;
		// Both page buttons start out disabled, and update recomputes them on every frame from
		// pageIndex and the slot count.
		previousButton.disabled = true;
		nextButton.disabled = true;
		// The inventory tab is the only tab that is disabled here; the other three stay enabled so
		// that update can react to them.
		equipmentTab.disabled = false;
		inventoryTab.disabled = true;
		statusTab.disabled = false;
		settingsTab.disabled = false;
	}

	/**
	 * Rebuilds the slot buttons from the current inventory, clears the selection and any dialog,
	 * keeps the page inside range and refreshes the weight label. Call it after every change to
	 * the inventory, because the slot indices must stay in line with the item list.
	 */
	private void reloadItems() {
		Inventory inv = this.game.getInventory();
		List<Item> items = inv.getItems();

		slots = new Button2[items.size()];

		int j = 0;
		for (Item item : items) {
			slots[j] = inventoryButton(item);
			// The grid has five 96-pixel columns, and each icon is centred in its cell; for
			// example j=7 gives column 2, so x = 192 plus half the spare width.
			int offset = (j % 5) * 96;
			offset += (96 - slots[j].image.width) / 2;
			int offset2 = ((j / 5) * 96) + 48;
			offset2 += (96 - slots[j].image.height) / 2;
			slots[j].posX = offset;
			// Rows start 48 pixels down, and each page of 20 items moves up by 384, which is four
			// rows, so every page draws in the same place; j=23 gives row 4, 4*96+48 = 432, and
			// 432 - 384 = 48, the same as row 0.
			slots[j].posY = offset2 - ((j / 20) * 384);
			j++;
		}

		this.selectedItem = null;
		this.actionState = 0;
		this.hudState.open = false;

		// pageStart still holds the old page here, so if a removal emptied that page, the code
		// steps back one page; for example, with 21 items on page 1 (start 20), dropping one
		// leaves 20 slots and returns to page 0.
		if (pageStart >= slots.length) {
			pageIndex--;

			if (pageIndex < 0) {
				pageIndex = 0;
			}
		}

		pageStart = pageIndex * 20;
		pageEnd = MathUtil.clamp(pageStart + 20, 0, slots.length);

		Player2 player = this.game.getWorld().getPlayer();
		// Shows the carried weight against a limit of twice the player's strength, for example
		// 12.5/20 for strength 10.
		pageLabel = new StringBuilder().append(this.numberFormat.format(inv.getWeight())).append("/").append(player.strength * 2).toString();
	}

	@Override
	public void update() {
		GameState state = this.world.getGameState();
		Settings settings = this.world.getSettings();
		String hint = settings.getPendingHint();

		// Any hint that is pending is shown once in a mode 8 dialog and then cleared, so it does
		// not appear again on the next frame.
		if (hint != null) {
			String[] lines = this.game.getTextResources().getLines(settings.getPendingHint());
			this.hudState.showDialog(lines, 8);
			settings.clearPendingHint();
		}

		Pointer pointer = this.game.getPointer();
		Touch touch = pointer.getTouch();

		// The stored screen coordinates are kept unless a touch is active and reports screenX as
		// -500; the quantity dialog's step buttons are later hit-tested against these stored
		// values.
		if (!pointer.isTouching() || (pointer.isTouching() && touch.screenX != -500)) {
			this.viewWidth = touch.screenX;
			this.viewHeight = touch.screenY;
		}

		Player2 player = this.world.getPlayer();

		if (this.actionState == 0 && !this.hudState.open) {
			// Either the return button or a pending notice from the game state leaves the screen;
			// a turn that a drop deferred is ended at this point.
			if (HitTest.contains(this.returnButton, touch.x, touch.y) || state.consumePendingNotice()) {
				this.world.getGameState().setScore(1);

				if (player.endTurnAfterMenu) {
					player.endTurn(false);
				}
			} else if (HitTest.contains(this.previousButton, touch.x, touch.y)) {
				pageIndex--;

				if (pageIndex < 0) {
					pageIndex = 0;
				}

				pageStart = pageIndex * 20;
				pageEnd = MathUtil.clamp(pageStart + 20, 0, slots.length);
				this.selectedItem = null;
			} else if (HitTest.contains(this.nextButton, touch.x, touch.y)) {
				// The page moves only while a later item exists; pageEnd is recomputed anyway, and
				// the selection is cleared, because the old highlight belongs to another page.
				if (pageStart + 20 < slots.length) {
					pageStart += 20;
					pageIndex++;
				}

				pageEnd = MathUtil.clamp(pageStart + 20, 0, slots.length);
				this.selectedItem = null;
			} else if (HitTest.contains(this.equipmentTab, touch.x, touch.y)) {
				// Each tab writes its own value to the game state through setScore: 5 for
				// equipment, 7 for status and 4 for settings.
				state.setScore(5);
			} else if (HitTest.contains(this.statusTab, touch.x, touch.y)) {
				state.setScore(7);
			} else if (HitTest.contains(this.settingsTab, touch.x, touch.y)) {
				state.setScore(4);
			} else if (this.selectedItem != null) {
				// Use starts only for an item that is not equipment and whose type is not 7; any
				// other tap on the drop button starts a drop.
				if (!ItemFactory.isEquipment(this.selectedItem) && this.selectedItem.type != 7 && HitTest.contains(this.useButton, touch.x, touch.y)) {
					this.actionState = 2;
				} else if (HitTest.contains(this.dropButton, touch.x, touch.y)) {
					this.actionState = 1;
				}
			}

			// Only the visible page's slots are hit-tested, and the first hit wins because of the
			// break.
			for (int j = this.pageStart; j < this.pageEnd; j++) {
				if (HitTest.contains(this.slots[j], touch.x, touch.y)) {
					Item item = this.game.getInventory().getItems().get(j);
					this.selectedItem = item;
					this.overlay.x = this.slots[j].posX;
					this.overlay.y = this.slots[j].posY;
					// This area (464x142 at 8,584) matches the toggle button and is the rectangle
					// that the description is wrapped into.
					this.drawRect.x = 8;
					this.drawRect.y = 584;
					this.drawRect.width = 464;
					this.drawRect.height = 142;

					if (item.identified) {
						this.itemName = item.title;
						this.itemDescription = this.textRenderer.wrapText(0, item.description, 20, this.drawRect)[0];
					} else {
						// Only unidentified equipment gets the "(unidentified)" suffix; any
						// unidentified item shows no description.
						if (ItemFactory.isEquipment(item)) {
							this.itemName = new StringBuilder().append(this.selectedItem.title).append(" (unidentified)").toString();
						} else {
							this.itemName = this.selectedItem.title;
						}

						this.itemDescription = "";
					}

					// When flag bit 1 is set, the value is the stack's total weight, for example
					// 0.5 weight times 4 gives 2.
					if ((this.selectedItem.flags & 1L) != 0) {
						this.valueText = this.numberFormat.format(this.selectedItem.weight * (double) this.selectedItem.quantity);
					} else {
						this.valueText = this.numberFormat.format(this.selectedItem.weight);
					}

					int itemNameWidth = this.textRenderer.textWidth(this.itemName, 20);
					// 320 is the width of the name box used in draw, passed together with the
					// measured name width.
					this.clock.reset(320, itemNameWidth);
					break;
				}
			}

			if (HitTest.contains(this.toggleButton, touch.x, touch.y)) {
				detailsShown = !detailsShown;
			}
		} else if (this.actionState == 0 && this.hudState.mode == 8) {
			updateHintDialog(touch.x, touch.y, state.consumePendingNotice());
		} else if (this.actionState == 2 && this.hudState.open) {
			// A mode 1 dialog is checked only for its OK button, while mode 4 offers yes and no;
			// yes calls dropItem on the selected item and rebuilds the slots.
			if (this.hudState.mode == 1) {
				if (HitTest.contains(this.hudState.okButton, touch.x, touch.y)) {
					this.actionState = 0;
					this.hudState.open = false;
				}
			} else if (this.hudState.mode == 4) {
				if (HitTest.contains(this.hudState.yesButton, touch.x, touch.y)) {
					this.game.getInventory().dropItem(this.selectedItem.id);
					this.reloadItems();
					this.actionState = 0;
					this.hudState.open = false;
				} else if (HitTest.contains(this.hudState.noButton, touch.x, touch.y)) {
					this.actionState = 0;
					this.hudState.open = false;
				}
			}
		} else if (this.actionState == 2 && !this.hudState.open) {
			// Items of type 18 open a confirmation; it is blocked by flag bit 2 on the player or
			// by the player being grabbed.
			if (this.selectedItem.type == 18) {
				if ((player.flags & 2L) != 0) {
					this.hudState.showText("You cannot rest while diseased.", 1);
				} else if (player.getGrabbedBy() != null) {
					this.hudState.showText("You cannot rest while you''re trapped.", 1);
				} else {
					this.hudState.showText("Rest here?", 4);
				}
			} else if (this.selectedItem.type == 17) {
				Staff staff = (Staff) this.selectedItem;

				// A player of type 3 may use any staff whose spell is not defensive; every other
				// player type needs to be listed in the staff's availableToTypes.
				if ((player.playerType == 3) ? !this.game.getSpellBook().getSpell(staff.staffSpell).defensive : staff.availableToTypes.contains(player.playerType)) {
					this.game.getInventory().dropItem(this.selectedItem.id);
					this.actionState = 0;
				} else {
					this.hudState.showText("Your character class cannot use this item.", 1);
				}
			} else if (this.selectedItem.type == 37) {
				ThrowingWeapon tw = (ThrowingWeapon) this.selectedItem;

				if (tw.availableToTypes.contains(player.playerType)) {
					this.game.getInventory().dropItem(this.selectedItem.id);
					this.actionState = 0;
				} else {
					this.hudState.showText("Your character class cannot use this item.", 1);
				}
			} else {
				boolean canUse = true;

				if (this.selectedItem.type == 13) {
					Scroll scroll = (Scroll) this.selectedItem;
					Spell spell = this.game.getSpellBook().getSpell(scroll.spellName);

					// Scrolls are blocked by player flag 0x10 or by a spell that the player cannot
					// cast; type 38 items are limited to player type 7.
					if ((player.flags & 0x10L) != 0) {
						this.hudState.showText("You cannot read scrolls when silenced.", 1);
						canUse = false;
					} else if (!player.canCastSpell(spell)) {
						this.hudState.showText("Your character class cannot cast this spell.", 1);
						canUse = false;
					}
				} else if (this.selectedItem.type == 38) {
					if (player.playerType != 7) {
						this.hudState.showText("Your character class cannot use this item.", 1);
						canUse = false;
					}
				}

				if (canUse) {
					this.game.getInventory().dropItem(this.selectedItem.id);
					this.reloadItems();
					this.actionState = 0;
				}
			}
		} else if (this.actionState == 1) {
			if (this.hudState.open) {
				// tickCooldown runs on every frame that the drop dialog stays open.
				this.hudState.tickCooldown();

				if (this.hudState.mode == 1) {
					if (HitTest.contains(this.hudState.okButton, touch.x, touch.y)) {
						this.actionState = 0;
						this.hudState.open = false;
					}
				} else if (this.hudState.mode == 5) {
					// In the mode 5 quantity dialog, the step buttons are tested against the
					// stored screen coordinates, whereas OK and cancel use the touch's x and y.
					if (HitTest.contains(this.hudState.addSkillPointButton, this.viewWidth, this.viewHeight)) {
						this.hudState.nextPage();
					} else if (HitTest.contains(this.hudState.removeSkillPointButton, this.viewWidth, this.viewHeight)) {
						this.hudState.previousPage();
					} else if (HitTest.contains(this.hudState.okButton, touch.x, touch.y)) {
						// The count picked in the dialog (lineIndex) is removed, and the removed
						// entity is placed visibly at the player's position.
						Entity entity = this.game.getInventory().removeItem(this.selectedItem.id, this.hudState.lineIndex);
						entity.posX = player.posX;
						entity.posY = player.posY;
						entity.visible = true;
						this.game.getEntityFactory().spawnEntity(entity);
						this.reloadItems();
						this.actionState = 0;
						this.hudState.open = false;
						// The turn is not ended here; it ends when the screen is left through the
						// return button.
						player.endTurnAfterMenu = true;
					} else if (HitTest.contains(this.hudState.cancelButton, touch.x, touch.y)) {
						this.actionState = 0;
						this.hudState.open = false;
					}
				}
			} else if (player.isEquipped(this.selectedItem)) {
				this.hudState.showText("You must un-equip this item first.", 1);
			} else {
				if (this.selectedItem.type == 14) {
					this.hudState.showText("You cannot drop these.", 1);
				} else {
					// Stacked items with more than one unit ask for a quantity capped at the stack
					// size, while single items drop straight away.
					if ((this.selectedItem.flags & 1L) != 0 && this.selectedItem.quantity > 1) {
						this.hudState.showText(Dialog2.quantityTitle, 5);
						this.hudState.maxLine = this.selectedItem.quantity;
					} else {
						Entity entity = this.game.getInventory().removeItem(this.selectedItem.id, 1);
						entity.posX = player.posX;
						entity.posY = player.posY;
						this.game.getEntityFactory().spawnEntity(entity);
						this.reloadItems();
						this.actionState = 0;
						this.hudState.open = false;
						player.endTurnAfterMenu = true;
					}
				}
			}
		}

		// The button states are recomputed every frame, so they follow page changes and reloads
		// without extra bookkeeping.
		this.previousButton.disabled = this.pageIndex == 0;
		this.nextButton.disabled = this.pageStart + 20 >= this.slots.length;

		// Use is unavailable once a drop has deferred the end of the turn, and also unless the
		// type is one of the listed usable types; type 17 also needs a positive quantity.
		if (player.endTurnAfterMenu) {
			this.useButton.disabled = true;
		} else if (this.selectedItem == null) {
			this.useButton.disabled = true;
		} else if (!(this.selectedItem.type == 10 || this.selectedItem.type == 12 || this.selectedItem.type == 13 || this.selectedItem.type == 18
						|| this.selectedItem.type == 37 || this.selectedItem.type == 38 || (this.selectedItem.type == 17 && this.selectedItem.quantity > 0))) {
			this.useButton.disabled = true;
		} else {
			this.useButton.disabled = false;
		}

		// Drop is disabled without a selection and for type 14, which matches the refusal message
		// in update.
		this.dropButton.disabled = this.selectedItem == null || this.selectedItem.type == 14;

		this.clock.tick();
	}

	@Override
	public void draw(GL10 g) {
		// The scale maps the layout's fixed coordinates onto the real surface.
		g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		g.glLoadIdentity();
		g.glScalef(this.scaleX, this.scaleY, 0);
		this.graphics.enableClientStates();
		this.graphics.addQuad(this.inventoryPanel, 0, 0);
		this.graphics.addQuad(this.weightPanel, 153, 456);

		// The weapon panel is used only for selected equipment while the details toggle is off.
		boolean isWeaponPanel = this.selectedItem != null && ItemFactory.isEquipment(this.selectedItem);

		if (isWeaponPanel) {
			isWeaponPanel = !detailsShown;
		}

		if (isWeaponPanel) {
			this.graphics.addQuad(this.weaponPanel, 0, 576);
		} else {
			this.graphics.addQuad(this.equipmentDescriptionPanel, 0, 576);
		}

		List<Item> items = this.game.getInventory().getItems();
		for (int j = this.pageStart; j < this.pageEnd; j++) {
			drawItemOverlay(this.slots[j], items.get(j), g);
		}

		drawButton(this.previousButton);
		drawButton(this.nextButton);
		drawButton(this.returnButton);
		drawButton(this.useButton);
		drawButton(this.dropButton);

		if (this.selectedItem != null) {
			this.graphics.addQuad(this.selectBoxIcon, this.overlay.x, this.overlay.y);
			// The name sits in a 320-wide box at 8,517, and the value text sits right beside it in
			// an 86-wide box at 386,517.
			this.drawRect.x = 8;
			this.drawRect.y = 517;
			this.drawRect.width = 320;
			this.drawRect.height = 46;
			drawText(0, itemName, 20, 0, 1);
			this.drawRect.x = 386;
			this.drawRect.y = 517;
			this.drawRect.width = 86;
			this.drawRect.height = 46;
			this.textRenderer.queueText(0, this.valueText, 20, this.drawRect, 2, 1, null);
			drawItemStats(this.selectedItem, this.itemDescription, isWeaponPanel, 15, g);
		}

		this.drawRect.x = 206;
		this.drawRect.y = 457;
		this.drawRect.width = 120;
		this.drawRect.height = 46;
		int color;
		// Inventory status picks the weight label's colour: 0 gives colour 0, 1 gives colour 4 and
		// any other value gives colour 2.
		switch (this.game.getInventory().getStatus()) {
			case 0: color = 0; break;
			case 1: color = 4; break;
			default: color = 2; break;
		}

		// The weight label is not drawn in arcade mode.
		if (!this.game.getGameState().isArcadeMode()) {
			this.textRenderer.queueText(color, this.pageLabel, 20, this.drawRect, 1, 1, null);
		}

		// The tabs are drawn last, so they lie on top of the panels.
		drawTabs(g);
	}

	@Override
	public void layout() {
		// Opening the screen always starts at the first page before the slots are rebuilt.
		this.pageIndex = 0;
		this.reloadItems();

		Settings settings = this.world.getSettings();
		// Registers the "inventory" hint with the settings; update shows whatever hint is pending.
		settings.addHint("inventory", false);
	}
}
