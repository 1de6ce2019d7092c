/*
 * Builds ConsentRequestParameters and DebugSettings with no options set and checks their defaults:
 * not tagged for under age, no publisher id, no debug settings, debug geography 0 and not a test
 * device.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentSettingsTest {
    @Test
    public void requestParametersAndDebugSettingsBuild() {
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().build();
        assertFalse(parameters.isTagForUnderAge());
        assertNull(parameters.getPublisherId());
        assertNull(parameters.getDebugSettings());

        // DebugSettings.Builder needs a Context, here the Robolectric application.
        DebugSettings debug = new DebugSettings.Builder(RuntimeEnvironment.getApplication()).build();
        assertEquals(0, debug.getDebugGeography());
        assertFalse(debug.isTestDevice());
    }
}
