/*
 * Writes messages to the Android debug log and also collects them in memory for getText. Plain
 * messages get a timestamp prefix, while exceptions add their full stack trace without one.
 */
package app.pathing;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LogBuffer {
    private StringBuffer buffer = new StringBuffer();

    public void logException(Exception e) {
        Log.d("DDDDD", e.getMessage(),e);

        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        buffer.append(sw.toString());
    }

    public void log(String text) {
        Log.d("DDDDD", text);
        // Each entry is prefixed with Date's toString form and ends with a newline.
        buffer.append(new Date()+": " + text + "\n");
    }

    public void clear() {
        this.buffer = new StringBuffer();
    }

    public String getText() {
        return buffer.toString();
    }

    // Other names the game's code uses for logException.

    public void record(Exception e) { logException(e); }

    public void report(Exception e) { logException(e); }
}
