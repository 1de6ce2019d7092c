package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;

import app.entities.BearTrap;
import app.entities.Chest;
import app.entities.DartTrap;
import app.entities.Door;
import app.entities.Door2;
import app.entities.Grave;
import app.entities.Hole;
import app.entities.SpikeTrap;
import app.game.ExperienceTable;
import dungeon.DungeonManager;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.effect.PoisonEffect;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import game.entity.Projectile;
import game.item.Arrow;
import game.item.Bolt;
import game.item.Gold;
import game.item.Item;
import game.item.Key;
import game.item.SleepingBag;
import game.render.MessageRenderer;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;
import testsupport.Game;

/**
 * Issue 10, the dungeon played on its screen. The walk and the save start the game as the README
 * does and reach the dungeon by taps; the other jobs start a game on DungeonScreen as character
 * selection does (testsupport.Game) and play it by taps and held buttons. They play in a walled
 * 11x9 arena carved on the floor, with what each needs put there, or beside the stairs and graves
 * the floor has, so that none rests on a generated layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonPlayTest {
    private GameHost host;
    private ServiceLocator game;
    private DungeonManager dungeon;
    private Player2 player;
    private Pointer pointer;
    private DungeonScreen screen;
    // the middle tile of the arena
    private int cx;
    private int cy;

    // Play, the first (empty) save slot, Select, the hint's OK, the first class, Select, OK: a first
    // run begins on the tutorial floor, whose first hint is closed; later hints are turned off as
    // the settings allow.
    private void enterFromTheStart() throws Exception {
        host = GameHost.start();
        host.tap(240, 390);
        host.tap(240, 365);
        host.tap(68, 770);
        host.frames(60);
        host.tap(240, 545);
        host.tap(137, 149);
        host.tap(60, 770);
        host.tap(141, 608);
        for (int i = 0; i < 200 && host.screen() != 1; i++) {
            host.frames(1);
        }
        assertEquals(1, host.screen());
        game = host.game;
        dungeon = game.getDungeonManager();
        player = dungeon.getPlayer();
        host.tap(240, 545);
        game.getSettings().setShowHints(false);
    }

    // A new game of the given class begun on the given floor, as character selection begins one,
    // shown on a DungeonScreen with the arena in the middle of the floor.
    private void play(int playerType, int depth) throws Exception {
        game = Game.create();
        pointer = game.getPointer();
        dungeon = game.getDungeonManager();
        player = Game.newPlayer(game, playerType);
        dungeon.loadLevel(depth, 0);
        dungeon.startLevel();
        game.getGameState().setNewGame(false);
        // a hint raised while the character was made, read, and the rest turned off
        game.getSettings().clearPendingHint();
        game.getSettings().setShowHints(false);
        SpriteBatch batch = new SpriteBatch(64, GlHost.gl());
        screen = new DungeonScreen(game, batch, 1, 1);
        game.getGameState().setScore(1);
        TileMap map = dungeon.getMap();
        arena((map.getMinX() + map.getWidth()) / 96, (map.getMinY() + map.getHeight()) / 96);
        screen.layout();
    }

    private void arena(int x, int y) {
        cx = x;
        cy = y;
        for (int ty = cy - 5; ty <= cy + 5; ty++) {
            for (int tx = cx - 6; tx <= cx + 6; tx++) {
                dungeon.getMap().setTile(tx, ty, Math.abs(tx - cx) == 6 || Math.abs(ty - cy) == 5 ? 1 : 6);
            }
        }
        for (Entity e : dungeon.getEntities()) {
            if (Math.abs(e.posX / 48 - cx) <= 6 && Math.abs(e.posY / 48 - cy) <= 5) {
                e.active = false;
            }
        }
        // and the floor's grave spots there, where the adventurers' thread puts graves when it
        // answers
        try {
            Field graves = DungeonManager.class.getDeclaredField("graves");
            graves.setAccessible(true);
            ((List<?>) graves.get(dungeon)).removeIf(g -> Math.abs(((Entity) g).posX / 48 - cx) <= 6
                    && Math.abs(((Entity) g).posY / 48 - cy) <= 5);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        player.posX = cx * 48;
        player.posY = cy * 48;
        dungeon.centerCamera();
    }

    private <T extends Entity> T put(T e, int tx, int ty) {
        e.posX = tx * 48;
        e.posY = ty * 48;
        dungeon.getEntities().add(e);
        return e;
    }

    private Monster monster(String name, int tx, int ty) {
        EntityFactory factory = game.getEntityFactory();
        return put((Monster) factory.copyEntity(factory.findMonster(name)), tx, ty);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            if (host != null) {
                host.frames(1);
            } else {
                screen.update();
                screen.draw(GlHost.gl());
            }
        }
    }

    private void touch(int x, int y) {
        if (host != null) {
            host.tap(x, y);
        } else {
            Touch touch = new Touch();
            touch.x = x;
            touch.y = y;
            pointer.addTouch(touch);
            frames(1);
        }
    }

    private void tap(int tx, int ty) {
        TileMap map = dungeon.getMap();
        touch(tx * 48 - map.getScrollX() + 24, ty * 48 - map.getScrollY() + 24);
    }

    // Frames until the player may act: the turn has come round, queued messages are pressed
    // away, and the ten ticks between two actions have run.
    private void ready() {
        int idle = 0;
        for (int i = 0; i < 1000 && idle <= 11; i++) {
            // a message is shown by a press after a frame without one
            if (game.getMessageBox().hasMore()) {
                touch(240, 300);
            }
            frames(1);
            idle = player.isTurnDone() || dungeon.getCurrentEntity() != null || game.getMessageBox().hasMore() ? 0 : idle + 1;
        }
    }

    // A tap on a tile beside the player, and the frames a lunge takes.
    private void step(int tx, int ty) {
        ready();
        tap(tx, ty);
        frames(12);
    }

    // Puts the player on a free floor tile beside e and steps onto it. A side is taken before a
    // corner, since the path a tap makes takes no diagonal step.
    private void stepOnto(Entity e) {
        TileMap map = dungeon.getMap();
        for (int d : new int[] {1, 3, 5, 7, 0, 2, 6, 8}) {
            int x = e.posX + (d % 3 - 1) * 48;
            int y = e.posY + (d / 3 - 1) * 48;
            if (map.isWalkable(x, y) && dungeon.getEntityAt(x, y) == null) {
                player.posX = x;
                player.posY = y;
                dungeon.centerCamera();
                step(e.posX / 48, e.posY / 48);
                return;
            }
        }
    }

    // Holds the search button (the middle one of the row above the tabs) for n frames, or until
    // done holds.
    private void search(int n, BooleanSupplier done) {
        ready();
        pointer.setDown(true);
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            Touch touch = new Touch();
            touch.x = 240;
            touch.y = 700;
            touch.moving = i > 0;
            pointer.addTouch(touch);
            frames(1);
        }
        pointer.setDown(false);
        frames(1);
    }

    // The search marker on show, or null.
    private Object marker() {
        try {
            Field marker = MessageRenderer.class.getDeclaredField("marker");
            marker.setAccessible(true);
            return marker.get(game.getMessageRenderer());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void search(int n) {
        search(n, () -> false);
    }

    private void stairsButton() {
        ready();
        touch(420, 700);
    }

    // A press held on the tile for half a second, then lifted.
    private void hold(int tx, int ty) {
        ready();
        pointer.setDown(true);
        tap(tx, ty);
        frames(30);
        pointer.setDown(false);
        frames(1);
    }

    // Frames while the floor changes behind the fade.
    private void changeFloor() {
        int depth = dungeon.getDepth();
        for (int i = 0; i < 1000 && (dungeon.getDepth() == depth || dungeon.isFloorChanging()); i++) {
            frames(1);
        }
    }

    private Entity stairs(boolean down) {
        for (Entity e : dungeon.getEntities()) {
            if (e.active && e.type == 8 && ((Door2) e).doorType == down) {
                return e;
            }
        }
        return null;
    }

    // What is active on the floor, with what joins it at the next turn.
    private List<Entity> floor() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : dungeon.getEntities()) {
            if (e.active) {
                all.add(e);
            }
        }
        all.addAll(dungeon.getNewEntities());
        return all;
    }

    private Entity find(String id) {
        return floor().stream().filter(e -> e.id.equals(id)).findFirst().orElse(null);
    }

    private long itemsInTheArena() {
        return floor().stream().filter(e -> e instanceof Item && Math.abs(e.posX / 48 - cx) < 6 && Math.abs(e.posY / 48 - cy) < 5).count();
    }

    private String message() {
        return game.getMessageBox().getText();
    }

    @Test
    public void aTapWalksThePlayerAroundAWallTheCameraFollowsAndARatTakesItsTurns() throws Exception {
        enterFromTheStart();
        assertEquals(-1, dungeon.getDepth());
        arena(player.posX / 48, player.posY / 48);
        TileMap map = dungeon.getMap();
        for (int y = cy - 3; y <= cy + 3; y++) {
            map.setTile(cx + 2, y, 1);
        }
        Monster rat = monster("rat", cx - 3, cy);
        rat.vigilance = 100;
        int scrollX = map.getScrollX();

        tap(cx + 4, cy);
        for (int i = 0; i < 300 && (player.posX != (cx + 4) * 48 || player.posY != cy * 48); i++) {
            frames(1);
            assertTrue(map.isWalkable(player.posX, player.posY));
        }

        assertEquals((cx + 4) * 48, player.posX);
        assertEquals(cy * 48, player.posY);
        assertEquals(scrollX + 4 * 48, map.getScrollX());
        assertTrue(rat.posX != (cx - 3) * 48 || rat.posY != cy * 48);
    }

    @Test
    public void doorsOpenAreBashedOrUnlockedAndSearchingFindsHiddenDoorsAndTraps() throws Exception {
        play(0, 1);
        while (game.getInventory().removeFirstOfType(11, 1) != null) {
            // the warrior's starting keys
        }
        // 10 - 108 / 12 leaves one outcome, so the bash breaks the door; searches find all but 1 in 100
        player.level = 108;
        Door door = put(new Door(false, game), cx + 1, cy);
        step(cx + 1, cy);
        assertEquals("This door is locked", message());
        assertTrue(door.active && door.canBash);
        step(cx + 1, cy);
        assertEquals("You break down the door", message());
        assertFalse(door.active);
        step(cx + 1, cy);
        assertEquals((cx + 1) * 48, player.posX);

        Door locked = put(new Door(false, game), cx + 2, cy + 1);
        put(new Key(game), cx + 1, cy + 1);
        step(cx + 1, cy + 1);
        step(cx + 2, cy + 1);
        assertEquals("You unlock the door", message());
        assertFalse(locked.active);
        assertTrue(game.getInventory().getItemsByType(11).isEmpty());

        // through the unlocked door
        assertEquals((cx + 2) * 48, player.posX);
        Door hidden = put(new Door(true, game), cx + 1, cy + 2);
        SpikeTrap trap = put(new SpikeTrap(1, game), cx + 3, cy + 2);
        game.getSettings().setShowSearchIcon(false); // with search icons off, searching shows no marker
        for (int i = 0; i < 10 && (hidden.active || !trap.visible); i++) {
            search(20, () -> {
                assertNull(marker());
                return false;
            });
        }
        assertFalse(hidden.active);
        assertTrue(trap.visible);
        assertEquals((cx + 2) * 48, player.posX);
        assertEquals((cy + 1) * 48, player.posY);
    }

    @Test
    public void meleeKillsGiveExperienceLevelsAndLootMonstersBiteBackAndArrowsFlyToTheirTarget() throws Exception {
        play(1, 1);
        Monster rat = monster("rat", cx + 1, cy);
        // a paralysed rat is always hit and never acts
        rat.flags |= 0x20L;
        rat.hp = 1;
        Key loot = new Key(game);
        rat.stolenItems.add(loot);
        player.experience = ExperienceTable.getExperienceForNextLevel(1) - 1;
        player.hp = 1;
        step(cx + 1, cy);
        ready();
        assertFalse(rat.active);
        assertEquals(2, player.level);
        assertEquals(player.maxHp, player.hp);
        assertTrue(find(loot.id) != null && Math.abs(loot.posX - rat.posX) <= 48 && Math.abs(loot.posY - rat.posY) <= 48);
        assertEquals(cx * 48, player.posX);

        Item ammo = player.projectileWeapon.ammoType == 16 ? new Arrow(game) : new Bolt(game);
        ammo.quantity = 5;
        game.getInventory().addItem(ammo, true);
        Monster target = monster("rat", cx + 4, cy + 2);
        target.flags |= 0x20L;
        target.hp = 100;
        ready();
        touch(330, 700); // fire
        tap(cx + 4, cy + 2);
        Projectile arrow = dungeon.getLevelInfo();
        assertNotNull(arrow);
        double startX = arrow.posX;
        for (int i = 0; i < 200 && arrow.alive; i++) {
            frames(1);
        }
        assertTrue(arrow.posX > startX);
        assertTrue(target.hp < 100);
        assertEquals(4, game.getInventory().getItemsByType(ammo.type).get(0).quantity);

        Monster biter = monster("rat", cx - 1, cy);
        biter.vigilance = 100;
        biter.hit = 100;
        search(300, () -> "The rat bites you".equals(message()));
        assertEquals("The rat bites you", message());
    }

    @Test
    public void goldAndItemsArePickedUpChestsOpenAndEachTrapDoesItsWork() throws Exception {
        play(0, 1);
        player.maxHp = 50;
        player.hp = 50;
        int money = player.getMoney();
        Gold gold = put(new Gold("small_gold", 25, game), cx + 1, cy);
        Arrow arrow = put(new Arrow(game), cx + 2, cy);
        step(cx + 1, cy);
        step(cx + 2, cy);
        assertEquals(message(), money + 25, player.getMoney());
        assertFalse(gold.active || arrow.active);
        assertFalse(game.getInventory().getItemsByType(16).isEmpty());

        // a key opens a chest that may be locked
        game.getInventory().addItem(new Key(game), true);
        Chest chest = put(new Chest(game), cx + 3, cy);
        assertEquals(0L, itemsInTheArena());
        step(cx + 3, cy);
        assertFalse(chest.active);
        assertTrue(itemsInTheArena() > 0);

        SpikeTrap spikes = put(new SpikeTrap(1, game), cx + 3, cy + 1);
        int hp = player.hp;
        step(cx + 3, cy + 1);
        assertTrue(spikes.visible && player.hp < hp);

        BearTrap bear = put(new BearTrap(1, game), cx + 3, cy + 2);
        hp = player.hp;
        step(cx + 3, cy + 2);
        assertEquals(bear.id, player.getGrabbedBy());
        assertTrue(player.hp < hp);
        step(cx + 3, cy + 3);
        assertEquals("You fail to break free!", message());
        assertEquals((cx + 3) * 48, player.posX);
        assertEquals((cy + 2) * 48, player.posY);
        for (int i = 0; i < 20 && player.posY == (cy + 2) * 48; i++) {
            step(cx + 3, cy + 3);
        }
        assertEquals((cy + 3) * 48, player.posY);

        DartTrap dart = put(new DartTrap(1, game), cx + 4, cy + 3);
        dart.trapType = 4;
        step(cx + 4, cy + 3);
        frames(60);
        assertTrue((player.flags & 0x400L) != 0);

        put(new Hole(1, game), cx + 5, cy + 3);
        // cured, so that only the fall hurts
        player.removeStatusEffect(8);
        player.hp = 50;
        step(cx + 5, cy + 3);
        changeFloor();
        assertEquals(2, dungeon.getDepth());
        assertTrue(player.hp >= 30 && player.hp <= 45);
    }

    @Test
    public void stairsLeadFromTheTutorialToTownAndDownAndASummonersFloorIsKept() throws Exception {
        play(6, -1);
        player.maxHp = 1000;
        player.hp = 1000;
        stepOnto(stairs(false));
        assertTrue(dungeon.getCanAscend());
        stairsButton();
        changeFloor();
        assertEquals(0, dungeon.getDepth());

        stepOnto(stairs(true));
        assertTrue(dungeon.getCanDescend());
        stairsButton();
        changeFloor();
        assertEquals(1, dungeon.getDepth());
        TileMap floor = dungeon.getMap();
        Entity down = stairs(true);
        stepOnto(down);
        List<String> entities = kept();
        stairsButton();
        changeFloor();
        assertEquals(2, dungeon.getDepth());
        assertTrue(dungeon.getCanAscend());
        stairsButton();
        changeFloor();

        assertEquals(1, dungeon.getDepth());
        assertEquals(floor.getSeed(), dungeon.getMap().getSeed());
        assertEquals(down.posX, player.posX);
        assertEquals(down.posY, player.posY);
        assertEquals(entities, kept());
    }

    @Test
    public void restingHealsUntilARatBitesAndPoisonTicksAndWearsOff() throws Exception {
        play(0, 1);
        player.maxHp = 300;
        player.hp = 10;
        SleepingBag bag = new SleepingBag(game);
        game.getInventory().addItem(bag, true);
        ready();
        // as the inventory's Use does
        game.getInventory().dropItem(bag.id);
        frames(30);
        assertTrue(player.isResting());
        assertTrue(player.hp > 10);

        Monster rat = monster("rat", cx + 1, cy);
        rat.vigilance = 100;
        rat.hit = 100;
        for (int i = 0; i < 300 && player.isResting(); i++) {
            frames(1);
        }
        assertFalse(player.isResting());
        rat.active = false;

        player.hp = 300;
        player.addStatusEffect(new PoisonEffect(player, 1, 1));
        assertTrue((player.flags & 0x400L) != 0);
        for (int i = 0; i < 20 && !player.statusEffects.isEmpty(); i++) {
            search(12);
        }
        assertTrue(player.statusEffects.isEmpty());
        assertTrue(player.hp <= 300 - 8);
        assertTrue((player.flags & 0x400L) == 0);
    }

    @Test
    public void theRestButtonUsesASleepingBagAndAWakefulRestEndsAtATap() throws Exception {
        play(0, 1);
        player.maxHp = 300;
        player.hp = 10;
        int items = game.getInventory().getItems().size();
        ready();
        touch(200, 700); // Rest, with no sleeping bag
        frames(30);
        assertFalse(player.isResting());
        assertEquals(items, game.getInventory().getItems().size());

        // kept awake, as a worn ring of type 15 keeps its wearer, the player rests turn by turn
        player.flags |= 0x1000000L;
        SleepingBag bag = new SleepingBag(game);
        game.getInventory().addItem(bag, true);
        ready();
        touch(200, 700);
        frames(30);
        assertTrue(player.isResting());
        assertTrue(player.hp > 10);
        assertEquals(items, game.getInventory().getItems().size());
        assertEquals("Resting (tap to stop)", message());
        // the tap is taken on the player's next turn
        touch(240, 300);
        for (int i = 0; i < 10 && player.isResting(); i++) {
            frames(1);
        }
        assertFalse(player.isResting());
        assertFalse(player.isTurnDone());

        // asleep, as a player without the ring sleeps, a tap on a tile is dropped, not walked after
        player.flags &= ~0x1000000L;
        player.hp = 10;
        game.getInventory().addItem(new SleepingBag(game), true);
        ready();
        int x = player.posX;
        touch(200, 700);
        frames(30);
        assertTrue((player.flags & 0x800000L) != 0);
        tap(cx - 2, cy);
        for (int i = 0; i < 3000 && player.isResting(); i++) {
            frames(1);
        }
        assertEquals("You are fully rested", message());
        ready();
        frames(30);
        assertEquals(x, player.posX);
    }

    @Test
    public void aPressHeldOnATileLooksAtWhatIsThereWithoutAStep() throws Exception {
        play(0, 1);
        Monster rat = monster("rat", cx + 1, cy);
        rat.flags |= 0x20L;
        int hp = rat.hp;
        put(new Grave("grave-1", "Ada", "Slain by a rat", false, game), cx - 2, cy);
        // a turn, after which the player sees them
        search(12);
        hold(cx, cy);
        assertEquals("That's you", message());
        hold(cx + 1, cy);
        assertEquals("You see " + rat.name, message());
        hold(cx - 2, cy);
        assertEquals("Here lies Ada. Slain by a rat", message());
        assertEquals(cx * 48, player.posX);
        assertEquals(hp, rat.hp);
    }

    @Test
    public void deathLeavesAGraveTheTownRaisesThePlayerAndAnotherAdventurersGraveIsLooted() throws Exception {
        play(0, 1);
        int money = player.getMoney();
        player.hp = 1;
        player.addStatusEffect(new PoisonEffect(player, 1, 1));
        step(cx + 1, cy);
        changeFloor();
        assertEquals(0, dungeon.getDepth());
        assertEquals(player.maxHp, player.hp);
        assertEquals(1, player.graveFloor);
        assertEquals(money - (int) (money * 0.75), player.getMoney());
        assertFalse(player.graveItems.isEmpty());
        // out of reach of what lives on the floors below
        player.maxHp = 1000;
        player.hp = 1000;

        stepOnto(stairs(true));
        stairsButton();
        changeFloor();
        stepOnto(find(player.graveId));
        assertTrue(player.graveItems.isEmpty());
        assertTrue(floor().stream().anyMatch(e -> e instanceof Gold && ((Gold) e).toPurse));

        // another adventurer's grave, which a permadeath game may loot
        game.getGameState().setPermaDeath(true);
        List<Item> items = new ArrayList<>();
        Key key = new Key(game);
        items.add(key);
        game.getScriptEngine().writeGrave("their-grave", "another-player", "Slain by a rat", 2, true, items);
        stepOnto(stairs(true));
        stairsButton();
        changeFloor();
        assertEquals(2, dungeon.getDepth());
        // the graves of other adventurers come from the online stand-in on their own thread
        for (int i = 0; i < 1000 && find("their-grave") == null; i++) {
            search(1);
            Thread.sleep(5);
        }
        stepOnto(find("their-grave"));
        // the grave is read on its own thread
        for (int i = 0; i < 2000 && (player.isLooting() || !player.graveItems.isEmpty()); i++) {
            frames(1);
            Thread.sleep(5);
        }
        // the key is on the floor beside the grave
        assertTrue(Math.abs(find(key.id).posX - find("their-grave").posX) <= 96);
    }

    @Test
    public void theGameSavesWhenItAsksToAndOnPauseAndThatSaveLoadsBack() throws Exception {
        enterFromTheStart();
        File autosave = new File(host.activity.getFilesDir(), "auto_save.xml");
        dungeon.setSaveDue(true);
        host.frames(1);
        assertTrue(autosave.exists());
        assertFalse(dungeon.isSaveDue());
        String saved = new String(Files.readAllBytes(autosave.toPath()));

        cx = player.posX / 48;
        cy = player.posY / 48;
        dungeon.getMap().setTile(cx + 1, cy, 6);
        host.frames(12);
        tap(cx + 1, cy);
        assertEquals((cx + 1) * 48, player.posX);
        host.controller.pause();
        assertNotEquals(saved, new String(Files.readAllBytes(autosave.toPath())));
        String state = state();
        host.controller.stop().destroy();

        // the game started again: Play, the first slot, Select
        host = GameHost.start();
        host.tap(240, 390);
        host.tap(240, 365);
        host.tap(68, 770);
        for (int i = 0; i < 200 && host.screen() != 1; i++) {
            host.frames(1);
        }
        game = host.game;
        dungeon = game.getDungeonManager();
        player = dungeon.getPlayer();
        assertEquals(state, state());
    }

    // The ids of what a floor keeps; its waypoints come back from its seed and the graves of other
    // adventurers from the online stand-in.
    private List<String> kept() {
        List<String> ids = new ArrayList<>();
        for (Entity e : dungeon.getEntities()) {
            if (e.active && e.type != 33 && e.type != 9) {
                ids.add(e.id);
            }
        }
        ids.sort(null);
        return ids;
    }

    private String state() {
        List<String> entities = new ArrayList<>();
        for (Entity e : dungeon.getEntities()) {
            if (e.active) {
                entities.add(e.type + "@" + e.posX + "," + e.posY);
            }
        }
        entities.sort(null);
        return dungeon.getDepth() + " " + player.posX + "," + player.posY + " hp " + player.hp + " gold " + player.getMoney()
                + " items " + game.getInventory().getItems().size() + " " + entities;
    }
}
