/*
 * Checks that a status effect's change to the player is undone when it ends or when effects are
 * cleared, and that saved effects load back as their own classes. setUp gives the player 100 of
 * 100 hit points before each test.
 */
package game.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.pathing.XmlUtil;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import game.entity.Player2;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class StatusEffectTest {
    private ServiceLocator game;
    private Player2 player;

    @Before
    public void setUp() {
        game = Game.create();
        player = game.getDungeonManager().getPlayer();
        player.maxHp = 100;
        player.hp = 100;
    }

    @Test
    public void aStrengthBoostIsTakenBackWhenItEndsOrThePlayerDies() {
        int strength = player.strength;
        // The boost adds its last argument, 5, to strength at once; built with 2 and 2, it is gone
        // after two markTurnDone calls and strength is back.
        player.addStatusEffect(new StrengthBoostEffect(player, 2, 2, 5));
        assertEquals(strength + 5, player.strength);
        player.markTurnDone();
        player.markTurnDone();
        // hasStatusEffect(24) is how the test looks for the boost.
        assertFalse(player.hasStatusEffect(24));
        assertEquals(strength, player.strength);

        // a player who dies with the boost (effects are cleared) gets the strength back as well
        player.addStatusEffect(new StrengthBoostEffect(player, 9, 9, 5));
        // Hit points go to 0 before clearing, as on death, and strength must still return.
        player.hp = 0;
        player.clearStatusEffects();
        assertEquals(strength, player.strength);
    }

    @Test
    public void savedEffectsComeBackAsTheSameKind() throws Exception {
        // Two effects' XML is wrapped in one status_effects element; load must return them in
        // document order, with TeleportEffect keeping 7 as maxValue.
        String xml = "<status_effects>" + new TeleportEffect(player, 7).toXml()
                + new StairTeleportEffect(player).toXml() + "</status_effects>";

        List<StatusEffect> loaded = StatusEffect.load(XmlUtil.parseXml(xml).getDocumentElement(), player);

        assertEquals(2, loaded.size());
        assertTrue(loaded.get(0) instanceof TeleportEffect);
        assertEquals(7, loaded.get(0).maxValue);
        assertTrue(loaded.get(1) instanceof StairTeleportEffect);
    }
}
