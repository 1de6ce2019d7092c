/*
 * Checks ThemeWrapper.wrapWithTheme with attribute sets built by Robolectric. A themeOverlay
 * attribute must wrap the context in an androidx ContextThemeWrapper that carries that style, and
 * a context that is already wrapped must come back as it is. Without the attribute, the plain
 * application context must come back unwrapped.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.lorlezo.ddddd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeWrapperTest {
    @Test
    public void themeOverlayWrapsTheContextOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeOverlay, "@android:style/ThemeOverlay.Material.Dark")
                .build();
        Context wrapped = ThemeWrapper.wrapWithTheme(app, attrs, 0, 0);
        assertTrue(wrapped instanceof ContextThemeWrapper);
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Wrapping the wrapped context again must return the same object, so repeated calls do not
        // stack one wrapper per call.
        assertSame(wrapped, ThemeWrapper.wrapWithTheme(wrapped, attrs, 0, 0));
        assertSame(app, ThemeWrapper.wrapWithTheme(app, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
