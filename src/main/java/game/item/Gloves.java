package game.item;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

/**
 * Armour with type 24, which Armour.toSaveString maps to a gloves tag when no property file name
 * is given.
 */
public class Gloves extends Armour {
    public Gloves(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
        type = 24;
    }

    public Gloves(Element e, ServiceLocator context) {
        super(e, context);
    }
}
