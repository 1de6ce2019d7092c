/*
 * Runs the settings tab of the in-game menu. It draws a panel with SFX and music volume steppers,
 * on/off toggles for hints and search icons, and advert-reward, awards, quit and return buttons.
 * Each frame, update() reads the last touch and routes it through a small state machine keyed on
 * pendingAction and hudState.mode. layout() matches the stepper enabled states to the current
 * volumes and clears pendingAction. Save-and-exit runs on a worker thread, and update() polls for
 * it under the shared lock before leaving the screen.
 */
package screens;

import dialog.Button2;
import activity.Activity2;
import app.game.GameState;
import app.game.Settings;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Touch;
import javax.microedition.khronos.opengles.GL10;
import util.HitTest;

public class SettingsScreen extends GameScreen {
	private final GlyphQuad panelTexture;
	private final Button2 addSkillPointButtonTop;
	private final Button2 removeSkillPointButtonTop;
	private final Button2 addSkillPointButtonBottom;
	private final Button2 removeSkillPointButtonBottom;
	private final Button2 hintsOnButton;
	private final Button2 hintsOffButton;
	private final Button2 searchIconsOnButton;
	private final Button2 searchIconsOffButton;
	private final Button2 buyGemsButton;
	private final Button2 awardsButton;
	private final Button2 quitButton;
	private final Button2 returnButton;
	private final Button2 closeButton;
	/**
	 * Wait state for update(): 0 is idle, 1 is a background save running, 2 is waiting for the
	 * sign-in result, and 3 is the advert offer on screen.
	 */
	private int pendingAction;
	/**
	 * 0 until the reward message is first shown, 1 while that mode-8 dialog is open, and 2 once it
	 * closes. Any nonzero value makes the buy-gems button go straight to the advert offer.
	 */
	private int rewardStage;
	/**
	 * Held by the save thread around save() and onSaveFinished(), and by update() around its
	 * isSaved check, so update() never sees a save that is only half done.
	 */
	private final Object lock;

	private final String sfxVolumeLabel;
	private final String musicVolumeLabel;
	private final String hintsLabel;
	private final String searchIconsLabel;

	public SettingsScreen(ServiceLocator services, SpriteBatch batch, float width, float height) {
		super(services, batch, width, height, true);
		panelTexture = assets.loadTexture("gfx/ui/settings/settings_panel.png", true);
		// The top pair steps the SFX volume and the bottom pair steps the music volume; update()
		// links each add/remove pair so that one step re-enables its partner.
		addSkillPointButtonTop = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
		addSkillPointButtonTop.posX = 302;
		addSkillPointButtonTop.posY = 140;
		removeSkillPointButtonTop = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
		removeSkillPointButtonTop.posX = 231;
		removeSkillPointButtonTop.posY = 140;
		addSkillPointButtonBottom = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
		addSkillPointButtonBottom.posX = 302;
		addSkillPointButtonBottom.posY = 215;
		removeSkillPointButtonBottom = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
		removeSkillPointButtonBottom.posX = 231;
		removeSkillPointButtonBottom.posY = 215;
		// Each on/off pair shares one position, and draw() renders only the button that matches
		// the current setting.
		hintsOnButton = new Button2("gfx/ui/on_button.png", true, assets);
		hintsOnButton.posX = 373;
		hintsOnButton.posY = 291;
		hintsOffButton = new Button2("gfx/ui/off_button.png", true, assets);
		hintsOffButton.posX = 373;
		hintsOffButton.posY = 291;
		searchIconsOnButton = new Button2("gfx/ui/on_button.png", true, assets);
		searchIconsOnButton.posX = 373;
		searchIconsOnButton.posY = 366;
		searchIconsOffButton = new Button2("gfx/ui/off_button.png", true, assets);
		searchIconsOffButton.posX = 373;
		searchIconsOffButton.posY = 366;
		buyGemsButton = new Button2("gfx/ui/settings/buy_gems_button.png", "gfx/ui/settings/buy_gems_button_disabled.png", true, assets);
		buyGemsButton.posX = 118;
		buyGemsButton.posY = 470;
		awardsButton = new Button2("gfx/title_screen/awards_button.png", "gfx/title_screen/awards_button_disabled.png", true, assets);
		awardsButton.posX = 115;
		awardsButton.posY = 610;
		quitButton = new Button2("gfx/ui/settings/quit_button.png", true, assets);
		quitButton.posX = 7;
		quitButton.posY = 745;
		returnButton = new Button2("gfx/ui/return_button.png", true, assets);
		returnButton.posX = 351;
		returnButton.posY = 745;
		// Built from a size of 392 by 51 with no image; at (44, 63) it overlaps the header text
		// strip that draw() fills at (18, 66), 444 by 48.
		closeButton = new Button2(392, 51, true);
		closeButton.posX = 44;
		closeButton.posY = 63;
		// The settings tab is the current screen, so it is the only tab disabled.
		equipmentTab.disabled = false;
		inventoryTab.disabled = false;
		statusTab.disabled = false;
		settingsTab.disabled = true;
		lock = new Object();
		sfxVolumeLabel = text.translate("SFX volume");
		musicVolumeLabel = text.translate("Music volume");
		hintsLabel = text.translate("Hints");
		searchIconsLabel = text.translate("Search icons");
	}

