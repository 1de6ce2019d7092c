/*
 * Tests TaskImpl and the Tasks helpers. A result is set once and then refused, and complete
 * listeners are posted to the main looper whether they were added before or after completion.
 * Tasks.await blocks until another thread completes the task. A failed task reaches only failure
 * listeners and rethrows its cause from both await and getResult.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskImplTest {
    @Test
    public void completesOnceAndNotifiesEachListenerOnce() throws Exception {
        TaskImpl<String> task = new TaskImpl<>();
        // Each listener has its own counter, so a doubled or missed call shows separately.
        int[] calls = new int[2];
        task.addOnCompleteListener(t -> calls[0]++);
        task.setResult("done");
        task.addOnCompleteListener(t -> calls[1]++);
        // Complete listeners run on the main thread, never inline.
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals("done", Tasks.await(task));
        // A second result is refused in two ways: trySetResult returns false and setResult throws
        // IllegalStateException. In both cases the first result stays.
        assertFalse(task.trySetResult("again"));
        try {
            task.setResult("again");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("done", task.getResult());
    }

    @Test
    public void awaitWaitsForAnotherThreadToComplete() throws Exception {
        TaskImpl<String> task = new TaskImpl<>();
        // The short sleep means await is probably already waiting when the result arrives. An
        // interrupt ends the thread without setting a result.
        Thread worker = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            task.setResult("late");
        });
        worker.start();
        assertEquals("late", Tasks.await(task));
    }

    @Test
    public void failureReachesOnlyFailureListenersAndAwait() throws Exception {
        IOException cause = new IOException("lost");
        PendingResult<Object> task = Tasks.forException(cause);
        Exception[] failure = new Exception[1];
        boolean[] succeeded = new boolean[1];
        // With Runnable::run as the executor, listeners run on the calling thread, so their
        // effects are visible straight after the add calls.
        task.addOnSuccessListener(Runnable::run, result -> succeeded[0] = true);
        task.addOnFailureListener(Runnable::run, e -> failure[0] = e);
        assertFalse(succeeded[0]);
        assertSame(cause, failure[0]);
        assertTrue(task.isComplete());
        try {
            Tasks.await(task);
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }
        try {
            task.getResult();
            fail();
        } catch (ResultException e) {
            assertSame(cause, e.getCause());
        }
    }
}
