package dungeon;

import java.util.List;

import org.w3c.dom.Element;

import app.entities.Door;
import app.pathing.XmlUtil;
import game.entity.Creature;
import game.entity.Projectile;

/**
 * The tile grid of one floor: 150 by 150 tiles of 48 pixels. Callers pass pixel positions to the
 * walkability, visibility and clipping checks, and tile indices to getTile and setTile. The
 * extents (left, top, right, bottom) bound the camera; they start as the whole floor and the town
 * narrows them to the house while the player is inside it.
 */
public class TileMap {
    public static final int SIZE = 150;
    public static final int TILE = 48;
    // how far in tiles the player sees around itself
    private static final int VIEW_RANGE = 6;

    private final Tile[][] tiles;
    private long seed;
    private int boundsWidth;
    private int boundsHeight;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int scrollX;
    private int scrollY;
    // the largest tile indices written with a non-empty id, so a save only covers the used part
    private int usedWidth;
    private int usedHeight;

    public TileMap() {
        tiles = new Tile[SIZE][SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                tiles[y][x] = new Tile();
            }
        }
    }

    /**
     * Off the grid an empty, unseen tile (id 0) is returned, so neighbour checks at the edges
     * need no bounds test.
     */
    public Tile getTile(int x, int y) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return new Tile();
        }
        return tiles[y][x];
    }

    public void setTile(int x, int y, int id) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
            return;
        }
        Tile tile = tiles[y][x];
        tile.tileId = id;
        tile.type = id;
        tile.passable = id >= 6 && id <= 20;
        if (id != 0) {
            usedWidth = Math.max(usedWidth, x + 1);
            usedHeight = Math.max(usedHeight, y + 1);
        }
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    // Extents, in pixels. The width and height of the view are its right and bottom edges.

    public int getWidth() {
        return right;
    }

    public int getHeight() {
        return bottom;
    }

    public void setWidth(int width) {
        right = width;
    }

    public void setHeight(int height) {
        bottom = height;
    }

    /**
     * The bounds are the floor's default extents; the current right edge follows them.
     */
    public void setBoundsWidth(int width) {
        boundsWidth = width;
        right = width;
    }

    public void setBoundsHeight(int height) {
        boundsHeight = height;
        bottom = height;
    }

    public int getMinX() {
        return left;
    }

    public int getMinY() {
        return top;
    }

    public void setMinX(int x) {
        left = x;
    }

    public void setMinY(int y) {
        top = y;
    }

    public void setMaxX(int x) {
        right = x;
    }

    public void setMaxY(int y) {
        bottom = y;
    }

    public void setLeft(int x) {
        left = x;
    }

    public void setTop(int y) {
        top = y;
    }

    public void setRight(int x) {
        right = x;
    }

    public void setBottom(int y) {
        bottom = y;
    }

    public int getDefaultLeft() {
        return 0;
    }

    public int getDefaultTop() {
        return 0;
    }

    public int getDefaultRight() {
        return boundsWidth;
    }

    public int getDefaultBottom() {
        return boundsHeight;
    }

    public boolean isOutsideExtents(int x, int y) {
        return x < left || y < top || x >= right || y >= bottom;
    }

    // Camera: the top left pixel of the view. A screen position plus the offset is a map position.

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollX(int x) {
        scrollX = x;
    }

    public void setScrollY(int y) {
        scrollY = y;
    }

    public int getOffsetX() {
        return getScrollX();
    }

    public int getOffsetY() {
        return getScrollY();
    }

    /**
     * No focus point is kept, so the map screen centres on the player.
     */
    public int getFocusX() {
        return -1;
    }

    public int getFocusY() {
        return -1;
    }

    // Walkability: floor, road and door tiles (ids 6 to 20); never off the grid.

    public boolean isWalkable(int x, int y) {
        return x >= 0 && y >= 0 && getTile(x / TILE, y / TILE).passable;
    }

    public boolean isPassable(int x, int y) {
        return isWalkable(x, y);
    }

    public boolean isFloor(int x, int y) {
        return isWalkable(x, y);
    }

    public boolean isFloorAt(int x, int y) {
        return isWalkable(x, y);
    }

    public boolean isOpen(int x, int y) {
        return isWalkable(x, y);
    }

    public boolean isValidPosition(int x, int y) {
        return isWalkable(x, y);
    }

    // Visibility

    public void markSeen(int x, int y) {
        if (x >= 0 && y >= 0) {
            getTile(x / TILE, y / TILE).seen = true;
        }
    }

    public void revealAll() {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                tiles[y][x].seen = true;
            }
        }
    }

    /**
     * Marks as seen every tile within VIEW_RANGE tiles whose centre can be seen from the centre of
     * the given position. Walls and closed doors stop the sight line but are seen themselves.
     */
    public void revealFrom(int x, int y, List<Door> doors) {
        int cx = x / TILE;
        int cy = y / TILE;
        for (int ty = cy - VIEW_RANGE; ty <= cy + VIEW_RANGE; ty++) {
            for (int tx = cx - VIEW_RANGE; tx <= cx + VIEW_RANGE; tx++) {
                if (tx >= 0 && ty >= 0 && tx < SIZE && ty < SIZE && inSight(cx, cy, tx, ty, doors)) {
                    tiles[ty][tx].seen = true;
                }
            }
        }
    }

    public void updateView(int x, int y, List<Door> doors) {
        revealFrom(x, y, doors);
    }

    private boolean inSight(int cx, int cy, int tx, int ty, List<Door> doors) {
        // four samples per tile along the line between the two tile centres
        int steps = Math.max(Math.abs(tx - cx), Math.abs(ty - cy)) * 4;
        for (int i = 1; i < steps; i++) {
            int px = cx * TILE + TILE / 2 + (tx - cx) * TILE * i / steps;
            int py = cy * TILE + TILE / 2 + (ty - cy) * TILE * i / steps;
            int sx = px / TILE;
            int sy = py / TILE;
            if ((sx == cx && sy == cy) || (sx == tx && sy == ty)) {
                continue;
            }
            if (!tiles[sy][sx].passable) {
                return false;
            }
            for (Door door : doors) {
                if (door.active && door.posX == sx * TILE && door.posY == sy * TILE) {
                    return false;
                }
            }
        }
        return true;
    }

    // Clipping

    /**
     * Called once the mover has chosen dirX/dirY: a step onto a tile that is not walkable becomes
     * a zero step.
     */
    public void stepOn(Creature c) {
        if (!isWalkable(c.posX + c.dirX, c.posY + c.dirY)) {
            c.dirX = 0;
            c.dirY = 0;
        }
    }

    public void updateOccupancy(Creature c) {
        stepOn(c);
    }

    /**
     * Called after a projectile has moved: once its centre is over a tile that is not walkable it
     * is put back on the tile it came from and stopped, which starts its dying animation.
     */
    public void updateProjectile(Projectile p) {
        if (isWalkable((int) p.posX + TILE / 2, (int) p.posY + TILE / 2)) {
            return;
        }
        int x = (int) (p.posX - p.velX) + TILE / 2;
        int y = (int) (p.posY - p.velY) + TILE / 2;
        p.posX = x / TILE * TILE;
        p.posY = y / TILE * TILE;
        p.velX = 0;
        p.velY = 0;
    }

    public void trackProjectile(Projectile p) {
        updateProjectile(p);
    }

    public void handleProjectile(Projectile p) {
        updateProjectile(p);
    }

    // Save

    /**
     * The layout comes back from the seed; the save keeps the tile ids (wall and floor variants
     * are drawn from an unseeded source) and what the player has seen. One character a tile, row
     * by row over the used part of the grid.
     */
    public String toXml(int depth) {
        StringBuilder ids = new StringBuilder();
        StringBuilder seen = new StringBuilder();
        for (int y = 0; y < usedHeight; y++) {
            for (int x = 0; x < usedWidth; x++) {
                ids.append((char) ('A' + tiles[y][x].tileId));
                seen.append(tiles[y][x].seen ? '1' : '0');
            }
        }
        return "<map>" + XmlUtil.longElement(depth, "depth")
                + XmlUtil.longElement(usedWidth, "width")
                + XmlUtil.longElement(usedHeight, "height")
                + XmlUtil.element(ids.toString(), "tiles")
                + XmlUtil.element(seen.toString(), "seen") + "</map>";
    }

    /**
     * Restores the tiles written by toXml; a missing element (no save) leaves the map as built.
     */
    public void loadFromXml(Element map) {
        if (map == null) {
            return;
        }
        int width = XmlUtil.getInt("width", map);
        int height = XmlUtil.getInt("height", map);
        String ids = XmlUtil.getText("tiles", map);
        String seen = XmlUtil.getText("seen", map);
        if (ids.length() < width * height || seen.length() < width * height) {
            return;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                setTile(x, y, ids.charAt(i) - 'A');
                tiles[y][x].seen = seen.charAt(i) == '1';
            }
        }
    }
}
