// Stand-in for androidx.core.content.ContextCompat (androidx is not served by any registry here).
// From API 23 the colour calls are the Context methods of the same name; below it the theme-less
// Resources forms answer.
package androidx.core.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23
                ? context.getColorStateList(id) : context.getResources().getColorStateList(id);
    }
}
