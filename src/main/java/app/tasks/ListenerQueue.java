package app.tasks;

import java.util.ArrayDeque;

/**
 * Listeners waiting for a task. Each registration is taken off the queue as it is dispatched, so
 * it fires once, however often dispatch is called.
 */
final class ListenerQueue {
    private final Object lock = new Object();
    private final ArrayDeque<Registration> queue = new ArrayDeque<>();

    public final void add(Registration registration) {
        synchronized (lock) {
            queue.add(registration);
        }
    }

    public final void dispatch(PendingResult task) {
        while (true) {
            Registration registration;
            synchronized (lock) {
                registration = queue.poll();
            }
            if (registration == null) {
                return;
            }
            registration.dispatch(task);
        }
    }
}
