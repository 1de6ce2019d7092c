/*
 * Armour with type 23, which Armour.toSaveString maps to a helm tag when the property file name is
 * empty.
 */
package game.item;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

public class Helm extends Armour {
    public Helm(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
        type = 23;
    }

    public Helm(Element e, ServiceLocator context) {
        super(e, context);
    }
}
