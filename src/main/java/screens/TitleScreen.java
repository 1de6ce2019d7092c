/*
 * Runs the title menu as a small state machine keyed on menuState: 0 is the main menu, 1 options,
 * 3 the save-slot list, 4 and 5 start a new game or load one once the light fade ends, 6 waits for
 * sign-in, and 7 shows four other games. Each frame, update reads one touch and dispatches it,
 * first to any open hudState dialog and otherwise to the current menu state. draw renders by the
 * same states. layout resets paging, selection, volume button limits and the logo, and must run
 * before draw because it is the only place that assigns logo. menuState, selectedSlot,
 * pageStart/pageEnd and the buttons' disabled flags are shared between the three methods.
 */
package screens;

import android.os.Message;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

import app.game.GameState;
import app.game.Settings;
import app.pathing.XmlUtil;
import app.save.SaveManager;
import dialog.Button2;
import dungeon.DungeonManager;
import errors.GameException;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import util.HitTest;
import input.Touch;
import activity.Activity2;

public class TitleScreen extends GameScreen {

    /**
     * Number of save slots per page. With 15 slots this gives three pages: 0-4, 5-9 and 10-14.
     * Slot rows are placed with i % 5, which only lines up with pages while this stays 5.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * Indexed in step with gameTitles: entry i is the id sent when button i is tapped. Its length
     * (12) sets the size of gameButtons, the image name game_i.png and the wrap point for every
     * walk that starts at dailyGameIndex.
     */
    private static final String[] gameIds = { "com.lorlezo.match3warriors", "com.lorlezo.ultrarummy", "com.lorlezo.ultradominoes",
        "com.lorlezo.ultrarummy2", "com.lorlezo.summation2", "com.lorlezo.wordtris", "com.lorlezo.rockpaperscissorsbattleroyale",
        "com.lorlezo.wargame", "com.lorlezo.puzzlegame", "com.lorlezo.stickortwist", "com.lorlezo.mazegame",
        "com.lorlezo.fiveaside" };
    /**
     * Captions for the game buttons, at the same index as gameIds. An embedded "\n" splits a title
     * over two lines inside the 55-unit caption rectangle.
     */
    private static final String[] gameTitles = { "Match 3\nWarriors", "Ultra Rummy", "Ultra Dominoes", "Ultra Rummy 2", "Number Bricks",
        "WordTris", "RPSBR", "War Game", "Untitled\nJigsaw Game", "Ultra\nBlackjack", "Maze Game", "Five a Side\nFootball",};

    private final GlyphQuad background;
    private final GlyphQuad logoPrimary;
    private final GlyphQuad logoSecondary;
    private final GlyphQuad saveSlotBox;
    private final GlyphQuad optionsPanel;
    private final GlyphQuad moreGamesPanel;
    private final GlyphQuad treasureChest;

    private final Button2 playButton;
    private final Button2 [] saveSlots;
    private final Button2 awardsButton;
    private final Button2 optionsButton;
    private final Button2 statisticsButton;
    private final Button2 mainMenuButton;
    private final Button2 exitButton;
    private final Button2 leaderboardButton;
    private final Button2 shareButton;
    private final Button2 sfxUpButton;
    private final Button2 sfxDownButton;
    private final Button2 musicUpButton;
    private final Button2 musicDownButton;
    private final Button2 hiddenButton;

    private final Button2 selectButton;
    private final Button2 deleteButton;
    private final Button2 menuButton;
    private final Button2 backButton;
    private final Button2 moreGamesButton;

    private final Button2 previousButton;
    private final Button2 nextButton;

    private final Button2 [] gameButtons;

    private final String newGameLabel;
    private final String sfxVolumeLabel;
    private final String musicVolumeLabel;

    /**
     * Assigned only in layout, alternating between logoPrimary and logoSecondary.
     */
    private GlyphQuad logo;

    /**
     * Starts true, but the first layout flips it before use, so the first showing uses
     * logoSecondary.
     */
    private boolean toggleFlag;
    /**
     * First of the four consecutive games shown on the more-games page. The page wraps past the
     * end of gameIds back to 0.
     */
    private final int dailyGameIndex;

