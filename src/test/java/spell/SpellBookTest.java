package spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.Inventory;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import game.item.Scroll;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class SpellBookTest {

    @Test
    public void aScrollOfHealIsReadAndCast() {
        ServiceLocator game = Game.create();
        Player2 player = game.getInputManager().getPlayer();
        Inventory inventory = game.getCamera();
        inventory.addItem(new Scroll("Heal", game), true);
        Item scroll = inventory.getItemsByType(13).get(0);
        player.maxHp = 100;
        player.hp = 10;

        // using an item from the inventory screen; the player then casts on its next two turns
        inventory.dropItem(scroll.id);
        player.act();
        player.act();

        assertTrue(player.hasIdentifiedScroll("Heal"));
        assertTrue(inventory.getItemsByType(13).isEmpty());
        assertTrue(player.hp >= 18 && player.hp <= 26);
        assertFalse(player.isTargeting());
        assertEquals(1, game.getGameContext().getScore());
    }

    @Test
    public void everySpellTheGameAsksForIsInTheBook() {
        ServiceLocator game = Game.create();
        SpellBook book = game.getPhysics();
        for (String name : new String[] {Spell.warpName, Spell.warpNameAlt, "Raise Dead", "Corrupt 1",
                "Control Undead 1", "Summon Corrupt", "teleport", "blink"}) {
            assertNotNull(name, book.getSpell(name));
        }
        for (int level = 1; level <= 4; level++) {
            // spell books list up to five different spells, staffs need a targeted one
            assertTrue(book.getSpellsByLevel(level).size() >= 5);
            assertTrue(book.pickRandomSpell(level, false) != null);
        }
    }
}
