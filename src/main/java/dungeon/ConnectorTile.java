package dungeon;

/**
 * One corridor tile. A horizontal run gets walls above and below, a vertical one left and right.
 */
public class ConnectorTile {
    public int x;
    public int y;
    public boolean horizontal;
}
