package dungeon;

import java.util.ArrayList;
import java.util.List;

/**
 * A doorway tile in a room wall. cells hold the corridor leading away from it; a secret
 * connector gets a hidden door.
 */
public class Connector {
    public int x;
    public int y;
    public boolean secret;
    public boolean horizontal;
    public List<ConnectorTile> cells = new ArrayList<ConnectorTile>();
}
