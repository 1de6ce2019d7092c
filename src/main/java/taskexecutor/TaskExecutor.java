package taskexecutor;

/**
 * Runs the work bookkeeping off the caller's thread.
 */
public interface TaskExecutor {
    void execute(Runnable runnable);
}
