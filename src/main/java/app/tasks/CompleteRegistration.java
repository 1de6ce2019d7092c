/*
 * Registration that, on each dispatch and whatever the task's outcome, posts a CompleteNotifier to
 * its executor unless the listener is null. The lock and listener are exposed to the notifier
 * through static accessors, and the notifier holds that lock while it calls the listener.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class CompleteRegistration implements Registration
{
    private final Executor executor;
    private final CompletionListener completeListener;
    private final Object lock;

    public CompleteRegistration(Executor executor, CompletionListener completeListener) {
        lock = new Object();
        this.executor = executor;
        this.completeListener = completeListener;
    }

    @Override
    public final void dispatch(PendingResult task) {
        synchronized (this.lock) {
            if (this.completeListener == null) {
                return;
            }
        }
        this.executor.execute(new CompleteNotifier(this, task));
    }

    static Object getLock(CompleteRegistration registration) {
        return registration.lock;
    }

    static CompletionListener getCompleteListener(CompleteRegistration registration) {
        return registration.completeListener;
    }

}
