/*
 * Shows the player's known spells as a grid of icon buttons split into offensive and defensive
 * tabs. The player can page through them twenty at a time, pick one to see its name, description
 * and ring-adjusted mana cost, and cast it. layout builds both button arrays from the inventory
 * and points spellButtons and spells at the offensive pair. update reads the touch, changes tab,
 * page or selection, and recomputes which paging and cast buttons are disabled. draw renders
 * whatever startIndex, endIndex and selectedSpell currently hold, and layout has to run before
 * update or draw because both read spellButtons, which is only filled there.
 */
package screens;

import app.game.GameState;
import app.game.Settings;
import app.pathing.MathUtil;
import dialog.Button2;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Player2;
import game.item.Ring;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Touch;
import spell.Spell;
import util.HitTest;
import javax.microedition.khronos.opengles.GL10;

public class SpellScreen extends InventoryWidget {
	
	/**
	 * One button per spell of each kind, in inventory order and parallel to offensiveSpells and
	 * defensiveSpells, so index i of a button array and of its spell array describe the same
	 * spell.
	 */
	private Button2[] offensiveSpellButtons;
	private Button2[] defensiveSpellButtons;
	/**
	 * Points at the button array of the tab being shown; update and draw index it with the same
	 * startIndex and endIndex.
	 */
	private Button2[] spellButtons;
	
	/**
	 * Parallel to spellButtons for the shown tab; layout briefly uses it for the full inventory
	 * list before replacing it with offensiveSpells.
	 */
	private Spell[] spells;
	private Spell[] defensiveSpells;
	private Spell[] offensiveSpells;
	
	/**
	 * Null while nothing is picked; every tab switch, page change and layout resets it, which also
	 * disables the cast button.
	 */
	private Spell selectedSpell;
	
	/**
	 * Exclusive end of the visible slice, always startIndex + 20 clamped to the array length, so a
	 * last page holding 3 spells gives endIndex = startIndex + 3.
	 */
	private int endIndex;

	/**
	 * First entry of the formatted description, cached when a spell is selected so draw does not
	 * reformat it every frame.
	 */
	private String selectedDescription;
	
	private String manaText;
	
	/**
	 * Cost of the selected spell after ring reductions, never below 1; casting subtracts this
	 * value, and manaText holds it as a string for draw.
	 */
	private int manaCost;
	
	private final GlyphQuad descriptionPanelImage = assets.loadImage("gfx/ui/equipment_description_panel.png", true);
	
	private final GlyphQuad spellsPanelImage      = assets.loadImage("gfx/ui/spell/spells_panel.png", true);
	
	private final Button2 offensiveButton = new Button2(
			"gfx/ui/spell/offensive_spells_button.png",
			"gfx/ui/spell/offensive_spells_button_disabled.png",
			true, assets);
	
	/** Button to switch to the defensive spell page. */
	private final Button2 defensiveButton = new Button2(
			"gfx/ui/spell/defensive_spells_button.png",
			"gfx/ui/spell/defensive_spells_button_disabled.png",
			true, assets);
	
	/** Button to cast the selected spell. */
	private final Button2 castButton      = new Button2(
			"gfx/ui/spell/cast_button.png",
			"gfx/ui/spell/cast_button_disabled.png", true, assets);

	private final Button2 returnButton = new Button2("gfx/ui/return_button.png", true, assets);
	
	private final Button2 previousButton = new Button2("gfx/ui/previous_button.png",
			"gfx/ui/previous_button_disabled.png", true, assets);
	private final Button2 nextButton = new Button2("gfx/ui/next_button.png",
			"gfx/ui/next_button_disabled.png", true, assets);
	
	/**
	 * First index of the visible page, kept equal to page * 20 by every path that changes page.
	 */
	private int startIndex;

	private int page;
	
	/**
	 * True while the defensive tab is shown; the tab branches in update check it so tapping the
	 * tab already shown does nothing.
	 */
	private boolean showingDefensive;

