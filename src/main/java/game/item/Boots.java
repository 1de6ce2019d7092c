/*
 * Armour with type 25, which Armour.toSaveString turns into a boots tag when the property file
 * name is empty.
 */
package game.item;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

public class Boots extends Armour {
    public Boots(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
        type = 25;
    }

    public Boots(Element e, ServiceLocator context) {
        super(e, context);
    }
}