	@Override
	public void update() {
		GameState state = world.getGameState();
		Settings settings = world.getSettings();
		Touch touch = game.getInput().getLastTouch();
		int signInState = settings.getSignInState();
		// Returns before resetInput and the button refresh at the end of update(), so a paused
		// frame changes nothing.
		if(state.isPaused()) {
			return;
		}
		int goldAdded = state.getPendingGold();

		// Nonzero pending gold shows a mode-1 message, credits the player and ends any advert
		// offer by clearing pendingAction.
		if(goldAdded != 0) {
			hudState.showText("{0,number,#} gold has been added.", 1, goldAdded);
			world.getPlayer().addMoney(goldAdded);
			pendingAction = 0;
		}

		// The pending message is a string key shown as a mode-8 dialog and then cleared, so it
		// appears only once.
		if(settings.getPendingMessage() != null) {
			hudState.showDialog(game.getStrings().get(settings.getPendingMessage()), 8);
			settings.clearPendingMessage();
		}

		if(pendingAction == 1) {
			// Waiting for the background save to finish.
			synchronized(lock) {
				// Leaves for screen 0 only when the save has completed and the game state no
				// longer blocks it; until then the "Saving..." text stays up.
				if(game.getSaveManager().isSaved() && !state.isSaveBlocked()) {
					hudState.open = false;
					state.setScreen(0);
				}
			}
		}
		else if(hudState.open) {
			if(hudState.mode == 8) {
				this.handleTap(touch.x, touch.y, state.isBackPressed());
				// When the first reward dialog closes, it leads straight into the advert offer for
				// 150 gold.
				if(!hudState.open && rewardStage == 1) {
					rewardStage = 2;
					pendingAction = 3;
					hudState.showText("Watch an advert for {0,number,#} Gold?", 4, 150);
				}
			}
			else if(hudState.mode == 4) {
				// What Yes means in a mode-4 dialog depends on pendingAction: 0 comes from the
				// quit prompt and starts saving, 3 requests an advert. The save path sets
				// pendingAction to 1, which keeps a second tap from starting a second save.
				if(pendingAction == 0 && HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
					hudState.showText("Saving...", 0);
					pendingAction = 1;
					new Thread() {
						@Override
						public void run() {
							// Sound is turned off before the lock is taken; save() and
							// onSaveFinished() run together under the lock.
							SettingsScreen.this.disableSound();
							synchronized(lock) {
								SettingsScreen.this.game.getSaveManager().save();
								state.onSaveFinished();
							}
						}
					}.start();
				}
				else if(pendingAction == 3 && HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
					// The offer dialog stays open after the request; when gold arrives, the branch
					// near the top of update() replaces it with a message.
					state.setAdvertRequested(true);
					Activity2.handler.sendEmptyMessage(4);
				}
				else if(HitTest.contains(hudState.noButton, touch.x, touch.y) || state.isBackPressed()) {
					pendingAction = 0;
					hudState.open = false;
				}
			}
			else if(pendingAction == 2) {
				// signInState 1 means signed in, so the dialog closes and message 12 is sent, as
				// when awards is tapped while signed in. 2 reports failure, and any other value
				// keeps waiting. For example, error code 7 gives "Failed to sign in.\n Error code
				// 7", while code 0 shows no code line.
				if(signInState != 1) {
					if(signInState == 2) {
						int errorCode = settings.getSignInError();
						String message = "Failed to sign in." + (errorCode != 0 ? "\n Error code " + errorCode : "");
						hudState.showText(message, 1);
						pendingAction = 0;
					}
				}
				else {
					hudState.open = false;
					pendingAction = 0;
					Activity2.handler.sendEmptyMessage(12);
				}
			}
			else if(hudState.mode == 1 && (HitTest.contains(hudState.okButton, touch.x, touch.y) || state.isBackPressed())) {
				hudState.open = false;
			}
		}
		else if(state.getTransitionState() == 0) {
			Player2 player = world.getPlayer();
			if(HitTest.contains(addSkillPointButtonTop, touch.x, touch.y)) {
				// A false return from the increase disables the add button; remove is re-enabled
				// because the volume moved up or was already above its floor. The new level goes
				// to the audio service at once.
				if(!settings.increaseSfxVolume()) {
					addSkillPointButtonTop.disabled = true;
				}
				removeSkillPointButtonTop.disabled = false;
				game.getAudio().setSfxVolume(settings.getSfxVolume());
			}
			else if(HitTest.contains(removeSkillPointButtonTop, touch.x, touch.y)) {
				if(!settings.decreaseSfxVolume()) {
					removeSkillPointButtonTop.disabled = true;
				}
				addSkillPointButtonTop.disabled = false;
				game.getAudio().setSfxVolume(settings.getSfxVolume());
			}
			else if(HitTest.contains(addSkillPointButtonBottom, touch.x, touch.y)) {
				if(!settings.increaseMusicVolume()) {
					addSkillPointButtonBottom.disabled = true;
				}
				removeSkillPointButtonBottom.disabled = false;
				game.getAudio().setMusicVolume(settings.getMusicVolume());
			}
			else if(HitTest.contains(removeSkillPointButtonBottom, touch.x, touch.y)) {
				if(!settings.decreaseMusicVolume()) {
					removeSkillPointButtonBottom.disabled = true;
				}
				addSkillPointButtonBottom.disabled = false;
				game.getAudio().setMusicVolume(settings.getMusicVolume());
			}
			else if(HitTest.contains(closeButton, touch.x, touch.y)) {
				// The close area starts transition 1 and tells the activity handler with message
				// 0.
				state.setTransitionState(1);
				Activity2.handler.sendEmptyMessage(0);
			}
			else if(!HitTest.contains(returnButton, touch.x, touch.y) && !state.isBackPressed()) {
				if(HitTest.contains(buyGemsButton, touch.x, touch.y)) {
					// The first tap shows the reward message; later taps offer the advert
					// directly.
					if(rewardStage == 0) {
						rewardStage = 1;
						hudState.showDialog(game.getStrings().get("reward_message"), 8);
					}
					else {
						pendingAction = 3;
						hudState.showText("Watch an advert for {0,number,#} Gold?", 4, 150);
					}
				}
				else if(HitTest.contains(awardsButton, touch.x, touch.y)) {
					// Already signed in (1) opens awards directly; otherwise sign-in starts and
					// pendingAction 2 waits for the result.
					if(signInState != 1) {
						Activity2.handler.sendEmptyMessage(6);
						pendingAction = 2;
						hudState.showText("Signing in...", 0);
					}
					else {
						Activity2.handler.sendEmptyMessage(12);
					}
				}
				else if(HitTest.contains(quitButton, touch.x, touch.y)) {
					// Only opens the prompt; pendingAction stays 0, so Yes starts the save.
					hudState.showText("Save and exit?", 4);
				}
				else if(HitTest.contains(equipmentTab, touch.x, touch.y)) {
					// Flag bits 8 and 512 each block leaving for another tab and show their own
					// message; the same check guards all three tabs.
					if((player.flags & 8) != 0) {
						hudState.showText("You\'\'re too confused to do this!", 1);
					}
					else if((player.flags & 512) != 0) {
						hudState.showText("You cannot do this when you\'\'re blind!", 1);
					}
					else {
						state.setScreen(5);
					}
				}
				else if(HitTest.contains(inventoryTab, touch.x, touch.y)) {
					if((player.flags & 8) != 0) {
						hudState.showText("You\'\'re too confused to do this!", 1);
					}
					else if((player.flags & 512) != 0) {
						hudState.showText("You cannot do this when you\'\'re blind!", 1);
					}
					else {
						state.setScreen(2);
					}
				}
				else if(HitTest.contains(statusTab, touch.x, touch.y)) {
					if((player.flags & 8) != 0) {
						hudState.showText("You\'\'re too confused to do this!", 1);
					}
					else if((player.flags & 512) != 0) {
						hudState.showText("You cannot do this when you\'\'re blind!", 1);
					}
					else {
						state.setScreen(7);
					}
				}
				else if(HitTest.contains(hintsOffButton, touch.x, touch.y)) {
					settings.setHintsEnabled(true);
				}
				else if(HitTest.contains(hintsOnButton, touch.x, touch.y)) {
					settings.setHintsEnabled(false);
				}
				else if(HitTest.contains(searchIconsOffButton, touch.x, touch.y)) {
					settings.setSearchIconsEnabled(true);
				}
				else if(HitTest.contains(searchIconsOnButton, touch.x, touch.y)) {
					settings.setSearchIconsEnabled(false);
				}
			}
			else {
				state.setScreen(1);
				// A player flagged to end the turn after the menu does so as the menu closes.
				if(player.endTurnAfterMenu) {
					player.endTurn(false);
				}
			}
		}

		// Input is consumed after handling, and the button flags are then refreshed every unpaused
		// frame, even while a dialog is open.
		state.resetInput();
		buyGemsButton.disabled = !state.isAdvertAvailable();
		hintsOnButton.disabled = !settings.isHintsEnabled();
		hintsOffButton.disabled = settings.isHintsEnabled();
		searchIconsOnButton.disabled = !settings.isSearchIconsEnabled();
		searchIconsOffButton.disabled = settings.isSearchIconsEnabled();
	}