	public SpellScreen(ServiceLocator assets, SpriteBatch graphics,
			float scaleX, float scaleY) {
		
		// Positions below are in unscaled screen units that draw scales by scaleX and scaleY; the
		// paging buttons start disabled until update recomputes them from the spell count.
		super(assets, graphics, scaleX, scaleY, true);

		offensiveButton.posX = 0;
		offensiveButton.posY = 0;
		
		defensiveButton.posX = 240;
		defensiveButton.posY = 0;
		
		castButton.posX = 7;
		castButton.posY = 745;

		returnButton.posX = 351;
		returnButton.posY = 745;

		previousButton.posX = 37;
		previousButton.posY = 456;

		nextButton.posX = 321;
		nextButton.posY = 456;
		
		startIndex = 0;
		page = 0;

		previousButton.disabled = true;
		nextButton.disabled     = true;
		showingDefensive        = false;
	}

	@Override
	public void update() {
		GameState g = services.getGame();
		Settings prefs = services.getSettings();

		// Show a pending hint, if there is one.
		String hint = prefs.getPendingHint();
		if (hint != null) {
			dialog.showDialog(
					registry.getHints().getText(prefs.getPendingHint()), 8);
			prefs.clearPendingHint();
		}

		Touch t = registry.getInput().getTouch();

		Player2 player = services.getPlayer();
		if (!dialog.open) {
			if (HitTest.contains(returnButton, t.x, t.y) || g.consumePendingNotice()) {
				services.getGame().setScore(1);
			} else if (HitTest.contains(previousButton, t.x, t.y)) {
				// Stepping back from page 0 stays on page 0; the visible range and the selection
				// are reset either way.
				page--;
				if (page < 0) { page = 0; }
				startIndex = page * 20;
				endIndex = MathUtil.clamp(
						startIndex + 20,
						0, spellButtons.length);
				selectedSpell = null;
			} else if (HitTest.contains(nextButton, t.x, t.y)) {
				// Advances only when at least one spell lies past this page, e.g. with 25 spells
				// page 0 may advance (0 + 20 < 25) but page 1 may not (20 + 20 >= 25).
				if (startIndex + 20 < spellButtons.length) {
					startIndex += 20;
					page++;
				}
				endIndex = MathUtil.clamp(
						startIndex + 20,
						0, spellButtons.length);
				selectedSpell = null;
			} else if (selectedSpell != null && HitTest.contains(castButton, t.x, t.y)) {
				if (!player.canCastSpell(selectedSpell)) {
					dialog.showText(
							"Your character class cannot cast this spell.", 1);
				} else {
					// Pays the cost computed when the spell was selected, then attaches the spell
					// to the player before calling beginCast.
					player.mp -= manaCost;
					registry.getSound().play("sound/Spell_00.ogg");
					services.getGame().setScore(1);
					selectedSpell.attach(player);
					player.beginCast(selectedSpell);
				}
			} else if (!showingDefensive && HitTest.contains(defensiveButton, t.x, t.y)) {
				// Get the spell buttons for the defensive buttons page.
				spellButtons = defensiveSpellButtons;
				spells       = defensiveSpells;
				showingDefensive = true;
				page = 0;
				// Calculate the range of buttons to draw, based on the page.
				startIndex = page * 20;
				endIndex = MathUtil.clamp(
						startIndex + 20,
						0, spellButtons.length);
				selectedSpell = null;
			} else if (showingDefensive && HitTest.contains(offensiveButton, t.x, t.y)) {
				// Switch to the offensive spell buttons, and spell list.
				spellButtons = offensiveSpellButtons;
				spells       = offensiveSpells;
				showingDefensive = false;
				page = 0;
				// Calculate the range of buttons to draw, based on the page.
				startIndex = page * 20;
				endIndex = MathUtil.clamp(
						startIndex + 20,
						0, spellButtons.length);
				selectedSpell = null;
			}
			// Checks only the buttons on the visible page; the first one under the touch becomes
			// the selection and the loop stops.
			for (int i = startIndex; i < endIndex; ++i) {
				if (HitTest.contains(spellButtons[i], t.x, t.y)) {
					// The rectangle is set to the description panel area so formatText wraps the
					// text to the same 464 by 142 box that draw uses later.
					drawRect.x = 8;
					drawRect.y = 584;
					drawRect.width = 464;
					drawRect.height = 142;
					selectedSpell = spells[i];
					overlay.x = spellButtons[i].posX;
					overlay.y = spellButtons[i].posY;

					selectedDescription = textRenderer
							.formatText(0, selectedSpell.description, 20, drawRect)[0];
					manaCost = selectedSpell.mana;
					
					// Rings of type 14 lower the mana cost by their value in percent.
					double mpCostAdj = 0;
					Ring leftRing = player.leftRing;
					if (leftRing != null) {
						if (leftRing.ringType == 14) {
							mpCostAdj += leftRing.ringValue;
						}
					}
					Ring rightRing = player.rightRing;
					if (rightRing != null) {
						if (rightRing.ringType == 14) {
							mpCostAdj += rightRing.ringValue;
						}
					}
					// Ring values add up and are turned into a fraction, e.g. a cost of 40 with
					// two qualifying rings of 25 gives 40 - 40 * 0.5 = 20, with the int cast
					// truncating toward zero.
					mpCostAdj /= 100;
					manaCost = (int) (manaCost - (manaCost * mpCostAdj));
					// A combined reduction of 100 percent or more would leave a zero or negative
					// cost, so the cost is floored at 1.
					if (manaCost <= 0) { manaCost = 1; }

					manaText = Integer.toString(manaCost);
					
					break;
				}
			}
		} else {
			// Mode 8 is the hint dialog opened at the top of this method and its taps go to
			// handleTap; mode 1 is the text dialog from a refused cast and closes only on its OK
			// button.
			if (dialog.mode == 8) {
				handleTap(t.x, t.y, g.consumePendingNotice());
			} else if (dialog.mode == 1) {
				if (HitTest.contains(dialog.okButton, t.x, t.y)) {
					dialog.open = false;
				}
			}
		}
		// Recomputed every frame from the paging state, so after layout or a tab switch the
		// buttons match the new list without a tap; an empty list leaves next disabled because 20
		// >= 0.
		previousButton.disabled = (page == 0);
		nextButton.disabled     = (startIndex + 20 >= spellButtons.length);
		// Casting is also disabled while player flag 0x10 is set.
		castButton.disabled     = (selectedSpell == null
				|| manaCost > player.mp
				|| ((player.flags & 0x10L) != 0));
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);

