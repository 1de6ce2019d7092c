package app.receiver;

/**
 * Told by ScopedReceiver.notifyListeners when what the receiver watches has changed.
 */
public interface ChangeListener {
  void onChange(Object value);
}
