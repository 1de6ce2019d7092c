package dungeon;

/**
 * An obstacle tile inside a room.
 */
public class Spot {
    public int x;
    public int y;
}
