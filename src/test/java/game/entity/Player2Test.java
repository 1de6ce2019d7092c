/*
 * Creates a player of each type 0 through 8 on one shared game, changes its appearance, money and
 * defeated uniques, writes it to XML and loads it back. The loaded player is then compared on
 * class, type, hit points, mana, money, strength, property file, the recorded unique and the ids
 * of template and projectile weapon.
 */
package game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.pathing.XmlUtil;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class Player2Test {

    @Test
    public void eachClassIsCreatedSavedAndLoadedAgain() throws Exception {
        ServiceLocator game = Game.create();
        for (int type = 0; type <= 8; type++) {
            Player2 player = Player2.createOfType(type, game);
            // Each type replaces the previous player on the shared game's dungeon manager before
            // it is saved and loaded.
            game.getDungeonManager().setPlayer(player);
            player.setAppearance(true, false);
            player.addMoney(7);
            player.addDefeatedUnique("Grukk", false);

            // The save writes the inventory first and the player after it; loading reads them in
            // the same order, so equipped items are found by id.
            Player2 loaded = Player2.loadFromXml(XmlUtil.parseXml(player.toXml()).getDocumentElement(), game);

            assertSame(player.getClass(), loaded.getClass());
            assertEquals(type, loaded.playerType);
            assertEquals(player.hp, loaded.hp);
            assertEquals(player.maxHp, loaded.maxHp);
            assertEquals(player.mp, loaded.mp);
            assertEquals(player.getMoney(), loaded.getMoney());
            assertEquals(player.strength, loaded.strength);
            assertEquals(player.propertyFileName, loaded.propertyFileName);
            assertEquals(player.hasDefeatedUnique("Grukk"), loaded.hasDefeatedUnique("Grukk"));
            // Some types may have no template or projectile weapon, so ids are compared with null
            // standing for none.
            assertEquals(player.template == null ? null : player.template.id,
                    loaded.template == null ? null : loaded.template.id);
            assertEquals(player.projectileWeapon == null ? null : player.projectileWeapon.id,
                    loaded.projectileWeapon == null ? null : loaded.projectileWeapon.id);
        }
    }
}
