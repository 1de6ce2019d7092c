package savedstate.owner;

/**
 * A helper class to have a consistent container between the {@link SavedStateOwner} and the
 * view tree.
 */
public final class ViewTagIds {

    /**
     * Key for the view tag. Readers must use this same id to find the owner stored by setOwner.
     */
    public static final int viewTagId = 2131231204;
}
