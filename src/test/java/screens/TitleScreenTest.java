package screens;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.assets.ServiceLocator;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Test
    public void theStatisticsButtonOfTheOptionsOpensTheStatistics() {
        ServiceLocator game = Game.create();
        Pointer pointer = new Pointer();
        game.setConfigLoader(pointer);
        TitleScreen screen = new TitleScreen(game, new SpriteBatch(64, Game.gl()), 1, 1);
        screen.layout();
        // the screen takes no input until its light has faded in
        for (int i = 0; i < 20; i++) {
            screen.update();
        }

        // Options at (115, 450), then Statistics at (7, 745)
        int[][] taps = { { 120, 455 }, { 12, 750 } };
        for (int[] tap : taps) {
            Touch touch = new Touch();
            touch.x = tap[0];
            touch.y = tap[1];
            pointer.addTouch(touch);
            screen.update();
        }

        assertEquals(18, game.getGameContext().getScore());
    }
}
