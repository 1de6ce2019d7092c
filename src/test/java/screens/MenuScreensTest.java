package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Inventory;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import dungeon.TileMap;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Ring;
import game.item.SpellBook;
import spell.Spell;

/**
 * The screens that DungeonScreen's buttons and tabs open: inventory, equipment, status, map and
 * spells, each played with taps. The last test plays the tabs from the start of the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class MenuScreensTest {

    // the centre of the grid cell of list item i (5 x 4 cells of 96 from y 48, 20 a page)
    private static void tapSlot(ScreenHost host, int i) {
        host.tap(i % 20 % 5 * 96 + 48, i % 20 / 5 * 96 + 96);
    }

    private static int indexOf(List<Item> items, Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(item.id)) {
                return i;
            }
        }
        return -1;
    }

    private static Armour armour(ScreenHost host, String name) {
        Armour armour = ItemFactory.makeArmour(host.game.getEntityFactory().getArmour(name), 1, false, host.game);
        ItemFactory.nameArmour(armour);
        armour.identified = true;
        return armour;
    }

    // frames enough for the turns to come round to the player again after a turn ended
    private static void settle(ScreenHost host) {
        for (int i = 0; i < 30; i++) {
            host.frame();
        }
    }

    private static ScreenHost host(int playerType) throws Exception {
        ScreenHost host = new ScreenHost(playerType);
        host.game.getSettings().setShowHints(false);
        return host;
    }

    @Test
    public void theInventoryPagesUsesAndDropsItemsAndItsWeightFollows() throws Exception {
        ScreenHost host = host(0);
        Player2 player = host.dungeon.getPlayer();
        Inventory inventory = host.game.getInventory();
        inventory.clear();
        // a warrior of strength 10 is burdened above 20: 1 + 20 x 1 + 5 is 26
        Potion potion = new Potion(8, true, host.game);
        ItemFactory.namePotion(potion);
        inventory.addItem(potion, true);
        for (int i = 0; i < 20; i++) {
            inventory.addItem(armour(host, "cloth_boots"), true);
        }
        Armour helm = armour(host, "plate_mail_helm");
        inventory.addItem(helm, true);
        host.game.getMessageBox().reset();
        assertEquals(1, inventory.getStatus());
        player.maxHp = 100;
        player.hp = 1;

        host.tap(180, 770); // Inventory
        assertTrue(host.shown().contains("26/20"));
        tapSlot(host, indexOf(inventory.getItems(), potion));
        host.tap(68, 770); // Use: the potion is drunk, and the game goes on
        assertTrue(player.hp > 1);
        assertEquals(-1, indexOf(inventory.getItems(), potion));
        assertEquals(1, host.screen());
        settle(host);

        host.tap(180, 770);
        assertTrue(host.shown().contains("25/20"));
        int i = indexOf(inventory.getItems(), helm);
        assertEquals(20, i);
        host.tap(412, 481); // Next page
        tapSlot(host, i);
        assertTrue(host.shown().contains(helm.title));
        assertTrue(host.shown().contains("5")); // its weight
        host.tap(240, 770); // Drop
        assertEquals(-1, indexOf(inventory.getItems(), helm));
        assertTrue(host.shown().contains("20/20"));
        assertEquals(0, inventory.getStatus());

        host.tap(412, 770); // Return
        settle(host);
        Entity dropped = null;
        for (Entity entity : host.dungeon.getEntities()) {
            if (entity.id.equals(helm.id)) {
                dropped = entity;
            }
        }
        assertNotNull(dropped);
        assertTrue(Math.abs(dropped.posX - player.posX) <= 96 && Math.abs(dropped.posY - player.posY) <= 96);
    }

    @Test
    public void equipmentGoesOnAndComesOffExceptWhatIsCursed() throws Exception {
        ScreenHost host = host(0);
        Player2 player = host.dungeon.getPlayer();
        Inventory inventory = host.game.getInventory();
        Armour helm = armour(host, "leather_helm");
        inventory.addItem(helm, true);
        Ring ring = new Ring(3, host.game); // maximum health
        ring.ringValue = 5;
        ItemFactory.nameRing(ring);
        ring.identified = true;
        inventory.addItem(ring, true);
        Armour gloves = armour(host, "cloth_gloves");
        gloves.cursed = true;
        inventory.addItem(gloves, true);
        int maxHp = player.maxHp;

        host.tap(60, 770); // Equipment
        List<String> shown = host.shown();
        int armourTotal = Integer.parseInt(shown.get(shown.indexOf("Total armour/defence/attack") + 1));
        host.tap(217, 73); // the helm's slot
        host.tap(68, 770); // Change: the helms carried
        host.tap(48, 96);
        assertTrue(host.shown().contains(helm.name));
        host.tap(68, 770); // Equip
        assertEquals(helm.id, player.helm.id);
        shown = host.shown();
        assertEquals(armourTotal + helm.armourClass, Integer.parseInt(shown.get(shown.indexOf("Total armour/defence/attack") + 1)));

        host.tap(313, 177); // the left ring's slot
        host.tap(68, 770);
        host.tap(48, 96);
        host.tap(68, 770);
        assertEquals(ring.id, player.leftRing.id);
        assertEquals(maxHp + 5, player.maxHp);
        host.tap(240, 770); // Remove
        assertNull(player.leftRing);
        assertEquals(maxHp, player.maxHp);

        host.tap(313, 73); // the gloves' slot
        host.tap(68, 770);
        host.tap(48, 96);
        host.tap(68, 770);
        host.tap(240, 770); // Remove: refused
        host.tap(240, 465); // OK
        host.tap(68, 770); // Change: refused
        host.tap(240, 465);
        assertEquals(gloves.id, player.gloves.id);

        host.tap(412, 770); // Return
        assertEquals(1, host.screen());
        assertFalse(player.endTurnAfterMenu);
    }

    @Test
    public void skillPointsGoUpToTheCapsAndApplyCommitsThem() throws Exception {
        ScreenHost host = host(0);
        Player2 player = host.dungeon.getPlayer();
        // a warrior's caps: no magic, dodge 20, strength 40
        player.skillPoints = 5;
        player.dodge = 19;
        player.strength = 39;
        int maxHp = player.maxHp;
        int maxMp = player.maxMp;

        host.tap(300, 770); // Status
        host.tap(332, 239); // + health
        host.tap(332, 314); // + magic
        host.tap(332, 464); // + dodge
        host.tap(332, 464);
        host.tap(332, 539); // + strength
        host.tap(332, 539);
        assertEquals(maxHp, player.maxHp);
        host.tap(68, 770); // Apply
        host.tap(110, 465); // Yes

        assertEquals(maxHp + 2, player.maxHp);
        assertEquals(maxMp, player.maxMp);
        assertEquals(20, player.dodge);
        assertEquals(40, player.strength);
        assertEquals(2, player.skillPoints);
        assertTrue(host.shown().contains("Skill points: 2"));
    }

    // whether the map shows the player's blinking marker, a green block of the given width at (x, y)
    // (any y when y is -1), within the frames of a blink
    private static boolean marked(ScreenHost host, int x, int y, int width) {
        for (int i = 0; i < 40; i++) {
            host.frame();
            for (int[] quad : host.quads()) {
                if (quad[0] == x && (quad[1] == y || y == -1) && quad[2] == width && quad[3] == 0x00c800) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theMapMarksThePlayerAndPansZoomsAndCentres() throws Exception {
        ScreenHost host = host(0);
        host.dungeon.loadLevel(-1, 0); // the tutorial floor
        host.dungeon.startLevel();
        Player2 player = host.dungeon.getPlayer();
        TileMap map = host.dungeon.getMap();
        player.posX = map.getWidth() / 96 * 48;
        player.posY = map.getHeight() / 96 * 48;
        host.frame();

        host.tap(52, 700); // Map
        assertTrue(host.shown().contains("Tutorial floor"));
        // at the largest zoom a tile is 15 wide, and the player is in the middle of the 450 x 450
        // view at (15, 65)
        assertTrue(marked(host, 240, 290, 15));
        host.drag(200, 200, 260, 245);
        assertTrue(marked(host, 300, 335, 15));
        host.tap(246, 550); // Centre
        assertTrue(marked(host, 240, 290, 15));
        host.tap(346, 550); // Zoom out
        assertTrue(marked(host, 240, -1, 6));
        host.tap(146, 550); // Zoom in
        assertTrue(marked(host, 240, -1, 15));
        host.tap(240, 770); // Return
        assertEquals(1, host.screen());
    }

    // opens the spells, picks the spell from its tab and casts it
    private static void cast(ScreenHost host, String name) {
        settle(host);
        host.tap(146, 700); // Spells
        Spell spell = host.game.getSpellBook().getSpell(name);
        int i = 0;
        for (Spell listed : host.game.getInventory().getSpells()) {
            if (listed == spell) {
                break;
            }
            if (listed.defensive == spell.defensive) {
                i++;
            }
        }
        if (spell.defensive) {
            host.tap(360, 24);
        }
        host.tap(i % 5 * 96 + 48, i / 5 * 96 + 96);
        assertTrue(host.shown().contains(spell.localizedName));
        host.tap(68, 770); // Cast
        assertEquals(1, host.screen());
    }

    @Test
    public void aSpellCastFromTheListDoesItsEffectAndSpendsMagic() throws Exception {
        ScreenHost host = host(2);
        Player2 player = host.dungeon.getPlayer();
        host.game.getInventory().addItem(new SpellBook(5, true, host.game), true);
        player.maxMp = player.mp = 100;
        player.maxHp = 100;
        player.hp = 50;
        // a goblin that cannot move, on a free tile beside the player
        EntityFactory factory = host.game.getEntityFactory();
        Monster goblin = (Monster) factory.copyEntity(factory.findMonster("goblin"));
        goblin.hp = goblin.maxHp = 100;
        goblin.flags |= 0x20L;
        TileMap map = host.dungeon.getMap();
        for (int[] step : new int[][] { { 48, 0 }, { -48, 0 }, { 0, 48 }, { 0, -48 } }) {
            int x = player.posX + step[0];
            int y = player.posY + step[1];
            if (goblin.posX == 0 && map.isWalkable(x, y) && host.dungeon.getEntityAt(x, y) == null) {
                goblin.posX = x;
                goblin.posY = y;
            }
        }
        // queued as spawnEntity queues a monster, without its move off the tile it is given
        host.dungeon.addPendingEntity(goblin);

        cast(host, "Fire bolt");
        assertTrue(player.isTargeting());
        host.tap(goblin.posX - map.getScrollX() + 24, goblin.posY - map.getScrollY() + 24);
        for (int i = 0; i < 100 && goblin.hp == 100; i++) {
            host.frame();
        }
        assertTrue(goblin.hp < 100);
        assertEquals(96, player.mp);

        cast(host, "Heal");
        host.frame();
        assertTrue(player.hp > 50);
        assertEquals(91, player.mp);

        int x = player.posX;
        int y = player.posY;
        cast(host, "Teleport");
        host.frame();
        assertTrue(player.posX != x || player.posY != y);
        assertEquals(81, player.mp);
    }

    @Test
    public void theTabsSwitchScreensAndReturnEndsTheTurn() throws Exception {
        GameHost host = GameHost.start();
        host.game.getSettings().setShowHints(false);
        host.tap(240, 390); // Play
        host.tap(240, 365); // the first save slot
        host.tap(68, 770); // Select
        for (int i = 0; i < 60 && host.screen() != 15; i++) {
            host.frames(1);
        }
        host.tap(140, 150); // the warrior
        host.tap(68, 770); // Select
        host.tap(140, 608); // OK: a first game starts on the tutorial floor
        for (int i = 0; i < 120 && host.screen() != 1; i++) {
            host.frames(1);
        }
        host.tap(240, 545); // the tutorial's hint
        assertEquals(1, host.screen());
        Player2 player = host.game.getDungeonManager().getPlayer();
        Ring ring = new Ring(0, host.game);
        ItemFactory.nameRing(ring);
        host.game.getInventory().addItem(ring, true);

        int[][] tabs = { { 180, 770, 2 }, { 60, 24, 5 }, { 300, 24, 7 }, { 420, 24, 4 }, { 180, 24, 2 } };
        for (int[] tab : tabs) {
            host.tap(tab[0], tab[1]);
            assertEquals(tab[2], host.screen());
        }
        List<Item> items = host.game.getInventory().getItems();
        int i = indexOf(items, ring);
        host.tap(i % 5 * 96 + 48, i / 5 * 96 + 96);
        host.tap(240, 770); // Drop
        assertTrue(player.endTurnAfterMenu);
        long round = host.game.getDungeonManager().getRoundNumber();
        host.tap(412, 770); // Return
        assertEquals(1, host.screen());
        assertFalse(player.endTurnAfterMenu);
        assertTrue(host.game.getDungeonManager().getRoundNumber() > round);
    }
}
