/*
 * Runnable that a SuccessRegistration posts to its executor. When run, it takes the registration's
 * lock and passes the task's result to the success listener, if one is set.
 */
package app.tasks;

final class SuccessNotifier implements Runnable {
    final SuccessRegistration registration;
    final PendingResult task;

    SuccessNotifier(SuccessRegistration registration, PendingResult task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        Object obj = SuccessRegistration.getLock(this.registration);
        synchronized (obj) {
            SuccessRegistration registration = this.registration;
            if (SuccessRegistration.getSuccessListener(registration) != null) {
                SuccessRegistration.getSuccessListener(registration).onSuccess(task.getResult());
            }
        }
    }
}
