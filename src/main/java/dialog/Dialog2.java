/*
 * Loads the shared dialog art, buttons and translated labels once, then lays out one of several
 * dialog modes on a 480 by 800 area and steps through its text. showDialog picks the background
 * for the mode, centers it, places that mode's buttons relative to the centered origin, builds and
 * wraps the text, and resets the stepping state. nextLine and previousLine move through the
 * wrapped lines. nextPage and previousPage move lineIndex between minLine and maxLine behind a
 * cooldown that tickCooldown counts down. Both kinds of stepping share lineIndex, so its meaning
 * depends on the current mode. The line accessors read the array that showDialog fills.
 */
package dialog;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import game.render.GlyphQuad;
import game.render.ImageLoader;
import game.render.Rect2;
import game.render.TextRenderer;

/**
 * Data holder for dialog UI assets and state.
 */
public class Dialog2
{
	/**
	 * These are static, so each Dialog2 that is constructed overwrites these translated labels for
	 * every user of the class.
	 */
	public static String quantityTitle;
	public static String[] filterOptions;
	public static String[] filterLabels;
	public static String filterTitle;
	public static String nameHint;
	public static String permadeathLabel;
	public static String gameModeLabel;
	public static String skinColourLabel;
	public static String genderLabel;
	public static String salePriceTitle;

	public boolean open;

	public int originX;
	public int originY;

	public int mode;
	/**
	 * Holds the wrapped output of the last showDialog call and is null until that call.
	 */
	private String[] lines;

	/**
	 * These are the bounds for nextPage and previousPage. showDialog sets minLine only in mode 5
	 * and never sets maxLine.
	 */
	public int minLine;
	public int maxLine;
	/**
	 * Holds a wrapped-line index for nextLine and previousLine, and a selected amount for nextPage
	 * and previousPage. Mode 7 sets it to 4, the index of the show-all entry in filterOptions.
	 */
	public int lineIndex;
	public int scrollOffset;
	/**
	 * Counts the ticks left before nextPage or previousPage will accept another step. Zero means a
	 * step is accepted.
	 */
	private int cooldown;

	/**
	 * True when the current line starts with the image marker. showDialog sets it only when the
	 * first entry is an image.
	 */
	public boolean imageLine;

	// Primary art components used to assemble dialog boxes.

	public GlyphQuad dialogBox;
	public GlyphQuad quantityBox;
	public GlyphQuad numberPad;
	public GlyphQuad filterBox;
	public GlyphQuad hintBox;
	public GlyphQuad gameOptions;

	public GlyphQuad gemDialog;

	// Button set reused by multiple dialog modes. Active buttons depend on `mode`.

	public Button2 yesButton;
	public Button2 noButton;

	public Button2 okButton;
	public Button2 cancelButton;
	public Button2 buyButton;

	public Button2 lightSkinButton;
	public Button2 darkSkinButton;
	public Button2 maleButton;
	public Button2 femaleButton;

	public Button2 arcadeButton;
	public Button2 classicButton;

	public Button2 previousButton;
	public Button2 nextButton;

	public Button2 addSkillPointButton;
	public Button2 removeSkillPointButton;

	public Button2[] digitButtons;

	public Button2[] filterButtons;
	public Button2[] gemButtons;

	public GlyphQuad filterRadioOn;

	public Button2 headerIcon;

	/**
	 * Keys are the full marker-prefixed lines that showDialog stores, not the bare image paths.
	 */
	public Map<String, GlyphQuad> imageCache;

	private final ImageLoader imageLoader;
	private final Localizer translator;
	private final TextRenderer textFormatter;

