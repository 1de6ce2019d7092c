/*
 * Builds a single arrow with fixed translated name, title and description, type 16, weight 0.1 and
 * quantity 1. It does nothing when used, and it saves Item's fields inside an arrow tag.
 */
package game.item;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;

public class Arrow extends Item {
    public Arrow(ServiceLocator context) {
        super("arrow", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("an arrow");
        title = englishLanguage.translate("Arrow");
        description = englishLanguage.translate("You will need a bow to use arrows. Damage is determined by the bow you are using");
        type = 16;
        // Bit 1 makes the pickup message in Item.onInteract append the quantity once it exceeds
        // one.
        flags |= 1;
        quantity = 1;
        identified = true;
        weight = 0.1;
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
        return "<arrow>" + super.toSaveString() + "</arrow>";
    }

    public Arrow(Element e, ServiceLocator context) {
        super(e, context);
    }
}
