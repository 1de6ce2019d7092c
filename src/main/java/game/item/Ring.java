/*
 * Ring item carrying a type, a value and a colour. It cannot be used directly and only saves and
 * reloads these fields, with the colour choosing its sprite on load.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.assets.ServiceLocator;

public class Ring extends Item {
    public String ringColour;
    public int ringType;
    public int ringValue;

    /**
     * Only the type is set here; value and colour keep their defaults in this constructor.
     */
    public Ring(int ringType, ServiceLocator serviceLocator) {
        super("ring", serviceLocator);
        
        type = 7;
        this.ringType = ringType;
        quantity = 1;
        weight = 0.1;
        special = true;
    }

    public void act() {}

    public boolean use() {
        // False marks the ring as not usable from the inventory.
        return false;
    }

    public String toSaveString() {        
        StringBuilder string = new StringBuilder();
        string.append("<ring>");
        string.append(super.toSaveString());

        string.append(XmlUtil.longElement(ringType, "ring_type"));
        string.append(XmlUtil.longElement(ringValue, "ring_value"));
        string.append(XmlUtil.element(ringColour, "ring_colour"));

        string.append("</ring>");
        return string.toString();
    }
    
    public Ring(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
        
        ringType = XmlUtil.getInt("ring_type", elem);
        ringValue = XmlUtil.getInt("ring_value", elem);        
        ringColour = XmlUtil.getText("ring_colour", elem);
        setAnimation(ringColour);
    }
}
