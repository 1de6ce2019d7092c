/*
 * Makes a bolas: a throwing weapon with grab chance 75 and weight 0.5, usable by types 5 and 8.
 * Those types are added to the empty set that the ThrowingWeapon constructor has just created.
 */
package game.item;

import app.game.GameState;
import app.pathing.Localizer;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;

public class Bolas extends ThrowingWeapon {
    public Bolas(ServiceLocator context) {
        super("bolas", "projectile/bolas", "", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("a bolas");
        title = englishLanguage.translate("Bolas");
        description = englishLanguage.translate("Temporarily prevents the target from moving. Target can still attack adjacent enemies");
        weight = 0.5;
        grabChance = 75;
        availableToTypes.add(5);
        availableToTypes.add(8);
    }

    @Override
    public void act() {

    }

    /**
     * Unlike ThrowingWeapon.use, this does not copy the player's level onto the item. It only
     * closes the HUD, sets the session score to 1 and passes itself to the player's targeting,
     * always returning true.
     */
    @Override
    public boolean use() {
        DungeonManager dungeon = context.getDungeon();
        GameState session = dungeon.getSession();
        context.getHud().dismiss();
        Player2 p = dungeon.getPlayer();
        session.setScore(1);
        p.beginTargeting(this);
        return true;
    }
}
