/*
 * Armour subtype; only the name-based constructor marks it as item type 4.
 */
package game.item;

import org.w3c.dom.Element;

import game.assets.ServiceLocator;

public class Tool extends Armour {
    public Tool(String name, ServiceLocator serviceLocator) {
        super(name, serviceLocator);

        type = 4;
    }

    public Tool(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
    }
}
