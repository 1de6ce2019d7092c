package input;

/**
 * One touch sample. GameView fills x, y (and startX, startY on a press) in the 480x800 game
 * space. Pointer.getTouch hands the screens one Touch per frame: x, y is the press of this frame
 * and the drag fields the latest finger position while it is down, each -500 when there is none.
 * The screens read these under several names, so each name is kept as its own field.
 */
public class Touch {
    public int x;
    public int y;
    public int startX;
    public int startY;
    public boolean moving;

    // Same values as x and y.
    public int tapX;
    public int tapY;

    // The latest position of the finger this frame.
    public int dragX;
    public int dragY;
    public int currentX;
    public int currentY;
    public int screenX;
    public int screenY;
    public int rawX;
    public int rawY;
}
