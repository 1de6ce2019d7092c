package collision;

import game.entity.Entity;
import game.entity.Projectile;

/**
 * Axis-aligned box tests. Boxes are x, y, width, height; touching edges do not overlap.
 */
public final class CollisionUtil {

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * The entity fills its 48 pixel tile; the projectile's frame is centred on the middle of the
     * 48 pixel cell at its position.
     */
    public static boolean intersects(Entity e, Projectile p) {
        int x = (int) p.posX + 24 - p.frameWidth / 2;
        int y = (int) p.posY + 24 - p.frameHeight / 2;
        return rectsOverlap(e.posX, e.posY, 48, 48, x, y, p.frameWidth, p.frameHeight);
    }

    public static boolean isHit(Entity e, Projectile p) {
        return intersects(e, p);
    }
}
