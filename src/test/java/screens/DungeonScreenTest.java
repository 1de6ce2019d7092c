/*
 * Drives a DungeonScreen by hand, without the renderer's loop, so each test picks exactly which
 * update and draw calls run. The setUp method starts a fresh game in the town and lays the screen
 * out with GameState's score at 1, the number the other tests read as the dungeon screen. A tap
 * that opens a menu shows up as a change of that score.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GlHost;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.BoltProjectile;
import game.entity.Player2;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonScreenTest {
    private ServiceLocator game;
    private DungeonManager dungeon;
    private Pointer pointer;
    private DungeonScreen screen;

    @Before
    public void setUp() throws Exception {
        game = Game.create();
        pointer = game.getPointer();
        dungeon = game.getDungeonManager();
        // as the character select screen starts a game in the town
        dungeon.newGame();
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        // the town's hint and greeting, as if read
        game.getSettings().clearPendingHint();
        game.getMessageBox().reset();
        SpriteBatch batch = new SpriteBatch(64, GlHost.gl());
        screen = new DungeonScreen(game, batch, 1, 1);
        // Score 1 is the baseline that the menu test compares against after its taps.
        game.getGameState().setScore(1);
        screen.layout();
    }

    // a press at (x, y) in the 480x800 view, handled by the next frame
    private void tap(int x, int y) {
        // Only a touch is queued, with no press state, and the one update that follows is the
        // frame that handles it.
        Touch touch = new Touch();
        touch.x = x;
        touch.y = y;
        pointer.addTouch(touch);
        screen.update();
    }

    @Test
    public void aDyingProjectileEndsOnlyOnceItIsDrawn() {
        Player2 player = dungeon.getPlayer();
        BoltProjectile bolt = new BoltProjectile(player.posX, player.posY, player.posX + 96, player.posY, game);
        // The bolt is marked dying before it is added, so one update alone must leave it alive;
        // only drawing lets it end.
        bolt.dying = true;
        dungeon.setLevelInfo(bolt);
        screen.update();
        assertTrue(bolt.alive);

        // The 600 draws bound the wait, so a bolt that never ends fails the assert rather than
        // hanging the test.
        for (int i = 0; i < 600 && bolt.alive; i++) {
            screen.draw(GlHost.gl());
        }
        assertFalse(bolt.alive);
    }

    @Test
    public void aMenuOpensOnlyOnThePlayersTurn() {
        // as drinking a potion ends the turn, with the cooldown that follows it
        dungeon.getPlayer().endTurn(true);
        // The tap at (180, 770) is the inventory button, and it is ignored while the turn is over,
        // so the score stays 1.
        tap(180, 770);
        assertEquals(1, game.getGameState().getScore());
        // Twenty updates let the cooldown pass and the turn come back to the player, so the same
        // tap then moves the score to 2.
        for (int i = 0; i < 20; i++) {
            screen.update();
        }
        tap(180, 770);
        assertEquals(2, game.getGameState().getScore());
    }
}
