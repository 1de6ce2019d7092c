package app.tasks;

/**
 * One listener waiting in a task's ListenerQueue.
 */
interface Registration {
    void dispatch(PendingResult task);
}
