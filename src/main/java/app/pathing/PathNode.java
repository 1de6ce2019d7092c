/*
 * Holds the search state for AStarPathfinder: tile, costs, closed flag and parent link.
 */
package app.pathing;

class PathNode {
    boolean closed;
    int tileX;
    int tileY;
    int score;
    int pathCost;
    int heuristic;
    PathNode parent;
}
