// Stand-in for androidx.lifecycle.LifecycleObserver (androidx is not served by any registry here):
// marks an object that watches a Lifecycle.
package androidx.lifecycle;

public interface LifecycleObserver {
}
