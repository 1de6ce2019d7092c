package activity;

import android.app.Activity;
import android.os.Handler;

/**
 * The running activity and the handler that game threads post their requests to. Both are set
 * by the activity's constructor.
 */
public class Activity2 {
    public static Activity activity;
    public static Handler handler;
}
