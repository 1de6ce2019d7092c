/*
 * Callback that receives the exception of a task that completed without success.
 */
package app.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
