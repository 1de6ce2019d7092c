/*
 * Tests line of sight between entities and casts rays around the player, all in pixels over
 * 48-pixel tiles. isPathClear and canReach step from one tile centre to another, 12 pixels split
 * between x and y at a time. They fail on an unwalkable sample, or on a tile that an entity from a
 * list occupies. The two differ in which list blocks, and canReach adds distance and adjacency
 * rules. revealAround makes entities in a screen window visible, then casts 16 rays that mark map
 * pixels as seen.
 */
package app.pathing;

import dungeon.DungeonManager;
import dungeon.TileMap;
import app.entities.Door;
import game.entity.Entity;
import game.entity.Player2;

import java.util.List;

public class PathChecker {

    public static boolean isPathClear(Entity a, Entity b) {
        DungeonManager dungeon = a.context.getDungeon();
        TileMap map = dungeon.getMap();
        List<Entity> entities = dungeon.getTargetableEntities();
        // Adding half a tile moves from the tile's top-left corner to its centre.
        int ax = a.posX + 48 / 2;
        int ay = a.posY + 48 / 2;
        int bx = b.posX + 48 / 2;
        int by = b.posY + 48 / 2;
        int dx = bx - ax;
        int dy = by - ay;
        // Dividing by the Manhattan distance makes |gx|+|gy| equal 12. For dx=96, dy=0 this gives
        // gx=12, and the loop samples 12, 24 … 84 pixels ahead (7 samples), stopping within one
        // step of the target centre. If both centres coincide, the steps are NaN, both tests below
        // are false, and the result is true.
        double distance = Math.abs(dx) + Math.abs(dy);
        double ux = dx / distance;
        double uy = dy / distance;
        double gx = ux * 12;
        double gy = uy * 12;
        double px = ax;
        double py = ay;
        while (true) {
            if (Math.abs(px - bx) > Math.abs(gx) || Math.abs(py - by) > Math.abs(gy)) {
            } else {
                break;
            }
            px += gx;
            py += gy;
            if (!map.isWalkable((int) px, (int) py)) {
                return false;
            }
            // Snaps the sample to its tile origin, which is then compared with entity positions
            // exactly.
            int rx = ((int) (px / 48)) * 48;
            int ry = ((int) (py / 48)) * 48;
            for (Entity e : entities) {
                // Neither endpoint can block its own line.
                if (!e.id.equals(a.id) && !e.id.equals(b.id)) {
                    if (e.posX == rx && e.posY == ry) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean canReach(Entity from, Entity to) {
        // Caps the straight-line distance at 600 pixels, which is 12.5 tiles.
        if (MathUtil.entityDistance(from, to) > 600) {
            return false;
        }
        if (to.type == 19) {
            return false;
        }
        // Being within one tile on both axes, diagonals included, counts as reachable without
        // tracing a line.
        if (Math.abs(from.posX - to.posX) <= 48 && Math.abs(from.posY - to.posY) <= 48) {
            return true;
        }
        DungeonManager dungeon = from.context.getDungeon();
        TileMap map = dungeon.getMap();
        List<Door> chests = dungeon.getChests();

        int ax = from.posX + 48 / 2;
        int ay = from.posY + 48 / 2;
        int bx = to.posX + 48 / 2;
        int by = to.posY + 48 / 2;
        int dx = bx - ax;
        int dy = by - ay;
        double distance = Math.abs(dx) + Math.abs(dy);
        double ux = dx / distance;
        double uy = dy / distance;
        double gx = ux * 12;
        double gy = uy * 12;
        double px = ax;
        double py = ay;
        while (true) {
            if (Math.abs(px - bx) > Math.abs(gx) || Math.abs(py - by) > Math.abs(gy)) {
            } else {
                break;
            }
            px += gx;
            py += gy;
            if (!map.isWalkable((int) px, (int) py)) {
                return false;
            }
            int rx = ((int) (px / 48)) * 48;
            int ry = ((int) (py / 48)) * 48;
            // Only entities from getChests block here, and the target is skipped, but the source
            // entity is not.
            for (Entity e : chests) {
                if (e.id.equals(to.id)) continue;
                if (e.posX == rx && e.posY == ry) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void revealAround(Player2 player, List<Door> chests) {
        DungeonManager dungeon = player.context.getDungeon();
        TileMap map = dungeon.getMap();

        // The window starts one tile left of and above the scroll position and spans 11 tiles
        // across and 13 down. A hidden entity inside it becomes visible only if its tile is
        // passable.
        int spawnX = 48;
        int spawnY = 48;
        int spawnWidth = 48 * 11;
        int spawnHeight = 48 * 13;
        int minX = map.getScrollX() - spawnX;
        int minY = map.getScrollY() - spawnY;
        int maxX = minX + spawnWidth;
        int maxY = minY + spawnHeight;

        for (Entity e : chests) {
            if (!e.visible && map.getTile(e.posX / 48, e.posY / 48).passable) {
                if (e.posX >= minX && e.posX < maxX && e.posY >= minY && e.posY < maxY) {
                    e.visible = true;
                }
            }
        }

        int ax = player.posX + 48 / 2;
        int ay = player.posY + 48 / 2;

        // cast 16 rays around the player, marking tiles as seen until a wall or a chest is hit
        for (double a = 0; a < 360; a += (360.0 / 16)) {
            double radians = Math.toRadians(a);

            // Rotates the vector (0,12) by the angle, so at 0° each step moves 12 pixels along +y.
            double x2 = Math.cos(radians) * 0 - Math.sin(radians) * 12;
            double y2 = Math.sin(radians) * 0 + Math.cos(radians) * 12;
            // Depth is the larger step component: 12 at 0° and about 8.49 at 45°. Because l is an
            // int, l += depth truncates to 8 at 45°, which gives 75 samples within the 600 budget
            // instead of 50.
            double depth = Math.max(Math.abs(x2), Math.abs(y2));

            boolean pathHit = false;
            double px = ax;
            double py = ay;
            for (int l = 0; !pathHit && l < 12 * 50; l += depth) {
                int posX = (int) px;
                int posY = (int) py;
                // Marking happens before the walkable test, so the first wall pixel a ray hits is
                // also marked seen.
                map.markSeen(posX, posY);
                if (!map.isWalkable(posX, posY)) {
                    break;
                }

                int tx = posX / 48;
                int ty = posY / 48;
                int x = tx * 48;
                int y = ty * 48;
                // The first listed entity on the sample's tile is revealed and ends this ray.
                for (Entity e : chests) {
                    if (e.posX == x && e.posY == y) {
                        e.visible = true;
                        pathHit = true;
                        break;
                    }
                }
                px += x2;
                py += y2;
            }
        }
    }
}
