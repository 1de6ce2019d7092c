/*
 * Bounty-shop template read from XML: the item type code and level, the deepest floor needed
 * before it is offered, an attribute selector with its required value, and a trade name passed
 * through the localizer. BountyShop uses these fields to choose which item to roll, when to offer
 * it, and which trade it counts against.
 */
package app.shop;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import app.pathing.XmlUtil;

public class ShopEntry {
    public int level;
    public int minDepth;
    public int specialAttributeType;
    public int specialAttributeValue;
    public String trade;
    public int type;

    public ShopEntry(Element element, Localizer localizer) {
        this.type = XmlUtil.getInt("type", element);
        this.level = XmlUtil.getInt("level", element);
        this.minDepth = XmlUtil.getInt("min_depth", element);
        this.specialAttributeType = XmlUtil.getInt("special_attribute_type", element);
        this.specialAttributeValue = XmlUtil.getInt("special_attribute_value", element);
        this.trade = localizer.translate(XmlUtil.getText("trade", element));
    }
}