	@Override
	public void draw(GL10 gl) {
		// The clear comes before the pause check, so a paused frame draws blank.
		gl.glClear(16640);
		GameState state = world.getGameState();
		Settings settings = world.getSettings();
		if(state.isPaused()) {
			return;
		}

		gl.glLoadIdentity();
		// Scales the panel's fixed coordinates, such as the 745 row of quit and return, to the
		// real surface size.
		gl.glScalef(scaleX, scaleY, 0);
		graphics.begin();
		graphics.drawImage(panelTexture, 0, 0);
		// drawRect is reused for each text block, so each block sets all four fields itself.
		// Labels sit in the left column (x 18, width 191) and the volume numbers in the right
		// column (x 374, width 88).
		drawRect.x = 18;
		drawRect.y = 66;
		drawRect.width = 444;
		drawRect.height = 48;
		textRenderer.drawText(0, state.getHeaderText(), 25, drawRect, 1, 1, null);
		drawRect.x = 18;
		drawRect.y = 141;
		drawRect.width = 191;
		drawRect.height = 48;
		textRenderer.drawText(0, sfxVolumeLabel, 25, drawRect, 0, 1, null);
		drawRect.x = 374;
		drawRect.y = 141;
		drawRect.width = 88;
		drawRect.height = 48;
		textRenderer.drawText(0, String.valueOf(settings.getSfxVolume()), 25, drawRect, 2, 1, null);
		drawRect.x = 18;
		drawRect.y = 216;
		drawRect.width = 191;
		drawRect.height = 48;
		textRenderer.drawText(0, musicVolumeLabel, 25, drawRect, 0, 1, null);
		drawRect.x = 374;
		drawRect.y = 216;
		drawRect.width = 88;
		drawRect.height = 48;
		textRenderer.drawText(0, String.valueOf(settings.getMusicVolume()), 25, drawRect, 2, 1, null);
		drawRect.x = 18;
		drawRect.y = 291;
		drawRect.width = 191;
		drawRect.height = 48;
		textRenderer.drawText(0, hintsLabel, 25, drawRect, 0, 1, null);
		drawRect.x = 18;
		drawRect.y = 366;
		drawRect.width = 191;
		drawRect.height = 48;
		textRenderer.drawText(0, searchIconsLabel, 25, drawRect, 0, 1, null);
		drawButton(addSkillPointButtonTop);
		drawButton(removeSkillPointButtonTop);
		drawButton(addSkillPointButtonBottom);
		drawButton(removeSkillPointButtonBottom);
		// Only the button that matches each setting is drawn, the same one update() leaves
		// enabled.
		drawButton(settings.isHintsEnabled() ? hintsOnButton : hintsOffButton);
		drawButton(settings.isSearchIconsEnabled() ? searchIconsOnButton : searchIconsOffButton);
		drawButton(buyGemsButton);
		drawButton(awardsButton);
		drawButton(returnButton);
		drawButton(quitButton);
		// Tabs are drawn last so they sit on top of the panel.
		this.drawTabs(gl);
	}

	@Override
	public void layout() {
		Settings settings = world.getSettings();
		int sfxVolume = settings.getSfxVolume();
		// Disables remove at 0 and add at 10. For example, SFX volume 10 leaves remove enabled and
		// add disabled.
		removeSkillPointButtonTop.disabled = sfxVolume == 0;
		addSkillPointButtonTop.disabled = sfxVolume == 10;
		int musicVolume = settings.getMusicVolume();
		removeSkillPointButtonBottom.disabled = musicVolume == 0;
		addSkillPointButtonBottom.disabled = musicVolume == 10;
		world.getSettings().addHint("settings", false);
		// Clears any leftover wait state so reopening the screen does not resume an old save or
		// sign-in poll.
		pendingAction = 0;
	}
}
