/*
 * Result listener that releases a one-shot latch on either success or failure, so Tasks.await can
 * block until a task completes. Its constructor argument is ignored.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;

final class BlockingListener implements ResultListener {
    private final CountDownLatch latch = new CountDownLatch(1);

    BlockingListener(SyntheticMarker syntheticMarker) {
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        latch.countDown();
    }
}
