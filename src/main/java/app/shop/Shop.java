/*
 * Holds a shop's stock of ShopItem offers, a price variation and the round at which the stock is
 * rebuilt, and handles the player's purchases, sales and trade-ins against that stock. Subclasses
 * supply populate; regenerate calls it once the round number reaches the stored round, then moves
 * that round 500 ahead. buy and sell move money through the player and items through the inventory
 * taken from the service locator. toXml writes the same element names that the Element constructor
 * reads back, so the two must change together.
 */
package app.shop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import app.game.Inventory;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Player2;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Ring;
import game.item.Scroll;
import game.item.Staff;

public abstract class Shop {
	protected ServiceLocator game;
	protected List<ShopItem> items;
	protected int type;
	/**
	 * Round at or after which regenerate rebuilds the stock; it is 0 when built from a type, so
	 * the first regenerate call populates as soon as the round number is non-negative.
	 */
	private long regenerateAt;
	/**
	 * Fraction added to each base price; for example, 0.1 raises a value of 200 to 220.
	 */
	private double priceVariation;

	protected Shop(int type, ServiceLocator game) {
		this.game = game;
		this.items = new ArrayList<>(10);
		this.type = type;
		this.regenerateAt = 0;
	}
	protected Shop(Element shopNode, ServiceLocator game) {
		this.game = game;
		type = XmlUtil.getInt("shop_type", shopNode);
		regenerateAt = XmlUtil.getLong("round_until_next_regeneration", shopNode);
		priceVariation = XmlUtil.getDouble("price_variation", shopNode);
		items = new ArrayList<>(10);
		Element itemsNode = XmlUtil.getChild("shop_items", shopNode);
		for (Element itemNode : XmlUtil.childElements(itemsNode)) {
			ShopItem shopItem = new ShopItem(itemNode, game);
			items.add(shopItem);
		}
	}
	protected abstract void populate(int depth, double priceVariation);

	/**
	 * Example: a value of 200 with variation 0.1 gives 220, then 110. The compound += truncates
	 * the double back to int, and a negative result is clamped to 0 before halving.
	 */
	public int priceOf(Item item) {
		int basePrice = ItemFactory.itemValue(item);
		basePrice += priceVariation * basePrice;
		// We're selling the item, so cut the price in half
		basePrice = basePrice < 0 ? 0 : basePrice;
		basePrice /= 2;
		return basePrice;
	}

	/**
	 * Handles only the first offer with the given id. Quantity -1 buys the whole stack at the
	 * listed price; any other quantity costs price times quantity. Returns false only when the
	 * player can't afford the offer, and returns true even when no offer matches.
	 */
	public boolean buy(String itemId, int quantity) {
		boolean boughtChest = false;
		Iterator<ShopItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			ShopItem shopItem = iterator.next();
			if (!shopItem.item.id.equals(itemId)) {
				continue;
			}
			DungeonManager dungeonManager = game.getDungeonManager();
			Player2 player = dungeonManager.getPlayer();
			// A type 31 offer sets the chest size to the item's quantity; it isn't removed here,
			// because the sweep after the loop removes it along with any smaller chests.
			if (shopItem.item.type == 31) {
				if (shopItem.price > player.getMoney()) {
					return false;
				}
				player.addMoney(-shopItem.price);
				player.addSpentMoney(shopItem.price);
				dungeonManager.getStats().record("chest");
				if (shopItem.item.quantity == 100) {
					dungeonManager.getStats().record("chest_100");
				}
				game.getChest().setChestSize(shopItem.item.quantity);
				boughtChest = true;
			} else if (shopItem.item.type == 36) {
				if (shopItem.price > player.getMoney()) {
					return false;
				}
				player.addMoney(-shopItem.price);
				player.addSpentMoney(shopItem.price);
				dungeonManager.getStats().record("bed");
				// Type 36 and type 32 offers are one-time: the session ownership flag is set and
				// the offer is removed.
				game.getDungeonManager().getSession().setBedOwned(true);
				iterator.remove();
			} else if (shopItem.item.type == 32) {
				if (shopItem.price > player.getMoney()) {
					return false;
				}
				player.addMoney(-shopItem.price);
				player.addSpentMoney(shopItem.price);
				dungeonManager.getStats().record("house");
				game.getDungeonManager().getSession().setHouseOwned(true);
				iterator.remove();
			} else {
				boolean sellingEntireStack;
				if (quantity == -1) { // Purchasing the entire stack
					if (shopItem.price > player.getMoney()) {
						return false;
					}
					player.addMoney(-shopItem.price);
					player.addSpentMoney(shopItem.price);
					ItemFactory.identifyItem(shopItem.item, player);
					game.getInventory().addItem(shopItem.item, false);
					sellingEntireStack = true;
				} else {
					if (shopItem.price * quantity > player.getMoney()) {
						return false;
					}
					// For a partial purchase, the item's quantity is set to the bought amount
					// while it is added to the inventory, then set back to the remainder. For
					// example, with 5 in stock, buying 2 adds 2 and the shop keeps 3.
					int remaining = shopItem.item.quantity - quantity;
					player.addMoney(-shopItem.price * quantity);
					player.addSpentMoney(shopItem.price * quantity);
					shopItem.item.quantity = quantity;
					ItemFactory.identifyItem(shopItem.item, player);
					game.getInventory().addItem(shopItem.item, false);
					shopItem.item.quantity = remaining;
					// Buying the whole remaining count or more removes the offer.
					sellingEntireStack = remaining <= 0;
				}
				if (sellingEntireStack) {
					iterator.remove();
				}
			}
			// Stops after the first matching offer, whatever branch handled it.
			break;
		}

