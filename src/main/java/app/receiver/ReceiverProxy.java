package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The system receiver that ScopedReceiver registers. It hands each broadcast to the ScopedReceiver.
 */
final class ReceiverProxy extends BroadcastReceiver {
  private final ScopedReceiver owner;

  // The second argument only marks the constructor as ScopedReceiver's own; null is passed.
  ReceiverProxy(ScopedReceiver owner, Object marker) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    owner.onReceive(context, intent);
  }
}
