/*
 * Tests SaveManager against files in the application's files directory. One case round-trips
 * Settings through writeSettings and loadSettings, and one loads truncated XML files. The last
 * writes a full save slot from a started game and reads it back piece by piece. Game.create
 * supplies the SaveManager, and one case also builds a bare one with init(dir) to load before
 * that. Slot loading goes through setSlot, after which loadLatestSave and loadSlot read that
 * slot's files.
 */
package app.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import app.game.GameState;
import app.game.Settings;
import app.pathing.XmlUtil;
import com.lorlezo.ddddd.GlHost;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class SaveManagerTest {

    @Test
    public void settingsAreWrittenAndReadBack() {
        ServiceLocator game = Game.create();
        SaveManager saveManager = game.getSaveManager();
        Settings settings = new Settings();
        // After one music decrease and two sfx decreases, the read-back volumes are expected to be
        // 6 and 8.
        settings.decreaseMusicVolume();
        settings.decreaseSfxVolume();
        settings.decreaseSfxVolume();
        settings.setShowSearchIcon(false);
        settings.setGamerId("gamer-7");
        settings.setFirstRun(false);
        settings.setCustomUnlocked(true);
        settings.addHint("town", false);
        // Slot 4's header is marked as a player save and not active. Slot 5 is never set and must
        // read back as an empty string.
        settings.setSaveHeader("Hunter - Level 3 - Floor 2", true, false, 4);
        saveManager.writeSettings(settings);

        // Reading back through the Settings constructor is expected to count one more start-up
        // than the written object. It is also expected to report login state 1, though only the
        // gamer id was set.
        Settings read = new Settings(saveManager.loadSettings());
        assertEquals(6, read.getMusicVolume());
        assertEquals(8, read.getSfxVolume());
        assertFalse(read.isShowSearchIcon());
        assertTrue(read.isShowHints());
        assertEquals("gamer-7", read.getGamerId());
        assertEquals(1, read.getLoginState());
        assertFalse(read.isFirstRun());
        assertTrue(read.isCustomUnlocked());
        assertEquals(settings.getStartups() + 1, read.getStartups());
        // a hint already shown is not offered again
        assertFalse(read.addHint("town", true));
        assertEquals("Hunter - Level 3 - Floor 2", read.getSaveHeader(4));
        assertTrue(read.isSaveHeaderPlayer(4));
        assertFalse(read.isSaveHeaderActive(4));
        assertEquals("", read.getSaveHeader(5));
    }

    @Test
    public void anUnreadableFileIsReportedAndLoadsAsNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The file is cut off in the middle of a tag, so parsing fails.
        try (FileWriter out = new FileWriter(new File(dir, "settings.xml"))) {
            out.write("<settings><sfx_volume>4</sfx");
        }
        // at start-up, before the activity has registered anything
        SaveManager early = new SaveManager();
        // Init with the files directory is enough for loadSettings to find settings.xml. The
        // broken file then yields null rather than an exception.
        early.init(dir);
        assertNull(early.loadSettings());

        ServiceLocator game = Game.create();
        try (FileWriter out = new FileWriter(new File(dir, "save_3.xml"))) {
            out.write("<DDDDD><game>");
        }
        game.getSaveManager().setSlot(3);
        // A broken slot file also loads as null. With the game's log buffer in place, the failure
        // is logged as "Failed to load file".
        assertNull(game.getSaveManager().loadLatestSave());
        assertTrue(game.getLogBuffer().getText().contains("Failed to load file"));
    }

    @Test
    public void aSaveSlotIsWrittenAndReadBack() throws Exception {
        ServiceLocator game = Game.create();
        DungeonManager dungeon = game.getDungeonManager();
        SaveManager saveManager = game.getSaveManager();
        GameState session = dungeon.getSession();
        // For this player type, the header read back later is expected to begin with "Hunter".
        Player2 player = Player2.createOfType(5, game);
        dungeon.newGame();
        dungeon.setPlayer(player);
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        session.setNewGame(false);
        session.setPlayerName("Ada");
        session.setPermaDeath(true);
        // Adds the difference, so the balance becomes exactly 1234 whatever the starting money.
        player.addMoney(1234 - player.getMoney());
        saveManager.setSlot(3);
        saveManager.save(false);

        Element saved = saveManager.loadLatestSave();
        assertNotNull(saved);
        GameState read = new GameState();
        // The saved root holds game, player and dungeon children, each read here by its own
        // loader.
        read.load(XmlUtil.getChild("game", saved));
        assertEquals(session.getPlayerId(), read.getPlayerId());
        assertEquals("Ada", read.getPlayerName());
        assertTrue(read.isPermaDeath());
        assertFalse(read.isNewGame());
        Player2 loaded = Player2.loadFromXml(XmlUtil.getChild("player", saved), game);
        assertEquals(5, loaded.playerType);
        assertEquals(1234, loaded.getMoney());
        // Depth 0 is the level from loadLevel(0, 0), which the slot header names as the town.
        assertEquals(0, XmlUtil.getInt("depth", XmlUtil.getChild("dungeon", saved)));
        // the slot's header in the settings names class, level and floor
        Settings settings = new Settings(saveManager.loadSettings());
        assertEquals("Hunter - Level 1 - The town", settings.getSaveHeader(3));
        assertTrue(settings.isSaveHeaderPlayer(3));
        // after a manual save autosaves wait until a slot is chosen again
        assertTrue(saveManager.isAutosaveSuppressed());

        // deleting the slot takes its floor maps with it, down to the deepest floor, 50
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // A map for floor 50 is written by hand in the slot's file-name pattern, so deleteSlot can
        // be seen to remove floors far below any that were visited.
        try (FileWriter out = new FileWriter(new File(dir, "map_save_3_50.xml"))) {
            out.write("<dungeon><depth>50</depth></dungeon>");
        }
        assertNotNull(saveManager.loadSlot(50));
        saveManager.deleteSlot(3);
        // After deletion both the floor map and the slot's main save load as null.
        assertNull(saveManager.loadSlot(50));
        assertNull(saveManager.loadLatestSave());
    }
}
