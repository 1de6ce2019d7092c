/*
 * Keeps an expanded flag and an integer hint for a view that implements Expandable, and moves both
 * into and out of a Bundle under the keys "expanded" and "expandedComponentIdHint". saveState and
 * restoreState must use the same keys; a missing key restores false or 0. Restoring an expanded
 * state also tells a CoordinatorLayout parent that the views depending on this one have changed.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableViewHelper {

	private boolean expanded       = false;
	private int expandedComponentIdHint = 0;
	private final View view;

	public ExpandableViewHelper(final Expandable expandable) {
		// The Expandable passed in must also be a View, or this cast throws ClassCastException.
		this.view = (View) expandable;
	}

	/**
	 * Only a direct CoordinatorLayout parent is notified; any other parent, or no parent at all,
	 * is skipped.
	 */
	private void dispatchDependentChanges() {
		final ViewParent parent = this.view.getParent();

		if (parent instanceof CoordinatorLayout) {
			final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;

			coordinatorLayout.dispatchDependentViewsChanged(this.view);
		}
	}

	/**
	 * Restores view state from a bundle
	 */
	public void restoreState(final Bundle bundle) {
		this.expanded       = bundle.getBoolean("expanded", false);
		this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);

		if (this.expanded) {
			dispatchDependentChanges();
		}
	}

	/**
	 * Serializes view state to bundle
	 */
	public Bundle saveState() {
		final Bundle bundle = new Bundle();

		bundle.putBoolean("expanded", this.expanded);
		bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
		return bundle;
	}

	public int getExpandedComponentIdHint() {
		return this.expandedComponentIdHint;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpandedComponentIdHint(final int expandedComponentIdHint) {
		this.expandedComponentIdHint = expandedComponentIdHint;
	}

}
