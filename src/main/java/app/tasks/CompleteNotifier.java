/*
 * Runnable that a CompleteRegistration posts to its executor. When run, it takes the
 * registration's lock and, if a completion listener is set, calls it with the task, so listener
 * calls for one registration never overlap.
 */
package app.tasks;

final class CompleteNotifier implements Runnable {
    final CompleteRegistration registration;
    final PendingResult task;

    CompleteNotifier(CompleteRegistration registration, PendingResult pendingResult) {
        this.registration = registration;
        this.task = pendingResult;
    }

    @Override
    public final void run() {
        Object obj = CompleteRegistration.getLock(this.registration);
        synchronized (obj) {
            CompleteRegistration registration = this.registration;
            if (CompleteRegistration.getCompleteListener(registration) != null) {
                CompleteRegistration.getCompleteListener(registration).onComplete(this.task);
            }
        }
    }
}
