/*
 * Restocks the temple shop (type 2) with fixed potions and warp scrolls in random small
 * quantities, shuffled and priced at item value plus the variation. Its XML is the shared shop XML
 * wrapped in a temple element.
 */
package app.shop;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Scroll;
import spell.Spell;
import spell.SpellBook;

public class TempleShop extends Shop {
	public TempleShop(ServiceLocator game) {
		super(2, game);
	}
	public TempleShop(Element templeShopNode, ServiceLocator game) {
		super(templeShopNode, game);
	}

	@Override
	public void populate(int depth, double priceVariation) {
		// Clearing first discards any unsold stock, including items the player sold here.
		items.clear();
		DungeonManager dungeonManager = game.getDungeonManager();
		Player2 player = dungeonManager.getPlayer();
		List<Item> entries = new ArrayList<>();

		// The boolean argument becomes true once the player's maximum HP reaches 100; the second
		// potion below does the same with maximum MP.
		Item item = new Potion(8, player.maxHp >= 100, game);
		item.quantity = MathUtil.nextIntInRange(1, 5);
		ItemFactory.namePotion((Potion) item);
		ItemFactory.describePotion((Potion) item);

		Item item2 = new Potion(9, player.maxMp >= 100, game);
		item2.quantity = MathUtil.nextIntInRange(1, 5);
		ItemFactory.namePotion((Potion) item2);
		ItemFactory.describePotion((Potion) item2);


		Item item3 = new Potion(1, false, game);
		item3.quantity = MathUtil.nextIntInRange(1, 5);
		ItemFactory.namePotion((Potion) item3);
		ItemFactory.describePotion((Potion) item3);


		// Warp scroll
		SpellBook spellBook = game.getSpellBook();
		Spell warpSpell = spellBook.getSpell("Warp");
		Item item4 = new Scroll(warpSpell.localizedName, game);
		((Scroll) item4).level = warpSpell.level;
		item4.quantity = MathUtil.nextIntInRange(4, 10);
		ItemFactory.describeScroll((Scroll) item4, true, null);

		// Warp 2 scroll, only once the player has gone deep enough
		Item item6 = null;
		// The Warp 2 scroll joins the entries only once the deepest floor reaches 50, giving six
		// entries instead of five before the shuffle.
		if (player.deepestFloor >= 50) {
			Spell warp2Spell = spellBook.getSpell("Warp 2");
			item6 = new Scroll(warp2Spell.localizedName, game);
			((Scroll) item6).level = warp2Spell.level;
			item6.quantity = MathUtil.nextIntInRange(1, 2);
			ItemFactory.describeScroll((Scroll) item6, true, null);
			entries.add(item6);
		}

		Item item5 = new Potion(12, false, game);
		item5.quantity = MathUtil.nextIntInRange(1, 5);
		ItemFactory.namePotion((Potion) item5);
		ItemFactory.describePotion((Potion) item5);


		entries.add(item);
		entries.add(item3);
		entries.add(item4);
		entries.add(item5);
		entries.add(item2);
		MathUtil.shuffleList(entries);

		for (Item entry : entries) {
			// Every entry is marked identified before it is priced.
			entry.identified = true;
			int itemPrice = ItemFactory.itemValue(entry);
			// Example: a value of 50 with variation -0.1 gives 45; the double result is truncated
			// to int.
			itemPrice += priceVariation * itemPrice;
			ShopItem shopItem = new ShopItem(entry, itemPrice, game);
			items.add(shopItem);
		}
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<temple>");
		xml.append(super.toXml());
		xml.append("</temple>");
		return xml.toString();
	}
}
