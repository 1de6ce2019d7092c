package app.tasks;

import java.util.concurrent.Executor;

/**
 * The executors the tasks use when the caller names none.
 */
final class MapBuilder {
    // Completion listeners run on the main thread.
    static final Executor defaultExecutor = new MainThreadExecutor();
    // Tasks.await only releases a latch, so it runs on the thread that completes the task.
    static final Executor awaitExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    };

    private MapBuilder() {}
}
