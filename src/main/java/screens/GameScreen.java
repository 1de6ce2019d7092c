/*
 * Defines the shared base for game screens. The constructor gathers services from the
 * ServiceLocator, loads HUD textures and tab buttons, and points a set of alias fields at the same
 * objects. Subclasses supply update, draw and layout, and call the helpers here to queue quads and
 * text. renderHud draws the modal dialog, tint, award messages and death banner over a frame, then
 * flushes the sprite batch and turns off texturing and blending. Text is queued into the
 * TextRenderer using one scratch rectangle, drawRect, which each block refills before it queues.
 */
package screens;

import android.os.Message;

import activity.Activity2;
import app.game.Award;
import app.game.GameState;
import app.game.Settings;
import util.HitTest;
import app.pathing.Localizer;
import dialog.Button2;
import dialog.Dialog2;
import dungeon.DungeonManager;
import dungeon.Point;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.item.Item;
import game.item.Potion;
import game.item.Ring;
import game.item.SpellBook;
import game.item.Staff;
import game.render.GlyphQuad;
import game.render.ImageLoader;
import game.render.Light;
import game.render.PulseTimer;
import game.render.QuadDrawer;
import game.render.Rect2;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import spell.Spell;

import java.text.NumberFormat;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameScreen
{
	protected SpriteBatch graphics;
	protected ServiceLocator game;

	protected Localizer textMetrics;

	/**
	 * These ratios are used only in drawText, where they turn the view-space drawRect into a clip
	 * rectangle in screen pixels.
	 */
	protected final float scaleX, scaleY; // screen size to view size ratio

	/**
	 * Scratch rectangle shared by every text call in this class and its aliases. Each block sets
	 * x, y, width and height before it queues text, so earlier values do not carry over.
	 */
	protected Rect2 drawRect;
	
	public abstract void update();
	public abstract void draw(GL10 gl);
	public abstract void layout();

	/**
	 * Its value is added to drawRect.x on each drawText call. The three aliases nameScroller,
	 * textBox and tooltip point at this same object.
	 */
	protected PulseTimer clock;
	protected Dialog2 hudState;
	protected DungeonManager session;
	protected ImageLoader assets;
	public long frameTime;

	protected GlyphQuad[] throbberFrames;
	protected GlyphQuad[] largeThrobberFrames;

	

	/**
	 * The throbber counters tick once per renderHud call. A delay of 4 counts down through 3, 2,
	 * 1, 0 and then -1, so a frame lasts five calls and the eight-frame loop repeats every 40
	 * calls.
	 */
	private int throbberFrame;
	private int throbberDelay;
	private int largeThrobberFrame;
	private int largeThrobberDelay;

	protected int viewWidth;
	protected int viewHeight;

	private GlyphQuad youDiedTexture;

	protected TextRenderer textRenderer;

	// Hud buttons
	protected Button2 equipmentTab, inventoryTab, statusTab, settingsTab;

	

	protected Point overlay;

	/**
	 * Counts renderHud calls after the player dies. It is reset to 30 on every call where the
	 * death test fails.
	 */
	private int closeDelay;

	/**
	 * Set up with at most one fraction digit, so 3.14159 formats as "3.1" in the default locale.
	 */
	protected NumberFormat numberFormat;

	// Other names the screens use for the members above; each holds the same object.
	protected Dialog2 dialog;
	protected Rect2 rect, bounds, textBounds;
	protected DungeonManager world, dungeonManager;
	protected ServiceLocator services, registry, engine, Game;
	protected ImageLoader Assets;
	protected Localizer strings, Strings, Text, text;
	protected SpriteBatch batch;
	protected PulseTimer nameScroller, textBox, tooltip;
	protected Point position, cursor, touchPoint, selectionPos;
	protected TextRenderer TextRenderer;

	
	/**
	 * When loadStatic is false, only the first block runs. The textures, tab buttons, overlay,
	 * numberFormat, textMetrics, textRenderer and their aliases stay null, so drawTabs, renderHud
	 * and the button builders need a screen built with loadStatic true.
	 */
	public GameScreen( ServiceLocator serviceLocator, SpriteBatch graphics, float scaleX, float scaleY, boolean loadStatic )
	{
		this.graphics = graphics;
		this.game = serviceLocator;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.drawRect = new Rect2();

		clock = new PulseTimer();

		hudState = new Dialog2( serviceLocator );

		session = serviceLocator.getDungeonManager();

		dialog = hudState;
		rect = bounds = textBounds = drawRect;
		world = dungeonManager = session;
		services = registry = engine = Game = serviceLocator;
		batch = graphics;
		nameScroller = textBox = tooltip = clock;

		if ( loadStatic )
		{
			assets = serviceLocator.getImageLoader();
			

			throbberFrames = new GlyphQuad[8];
			// The loop index is added after a literal "0", so it only yields two-digit names for
			// the eight indices 0 to 7.
			for ( int i = 0; i < throbberFrames.length; ++i )
				throbberFrames[i] = assets.getTexture( "gfx/ui/progress_throbber0" + i + ".png", true );

			largeThrobberFrames = new GlyphQuad[8];
			for ( int i = 0; i < largeThrobberFrames.length; ++i )
				largeThrobberFrames[i] = assets.getTexture( "gfx/ui/dialog_box/large_progress_throbber0" + i + ".png", true );

			youDiedTexture = assets.getTexture("gfx/ui/dungeon/you_died.png", true);

			textRenderer = serviceLocator.getTextRenderer();				

			equipmentTab = new Button2( "gfx/ui/equipment_tab_button.png", "gfx/ui/equipment_tab_button_disabled.png", true, assets );
			// The four tabs sit on the top edge at x = 0, 120, 240 and 360, which spaces them 120
			// apart across the 480-wide view.
			equipmentTab.posX = 0;
			equipmentTab.posY = 0;
			inventoryTab = new Button2( "gfx/ui/inventory_tab_button.png", "gfx/ui/inventory_tab_button_disabled.png", true, assets );
			inventoryTab.posX = 120;
			inventoryTab.posY = 0;
			statusTab = new Button2( "gfx/ui/status_tab_button.png", "gfx/ui/status_tab_button_disabled.png", true, assets );
			statusTab.posX = 240;
			statusTab.posY = 0;
			settingsTab = new Button2( "gfx/ui/settings_tab_button.png", "gfx/ui/settings_tab_button_disabled.png", true, assets );
			settingsTab.posX = 360;
			settingsTab.posY = 0;

			overlay = new Point();

			numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits( 1 );

			textMetrics = serviceLocator.getLocalizer();

			Assets = assets;
			strings = Strings = Text = text = textMetrics;
			position = cursor = touchPoint = selectionPos = overlay;
			TextRenderer = textRenderer;
		}
	}

	protected void drawImage(GlyphQuad image, int x, int y)
	{
		graphics.addQuad( image, x, y );
	}

	protected void drawText( int colour, String text, int textSize, int horizontalAlignment, int padding )
	{
		// Builds the clip rectangle in screen pixels and flips y from a top-left origin to a
		// bottom-left one using the 800-high view. For example, y 10, height 50 and scaleY 1.5
		// give (800 - 50 - 10) * 1.5 = 1110. The clip is made before x is shifted, so it covers
		// the unshifted box.
		Rect2 clipRect = new Rect2( (int)(drawRect.x * scaleX), (int)((800 - drawRect.height - drawRect.y) * scaleY), (int)(drawRect.width * scaleX), (int)(drawRect.height * scaleY) );
		// Adds the timer value to the shared rectangle's x. The shift stays on drawRect until the
		// next caller overwrites x.
		drawRect.x += clock.getValue();
		textRenderer.queueText( colour, text, textSize, drawRect, horizontalAlignment, padding, clipRect );
	}

	/**
	 * Routes a tap on the open dialog. Next and previous step through its lines and re-enable the
	 * opposite button. A button is disabled once its step reports there is nothing more. Otherwise
	 * the dialog closes on OK, or on any tap at all when allowCancel is true.
	 */
	protected void handleTap( int x, int y, boolean allowCancel )
	{
		if( HitTest.contains( hudState.nextButton, x, y ) )
		{
			if ( !hudState.nextLine() )
				hudState.nextButton.disabled = true;
			hudState.previousButton.disabled = false;
		}
		else if ( HitTest.contains( hudState.previousButton, x, y ) )
		{
			if ( !hudState.previousLine() )
				hudState.previousButton.disabled = true;
			hudState.nextButton.disabled = false;
		}
		else if ( allowCancel || HitTest.contains( hudState.okButton, x, y ) )
		{
			hudState.open = false;
		}
	}

	// Other names the screens call the two helpers above by.
	protected void handleDialogTouch( int x, int y, boolean allowCancel ) { handleTap( x, y, allowCancel ); }
	protected void handleHintTap( int x, int y, boolean allowCancel ) { handleTap( x, y, allowCancel ); }
	protected void updateHintDialog( int x, int y, boolean allowCancel ) { handleTap( x, y, allowCancel ); }
	protected void drawLabel( int colour, String text, int textSize, int horizontalAlignment, int padding ) { drawText( colour, text, textSize, horizontalAlignment, padding ); }

	/**
	 * A disabled button shows its disabledImage in place of its normal image, at the same
	 * position.
	 */
	protected void drawButton( Button2 button )
	{
		if ( button.disabled )
			graphics.addQuad( button.disabledImage, button.posX, button.posY );
		else
			graphics.addQuad( button.image, button.posX, button.posY );
	}

	protected void drawTabs( GL10 gl )
	{
		drawButton( equipmentTab );
		drawButton( inventoryTab );
		drawButton( statusTab );
		drawButton( settingsTab );
	}

	/**
	 * Order matters here. Text queued earlier is flushed first, so the dialog's dimming quad is
	 * drawn over it. Dialog text is flushed before the light tint goes on top. The sprite batch is
	 * flushed last, and then the GL client states, texturing and blending are switched off for
	 * whatever draws next.
	 */
	protected void renderHud( GL10 gl )
	{
		textRenderer.flush();

		if ( this.game.getScriptEngine().isBusy() )
		{
			// While the script engine reports busy, the small throbber in the corner at (5, 14)
			// advances one frame every five calls.
			if ( --throbberDelay < 0 )
			{
				if ( ++throbberFrame >= throbberFrames.length )
					throbberFrame = 0;
				throbberDelay = 4;
			}

			graphics.addQuad( throbberFrames[throbberFrame], 5, 14 );
		}

		if ( hudState.open )
		{
			// Dims the whole 480 by 800 view with 75 percent opaque black before the dialog panel
			// is drawn.
			QuadDrawer.drawQuad( 0, 0, 480, 800, 0f, 0f, 0f, .75f, this.graphics );

			// Modes 5 to 9 each have their own panel image. Every other mode, including 0 to 4,
			// uses the generic dialogBox.
			if ( hudState.mode == 5 )
				graphics.addQuad( hudState.quantityBox,  hudState.originX, hudState.originY );
			else if ( hudState.mode == 6 )
				graphics.addQuad( hudState.numberPad,  hudState.originX, hudState.originY );
			else if ( hudState.mode == 7 )
				graphics.addQuad( hudState.filterBox,  hudState.originX, hudState.originY );
			else if ( hudState.mode == 8 )
				graphics.addQuad( hudState.hintBox, hudState.originX, hudState.originY );
			else if ( hudState.mode == 9 )
				graphics.addQuad( hudState.gameOptions, hudState.originX, hudState.originY );
			else
				graphics.addQuad( hudState.dialogBox,  hudState.originX, hudState.originY );

			// buttons and text of the current dialog mode
			switch ( hudState.mode )
			{
				case 0:
				{
					// Mode 0 shows the large throbber at (165, 130) inside the panel and uses the
					// same five-call timing as the small one. Its wrap bound reads the small
					// array's length, and both arrays hold eight frames.
					if ( --largeThrobberDelay < 0 )
					{
						if ( ++largeThrobberFrame >= throbberFrames.length )
							largeThrobberFrame = 0;
						largeThrobberDelay = 4;
					}

					graphics.addQuad( largeThrobberFrames[largeThrobberFrame], 165 + hudState.originX, hudState.originY + 130 );
				}
				break;

				case 1:
				{
					drawButton( hudState.okButton );
				}
				break;

				case 2:
				{
					drawButton( hudState.cancelButton );
				}
				break;

				case 3:
				{
					drawButton( hudState.okButton );
					drawButton( hudState.cancelButton );
				}
				break;

				case 4:
				{
					drawButton( hudState.yesButton );
					drawButton( hudState.noButton );
				}
				break;

				case 5:
				{
					drawButton( hudState.okButton );
					drawButton( hudState.cancelButton );
					drawButton( hudState.addSkillPointButton );
					drawButton( hudState.removeSkillPointButton );

					// Mode 5 draws its own header and its lineIndex count here, which is why the
					// text block after the switch skips mode 5.
					drawRect.x = hudState.originX + 1;
					drawRect.y = hudState.originY + 1;
					drawRect.width = 398;
					drawRect.height = 74;
					textRenderer.queueText( 0, hudState.getFirstLine(), 40, drawRect, 1, 1, null );

					drawRect.x = hudState.originX + 33;
					drawRect.y = hudState.originY + 76;
					drawRect.width = 120;
					drawRect.height = 48;
					textRenderer.queueText( 0, String.valueOf(hudState.lineIndex), 40, drawRect, 2, 1, null );
				}
				break;

				case 6:
				{
					drawButton( hudState.okButton );
					drawButton( hudState.cancelButton );

					for (Button2 b : hudState.digitButtons)
						drawButton( b );

					drawRect.x = hudState.originX + 95;
					drawRect.y = hudState.originY + 73;
					drawRect.width = 184;
					drawRect.height = 60;
					textRenderer.queueText( hudState.scrollOffset, String.valueOf(hudState.lineIndex), 40, drawRect, 2, 1, null );

					drawRect.x = hudState.originX + 1;
					drawRect.y = hudState.originY + 1;
					drawRect.width = 373;
					drawRect.height = 71;
					textRenderer.queueText( 0, Dialog2.salePriceTitle, 40, drawRect, 1, 1, null );
				}
				break;

				case 7:
				{
					drawButton( hudState.okButton );

					// Each filter button gets its label queued inside its own bounds. Any index of
					// 4 or more reuses filterLabels[4].
					for ( int i = 0; i < hudState.filterButtons.length; ++i )
					{
						drawButton( hudState.filterButtons[i] );

						drawRect.x = hudState.filterButtons[i].posX;
						drawRect.y = hudState.filterButtons[i].posY;
						drawRect.width = hudState.filterButtons[i].width;
						drawRect.height = hudState.filterButtons[i].height;

						String label;
						switch (i)
						{
							case 0:		label = Dialog2.filterLabels[0]; break;
							case 1:		label = Dialog2.filterLabels[1]; break;
							case 2:		label = Dialog2.filterLabels[2]; break;
							case 3:		label = Dialog2.filterLabels[3]; break;
							default:	label = Dialog2.filterLabels[4]; break;
						}

						textRenderer.queueText( hudState.scrollOffset, label, 25, drawRect, 0, 1, null );
					}

					// The radio marker moves down 60 per selected row. For example, lineIndex 2
					// places it at originY + 101 + 120 = originY + 221.
					graphics.addQuad( hudState.filterRadioOn, hudState.originX + 299, hudState.originY + 101 + hudState.lineIndex * 60 );

					drawRect.x = hudState.originX + 1;
					drawRect.y = hudState.originY + 1;
					drawRect.width = 373;
					drawRect.height = 80;
					textRenderer.queueText( hudState.scrollOffset, Dialog2.filterTitle, 30, drawRect, 1, 1, null );
				}
				break;

				case 8:
				{
					drawButton( hudState.previousButton );
					drawButton( hudState.nextButton );
					drawButton( hudState.okButton );
				}
				break;

				case 9:
				{
					// This local shadows the session field and holds the current GameState.
					GameState session = this.session.getSession();

					drawRect.x = hudState.originX + 11;
					drawRect.y = hudState.originY + 134;
					drawRect.width = 191;
					drawRect.height = 48;
					textRenderer.queueText( 0, Dialog2.gameModeLabel, 25, drawRect, 0, 1, null );
					drawRect.x = hudState.originX + 11;
					drawRect.y = hudState.originY + 209;
					drawRect.width = 191;
					drawRect.height = 48;
					textRenderer.queueText( 0, Dialog2.permadeathLabel, 25, drawRect, 0, 1, null );
					drawRect.x = hudState.originX + 11;
					drawRect.y = hudState.originY + 284;
					drawRect.width = 191;
					drawRect.height = 48;
					textRenderer.queueText( 0, Dialog2.skinColourLabel, 25, drawRect, 0, 1, null );
					drawRect.x = hudState.originX + 11;
					drawRect.y = hudState.originY + 359;
					drawRect.width = 191;
					drawRect.height = 48;
					textRenderer.queueText( 0, Dialog2.genderLabel, 25, drawRect, 0, 1, null );
					drawRect.x = hudState.originX + 37;
					drawRect.y = hudState.originY + 12;
					drawRect.width = 326;
					drawRect.height = 48;
					textRenderer.queueText( 0, session.getPlayerName(), 25, drawRect, 1, 1, null );
					drawRect.x = hudState.originX + 10;
					drawRect.y = hudState.originY + 79;
					drawRect.width = 380;
					drawRect.height = 48;
					textRenderer.queueText( 0, Dialog2.nameHint, 20, drawRect, 1, 1, null );

					drawButton( hudState.okButton );
					drawButton( hudState.cancelButton );
					// Each choice has a pair of buttons, and one is drawn based on the other's
					// disabled flag or the session's permadeath setting. For example, a disabled
					// classicButton means arcadeButton is shown.
					drawButton( hudState.classicButton.disabled ? hudState.arcadeButton : hudState.classicButton);
					drawButton( session.isPermaDeath() ? hudState.yesButton : hudState.noButton);
					drawButton( hudState.darkSkinButton.disabled ? hudState.lightSkinButton : hudState.darkSkinButton);
					drawButton( hudState.maleButton.disabled ? hudState.femaleButton : hudState.maleButton);
				}
				break;
			}

			// This text is drawn after the switch. Mode 6 queues a narrower header, 298 by 58.
			// Mode 8 shows the current hint line either as an image or as scrolling text in a 378
			// by 278 area. The remaining modes other than 5 show the first line in a 378 by 118
			// area.
			if ( hudState.mode == 6 )
			{
				drawRect.x = hudState.originX + 1;
				drawRect.y = hudState.originY + 1;
				drawRect.width = 298;
				drawRect.height = 58;
				textRenderer.queueText( 0, hudState.getFirstLine(), 25, drawRect, 1, 1, null );
			}
			else if ( hudState.mode == 8 )
			{
				drawRect.x = hudState.originX + 11;
				drawRect.y = hudState.originY + 11;
				drawRect.width = 378;
				drawRect.height = 278;
				String hint = hudState.getLine( hudState.lineIndex );
				if ( hudState.imageLine )
					graphics.addQuad( hudState.getImage( hint ), hudState.originX + 11, hudState.originY + 11 );
				else
					textRenderer.queueText( hudState.scrollOffset, hint, 25, drawRect, 0, 0, null );
			}
			else if ( hudState.mode != 5 )
			{
				drawRect.x = hudState.originX + 11;
				drawRect.y = hudState.originY + 11;
				drawRect.width = 378;
				drawRect.height = 118;
				textRenderer.queueText( 0, hudState.getFirstLine(), 25, drawRect, 1, 1, null );
			}
		}

		textRenderer.flush();

		GameState session = this.session.getSession();
		Light light = session.getLight();
		// A full-screen light tints all 800 rows. Otherwise the tint covers 576 rows, the same
		// height used to centre the death banner.
		if ( light != null )
		{
			if ( light.isFullScreen() )
				QuadDrawer.drawQuad( 0, 0, 480, 800, light.red, light.green, light.blue, light.alpha, this.graphics );
			else
				QuadDrawer.drawQuad( 0, 0, 480, 576, light.red, light.green, light.blue, light.alpha, this.graphics );
		}

		List<Award> queue = this.session.getStats().getPendingAwards();
		// Drains the pending award list completely. Each award is posted to the activity handler
		// as message 11, carrying its achievement id, so each is sent once.
		while ( !queue.isEmpty() )
		{
			Award achievement = queue.remove( 0 );
			Message msg = Message.obtain( Activity2.handler, 11, achievement.googleAchievementId );
			Activity2.handler.sendMessage( msg );
		}

		// On the first call after death, closeDelay goes from 30 to 29. It reaches 0 on the 30th
		// call, which plays the sound exactly once. From then on it keeps dropping below 0, and
		// the banner is drawn on every later call unless the session is permadeath.
		if ( this.session.getPlayer().hp <= 0 && session.getScore() == 1 )
		{
			if ( --closeDelay <= 0 )
			{
				if ( closeDelay == 0 )
					game.getSoundManager().play( "sound/255729__manholo__inception-stab-l.ogg" );

				if ( !session.isPermaDeath() )
					drawImage( youDiedTexture, (480 - youDiedTexture.width) / 2, (576 - youDiedTexture.height) / 2 );
			}
		}
		else
			closeDelay = 30;

		graphics.flush();

		graphics.disableClientStates();
		gl.glDisable( GL10.GL_TEXTURE_2D );
		gl.glDisable( GL10.GL_BLEND );
	}


	/**
	 * Builds a button for an equipped item or for an empty slot. With an item, the item's type
	 * picks the image name. With null, the slot type picks a placeholder image. A missing file or
	 * an unmatched slot type falls back to unknown.png.
	 */
	protected Button2 itemButton( Entity item, int type )
	{
		String imageName = null;
		if ( item != null )
		{
			if ( item.type == 7 )
			{
				Ring ring = (Ring)item;
				// Rings and staffs are named by colour, with spaces turned into underscores and
				// the text lowercased. For example, "Deep Blue" becomes ring_deep_blue.png.
				imageName = "gfx/inventory/ring_" + ring.ringColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else if ( item.type == 17 )
			{
				Staff staff = (Staff)item;
				imageName = "gfx/inventory/staff_" + staff.staffColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else
				imageName = "gfx/inventory/" + item.propertyFileName + ".png";

			return assets.exists( imageName ) ?
				new Button2( imageName, true, assets ) :
				new Button2( "gfx/inventory/unknown.png", true, assets );
		}

		switch ( type )
		{
			case 3:
				return new Button2( "gfx/inventory/empty_sword.png", true, assets );
			case 2:
				return new Button2( "gfx/inventory/empty_armour.png", true, assets );
			case 23:
				return new Button2( "gfx/inventory/empty_helm.png", true, assets );
			case 24:
				return new Button2( "gfx/inventory/empty_gloves.png", true, assets );
			case 25:
				return new Button2( "gfx/inventory/empty_boots.png", true, assets );
			case 15:
				return new Button2( "gfx/inventory/empty_projectile_weapon.png", true, assets );
			case 4:
				return new Button2( "gfx/inventory/empty_shield.png", true, assets );
			case 7:
				return new Button2( "gfx/inventory/empty_ring.png", true, assets );
		}

		return new Button2( "gfx/inventory/unknown.png", true, assets );
	}

	/**
	 * Like itemButton, but it also handles potions and spell books. A null item or a missing image
	 * gives unknown.png, and there are no empty-slot placeholders.
	 */
	protected Button2 inventoryButton(Item item)
	{
		String imageName = null;

		if (item != null)
		{
			if (item.type == 12)
			{
				Potion potion = (Potion)item;
				String colourName = potion.colour.replaceAll( " ", "_" ).toLowerCase();
				// Large potions get a "large_" prefix. For example, a large "Dark Red" potion maps
				// to large_potion_dark_red.png.
				imageName = "gfx/inventory/" + (potion.large ? "large_" : "") + "potion_" + colourName + ".png";
			}
			else if (item.type == 7)
			{
				Ring ring = (Ring)item;
				imageName = "gfx/inventory/ring_" + ring.ringColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else if (item.type == 17)
			{
				Staff staff = (Staff)item;
				imageName = "gfx/inventory/staff_" + staff.staffColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else if (item.type == 20)
			{
				SpellBook book = (SpellBook)item;
				// For spell books, the tome flag picks the base name and the item level picks the
				// variant, as in spell_book_3.png.
				if (book.tome)
					imageName = "gfx/inventory/spell_tome_" + item.level + ".png";
				else
					imageName = "gfx/inventory/spell_book_" + item.level + ".png";
			}
			else
				imageName = "gfx/inventory/" + item.propertyFileName + ".png";

			if (assets.exists(imageName))
				return new Button2(imageName, true, assets);
		}

		return new Button2("gfx/inventory/unknown.png", true, assets);
	}

	// Other names the screens call inventoryButton by.
	protected Button2 itemButton( Item item ) { return inventoryButton( item ); }
	protected Button2 createItemButton( Item item ) { return inventoryButton( item ); }
	protected Button2 createSlot( Item item ) { return inventoryButton( item ); }

	protected Button2 spellButton(Spell spell)
	{
		// The spell argument is used without a null check, and a missing spell image falls back to
		// the inventory's unknown.png.
		String imageName = "gfx/spell/" + spell.imageName + ".png";

		if (assets.exists(imageName))
			return new Button2(imageName, true, assets);

		return new Button2("gfx/inventory/unknown.png", true, assets);
	}

	/**
	 * Returns true at once when a gamer id is already stored, and sets the login state to 1.
	 * Otherwise it resets the state to 0, asks the activity handler to sign in with message 6, and
	 * blocks the calling thread until something else moves the state away from 0.
	 */
	protected boolean signIn(boolean silent)
	{
            Settings settings = session.getSettings();

		if ( settings.getGamerId() != null  )
		{
			settings.setLoginState(1);
			return true;
		}

		settings.setLoginState(0);

		if ( !silent )
			hudState.showText("Signing in...", 0);

                Activity2.handler.sendEmptyMessage(6);

		// wait until the sign-in attempt has finished
		while ( settings.getLoginState() == 0 )
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e){}
		}

		// A final state of 2 counts as failure and shows the pending count as an error code when
		// it is non-zero. Any other non-zero state returns true.
		switch (settings.getLoginState())
		{
			case 0:
			case 2:
			{
				if ( !silent )
				{
					int error = settings.getPendingCount();
					String message = "Failed to sign in." + (error != 0 ? "\n Error code " + error: "");
					hudState.showText(message, 1);
				}

				return false;
			}
		}

		return true;
	}


	protected void disableSound()
	{
		game.getSoundManager().stopMusic();
	}

	//set the button's image to the item's inventory texture
	protected void setItemImage (Button2 button, Entity item, int type)
	{
		String imageName = null;
		if ( item != null )
		{
			if ( item.type == 7 )
			{
				Ring ring = (Ring)item;
				imageName = "gfx/inventory/ring_" + ring.ringColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else if ( item.type == 17 )
			{
				Staff staff = (Staff)item;
				imageName = "gfx/inventory/staff_" + staff.staffColour.replaceAll( " ", "_" ).toLowerCase() + ".png";
			}
			else
				imageName = "gfx/inventory/" + item.propertyFileName + ".png";

			if (assets.exists(imageName))
				button.loadImage(imageName, assets);
			else
				button.loadImage("gfx/inventory/unknown.png", assets);	
		}
		else
		{	//no entity supplied use the empty equipment slot images
			switch ( type )
			{
			case 3:				
				button.loadImage("gfx/inventory/empty_sword.png", assets);	
				break;
			case 2:
				button.loadImage("gfx/inventory/empty_armour.png", assets);	
				break;
			case 23:
				button.loadImage("gfx/inventory/empty_helm.png", assets);	
				break;
			case 24:
				button.loadImage("gfx/inventory/empty_gloves.png", assets);	
				break;
			case 25:
				button.loadImage("gfx/inventory/empty_boots.png", assets);	
				break;
			case 15:
				button.loadImage("gfx/inventory/empty_projectile_weapon.png", assets);
				break;
			case 4:
				button.loadImage("gfx/inventory/empty_shield.png", assets);
				break;
			case 7:
				button.loadImage("gfx/inventory/empty_ring.png", assets);
				break;
			default:
				button.loadImage("gfx/inventory/unknown.png", assets);
				break;
			}
		}
	}
}
