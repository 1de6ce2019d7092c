package savedstate.owner;

import android.view.View;

/**
 * Main class used to interact with the {@code View}'s <tt>owner tree</tt>.
 *
 * A <tt>View tree</tt> owner can be set using the following method:
 * <ul>
 * <li>{@link #setOwner(View, SavedStateOwner)}</li>
 * </ul>
 */
public final class ViewTreeOwners {

    /**
     * Sets the {@code owner} of the {@code view}.
     *
     * @param view The view
     * @param owner The saved state owner
     */
    public static void setOwner(View view, SavedStateOwner owner) {
        // The owner is stored on this view only, under ViewTagIds.viewTagId. A later call replaces
        // the earlier owner.
        view.setTag(ViewTagIds.viewTagId, owner);
    }
}
