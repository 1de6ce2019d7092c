/*
 * Attaches badge drawables to views and converts between live drawables and their saved states.
 * attachBadge first sizes and positions the badge from its anchor view, then shows it either as
 * the foreground of its custom parent or in the view's overlay; detachBadge takes it out of
 * whichever of those two places applies. createBadgeDrawables and toBadgeMap map in opposite
 * directions over the same integer ids, and a null entry on one side stays null on the other.
 */
package app.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

public class BadgeUtils {
  public static final boolean DEBUG = false;

  public static void attachBadge(BadgeDrawable badgeDrawable, View view, FrameLayout customBadgeParent) {
    // Bounds and coordinates are set before the badge is shown. The check below reads the badge's
    // own custom parent, not the customBadgeParent argument passed here.
    updateBadgeBounds(badgeDrawable, view, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      // With DEBUG off, a badge with no custom parent falls back to the anchor view's overlay.
      if (DEBUG) throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      view.getOverlay().add(badgeDrawable);
    }
  }

  public static SparseArray<BadgeDrawable> createBadgeDrawables(Context context, ParcelableSparseArray states) {
    SparseArray<BadgeDrawable> drawables = new SparseArray<>(states.size());
    for (int i = 0; i < states.size(); i++) {
      int id = states.keyAt(i);
      BadgeState.State state = (BadgeState.State) states.valueAt(i);
      // A null saved state yields a null drawable under the same id, so the id stays present in
      // the result.
      BadgeDrawable drawable = state != null ? BadgeDrawable.create(context, state) : null;
      drawables.put(id, drawable);
    }
    return drawables;
  }

  public static ParcelableSparseArray toBadgeMap(SparseArray<BadgeDrawable> badgeDrawables) {
    ParcelableSparseArray badgeMap = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++) {
      int id = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = badgeDrawables.valueAt(i);
      badgeMap.put(id, badgeDrawable != null ? badgeDrawable.getSavedState() : null);
    }
    return badgeMap;
  }

  public static void detachBadge(BadgeDrawable badgeDrawable, View view) {
    if (badgeDrawable == null) {
      return;
    }
    if (DEBUG || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      view.getOverlay().remove(badgeDrawable);
    }
  }

  public static void updateBadgeBounds(BadgeDrawable badge, View anchor, FrameLayout customBadgeParent) {
    Rect rect = new Rect();
    // getDrawingRect gives the anchor's visible area in its own coordinates, including its scroll
    // offset, and the badge takes that as its bounds.
    anchor.getDrawingRect(rect);
    badge.setBounds(rect);
    badge.updateBadgeCoordinates(anchor, customBadgeParent);
  }

  public static void setRectFromCenter(Rect rect, float cx, float cy, float halfWidth, float halfHeight) {
    // The casts to int truncate toward zero. For example, cx = 10.7 with halfWidth = 3 gives left
    // 7 and right 13, and a negative value such as -2.5 becomes -2.
    int left = (int) (cx - halfWidth);
    int top = (int) (cy - halfHeight);
    int right = (int) (cx + halfWidth);
    int bottom = (int) (cy + halfHeight);
    rect.set(left, top, right, bottom);
  }
}