    /**
     * 0 main menu, 1 options, 3 slot list, 4/5 new/load game, 6 signing in, 7 more games. 8 is
     * tested only while a mode 4 dialog is open. Values with no branch, such as 2, fall through to
     * the main-menu code in update and draw.
     */
    private int menuState;
    private final boolean moreGamesEnabled;
    /**
     * -1 means no slot is selected. Otherwise it is an absolute index 0..14 into saveSlots and the
     * save headers, not a position within the page.
     */
    private int selectedSlot;
    /**
     * pageStart and pageEnd form a half-open range of visible slot indices. They always span
     * exactly PAGE_SIZE slots.
     */
    private int pageStart;
    private int pageEnd;

    public TitleScreen(ServiceLocator assets, SpriteBatch graphics, float scaleX, float scaleY) {
        super(assets, graphics, scaleX, scaleY, true);

        background = this.assets.loadTexture("gfx/title_screen/title_screen.png", true);
        logoPrimary = this.assets.loadTexture("gfx/title_screen/logo.png", true);
        logoSecondary = this.assets.loadTexture("gfx/title_screen/logo_2.png", true);
        saveSlotBox = this.assets.loadTexture("gfx/title_screen/save_slot_select_box.png", true);
        optionsPanel = this.assets.loadTexture("gfx/title_screen/options_panel.png", true);
        moreGamesPanel = this.assets.loadTexture("gfx/title_screen/more_games_panel.png", true);
        treasureChest = this.assets.loadTexture("gfx/title_screen/treasure_chest.png", true);

        playButton = new Button2("gfx/title_screen/play_button.png", true, this.assets);
        playButton.posX = 114 + 1;
        playButton.posY = 344 + 1;
        // All 15 slots share x and cycle through five rows. Slot 7 gets y = 337 + 2*62 = 461, the
        // same row as slot 2, so only the current page may be hit tested or drawn.
        saveSlots = new Button2[15];
        for (int i = 0; i < saveSlots.length; i++) {
            saveSlots[i] = new Button2("gfx/title_screen/save_slot.png", true, this.assets);
            saveSlots[i].posX = 16 + 1;
            saveSlots[i].posY = 336 + 1 + ((i % 5) * 62);
        }
        awardsButton = new Button2("gfx/title_screen/awards_button.png", "gfx/title_screen/awards_button_disabled.png", true, this.assets);
        awardsButton.posX = 114 + 1;
        awardsButton.posY = 554 + 1;
        optionsButton = new Button2("gfx/title_screen/options_button.png", true, this.assets);
        optionsButton.posX = 114 + 1;
        optionsButton.posY = 449 + 1;
        statisticsButton = new Button2("gfx/ui/statistics_button.png", true, this.assets);
        statisticsButton.posX = 7;
        statisticsButton.posY = 744 + 1;
        mainMenuButton = new Button2("gfx/ui/main_menu_button_small.png", true, this.assets);
        mainMenuButton.posX = 350 + 1;
        mainMenuButton.posY = 744 + 1;
        exitButton = new Button2("gfx/title_screen/exit_button.png", true, this.assets);
        exitButton.posX = 114 + 1;
        exitButton.posY = 659 + 1;
        leaderboardButton = new Button2("gfx/title_screen/leaderboard_button.png", "gfx/title_screen/leaderboard_button_disabled.png", true, this.assets);
        leaderboardButton.posX = 14 + 1;
        leaderboardButton.posY = 709 + 1;
        shareButton = new Button2("gfx/title_screen/share_button.png", true, this.assets);
        shareButton.posX = 389 + 1;
        shareButton.posY = 709 + 1;
        sfxUpButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, this.assets);
        sfxUpButton.posX = 301 + 1;
        sfxUpButton.posY = 336 + 1;
        sfxDownButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, this.assets);
        sfxDownButton.posX = 230 + 1;
        sfxDownButton.posY = 336 + 1;
        musicUpButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, this.assets);
        musicUpButton.posX = 301 + 1;
        musicUpButton.posY = 411 + 1;
        musicDownButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, this.assets);
        musicDownButton.posX = 230 + 1;
        musicDownButton.posY = 411 + 1;
        // Built from a size alone, with no image. draw never draws it, yet the main menu still hit
        // tests it at (200, 770).
        hiddenButton = new Button2(80, 30, true);
        hiddenButton.posX = 200;
        hiddenButton.posY = 770;

        selectButton = new Button2("gfx/ui/select_button.png", "gfx/ui/select_button_disabled.png", true, this.assets);
        selectButton.posX = 7;
        selectButton.posY = 744 + 1;
        deleteButton = new Button2("gfx/title_screen/delete_button.png", "gfx/title_screen/delete_button_disabled.png", true, this.assets);
        deleteButton.posX = 178 + 1;
        deleteButton.posY = 744 + 1;
        menuButton = new Button2("gfx/ui/main_menu_button_small.png", true, this.assets);
        menuButton.posX = 350 + 1;
        menuButton.posY = 744 + 1;

        backButton = new Button2("gfx/ui/main_menu_button_small.png", true, this.assets);
        backButton.posX = 178 + 1;
        backButton.posY = 744 + 1;

        moreGamesButton = new Button2("gfx/title_screen/more_games_button.png", true, this.assets);
        moreGamesButton.posX = 114 + 1;
        moreGamesButton.posY = 510 + 1;

        previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets);
        previousButton.posX = 7;
        previousButton.posY = 665 + 1;
        nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets);
        nextButton.posX = 350 + 1;
        nextButton.posY = 665 + 1;

        // One button per game id. Only the four currently shown get positions, and that happens in
        // layout.
        gameButtons = new Button2[gameIds.length];
        for (int i = 0; i < gameIds.length; i++) {
            gameButtons[i] = new Button2("gfx/title_screen/game_" + i + ".png", true, assets.getImageLoader());
        }

        newGameLabel = strings.translate("New Game");
        sfxVolumeLabel = strings.translate("SFX volume");
        musicVolumeLabel = strings.translate("Music volume");

        toggleFlag = true;
        // The more-games page starts at a game that changes with the day of the year
        dailyGameIndex = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % gameIds.length;
        // Fixed for the life of the screen. It both hides the more-games button in draw and blocks
        // its hit test in update.
        moreGamesEnabled = ! assets.getSaveManager().hasFlag("apk");
    }

    /**
     * Clears the cache and reads the latest save. It returns false only when there is none, and
     * the caller then stays on the menu. The player is cleared first and restored from the
     * "player" section after inventory, chest and session have loaded, and the dungeon section is
     * restored last. On success it returns true straight away, without waiting for the online
     * report.
     */
    private boolean loadSavedGame() {
        game.getCache().clear();
        final SaveManager saveManager = game.getSaveManager();
        final Element savedGame = saveManager.loadLatestSave();
        if (savedGame != null) {
            final DungeonManager dungeon = game.getDungeonManager();
            dungeon.setPlayer(null);

            game.getInventory().load(XmlUtil.getChild("inventory", savedGame));
            game.getChest().load(XmlUtil.getChild("chest", savedGame));
            GameState session = dungeon.getSession();
            session.load(XmlUtil.getChild("game", savedGame));
            dungeon.setPlayer(Player2.loadFromXml(XmlUtil.getChild("player", savedGame), game));
            dungeon.restoreState(XmlUtil.getChild("dungeon", savedGame));

            // Report the loaded game in the background
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    final Settings settings = dungeon.getSettings();
                    final GameState session = dungeon.getSession();
                    // Nothing is submitted unless a gamer id is set.
                    if (settings.getGamerId() != null)
                        try {
                            game.getOnlineState().submit(settings.getGamerId(), session.getPlayerId(), session.getPlayerName(),
                                    session.isPermaDeath(), null);
                        } catch (GameException e) {
                            e.printStackTrace();
                        }
                }
            };
            thread.start();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void update() {
        // update: the light and fade are ticked every frame before any input is read.
        GameState session = dungeonManager.getSession();
        Settings settings = dungeonManager.getSettings();

        session.tickLight();
        // While the light is fading, nothing is updated after tickLight, so touches are ignored.
        if (session.isFading()) return;

        // The revealed flag is cleared as soon as it is seen. The boss flag is set and message 13
        // is sent only once for each reveal. While isBossDefeated stays set, the return below
        // skips all input.
        if (session.isMapRevealed()) {
            session.setMapRevealed(false);
            session.setBossDefeated(true);
            Activity2.handler.sendEmptyMessage(13);
        }

        if (session.isBossDefeated()) return;

        // One touch is sampled per frame, and every branch below tests the same coordinates.
        Touch touch = game.getInput().getTouch();
        int loginState = settings.getLoginState();

        // An open dialog takes all input, so menu buttons behind it are never hit tested.
        if (hudState.open) {
            if (hudState.mode == 4) {
                // consumePendingNotice works like the No button here and throughout update.
                // Because of short-circuiting, it is only called, and the notice only consumed,
                // when No was not hit.
                if (menuState == 8) {
                    if (HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
                        hudState.open = false;
                        Activity2.handler.sendEmptyMessage(8);
                        menuState = 0;
                    } else if (HitTest.contains(hudState.noButton, touch.x, touch.y) || session.consumePendingNotice()) {
                        hudState.open = false;
                        menuState = 0;
                    }
                } else if (menuState == 0) {
                    // In state 0 a mode 4 dialog is the "Exit?" prompt. Yes suppresses autosave
                    // and writes settings before sending -1, and it moves to state 2, which update
                    // and draw treat as the main menu.
                    if (HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
                        SaveManager saveManager = game.getSaveManager();
                        saveManager.suppressAutosave();
                        saveManager.writeSettings(settings);
                        menuState = 2;
                        hudState.open = false;
                        Activity2.handler.sendEmptyMessage(-1);
                    } else if (HitTest.contains(hudState.noButton, touch.x, touch.y) || session.consumePendingNotice()) {
                        hudState.open = false;
                    }
                } else if (menuState == 3) {
                    // In state 3, a mode 4 dialog is the "Delete this game?" prompt. Clearing the
                    // header makes the slot show newGameLabel. With no slot selected, select and
                    // delete are disabled at once, before a tap in the next frame can reach them.
                    if (HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
                        game.getSaveManager().deleteSlot(selectedSlot);
                        settings.setSaveHeader("", false, false, selectedSlot);
                        hudState.open = false;
                        selectedSlot = -1;
                        selectButton.disabled = deleteButton.disabled = true;
                    } else if (HitTest.contains(hudState.noButton, touch.x, touch.y) || session.consumePendingNotice()) {
                        hudState.open = false;
                    }
                }
            } else if (menuState == 6) {
                if (loginState == 1) {
                    hudState.open = false;
                    menuState = 0;
                    Activity2.handler.sendEmptyMessage(12);
                } else if (loginState == 2) {
                    int errorCode = settings.getPendingCount();
                    hudState.showText("Failed to sign in." + ((errorCode != 0) ? ("\n Error code " + errorCode) : ""), 1);
                    menuState = 0;
                }
            } else if (hudState.mode == 1) {
                // A mode 1 dialog is a plain message, closed by OK or a pending notice.
                if (HitTest.contains(hudState.okButton, touch.x, touch.y) || session.consumePendingNotice()) {
                    hudState.open = false;
                }
            }
        } else if (menuState == 3) {
            // The chosen slot becomes the save slot. A slot with a non-empty header goes to state
            // 5 (load) and an empty one to state 4 (new game). setDimLight starts a fade, so
            // update returns early until it ends.
            if (HitTest.contains(selectButton, touch.x, touch.y)) {
                SaveManager saveManager = game.getSaveManager();
                saveManager.setSlot(selectedSlot);
                menuState = settings.getSaveHeader(selectedSlot).length() != 0 ? 5 : 4;
                session.setDimLight();
            } else if (HitTest.contains(deleteButton, touch.x, touch.y)) {
                // The confirmation is handled by the state 3 dialog branch above.
                hudState.showText("Delete this game?", 4);
            } else if (HitTest.contains(menuButton, touch.x, touch.y) || session.consumePendingNotice()) {
                menuState = 0;
            } else {
                // Paging example: from pageStart 5, Previous gives 0, which is clamped and
                // disables Previous. Next from 5 gives 10..15, and 15 >= 15 clamps the range to
                // 10..15 and disables Next. Next from 0 gives 5..10 and leaves Next enabled. Any
                // page change clears the selection.
                if (HitTest.contains(previousButton, touch.x, touch.y)) {
                    pageStart -= PAGE_SIZE;
                    if (pageStart <= 0) {
                        pageStart = 0;
                        previousButton.disabled = true;
                    }
                    pageEnd = pageStart + PAGE_SIZE;
                    nextButton.disabled = false;
                    selectedSlot = -1;
                } else if (HitTest.contains(nextButton, touch.x, touch.y)) {
                    pageStart += PAGE_SIZE;
                    pageEnd = pageStart + PAGE_SIZE;
                    if (pageEnd >= saveSlots.length) {
                        pageEnd = saveSlots.length;
                        pageStart = saveSlots.length - PAGE_SIZE;
                        nextButton.disabled = true;
                    }
                    previousButton.disabled = false;
                    selectedSlot = -1;
                }
            }

            // Runs every frame in state 3, whatever else was hit, but only over the visible slots.
            // A touch that misses every slot keeps the previous selection.
            for (int i = pageStart; i < pageEnd; i++) {
                if (HitTest.contains(saveSlots[i], touch.x, touch.y)) {
                    selectedSlot = i;
                    break;
                }
            }
            // Recomputed every frame from the selection. Delete also needs a non-empty header, so
            // an empty slot can never be deleted.
            selectButton.disabled = selectedSlot == -1;
            deleteButton.disabled = selectedSlot == -1 || settings.getSaveHeader(selectedSlot).length() == 0;
        } else if (menuState == 4 || menuState == 5) {
            // States 4 and 5 act only once the fade has finished. A failed load returns to the
            // main menu, restores full light and shows a message.
            if (! session.isFading()) {
                if (menuState == 4) {
                    session.resetGame();
                    session.setScore(15);
                } else {
                    if (loadSavedGame())
                        session.setScore(1);
                    else {
                        menuState = 0;
                        session.setBrightLight();
                        hudState.showText("Failed to load game.", 1);
                    }
                }
            }
        } else if (menuState == 7) {
            // Walks the same four games, in the same wrapping order, as draw and layout. Example:
            // with dailyGameIndex 10 it checks 10, 11, 0 and 1. The first hit sends message 9 with
            // that game's id as its object.
            int index = dailyGameIndex;
            for (int i = 0; i < 4; i++) {
                if (HitTest.contains(gameButtons[index], touch.x, touch.y)) {
                    Message message = Message.obtain(Activity2.handler, 9, gameIds[index]);
                    Activity2.handler.sendMessage(message);
                    break;
                }
                index++;
                if (index >= gameIds.length) index = 0;
            }
            // Back returns to the options page (state 1), not to the main menu.
            if (HitTest.contains(backButton, touch.x, touch.y) || session.consumePendingNotice()) {
                menuState = 1;
            }
        } else if (menuState == 1) {
            // Each volume setter returns false when it cannot move further, and the matching
            // button is then disabled. Any change re-enables the opposite button. The sound system
            // gets the new value from settings after the change.
            if (HitTest.contains(sfxUpButton, touch.x, touch.y)) {
                if (! settings.increaseSfxVolume()) sfxUpButton.disabled = true;
                sfxDownButton.disabled = false;
                game.getSound().setSfxVolume(settings.getSfxVolume());
            } else if (HitTest.contains(sfxDownButton, touch.x, touch.y)) {
                if (! settings.decreaseSfxVolume()) sfxDownButton.disabled = true;
                sfxUpButton.disabled = false;
                game.getSound().setSfxVolume(settings.getSfxVolume());
            } else if (HitTest.contains(musicUpButton, touch.x, touch.y)) {
                if (! settings.increaseMusicVolume()) musicUpButton.disabled = true;
                musicDownButton.disabled = false;
                game.getSound().setMusicVolume(settings.getMusicVolume());
            } else if (HitTest.contains(musicDownButton, touch.x, touch.y)) {
                if (! settings.decreaseMusicVolume()) musicDownButton.disabled = true;
                musicUpButton.disabled = false;
                game.getSound().setMusicVolume(settings.getMusicVolume());
            } else if (moreGamesEnabled && HitTest.contains(moreGamesButton, touch.x, touch.y)) {
                menuState = 7;
            } else if (HitTest.contains(mainMenuButton, touch.x, touch.y) || session.consumePendingNotice()) {
                menuState = 0;
            } else if (HitTest.contains(statisticsButton, touch.x, touch.y)) {
                session.setScore(18);
            }
        } else {
            // Exit is checked first, so a pending notice on the main menu opens the "Exit?" prompt
            // before any other button is considered.
            if (HitTest.contains(exitButton, touch.x, touch.y) || session.consumePendingNotice()) {
                hudState.showText("Exit?", 4);
            } else if (HitTest.contains(leaderboardButton, touch.x, touch.y)) {
                session.setScore(21);
            } else if (HitTest.contains(shareButton, touch.x, touch.y)) {
                Activity2.handler.sendEmptyMessage(5);
            } else if (HitTest.contains(optionsButton, touch.x, touch.y)) {
                menuState = 1;
            } else if (HitTest.contains(awardsButton, touch.x, touch.y)) {
                // If not signed in, this requests sign-in (message 6) and shows a mode 0 dialog.
                // No mode 0 branch exists, so the dialog is left only through the state 6 polling
                // above. If already signed in, it sends 12 directly.
                if (loginState != 1) {
                    Activity2.handler.sendEmptyMessage(6);
                    menuState = 6;
                    hudState.showText("Signing in...", 0);
                } else {
                    Activity2.handler.sendEmptyMessage(12);
                }
            } else if (HitTest.contains(playButton, touch.x, touch.y)) {
                // Entering the slot list keeps the page and selection from last time. Only layout
                // resets them.
                menuState = 3;
            } else if (HitTest.contains(hiddenButton, touch.x, touch.y)) {
                session.setScore(16);
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        // draw: positions are fixed layout units, scaled to the surface by scaleX and scaleY.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
        Settings settings = dungeonManager.getSettings();
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);

        graphics.enableClientStates();
        // Background, logo and chest are queued first in every state. Each state's panels and
        // buttons are queued after them.
        graphics.addQuad(background, 0, 0);
        graphics.addQuad(logo, 7, 5);
        graphics.addQuad(treasureChest, 177, 407);

        if (menuState == 1) {
            graphics.addQuad(optionsPanel, 16 + 1, 336 + 1);
            graphics.addQuad(optionsPanel, 16 + 1, 411 + 1);

            // The one drawRect is fully rewritten before each queueText call. Labels sit in a
            // 191-wide box on the left and values in an 88-wide box at x 374.
            drawRect.x = 16 + 2;
            drawRect.y = 337 + 1;
            drawRect.width = 191;
            drawRect.height = 48;
            textRenderer.queueText(0, sfxVolumeLabel, 25, drawRect, 0, 1, null);
            drawRect.x = 372 + 2;
            drawRect.y = 337 + 1;
            drawRect.width = 88;
            drawRect.height = 48;
            textRenderer.queueText(0, String.valueOf(settings.getSfxVolume()), 25, drawRect, 2, 1, null);
            drawRect.x = 16 + 2;
            drawRect.y = 411 + 1 + 1;
            drawRect.width = 191;
            drawRect.height = 48;
            textRenderer.queueText(0, musicVolumeLabel, 25, drawRect, 0, 1, null);
            drawRect.x = 372 + 2;
            drawRect.y = 411 + 1 + 1;
            drawRect.width = 88;
            drawRect.height = 48;
            textRenderer.queueText(0, String.valueOf(settings.getMusicVolume()), 25, drawRect, 2, 1, null);

            drawButton(sfxUpButton);
            drawButton(sfxDownButton);
            drawButton(musicUpButton);
            drawButton(musicDownButton);
            if (moreGamesEnabled) drawButton(moreGamesButton);
            drawButton(statisticsButton);
            drawButton(mainMenuButton);
        } else if (menuState == 7) {
            // Each caption sits directly under its button, starting at posY + height and 55 units
            // tall. The games are the same four that layout positioned and update hit tests.
            graphics.addQuad(moreGamesPanel, 19 + 1, 281 + 1);

            int index = dailyGameIndex;
            for (int i = 0; i < 4; i++) {
                drawButton(gameButtons[index]);
                drawRect.x = gameButtons[index].posX;
                drawRect.y = gameButtons[index].posY + gameButtons[index].height;
                drawRect.width = gameButtons[index].width;
                drawRect.height = 55;
                textRenderer.queueText(0, gameTitles[index], 20, drawRect, 1, 0, null);
                index++;
                if (index >= gameIds.length) index = 0;
            }

            drawButton(backButton);
        } else if (menuState == 3 || menuState == 4 || menuState == 5) {
            // The list is drawn in states 4 and 5 too, so it stays visible during the fade. Each
            // text box lies one unit inside its slot button, in the same i % 5 row.
            for (int i = pageStart; i < pageEnd; i++) {
                drawButton(saveSlots[i]);

                drawRect.x = 17 + 1;
                drawRect.y = 337 + 1 + ((i % 5) * 62);
                drawRect.width = 444;
                drawRect.height = 48;

                String header = settings.getSaveHeader(i);
                int style;
                // Two header flags select the text style: both give 5, player only gives 2, active
                // only gives 3, neither gives 0. An empty header is shown as the "New Game" label.
                if (settings.isSaveHeaderPlayer(i) && settings.isSaveHeaderActive(i))
                    style = 5;
                else if (settings.isSaveHeaderPlayer(i))
                    style = 2;
                else if (settings.isSaveHeaderActive(i))
                    style = 3;
                else
                    style = 0;
                textRenderer.queueText(style, (header.length() == 0)? newGameLabel : header, 25, drawRect, 1, 1, null);
            }
            // Paging clears the selection, so a selected slot is always on the current page when
            // its box is drawn.
            if (selectedSlot != -1) graphics.addQuad(saveSlotBox, saveSlots[selectedSlot].posX, saveSlots[selectedSlot].posY);

            drawButton(previousButton);
            drawButton(nextButton);
            drawButton(selectButton);
            drawButton(deleteButton);
            drawButton(menuButton);
        } else {
            // Every state not matched above, including 0, 2, 6 and 8, draws the main menu.
            // hiddenButton is not drawn.
            drawButton(playButton);
            drawButton(optionsButton);
            drawButton(awardsButton);
            drawButton(exitButton);
            drawButton(leaderboardButton);
            drawButton(shareButton);
        }
    }

    @Override
    public void layout() {
        Settings settings = dungeonManager.getSettings();
        GameState session = dungeonManager.getSession();
        session.resetGame();
        int volume = settings.getSfxVolume();
        sfxDownButton.disabled = volume == 0;
        sfxUpButton.disabled = volume == 10;
        volume = settings.getMusicVolume();
        musicDownButton.disabled = volume == 0;
        musicUpButton.disabled = volume == 10;
        menuState = (menuState == 1)? 1 : 0;
        session.setBrightLight();

        // Places the four shown game buttons in a 2x2 grid: i=0 at (45,287), 1 at (285,287), 2 at
        // (45,512), 3 at (285,512). The other eight keep whatever position they had.
        int index = dailyGameIndex;
        for (int i = 0; i < 4; i++) {
            gameButtons[index].posX = ((i % 2) == 0)? 44 + 1 : 284 + 1;
            gameButtons[index].posY = (i < 2)? 286 + 1 : 511 + 1;
            index++;
            if (index >= gameIds.length) index = 0;
        }

        game.getSound().playMusic();

        // The selection is always cleared on showing the screen, matching the disabled select and
        // delete buttons set below.
        selectedSlot = -1;

        SaveManager saveManager = game.getSaveManager();
        saveManager.suppressAutosave();

        // Alternate between the two logos each time the screen is shown
        toggleFlag = ! toggleFlag;
        logo = toggleFlag? logoPrimary : logoSecondary;

        // Paging always restarts on the first page with previous disabled, and with no slot
        // selected, select and delete are disabled.
        pageStart = 0;
        pageEnd = PAGE_SIZE;
        previousButton.disabled = true;
        selectButton.disabled = deleteButton.disabled = true;
        nextButton.disabled = false;
    }
}
