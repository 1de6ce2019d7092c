/*
 * Pairs an item with its price and the name of an inventory item accepted in trade, and loads
 * itself from XML and saves itself to it. Each load gives the item a new random id, so ids differ
 * across a save and reload. trade stays null for offers built from the price constructor.
 */
package app.shop;

import java.util.UUID;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.item.Item;

public class ShopItem {
	public Item item;
	public int price;
	public String trade;

	public ShopItem(Item item, int price, ServiceLocator game) {
		this.item = item;
		this.price = price;
	}
	public ShopItem(Element shopItemNode, ServiceLocator game) {
		Element itemNode = (Element) XmlUtil.childElements(XmlUtil.getChild("item_for_sale", shopItemNode)).get(0);
		item = (Item) game.getEntityFactory().createEntity(itemNode);
		item.id = UUID.randomUUID().toString();
		price = XmlUtil.getInt("price", shopItemNode);
		trade = game.getLocalizer().translate(XmlUtil.getText("trade", shopItemNode));
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<shop_item>");
		xml.append(XmlUtil.element(item.toSaveString(), "item_for_sale"));
		xml.append(XmlUtil.longElement(price, "price"));
		xml.append(XmlUtil.element(trade, "trade"));
		xml.append("</shop_item>");
		return xml.toString();
	}
}
