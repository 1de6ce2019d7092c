// Stand-in for androidx.savedstate.Recreator (androidx is not served by any registry here): the
// observer a SavedStateController adds to its owner's lifecycle. It would recreate components
// that asked to be rebuilt on the next recreation; no component here asks, so it does nothing.
package androidx.savedstate;

import androidx.lifecycle.LifecycleObserver;

import savedstate.owner.SavedStateOwner;

public final class Recreator implements LifecycleObserver {
    public Recreator(SavedStateOwner owner) {
    }
}
