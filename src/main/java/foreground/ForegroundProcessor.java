package foreground;

import work.ForegroundInfo;

/**
 * Runs work items in the foreground, each with its notification.
 */
public interface ForegroundProcessor {
    void startForeground(String workSpecId, ForegroundInfo foregroundInfo);
}
