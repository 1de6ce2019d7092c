package savedstate.owner;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * Interface marking a class as having saved state.
 */
public interface SavedStateOwner extends LifecycleOwner {
    /**
     * Returns the {@link SavedStateRegistry} owned by this owner.
     *
     * @return The owned {@link SavedStateRegistry}.
     */
    SavedStateRegistry getSavedStateRegistry();
}
