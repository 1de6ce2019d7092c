package dungeon;

/**
 * A position: pixels in paths (48 per tile), screen pixels in the screens.
 */
public class Point {
    public int x;
    public int y;
}