		graphics.enableClientStates();

		graphics.addQuad(spellsPanelImage,       0,   0);
		graphics.addQuad(descriptionPanelImage,  0, 576);

		// Draws only the current page's buttons; the positions set in layout already put every
		// page on the same screen rows.
		for (int i = startIndex; i < endIndex; ++i) {
			graphics.addQuad(spellButtons[i].image,
					spellButtons[i].posX, spellButtons[i].posY);
		}

		drawButton(previousButton);
		drawButton(nextButton);

		drawButton(returnButton);

		drawButton(castButton);
		
		if (selectedSpell != null) {
			Creature player = services.getPlayer();
			
			// overlay was set to the selected button's position in update, so the selection box
			// sits over that icon.
			graphics.addQuad(selectBoxIcon, overlay.x, overlay.y);
			
			drawRect.x = 8;
			drawRect.y = 517;
			drawRect.width = 320;
			drawRect.height = 46;
			textRenderer.drawTextInRect(
					0, selectedSpell.localizedName, 20,
					drawRect, 0, 1,
					null);

			// Use a different text color if MP is lower than the cost.
			drawRect.x = 386;
			drawRect.y = 517;
			drawRect.width = 86;
			drawRect.height = 46;
			textRenderer.drawTextInRect(
					player.mp < manaCost ? 2 : 0,
					manaText, 20, drawRect,
					2, 1,
					null);

			drawRect.x = 8;
			drawRect.y = 584;
			drawRect.width = 464;
			drawRect.height = 142;
			textRenderer.drawTextInRect(
					0, selectedDescription, 20, drawRect,
					0, 0, null);

		}
		
