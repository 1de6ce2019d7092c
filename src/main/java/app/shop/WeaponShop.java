/*
 * Restocks the weapon shop (type 0) with a random number of identified weapons for the depth,
 * after first sending the outgoing special items to auction. Its XML is the shared shop XML
 * wrapped in a weapon_shop element.
 */
package app.shop;

import org.w3c.dom.Element;

import app.game.ExperienceTable;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Weapon;

public class WeaponShop extends Shop {
	public WeaponShop(ServiceLocator game) {
		super(0, game);
	}
	public WeaponShop(Element weaponShopNode, ServiceLocator game) {
		super(weaponShopNode, game);
	}

	@Override
	public void populate(int depth, double priceVariation) {
		// Offer the current special items at auction before restocking
		refreshPrices();

		// Add random items
		int itemCount = MathUtil.nextIntInRange(10, 30);
		// Cleared only after refreshPrices, so the auction sees the previous stock.
		items.clear();
		for (int i = 0; i < itemCount; i++) {
			// Make a weapon for the depth, clamped to the valid level range
			Item item = ItemFactory.makeWeapon(MathUtil.clamp(depth, 1, ExperienceTable.getMaxLevel()), false, game);
			item.identified = true;
			int itemPrice = ItemFactory.itemValue(item);
			itemPrice += priceVariation * itemPrice;
			ItemFactory.nameWeapon((Weapon) item);
			ShopItem shopItem = new ShopItem(item, itemPrice, game);
			items.add(shopItem);
		}
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<weapon_shop>");
		xml.append(super.toXml());
		xml.append("</weapon_shop>");
		return xml.toString();
	}
}
