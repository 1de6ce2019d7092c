package app.tasks;

/**
 * Thrown by getResult of a task that failed. The cause is the task's exception.
 */
public final class ResultException extends RuntimeException {
    public ResultException(Exception cause) {
        super(cause);
    }
}
