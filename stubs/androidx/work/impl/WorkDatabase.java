// Stand-in for androidx.work.impl.WorkDatabase (androidx is not served by any registry here): the
// store of work items, which its owner supplies.
package androidx.work.impl;

import workmodel.WorkSpecDao;

public abstract class WorkDatabase {
    public abstract WorkSpecDao workSpecDao();
}
