/*
 * Drives Combat's hit paths against monsters taken from the game's entity templates. The cases are
 * a melee attack with fixed damage and a certain critical hit, and projectile hits of one element
 * against monsters of different elements. The player's no-damage flag and kill credit for a hazard
 * owned by a flagged ally are covered too. Each test starts from a fresh game with the player at
 * (480, 480).
 */
package app.pathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.entities.EnvironmentalHazard;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import game.item.Weapon;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class CombatTest {
    private ServiceLocator game;
    private Player2 player;

    @Before
    public void setUp() {
        game = Game.create();
        player = Player2.createOfType(0, game);
        game.getDungeonManager().setPlayer(player);
        player.posX = 480;
        player.posY = 480;
    }

    /**
     * Builds a monster from the named template, placed 48 units right of the player at 100 of 100
     * hp, so damage can be read straight off hp.
     */
    private Monster monster(String name) {
        EntityFactory factory = game.getEntityFactory();
        Monster m = (Monster) factory.copyEntity(factory.findMonster(name));
        m.posX = player.posX + 48;
        m.posY = player.posY;
        m.hp = 100;
        m.maxHp = 100;
        return m;
    }

    @Test
    public void aMeleeHitTakesTheRollLessAQuarterOfTheArmour() {
        Monster goblin = monster("goblin");
        // paralysed targets are always hit; a critical chance of 100 always lands (x1.5)
        goblin.flags |= 0x20L;
        // The expected value takes armour as the monster's 7 plus the tile's 1, that is 8. Ten
        // damage times 1.5 for the critical is 15, less 8 / 4 = 2, leaves 13, so hp falls to 87.
        goblin.armourClass = 7;
        goblin.mapTile.armourClass = 1;
        Weapon weapon = goblin.meleeWeapons.get(0);
        weapon.minDamage = 10;
        weapon.maxDamage = 10;
        weapon.criticalChance = 100;
        // The goblin's own first melee weapon becomes the player's template, with no off-hand
        // weapon, so only this fixed-damage weapon strikes.
        player.template = weapon;
        player.offhandWeapon = null;

        assertTrue(Combat.attack(player, goblin));
        assertEquals(100 - (15 - 8 / 4), goblin.hp);
    }

    @Test
    public void aProjectileHitFollowsTheElements() {
        Monster plain = monster("orc");
        Monster fiery = monster("fire_elemental");
        Monster icy = monster("orc");
        icy.element = 2;

        // These are 12-damage projectiles of element 1. The plain orc takes all 12, the fire
        // elemental none, and the orc given element 2 takes double, 24.
        Combat.applyProjectileHit(player, plain, 1, 12);
        Combat.applyProjectileHit(player, fiery, 1, 12);
        Combat.applyProjectileHit(player, icy, 1, 12);

        assertEquals(88, plain.hp);
        assertEquals(100, fiery.hp);
        assertEquals(76, icy.hp);

        // the tutorial's no-damage flag spares the player from projectiles and hazards too
        player.flags |= 0x20000000L;
        player.hp = 50;
        // With the flag set, neither a projectile from the orc nor a hazard hit may lower the
        // player's 50 hp.
        Combat.applyProjectileHit(plain, player, 0, 12);
        Combat.applyHit(player, new EnvironmentalHazard(1, plain, 5), 12);
        assertEquals(50, player.hp);
    }

    @Test
    public void aPossessedMonstersHazardKillCountsForThePlayer() {
        Monster ally = monster("orc");
        ally.flags |= 0x8000000L;
        Monster goblin = monster("goblin");
        goblin.hp = 5;
        int kills = player.kills;

        // The hazard is owned by the flagged ally. Even so, the goblin's 5 hp falling to zero or
        // below must add one to the player's kill count.
        Combat.applyHit(goblin, new EnvironmentalHazard(1, ally, 5), 12);

        assertTrue(goblin.hp <= 0);
        assertEquals(kills + 1, player.kills);
    }
}
