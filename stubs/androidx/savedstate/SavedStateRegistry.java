// Stand-in for androidx.savedstate.SavedStateRegistry (androidx is not served by any registry
// here). e(lifecycle) attaches it to its owner's lifecycle, f(bundle) restores and g(bundle)
// saves. The restored state is kept under KEY and written back on each save, so nothing restored
// is lost across later recreations.
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public final class SavedStateRegistry {
    public static final String KEY = "androidx.savedstate.SavedStateRegistry.state";

    private boolean attached;
    private boolean restored;
    private Bundle restoredState;

    public void e(Lifecycle lifecycle) {
        if (attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        attached = true;
    }

    public void f(Bundle savedState) {
        if (restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        restoredState = savedState != null ? savedState.getBundle(KEY) : null;
        restored = true;
    }

    public void g(Bundle outBundle) {
        Bundle components = new Bundle();
        if (restoredState != null) {
            components.putAll(restoredState);
        }
        if (!components.isEmpty()) {
            outBundle.putBundle(KEY, components);
        }
    }
}
