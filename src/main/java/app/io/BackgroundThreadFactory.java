package app.io;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Threads for background work: they run at background priority, below the UI.
 */
public final class BackgroundThreadFactory implements ThreadFactory {
  public static final BackgroundThreadFactory INSTANCE = new BackgroundThreadFactory();

  private BackgroundThreadFactory() {}

  @Override
  public Thread newThread(final Runnable runnable) {
    return new Thread(new Runnable() {
      @Override
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
      }
    }, "background");
  }
}
