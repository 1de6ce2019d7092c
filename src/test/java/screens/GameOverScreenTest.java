/*
 * Plays a permadeath death end to end through GameHost. A character saved to slot 1 is loaded
 * through the title screen's menus and killed by hand. The test then checks the game-over screen's
 * fields, that the slot header and its save file are gone, and that the score reached the online
 * high-score list. A final tap returns to screen 0, the screen the game starts on.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static screens.TitleScreenTest.field;
import static screens.TitleScreenTest.saveGame;
import static screens.TitleScreenTest.shown;
import static screens.TitleScreenTest.waitForScreen;

import java.io.File;
import java.text.NumberFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.RankEntry;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import game.entity.Player2;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class GameOverScreenTest {

    @Test
    public void aPermadeathDeathShowsTheGameSendsTheScoreAndEmptiesTheSlot() throws Exception {
        // a permadeath warrior saved in slot 1 by an earlier run
        ServiceLocator earlier = Game.create();
        saveGame(earlier, 1, 0, true);
        // This is the file the slot is kept in; it exists now and must be gone after the death.
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save_1.xml");

        GameHost host = GameHost.start();
        host.frames(20);
        host.tap(240, 390); // Play
        host.tap(240, 425); // slot 1
        host.tap(68, 770); // Select
        // The wait polls frames until GameState's score reaches 1, the dungeon.
        waitForScreen(host, 1);

        // killed in the dungeon as Combat kills a player
        Player2 player = host.game.getPlayer();
        // Adding the difference leaves exactly 1234 whatever the saved character carried: with
        // 200, it adds 1034.
        player.addMoney(1234 - player.getMoney());
        player.kills = 7;
        player.hp = 0;
        player.onStatusEffectRemoved(null);
        player.createGrave("Killed by a rat");
        waitForScreen(host, 17);

        GameScreen over = shown(host);
        assertEquals("Ada", field(over, "playerName"));
        assertEquals("The Warrior", field(over, "className"));
        assertEquals("Killed by a rat", field(over, "deathCause"));
        assertEquals("7", field(over, "killsText"));
        assertEquals("3", field(over, "deepestFloorText"));
        // The screen's text follows the default locale, so the expected value is formatted the
        // same way; the server entry below holds the plain 1234.
        assertEquals(NumberFormat.getInstance().format(1234), field(over, "scoreText"));
        assertEquals("", host.game.getSettings().getSaveHeader(1));
        assertFalse(save.exists());
        RankEntry[] scores = {};
        // The list is polled every 10 ms, up to 200 times (about 2 seconds); if it is still empty,
        // the test fails at scores[0].
        for (int i = 0; i < 200 && scores.length == 0; i++) {
            Thread.sleep(10);
            scores = host.game.getServer().getHighscores();
        }
        assertEquals("Ada", scores[0].playerName);
        assertEquals("1234", scores[0].xp);

        host.tap(240, 400);
        waitForScreen(host, 0);
    }
}
