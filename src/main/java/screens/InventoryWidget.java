/*
 * Draws inventory item tiles and stat panels on top of the inherited GameScreen drawing state. The
 * constructor can load the overlay icons. drawItemOverlay puts an item's icon, element and effect
 * badges and quantity on a button. drawItemStats fills a fixed grid of stat cells for a weapon or
 * armour piece. drawComparison fills the same grid but colours each value against what the player
 * has equipped in the matching slot, using compareStat. Every text cell first overwrites all four
 * fields of the shared drawRect, and all positions are fixed pixels shifted down by yOffset.
 */
package screens;

import javax.microedition.khronos.opengles.GL10;

import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.Ring;
import game.item.Weapon;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import dialog.Button2;

public abstract class InventoryWidget extends GameScreen {

	protected GlyphQuad borderTexture;
	protected GlyphQuad panelTexture;

	/**
	 * ringFrame is drawn behind the weapon stat grid and armorFrame behind the armour grid;
	 * neither is assigned in this class, so their textures come from elsewhere.
	 */
	protected GlyphQuad ringFrame;
	protected GlyphQuad armorFrame;

	protected GlyphQuad slotTexture;

	/**
	 * Drawn at x 9 beside the element-bonus cell for an identified weapon whose element is 1, 2 or
	 * 3 respectively; not assigned in this class.
	 */
	protected GlyphQuad socketIcon1;
	protected GlyphQuad socketIcon2;
	protected GlyphQuad socketIcon3;

	protected GlyphQuad selectBoxIcon;
	/**
	 * Drawn in place of a stat value whenever the item is unidentified, at the same top-left
	 * corner the text cell would use.
	 */
	protected GlyphQuad unknownIcon;

	// weapon effect icons
	private GlyphQuad acidIcon;
	private GlyphQuad hpIcon;
	private GlyphQuad mpIcon;

	// element icons
	private GlyphQuad fireIcon;
	private GlyphQuad iceIcon;
	private GlyphQuad lightningIcon;

	/**
	 * Indexed directly by ring type (0 to 18); also reused as status-effect badges for weapons at
	 * indices 8, 9, 10, 11, 12 and 15.
	 */
	private GlyphQuad[] ringTypeIcons;

	/**
	 * With loadAssets false, none of the icons below are loaded and every icon field declared here
	 * stays null.
	 */
	public InventoryWidget(ServiceLocator serviceLocator, SpriteBatch graphics, float screenWidth, float screenHeight, boolean loadAssets) {
		super(serviceLocator, graphics, screenWidth, screenHeight, loadAssets);

		if (loadAssets) {
			selectBoxIcon = assets.loadTexture("gfx/ui/select_box.png", true);
			unknownIcon = assets.loadTexture("gfx/ui/question_marks.png", true);

			acidIcon = assets.loadTexture("gfx/inventory/acid.png", true);
			hpIcon = assets.loadTexture("gfx/inventory/hp.png", true);
			mpIcon = assets.loadTexture("gfx/inventory/mp.png", true);

			fireIcon = assets.loadTexture("gfx/inventory/fire.png", true);
			iceIcon = assets.loadTexture("gfx/inventory/ice.png", true);
			lightningIcon = assets.loadTexture("gfx/inventory/lightning.png", true);

			ringTypeIcons = new GlyphQuad[19];

			// Each index is probed first, so missing files leave null entries; if ring_type_5.png
			// is absent, a ring of type 5 later hands null to addQuad.
			for (int i = 0; i < 19; ++i)
				if (assets.exists("gfx/inventory/ring_type_" + i + ".png"))
					ringTypeIcons[i] = assets.loadTexture("gfx/inventory/ring_type_" + i + ".png", true);
		}
	}

