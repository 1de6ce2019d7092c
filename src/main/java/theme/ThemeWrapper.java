/*
 * Builds a themed Context for a view from its attributes. It reads a style from the overlay
 * attribute, using the given default style attribute and resource, and wraps the context in a
 * ContextThemeWrapper with it unless the context already uses that style. Then a theme read from
 * android:theme or the app's theme attribute is applied on top.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import res.Attr;

public class ThemeWrapper {

    private static final int[] THEME_ATTRS = {
            android.R.attr.theme
            , Attr.theme
    };
    private static final int[] OVERLAY_ATTRS = {
            Attr.themeOverlay
    };

    private static int readThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);

        int theme = a.getResourceId(0, 0);
        int themeOverlay = a.getResourceId(1, 0);
        a.recycle();

        // android:theme wins over the app theme attribute, and 0 means neither was set.
        return (theme != 0) ? theme : themeOverlay;
    }

    private static int readStyleId(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();

        return style;
    }


    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int style = readStyleId(context, attrs, defStyleAttr, defStyleRes);

        boolean wasWrapped = false;

        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper wrapper = (ContextThemeWrapper) context;
            // A context already wrapped with this same style resource is returned as is, which
            // avoids wrapping it twice.
            wasWrapped = wrapper.getThemeResId() == style;
        }

        if (style != 0 && !wasWrapped) {
            Context themedContext = new ContextThemeWrapper(context, style);

            int themeOverlay = readThemeOverlayId(context, attrs);
            if (themeOverlay != 0) {
                // Applied with force set, so its values override those of the wrapped style.
                themedContext.getTheme().applyStyle(themeOverlay, true);
            }
            return themedContext;
        }

        // Returned unchanged when no style was found or it is already applied.
        return context;
    }
}
