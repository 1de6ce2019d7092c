package game.item;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;

/**
 * Builds a single key with fixed translated text, type 11, weight 0.1 and quantity 1, with flag
 * bit 1 set so pickup messages show the count. It does nothing when used and saves inside a key
 * tag.
 */
public class Key extends Item {
    public Key(ServiceLocator context) {
        super("key", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("a key");
        title = englishLanguage.translate("Key");
        description = englishLanguage.translate("Unlocks doors and treasure chests");
        type = 11;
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
        return "<key>" + super.toSaveString() + "</key>";
    }

    public Key(Element e, ServiceLocator context) {
        super(e, context);
    }
}
