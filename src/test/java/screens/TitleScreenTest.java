package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.MotionEvent;
import app.game.AchievementTracker;
import app.game.RankEntry;
import app.game.Settings;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import dialog.Button2;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class TitleScreenTest {

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static GameScreen shown(GameHost host) throws Exception {
        return (GameScreen) field(field(host, "renderer"), "currentScreen");
    }

    static void waitForScreen(GameHost host, int screen) {
        for (int i = 0; i < 300 && host.screen() != screen; i++) {
            host.frames(1);
        }
        assertEquals(screen, host.screen());
    }

    /**
     * A game saved in a slot as an earlier run saves it: Ada, of the given class, on floor 3, with
     * clothes in the chest. Returns the ids of the items in the pack, then of the one in the chest.
     */
    static List<String> saveGame(ServiceLocator game, int slot, int playerType, boolean permadeath) {
        DungeonManager dungeon = game.getDungeonManager();
        dungeon.newGame();
        Player2 player = Player2.createOfType(playerType, game);
        player.loaded = true;
        dungeon.setPlayer(player);
        dungeon.getSession().setPlayerName("Ada");
        dungeon.getSession().setPermaDeath(permadeath);
        // a chest of five places, as the town's shop sells, holding clothes put in from the pack
        game.getChest().clear();
        game.getChest().setMaxItems(5);
        Armour stored = ItemFactory.makeArmour(game.getItemDatabase().findByName("clothes"), 1, false, game);
        game.getInventory().addItem(stored, true);
        assertTrue(game.getChest().addItem(stored));
        dungeon.loadLevel(3, 0);
        dungeon.startLevel();
        dungeon.getSession().setNewGame(false);
        game.getSaveManager().setSlot(slot);
        game.getSaveManager().save(false);
        List<String> ids = new ArrayList<>();
        for (Item item : game.getInventory().getItems()) {
            ids.add(item.id);
        }
        ids.add(stored.id);
        return ids;
    }

    /** Two taps queued together, as after a slow frame: the screen takes them in consecutive frames. */
    static void queuedTaps(GameHost host, int x1, int y1, int x2, int y2) {
        for (int[] p : new int[][] { { x1, y1 }, { x2, y2 } }) {
            host.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
            host.touch(MotionEvent.ACTION_UP, p[0], p[1]);
        }
        host.frames(3);
    }

    @Test
    public void playListsFifteenSlotsFiveAPageAndAnEmptySlotOpensCharacterSelection() throws Exception {
        GameHost host = GameHost.start();
        host.frames(20);
        host.tap(240, 390); // Play
        GameScreen title = shown(host);
        Button2 previous = (Button2) field(title, "previousButton");
        Button2 next = (Button2) field(title, "nextButton");
        assertTrue(previous.disabled);

        host.tap(400, 690); // Next: slots 5 to 9
        host.tap(400, 690); // Next: slots 10 to 14, the last page
        assertTrue(next.disabled);
        host.tap(240, 610); // the bottom row: slot 14
        assertEquals(14, field(title, "selectedSlot"));
        host.tap(60, 690); // Previous: slots 5 to 9, the selection dropped
        assertFalse(next.disabled);
        assertEquals(-1, field(title, "selectedSlot"));
        host.tap(240, 425); // the second row: slot 6, empty
        assertTrue(((Button2) field(title, "deleteButton")).disabled);
        host.tap(68, 770); // Select

        waitForScreen(host, 15);
        assertEquals(6, host.game.getSaveManager().getSlot());
    }

    @Test
    public void tapsMadeWhileTheTitleFadesInAreDropped() throws Exception {
        GameHost host = GameHost.start();
        shown(host).layout(); // back to the title, which fades in again
        host.tap(240, 390); // Play
        host.tap(68, 770); // Select, with no slot chosen
        assertTrue(host.game.getGameState().isFading());
        host.frames(20);
        assertEquals(0, field(shown(host), "menuState"));
        // Play and Select in consecutive frames: no slot is chosen, so Select does nothing
        queuedTaps(host, 240, 390, 68, 770);
        assertEquals(3, field(shown(host), "menuState"));
        assertEquals(0, host.screen());
    }

    @Test
    public void aSavedSlotLoadsItsGameAndDeleteEmptiesAnother() throws Exception {
        // two games saved by an earlier run, in slots 6 and 7
        ServiceLocator earlier = Game.create();
        saveGame(earlier, 7, 0, false);
        List<String> saved = saveGame(earlier, 6, 5, false);
        File files = RuntimeEnvironment.getApplication().getFilesDir();

        GameHost host = GameHost.start();
        Settings settings = host.game.getSettings();
        assertEquals("Hunter - Level 1 - Floor 3", settings.getSaveHeader(6));
        host.frames(20);
        host.tap(240, 390); // Play
        host.tap(400, 690); // Next: slots 5 to 9
        host.tap(240, 487); // the third row: slot 7
        host.tap(240, 770); // Delete
        queuedTaps(host, 111, 465, 68, 770); // "Delete this game?" Yes, then Select with no slot
        assertEquals(3, field(shown(host), "menuState"));
        assertEquals("", settings.getSaveHeader(7));
        assertFalse(new File(files, "save_7.xml").exists());

        host.tap(240, 425); // slot 6
        host.tap(68, 770); // Select
        waitForScreen(host, 1);
        Player2 player = host.game.getPlayer();
        assertEquals(5, player.playerType);
        assertEquals("Ada", host.game.getGameState().getPlayerName());
        assertEquals(3, host.game.getDungeonManager().getDepth());
        List<String> loaded = new ArrayList<>();
        for (Item item : host.game.getInventory().getItems()) {
            loaded.add(item.id);
        }
        for (Item item : host.game.getChest().getItems()) {
            loaded.add(item.id);
        }
        assertEquals(saved, loaded);
    }

    @Test
    public void theOptionsSetTheVolumesAndTheStatisticsButtonOpensTheStatistics() throws Exception {
        GameHost host = GameHost.start();
        Settings settings = host.game.getSettings();
        Object sound = host.game.getSoundManager();
        AchievementTracker stats = host.game.getDungeonManager().getStats();
        stats.recordDeath();
        // the title takes no input until its light has faded in
        host.frames(20);

        host.tap(120, 455); // Options at (115, 450)
        GameScreen title = shown(host);
        Button2 sfxUp = (Button2) field(title, "sfxUpButton");
        Button2 musicDown = (Button2) field(title, "musicDownButton");
        assertTrue(sfxUp.disabled); // the effects start at 10
        host.tap(236, 342); // SFX -
        assertFalse(sfxUp.disabled);
        assertEquals(9, settings.getSfxVolume());
        assertEquals(0.9f, (Float) field(sound, "sfxVolume"), 0.001f);
        host.tap(307, 342); // SFX +
        assertTrue(sfxUp.disabled);
        assertEquals(10, settings.getSfxVolume());
        assertEquals(1.0f, (Float) field(sound, "sfxVolume"), 0.001f);
        for (int volume = settings.getMusicVolume(); volume > 0; volume--) {
            assertFalse(musicDown.disabled);
            host.tap(236, 417); // Music -
        }
        assertTrue(musicDown.disabled);
        assertEquals(0, settings.getMusicVolume());
        assertEquals(0f, (Float) field(sound, "musicVolume"), 0.001f);
        host.tap(307, 417); // Music +
        assertEquals(1, settings.getMusicVolume());
        assertEquals(0.1f, (Float) field(sound, "musicVolume"), 0.001f);

        host.tap(356, 750); // Main menu
        assertEquals(0, field(title, "menuState"));
        host.tap(120, 455); // Options
        host.tap(12, 750); // Statistics at (7, 745)

        assertEquals(18, host.screen());
        assertEquals(String.valueOf(stats.getTotalDeaths()), field(shown(host), "deathsValue"));
        host.tap(240, 770); // Return
        waitForScreen(host, 0);
    }

    @Test
    public void theCreditsScrollTheLeaderboardPagesAndExitCloses() throws Exception {
        GameHost host = GameHost.start();
        // a Custom character's score, on the leaderboard's seventeenth table
        host.game.getServer().submitScore("p1", "Ada", 8, 4321, 100, 5, null);
        host.frames(20);

        host.tap(240, 785); // the hidden area
        assertEquals(16, host.screen());
        GameScreen credits = shown(host);
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(host.activity.getAssets().open("credits.dat")))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        }
        assertEquals(lines.get(0), ((String[]) field(credits, "creditLines"))[0]);
        int scroll = (Integer) field(credits, "scrollY");
        host.frames(10);
        assertEquals(scroll - 10, field(credits, "scrollY"));
        host.tap(240, 770); // Return
        waitForScreen(host, 0);
        host.frames(20);

        host.tap(40, 725); // Leaderboard
        assertEquals(21, host.screen());
        GameScreen scores = shown(host);
        // the scores come on their own thread, and a dialog shows until they are merged
        for (int i = 0; i < 200 && (Boolean) field(scores, "loading"); i++) {
            host.frames(1);
        }
        for (int i = 0; i < 18; i++) { // Next, once past the last table
            host.touch(MotionEvent.ACTION_DOWN, 400, 770);
            host.touch(MotionEvent.ACTION_UP, 400, 770);
        }
        host.frames(18);
        assertEquals(17, field(scores, "selectedIndex"));
        host.tap(60, 770); // Previous
        assertEquals(16, field(scores, "selectedIndex"));
        RankEntry best = ((RankEntry[][]) field(scores, "localHighscores"))[16][0];
        assertEquals("Ada", best.playerName);
        assertEquals("4321", best.xp);
        assertNotEquals("Ada", ((RankEntry[][]) field(scores, "localHighscores"))[16][1].playerName);
        host.tap(240, 770); // Main menu
        waitForScreen(host, 0);
        host.frames(20);

        host.tap(240, 680); // Exit
        assertFalse(host.activity.isFinishing());
        host.tap(111, 465); // "Exit?" Yes
        assertTrue(host.activity.isFinishing());
    }
}
