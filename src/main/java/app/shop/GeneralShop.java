/*
 * Rebuilds a general shop's stock on each call: basic supplies in random quantities, bolas only
 * for two player types, a house key and a bed while the session reports them unowned, and storage
 * chests larger than the player's current chest. Every item is identified and priced from its item
 * value plus a markup ratio.
 */
package app.shop;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Arrow;
import game.item.Bed;
import game.item.Bolas;
import game.item.Bolt;
import game.item.Food;
import game.item.HouseKey;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Key;
import game.item.ShopChest;
import game.item.SleepingBag;

public class GeneralShop extends Shop {
    public GeneralShop(ServiceLocator game) {
        super(1, game);
    }

    @Override
    public void populate(int depth, double ratio) {
        refreshPrices();
        this.items.clear();
        Player2 player = this.game.getDungeonManager().getPlayer();
        List<Item> items = new ArrayList<>();
        Item item = new Food(this.game);
        item.quantity = MathUtil.nextIntInRange(5, 20);
        items.add(item);
        item = new SleepingBag(this.game);
        item.quantity = MathUtil.nextIntInRange(1, 10);
        items.add(item);
        item = new Arrow(this.game);
        item.quantity = MathUtil.nextIntInRange(10, 50);
        items.add(item);
        item = new Bolt(this.game);
        item.quantity = MathUtil.nextIntInRange(10, 50);
        items.add(item);
        // Only player types 5 and 8 are offered bolas.
        if (player.playerType == 5 || player.playerType == 8) {
            item = new Bolas(this.game);
            item.quantity = MathUtil.nextIntInRange(1, 10);
            items.add(item);
        }
        item = new Key(this.game);
        item.quantity = MathUtil.nextIntInRange(5, 20);
        items.add(item);
        // Only the supplies gathered so far are shuffled; the house key, the bed and the chests
        // are appended afterwards in a fixed order at the end.
        MathUtil.shuffleList(items);
        // The house key and the bed each appear as a single item, and only while the session
        // reports them as not owned.
        if (!this.game.getDungeonManager().getSession().isHouseOwned()) {
            items.add(new HouseKey(this.game));
        }
        if (!this.game.getDungeonManager().getSession().isBedOwned()) {
            items.add(new Bed(this.game));
        }
        // Only chests larger than the one the player owns are offered. A chest of 5 gives chests
        // 10, 25, 50 and 100; a chest of 100 gives none.
        int chestSize = this.game.getChest().getChestSize();
        if (chestSize < 5) {
            items.add(new ShopChest(5, this.game));
        }
        if (chestSize < 10) {
            items.add(new ShopChest(10, this.game));
        }
        if (chestSize < 25) {
            items.add(new ShopChest(25, this.game));
        }
        if (chestSize < 50) {
            items.add(new ShopChest(50, this.game));
        }
        if (chestSize < 100) {
            items.add(new ShopChest(100, this.game));
        }
        for (Item item2 : items) {
            item2.identified = true;
            double value = ItemFactory.itemValue(item2);
            // Price is value * (1 + ratio), truncated: a value of 12.5 with ratio 0.2 gives 15.
            int price = (int) (value + value * ratio);
            ShopItem shopItem = new ShopItem(item2, price, this.game);
            this.items.add(shopItem);
        }
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<general_shop>");
        sb.append(super.toXml());
        sb.append("</general_shop>");
        return sb.toString();
    }

    public GeneralShop(Element element, ServiceLocator help) {
        super(element, help);
    }
}
