package core;

/**
 * The hub a ScopedReceiver belongs to. Subclasses reach it through the receiver's hub field.
 */
public class EventHub {
}
