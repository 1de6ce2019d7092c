// Stand-in for androidx.appcompat.view.ContextThemeWrapper (androidx is not served by any registry
// here): the framework's ContextThemeWrapper that also tells which theme resource it was made with.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    private final int themeResId;

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