	/**
	 * Shows the item's stats coloured against the equipped item, or the none text when identified
	 * is false; isOffHand picks the off-hand weapon rather than the main one for type 3. The
	 * unknown string is queued in the weight box, coloured by the weight comparison.
	 */
	protected void drawComparison (Item item, boolean isOffHand, String none, String unknown, boolean identified, int yOffset, GL10 gl) {
		// Weight box: 86x46 at x 386, 59 pixels above the top row of the stat grid.
		drawRect.x = 386;
		drawRect.y = yOffset + 502;
		drawRect.width = 86;
		drawRect.height = 46;

		// compare the weight against the currently equipped item
		int compareType = 0;

		// -1 marks "nothing equipped to compare"; an equipped item whose weight is exactly -1
		// would be treated the same way.
		double comparedWeight = -1.0f;

		Player2 player = game.getPlayer();

		// Maps the item type to the player slot it would replace: 2 mapTile, 3 main or off-hand
		// weapon, 4 shield, 15 projectileWeapon, 23 helm, 24 gloves, 25 boots. Any other type
		// keeps the sentinel, so compareType stays 0.
		switch (item.type) {
		case 2:
			if (player.mapTile != null)
				comparedWeight = player.mapTile.weight;
			break;

		case 3:
			// Skips the weapon slots when unarmed; otherwise off-hand reads offhandWeapon and main
			// hand reads template.
			if (!player.isUnarmed()) {
				comparedWeight = isOffHand ? player.offhandWeapon.weight : player.template.weight;
			}
			break;

		case 4:
			if (player.shield != null)
				comparedWeight = player.shield.weight;
			break;

		case 15:
			if (player.projectileWeapon != null)
				comparedWeight = player.projectileWeapon.weight;
			break;

		case 23:
			if (player.helm != null)
				comparedWeight = player.helm.weight;
			break;

		case 24:
			if (player.gloves != null)
				comparedWeight = player.gloves.weight;
			break;

		case 25:
			if (player.boots != null)
				comparedWeight = player.boots.weight;
			break;
		}

		// Example: equipped weight 5.0 and new 3.0 gives 1; new 7.0 gives 2; equal weights keep 0.
		if(comparedWeight != -1.0f) {
			if (comparedWeight > item.weight)
				compareType = 1;
			else if (comparedWeight < item.weight)
				compareType = 2;
		}

		textRenderer.queueText(compareType, unknown, 20, drawRect, 2, 1, null);

		if (identified) {
			// Only types 3 and 15 are read as Weapon; every other identified item is cast to
			// Armour below, so callers must pass only weapon or armour items here.
			if (item.type == 3 || item.type == 15) {
				// draw the combat statistics
				graphics.addQuad(ringFrame, 0, yOffset + 561);

				Weapon compare = null;

				if (item.type == 15)
					compare = player.projectileWeapon;
				else {
					if (isOffHand)
						compare = player.offhandWeapon;
					else
						compare = player.template;
				}

				// Colouring applies only when both items are identified. An empty slot counts as
				// identified and its stats compare as 0.
				boolean identify = true;

				if (compare != null)
					identify = compare.identified;

				Weapon weapon = (Weapon)item;

				identify = identify && weapon.identified;

				drawRect.x = 55;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				// Level is not passed through compareStat; it takes code 2 only when above the
				// player's level, e.g. weapon level 12 with player level 10.
				int textType = weapon.level > player.level ? 2 : 0;
				textRenderer.queueText(textType, weapon.level + "", 20, drawRect, 2, 1, null);

				// Computed even for an unidentified weapon, but only used inside the identified
				// branch below.
				textType = compareStat (compare == null ? 0 : compare.elementBonus, weapon.elementBonus, identify);

				// An unidentified weapon gets neither element icon nor bonus text here, and unlike
				// the other cells no unknownIcon either.
				if (weapon.identified) {
					if (weapon.element == 1)
						graphics.addQuad(socketIcon1, 9, yOffset + 620);
					else if (weapon.element == 2)
						graphics.addQuad(socketIcon2, 9, yOffset + 620);
					else if (weapon.element == 3)
						graphics.addQuad(socketIcon3, 9, yOffset + 620);

					drawRect.x = 55;
					drawRect.y = yOffset + 620;
					drawRect.width = 40;
					drawRect.height = 40;

					textRenderer.queueText(textType, weapon.elementBonus + "", 20, drawRect, 2, 1, null);
				}

				// Remaining cells form a grid with columns at x 55, 149, 243, 337, 431 and rows at
				// yOffset+569, 620, 671, each 40x40. Every cell sets the rect, computes its code,
				// then queues the value or the unknownIcon at the same corner.
				drawRect.x = 55;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.bonusHit, weapon.bonusHit, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.bonusHit + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.maxDamage, weapon.maxDamage, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.maxDamage + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.minDamage, weapon.minDamage, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.minDamage + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.criticalChance, weapon.criticalChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.criticalChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.muteChance, weapon.muteChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.muteChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.poisonChance, weapon.poisonChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.poisonChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.paralyseChance, weapon.paralyseChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.paralyseChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.drainHpChance, weapon.drainHpChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.drainHpChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.drainMpChance, weapon.drainMpChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.drainMpChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.acidChance, weapon.acidChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.acidChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.confuseChance, weapon.confuseChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.confuseChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.blindChance, weapon.blindChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.blindChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.sleepChance, weapon.sleepChance, identify);

				if (weapon.identified)
					textRenderer.queueText(textType, weapon.sleepChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);
			}
			else {
				// draw the armour statistics
				graphics.addQuad(armorFrame, 0, yOffset + 561);

				// Same slot mapping as the weight switch; an armour type outside these five leaves
				// compare null, so every stat compares against 0.
				Armour compare = null;

				switch (item.type) {
				case 2: compare = player.mapTile; break;
				case 4: compare = player.shield; break;
				case 23: compare = player.helm; break;
				case 24: compare = player.gloves; break;
				case 25: compare = player.boots; break;
				}

				Armour armour = (Armour)item;

				// Same rule as the weapon branch: both sides must be identified for any colouring.
				boolean identify = true;

				if (compare != null)
					identify = compare.identified;

				identify = identify && armour.identified;

				drawRect.x = 55;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				int textType = armour.level > player.level ? 2 : 0;
				textRenderer.queueText(textType, armour.level + "", 20, drawRect, 2, 1, null);

				drawRect.x = 55;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.armourClass, armour.armourClass, identify);

				if (armour.identified)
					textRenderer.queueText(textType, armour.armourClass + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 55;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				textType = compareStat (compare == null ? 0 : compare.bonusDodge, armour.bonusDodge, identify);

				if (armour.identified)
					textRenderer.queueText(textType, armour.bonusDodge + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				// The single bonusElement is split into three cells by element 1, 2, 3. Example:
				// equipped element 1 bonus 3, new element 2 bonus 4. The first cell compares 3 to
				// 0 and returns 2; the second compares 0 to 4 and returns 1.
				int bonus = 0;
				if (compare != null)
					bonus = compare.element == 1 ? compare.bonusElement : 0;

				int bonus2 = armour.element == 1 ? armour.bonusElement : 0;

				textType = compareStat (bonus, bonus2, identify);

				if (armour.identified)
					textRenderer.queueText(textType, bonus2 + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				bonus = 0;
				if (compare != null)
					bonus = compare.element == 2 ? compare.bonusElement : 0;

				bonus2 = armour.element == 2 ? armour.bonusElement : 0;

				textType = compareStat (bonus, bonus2, identify);

				if (armour.identified)
					textRenderer.queueText(textType, bonus2 + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				bonus = 0;
				if (compare != null)
					bonus = compare.element == 3 ? compare.bonusElement : 0;

				bonus2 = armour.element == 3 ? armour.bonusElement : 0;

				textType = compareStat (bonus, bonus2, identify);

				if (armour.identified)
					textRenderer.queueText(textType, bonus2 + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);
			}
		} else {
			// Unidentified: one 464x142 box over the whole grid area holds the none text instead
			// of any stats.
			drawRect.x = 8;
			drawRect.y = yOffset + 569;
			drawRect.width = 464;
			drawRect.height = 142;

			textRenderer.queueText(0, none, 20, drawRect, 0, 0, null);
		}
	}

	/**
	 * Always draws the button image first, so a null item still shows an empty slot. Badges and
	 * quantity only apply to a real item.
	 */
	protected void drawItemOverlay (Button2 button, Item item, GL10 gl) {
		// draw the icon
		graphics.addQuad(button.image, button.posX, button.posY);

		if (item == null)
			return;

		// draw any overlays
		if (item.identified) {
			// The weapon branch also needs a positive weight. A weight-0 weapon falls to the
			// switch below, which has no case for 3 or 15, so it gets no badge at all.
			if (item.weight > 0.f && (item.type == 3 || item.type == 15)) {
				Weapon weapon = (Weapon)item;

				// Element badge goes bottom-left at +62 y. Element 3 has no weapon badge here,
				// unlike armour.
				if (item.element == 1)
					graphics.addQuad(fireIcon, button.posX, button.posY + 62);
				else if (item.element == 2)
					graphics.addQuad(iceIcon, button.posX, button.posY + 62);

				// Only the first non-zero effect in this order gets the bottom-right badge; a
				// weapon with both acid and sleep chances shows only the acid icon.
				if (weapon.acidChance != 0)
					graphics.addQuad (acidIcon, button.posX + 62, button.posY + 62);
				else if (weapon.blindChance != 0)
					graphics.addQuad (ringTypeIcons[11], button.posX + 62, button.posY + 62);
				else if (weapon.confuseChance != 0)
					graphics.addQuad (ringTypeIcons[12], button.posX + 62, button.posY + 62);
				else if (weapon.drainHpChance != 0)
					graphics.addQuad (hpIcon, button.posX + 62, button.posY + 62);
				else if (weapon.drainMpChance != 0)
					graphics.addQuad (mpIcon, button.posX + 62, button.posY + 62);
				else if (weapon.muteChance != 0)
					graphics.addQuad (ringTypeIcons[9], button.posX + 62, button.posY + 62);
				else if (weapon.paralyseChance != 0)
					graphics.addQuad (ringTypeIcons[8], button.posX + 62, button.posY + 62);
				else if (weapon.poisonChance != 0)
					graphics.addQuad (ringTypeIcons[10], button.posX + 62, button.posY + 62);
				else if (weapon.sleepChance != 0)
					graphics.addQuad (ringTypeIcons[15], button.posX + 62, button.posY + 62);
			}
			else {
				// Armour-slot types get one element badge bottom-right. Type 7 is read as a Ring
				// and badged by its ring type.
				switch (item.type) {
				case 4:
				case 24:
				case 23:
				case 25:
				case 2:
					if (item.element == 1)
						graphics.addQuad(fireIcon, button.posX + 62, button.posY + 62);
					else if (item.element == 2)
						graphics.addQuad(iceIcon, button.posX + 62, button.posY + 62);
					else if (item.element == 3)
						graphics.addQuad(lightningIcon, button.posX + 62, button.posY + 62);
					break;

				case 7:
					Ring ring = (Ring)item;

					// ringType indexes the array unchecked, so it must lie in 0 to 18; an index
					// whose file was absent gives a null texture.
					graphics.addQuad (ringTypeIcons[ring.ringType], button.posX + 62, button.posY + 62);
					break;
				}
			}
		}

		// draw the quantity
		if ((item.flags & 1L) != 0 || item.type == 17 || item.type == 31) {
			drawRect.x = button.posX;
			drawRect.y = button.posY;
			drawRect.width = button.width;
			drawRect.height = button.height;

			int textType = 0;

			textRenderer.queueText(textType, Math.min(999, item.quantity) + "", 20, drawRect, 2, 2, null);
		}
	}

	/**
	 * Same grid and positions as drawComparison, but every value uses text code 0 with no
	 * equipped-item comparison. When identified is false, the unknown string fills the grid box
	 * instead.
	 */
	protected void drawItemStats(Item item, String unknown, boolean identified, int yOffset, GL10 gl) {
		if (identified) {
			// draw the combat statistics
			if (item.type == 3 || item.type == 15) {
				graphics.addQuad(ringFrame, 0, yOffset + 561);

				Weapon weapon = (Weapon)item;

				drawRect.x = 55;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				// Level is always shown, even for an unidentified weapon, since it sits outside
				// the identified checks.
				textRenderer.queueText(0, weapon.level + "", 20, drawRect, 2, 1, null);

				if (weapon.identified) {
					if (weapon.element == 1)
						graphics.addQuad(socketIcon1, 9, yOffset + 620);
					else if (weapon.element == 2)
						graphics.addQuad(socketIcon2, 9, yOffset + 620);
					else if (weapon.element == 3)
						graphics.addQuad(socketIcon3, 9, yOffset + 620);

					// Unlike drawComparison, a zero element bonus leaves the cell empty rather
					// than showing "0".
					if (weapon.elementBonus != 0) {
						drawRect.x = 55;
						drawRect.y = yOffset + 620;
						drawRect.width = 40;
						drawRect.height = 40;

						textRenderer.queueText(0, weapon.elementBonus + "", 20, drawRect, 2, 1, null);
					}
				}

				drawRect.x = 55;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.bonusHit + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.maxDamage + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.minDamage + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 149;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.criticalChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.muteChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.poisonChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 243;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.paralyseChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.drainHpChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.drainMpChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 337;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.acidChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.confuseChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.blindChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);

				drawRect.x = 431;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (weapon.identified)
					textRenderer.queueText(0, weapon.sleepChance + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, drawRect.x, drawRect.y);
			}
			else {
				// draw the armour statistics
				graphics.addQuad(armorFrame, 0, yOffset + 561);

				// Any identified item that is not type 3 or 15 reaches this cast, so it must be an
				// Armour.
				Armour armour = (Armour)item;

				drawRect.x = 55;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				textRenderer.queueText(0, armour.level + "", 20, drawRect, 2, 1, null);

				drawRect.x = 55;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				if (armour.identified)
					textRenderer.queueText(0, armour.armourClass + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, 55, yOffset + 620);

				drawRect.x = 55;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				if (armour.identified)
					textRenderer.queueText(0, armour.bonusDodge + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, 55, yOffset + 671);

				drawRect.x = 149;
				drawRect.y = yOffset + 569;
				drawRect.width = 40;
				drawRect.height = 40;

				// Each element cell shows the bonus only when its element matches, e.g. element 3
				// bonus 5 prints 0, 0, 5 down the middle column.
				int bonus = armour.element == 1 ? armour.bonusElement : 0;

				if (armour.identified)
					textRenderer.queueText(0, bonus + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, 149, yOffset + 569);

				drawRect.x = 149;
				drawRect.y = yOffset + 620;
				drawRect.width = 40;
				drawRect.height = 40;

				bonus = armour.element == 2 ? armour.bonusElement : 0;

				if (armour.identified)
					textRenderer.queueText(0, bonus + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, 149, yOffset + 620);

				drawRect.x = 149;
				drawRect.y = yOffset + 671;
				drawRect.width = 40;
				drawRect.height = 40;

				bonus = armour.element == 3 ? armour.bonusElement : 0;

				if (armour.identified)
					textRenderer.queueText(0, bonus + "", 20, drawRect, 2, 1, null);
				else
					graphics.addQuad(unknownIcon, 149, yOffset + 671);
			}
		} else {
			// Same full-grid box as drawComparison's fallback, but filled with the unknown string.
			drawRect.x = 8;
			drawRect.y = yOffset + 569;
			drawRect.width = 464;
			drawRect.height = 142;

			textRenderer.queueText(0, unknown, 20, drawRect, 0, 0, null);
		}
	}

	/**
	 * Returns the text code for one stat cell. It gives 0 when colouring is off or the values are
	 * equal, 1 when the new value is higher, and 2 when it is lower. Example: current 10 and new
	 * 12 gives 1; new 8 gives 2. Only the sign of the difference matters, not its size.
	 */
	private int compareStat (int currentStat, int newStat, boolean identify) {
		if (!identify)
			return 0;

		if (newStat > currentStat)
			return 1;
		else if (newStat != currentStat)
			return 2;

		return 0;
	}
}
