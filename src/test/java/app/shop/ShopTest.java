/*
 * Covers buying from and selling to GeneralShop in a game whose inventory is emptied and whose
 * player gets 5000 more money. Offers are found by item type, and sometimes by quantity, among the
 * shop's items after regenerate. Buy takes an item id and a count. The tests then check money,
 * shop stock and inventory, and for chests the chest size and the shop's later offers.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Inventory;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class ShopTest {
    private ServiceLocator game;
    private Player2 player;
    private Inventory inventory;

    @Before
    public void setUp() {
        game = Game.create();
        player = game.getDungeonManager().getPlayer();
        inventory = game.getInventory();
        inventory.clear();
        player.addMoney(5000);
    }

    /**
     * Returns the first offer of the given type; a quantity of 0 accepts any quantity. A missing
     * offer fails the test at once.
     */
    private ShopItem offer(Shop shop, int type, int quantity) {
        for (ShopItem s : shop.getItems()) {
            if (s.item.type == type && (quantity == 0 || s.item.quantity == quantity)) {
                return s;
            }
        }
        throw new AssertionError("no offer of type " + type);
    }

    @Test
    public void foodIsBoughtAndSoldBack() {
        GeneralShop shop = new GeneralShop(game);
        shop.regenerate(1);
        ShopItem food = offer(shop, 10, 0);
        int stock = food.item.quantity;
        int money = player.getMoney();

        // Buying 2 costs twice the listed price and takes 2 from the shop's stock.
        assertTrue(shop.buy(food.item.id, 2));

        assertEquals(money - 2 * food.price, player.getMoney());
        assertEquals(stock - 2, food.item.quantity);
        Item bought = inventory.getItemsByType(10).get(0);
        assertEquals(2, bought.quantity);

        // The sale price is asked for before selling. Selling one back returns exactly that sum
        // and leaves one in the inventory and one more in the shop's stock.
        int paid = shop.priceOf(bought);
        shop.sell(bought, 1);

        assertEquals(money - 2 * food.price + paid, player.getMoney());
        assertEquals(1, inventory.getItemsByType(10).get(0).quantity);
        assertEquals(stock - 1, food.item.quantity);
    }

    @Test
    public void aStorageChestSetsTheChestSizeAndDropsTheSmallerOffers() {
        GeneralShop shop = new GeneralShop(game);
        shop.regenerate(1);
        // These purchases pass a count of -1. The type 31 offer of quantity 25 is expected to set
        // the chest to 25 items, and the type 32 offer to mark the house owned.
        assertTrue(shop.buy(offer(shop, 31, 25).item.id, -1));
        assertTrue(shop.buy(offer(shop, 32, 0).item.id, -1));

        assertEquals(25, game.getChest().getMaxItems());
        assertTrue(game.getGameState().isHouseOwned());
        // After the purchases, no type 31 offer of 25 or fewer and no type 32 offer may remain,
        // and the bought chest is not in the inventory.
        for (ShopItem s : shop.getItems()) {
            assertFalse(s.item.type == 31 && s.item.quantity <= 25);
            assertFalse(s.item.type == 32);
        }
        assertTrue(inventory.getItemsByType(31).isEmpty());

        // a restock offers only the larger chests
        shop.populate(1, 0);
        for (ShopItem s : shop.getItems()) {
            assertFalse(s.item.type == 31 && s.item.quantity <= 25);
        }
        offer(shop, 31, 50);
    }
}
