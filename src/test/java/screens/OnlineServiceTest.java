package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;

/**
 * The online service's licence check as the renderer starts it. Scores are in GameOverScreenTest
 * and TitleScreenTest, the auction house in TownTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class OnlineServiceTest {

    @Test
    public void theLicenceCheckRefusesAndTheGameIsClosed() throws Exception {
        GameHost host = GameHost.start();
        assertEquals(0, host.screen());
        assertFalse(host.activity.isFinishing());
        // the check waits 8 to 30 seconds before it closes the game; waking it early sends at once
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(GameRenderer.class.getName() + "$")) {
                    thread.interrupt();
                }
            }
        }
        for (int i = 0; i < 200 && !host.activity.isFinishing(); i++) {
            Thread.sleep(10);
            host.frames(1);
        }
        assertTrue(host.activity.isFinishing());
    }
}
