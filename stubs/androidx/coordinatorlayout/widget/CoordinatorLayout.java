// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout (androidx is not served by any
// registry here): a FrameLayout. Its children carry no behaviours that depend on one another, so
// a changed child only asks for a new layout pass.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public void dispatchDependentViewsChanged(View view) {
        requestLayout();
    }
}
