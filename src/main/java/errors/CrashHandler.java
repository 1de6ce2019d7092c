package errors;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import activity.Activity2;

/**
 * Appends an uncaught exception to log.txt in the files directory, then hands it on to the
 * handler that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            if (Activity2.activity != null) {
                PrintWriter writer = new PrintWriter(new FileWriter(new File(Activity2.activity.getFilesDir(), "log.txt"), true));
                writer.println(new Date() + ": crash in " + thread.getName());
                e.printStackTrace(writer);
                writer.close();
            }
        } catch (Exception ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
