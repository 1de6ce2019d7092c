package dungeon;

/**
 * One map cell. tileId and type hold the same id (0 empty, 1-5 wall, 6-20 walkable floor and
 * road, 21 and up building fronts, signs and obstacles); TileMap.setTile keeps them and passable
 * in step.
 */
public class Tile {
    public int tileId;
    public int type;
    public boolean passable;
    public boolean seen;
}
