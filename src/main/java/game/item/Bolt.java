/*
 * Builds a single bolt with fixed translated text, type 26, weight 0.3 and quantity 1. It does
 * nothing when used, and it saves Item's fields inside a bolt tag.
 */
package game.item;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;

public class Bolt extends Item {
    public Bolt(ServiceLocator context) {
        super("bolt", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("a bolt");
        title = englishLanguage.translate("Bolt");
        description = englishLanguage.translate("You will need a crossbow to use bolts. Damage is determined by the crossbow you are using");
        type = 26;
        // Bit 1 lets Item.onInteract show the count when more than one bolt is picked up.
        flags |= 1;
        quantity = 1;
        identified = true;
        weight = 0.3;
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
        return "<bolt>" + super.toSaveString() + "</bolt>";
    }

    public Bolt(Element e, ServiceLocator context) {
        super(e, context);
    }
}
