package dungeon;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangle of tiles placed by the level generator, with its doorways and obstacles.
 */
public class Room {
    public int x;
    public int y;
    public int w;
    public int h;
    public List<Connector> connectors = new ArrayList<Connector>();
    public List<Spot> spots = new ArrayList<Spot>();
}
