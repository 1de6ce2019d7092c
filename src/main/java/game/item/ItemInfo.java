/*
 * A plain record for an item entry: name, title, description, property file name, a generic flag
 * and a chance. toXml writes it as an item element and the Element constructor reads it back. The
 * no-argument constructor leaves every field at its Java default for the caller to fill in.
 */
package game.item;

import org.w3c.dom.Element;

import static app.pathing.XmlUtil.booleanElement;
import static app.pathing.XmlUtil.doubleElement;
import static app.pathing.XmlUtil.element;
import static app.pathing.XmlUtil.getBoolean;
import static app.pathing.XmlUtil.getDouble;
import static app.pathing.XmlUtil.getText;

public class ItemInfo {
    public String name, title, description, propertyFileName;
    public boolean generic;
    public double chance;

    /**
     * Element names here must match those read in the Element constructor, or a field would not
     * survive a round trip.
     */
    public String toXml() {
        return "<item>" +
                element(name, "name") +
                element(title, "title") +
                element(description, "description") +
                booleanElement(generic, "generic") +
                element(propertyFileName, "property_file_name") +
                doubleElement(chance, "chance") +
                "</item>";
    }

    public ItemInfo(Element e) {
        name = getText("name", e);
        title = getText("title", e);
        description = getText("description", e);
        propertyFileName = getText("property_file_name", e);
        generic = getBoolean("generic", e);
        chance = getDouble("chance", e);
    }

    public ItemInfo() {
    }
}
