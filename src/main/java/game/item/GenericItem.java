package game.item;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import org.w3c.dom.Element;

/**
 * Builds an item from a caller's name, title and description, each passed through the localizer.
 * It has type 22, quantity 1, weight 0.1 and the quantity-display bit set. It cannot be used and
 * saves inside a generic_item tag.
 */
public class GenericItem extends Item {
    public GenericItem(String propertyFileName, String name, String title, String description, ServiceLocator context) {
        super(propertyFileName, context);
        type = 22;
        flags |= 1;
        Localizer englishLanguage = context.getLocalizer();
        // The this. prefix is required here because the parameters shadow the inherited fields.
        this.name = englishLanguage.translate(name);
        this.title = englishLanguage.translate(title);
        this.description = englishLanguage.translate(description);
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
        return "<generic_item>" + super.toSaveString() + "</generic_item>";
    }

    public GenericItem(Element e, ServiceLocator context) {
        super(e, context);
    }
}