	/**
	 * Loads all dialog artwork, button definitions and translated labels.
	 */
	public Dialog2(ServiceLocator services)
	{
		this.imageLoader = services.getImageLoader();
		this.translator = services.getLocalizer();
		this.textFormatter = services.getTextRenderer();

		quantityTitle = translator.translate("Select Quantity");

		filterOptions = new String[5];
		filterOptions[0] = translator.translate("Melee weapons");
		filterOptions[1] = translator.translate("Projectile weapons");
		filterOptions[2] = translator.translate("Armour");
		filterOptions[3] = translator.translate("Books and rings");
		filterOptions[4] = translator.translate("Show all");
		// Assigns the same array, not a copy, so a change to an element through either name shows
		// in both.
		filterLabels = filterOptions;

		filterTitle = translator.translate("Filter selection");

		nameHint = translator.translate("Change your name by tapping on the scroll");

		gameModeLabel = translator.translate("Game mode");
		permadeathLabel = translator.translate("Permadeath");

		skinColourLabel = translator.translate("Skin colour");
		genderLabel = translator.translate("Gender");

		salePriceTitle = translator.translate("Enter sale price");

		this.dialogBox = this.imageLoader.loadImage("gfx/ui/dialog_box/dialog_box.png", true);
		this.quantityBox = this.imageLoader.loadImage("gfx/ui/dialog_box/quantity_box.png", true);
		this.numberPad = this.imageLoader.loadImage("gfx/ui/dialog_box/number_pad.png", true);
		this.filterBox = this.imageLoader.loadImage("gfx/ui/dialog_box/filter_box.png", true);
		this.hintBox = this.imageLoader.loadImage("gfx/ui/dialog_box/hint_box.png", true);
		this.gameOptions = this.imageLoader.loadImage("gfx/ui/dialog_box/game_options.png", true);

		this.gemDialog = this.imageLoader.loadImage("gfx/ui/dialog_box/gem_dialog.png", true);

		this.yesButton = new Button2("gfx/ui/dialog_box/yes_button.png", true, this.imageLoader);
		this.noButton = new Button2("gfx/ui/dialog_box/no_button.png", true, this.imageLoader);

		this.okButton = new Button2("gfx/ui/dialog_box/ok_button.png", "gfx/ui/dialog_box/ok_button_disabled.png", true, this.imageLoader);
		this.cancelButton = new Button2("gfx/ui/cancel_button.png", true, this.imageLoader);
		this.buyButton = new Button2("gfx/ui/buy_button.png", true, this.imageLoader);

		this.lightSkinButton = new Button2("gfx/ui/dialog_box/light_skin_button.png", true, this.imageLoader);
		this.darkSkinButton = new Button2("gfx/ui/dialog_box/dark_skin_button.png", true, this.imageLoader);
		this.maleButton = new Button2("gfx/ui/dialog_box/male_button.png", true, this.imageLoader);
		this.femaleButton = new Button2("gfx/ui/dialog_box/female_button.png", true, this.imageLoader);

		this.arcadeButton = new Button2("gfx/ui/dialog_box/arcade_button.png", true, this.imageLoader);
		this.classicButton = new Button2("gfx/ui/dialog_box/classic_button.png", true, this.imageLoader);

		this.previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.imageLoader);
		this.nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.imageLoader);

		// These are passed enabled false. Their disabled flags are driven separately by mode 5 of
		// showDialog and by nextPage and previousPage.
		this.addSkillPointButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", false, this.imageLoader);
		this.removeSkillPointButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", false, this.imageLoader);

		// Has eleven slots: indices 0 to 9 hold the digit buttons in numeric order, and index 10
		// holds backspace.
		this.digitButtons = new Button2[11];
		for (int i = 0; i < 10; ++i)
		{
			this.digitButtons[i] = new Button2("gfx/ui/dialog_box/" + i + "_button.png", true, this.imageLoader);
		}
		this.digitButtons[10] = new Button2("gfx/ui/dialog_box/backspace_button.png", true, this.imageLoader);

		this.filterButtons = new Button2[5];
		this.filterButtons[0] = new Button2("gfx/ui/dialog_box/filter_melee_weapons_button.png", true, this.imageLoader);
		this.filterButtons[1] = new Button2("gfx/ui/dialog_box/filter_melee_weapons_button.png", true, this.imageLoader);
		this.filterButtons[2] = new Button2("gfx/ui/dialog_box/filter_melee_weapons_button.png", true, this.imageLoader);
		this.filterButtons[3] = new Button2("gfx/ui/dialog_box/filter_melee_weapons_button.png", true, this.imageLoader);
		this.filterButtons[4] = new Button2("gfx/ui/dialog_box/filter_melee_weapons_button.png", true, this.imageLoader);

		this.gemButtons = new Button2[6];
		for (int i = 0; i < 6; ++i)
		{
			this.gemButtons[i] = new Button2("gfx/inventory/gem.png", true, this.imageLoader);
		}

		this.filterRadioOn = this.imageLoader.loadImage("gfx/ui/dialog_box/filter_radio_button_on.png", true);

		// Built with a fixed 326 by 51 size and no image; only mode 9 positions it.
		this.headerIcon = new Button2(326, 51, true);

		this.imageCache = new HashMap<>();
	}

	/**
	 * Decreases the selected amount down to the minimum. Enforces a small cooldown, disables the
	 * "remove" control at the minimum and re-enables the "add" control.
	 */
	public void previousPage()
	{
		// Ignored while the cooldown runs. For example, with minLine 1 and lineIndex 2, one call
		// gives 1, disables remove and sets cooldown to 11. A second call then does nothing until
		// tickCooldown has run 11 times.
		if (cooldown == 0)
		{
			--lineIndex;
			if (lineIndex <= minLine)
			{
				lineIndex = minLine;
				this.removeSkillPointButton.disabled = true;
			}
			// Cleared on every accepted step, even the step that hits the minimum.
			this.addSkillPointButton.disabled = false;

			cooldown = 11;
		}
	}

	/**
	 * Counts the cooldown timer down once per tick, stopping at zero.
	 */
	public void tickCooldown()
	{
		// Decrements first and then clamps, so cooldown never stays negative. Starting from 11, it
		// reaches 0 on the eleventh call.
		if (--cooldown <= 0)
		{
			cooldown = 0;
		}
	}

	/**
	 * Increases the selected amount up to the maximum. Enforces a small cooldown, disables the
	 * "add" control at the maximum and re-enables the "remove" control.
	 */
	public void nextPage()
	{
		if (cooldown == 0)
		{
			++lineIndex;
			// At or past maxLine the value is clamped and add is disabled. For example, maxLine 3
			// and lineIndex 2 give 3 and disable add.
			if (lineIndex >= maxLine)
			{
				lineIndex = maxLine;
				this.addSkillPointButton.disabled = true;
			}
			this.removeSkillPointButton.disabled = false;

			cooldown = 11;
		}
	}

	/**
	 * Resets dialog state before opening a new view.
	 *
	 * @param lines message lines or image paths
	 * @param mode dialog mode, which selects the layout
	 * @param args optional message arguments
	 */
	public void showDialog(String[] lines, int mode, Object... args)
	{
		this.open = true;
		this.mode = mode;

		// Each case centers its background image on a 480 by 800 area, then offsets its buttons
		// from that origin. For example, a 400 by 200 box gives originX 40 and originY 300.
		switch (mode)
		{
			case 1:
				this.originX = (480-this.dialogBox.width)/2;
				this.originY = (800-this.dialogBox.height)/2;
				this.okButton.posX = this.originX+139;
				this.okButton.posY = this.originY+140;
				break;
			case 2:
				this.originX = (480-this.dialogBox.width)/2;
				this.originY = (800-this.dialogBox.height)/2;
				this.cancelButton.posX = this.originX+139;
				this.cancelButton.posY = this.originY+140;
				break;
			case 3:
				this.originX = (480-this.dialogBox.width)/2;
				this.originY = (800-this.dialogBox.height)/2;
				this.okButton.posX = this.originX+10;
				this.okButton.posY = this.originY+140;
				this.cancelButton.posX = this.originX+268;
				this.cancelButton.posY = this.originY+140;
				break;
			case 4:
				this.originX = (480-this.dialogBox.width)/2;
				this.originY = (800-this.dialogBox.height)/2;
				this.yesButton.posX = this.originX+10;
				this.yesButton.posY = this.originY+140;
				this.noButton.posX = this.originX+268;
				this.noButton.posY = this.originY+140;
				break;
			// The quantity layout also resets the amount to 1 with remove disabled and add
			// enabled, the same state previousPage leaves at the minimum.
			case 5:
				this.originX = (480-this.quantityBox.width)/2;
				this.originY = (800-this.quantityBox.height)/2;
				this.addSkillPointButton.posX = this.originX+245;
				this.addSkillPointButton.posY = this.originY+75;
				this.removeSkillPointButton.posX = this.originX+316;
				this.removeSkillPointButton.posY = this.originY+75;
				this.okButton.posX = this.originX+32;
				this.okButton.posY = this.originY+140;
				this.cancelButton.posX = this.originX+245;
				this.cancelButton.posY = this.originY+140;
				this.minLine = 1;
				this.lineIndex = 1;
				this.addSkillPointButton.disabled = false;
				this.removeSkillPointButton.disabled = true;
				break;
			// On the number pad, digits 1 to 9 fill a three-column grid with 62-pixel steps both
			// ways, and 0 and backspace share a fourth row.
			case 6:
				this.originX = (480-this.numberPad.width)/2;
				this.originY = (800-this.numberPad.height)/2;
				this.okButton.posX = this.originX+33;
				this.okButton.posY = this.originY+416;
				this.cancelButton.posX = this.originX+220;
				this.cancelButton.posY = this.originY+416;
				this.digitButtons[1].posX = this.originX+94;
				this.digitButtons[1].posY = this.originY+134;
				this.digitButtons[2].posX = this.originX+156;
				this.digitButtons[2].posY = this.originY+134;
				this.digitButtons[3].posX = this.originX+218;
				this.digitButtons[3].posY = this.originY+134;
				this.digitButtons[4].posX = this.originX+94;
				this.digitButtons[4].posY = this.originY+196;
				this.digitButtons[5].posX = this.originX+156;
				this.digitButtons[5].posY = this.originY+196;
				this.digitButtons[6].posX = this.originX+218;
				this.digitButtons[6].posY = this.originY+196;
				this.digitButtons[7].posX = this.originX+94;
				this.digitButtons[7].posY = this.originY+258;
				this.digitButtons[8].posX = this.originX+156;
				this.digitButtons[8].posY = this.originY+258;
				this.digitButtons[9].posX = this.originX+218;
				this.digitButtons[9].posY = this.originY+258;
				this.digitButtons[0].posX = this.originX+94;
				this.digitButtons[0].posY = this.originY+320;
				this.digitButtons[10].posX = this.originX+156;
				this.digitButtons[10].posY = this.originY+320;
				break;
			// The five filter buttons are stacked in one column, 60 pixels apart, above a single
			// OK button.
			case 7:
				this.originX = (480-this.filterBox.width)/2;
				this.originY = (800-this.filterBox.height)/2;
				this.filterButtons[0].posX = this.originX+36;
				this.filterButtons[0].posY = this.originY+81;
				this.filterButtons[1].posX = this.originX+36;
				this.filterButtons[1].posY = this.originY+141;
				this.filterButtons[2].posX = this.originX+36;
				this.filterButtons[2].posY = this.originY+201;
				this.filterButtons[3].posX = this.originX+36;
				this.filterButtons[3].posY = this.originY+261;
				this.filterButtons[4].posX = this.originX+36;
				this.filterButtons[4].posY = this.originY+321;
				this.okButton.posX = this.originX+126;
				this.okButton.posY = this.originY+398;
				this.lineIndex = 4;
				break;
			case 8:
				this.originX = (480-this.hintBox.width)/2;
				this.originY = (800-this.hintBox.height)/2;
				this.previousButton.posX = this.originX+9;
				this.previousButton.posY = this.originY+300;
				this.okButton.posX = this.originX+139;
				this.okButton.posY = this.originY+300;
				this.nextButton.posX = this.originX+269;
				this.nextButton.posY = this.originY+300;
				this.lineIndex = 0;
				break;
			// Each option pair (classic and arcade, yes and no, light and dark skin, male and
			// female) gets one shared position, so the two buttons of a pair overlap exactly. The
			// rows are 75 pixels apart.
			case 9:
				this.originX = (480-this.gameOptions.width)/2;
				this.originY = (800-this.gameOptions.height)/2;
				this.headerIcon.posX = this.originX+37;
				this.headerIcon.posY = this.originY+21;
				this.okButton.posX = this.originX+40;
				this.okButton.posY = this.originY+433;
				this.cancelButton.posX = this.originX+238;
				this.cancelButton.posY = this.originY+433;
				this.classicButton.posX = this.originX+268;
				this.classicButton.posY = this.originY+134;
				this.arcadeButton.posX = this.originX+268;
				this.arcadeButton.posY = this.originY+134;
				this.yesButton.posX = this.originX+268;
				this.yesButton.posY = this.originY+209;
				this.noButton.posX = this.originX+268;
				this.noButton.posY = this.originY+209;
				this.lightSkinButton.posX = this.originX+268;
				this.lightSkinButton.posY = this.originY+284;
				this.darkSkinButton.posX = this.originX+268;
				this.darkSkinButton.posY = this.originY+284;
				this.maleButton.posX = this.originX+268;
				this.maleButton.posY = this.originY+359;
				this.femaleButton.posX = this.originX+268;
				this.femaleButton.posY = this.originY+359;
				this.lineIndex = 0;
				break;
			// Any other mode, including 0, only centers the plain dialog box and places no
			// buttons.
			default:
				this.originX = (480-this.dialogBox.width)/2;
				this.originY = (800-this.dialogBox.height)/2;
				break;
		}

		// Gives the same fixed text area to wrapText in every mode.
		Rect2 bounds = new Rect2();
		bounds.x = 11;
		bounds.y = 11;
		bounds.width = 378;
		bounds.height = 278;

		this.lines = new String[lines.length];
		this.imageLine = false;

		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < lines.length; ++i)
		{
			if (lines[i].startsWith("[image]"))
			{
				// Strips the seven-character image marker to get the load path but caches under
				// the full line, which is the key getImage expects.
				this.imageCache.put(lines[i], this.imageLoader.loadImage(lines[i].substring(7), true));

				if (i == 0)
				{
					this.imageLine = true;
				}
				// Image lines keep their marker and get a trailing separator instead of the
				// blank-line gap used between text lines.
				buffer.append(lines[i] + "| ");
			}
			else
			{
				// Each text line is translated before formatting, so placeholders in the
				// translated string are filled from args. All text lines share the same args.
				buffer.append(MessageFormat.format(this.translator.translate(lines[i]), args));

				// Skips the blank-line separator after the last entry, so the text does not end
				// with empty lines.
				if (i+1 < lines.length)
				{
					buffer.append(" \n\n ");
				}
			}
		}
		this.lines = this.textFormatter.wrapText(0, buffer.toString(), 25, bounds);

		this.scrollOffset = 0;

		// Stepping starts at the first line, so previous starts disabled. Next is disabled only
		// when wrapping produced a single line.
		this.previousButton.disabled = true;
		this.nextButton.disabled = this.lines.length == 1;
	}

	/**
	 * Advances to the next formatted line if available and updates the image flag.
	 */
	public boolean nextLine()
	{
		boolean multiLine = true;
		// Returns false once the last index is reached, including on the step that lands on it.
		// With three lines, moving from 0 to 1 returns true and from 1 to 2 returns false.
		if (++this.lineIndex >= this.lines.length-1)
		{
			this.lineIndex = this.lines.length-1;
			multiLine = false;
		}
		this.imageLine = this.lines[this.lineIndex].startsWith("[image]");

		return multiLine;
	}

	/**
	 * Reverts to the previous formatted line and updates the image flag accordingly.
	 */
	public boolean previousLine()
	{
		boolean multiLine = true;
		// Mirrors nextLine: landing at or below 0 clamps to 0 and returns false.
		if (--this.lineIndex <= 0)
		{
			this.lineIndex = 0;
			multiLine = false;
		}
		this.imageLine = this.lines[this.lineIndex].startsWith("[image]");

		return multiLine;
	}

	/**
	 * Retrieves a cached image quad for image-based dialog lines.
	 */
	public GlyphQuad getImage(String path)
	{
		// Returns null for a line that was never cached, as HashMap.get does.
		return this.imageCache.get(path);
	}

	/**
	 * Returns the first formatted line.
	 */
	public String getFirstLine()
	{
		// Needs showDialog to have run, because until then lines is null.
		return this.lines[0];
	}

	/**
	 * Returns the formatted line at {@code index}.
	 */
	public String getLine(int index)
	{
		return this.lines[index];
	}

	/**
	 * Convenience wrapper that delegates to {@link #showDialog(String[], int, Object...)} with one line.
	 */
	public void showText(String text, int mode, Object... args)
	{
		// Wraps the single text in a one-element array, so it gets the same translation,
		// formatting, wrapping and layout as showDialog.
		this.showDialog(new String[] { text }, mode, args);
	}

	// Other names the game's code uses for the members above.

	public void showMessage(String text, int mode, Object... args) { showText(text, mode, args); }

	public void show(String[] lines, int mode, Object... args) { showDialog(lines, mode, args); }
}