		// Remove chests no larger than the current chest size
		if (boughtChest) {
			int level = game.getChest().getChestSize();
			iterator = items.iterator();
			while (iterator.hasNext()) {
				ShopItem shopItem = iterator.next();
				if (shopItem.item.type == 31 && shopItem.item.quantity <= level) {
					iterator.remove();
				}
			}
		}
		return true;
	}

	public void regenerate(int depth) {
		DungeonManager dungeonManager = game.getDungeonManager();
		long currentTime = dungeonManager.getRoundNumber();
		if (currentTime >= regenerateAt) {
			// The variation is a whole percentage drawn from nextIntBelow(15), and it is negated
			// when nextIntBelow(3) returns 0.
			priceVariation = MathUtil.nextIntBelow(15) / 100.0;
			if (MathUtil.nextIntBelow(3) == 0) {
				priceVariation *= -1;
			}
			populate(depth, priceVariation);
			// The next rebuild is counted from the current round, not from the previous deadline.
			regenerateAt = currentTime + 500;
		}
	}

	/**
	 * Pays the player from a price computed before the item is identified, then prices the sold
	 * item again at its full value for resale. Type 14 items pay a flat 1000 and are never listed.
	 */
	public void sell(Item item, int quantity) {
		DungeonManager dungeonManager = game.getDungeonManager();
		Player2 player = dungeonManager.getPlayer();
		// Calculate sell price:
		int basePrice = (item.type == 14) ? 1000 : priceOf(item);

		Item soldItem = game.getInventory().removeItem(item.id, quantity);
		// With bit 1 of flags set, the payout is the unit price times the removed quantity (for
		// example, 40 × 3 = 120); otherwise it is one base price.
		int baseValue = ((soldItem.flags & 1L) != 0) ? basePrice * soldItem.quantity : basePrice;
		player.addMoney(baseValue);
		soldItem.identified = true;
		if (soldItem.type == 12) {
			ItemFactory.describePotion((Potion) soldItem);
		} else if (soldItem.type == 7) {
			ItemFactory.describeRing((Ring) soldItem);
		} else if (soldItem.type == 13) {
			ItemFactory.describeScroll((Scroll) soldItem, true, player);
		} else if (soldItem.type == 17) {
			ItemFactory.describeStaff((Staff) soldItem);
		}
		basePrice = ItemFactory.itemValue(soldItem); // Gets the true price of the item
		basePrice += priceVariation * basePrice;
		// A cursed item or a non-positive price falls to 1, so a resold item never costs 0.
		basePrice = (!item.cursed && basePrice > 0) ? basePrice : 1;
		// Check to see if an item with the same name is in the shop
		if ((soldItem.flags & 1L) != 0) {
			for (ShopItem shopItem : items) {
				if (shopItem.item.name.equals(soldItem.name)) {
					shopItem.item.quantity += quantity;
					return;
				}
			}
		}
		if (soldItem.type != 14) {
			ShopItem shopItem = new ShopItem(soldItem, basePrice, game);
			items.add(shopItem);
		}
	}

	/**
	 * The type is written as a long element and read back with getInt.
	 */
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<shop_items>");
		for (ShopItem shopItem : items) {
			xml.append(shopItem.toXml());
		}
		xml.append("</shop_items>");
		xml.append(XmlUtil.longElement(regenerateAt, "round_until_next_regeneration"));
		xml.append(XmlUtil.longElement(type, "shop_type"));
		xml.append(XmlUtil.doubleElement(priceVariation, "price_variation"));
		return xml.toString();
	}

	/**
	 * Exchanges the inventory item whose name is the offer's trade field for the offered item. On
	 * success, every offer that asks for the same trade item is priced at -1.
	 */
	public boolean tradeIn(String itemId) {
		String tradeName = null;
		boolean success = false;
		Iterator<ShopItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			ShopItem shopItem = iterator.next();
			if (shopItem.item.id.equals(itemId)) {
				Inventory inventory = game.getInventory();
				Entity invItem = inventory.getItemByName(shopItem.trade);
				if (invItem == null) { // No such item to trade
					success = false;
				} else {
					// Add the traded object to the inventory
					ItemFactory.identifyItem(shopItem.item, game.getDungeonManager().getPlayer());
					inventory.addItem(shopItem.item, false);
					// Remove the tradein object from the inventory
					inventory.removeItem(invItem.id);
					success = true;
				}
				tradeName = shopItem.trade;
				break;
			}
		}
		if (success) {
			// Mark other offers for the same trade as unavailable
			for (ShopItem shopItem : items) {
				if (shopItem.trade.equals(tradeName)) {
					shopItem.price = -1;
				}
			}
		}

		return success;
	}

	/**
	 * Reprices special, uncursed items without flag bit 0x100000000, using a local variation drawn
	 * from nextIntBelow(25). It then hands them to the dungeon manager as auction items; other
	 * offers keep their prices.
	 */
	protected void refreshPrices() {
		DungeonManager dungeonManager = game.getDungeonManager();
		List<ShopItem> auctionItems = new ArrayList<>();

		double priceVariation = MathUtil.nextIntBelow(25) / 100.0;
		for (ShopItem shopItem : items) {
			Item item = shopItem.item;
			if (item.special && !item.cursed && (item.flags & 0x100000000L) == 0) {
				int price = ItemFactory.itemValue(item);
				price += priceVariation * price;
				shopItem.price = price;
				auctionItems.add(shopItem);
			}
		}
		dungeonManager.addAuctionItems(auctionItems);
	}

	// Getters
	public List<ShopItem> getItems() {
		return items;
	}
	public int getType() {
		return type;
	}
}
