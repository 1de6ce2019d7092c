/*
 * Moves a bolt a fixed step each update and, while state is 0, checks the 48-pixel tile nearest
 * its position for the player (who must also pass CollisionUtil.isHit) or an active entity. On a
 * hit it records the target, plays a sound, registers the hit with the session and calls die. die
 * zeroes the velocity, so each later update calls die again until Projectile.advanceAnimation
 * finishes the dying animation and clears alive.
 */
package game.entity;

import java.util.List;

import app.pathing.MathUtil;
import collision.CollisionUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;

public class BoltProjectile extends Projectile {

    private final ServiceLocator context;

    public BoltProjectile(int x, int y, int targetX, int targetY, ServiceLocator context) {

        this.context = context;

        posX = x;
        posY = y;

        // Determine direction
        velX = (double) targetX - x;
        velY = (double) targetY - y;

        // Dividing by |dx| + |dy| and then multiplying by 14 makes the two steps sum to 14 in
        // size: aiming 30 right and 40 down gives factor 70 and velocity (6, 8).
        double factor = Math.abs(velX) + Math.abs(velY);
        velX /= factor;
        velY /= factor;
        velX *= 14;
        velY *= 14;

        angle = MathUtil.angleDegrees(velX, velY);
        alive = true;

        state = 0;

        // Load the animation data
        loadProperties("projectile/bolt", context);
    }

    private void die() {
        velX = 0;
        velY = 0;

        setAnimation("dying");

        dying = true;
    }

    @Override
    public void update() {
        posX += velX;
        posY += velY;

        DungeonManager inputManager = context.getDungeonManager();
        inputManager.getMap().updateProjectile(this);

        if (velX == 0 && velY == 0) {
            die();
        } else if (state == 0) {
            // Rounds to the nearest tile corner: posX 70 gives (70 + 24) / 48 = 1, so tile x is
            // 48.
            int tempX = (((int) posX + 24) / 48)
                    * 48;
            int tempY = (((int) posY + 24) / 48)
                    * 48;

            Entity player = inputManager.getPlayer();
            if (player.posX == tempX && player.posY == tempY && CollisionUtil.isHit(player, this)) {
                target = player;

                die();
                context.getSoundManager().play(
                        "sound/237927__foolboymedia__messy-splat-3.ogg");
                inputManager.getSession().registerHit();
            }

            List<Entity> monsters = inputManager.getEntities();
            for (Entity m : monsters) {
                if (!m.active || m.posX != tempX || m.posY != tempY) {
                    continue;
                }

                if (m.type == 1) {
                    target = m;

                    die();
                    context.getSoundManager().play(
                            "sound/237927__foolboymedia__messy-splat-3.ogg");
                    inputManager.getSession().registerHit();
                }else if(m.type == 19) {
                    die();
                }
            }
        }
    }

}
