/*
 * Registration that posts a FailureNotifier to its executor only when the dispatched task is not
 * successful and the listener is non-null. isSuccessful is also false for an incomplete task, so
 * this relies on callers dispatching only completed tasks, as TaskImpl does.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class FailureRegistration implements Registration
{
    private final Executor executor;
    private final OnFailureListener failureListener;
    private final Object lock;

    public FailureRegistration(Executor executor, OnFailureListener failureListener) {
        lock = new Object();
        this.executor = executor;
        this.failureListener = failureListener;
    }

    @Override
    public final void dispatch(PendingResult task) {
        if (!task.isSuccessful()) {
            synchronized (lock) {
                if (failureListener == null) {
                    return;
                }
            }
            executor.execute(new FailureNotifier(this, task));
        }
    }

    static Object getLock(FailureRegistration registration) {
        return registration.lock;
    }

    static OnFailureListener getFailureListener(FailureRegistration registration) {
        return registration.failureListener;
    }
}
