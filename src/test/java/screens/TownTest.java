/*
 * Drives the town through its real screens without a renderer: setUp builds one ServiceLocator and
 * a map of screens keyed by the value the game state's getScore returns, and frame() copies the
 * render loop's order of update, draw, HUD and screen switch. Taps go into the shared Pointer as
 * Touch objects, pressed in one frame and released in the next, so every screen reads input the
 * way it would on a device. Each test puts the player beside a Marker door, walks into it to open
 * a screen, works its buttons by fixed positions, and then checks the inventory, chest, money and
 * game state that all the screens share.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static screens.TitleScreenTest.field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.entities.Marker;
import app.pathing.XmlUtil;
import app.shop.AuctionEntry;
import app.shop.Shop;
import app.shop.ShopItem;
import com.lorlezo.ddddd.GlHost;
import dialog.Button2;
import dungeon.DungeonManager;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Player2;
import game.item.Armour;
import game.item.GenericItem;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Ring;
import game.item.Scroll;
import game.item.SleepingBag;
import game.item.Staff;
import game.item.Weapon;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;
import testsupport.Game;

/**
 * The town played on its screens: a new game in the town, the player walking into the doors as
 * the Marker entities take them, and the shop, temple, identify, recharge, trade, auction house
 * and chest screens driven through the Pointer, switched and laid out as GameRenderer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class TownTest {
    /**
     * Rebuilt for each test, so no inventory, money or shop stock carries over from one test to
     * the next.
     */
    private ServiceLocator game;
    private DungeonManager dungeon;
    /**
     * Tests that need a given class replace this before enterTown; every helper reads this field,
     * so a stale reference would steer a player that is not on the map.
     */
    private Player2 player;
    private Pointer pointer;
    private final GL11 gl = GlHost.gl();
    /**
     * Keyed by the same number frame() reads from getScore; a number with no entry here makes
     * current null, and the next frame throws.
     */
    private final Map<Integer, GameScreen> screens = new HashMap<>();
    private GameScreen current;

    @Before
    public void setUp() throws Exception {
        game = Game.create();
        dungeon = game.getDungeonManager();
        player = dungeon.getPlayer();
        pointer = game.getPointer();
        // Hints are turned off so that taps land on the screens rather than on a hint dialog.
        game.getSettings().setShowHints(false);
        game.getSettings().setGamerId("gamer-1");
        // One batch is shared by every screen; each screen is built with 1 for its last two
        // arguments.
        SpriteBatch batch = new SpriteBatch(1024, gl);
        screens.put(1, new DungeonScreen(game, batch, 1, 1));
        screens.put(2, new InventoryScreen(game, batch, 1, 1));
        screens.put(3, new ShopScreen(game, batch, 1, 1));
        screens.put(9, new TempleScreen(game, batch, 1, 1));
        screens.put(11, new IdentifyScreen(game, batch, 1, 1));
        screens.put(12, new AuctionHouseScreen(game, batch, 1, 1));
        screens.put(13, new TradePanel(game, batch, 1, 1));
        screens.put(19, new ChestScreen(game, batch, 1, 1));
        screens.put(20, new RechargeScreen(game, batch, 1, 1));
    }

    /** A new game in the town, as character selection starts one. */
    private void enterTown() {
        // The order matters: newGame resets the run, loadLevel(0, 0) builds the town, and
        // startLevel places its entities, which find() then searches.
        dungeon.newGame();
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        game.getGameState().setNewGame(false);
        // the town's hint and greeting, as if read
        game.getSettings().clearPendingHint();
        game.getMessageBox().reset();
        // Setting 1 and laying out the dungeon screen by hand stands in for the switch frame()
        // would make, because current has not been set yet.
        game.getGameState().setScore(1);
        current = screens.get(1);
        current.layout();
    }

    /** One frame as GameRenderer.onDrawFrame runs it. */
    private void frame() {
        // The value is read before update so that a screen change made during update can be seen.
        // In that frame the old screen is not drawn but still renders its HUD; for example, a door
        // sets 3 during update, and only after that is ShopScreen laid out and driven from the
        // next frame.
        int score = game.getGameState().getScore();
        current.update();
        if (game.getGameState().getScore() == score) {
            current.draw(gl);
        }
        current.renderHud(gl);
        if (game.getGameState().getScore() != score) {
            current = screens.get(game.getGameState().getScore());
            current.layout();
        }
    }

    private void tap(int x, int y) {
        // startX and startY equal x and y, so the touch is a tap in place and not a drag.
        Touch touch = new Touch();
        touch.x = touch.startX = x;
        touch.y = touch.startY = y;
        pointer.addTouch(touch);
        // Down and up take two frames, so a screen acting on either the press or the release sees
        // it.
        pointer.setDown(true);
        frame();
        pointer.setDown(false);
        frame();
    }

    private void tap(Button2 button) {
        // The point 5 pixels inside the button's top-left corner, which is enough to hit it
        // whatever the button's size.
        tap(button.posX + 5, button.posY + 5);
    }

    /** Taps the slot the screen shows for the item with this id, after paging to it. */
    private void tapSlot(String slots, List<?> shown, String itemId, int perPage) throws Exception {
        // The loop does not break, so when ids repeat the last match wins; a list entry that is
        // not an Item, ShopItem or AuctionEntry throws a ClassCastException.
        int index = -1;
        for (int i = 0; i < shown.size(); i++) {
            Object o = shown.get(i);
            Item item = o instanceof Item ? (Item) o : o instanceof ShopItem ? ((ShopItem) o).item : ((AuctionEntry) o).item;
            if (item.id.equals(itemId)) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        // The slot button array is indexed by list position, so one Next tap per full page is
        // needed; for example, index 17 with 15 per page takes one tap and then presses button 17.
        // The Next button sits lower on screens that show 20 per page.
        for (int page = 0; page < index / perPage; page++) {
            // Next page
            tap(330, perPage == 20 ? 460 : 360);
        }
        tap(((Button2[]) field(current, slots))[index]);
    }

    /** Frames until the turn comes round to the player and the last step has settled. */
    private void waitTurn() {
        // Up to 100 frames while the player's turn is done, then 10 more so that a step still
        // moving has settled before the next tap.
        for (int i = 0; i < 100 && player.isTurnDone(); i++) {
            frame();
        }
        for (int i = 0; i < 10; i++) {
            frame();
        }
    }

    /** A step onto a free tile beside the player. */
    private void step() {
        // Neighbours are 48 pixels apart and tried below, left, right and above; if none is
        // walkable and empty, no step is taken.
        int[][] sides = { { 0, 48 }, { -48, 0 }, { 48, 0 }, { 0, -48 } };
        for (int[] side : sides) {
            int x = player.posX + side[0];
            int y = player.posY + side[1];
            if (dungeon.getMap().isWalkable(x, y) && dungeon.getEntityAt(x, y) == null) {
                waitTurn();
                tapTile(x, y);
                return;
            }
        }
    }

    private void waitForDialog(int mode) throws Exception {
        // Polls on wall-clock time, sleeping 10 ms between frames, so that work finishing outside
        // frame() has up to 30 seconds to arrive; the final assert fails if the dialog never
        // shows.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && !(current.hudState.open && current.hudState.mode == mode); ) {
            Thread.sleep(10);
            frame();
        }
        assertTrue(current.hudState.open && current.hudState.mode == mode);
    }

    private void waitForListings() throws Exception {
        // Stops once no dialog is open and the screen's slots field is set; unlike waitForDialog,
        // it does not assert on timeout.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && (current.hudState.open || field(current, "slots") == null); ) {
            Thread.sleep(10);
            frame();
        }
    }

    private Entity find(int type, int subType) {
        for (Entity e : dungeon.getEntities()) {
            // The subtype is compared only for type 29, which is cast to Marker; other types match
            // on type alone. The first match in entity order is returned, or null if there is
            // none.
            if (e.type == type && (type != 29 || ((Marker) e).subType == subType)) {
                return e;
            }
        }
        return null;
    }

    /** Taps the tile at (x, y) on the dungeon screen. */
    private void tapTile(int x, int y) {
        TileMap map = dungeon.getMap();
        // World position to screen: subtract the map offset and add 24, half a 48-pixel tile, to
        // reach the tile's centre; a tile at (480, 240) with offset (240, 0) is tapped at (264,
        // 264).
        tap(x - map.getOffsetX() + 24, y - map.getOffsetY() + 24);
    }

    private void tapTile(Entity e) {
        tapTile(e.posX, e.posY);
    }

    /**
     * The player steps beside the entity, then walks into it. Only a creature keeps him off a
     * side: the town now and then puts the stairs on the one free tile below a door.
     */
    private void walkInto(Entity e) {
        // The player is placed directly on the first walkable side that holds no Creature; other
        // entities may share that tile. If no side qualifies, the player stays where he was.
        int[][] sides = { { 0, 48 }, { -48, 0 }, { 48, 0 }, { 0, -48 } };
        for (int[] side : sides) {
            if (dungeon.getMap().isWalkable(e.posX + side[0], e.posY + side[1])
                    && !(dungeon.getEntityAt(e.posX + side[0], e.posY + side[1]) instanceof Creature)) {
                player.posX = e.posX + side[0];
                player.posY = e.posY + side[1];
                break;
            }
        }
        // Re-centring is needed because the player was moved without a step, and tapTile depends
        // on the map offset it sets.
        dungeon.centerCamera();
        waitTurn();
        tapTile(e);
    }

    private void walkIntoDoor(int subType, int screen) {
        walkInto(find(29, subType));
        // The door's subtype decides which screen the walk must open.
        assertEquals(screen, game.getGameState().getScore());
    }

    private void leave() {
        // The button at the bottom right must always return to the dungeon screen, numbered 1.
        tap(360, 750);
        assertEquals(1, game.getGameState().getScore());
    }

    @Test
    public void aShopSellsByPageAndBuysBack() throws Exception {
        // a warrior, who can use most of the weapon shop's stock; his kit is weighed against him
        player = Game.newPlayer(game, 0);
        player.level = 50;
        enterTown();
        walkIntoDoor(0, 3);
        Shop shop = dungeon.getCurrentShop();
        assertEquals(0, shop.getType());
        ShopItem offer = null;
        for (ShopItem s : shop.getItems()) {
            if (((Weapon) s.item).availableToTypes.contains(player.playerType)) {
                offer = s;
            }
        }

        // too little gold: Buy stays disabled
        player.addMoney(offer.price - 1 - player.getMoney());
        tapSlot("slots", shop.getItems(), offer.item.id, 15);
        tap(12, 750);
        assertNull(game.getInventory().getItemById(offer.item.id));
        assertEquals(offer.price - 1, player.getMoney());

        player.addMoney(1);
        tapSlot("slots", shop.getItems(), offer.item.id, 15);
        tap(12, 750);
        assertEquals(0, player.getMoney());
        Item bought = game.getInventory().getItemById(offer.item.id);
        assertNotNull(bought);
        // A bought item leaves the shop's stock.
        assertFalse(shop.getItems().contains(offer));

        // rings sort before weapons, so the weapon is on the second page of the sell list
        for (int i = 0; i < 15; i++) {
            Ring ring = new Ring(i, game);
            ring.identified = true;
            game.getInventory().addItem(ring, true);
        }
        // The tab at the top switches to the list of the pack's items.
        tap(245, 5);
        tapSlot("slots", game.getInventory().getItems(), bought.id, 15);
        tap(12, 750);
        // The price is read before the sale; because the purchase left 0 gold, the money
        // afterwards must equal this price exactly.
        int paid = shop.priceOf(bought);
        tap(current.hudState.yesButton);
        assertEquals(paid, player.getMoney());
        assertNull(game.getInventory().getItemById(bought.id));
        // A sold item is added at the end of the shop's stock.
        assertEquals(bought.id, shop.getItems().get(shop.getItems().size() - 1).item.id);
        leave();
    }

    @Test
    public void theTempleSellsIdentifiesAndRemovesCurses() throws Exception {
        enterTown();
        // Sets the gold to exactly 5000, whatever the class started with.
        player.addMoney(5000 - player.getMoney());
        Ring unknown = (Ring) ItemFactory.makeItemOfType("ring", 3, game);
        unknown.identified = false;
        game.getInventory().addItem(unknown, true);
        // The inventory's own object is looked up by id, and the later asserts check that object.
        unknown = (Ring) game.getInventory().getItemById(unknown.id);
        Ring cursed = (Ring) ItemFactory.makeItemOfType("ring", 3, game);
        cursed.cursed = true;
        game.getInventory().addItem(cursed, true);
        cursed = (Ring) game.getInventory().getItemById(cursed.id);
        // Worn in the left ring slot, so that it appears among the items to uncurse.
        player.leftRing = cursed;
        walkIntoDoor(2, 9);

        // a healing potion, one of the stack
        ShopItem heal = null;
        for (ShopItem s : dungeon.getCurrentShop().getItems()) {
            if (s.item.type == 12 && ((Potion) s.item).potionType == 8) {
                heal = s;
            }
        }
        // Buying from a stack of 3 opens a mode 5 dialog; after OK, one price is charged and one
        // potion-type item is in the pack.
        heal.item.quantity = 3;
        tapSlot("itemButtons", dungeon.getCurrentShop().getItems(), heal.item.id, 15);
        tap(12, 750);
        assertEquals(5, current.hudState.mode);
        tap(current.hudState.okButton);
        assertEquals(5000 - heal.price, player.getMoney());
        assertEquals(1, game.getInventory().getItemsByType(12).size());

        // switching lists from a page past the new list's end shows its last page, here the first
        for (int i = 0; i < 30; i++) {
            Ring ring = (Ring) ItemFactory.makeItemOfType("ring", 3, game);
            ring.identified = false;
            game.getInventory().addItem(ring, true);
        }
        tap(165, 5);
        // The identify list then holds at least 31 items at 15 a page, so two Next taps reach page
        // index 2.
        tap(330, 360);
        tap(330, 360);
        assertEquals(2, field(current, "pageIndex"));
        tap(325, 5);
        assertEquals(0, field(current, "scrollOffset"));

        int money = player.getMoney();
        // The identify charge is the item's value times its level.
        int price = ItemFactory.itemValue(unknown) * unknown.level;
        tap(165, 5);
        tapSlot("itemButtons", (List<?>) field(current, "identifyItems"), unknown.id, 15);
        tap(12, 750);
        assertTrue(unknown.identified);
        assertEquals(money - price, player.getMoney());

        money = player.getMoney();
        tap(325, 5);
        tapSlot("itemButtons", (List<?>) field(current, "uncurseItems"), cursed.id, 15);
        tap(12, 750);
        assertFalse(cursed.cursed);
        // The uncurse charge is 100 plus 50 per level; a level-3 ring would cost 250.
        assertEquals(money - 100 - 50 * cursed.level, player.getMoney());
        // the hint tells that the ring is still worth little
        tap(current.hudState.okButton);
        leave();
    }

    @Test
    public void scrollsOfIdentifyAndRechargeOpenTheirScreens() throws Exception {
        enterTown();
        Ring ring = (Ring) ItemFactory.makeItemOfType("ring", 3, game);
        ring.identified = false;
        Staff staff = (Staff) ItemFactory.makeItemOfType("staff", 3, game);
        // An empty staff with a maximum of 6 charges; after the Recharge scroll, the assert
        // expects 3.
        staff.maxCharges = 6;
        staff.quantity = 0;
        Scroll identify = new Scroll("Identify", game);
        Scroll recharge = new Scroll("Recharge", game);
        for (Item item : new Item[] { ring, staff, identify, recharge }) {
            game.getInventory().addItem(item, true);
        }

        // read from the inventory: the spell opens the identify screen
        waitTurn();
        // The bottom-bar button used here to open the pack screen; the scroll is read from there.
        tap(180, 770);
        tapSlot("slots", game.getInventory().getItems(), identify.id, 20);
        tap(12, 750);
        // The scroll's effect switches screens over later frames, so the test waits up to 50
        // frames for screen 11.
        for (int i = 0; i < 50 && game.getGameState().getScore() != 11; i++) {
            frame();
        }
        assertEquals(11, game.getGameState().getScore());
        tapSlot("itemButtons", (List<?>) field(current, "items"), ring.id, 20);
        tap(12, 750);
        assertTrue(game.getInventory().getItemById(ring.id).identified);
        // A scroll is used up once it has been read.
        assertNull(game.getInventory().getItemById(identify.id));
        leave();

        waitTurn();
        tap(180, 770);
        tapSlot("slots", game.getInventory().getItems(), recharge.id, 20);
        tap(12, 750);
        for (int i = 0; i < 50 && game.getGameState().getScore() != 20; i++) {
            frame();
        }
        assertEquals(20, game.getGameState().getScore());
        tapSlot("itemButtons", (List<?>) field(current, "items"), staff.id, 20);
        tap(12, 750);
        assertEquals(3, game.getInventory().getItemById(staff.id).quantity);
        assertNull(game.getInventory().getItemById(recharge.id));
        leave();
    }

    @Test
    public void theBountyHouseTradesATrophyForItsReward() throws Exception {
        enterTown();
        // The list reference is kept, and the later asserts read this same list after the visit.
        dungeon.selectShopById(6);
        List<ShopItem> offers = dungeon.getCurrentShop().getItems();
        assertTrue(offers.isEmpty());
        // down to depth 3, where goblins drop their ears, and back to town once the shops restock
        dungeon.loadLevel(3, 0);
        dungeon.startLevel();
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        // Ending turns until round 500 moves the town to its restock point.
        while (dungeon.getRoundNumber() < 500) {
            player.endTurn(false);
            dungeon.update();
        }
        dungeon.loadLevel(1, 0);
        dungeon.startLevel();
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        game.getMessageBox().reset();
        walkIntoDoor(6, 13);
        assertFalse(offers.isEmpty());
        ShopItem reward = null;
        for (ShopItem s : offers) {
            if (s.trade.equals("Goblin ear")) {
                reward = s;
            }
        }
        // The item whose name matches the offer's trade value, so the trade can go through.
        game.getInventory().addItem(new GenericItem("goblin_ear", "a goblin ear", "Goblin ear", "", game), true);

        tapSlot("itemButtons", (List<?>) field(current, "items"), reward.item.id, 15);
        tap(12, 750);
        tap(current.hudState.yesButton);

        assertNotNull(game.getInventory().getItemById(reward.item.id));
        assertNull(game.getInventory().getItemByName("Goblin ear"));
        for (ShopItem s : offers) {
            // A completed trade stays in the list with its price set to -1, and the screen then
            // shows fewer items than the list holds.
            assertTrue(!s.trade.equals("Goblin ear") || s.price == -1);
        }
        assertTrue(((List<?>) field(current, "items")).size() < offers.size());
        leave();
    }

    /** Puts the inventory item up for auction at the price the number pad starts with. */
    private int auction(Item item) throws Exception {
        // The tab that lists the pack; mode 6 is the number pad, whose starting price is read from
        // lineIndex before OK accepts it.
        tap(165, 5);
        tapSlot("slots", (List<?>) field(current, "inventoryItems"), item.id, 15);
        tap(12, 750);
        assertEquals(6, current.hudState.mode);
        int price = current.hudState.lineIndex;
        tap(current.hudState.okButton);
        tap(current.hudState.yesButton);
        // The submission is confirmed by a mode 1 dialog that may arrive after several frames.
        waitForDialog(1);
        assertEquals("Submission successful.", current.hudState.getFirstLine().trim());
        tap(current.hudState.okButton);
        return price;
    }

    /** Takes the item from the shown list, confirmed, into the pack, and the listings reload. */
    private void takeListing(String listings, Item item, String message) throws Exception {
        // After buying or withdrawing, the item must be back in the pack, and the listings must
        // finish loading before the next step.
        tapSlot("slots", (List<?>) field(current, listings), item.id, 15);
        tap(12, 750);
        tap(current.hudState.yesButton);
        waitForDialog(1);
        assertEquals(message, current.hudState.getFirstLine().trim());
        assertNotNull(game.getInventory().getItemById(item.id));
        tap(current.hudState.okButton);
        waitForListings();
    }

    @Test
    public void theAuctionHouseListsWithdrawsAndPaysOnTheNextVisit() throws Exception {
        // a Purifier, whose town is reloaded from its save, which fetches the earnings once more
        player = Game.newPlayer(game, 6);
        enterTown();
        Armour sold = ItemFactory.makeArmour(game.getEntityFactory().getArmour("clothes"), 1, false, game);
        Armour kept = ItemFactory.makeArmour(game.getEntityFactory().getArmour("clothes"), 1, false, game);
        for (Armour a : new Armour[] { sold, kept }) {
            a.identified = true;
            game.getInventory().addItem(a, true);
        }
        walkIntoDoor(4, 12);
        waitForListings();
        int price = auction(sold);
        auction(kept);
        assertNull(game.getInventory().getItemById(sold.id));
        assertNull(game.getInventory().getItemById(kept.id));

        // one bought back from the listings, reloaded, with the gold to pay for it
        player.addMoney(price);
        tap(5, 5);
        tap(186, 359);
        waitForListings();
        takeListing("saleListings", sold, "Purchase successful.");

        // the other comes back from My items
        tap(325, 5);
        waitForListings();
        takeListing("auctionedListings", kept, "Item withdrawn.");
        leave();

        // the earnings are paid when next in town
        int money = player.getMoney();
        // Going down and back up rebuilds the town; the steps then pass turns until the money
        // changes or 30 seconds run out.
        dungeon.loadLevel(1, 0);
        dungeon.startLevel();
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        dungeon.centerCamera();
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && player.getMoney() == money; ) {
            Thread.sleep(10);
            step();
        }
        assertEquals(money + price, player.getMoney());
    }

    @Test
    public void theHouseChestKeepsItemsAcrossASaveAndTheBedRestsThePlayer() throws Exception {
        enterTown();
        player.addMoney(100_000);
        walkIntoDoor(1, 3);
        List<ShopItem> stock = dungeon.getCurrentShop().getItems();
        // a chest needs a house to stand in
        ShopItem chest = null;
        for (ShopItem s : stock) {
            // The chest of five places, matching the 5 the chest's maximum is checked against
            // below.
            if (s.item.type == 31 && s.item.quantity == 5) {
                chest = s;
            }
        }
        tapSlot("slots", stock, chest.item.id, 15);
        tap(12, 750);
        assertTrue(current.hudState.getFirstLine().startsWith("You need a house"));
        tap(current.hudState.okButton);
        // The first stock item of each type is bought in this order, 32 before the chest type 31
        // that first asked for a house; afterwards the house and bed are owned.
        for (int type : new int[] { 32, 31, 36 }) {
            for (ShopItem s : stock) {
                if (s.item.type == type) {
                    tapSlot("slots", stock, s.item.id, 15);
                    tap(12, 750);
                    break;
                }
            }
        }
        assertTrue(game.getGameState().isHouseOwned());
        assertTrue(game.getGameState().isBedOwned());
        assertEquals(5, game.getChest().getMaxItems());
        leave();

        // in through the house door, a step, and into the chest
        walkIntoDoor(7, 1);
        // Inside the house the map no longer starts at x 0.
        assertTrue(dungeon.getMap().getMinX() > 0);
        Entity storage = find(34, 0);
        Entity bed = find(35, 0);
        Ring ring = new Ring(3, game);
        ring.identified = true;
        game.getInventory().addItem(ring, true);
        waitTurn();
        // One step to the tile below the chest, then a tap on the chest itself opens screen 19.
        tapTile(storage.posX, storage.posY + 48);
        waitTurn();
        tapTile(storage);
        assertEquals(19, game.getGameState().getScore());
        tapSlot("itemSlots", (List<?>) field(current, "items"), ring.id, 20);
        tap(12, 750);
        // One extra frame lets the move into the chest finish before the lists are checked.
        frame();
        assertEquals(ring.id, game.getChest().getItems().get(0).id);
        assertNull(game.getInventory().getItemById(ring.id));
        leave();

        // saved, and loaded as the title screen loads a game
        game.getSaveManager().save(false);
        // The chest is emptied and then rebuilt only from the saved file's chest element, so the
        // ring can only come back through the save.
        game.getChest().clear();
        game.getChest().load(XmlUtil.getChild("chest", game.getSaveManager().loadLatestSave()));
        waitTurn();
        tapTile(storage);
        // The tab that shows the chest's list.
        tap(245, 5);
        tapSlot("itemSlots", game.getChest().getItems(), ring.id, 20);
        tap(12, 750);
        frame();
        assertNotNull(game.getInventory().getItemById(ring.id));
        assertTrue(game.getChest().getItems().isEmpty());
        leave();

        // hurt, into bed, and rested until well
        player.hp = 1;
        walkInto(bed);
        assertTrue(player.inBed);
        game.getInventory().addItem(new SleepingBag(game), true);
        waitTurn();
        tap(180, 770);
        // The sleeping bag is found as the first item of type 18 in the pack.
        tapSlot("slots", game.getInventory().getItems(), game.getInventory().getItemsByType(18).get(0).id, 20);
        tap(12, 750);
        tap(current.hudState.yesButton);
        assertTrue(player.isResting());
        for (int i = 0; i < 5000 && player.isResting(); i++) {
            frame();
        }
        assertEquals(player.maxHp, player.hp);
        assertTrue(player.inBed);
    }
}
