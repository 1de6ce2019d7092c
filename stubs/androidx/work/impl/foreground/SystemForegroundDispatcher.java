// Stand-in for androidx.work.impl.foreground.SystemForegroundDispatcher (androidx is not served
// by any registry here). a(...) builds the intent that asks this app's foreground service to show
// a work item's notification.
package androidx.work.impl.foreground;

import android.content.Context;
import android.content.Intent;

import work.ForegroundInfo;

public final class SystemForegroundDispatcher {
    public static final String ACTION_START_FOREGROUND = "ACTION_START_FOREGROUND";
    public static final String KEY_WORKSPEC_ID = "KEY_WORKSPEC_ID";
    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    private SystemForegroundDispatcher() {
    }

    public static Intent a(Context context, String workSpecId, ForegroundInfo info) {
        return new Intent(ACTION_START_FOREGROUND)
                .setPackage(context.getPackageName())
                .putExtra(KEY_WORKSPEC_ID, workSpecId)
                .putExtra(KEY_NOTIFICATION_ID, info.getNotificationId())
                .putExtra(KEY_NOTIFICATION, info.getNotification());
    }
}
