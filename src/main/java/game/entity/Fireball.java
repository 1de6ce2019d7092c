/*
 * A projectile that flies in a straight line toward a point given at construction and stops when
 * it meets the player or an entity. On the update after it stops it explodes once, damaging every
 * type-1 entity and the player on the 48-unit grid of a square around it, and placing flame
 * decorations on floor tiles. state moves from 0 to 1 at the explosion, so the blast happens only
 * once.
 */
package game.entity;

import java.util.HashSet;
import java.util.Set;

import collision.CollisionUtil;

import dungeon.DungeonManager;
import dungeon.TileMap;

import game.item.ProjectileWeapon;

import game.render.MessageRenderer;

import app.pathing.MathUtil;

public class Fireball extends Projectile {
    public Fireball(String animationName, Creature owner,
                    ProjectileWeapon weapon, int startPosX, int startPosY, int targetX, int targetY) {
        this.owner = owner;

        posX = startPosX;
        posY = startPosY;
        projectileType = weapon;

        double xx = targetX - posX;
        double yy = targetY - posY;
        // The distance is Manhattan, so |velX| + |velY| is 14 unless the target is the start point,
        // which leaves the fireball still so it explodes at once. Example: a target 30 right
        // and 10 down gives dist 40, velX 10.5 and velY 3.5.
        double dist = Math.abs(xx) + Math.abs(yy);

        // A zero distance skips the division, leaving both velocities 0.
        if (dist != 0) {
            xx /= dist;
            yy /= dist;
        }

        velX = xx * 14;
        velY = yy * 14;
        angle = MathUtil.angleDegrees(velX, velY);

        alive = true;
        state = 0;

        // Properties are loaded after position and velocity are set, using the owner's context.
        loadProperties(animationName, owner.context);
    }

    @Override
    public void update() {
        posX += velX;
        posY += velY;
        DungeonManager m = owner.context.getDungeonManager();
        // The map is told about the new position on every update, before the explosion check.
        m.getMap().trackProjectile(this);

        // once stopped, explode over the weapon's area
        if (velX == 0 && velY == 0 && state == 0) {
            setAnimation("dying");
            dying = true;
            int damage = MathUtil.nextIntInRange(projectileType.minDamage, projectileType.maxDamage);
            // A set, so an entity found at more than one grid position is damaged only once.
            Set<Entity> targets = new HashSet<>();
            Player2 player = owner.context.getDungeonManager().getPlayer();
            TileMap map = m.getMap();
            int startX = (int) posX;
            int startY = (int) posY;
            MessageRenderer factory = owner.context.getMessageRenderer();

            // The half-width in pixels. Example: area 2 gives 96, so x and y each take 5 values,
            // startX-96 to startX+96 in steps of 48, covering 25 positions.
            int size = (projectileType.area * 48);

            for (int y = startY - size; y <= startY + size; y += 48) {
                for (int x = startX - size; x <= startX + size; x += 48) {
                    for (Entity e : m.getEntities()) {
                        // Positions must match exactly, and startX and startY are truncated from
                        // the double position.
                        if (e.active && e.type == 1 && e.posX == x && e.posY == y) {
                            targets.add(e);
                        }
                    }
                    if (player.posX == x && player.posY == y) {
                        targets.add(player);
                    }
                    if (map.isFloor(x, y)) {
                        // The centre tile gets no extra decoration.
                        if (startX != x || startY != y) {
                            factory.spawnDecoration("decoration/fireball_1", x, y);
                        }
                    }
                }
            }

            for (Entity e : targets) {
                // Damage uses the owner's element, while the sound below uses the weapon's
                // element.
                owner.damage((Creature) e, owner.element, damage);
            }

            switch (projectileType.element) {
                case 1: owner.context.getSoundManager().playSound("sound/244345__blastsmith__musket-explosion.ogg"); break;
                case 2: owner.context.getSoundManager().playSound("sound/Ice_attack_2.ogg"); break;
                case 3: owner.context.getSoundManager().playSound("sound/sparkmakerElectricityDamage02.ogg"); break;
                default: owner.context.getSoundManager().playSound("sound/90143__steamcrafter__steam-burst.ogg");
            }

            state = 1;
            return;
        }

        Player2 player = m.getPlayer();

        // The player is checked only when the owner's type is not 0. Unless the hit is reflected,
        // the fireball snaps to the player and stops, so it explodes there on the next update.
        if (owner.type != 0 && CollisionUtil.intersects(player, this) && !tryReflect(player)) {
            posX = player.posX;
            posY = player.posY;
            velX = 0;
            velY = 0;
            return;
        }

        for (Entity e : m.getEntities()) {
            // The owner is skipped by id. A type-1 hit snaps the fireball onto the entity, while a
            // type-19 hit stops it where it is.
            if (!owner.id.equals(e.id) && e.active && CollisionUtil.intersects(e, this) && !tryReflect(e)) {
                if (e.type == 1) {
                    velX = 0;
                    velY = 0;
                    posX = e.posX;
                    posY = e.posY;
                    return;
                } else if (e.type == 19) {
                    velX = 0;
                    velY = 0;
                    return;
                }
            }
        }
    }
}
