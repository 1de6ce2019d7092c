/*
 * Runnable that a FailureRegistration posts to its executor. When run, it takes the registration's
 * lock and, if a failure listener is set, passes it the task's exception.
 */
package app.tasks;

final class FailureNotifier implements Runnable {
    final FailureRegistration registration;
    final PendingResult task;

    FailureNotifier(FailureRegistration registration, PendingResult task) {
        this.registration = registration;
        this.task = task;
    }

    @Override
    public final void run() {
        Object obj = FailureRegistration.getLock(this.registration);
        synchronized (obj) {
            FailureRegistration registration = this.registration;
            if (FailureRegistration.getFailureListener(registration) != null) {
                FailureRegistration.getFailureListener(registration).onFailure(this.task.getException());
            }
        }
    }
}
