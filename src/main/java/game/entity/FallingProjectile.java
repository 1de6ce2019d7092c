/*
 * Flies and hits like SeekingProjectile but spins its sprite, adding 18 degrees to angle after
 * each update until the dying animation begins.
 */
package game.entity;

import game.item.ProjectileWeapon;

public class FallingProjectile extends SeekingProjectile {
    @Override
    public void update() {
        super.update();

        if (!dying) {
            angle += 18;
        }
    }
    public FallingProjectile(String propertyFileName, Creature owner, ProjectileWeapon projectileType, int posX, int posY, int targetX, int targetY) {
        super(propertyFileName, owner, projectileType, posX, posY, targetX, targetY);
    }
}
