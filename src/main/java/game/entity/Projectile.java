/*
 * Holds a projectile's position, velocity and sprite animation, which subclasses move in update.
 * loadProperties loads the named animation set and falls back to the arrow set. Once dying is set,
 * advanceAnimation clears alive when the running animation completes a cycle. tryReflect lets a
 * struck entity with a reflection flag bit turn the projectile back and take ownership of it.
 */
package game.entity;

import java.util.List;

import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.item.ProjectileWeapon;
import game.render.AnimFrame;

/**
 * Base class for launched projectiles, tracking position, motion and render state.
 */
public abstract class Projectile {

    public int frameHeight;
    /**
     * BoltProjectile and SeekingProjectile start at 0 and run their hit checks only in that state.
     */
    public int state;
    protected ProjectileWeapon projectileType;
    protected Creature owner;
    public boolean alive;
    public int frameWidth;
    public int frameTick;
    public Entity target;
    public int frameCountdown;
    /**
     * Degrees from MathUtil.angleDegrees of the velocity, recomputed on each reflection.
     */
    public float angle;
    public AnimFrame[] frames;
    public int frameIndex;
    public boolean reflected;
    /**
     * Number of reflections; reflected flips on each one, so it is true after an odd count.
     */
    public int reflectCount;
    public boolean dying;
    public double posX;
    public double posY;
    public double velX;
    public double velY;

    protected void loadProperties(String propertyFileName, ServiceLocator game) {
        try {
            game.getResourceLoader().load(propertyFileName);
            List<AnimFrame> props = game.getAnimationLibrary()
                    .getAnimations(propertyFileName);
            frames = props.toArray(new AnimFrame[props.size()]);

            // Setting -1 forces setAnimation to initialise the default animation.
            frameIndex = -1;
            setAnimation("default");
        } catch (Exception e) {
            try {
                // Any failure, including a missing animation list, falls back to the arrow
                // animations; a failure there becomes a RuntimeException naming the requested
                // file.
                game.getResourceLoader().load("projectile/arrow");
                List<AnimFrame> props = game.getAnimationLibrary()
                        .getAnimations("projectile/arrow");
                frames = props.toArray(new AnimFrame[props.size()]);

                frameIndex = -1;
                setAnimation("default");
            } catch (Exception sub) {
                throw new RuntimeException(
                        propertyFileName + ": Default properties are missing!");
            }
        }
    }

    // True if the projectile was reflected back by the entity, which then becomes its owner
    protected boolean tryReflect(Entity monster) {
        int chance = 0;
        // Only the highest set bit counts, because the bits are tested from 75 down to 25, so an
        // entity with all three bits gets 75.
        if ((0x1000000000L & monster.flags) != 0) {
            chance = 75;
        } else if ((0x800000000L & monster.flags) != 0) {
            chance = 50;
        } else if ((0x400000000L & monster.flags) != 0) {
            chance = 25;
        }

        if (MathUtil.nextIntBelow(100) < chance) {
            reflected = !reflected;
            reflectCount++;

            // Reverse direction
            velX *= -1;
            velY *= -1;

            // Recalculate the angle
            angle = MathUtil.angleDegrees(velX, velY);

            // The reflecting entity becomes the owner
            this.owner = (Creature) monster;
            owner.currentAction = this;

            return true;
        }

        return false;
    }

    public void setAnimation(String action) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].getName().equalsIgnoreCase(action)) {
                if (frameIndex != i) {
                    frameIndex = i;
                    frameTick = 0;

                    frameCountdown = frames[frameIndex].getDuration(frameTick);

                    frameWidth = frames[frameIndex].width;
                    frameHeight = frames[frameIndex].height;
                }
                return;
            }
        }
    }

    public void advanceAnimation(boolean isPaused) {
        if(isPaused) {
            return;
        }

        frameCountdown--;
        if(frameCountdown <= 0) {
            frameTick++;
            if(frameTick >= frames[frameIndex].getFrameCount()) {
                frameTick = 0;
                // A full cycle completed while dying ends the projectile, so the dying animation
                // shows only once.
                if (dying) {
                    alive = false;
                }
            }

            frameCountdown = frames[frameIndex].getDuration(frameTick);

            frameWidth = frames[frameIndex].width;
            frameHeight = frames[frameIndex].height;
        }
    }

    public abstract void update();

    public int getFrameId() {
        return frames[frameIndex].getFrameId(frameTick);
    }

}
