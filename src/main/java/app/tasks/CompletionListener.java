package app.tasks;

/**
 * Told once a task completes, whether it succeeded or failed.
 */
public interface CompletionListener<TResult> {
    void onComplete(PendingResult<TResult> task);
}
