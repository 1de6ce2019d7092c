/*
 * Checks that ScopedReceiver registers its broadcast receiver only while it has listeners,
 * whatever argument setListening gets, and that it hands each matching broadcast on to those
 * listeners. A small subclass forwards the action of each received intent to notifyListeners. The
 * test adds and removes one listener and calls setListening(false) after each change. Robolectric
 * sends a broadcast and lists the registered receivers.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.EventHub;

@RunWith(RobolectricTestRunner.class)
public class ScopedReceiverTest {
    private static final String ACTION = "app.receiver.test.CHANGED";

    private static final class ActionReceiver extends ScopedReceiver {
        ActionReceiver(Context context) {
            super(new EventHub(), new IntentFilter(ACTION), context);
        }

        @Override
        protected void onReceive(Context ctx, Intent intent) {
            notifyListeners(intent.getAction());
        }
    }

    @Test
    public void registersWhileItHasListenersAndPassesBroadcastsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ActionReceiver receiver = new ActionReceiver(app);
        List<Object> changes = new ArrayList<>();
        ChangeListener listener = changes::add;

        // With no listeners the receiver stays unregistered.
        receiver.setListening(false);
        assertFalse(receiver.isRegistered());

        receiver.listeners.add(listener);
        // The same false argument now leaves the receiver registered, because a listener is
        // present; the test expects registration to follow the listener list.
        receiver.setListening(false);
        assertTrue(receiver.isRegistered());
        app.sendBroadcast(new Intent(ACTION));
        // Broadcast delivery is queued on the main looper, so the looper must be idled before the
        // listener sees the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        assertEquals(ACTION, changes.get(0));

        receiver.listeners.remove(listener);
        receiver.setListening(false);
        assertFalse(receiver.isRegistered());
        // Unregistering must also take the receiver out of the application's registered list, not
        // only clear the flag.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
