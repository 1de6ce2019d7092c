/*
 * Checks how the game's Pointer reads touches sent to the GameView. The test maps 480x800 layout
 * coordinates to screen pixels and sends synthetic MotionEvents. After each event it reads the
 * Pointer's Touch frame and uses HitTest to see which of two buttons it falls on. It covers a
 * first press, moves and repeated presses during a held gesture, release, the disabled flag, and a
 * cancelled gesture.
 */
package input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GameView;
import com.lorlezo.ddddd.GlHost;
import dialog.Button2;
import util.HitTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class PointerTest {
    private GameView view;
    private float scaleX;
    private float scaleY;

    private void touch(int action, int x, int y) {
        // The half-pixel offset aims at the middle of layout pixel x, y rather than its edge, so
        // converting back cannot land on a neighbour. With scaleX 2, x 150 is sent at 301.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, (x + 0.5f) * scaleX, (y + 0.5f) * scaleY, 0));
    }

    @Test
    public void aTapHitsTheButtonUnderItOnceAndNeverADisabledOne() throws Exception {
        GameHost host = GameHost.start();
        view = host.view;
        DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
        // Screen pixels per layout unit; a 960-pixel-wide screen gives 2.0.
        scaleX = metrics.widthPixels / 480.0f;
        scaleY = metrics.heightPixels / 800.0f;
        Pointer pointer = host.game.getPointer();
        Button2 ok = new Button2(122, 50, true);
        ok.posX = 139;
        ok.posY = 440;
        Button2 other = new Button2(122, 50, true);
        other.posX = 300;
        other.posY = 440;

        // Point 150,460 lies past ok's corner at 139,440 and left of other's x of 300.
        touch(MotionEvent.ACTION_DOWN, 150, 460);
        assertTrue(pointer.isDown());
        Touch frame = pointer.getTouch();
        assertEquals(150, frame.x);
        assertTrue(HitTest.contains(ok, frame.x, frame.y));
        assertFalse(HitTest.contains(other, frame.x, frame.y));

        // moving the finger drags but does not tap again; a second press waits for the release
        touch(MotionEvent.ACTION_MOVE, 320, 460);
        touch(MotionEvent.ACTION_DOWN, 320, 470);
        frame = pointer.getTouch();
        // While the finger stays down, neither the move nor the second press gives a new tap, so x
        // reads -500. The drag keeps the move's 320,460, not the second press's y of 470.
        assertEquals(-500, frame.x);
        assertEquals(320, frame.dragX);
        assertEquals(460, frame.dragY);
        assertFalse(HitTest.contains(other, frame.x, frame.y));
        touch(MotionEvent.ACTION_UP, 320, 460);
        assertFalse(pointer.isDown());
        // Release also resets the drag to -500.
        assertEquals(-500, pointer.getTouch().dragX);

        other.disabled = true;
        touch(MotionEvent.ACTION_DOWN, 320, 460);
        frame = pointer.getTouch();
        assertFalse(HitTest.contains(other, frame.x, frame.y));
        // enabled is not what turns a button off
        other.disabled = false;
        other.enabled = false;
        assertTrue(HitTest.contains(other, frame.x, frame.y));

        // a gesture the system cancels ends the press as a release does, so the next press registers
        touch(MotionEvent.ACTION_UP, 320, 460);
        touch(MotionEvent.ACTION_DOWN, 150, 460);
        assertEquals(150, pointer.getTouch().x);
        touch(MotionEvent.ACTION_CANCEL, 150, 460);
        assertFalse(pointer.isDown());
        // This press comes after the cancel, so it is reported as a new tap at 320.
        touch(MotionEvent.ACTION_DOWN, 320, 470);
        assertEquals(320, pointer.getTouch().x);
    }
}
