package game.item;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;

/**
 * Builds a house key with fixed translated text and type 32, saved inside a house_key tag. Unlike
 * Key, it does not set flag bit 1, quantity, identified or weight, so those keep the values the
 * superclasses leave.
 */
public class HouseKey extends Item {
    public HouseKey(ServiceLocator context) {
        super("house_key", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("house key");
        title = englishLanguage.translate("House key");
        description = englishLanguage.translate("A key to your very own home");
        type = 32;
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
        return "<house_key>" + super.toSaveString() + "</house_key>";
    }

    public HouseKey(Element e, ServiceLocator context) {
        super(e, context);
    }
}
