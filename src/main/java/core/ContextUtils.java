package core;

import android.content.Context;

public final class ContextUtils {
  private ContextUtils() {}

  /**
   * The application context, or the context itself where it has none (as a bare Context may).
   */
  public static Context getApplicationContext(Context context) {
    Context application = context.getApplicationContext();
    return application != null ? application : context;
  }
}
