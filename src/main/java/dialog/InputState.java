package dialog;

/**
 * What the player does in the dungeon during one frame, carried by MessageBox. x, y is a press
 * in view coordinates (-500 for none), touchX, touchY a tap on the map (-500 for none); the
 * flags stand for the on-screen controls.
 */
public class InputState {
    public int x;
    public int y;
    public int touchX;
    public int touchY;
    public boolean tapped;
    public boolean stairsTapped;
    public boolean left;
    public boolean right;
    public boolean up;
    public boolean down;
    public boolean search;
    public boolean rest;
    public boolean fire;

    public InputState(int x, int y) {
        this.x = x;
        this.y = y;
        this.touchX = -500;
        this.touchY = -500;
    }
}
