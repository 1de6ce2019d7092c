/*
 * Builds a game through testsupport.Game and checks level generation, save and restore, walking
 * and town doors through DungeonManager. enter() loads and then starts a level. ofType() picks
 * active entities by their numeric type; the tests cast type 1 to Monster, 8 to Door2, 21 to Trap
 * and 29 to Marker. Every test shares the one player made in setUp, and positions are in pixels,
 * 48 per tile. Depth -1 holds the tutorial's fixed objects, and depth 0 is the town.
 */
package dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.entities.Door2;
import app.entities.Grave;
import app.entities.Marker;
import app.pathing.XmlUtil;
import com.lorlezo.ddddd.GlHost;
import dialog.InputState;
import errors.GameException;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Monster;
import game.entity.Player2;
import script.ScriptEngine;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonManagerTest {
    private ServiceLocator game;
    private DungeonManager dungeon;
    /**
     * After each enter() the tests read this player's position and expect it on walkable floor
     * inside the map.
     */
    private Player2 player;

    @Before
    public void setUp() {
        game = Game.create();
        dungeon = game.getDungeonManager();
        player = Game.newPlayer(game, 0);
    }

    // as the character select screen starts a game and the stairs change floors
    private void enter(int depth) {
        dungeon.loadLevel(depth, 0);
        dungeon.startLevel();
    }

    private List<Entity> ofType(int type) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : dungeon.getEntities()) {
            // Inactive entities are left out so used or removed ones don't count toward the
            // expected numbers.
            if (e.type == type && e.active) {
                list.add(e);
            }
        }
        return list;
    }

    private int stairs(boolean down) {
        int count = 0;
        for (Entity e : ofType(8)) {
            // doorType true is counted as a way down and false as a way up.
            if (((Door2) e).doorType == down) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void everyFloorIsGeneratedWithItsStairsAndMonsters() {
        // Depths -1 through 50 inclusive: -1 and 50 must have no way down, 0 only a way down and
        // no monsters, and positive depths monsters.
        for (int depth = -1; depth <= 50; depth++) {
            enter(depth);
            assertEquals(depth, dungeon.getDepth());
            TileMap map = dungeon.getMap();
            assertTrue("start on floor at depth " + depth, map.isWalkable(player.posX, player.posY));
            assertFalse(map.isOutsideExtents(player.posX, player.posY));
            if (depth == 0) {
                assertEquals(1, stairs(true));
                assertEquals(0, stairs(false));
                assertTrue(ofType(1).isEmpty());
            } else {
                assertEquals("up stairs at depth " + depth, 1, stairs(false));
                assertEquals("down stairs at depth " + depth, depth == 50 || depth == -1 ? 0 : 1, stairs(true));
                if (depth > 0) {
                    assertFalse("monsters at depth " + depth, ofType(1).isEmpty());
                }
            }
        }
    }

    @Test
    public void aBossFloorHoldsOnlyTheBossAndLocksTheWayDown() {
        enter(10);
        List<Entity> monsters = ofType(1);
        assertEquals(1, monsters.size());
        assertTrue(((Monster) monsters.get(0)).boss);
        for (Entity e : ofType(8)) {
            // Flag 0x80 must be set on exactly the down stairs, so the way down is the locked one.
            assertEquals(((Door2) e).doorType, (e.flags & 0x80L) != 0);
        }
        // Once the boss's name is recorded as defeated, loading depth 10 again must not bring a
        // boss back.
        player.addDefeatedUnique(monsters.get(0).name, true);
        enter(10);
        for (Entity e : ofType(1)) {
            assertFalse(((Monster) e).boss);
        }
    }

    @Test
    public void theTownHasItsBuildingsAndTheTutorialItsSigns() {
        enter(-1);
        assertEquals(6, ofType(27).size());
        // the fixed tutorial objects sit where the fixed seed puts floor
        for (Entity e : dungeon.getEntities()) {
            // Dividing by 48 turns pixel positions into tile coordinates for the failure message.
            assertTrue(e.name + " at " + e.posX / 48 + "," + e.posY / 48, dungeon.getMap().isWalkable(e.posX, e.posY));
        }
        assertEquals(1, ofType(21).stream().filter(e -> ((app.entities.Trap) e).trapType == 1).count());
        // the sign beside the tutorial's chest and the house's chest show one hint that fits both
        String chest = String.join(" ", game.getHints().getHints("chest"));
        assertTrue(chest.contains("treasure") && chest.contains("house"));
        enter(0);
        // Nine slots, one per Marker subType 0 to 8; a subType above 8 would throw here.
        boolean[] doors = new boolean[9];
        for (Entity e : ofType(29)) {
            doors[((Marker) e).subType] = true;
        }
        for (boolean d : doors) {
            assertTrue(d);
        }
        assertEquals(1, ofType(34).size());
        assertEquals(1, ofType(35).size());
        // roads lead from the stairs to the doors
        int roads = 0;
        // Counts tiles with ids 10 to 20 in the 25 by 25 corner of the town map; more than 8 of
        // them are taken as roads.
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 25; x++) {
                int id = dungeon.getMap().getTile(x, y).tileId;
                roads += id >= 10 && id <= 20 ? 1 : 0;
            }
        }
        assertTrue(roads > 8);
        // the town's graves each stand alone, off the start, the stairs and every other object
        for (int i = 0; i < 30; i++) {
            LevelGenerator town = new LevelGenerator(false, game);
            town.generate(0, 0);
            Set<String> taken = new HashSet<>();
            taken.add(town.getStartX() + "," + town.getStartY());
            for (Entity e : town.getEntities()) {
                taken.add(e.posX + "," + e.posY);
            }
            for (Grave grave : town.getFeatures()) {
                assertTrue(taken.add(grave.posX + "," + grave.posY));
            }
        }
    }

    @Test
    public void offlineEachFloorGetsWalkingDeadOfItsOwnDepth() throws Exception {
        // The replaced lookup throws on every call, so each floor has to fill its dead without it.
        game.setScriptEngine(new ScriptEngine(game) {
            @Override
            public List<Entity> getAdventurers(String playerId, int depth) throws GameException {
                throw new GameException("offline");
            }
        });
        for (int depth = 1; depth <= 2; depth++) {
            enter(depth);
            // the loader thread pads the floor's candidates, and a later merge puts them on graves
            boolean placed = false;
            // Polls for up to ten seconds, ending a turn and updating every 10 ms so the loader
            // thread's result can be merged in.
            for (long end = System.currentTimeMillis() + 10000; !placed && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                player.endTurn(false);
                dungeon.update();
                for (Entity e : dungeon.getEntities()) {
                    placed |= "a brave adventurer".equals(e.name) && e.level == depth;
                }
            }
            assertTrue(placed);
        }
    }

    @Test
    public void thePlayerWalksOnTheFloorAndNotIntoWalls() {
        enter(0);
        // column 1 of the town is ground between the west wall and the buildings
        int y = 1;
        // Moves down column 1 until neither that tile nor the one east of it holds an entity, so
        // nothing blocks the step right.
        while (dungeon.getEntityAt(48, y * 48) != null || dungeon.getEntityAt(96, y * 48) != null) {
            y++;
        }
        player.posX = 48;
        player.posY = y * 48;
        // Once handed to the message box, this InputState's left and right flags drive the updates
        // below.
        InputState input = new InputState(-500, -500);
        game.getMessageBox().setPosition(input);
        input.left = true;
        for (int i = 0; i < 40; i++) {
            dungeon.update();
        }
        // Forty updates with left held must leave x at 48, so the west wall stops the player.
        assertEquals(48, player.posX);
        input.left = false;
        input.right = true;
        // Stops as soon as x changes; exactly 96 means one tile of 48 was walked.
        for (int i = 0; i < 40 && player.posX == 48; i++) {
            dungeon.update();
        }
        assertEquals(96, player.posX);
        assertEquals(y * 48, player.posY);
    }

    @Test
    public void aSavedFloorComesBackWithItsTilesAndEntities() throws Exception {
        for (int depth = 1; depth <= 6; depth++) {
            enter(depth);
            TileMap map = dungeon.getMap();
            // Revealing everything first lets the restored map's seen flags be checked.
            map.revealAll();
            int entities = dungeon.getEntities().size();
            // Index i maps to column i % 150 and row i / 150, e.g. i = 151 is tile (1,1).
            int[] tiles = new int[150 * 150];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = map.getTile(i % 150, i / 150).tileId;
            }
            String xml = dungeon.toXml();
            dungeon.restoreState(XmlUtil.parseXml(xml).getDocumentElement());
            TileMap restored = dungeon.getMap();
            // Restoring must build a new map rather than refill the old one.
            assertTrue(restored != map);
            for (int i = 0; i < tiles.length; i++) {
                Tile tile = restored.getTile(i % 150, i / 150);
                assertEquals(tiles[i], tile.tileId);
                // Tiles with id 0 may come back unseen; every other tile must keep its seen flag.
                assertTrue(tiles[i] == 0 || tile.seen);
            }
            assertEquals(entities, dungeon.getEntities().size());
        }
    }

    @Test
    public void townDoorsOpenTheShopsAndTheHouse() {
        enter(0);
        Marker temple = null;
        Marker house = null;
        for (Entity e : ofType(29)) {
            Marker m = (Marker) e;
            // SubTypes 2 and 7 are the markers the test uses for the temple and the house.
            if (m.subType == 2) {
                temple = m;
            } else if (m.subType == 7) {
                house = m;
            }
        }
        // dirX is set before the temple door so the test can see it reset to 0.
        player.dirX = 48;
        temple.onInteract(player);
        assertEquals(9, game.getGameState().getScore());
        assertEquals(2, dungeon.getCurrentShop().getType());
        assertEquals(0, player.dirX);

        int x = player.posX;
        house.onInteract(player);
        // While the house is not owned, its door must leave the player where they stand.
        assertEquals(x, player.posX);
        game.getGameState().setHouseOwned(true);
        house.onInteract(player);
        TileMap map = dungeon.getMap();
        // Inside the house the map's minimum x is above 0; the subType 8 marker brings it back to
        // 0 and puts the player one tile below the house door.
        assertTrue(map.getMinX() > 0);
        assertFalse(map.isOutsideExtents(player.posX, player.posY));
        assertTrue(map.isWalkable(player.posX, player.posY));

        for (Entity e : ofType(29)) {
            if (((Marker) e).subType == 8) {
                e.onInteract(player);
            }
        }
        assertEquals(0, map.getMinX());
        assertEquals(house.posY + 48, player.posY);
    }
}
