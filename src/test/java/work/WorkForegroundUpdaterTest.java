/*
 * Tests WorkForegroundUpdater.setForegroundAsync with the work store, the foreground starter and
 * the executor given as plain lambdas, so each test can set a work item's state and then read what
 * was started. A running item must complete the future with null, record its ForegroundInfo and
 * send the start-foreground intent for its id. A finished or unknown item must fail the future
 * with IllegalStateException and start nothing.
 */
package work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkForegroundUpdaterTest {
    private final Map<String, WorkState> states = new HashMap<>();
    private final Map<String, ForegroundInfo> started = new HashMap<>();
    /**
     * The WorkSpecDao is a lookup in states, so an id with no entry gives null. started::put
     * records each foreground start under its id. Runnable::run as the executor runs the updater's
     * work on the calling thread, inside the call.
     */
    private final WorkForegroundUpdater updater = new WorkForegroundUpdater(
            new WorkDatabase() {
                @Override
                public workmodel.WorkSpecDao workSpecDao() {
                    return states::get;
                }
            },
            started::put,
            Runnable::run);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ForegroundInfo info = new ForegroundInfo(3, new Notification());

    @Test
    public void runningWorkIsStartedInTheForeground() throws Exception {
        UUID id = UUID.randomUUID();
        states.put(id.toString(), WorkState.RUNNING);
        // Running work completes the future with null; the ForegroundInfo and the intent are the
        // visible effects.
        assertNull(updater.setForegroundAsync(app, id, info).get());
        assertSame(info, started.get(id.toString()));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SystemForegroundDispatcher.ACTION_START_FOREGROUND, intent.getAction());
        assertEquals(id.toString(), intent.getStringExtra(SystemForegroundDispatcher.KEY_WORKSPEC_ID));
    }

    @Test
    public void finishedOrUnknownWorkFailsTheFuture() throws Exception {
        UUID done = UUID.randomUUID();
        states.put(done.toString(), WorkState.SUCCEEDED);
        // Covers both failing cases: an id whose state is SUCCEEDED and a fresh random id with no
        // state at all.
        for (UUID id : new UUID[] {done, UUID.randomUUID()}) {
            try {
                updater.setForegroundAsync(app, id, info).get();
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
        }
        // Neither failure may record a start or send an intent.
        assertTrue(started.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