		// The button of the page being shown is drawn with its disabled image.
		if (showingDefensive) {
			drawImage(
					defensiveButton.disabledImage,
					defensiveButton.posX, defensiveButton.posY);
			drawImage(offensiveButton.image,
					offensiveButton.posX, offensiveButton.posY);
		} else {
			drawImage(defensiveButton.image,
					defensiveButton.posX, defensiveButton.posY);
			drawImage(
					offensiveButton.disabledImage,
					offensiveButton.posX, offensiveButton.posY);
		}

	}

	@Override
	public void layout() {
		// Holds the whole inventory only long enough to split it by the defensive flag.
		spells = registry.getInventory().getSpells();
		
		//
		// Count the offensive and defensive spells.
		//
		
		int numOffensiveSpells = 0;
		int numDefensiveSpells = 0;
		for (Spell spell : spells) {
			if (spell.defensive) { ++numDefensiveSpells; }
			else {                 ++numOffensiveSpells; }
		}
		
		// Arrays are sized exactly from the counts, so an empty inventory gives zero-length arrays
		// and an empty page.
		offensiveSpellButtons = new Button2[numOffensiveSpells];
		defensiveSpellButtons = new Button2[numDefensiveSpells];
		offensiveSpells       = new Spell[numOffensiveSpells];
		defensiveSpells       = new Spell[numDefensiveSpells];
		
		int offensiveButtonCount = 0;
		int defensiveButtonCount = 0;
		for (Spell spell : spells) {
			// Create buttons for this spell, then place it in the appropriate array.
			if (!spell.defensive) {
				int x, y;
				offensiveSpellButtons[offensiveButtonCount] = spellButton(spell);
				// Five icons per row in 96-unit cells, each centred in its cell; a page is four
				// rows (20 icons), so the last term subtracts four rows per full page to start
				// each page at the same y. E.g. index 23: column 3, row 4, x = 288 + (96 - w) / 2,
				// y = 384 + 48 + (96 - h) / 2 - 384 = 48 + (96 - h) / 2.
				x = ((offensiveButtonCount % 5) * 96) +
						((96 - offensiveSpellButtons[offensiveButtonCount].image.width) / 2);
				y = ((offensiveButtonCount / 5) * 96) +
						96 / 2 +
						((96 - offensiveSpellButtons[offensiveButtonCount].image.height) / 2) -
						(offensiveButtonCount / 20) * (96 * 4);
				offensiveSpellButtons[offensiveButtonCount].posX = x;
				offensiveSpellButtons[offensiveButtonCount].posY = y;
				offensiveSpells[offensiveButtonCount] = spell;
				++offensiveButtonCount;
			} else {
				int x, y;
				// Same grid placement as the offensive branch, counted separately so each tab
				// starts at cell 0.
				defensiveSpellButtons[defensiveButtonCount] = spellButton(spell);
				x = ((defensiveButtonCount % 5) * 96) +
						((96 - defensiveSpellButtons[defensiveButtonCount].image.width) / 2);
				y = ((defensiveButtonCount / 5) * 96) +
						96 / 2 +
						((96 - defensiveSpellButtons[defensiveButtonCount].image.height) / 2) -
						(defensiveButtonCount / 20) * (96 * 4);
				defensiveSpellButtons[defensiveButtonCount].posX = x;
				defensiveSpellButtons[defensiveButtonCount].posY = y;
				defensiveSpells[defensiveButtonCount] = spell;
				++defensiveButtonCount;
			}
		}
		spellButtons = offensiveSpellButtons;
		spells = offensiveSpells;
		
		// Clear the selection and keep the current page in range.
		selectedSpell = null;
		
		dialog.open = false;
		// startIndex still holds its value from before this layout; if the offensive list no
		// longer reaches it, the page steps back once, e.g. startIndex 20 with 18 offensive spells
		// moves from page 1 to page 0.
		if (startIndex >= spellButtons.length) {
			page--;
			if (page < 0) {
				page = 0;
			}
		}
		startIndex = page * 20;
		endIndex = MathUtil.clamp(
				startIndex + 20,
				0, spellButtons.length);
		showingDefensive = false;
		
		
		// Queue the spells hint.
		services.getSettings().addHint("spells", false);
		
	}

}
