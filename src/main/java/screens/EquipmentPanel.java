/*
 * Implements the equipment screen of the in-game menu. One view is a grid of the player's equipped
 * slots with totals for armour, defence, weight and resistances; the other is a list for picking a
 * replacement item from the inventory. layout() builds the slot buttons from the player's current
 * gear, and update() and draw() both read those buttons, so layout() must run first. The mode
 * field drives everything: modes 0 and 1 show the slots, and mode 2 shows the filtered list built
 * by loadInventoryItems(). Equipping or removing writes straight into the Player2 fields, calls
 * refreshStats(), and sets endTurnAfterMenu so that applyEquipmentChanges runs when the player
 * leaves for game state 1.
 */
package screens;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import dialog.Button2;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Armour;
import game.item.ItemFactory;
import game.item.Item;
import game.item.ProjectileWeapon;
import game.item.Ring;
import game.item.Staff;
import game.item.Weapon;
import game.render.GlyphQuad;
import game.render.PulseTimer;
import game.render.SpriteBatch;
import app.game.GameState;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.MathUtil;
import util.HitTest;
import input.Touch;

/**
 * Uses fields that are not declared here, such as cursor, rect, dialog, the four tabs, services,
 * engine, textRenderer and numberFormat; the drawing helpers it calls share these fields.
 */
public class EquipmentPanel extends InventoryWidget {

	// equipment panel
	private Button2 changeButton, removeButton, previousButton, nextButton, weaponButton, shieldButton,
			headGearButton, glovesButton, bootsButton, armourButton, meleeButton, rightRingButton, leftRingButton;
	/**
	 * equipButton and cancelButton are drawn only in mode 2, and returnButton only in modes 0 and
	 * 1.
	 */
	private Button2 detailsToggleButton, cancelButton, equipButton, returnButton;
	// text
	private String armourStat, defenceStat, weightStat, fireResist, iceResist, lightningResist;
	// data
	private List<Item> inventoryItems;
	/**
	 * Parallel to inventoryItems: itemButtons[i] is the button for inventoryItems.get(i).
	 * loadInventoryItems() rebuilds both together, so the selection loop can index both with the
	 * same i.
	 */
	private Button2[] itemButtons;
	private String selectItemText;

	/**
	 * The item in the selected slot, or null when the slot is empty. It is re-read from the player
	 * after each equip or removal.
	 */
	private Item equippedItem;
	/**
	 * The candidate picked from the list in mode 2. It is reset to null on entering mode 2 and on
	 * paging, which keeps equipButton disabled until a new pick is made.
	 */
	private Item selectedItem;
	/**
	 * 0 before any slot is chosen, 1 once a slot is selected, and 2 while choosing a replacement.
	 * The field starts at 0 by default.
	 */
	private int mode;
	/**
	 * Index of the first visible list item. After paging it always equals scrollPage * 20, with 20
	 * items per page in 4 rows of 5.
	 */
	private int scrollOffset;
	private int scrollPage;
	/**
	 * Exclusive end of the visible list range, clamped to itemButtons.length.
	 */
	private int visibleEnd;
	/**
	 * Slot type code of the selected slot, using the same codes as item types, such as 3 and 15.
	 * layout() sets it to -1, so draw() shows no header or cursor.
	 */
	private int slotType;
	/**
	 * True when the left ring slot is selected, false when the right ring slot is selected.
	 */
	private boolean secondaryHand;
	/**
	 * True when meleeButton's slot was chosen rather than armourButton's. For classes 4 and 8 it
	 * decides which hand a type 3 weapon goes to or comes from.
	 */
	private boolean offHandSelected;
	/**
	 * Cursor position of the chosen slot. It is saved on entering mode 2 and restored on cancel or
	 * equip.
	 */
	private int savedX, savedY;

	/**
	 * Title drawn above the description area. In mode 2 it names the selected candidate instead of
	 * the equipped item.
	 */
	private String headerText;
	/**
	 * First line of the equipped item's wrapped description, drawn in modes 0 and 1.
	 */
	private String descriptionLine;
	/**
	 * First line of the selected candidate's description in mode 2. It is copied into
	 * descriptionLine when that item is equipped.
	 */
	private String itemDescription;
	/**
	 * Weight of the shown item formatted by numberFormat, or empty when no item is shown.
	 */
	private String weightLabel;

	// This panel calls its name timer textMetrics.
	private final PulseTimer textMetrics = clock;

	/**
	 * These initializers run after the superclass constructor, so assets is already set when they
	 * load. This image is drawn at y 576 when the details view is on or the item is not equipment.
	 */
	private final GlyphQuad equipmentDescriptionImage = assets.loadTexture("gfx/ui/equipment_description_panel.png", true);
	private final GlyphQuad inventoryPanelImage = assets.loadTexture("gfx/ui/inventory_panel.png", true);
	/**
	 * Drawn at y 576 instead of the description panel when the item is equipment and showDetails
	 * is false.
	 */
	private final GlyphQuad weaponPanelImage = assets.loadTexture("gfx/ui/weapon_panel.png", true);
	/**
	 * Assigned in the constructor rather than here. It is the background of modes 0 and 1.
	 */
	private final GlyphQuad equipmentPanelImage;

	private boolean showDetails; // if true, show the description panel instead of the stats panel
	/**
	 * Translated once in the constructor. updateDescription() picks one of the slot labels as the
	 * header of an empty slot.
	 */
	private String armourLabel, shieldLabel, headGearLabel, glovesLabel, bootsLabel, meleeWeaponLabel,
			projectileWeaponLabel, leftHandRingLabel, rightHandRingLabel, emptySlotText, totalLabel;

