package res;

import com.lorlezo.ddddd.R;

/**
 * The app's own theme attributes.
 */
public final class Attr {
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.themeOverlay;

    private Attr() {
    }
}
