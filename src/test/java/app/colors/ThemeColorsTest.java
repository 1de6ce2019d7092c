/*
 * Checks ThemeColors against a Material Light theme: a theme colour resolves to what the theme
 * itself returns, an attribute the theme does not set gives null or the default, and blending
 * yields the expected colour and lightness.
 */
package app.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.lorlezo.ddddd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {
    @Test
    public void themeColourResolvesAndBlends() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        int background = ThemeColors.resolveColorOr(context, android.R.attr.colorBackground, 0);
        // Reading the same attribute straight from the theme gives the value resolveColorOr must
        // match.
        TypedArray themed = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        assertEquals(themed.getColor(0, 0), background);
        themed.recycle();
        assertTrue(ThemeColors.isLightColor(background));
        // The theme leaves themeOverlay unset, so findColor finds nothing and resolveColorOr
        // returns its fallback unchanged.
        assertNull(ThemeColors.findColor(context, R.attr.themeOverlay));
        assertEquals(0xFF123456, ThemeColors.resolveColorOr(context, R.attr.themeOverlay, 0xFF123456));

        // White at alpha 200, taken at half intensity (alpha 100), over opaque black.
        int blended = ThemeColors.blendColors(0xFF000000, 0xC8FFFFFF, 0.5f);
        // White at alpha 100 over black gives 255 × 100 / 255 = 100, or 0x64, in each channel, and
        // the result stays opaque.
        assertEquals(0xFF646464, blended);
        assertFalse(ThemeColors.isLightColor(blended));
    }
}
