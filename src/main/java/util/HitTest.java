package util;

import dialog.Button2;

/**
 * Tap tests in the 480x800 game space. A disabled button is never hit; its enabled flag plays
 * no part.
 */
public class HitTest {
    public static boolean contains(Button2 button, float x, float y) {
        return !button.disabled && isInside(button.posX, button.posY, button.width, button.height, x, y);
    }

    public static boolean isHit(Button2 button, float x, float y) {
        return contains(button, x, y);
    }

    public static boolean isTapped(Button2 button, float x, float y) {
        return contains(button, x, y);
    }

    public static boolean isInside(int left, int top, int width, int height, float x, float y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
