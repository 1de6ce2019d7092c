/*
 * Checks that BadgeUtils attaches a badge to an anchor view and removes it again, both into a
 * given parent and onto the anchor itself, and that badges saved by id come back under the same
 * ids. Both tests run under Robolectric on the test application.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View anchor() {
        View anchor = new View(app);
        // The badge takes its bounds from this layout, so the assertion after attaching expects
        // the same 0,0,100,50 rectangle.
        anchor.layout(0, 0, 100, 50);
        return anchor;
    }

    @Test
    public void badgeAttachesAndDetaches() {
        View anchor = anchor();
        FrameLayout parent = new FrameLayout(app);
        BadgeDrawable badge = BadgeDrawable.create(app, new BadgeState.State());
        BadgeUtils.attachBadge(badge, anchor, parent);
        assertEquals(new Rect(0, 0, 100, 50), badge.getBounds());
        // With a FrameLayout parent the badge becomes that parent's foreground, and detaching must
        // leave the foreground empty.
        assertSame(badge, parent.getForeground());
        BadgeUtils.detachBadge(badge, anchor);
        assertNull(parent.getForeground());

        // Without a custom parent the badge goes on the anchor's overlay.
        BadgeUtils.attachBadge(badge, anchor, null);
        // A set callback shows the badge is hooked to a view while attached; it must be null again
        // once detached.
        assertNotNull(badge.getCallback());
        BadgeUtils.detachBadge(badge, anchor);
        assertNull(badge.getCallback());
    }

    @Test
    public void savedBadgesComeBackUnderTheirIds() {
        SparseArray<BadgeDrawable> badges = new SparseArray<>();
        badges.put(4, BadgeDrawable.create(app, new BadgeState.State()));
        // The null entry checks that an id with no badge survives the round trip through the map.
        badges.put(9, null);
        SparseArray<BadgeDrawable> restored = BadgeUtils.createBadgeDrawables(app, BadgeUtils.toBadgeMap(badges));
        assertEquals(2, restored.size());
        assertNotNull(restored.get(4));
        // SparseArray keeps its keys in ascending order, so index 1 holds id 9 and index 0 holds
        // id 4.
        assertEquals(9, restored.keyAt(1));
        assertNull(restored.valueAt(1));
    }
}
