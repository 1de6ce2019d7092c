/*
 * A thrown projectile weapon with type 37 and quantity 1. It is already identified, has the
 * quantity-display bit set, and starts with an empty set of allowed types for subclasses such as
 * Bolas to fill. Using it copies the player's level onto the weapon, closes the HUD, sets the
 * session score to 1 and starts the player's targeting with this item. It saves inside a
 * throwing_weapon tag.
 */
package game.item;

import java.util.HashSet;

import app.game.GameState;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;

public class ThrowingWeapon extends ProjectileWeapon {
    public ThrowingWeapon(String propertyFileName, String weaponEffect, String action, ServiceLocator context) {
        super(propertyFileName, weaponEffect, action, -1, false, context);
        type = 37;
        flags |= 1;
        availableToTypes = new HashSet<>();
        identified = true;
        quantity = 1;
    }

    @Override
    public void act() {

    }

    @Override
    public String toSaveString() {
        return "<throwing_weapon>" + super.toSaveString() + "</throwing_weapon>";
    }

    @Override
    public boolean use() {
        DungeonManager dungeon = context.getDungeon();
        GameState session = dungeon.getSession();
        context.getHud().dismiss();
        Player2 p = dungeon.getPlayer();
        // Copied at each use, so the weapon's level matches the player's current level when it is
        // thrown.
        level = p.level;
        session.setScore(1);
        p.beginTargeting(this);
        return true;
    }

    public ThrowingWeapon(Element e, ServiceLocator context) {
        super(e, context);
    }
}
