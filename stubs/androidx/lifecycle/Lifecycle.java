// Stand-in for androidx.lifecycle.Lifecycle (androidx is not served by any registry here): the
// state an owner has reached, and a(observer), which adds an observer. The owner supplies both.
package androidx.lifecycle;

public abstract class Lifecycle {
    public abstract State getCurrentState();

    public abstract void a(LifecycleObserver observer);

    /** The states in the order an owner passes through them. */
    public enum State {
        INITIALIZED, CREATED, STARTED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
