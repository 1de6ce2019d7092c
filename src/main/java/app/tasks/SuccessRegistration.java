/*
 * Registration that posts a SuccessNotifier to its executor only when the dispatched task is
 * successful and the listener is non-null. That check keeps the notifier's getResult call from
 * meeting an incomplete or failed task.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class SuccessRegistration implements Registration
{
    private final Executor executor;
    private final SuccessListener successListener;
    private final Object lock;

    public SuccessRegistration(Executor executor, SuccessListener successListener) {
        lock = new Object();
        this.executor = executor;
        this.successListener = successListener;
    }

    @Override
    public final void dispatch(PendingResult task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.successListener == null) {
                    return;
                }
            }
            this.executor.execute(new SuccessNotifier(this, task));
        }
    }

    static Object getLock(SuccessRegistration registration) {
        return registration.lock;
    }

    static SuccessListener getSuccessListener(SuccessRegistration registration) {
        return registration.successListener;
    }

}
