package app.tasks;

/**
 * Receives the result of a task that finished with success.
 */
public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
