/*
 * Holds one auction listing read from XML: the item, its price, an end time, and flags for whether
 * the player is the highest bidder and whether the listing was withdrawn. Equality compares only
 * the item ids, so two entries for the same item are equal whatever their price or flags.
 */
package app.shop;

import java.util.List;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.entity.EntityFactory;
import game.item.Item;

public class AuctionEntry {
    public long endTime;
    public boolean highestBidder;
    public Item item;
    public int price;
    public boolean withdrawn;

    public AuctionEntry(Element element, EntityFactory factory) {
        Element itemElement = XmlUtil.getChild("item", element);
        List<?> children = XmlUtil.childElements(itemElement);
        // Only the first child element under item is built into an entity, and the factory's
        // result is cast to Item.
        Element childElement = (Element) children.get(0);
        this.item = (Item) factory.createEntity(childElement);
        this.price = XmlUtil.getInt("price", element);
        this.highestBidder = XmlUtil.getBoolean("highest_bidder", element);
        this.endTime = XmlUtil.getLong("end_time", element);
        this.withdrawn = XmlUtil.getBoolean("withdrawn", element);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuctionEntry)) {
            return false;
        }
        AuctionEntry other = (AuctionEntry) obj;
        if (!other.item.id.equals(this.item.id)) {
            return false;
        }
        return true;
    }
}
