package input;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands touches from the UI thread (GameView) to the GL thread (the screens). GameView queues a
 * Touch for each press and each move; getTouch drains the queue once per frame.
 */
public class Pointer {
    private final List<Touch> queue = new ArrayList<>();
    private boolean down;
    private boolean read;

    public synchronized void addTouch(Touch touch) {
        queue.add(touch);
    }

    public synchronized boolean isDown() {
        return down;
    }

    public boolean isActive() {
        return isDown();
    }

    public boolean isTouching() {
        return isDown();
    }

    public boolean isPressed() {
        return isDown();
    }

    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /**
     * Never null. Takes the queued samples up to and including the first press: the press gives
     * x and y, the last sample the drag position. A later press stays queued for the next frame.
     */
    public synchronized Touch getTouch() {
        read = true;
        Touch frame = new Touch();
        frame.x = frame.y = frame.startX = frame.startY = -500;
        int lastX = -500;
        int lastY = -500;
        while (!queue.isEmpty()) {
            Touch touch = queue.get(0);
            if (!touch.moving && frame.x != -500) {
                break;
            }
            queue.remove(0);
            if (!touch.moving) {
                frame.x = touch.x;
                frame.y = touch.y;
                frame.startX = touch.startX;
                frame.startY = touch.startY;
            }
            lastX = touch.x;
            lastY = touch.y;
        }
        frame.tapX = frame.x;
        frame.tapY = frame.y;
        frame.dragX = frame.currentX = frame.screenX = frame.rawX = lastX;
        frame.dragY = frame.currentY = frame.screenY = frame.rawY = lastY;
        return frame;
    }

    public Touch getLastTouch() {
        return getTouch();
    }

    public Touch getTap() {
        return getTouch();
    }

    public Touch poll() {
        return getTouch();
    }

    public synchronized void reset() {
        queue.clear();
    }

    /** Ends a frame: what was queued while the screen took no touches is dropped, not replayed. */
    public synchronized void endFrame() {
        if (!read) {
            reset();
        }
        read = false;
    }
}
