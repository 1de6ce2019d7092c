// Stand-in for androidx.lifecycle.LifecycleOwner (androidx is not served by any registry here):
// anything that has a Lifecycle.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
