package screens;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class TitleScreenTest {

    @Test
    public void theStatisticsButtonOfTheOptionsOpensTheStatistics() throws Exception {
        GameHost host = GameHost.start();
        // the title takes no input until its light has faded in
        host.frames(20);

        host.tap(120, 455); // Options at (115, 450)
        host.tap(12, 750); // Statistics at (7, 745)

        assertEquals(18, host.screen());
    }
}
