/*
 * Runs an A* search over a 150×150 grid of 48-pixel tiles and turns pixel start and end positions
 * into a list of tile-origin pixel points. findPath first prunes the dungeon's interactable
 * entities into a blocking list. It then expands the current node's neighbours through
 * relaxNeighbor into one shared open list, and uses pickBestNode to choose and close the next
 * node. Once the target tile is closed or the step budget runs out, buildPath follows parent links
 * from the target back towards the start. A score of -1 marks a blocked tile, and such nodes are
 * kept out of the list.
 */
package app.pathing;

import dungeon.DungeonManager;
import dungeon.Point;
import dungeon.TileMap;
import app.entities.Door;
import app.entities.Trap;
import game.entity.Creature;
import game.entity.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AStarPathfinder {

    /**
     * Merges a candidate into the open list. An existing entry for the same tile is re-parented
     * and reopened only when the candidate's score is strictly lower, so on a tie the first route
     * found stays.
     */
    private static void relaxNeighbor(PathNode n, PathNode parent, List<PathNode> openList) {
        // blocked nodes carry a score of -1 and are never added
        if (n.score == -1) {
            return;
        }

        // if the tile is already in the list, keep whichever reaches it with the lower score
        for (PathNode np : openList) {
            if (n.tileX == np.tileX && n.tileY == np.tileY) {
                if (n.score < np.score) {
                    np.score = n.score;
                    np.pathCost = n.pathCost;
                    np.heuristic = n.heuristic;
                    np.closed = false;
                    np.parent = parent;
                }
                return;
            }
        }

        PathNode pn = new PathNode();
        pn.tileX = n.tileX;
        pn.tileY = n.tileY;
        pn.score = n.score;
        pn.pathCost = n.pathCost;
        pn.heuristic = n.heuristic;
        pn.closed = false;
        pn.parent = parent;
        openList.add(pn);
    }

    /**
     * Takes pixel coordinates and divides them by 48 into tiles, so any pixel inside a tile maps
     * to it (for example 100 gives tile 2). Returns an empty list when the open list has no open
     * node left, or when the target tile never entered the list.
     */
    public static List<Point> findPath(int x1, int y1, int x2, int y2, Creature creature, DungeonManager dungeon) {
        List<PathNode> pl = new ArrayList<PathNode>(500);
        final List<Entity> blockList;
        boolean noClip = false;
        TileMap map = dungeon.getMap();

        blockList = dungeon.getInteractables();

        if (creature != null) {
            Iterator<Entity> ie = blockList.iterator();
            // Removal goes through the iterator so the loop can keep walking the same list while
            // dropping entries.
            while (ie.hasNext()) {
                Entity e = ie.next();
                if (e.type == 1) {
                    ie.remove();
                } else if (e.type == 8) {
                    ie.remove();
                } else if (e.type == 19) {
                    // only doors of type 1 keep blocking, and only creatures without flag 0x2000000
                    if (!(((Door) e).doorType == 1 && (creature.flags & 0x2000000L) == 0L)) {
                        ie.remove();
                    }
                } else if (e.type == 21) {
                    if (creature.type == 0) {
                        Trap trap = (Trap) e;
                        if (!trap.visible) {
                            ie.remove();
                        }
                    }
                } else if (e.type == 29 && e.posX == x2 && e.posY == y2) {
                    ie.remove();
                }
            }
            // Setting this flag allows diagonal steps and keeps the step budget fixed at 100.
            noClip = true;
        }
        int sx = x1;
        int sy = y1;
        int ex = x2;
        int ey = y2;
        x1 = x1 / 48;
        y1 = y1 / 48;
        x2 = x2 / 48;
        y2 = y2 / 48;
        // Grid bound in tiles, so neighbours outside 0..149 on either axis are skipped.
        int size = 150;

        // The start node has no parent, and that null parent is what ends buildPath's walk. This
        // node object itself is never put in the open list.
        PathNode hunter = new PathNode();
        hunter.tileX = x1;
        hunter.tileY = y1;

        // the search is capped at 100 steps only when a creature is given
        int limitSize = 100;
        for (int l = 0; l < limitSize; l++) {
            // Visits the full 3×3 block, including the current tile itself, and a diagonal step
            // costs the same 10 as a straight one.
            for (int y = -1; y < 2; y++) {
                for (int x = -1; x < 2; x++) {
                    PathNode n = new PathNode();
                    n.tileX = hunter.tileX + x;
                    n.tileY = hunter.tileY + y;
                    boolean hasEntity;
                    // diagonal neighbours are only considered when a creature is given
                    if (noClip || !((x == -1 && y == -1 || x == 1 && y == -1 || x == 1 && y == 1 || x == -1 && y == 1))) {
                        if (n.tileX < 0 || n.tileX >= size || n.tileY < 0 || n.tileY >= size) {
                            continue;
                        }
                        n.pathCost = 10;
                        // Cost so far grows by 10 per step, so a tile three steps from the start
                        // costs 30.
                        n.pathCost = hunter.pathCost + 10;
                        hasEntity = false;
                        for (Entity e : blockList) {
                            if (!e.active) {
                                continue;
                            }
                            // an entity standing on the destination does not block
                            if (e.posX == ex && e.posY == ey) {
                                continue;
                            }
                            // Entity positions must equal a tile origin exactly to block, so an
                            // entity off the 48-pixel grid never blocks.
                            if (e.posX == n.tileX * 48 && e.posY == n.tileY * 48) {
                                hasEntity = true;
                                break;
                            }
                        }
                    } else {
                        hasEntity = true;
                    }
                    if (!hasEntity && map.isWalkable(n.tileX * 48, n.tileY * 48)) {
                        // Uses the Manhattan distance in tiles times 10. From tile (2,3) to target
                        // (5,7) this gives 10*(3+4)=70, and the score is pathCost + 70.
                        n.heuristic = 10 * (Math.abs(n.tileX - x2) + Math.abs(n.tileY - y2));
                        n.score = n.pathCost + n.heuristic;
                    } else {
                        //make sure it gets assigned a score of -1, so its ignored
                        n.score = -1;
                        n.pathCost = -1;
                        n.heuristic = -1;
                    }
                    relaxNeighbor(n, hunter, pl);
                }
            }
            //set current node as closed.
            hunter = pickBestNode(pl);
            // A null result means no open, unblocked node remains, so no route exists.
            if (hunter == null) {
                return new ArrayList<Point>();
            }
            hunter.closed = true;

            if (hunter.tileX == x2 && hunter.tileY == y2) {
                break;
            } else {
                // Without a creature the budget grows by one on each step that misses the target.
                // The loop then ends only on reaching the target or on running out of open nodes.
                if (!noClip) {
                    limitSize++;
                }
            }

        }
        // If the budget ran out, the target tile may still be in the open list from an earlier
        // expansion, and a route to it is then returned.
        List<Point> points = buildPath(x2, y2, pl);

        int x = sx;
        int y = sy;
        for (Point p : points) {
            boolean adjacent = Math.abs(x - p.x) <= 48 && Math.abs(y - p.y) <= 48;
            x = p.x;
            y = p.y;
        }
        return points;
    }

    /**
     * Following parents from the target gives the points in target-first order, hence the
     * reversal. The parentless start node is left out, so the list begins with the first step.
     */
    private static List<Point> buildPath(int x2, int y2, List<PathNode> pl) {
        List<Point> points;
        points = new ArrayList<Point>();
        for (PathNode n : pl) {

            if (n.tileX == x2 && n.tileY == y2) {
                //add the whole path from the parent node
                PathNode pn = n;
                while (pn.parent != null) {

                    Point p = new Point();
                    p.x = pn.tileX * 48;
                    p.y = pn.tileY * 48;
                    points.add(p);
                    pn = pn.parent;
                }
                Collections.reverse(points);
                break;
            }
        }
        return points;
    }

    /**
     * Returns the open, unblocked node with the lowest score, or null when none remains. The
     * strict < keeps the earliest-listed node when scores tie.
     */
    private static PathNode pickBestNode(List<PathNode> pl) {
        //first pick a node that has not been closed yet.
        //then pick the path with the shortest distance
        PathNode pn = null;
        int score = -1;
        for (PathNode n : pl) {
            if (!n.closed && n.heuristic != -1 && (score == -1 || n.score < score)) {
                score = n.score;
                pn = n;
            }
        }
        return pn;
    }
}
