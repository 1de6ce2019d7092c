package game.entity;

import java.util.List;

import app.entities.Door;
import app.pathing.MathUtil;
import dungeon.DungeonManager;
import game.item.ProjectileWeapon;

/**
 * Projectile flying in a straight line that hits the player, monsters or doors on its tile, and expires after a
 * limited lifetime.
 */
public class SeekingProjectile extends Projectile {

    private int lifetime;

    @Override
    public void update() {
        // Moves before any check, so hit tests use the new position.
        posX += velX;
        posY += velY;

        DungeonManager inputManager = owner.context.getDungeonManager();
        inputManager.getMap().updateProjectile(this);

        // 120 updates at 14 pixels each is at most 1680 pixels, or 35 tiles of 48.
        lifetime--;
        if (lifetime <= 0) {
            alive = false;
            return;
        }

        // A stopped projectile dies
        if (velX == 0 && velY == 0) {
            setAnimation("dying");
            dying = true;
        } else if (state == 0) {
            // Rounds to the nearest tile origin: posX 70 gives (94 / 48) * 48 = 48, and posX 72
            // gives (96 / 48) * 48 = 96.
            int tempX = (((int) posX + 24) / 48)
                    * 48;
            int tempY = (((int) posY + 24) / 48)
                    * 48;

            Entity player = inputManager.getPlayer();
            // A projectile owned by the player does not hit the player
            if (owner.type != 0 && player.posX == tempX && player.posY == tempY) {
                if (!tryReflect(player)) {
                    target = player;
                } else {
                    // Extend lifetime of arrow to allow a miss to reflect back to the owner
                    lifetime = 120;
                }
                return;
            }

            List<Entity> monsters = inputManager.getEntities();
            for (Entity m2 : monsters) {
                // Skip the owner and inactive entities
                if (owner.id.equals(m2.id) || !m2.active || m2.posX != tempX || m2.posY != tempY) {
                    continue;
                }

                // A stopped projectile enters its dying animation on the next update.
                if (m2.type == 19) {
                    // Embedded in door
                    velX = 0;
                    velY = 0;
                    return;
                } else if (m2.type == 1) {
                    if (!tryReflect(m2)) {
                        target = m2;
                    } else {
                        // Extend lifetime of arrow to allow a miss to reflect back to the owner
                        lifetime = 120;
                    }
                    return;
                }
            }
        } else if (state == 2) {
            // Fail safe
            if (lifetime > 15) {
                lifetime = 15;
            }

            int tempX = (((int) posX + 24) / 48)
                    * 48;
            int tempY = (((int) posY + 24) / 48)
                    * 48;

            // In state 2 only the manager's chests stop the projectile, and it sets no target.
            List<Door> mapChests = inputManager.getChests();
            for (Door m2 : mapChests) {
                if (m2.active && m2.posX == tempX && m2.posY == tempY) {
                    // Embedded in door
                    velX = 0;
                    velY = 0;
                }
            }
        }
    }

    /**
     * Velocity is scaled so that |velX| + |velY| = 14, or 0 when the target is the start point, which
     * stops the projectile so it dies at once. A target 30 right and 40 down gives (6, 8).
     * The owner's context supplies the animations, so owner must be set first.
     */
    public SeekingProjectile(String propertyFileName, Creature owner, ProjectileWeapon projectileType, int posX, int posY, int targetX, int targetY) {
        this.owner = owner;

        this.posX = posX;
        this.posY = posY;

        this.projectileType = projectileType;

        // Determine direction
        velX = (double) targetX - posX;
        velY = (double) targetY - posY;

        double factor = Math.abs(velX) + Math.abs(velY);
        if (factor != 0) {
            velX /= factor;
            velY /= factor;
        }
        velX *= 14;
        velY *= 14;

        angle = MathUtil.angleDegrees(velX, velY);
        alive = true;
        lifetime = 120;

        state = 0;

        // Load the animation data
        loadProperties(propertyFileName, owner.context);
    }
}
