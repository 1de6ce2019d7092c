/*
 * Checks that ExpandableViewHelper carries its expanded flag and its component id hint through a
 * Bundle. One helper is put into the expanded state through restoreState and given a hint. Its
 * saveState output is then restored into a fresh helper, which must report both values.
 */
package app.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableViewHelperTest {
    /**
     * A view with no body of its own that adds only the Expandable type, so the helper can be
     * built on a plain View under Robolectric.
     */
    private static final class ExpandableView extends View implements Expandable {
        ExpandableView(Context context) {
            super(context);
        }
    }

    @Test
    public void stateSurvivesASaveAndRestore() {
        Context context = RuntimeEnvironment.getApplication();
        ExpandableViewHelper helper = new ExpandableViewHelper(new ExpandableView(context));
        assertFalse(helper.isExpanded());

        // The helper is expanded by restoring a Bundle whose "expanded" key is true, so this test
        // depends on that key matching the one the helper reads.
        Bundle expanded = new Bundle();
        expanded.putBoolean("expanded", true);
        helper.restoreState(expanded);
        helper.setExpandedComponentIdHint(42);

        ExpandableViewHelper restored = new ExpandableViewHelper(new ExpandableView(context));
        restored.restoreState(helper.saveState());
        assertTrue(restored.isExpanded());
        assertEquals(42, restored.getExpandedComponentIdHint());
    }
}