	/**
	 * Loads textures, builds the fixed buttons and translates the labels; the slot buttons are
	 * made later in layout(). equipButton shares changeButton's position and returnButton shares
	 * cancelButton's, because each pair belongs to a different mode.
	 */
	public EquipmentPanel(ServiceLocator p_assets, SpriteBatch batch, float width, float height) {
		super(p_assets, batch, width, height, true);
		// Assigns image fields that are declared outside this class.
		armorFrame = assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
		ringFrame = assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
		socketIcon1 = assets.loadTexture("gfx/ui/fire.png", true);
		socketIcon2 = assets.loadTexture("gfx/ui/ice.png", true);
		socketIcon3 = assets.loadTexture("gfx/ui/lightning.png", true);
		equipmentPanelImage = assets.loadTexture("gfx/ui/equipment_panel.png", true);

		changeButton = new Button2("gfx/ui/equipment/change_button.png", "gfx/ui/equipment/change_button_disabled.png", true, assets);
		changeButton.posX = 7;
		changeButton.posY = 745;
		removeButton = new Button2("gfx/ui/equipment/remove_button.png", "gfx/ui/equipment/remove_button_disabled.png", true, assets);
		removeButton.posX = 179;
		removeButton.posY = 745;
		equipButton = new Button2("gfx/ui/equipment/equip_button.png", "gfx/ui/equipment/equip_button_disabled.png", true, assets);
		equipButton.posX = 7;
		equipButton.posY = 745;
		cancelButton = new Button2("gfx/ui/cancel_button.png", true, assets);
		cancelButton.posX = 351;
		cancelButton.posY = 745;
		returnButton = new Button2("gfx/ui/return_button.png", true, assets);
		returnButton.posX = 351;
		returnButton.posY = 745;
		previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, assets);
		previousButton.posX = 37;
		previousButton.posY = 456;
		nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, assets);
		nextButton.posX = 321;
		nextButton.posY = 456;
		// Built from a size alone, 464 by 142. It serves as a touch area over the description
		// panel in modes 0 and 1.
		detailsToggleButton = new Button2(464, 142, true);
		detailsToggleButton.posX = 8;
		detailsToggleButton.posY = 569;

		scrollOffset = 0;
		scrollPage = 0;
		// Both paging buttons start disabled; paging is only handled in mode 2.
		previousButton.disabled = true;
		nextButton.disabled = true;
		inventoryItems = new ArrayList<Item>();
		// The equipment tab is disabled while the other three tabs stay active.
		equipmentTab.disabled = true;
		inventoryTab.disabled = false;
		statusTab.disabled = false;
		settingsTab.disabled = false;
		armourLabel = strings.translate("Armour");
		shieldLabel = strings.translate("Shield");
		headGearLabel = strings.translate("Head gear");
		glovesLabel = strings.translate("Gloves");
		bootsLabel = strings.translate("Boots");
		meleeWeaponLabel = strings.translate("Melee weapon");
		projectileWeaponLabel = strings.translate("Projectile weapon");
		leftHandRingLabel = strings.translate("Left hand ring");
		rightHandRingLabel = strings.translate("Right hand ring");
		emptySlotText = strings.translate("Nothing is equipped in this slot");
		totalLabel = strings.translate("Total armour/defence/attack");
		selectItemText = strings.translate("Select Item");
	}

	/**
	 * Builds the mode 2 list for slotType from the inventory, then drops items the player already
	 * has equipped. It lays one button per item on a grid of 96 pixel cells, 5 per row and 20 per
	 * page, and resets paging to the first page. For slot 15, classes 8 and 4 receive type 3
	 * weapons, so the list can hold a different item type than the slot's own.
	 */
	private void loadInventoryItems() {
		Player2 player = services.getPlayer();
		Inventory playerInventory = engine.getInventory();
		if (player.playerType == 8 && slotType == 15)
		{
			// class 8 may put melee weapons or projectile weapons in the off hand slot
			inventoryItems = playerInventory.getItemsOfType(3);
			inventoryItems.addAll(playerInventory.getItemsOfType(15));
		}
		else if (player.playerType == 4 && slotType == 15)
		{
			// class 4 puts melee weapons in the off hand slot
			inventoryItems = playerInventory.getItemsOfType(3);
		}
		else
		{
			inventoryItems = playerInventory.getItemsOfType(slotType);
		}
		// Items that are already equipped are not offered as an option
		Iterator<Item> playerInvIter = inventoryItems.iterator();
		// Removal goes through the iterator, because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		while (playerInvIter.hasNext())
		{
			Item eachItem = playerInvIter.next();
			if (player.isEquipped(eachItem))
			{
				playerInvIter.remove();
			}
		}

		itemButtons = new Button2[inventoryItems.size()];
		int i = 0;
		for (Item it : inventoryItems) {
			itemButtons[i] = inventoryButton(it);
			// Each item is centred in its cell. For example, with an image 64 wide, item 7 gets x
			// = (7 % 5) * 96 + 16 = 208.
			int x = (i % 5) * 96 + (96 - itemButtons[i].image.width) / 2;
			// Rows start 48 pixels down, and subtracting (i / 20) * 384 moves each later page back
			// to the top. For example, i = 23 gives 4 * 96 + 48 - 384 = 48, the first row of page
			// two.
			int y = (i / 5) * 96 + 48 - (i / 20) * 384 + (96 - itemButtons[i].image.height) / 2;
			itemButtons[i].posX = x;
			itemButtons[i].posY = y;
			i++;
		}
		scrollPage = 0;
		scrollOffset = 0;
		// For 23 items the first page ends at 20; for 5 items it ends at 5.
		visibleEnd = MathUtil.clamp(scrollOffset + 20, 0, itemButtons.length);
	}

	/**
	 * Recomputes the totals shown in modes 0 and 1 from the player's base stats plus the equipped
	 * armour and rings. It ORs the 0x40000000000L bit onto player.flags when a piece of armour, a
	 * ringType 0 ring, or an item in one of the three weapon slots carries that bit.
	 */
	private void refreshStats() {
		Player2 player = services.getPlayer();
		// The weight figure starts from player.hit and adds the ringValue of each ringType 1 ring.
		int weightNumber = player.hit;
		if (player.leftRing != null && player.leftRing.ringType == 1) // ring in left hand
		{
			weightNumber += player.leftRing.ringValue;
		}
		if (player.rightRing != null && player.rightRing.ringType == 1) // ring in right hand
		{
			weightNumber += player.rightRing.ringValue;
		}
		weightStat = String.valueOf(weightNumber);

		// Null slots are skipped. Each piece present adds its armourClass to armour and its
		// bonusDodge to defence; for example, base 5 with a 3 helm and 2 boots gives armour 10.
		Armour[] armourList = { player.mapTile, player.shield, player.helm,
				player.gloves, player.boots };
		int armour = player.armourClass;
		int defence = player.dodge;
		for (Armour x : armourList) {
			if (x != null) {
				armour += x.armourClass;
				defence += x.bonusDodge;
				if ((x.flags & 0x40000000000L) != 0L) {
					player.flags |= 0x40000000000L;
				}
			}
		}

		// Called after the armour flags are merged but before the ring and weapon flags are
		// checked.
		player.recalculateStats();

		// ringType 0 rings add their ringValue to defence instead of to weight.
		if (player.leftRing != null && player.leftRing.ringType == 0) // ring in left
		// hand
		{
			defence += player.leftRing.ringValue;
			if ((player.leftRing.flags & 0x40000000000L) != 0L) {
				player.flags |= 0x40000000000L;
			}
		}
		if (player.rightRing != null && player.rightRing.ringType == 0) // ring in right hand
		{
			defence += player.rightRing.ringValue;
			if ((player.rightRing.flags & 0x40000000000L) != 0L) {
				player.flags |= 0x40000000000L;
			}
		}
		Weapon[] weaponList = { player.template, player.projectileWeapon, player.offhandWeapon };
		for (Weapon x : weaponList) {
			if (x != null && (x.flags & 0x40000000000L) != 0L) {
				player.flags |= 0x40000000000L;
			}
		}

		armourStat = String.valueOf(armour);
		defenceStat = String.valueOf(defence);
		int x = player.armourBonusOne;
		// Resistances above 100 are shown as 100, so 130 displays as "100". Values at or below
		// 100, including negative ones, pass through unchanged.
		fireResist = String.valueOf(x > 100 ? 100 : x);
		x = player.armourBonusTwo;
		iceResist = String.valueOf(x > 100 ? 100 : x);
		x = player.armourBonusThree;
		lightningResist = String.valueOf(x > 100 ? 100 : x);
	}

	/**
	 * Refreshes descriptionLine for the selected slot, wrapping text into the description box at
	 * (8, 584, 464, 142). An empty slot gets its slot label as header and the translated
	 * empty-slot text. A filled slot keeps headerText as the caller set it and shows only the
	 * first wrapped line of an identified item's description.
	 */
	private void updateDescription() {
		rect.x = 8;
		rect.y = 584;
		rect.width = 464;
		rect.height = 142;

		if (equippedItem == null) {
			// Slot types not listed here leave headerText unchanged.
			switch (slotType) {
			case 2:
				headerText = armourLabel;
				break;
			case 7:
				// Both ring slots use type 7, so secondaryHand chooses between the left and right
				// label.
				if (secondaryHand) {
					headerText = leftHandRingLabel;
				} else {
					headerText = rightHandRingLabel;
				}
				break;
			case 3:
				headerText = meleeWeaponLabel;
				break;
			case 15:
				headerText = projectileWeaponLabel;
				break;
			case 23:
				headerText = headGearLabel;
				break;
			case 24:
				headerText = glovesLabel;
				break;
			case 25:
				headerText = bootsLabel;
				break;
			case 4:
				headerText = shieldLabel;
				break;
			}
			// textMetrics is reset with 320, the width of the header box drawn in draw(), and the
			// new header's width at size 20. This happens each time headerText changes in this
			// class.
			textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
			String[] description = textRenderer.splitLines(0, emptySlotText, 25,
					rect);
			// Only the first wrapped line is kept, so any further text is not shown.
			descriptionLine = description[0];
		}
		else
		{
			if (equippedItem.identified)
			{
				String[] description = textRenderer.splitLines(0, equippedItem.description, 20,
						rect);
				descriptionLine = description[0];
			}
			else
			{
				// Unidentified items show no description.
				descriptionLine = "";
			}
		}
	}

	/**
	 * Handles one frame of touch input. A pending hint or an open dialog takes priority and ends
	 * the frame early. Otherwise, modes 0 and 1 react to the slot, action and tab buttons, and
	 * mode 2 reacts to paging, selection, equip and cancel. textMetrics.update() runs at the end
	 * of each path except the early return for an unremovable item.
	 */
	@Override
	public void update() {
		GameState gameState = services.getGameState();
		Settings settings = services.getSettings();
		// The hint key is looked up in the engine's hint texts and shown in dialog mode 8, then
		// cleared so it is shown once.
		String hint = settings.getPendingHint();
		if (hint != null) {
			dialog.show(engine.getHintTexts().get(settings.getPendingHint()), 8);
			settings.clearPendingHint();
		}

		Touch touchPoint = engine.getInput().getTouch();
		Player2 player = services.getPlayer();
		// While a dialog is open the panel ignores its own buttons. Mode 8 dialogs receive the
		// touch and back state, and mode 1 message dialogs close on their OK button.
		if (dialog.open) {
			switch (dialog.mode) {
			case 8:
				handleDialogTouch(touchPoint.x, touchPoint.y,
						gameState.isBackPressed());
				break;
			case 1:
				if (HitTest.isHit(dialog.okButton, touchPoint.x, touchPoint.y)) {
					dialog.open = false;
				}
				break;
			}
			textMetrics.update();
			return;
		}

		if (mode == 0 || mode == 1) {
			if (mode == 1) { // item slot selected in equipment mode
				// The cursor position is saved so cancel or equip can return to this slot.
				// loadInventoryItems() runs before the cursed check.
				if (HitTest.isHit(changeButton, touchPoint.x, touchPoint.y)) {
					savedX = cursor.x;
					savedY = cursor.y;
					loadInventoryItems();
					// A cursed equipped item blocks the change, and an empty candidate list keeps
					// the panel in mode 1.
					if (equippedItem != null && equippedItem.cursed) {
						dialog.showMessage("You cannot remove this item, it "
								+ "appears to be cursed.", 1);
					} else if (inventoryItems.isEmpty()) {
						dialog.showMessage("There are no suitable items in your inventory.",
								1);
					} else {
						itemDescription = "";
						selectedItem = null;
						mode = 2;
						settings.addHint("replace_equipment", false);
					}
				} else if (HitTest.isHit(removeButton, touchPoint.x, touchPoint.y)) {
					if (equippedItem.cursed) {
						dialog.showMessage("You cannot remove this item, it " + "appears to be cursed.",
								1);

					} else {
						Item playerEquipment = null;
						switch (equippedItem.type) {
						case 2:
							playerEquipment = player.mapTile;
							player.mapTile = null;
							setItemImage(weaponButton, null, 2);
							break;
						case 3:
							// For classes 4 and 8, a type 3 weapon may sit in either hand. With
							// offHandSelected the off-hand weapon is cleared; otherwise the main
							// weapon goes through removeWeapon, unless the player is already
							// unarmed, which only shows a message. Both hand buttons are redrawn
							// afterwards.
							if (player.playerType == 4 || player.playerType == 8) {
								if (offHandSelected) {
									playerEquipment = player.offhandWeapon;
									player.offhandWeapon = null;
								} else {
									playerEquipment = player.template;
									if (player.isUnarmed()) {
										dialog.showMessage("Amputating your hands is probably not a good idea.",
												1);
									} else {
										player.removeWeapon();
									}
								}
								setItemImage(meleeButton, player.offhandWeapon, 3);
								setItemImage(armourButton, player.template, 3);
							} else {
								playerEquipment = player.template;
								if (player.isUnarmed()) {
									dialog.showMessage("Amputating your hands is probably not a good idea.",
											1);
								} else {
									player.removeWeapon();
								}
								setItemImage(armourButton, player.template, 3);
							}

							break;
						case 15:
							// A slot 15 weapon with weight 0.0 cannot be removed. This returns
							// from update() at once, skipping the rest of the frame.
							if (equippedItem.weight == 0.0) {
								dialog.showMessage("You cannot remove this item.", 1);
								return;
							}
							playerEquipment = player.projectileWeapon;
							player.projectileWeapon = null;
							setItemImage(meleeButton, null, 15);
							break;
						// Type 17 items also occupy the projectile slot but have no weight check.
						case 17:
							playerEquipment = player.projectileWeapon;
							player.projectileWeapon = null;
							setItemImage(meleeButton, null, 15);
							break;
						case 7:
							if (secondaryHand) {
								playerEquipment = player.leftRing;
								player.leftRing = null;
								setItemImage(leftRingButton, null, 7);
							} else {
								playerEquipment = player.rightRing;
								player.rightRing = null;
								setItemImage(rightRingButton, null, 7);
							}
							break;
						case 4:
							playerEquipment = player.shield;
							player.shield = null;
							setItemImage(shieldButton, null, 4);
							break;
						case 23:
							playerEquipment = player.helm;
							player.helm = null;
							setItemImage(headGearButton, null, 23);
							break;
						case 24:
							playerEquipment = player.gloves;
							player.gloves = null;
							setItemImage(glovesButton, null, 24);
							break;
						case 25:
							playerEquipment = player.boots;
							player.boots = null;
							setItemImage(bootsButton, null, 25);
							break;
						}

						// A removed ring first gets onRingEquipped(false), then stats are
						// recomputed. An already empty slot leaves playerEquipment null and
						// changes nothing.
						if (playerEquipment != null) {
							// If it's a ring that's unequipped, then
							// call unequipped code
							if (playerEquipment.type == 7) {
								player.onRingEquipped((Ring) playerEquipment, false);
							}
							// finally update stats
							refreshStats();
						}
						// Type 3 slots are re-read from the player instead of assumed empty,
						// because the unarmed branch above leaves the main weapon in place.
						if (equippedItem.type == 3) {
							if (offHandSelected) {
								equippedItem = player.offhandWeapon;
							} else {
								equippedItem = player.template;
							}
						} else {
							equippedItem = null;
						}
						headerText = (equippedItem == null) ? "" : equippedItem.name;
						textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
						weightLabel = (equippedItem == null) ? ""
								: numberFormat.format(equippedItem.weight);
						removeButton.disabled = (equippedItem == null);
						updateDescription();
						// Set on every removal; it is read when the player returns to the game.
						player.endTurnAfterMenu = true;
					}
				}
			}

			// back button: return to game
			if (HitTest.isHit(returnButton, touchPoint.x, touchPoint.y)
					|| gameState.isBackPressed()) {
				// Return or back switches to game state 1. Equipment changes are applied only when
				// endTurnAfterMenu is set, which this panel does on each equip or removal.
				services.getGameState().setState(1);
				if (player.endTurnAfterMenu) {
					player.applyEquipmentChanges(false);
				}
			} else if (HitTest.isHit(weaponButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				equippedItem = player.mapTile;
				slotType = 2;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = weaponButton.posX;
				cursor.y = weaponButton.posY;
			} else if (HitTest.isHit(shieldButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				equippedItem = player.shield;
				slotType = 4;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = shieldButton.posX;
				cursor.y = shieldButton.posY;
			} else if (HitTest.isHit(headGearButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				equippedItem = player.helm;
				slotType = 23;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = headGearButton.posX;
				cursor.y = headGearButton.posY;
			} else if (HitTest.isHit(glovesButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				equippedItem = player.gloves;
				slotType = 24;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = glovesButton.posX;
				cursor.y = glovesButton.posY;
			} else if (HitTest.isHit(bootsButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				equippedItem = player.boots;
				slotType = 25;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = bootsButton.posX;
				cursor.y = bootsButton.posY;
			} else if (HitTest.isHit(armourButton, touchPoint.x, touchPoint.y)) {
				// armourButton is the main weapon slot, player.template with type 3, and it clears
				// offHandSelected.
				mode = 1;
				offHandSelected = false;
				equippedItem = player.template;
				slotType = 3;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = armourButton.posX;
				cursor.y = armourButton.posY;
			} else if (HitTest.isHit(meleeButton, touchPoint.x, touchPoint.y)) {
				// The second hand slot depends on class. Class 4 shows the off-hand weapon as type
				// 3. Class 8 shows the off-hand weapon, or the projectile weapon if there is none,
				// as type 15. All other classes show the projectile weapon.
				mode = 1;
				offHandSelected = true;
				switch (player.playerType) {
				case 4:
					equippedItem = player.offhandWeapon;
					slotType = 3;
					break;
				case 8:
					equippedItem = player.offhandWeapon == null ? player.projectileWeapon : player.offhandWeapon;
					slotType = 15;
					break;
				default:
					equippedItem = player.projectileWeapon;
					slotType = 15;
					break;
				}
				headerText = (equippedItem == null) ? ""
						: equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = meleeButton.posX;
				cursor.y = meleeButton.posY;
			} else if (HitTest.isHit(leftRingButton, touchPoint.x, touchPoint.y)) {
				// Both ring buttons use type 7, and secondaryHand records which hand was chosen.
				mode = 1;
				secondaryHand = true;
				equippedItem = player.leftRing;
				slotType = 7;
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = leftRingButton.posX;
				cursor.y = leftRingButton.posY;
			} else if (HitTest.isHit(rightRingButton, touchPoint.x, touchPoint.y)) {
				mode = 1;
				secondaryHand = false;
				equippedItem = player.rightRing;
				slotType = 7;
				headerText = (equippedItem == null) ? ""
						: equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = rightRingButton.posX;
				cursor.y = rightRingButton.posY;
			} else if (HitTest.isHit(inventoryTab, touchPoint.x, touchPoint.y)) {
				gameState.setState(2);
			} else if (HitTest.isHit(statusTab, touchPoint.x, touchPoint.y)) {
				gameState.setState(7);
			} else if (HitTest.isHit(settingsTab, touchPoint.x, touchPoint.y)) {
				gameState.setState(4);
			} else if (HitTest.isHit(detailsToggleButton, touchPoint.x, touchPoint.y)) {
				// Switches between the stats panel and the description panel drawn at y 576.
				showDetails = showDetails ? false : true;
			}
			// Recomputed every frame, so the action buttons follow the mode and the slot contents.
			changeButton.disabled = (mode != 1);
			removeButton.disabled = (equippedItem == null);
		} else if (mode == 2) { // choosing an item from the inventory
			// cancel button: return to the equipped slot
			if (HitTest.isHit(cancelButton, touchPoint.x, touchPoint.y)
					|| gameState.isBackPressed()) {
				headerText = (equippedItem == null) ? "" : equippedItem.name;
				textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
				weightLabel = (equippedItem == null) ? ""
						: numberFormat.format(equippedItem.weight);
				updateDescription();
				cursor.x = savedX;
				cursor.y = savedY;
				mode = 1;
			} else if (HitTest.isHit(equipButton, touchPoint.x, touchPoint.y)) {
				// Equipping runs two checks in order, level then class. Each failure shows a
				// message and clears canEquip.
				boolean canEquip = true;
				// Types 7 and 17 skip the level check. For example, a level 6 item with a level 5
				// player is refused, and the item level is passed into the message format.
				if (selectedItem.type != 7
						&& selectedItem.type != 17
						&& selectedItem.level > player.level) {
					canEquip = false;
					dialog.showMessage(
							"You must be at least level {0,number,#} to use this item.",
							1, selectedItem.level);
				}
				if (canEquip
						&& (ItemFactory.isEquipment(selectedItem)
								|| selectedItem.type == 17)) {
					// Types other than 3, 15 and 17 are treated as Armour and checked against
					// availableToTypes. Items that are neither equipment nor type 17 skip the
					// class check entirely.
					if (selectedItem.type != 3
							&& selectedItem.type != 15
							&& selectedItem.type != 17) {
						canEquip = ((Armour) selectedItem).availableToTypes.contains(player.playerType);
					} else {
						Weapon wpn = (Weapon) selectedItem;
						// Class 3 may equip a type 17 staff only when its spell is not defensive;
						// availableToTypes is not consulted in that case.
						if (player.playerType == 3
								&& selectedItem.type == 17) {
							canEquip = !engine.getSpells()
									.getSpell(((Staff) selectedItem).staffSpell).defensive;
						} else {
							canEquip = wpn.availableToTypes.contains(player.playerType);
						}
					}

					if (!canEquip) {
						dialog.showMessage("Your character class cannot equip this item.", 1);
					}
				}

				if (canEquip) {
					Item playerEquipment = null;
					// The old item is kept in playerEquipment so the ring hook below can release
					// it.
					switch (slotType) {
					case 2:
						playerEquipment = player.mapTile;
						player.mapTile = (Armour) selectedItem;
						setItemImage(weaponButton, player.mapTile, 2);
						break;
					case 4:
						playerEquipment = player.shield;
						player.shield = (Armour) selectedItem;
						setItemImage(shieldButton, player.shield, 4);
						break;
					case 23:
						playerEquipment = player.helm;
						player.helm = (Armour) selectedItem;
						setItemImage(headGearButton, player.helm, 23);
						break;
					case 24:
						playerEquipment = player.gloves;
						player.gloves = (Armour) selectedItem;
						setItemImage(glovesButton, player.gloves, 24);
						break;
					case 25:
						playerEquipment = player.boots;
						player.boots = (Armour) selectedItem;
						setItemImage(bootsButton, player.boots, 25);
						break;
					case 3:
						// Only classes 4 and 8 have an off hand for type 3; every other class
						// always replaces the main weapon.
						if (player.playerType != 4 && player.playerType != 8) {
							playerEquipment = player.template;
							player.template = (Weapon) selectedItem;
							setItemImage(armourButton, player.template, 3);
						} else if (offHandSelected) {
							// Choosing the off-hand slot while unarmed fills the main hand
							// instead.
							if (player.isUnarmed()) {
								playerEquipment = player.template;
								player.template = (Weapon) selectedItem;
								setItemImage(armourButton, player.template, 3);
							} else {
								playerEquipment = player.offhandWeapon;
								player.offhandWeapon = (Weapon) selectedItem;
								setItemImage(meleeButton, player.offhandWeapon, 3);
							}
						} else {
							playerEquipment = player.template;
							player.template = (Weapon) selectedItem;
							setItemImage(armourButton, player.template, 3);
						}
						break;
					case 15:
						// Class 8 may put a type 3 weapon in slot 15. It goes to the main hand if
						// the player is unarmed and to the off hand otherwise; anything else
						// replaces the projectile weapon.
						if (player.playerType == 8 && selectedItem.type == 3) {
							if (player.isUnarmed()) {
								playerEquipment = player.template;
								player.template = (Weapon) selectedItem;
								setItemImage(armourButton, player.template, 3);
							} else {
								playerEquipment = player.offhandWeapon;
								player.offhandWeapon = (Weapon) selectedItem;
								setItemImage(meleeButton, player.offhandWeapon, 3);
							}
						} else {
							playerEquipment = player.projectileWeapon;
							player.projectileWeapon = (ProjectileWeapon) selectedItem;
							setItemImage(meleeButton, player.projectileWeapon, 15);
						}
						break;
					case 7:
						if (secondaryHand) {
							playerEquipment = player.leftRing;
							player.leftRing = (Ring) selectedItem;
							setItemImage(leftRingButton, player.leftRing, 7);
						} else {
							playerEquipment = player.rightRing;
							player.rightRing = (Ring) selectedItem;
							setItemImage(rightRingButton, player.rightRing, 7);
						}
						break;
					}
					// If it's a ring that's unequipped, then
					// call unequipped code
					if (playerEquipment != null && playerEquipment.type == 7) {
						// refreshStats runs between the release hook of the old ring and the equip
						// hook of the new one.
						player.onRingEquipped((Ring) playerEquipment, false);
					}
					// finally update stats
					refreshStats();
					// If it's a ring that's equipped, call the
					// equipped code
					if (selectedItem.type == 7) {
						player.onRingEquipped((Ring) selectedItem, true);
					}
					// The description computed when the item was selected becomes the slot's
					// description without being wrapped again.
					descriptionLine = itemDescription;
					equippedItem = selectedItem;
					cursor.x = savedX;
					cursor.y = savedY;
					mode = 1;
					player.endTurnAfterMenu = true;
				}
			} else if (HitTest.isHit(previousButton, touchPoint.x, touchPoint.y)) {
				// Paging back stops at page 0 and recomputes the offset from the page.
				scrollPage--;
				if (scrollPage < 0) {
					scrollPage = 0;
				}
				scrollOffset = scrollPage * 20;
				visibleEnd = MathUtil.clamp(scrollOffset + 20, 0,
						itemButtons.length);
				selectedItem = null;
			} else if (HitTest.isHit(nextButton, touchPoint.x, touchPoint.y)) {
				// Paging forward moves only while items remain past this page. With 23 items,
				// offset 0 moves to 20, but offset 20 stays because 40 is not below 23.
				if (scrollOffset + 20 < itemButtons.length) {
					scrollOffset += 20;
					scrollPage++;
				}
				visibleEnd = MathUtil.clamp(scrollOffset + 20, 0,
						itemButtons.length);
				selectedItem = null;
			}

			// selection
			for (int i = scrollOffset; i < visibleEnd; i++) {
				// Only buttons on the visible page are hit-tested, and the first hit wins.
				if (HitTest.isHit(itemButtons[i], touchPoint.x,
						touchPoint.y)) {
					selectedItem = inventoryItems.get(i);
					cursor.x = itemButtons[i].posX;
					cursor.y = itemButtons[i].posY;

					// The description box is set before splitLines so the text wraps to its 464
					// pixel width.
					rect.x = 8;
					rect.y = 584;
					rect.width = 464;
					rect.height = 142;

					weightLabel = numberFormat.format(selectedItem.weight);

					if (selectedItem.identified) {
						headerText = selectedItem.name;
						String[] description = textRenderer.splitLines(
								0, selectedItem.description,
								20, rect);
						itemDescription = description[0];
					} else {
						// Unidentified equipment is marked in the header. Other unidentified items
						// keep their plain name and show no description.
						if (ItemFactory.isEquipment(selectedItem)) {
							headerText = selectedItem.name + " (unidentified)";
						} else {
							headerText = selectedItem.name;
						}
						itemDescription = "";
					}
					textMetrics.reset(320, textRenderer.getTextWidth(headerText, 20));
					break;
				}
			}
			// Any touch inside the description area toggles showDetails; this is the mode 2
			// counterpart of detailsToggleButton.
			if (HitTest.isInside(8, 584, 464, 142, touchPoint.x, touchPoint.y)) {
				showDetails = showDetails ? false : true;
			}
			equipButton.disabled = (selectedItem == null);
		}
		textMetrics.update();
	}

	/**
	 * Redraws the whole screen on each call: it clears, scales by scaleX and scaleY, and draws
	 * either the list view or the slot view depending on mode.
	 */
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);
		graphics.begin();
		switch (mode) {
		// default falls through to case 2, so any mode other than 0 or 1 shows the list view.
		default:
		case 2:
			graphics.draw(inventoryPanelImage, 0, 0);
			// Only the current page of item buttons is drawn.
			for (int i = scrollOffset; i < visibleEnd; i++) {
				drawItemOverlay(itemButtons[i],
						inventoryItems.get(i), gl);
			}
			drawButton(previousButton);
			drawButton(nextButton);

			// The stats panel image is used only for an equipment candidate with showDetails off;
			// otherwise the description panel is drawn.
			boolean showAlternate = (selectedItem != null && ItemFactory.isEquipment(selectedItem))
					? true : false;
			if (showAlternate) {
				showAlternate = !showDetails;
			}
			if (showAlternate) {
				graphics.draw(weaponPanelImage, 0, 576);
			} else {
				graphics.draw(equipmentDescriptionImage, 0,
						576);
			}
			drawButton(equipButton);
			drawButton(cancelButton);

			if (selectedItem != null) {
				graphics.draw(selectBoxIcon, cursor.x,
						cursor.y);
				rect.x = 8;
				// 584 - 67 gives y 517, the same header box the slot view uses.
				rect.y = 584 - 67;
				rect.width = 320;
				rect.height = 46;
				drawText(0, headerText, 20, 0,
						1);

				Player2 player = services.getPlayer();
				// equipped is true when the slot being replaced holds the player's off-hand
				// weapon. It is passed to drawComparison together with the candidate.
				boolean equipped = equippedItem != null && equippedItem.equals(player.offhandWeapon);
				drawComparison(selectedItem, equipped, itemDescription, weightLabel,
						showAlternate, 15, gl);
			}
			// The title fills the strip across the top 48 pixels, above the grid that starts at y
			// 48.
			rect.x = 0;
			rect.y = 0;
			rect.width = 480;
			rect.height = 48;
			textRenderer.drawString(0, selectItemText, 30,
					rect, 1, 1, null);

			break;
		case 0:
		case 1:
			graphics.draw(equipmentPanelImage, 0, 0);

			// stats
			rect.x = 80;
			// Stat values go in 40 pixel boxes. Armour, defence and weight sit at x 126, and fire,
			// ice and lightning at x 360, on rows 51 pixels apart.
			rect.y = 284;
			rect.width = 320;
			rect.height = 46;
			textRenderer.drawString(0, totalLabel, 20, rect, 1, 1, null);

			rect.x = 126;
			rect.y = 338;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, armourStat, 20, rect, 2, 1, null);

			rect.x = 126;
			rect.y = 389;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, defenceStat, 20, rect, 2, 1, null);

			rect.x = 126;
			rect.y = 440;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, weightStat, 20, rect, 2, 1, null);

			rect.x = 360;
			rect.y = 338;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, fireResist, 20, rect, 2, 1, null);
			rect.x = 360;
			rect.y = 389;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, iceResist, 20, rect, 2, 1, null);
			rect.x = 360;
			rect.y = 440;
			rect.width = 40;
			rect.height = 40;
			textRenderer.drawString(0, lightningResist, 20, rect, 2, 1, null);

			// The weight is drawn only when the selected slot holds an item.
			if (equippedItem != null) {
				rect.x = 386;
				rect.y = 517;
				rect.width = 86;
				rect.height = 46;
				textRenderer.drawString(0, weightLabel, 20, rect, 2, 1, null);
			}

			Player2 player = services.getPlayer();
			drawItemOverlay(weaponButton, player.mapTile, gl);
			drawItemOverlay(shieldButton, player.shield, gl);
			drawItemOverlay(headGearButton, player.helm, gl);
			drawItemOverlay(glovesButton, player.gloves, gl);
			drawItemOverlay(bootsButton, player.boots, gl);
			drawItemOverlay(armourButton, player.template, gl);
			// The second hand button follows the same class rule as layout() and update().
			switch (player.playerType) {
			case 4:
				drawItemOverlay(meleeButton, player.offhandWeapon, gl);
				break;
			case 8:
				if (player.offhandWeapon != null) {
					drawItemOverlay(meleeButton, player.offhandWeapon, gl);
				} else {
					drawItemOverlay(meleeButton, player.projectileWeapon, gl);
				}
				break;
			default:
				drawItemOverlay(meleeButton, player.projectileWeapon, gl);
				break;
			}
			// A type 17 projectile weapon has its quantity drawn over meleeButton.
			if (player.projectileWeapon != null && player.projectileWeapon.type == 17) {
				rect.x = meleeButton.posX;
				rect.y = meleeButton.posY;
				rect.width = meleeButton.width;
				rect.height = meleeButton.height;
				textRenderer.drawString(0, String.valueOf(player.projectileWeapon.quantity), 20, rect, 2, 2, null);
			}
			drawItemOverlay(rightRingButton, player.rightRing, gl);
			drawItemOverlay(leftRingButton, player.leftRing, gl);

			// slotType is -1 after layout() until a slot is chosen, so no header or cursor is
			// drawn before then.
			if (slotType != -1) {
				rect.x = 8;
				rect.y = 517;
				rect.width = 320;
				rect.height = 46;
				drawText(0, headerText, 20, 0,
						1);
				graphics.draw(selectBoxIcon, cursor.x,
						cursor.y);
			}

			// The same rule as the list view: the stats panel is shown only for equipment with
			// showDetails off.
			showAlternate = (equippedItem != null
					&& ItemFactory.isEquipment(equippedItem)) ? true : false;

			if (showAlternate) {
				showAlternate = !showDetails;
			}
			if (showAlternate) {
				graphics.draw(weaponPanelImage, 0, 576);
			} else {
				graphics.draw(equipmentDescriptionImage, 0,
						576);
			}
			if (mode == 1) {
				drawButton(changeButton);
				drawButton(removeButton);
			} else {
				drawButton(changeButton);
				drawButton(removeButton);
			}
			drawButton(returnButton);
			drawItemStats(equippedItem, descriptionLine, showAlternate,
					15, gl);
			drawTabs(gl);
		}
	}

	/**
	 * Rebuilds the slot buttons from the player's current equipment and clears the selection
	 * state, returning the panel to the no-slot view with fresh stats. Slots sit on 96 pixel
	 * columns at x 1, 97, 193, 289 and 385, in two rows at y 49 and 153; the second row leaves x
	 * 193 empty.
	 */
	@Override
	public void layout() {
		Player2 player = services.getPlayer();
		weaponButton = itemButton(player.mapTile,
				2);
		weaponButton.posX = 1;
		weaponButton.posY = 49;
		shieldButton = itemButton(player.shield,
				4);
		shieldButton.posX = 97;
		shieldButton.posY = 49;
		headGearButton = itemButton(player.helm,
				23);
		headGearButton.posX = 193;
		headGearButton.posY = 49;
		glovesButton = itemButton(player.gloves,
				24);
		glovesButton.posX = 289;
		glovesButton.posY = 49;
		bootsButton = itemButton(player.boots,
				25);
		bootsButton.posX = 385;
		bootsButton.posY = 49;
		armourButton = itemButton(player.template,
				3);
		armourButton.posX = 1;
		armourButton.posY = 153;
		// The second hand slot uses the off-hand weapon as type 3 for class 4, and for class 8
		// when one is held. Otherwise it uses the projectile weapon as type 15.
		switch (player.playerType) {
		case 4:
			meleeButton = itemButton(player.offhandWeapon,
					3);
			break;
		case 8:
			if (player.offhandWeapon != null) {
				meleeButton = itemButton(player.offhandWeapon,
						3);
			} else {
				meleeButton = itemButton(player.projectileWeapon,
						15);
			}
			break;
		default:
			meleeButton = itemButton(player.projectileWeapon,
					15);
			break;
		}
		meleeButton.posX = 97;
		meleeButton.posY = 153;
		leftRingButton = itemButton(player.leftRing, 7);
		leftRingButton.posX = 289;
		leftRingButton.posY = 153;
		rightRingButton = itemButton(player.rightRing, 7);
		rightRingButton.posX = 385;
		rightRingButton.posY = 153;

		// Only the list is cleared here. itemButtons keeps its old contents until
		// loadInventoryItems() rebuilds both before mode 2 uses them.
		inventoryItems.clear();
		equippedItem = null;
		selectedItem = null;
		slotType = -1;
		descriptionLine = "";
		itemDescription = "";
		weightLabel = "";
		refreshStats();

		// Adds the "equipment" hint through the settings, as entering mode 2 does with
		// "replace_equipment".
		services.getSettings().addHint("equipment", false);
	}
}
