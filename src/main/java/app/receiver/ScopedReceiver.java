/*
 * Shares one broadcast registration on the application context among listeners. Each setListening
 * call re-checks the state: the receiver is registered while listening is on or the listener set
 * is not empty, and unregistered once both are off. notifyListeners hands a value to each
 * listener, and subclasses supply onReceive.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import core.ContextUtils;
import core.EventHub;

public abstract class ScopedReceiver {
  public final EventHub hub;
  protected final Set listeners = new HashSet<>();
  private final Context context;
  private final IntentFilter filter;
  private ReceiverProxy receiver = null;
  private volatile boolean listening = false;

  protected ScopedReceiver(EventHub eventHub, IntentFilter intentFilter, Context ctx) {
    hub = eventHub;
    filter = intentFilter;
    // Registration uses the application context, not the context passed in.
    context = ContextUtils.getApplicationContext(ctx);
  }

  // Registers the receiver while listening or listeners exist, unregisters it otherwise.
  private void updateRegistration() {
    // The receiver == null and receiver != null checks keep registration single, so repeated calls
    // never register twice or unregister an absent receiver.
    if ((listening || !listeners.isEmpty()) && receiver == null) {
      receiver = new ReceiverProxy(this, null);
      context.registerReceiver(receiver, filter);
    }
    if (!listening && listeners.isEmpty() && receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  protected abstract void onReceive(Context ctx, Intent intent);

  public final synchronized void notifyListeners(Object arg) {
    // Iterating over a copy lets a listener add or remove listeners inside onChange without a
    // ConcurrentModificationException.
    for (Iterator iterator = new HashSet<>(listeners).iterator(); iterator
        .hasNext();) {
      ChangeListener listener = (ChangeListener) iterator.next();
      listener.onChange(arg);
    }
  }

  public final synchronized void setListening(boolean listen) {
    listening = listen;
    updateRegistration();
  }

  public final synchronized boolean isRegistered() {
    return receiver != null;
  }
}
