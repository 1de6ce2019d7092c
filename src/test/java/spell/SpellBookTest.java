/*
 * Starts a real game through Game.create under Robolectric, with GlHost shadowed, and checks its
 * SpellBook. Each listed name must resolve to a spell, and each of levels 1 to 4 must hold at
 * least five spells and give a random pick.
 */
package spell;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class SpellBookTest {

    @Test
    public void everySpellTheGameAsksForIsInTheBook() {
        ServiceLocator game = Game.create();
        SpellBook book = game.getSpellBook();
        for (String name : new String[] {Spell.warpName, Spell.warpNameAlt, "Raise Dead", "Corrupt 1",
                "Control Undead 1", "Summon Corrupt", "teleport", "blink"}) {
            // The spell name is also the failure message, so a missing spell is reported by its
            // name.
            assertNotNull(name, book.getSpell(name));
        }
        for (int level = 1; level <= 4; level++) {
            // spell books list up to five different spells, staffs need a targeted one
            assertTrue(book.getSpellsByLevel(level).size() >= 5);
            assertTrue(book.pickRandomSpell(level, false) != null);
        }
    }
}
