package workmodel;

import work.WorkState;

/**
 * Reads the stored work items.
 */
public interface WorkSpecDao {
    /**
     * The state of the work item with the given id, or null when there is none.
     */
    WorkState getState(String id);
}
