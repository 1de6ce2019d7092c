/*
 * Checks SavedStateController against a stub owner whose Lifecycle reports a state the test sets
 * and records every observer added to it. Restoring a bundle should add one Recreator observer,
 * and saving should write the restored component bundle back under SavedStateRegistry.KEY.
 * Attaching after INITIALIZED, or restoring once the owner is STARTED, must throw
 * IllegalStateException.
 */
package savedstate.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateControllerTest {
    private static final class Owner implements SavedStateOwner {
        Lifecycle.State state = Lifecycle.State.INITIALIZED;
        final List<LifecycleObserver> observers = new ArrayList<>();
        /**
         * Field initializers run in order, so lifecycle is still null while create(this) runs.
         */
        final SavedStateController controller = SavedStateController.create(this);
        final Lifecycle lifecycle = new Lifecycle() {
            @Override
            public State getCurrentState() {
                return state;
            }

            // The override named a stores each observer so the tests can check what restore
            // registered.
            @Override
            public void a(LifecycleObserver observer) {
                observers.add(observer);
            }
        };

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return controller.getSavedStateRegistry();
        }
    }

    @Test
    public void restoresABundleAndSavesItAgain() {
        Bundle components = new Bundle();
        components.putInt("depth", 7);
        Bundle saved = new Bundle();
        saved.putBundle(SavedStateRegistry.KEY, components);

        Owner owner = new Owner();
        owner.controller.restore(saved);
        // Exactly one observer, and it is a Recreator.
        assertEquals(1, owner.observers.size());
        assertTrue(owner.observers.get(0) instanceof Recreator);

        Bundle out = new Bundle();
        owner.controller.save(out);
        // The depth of 7 came in through restore and goes out unchanged through save.
        assertEquals(7, out.getBundle(SavedStateRegistry.KEY).getInt("depth"));
    }

    @Test
    public void refusesToAttachOrRestoreOnceTheOwnerHasMovedOn() {
        Owner created = new Owner();
        // CREATED is already past INITIALIZED, so performAttach must refuse.
        created.state = Lifecycle.State.CREATED;
        try {
            created.controller.performAttach();
            fail();
        } catch (IllegalStateException expected) {
        }

        Owner started = new Owner();
        // Attach succeeds while INITIALIZED; the owner then moves to STARTED, so the later restore
        // must fail.
        started.controller.performAttach();
        started.state = Lifecycle.State.STARTED;
        try {
            started.controller.restore(new Bundle());
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
