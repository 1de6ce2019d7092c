/*
 * A spell book or tome of a given level. An ordinary book draws distinct random spells of that
 * level, with the count taken from MathUtil.nextIntInRange(3, 5), and lists their names as its
 * description. A tome is marked special, is heavier, and its title names its level, or all spells
 * at level 5. Spell names are saved as spell elements and reloaded into the same set, and both
 * constructors pick the animation from tome_ or book_ plus the level.
 */
package game.item;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;
import spell.Spell;

import static app.pathing.XmlUtil.booleanElement;
import static app.pathing.XmlUtil.element;
import static app.pathing.XmlUtil.getBoolean;
import static app.pathing.XmlUtil.getStringList;

public class SpellBook extends Item {
    public boolean tome;
    /**
     * Localized names of the spells in this book; it stays empty for a tome built by the level
     * constructor. getSpells returns this set itself rather than a copy.
     */
    private final Set<String> spells;

    public SpellBook(int level, boolean tome, ServiceLocator context) {
        super("spell_book", context);
        type = 20;
        spells = new HashSet<>();
        this.level = level;
        identified = true;
        // Fully qualified because this class shares the simple name SpellBook.
        spell.SpellBook data = context.getSpellBook();
        this.tome = tome;
        Localizer englishLanguage = context.getLocalizer();
        if (tome) {
            special = true;
            // The level 5 text has no placeholder, so the level argument passed to format is
            // ignored there.
            if (level == 5) {
                name = MessageFormat.format(englishLanguage.translate("a tome of all spells"), level);
                // Level 5 tomes weigh 4, other tomes 2, and ordinary books 1.
                weight = 4;
                title = MessageFormat.format(englishLanguage.translate("Tome of all spells"), level);
            } else {
                name = MessageFormat.format(englishLanguage.translate("a tome of level {0,number,#} spells"), level);
                weight = 2;
                title = MessageFormat.format(englishLanguage.translate("Tome of level {0,number,#} spells"), level);
            }
            setAnimation("tome_" + level);
        } else {
            name = MessageFormat.format(englishLanguage.translate("a book of level {0,number,#} spells"), level);
            weight = 1;
            int numSpells = MathUtil.nextIntInRange(3, 5);
            title = MessageFormat.format(englishLanguage.translate("Book of level {0,number,#} spells"), level);
            StringBuilder trimmed = new StringBuilder();
            // The counter advances only when the set accepts a new name, so repeated draws are
            // retried. For example, for four spells with one repeat, the loop body runs five
            // times. The level must offer at least numSpells distinct names for the loop to end.
            for (int i = 0; i < numSpells; ) {
                Spell sample = data.pickRandomSpell(level, true);
                if (spells.add(sample.localizedName)) {
                    // A comma goes before every name except the first, giving A, B, C.
                    if (i > 0) {
                        trimmed.append(", ");
                    }
                    trimmed.append(sample.localizedName);
                    ++i;
                }
            }
            description = trimmed.toString();
            setAnimation("book_" + level);
        }
    }

    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        return false;
    }

    @Override
    public String toSaveString() {
        StringBuilder s = new StringBuilder("<spell_book>");
        s.append(super.toSaveString());
        s.append(booleanElement(tome, "tome"));
        for (String spell : spells) {
            s.append(element(spell, "spell"));
        }
        s.append("</spell_book>");
        return s.toString();
    }

    public SpellBook(Element e, ServiceLocator context) {
        super(e, context);
        tome = getBoolean("tome", e);
        spells = new HashSet<>();
        // Rebuilt as a HashSet, so repeated spell elements collapse into one entry.
        for (String spell : getStringList("spell", e)) {
            spells.add(spell);
        }
        // Relies on the inherited level field as left by the superclass constructor to choose the
        // same animation the level constructor would.
        setAnimation(tome ? "tome_" + level : "book_" + level);
    }

    public Set<String> getSpells() {
        return spells;
    }
}
