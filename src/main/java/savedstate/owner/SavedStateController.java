/*
 * Binds a SavedStateOwner to a newly created SavedStateRegistry and checks lifecycle timing around
 * restoring. performAttach must run while the owner's lifecycle is still INITIALIZED. restore runs
 * performAttach on its first call and then refuses once the lifecycle is at least STARTED. save
 * passes the outgoing Bundle straight to the registry.
 */
package savedstate.owner;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

/**
 * Controller for the {@link SavedStateRegistry}.
 */
public final class SavedStateController {

    /**
     * SavedStateController companion object.
     */
    public static final class Companion {

        private Companion() {
        }

        public final SavedStateController create(SavedStateOwner owner) {
            return new SavedStateController(owner);
        }
    }

    /**
     * The static create method delegates to this shared instance, which is the only way to build a
     * controller.
     */
    public static final Companion Companion = new Companion();
    private final SavedStateOwner owner;
    private final SavedStateRegistry savedStateRegistry;
    private boolean restored;

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public static final SavedStateController create(SavedStateOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Attaching after initialization throws, so performAttach must be called before the
        // owner's lifecycle moves on.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during " +
                    "owner's initialization stage".toString());
        }
        lifecycle.a(new Recreator(this.owner));
        this.savedStateRegistry.e(lifecycle);
        // Marks attachment as done, so restore attaches only on its first call.
        this.restored = true;
    }

    public final void restore(Bundle savedState) {
        if (!this.restored) {
            this.performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is rejected from STARTED onward; a call after the owner has started throws,
        // with the current state in the message.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is "
                    + lifecycle.getCurrentState()).toString());
        }
        this.savedStateRegistry.f(savedState);
    }

    public final void save(Bundle outBundle) {
        this.savedStateRegistry.g(outBundle);
    }
}
