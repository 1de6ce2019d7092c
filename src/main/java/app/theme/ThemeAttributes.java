package app.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Looks up attributes in a context's theme, following references to the final value.
 */
public class ThemeAttributes {
    /**
     * Null when the theme does not set the attribute.
     */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /**
     * Like resolveAttribute, but a missing attribute is an error that names the component that
     * needs it.
     */
    public static TypedValue resolveNamedAttribute(Context context, int attr, String name) {
        TypedValue value = resolveAttribute(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(name + " needs the attribute "
                    + context.getResources().getResourceName(attr) + " to be set in the theme.");
        }
        return value;
    }

    public static TypedValue resolveViewAttribute(View view, int attr) {
        return resolveNamedAttribute(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
