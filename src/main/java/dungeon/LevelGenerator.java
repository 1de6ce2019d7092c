/*
 * Builds one dungeon level from a seed, a depth and a stair mode, producing a tile map, an entity
 * list and a separate list of graves. Depth 0 places eight small rooms inside a fixed 25 by 25
 * grid and a separate 5 by 5 start block. Every other depth grows a chain of rooms joined by
 * straight corridors on a 150 by 150 grid, shifts the chain to the origin, paints it and adds
 * stairs; generate then adds doors, monsters, chests and traps, and depth -1 also gets fixed
 * signs, doors and items. The Random, room list, entity list and start position are shared fields,
 * and the placement helpers reject spots already taken, so objects placed earlier block later
 * ones. generate or generateWithSeed must run before addWalls and the getters.
 */
package dungeon;

import collision.CollisionUtil;
import app.entities.BearTrap;
import app.entities.Bed;
import app.entities.Chest;
import app.entities.Door;
import app.entities.Door2;
import app.entities.DartTrap;
import app.entities.Grave;
import app.entities.HintSign;
import app.entities.Hole;
import app.entities.Marker;
import app.entities.PlayerChest;
import app.entities.RoomWaypoint;
import app.entities.SpikeTrap;
import app.entities.Trap;
import app.pathing.AStarPathfinder;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import game.item.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Positions of entities are stored as tile coordinates multiplied by 48; room, connector and spot
 * coordinates stay in tiles, so every comparison between the two scales one side by 48 or divides
 * the other.
 */
public class LevelGenerator {
    /**
     * Start position in the same scaled units as entity positions, set by addStairs; both
     * placement helpers refuse to put anything on it.
     */
    private int startX;
    private int startY;
    private TileMap map;
    /**
     * Candidate monsters for the current depth, filled by selectMonsterPool and drawn from by
     * populateRooms.
     */
    private List<Monster> monsterPool;
    private List<Entity> entities;
    /**
     * Graves are kept apart from the entity list, but placement still checks both lists so the two
     * never share a tile.
     */
    private List<Grave> features;
    private List<Room> rooms;
    /**
     * Recreated from the seed on every generate call, so all draws made through this field repeat
     * for a given seed.
     */
    private Random random;
    private int depth;
    /**
     * Decides where the start position comes from in addStairs: 1 uses the up stairs, -1 the down
     * stairs, 0 a fresh random spot for the player.
     */
    private int stairMode;
    private long seed;
    /**
     * Set by selectMonsterPool when the pool was reduced to a single boss; it suppresses random
     * doors, rarity checks and further monsters.
     */
    private boolean special;
    private boolean usePreviousStair;
    /**
     * Last unique, non-boss monster that selectMonsterPool saw for this depth; populateRooms may
     * reuse it instead of a random pool entry.
     */
    private Monster previousMonster;
    /**
     * Origin of the paths traced in addWalls; set to the down stairs by addStairs or directly by
     * setPlayerPosition.
     */
    private int playerX;
    private int playerY;
    /**
     * Only assigned in buildStartArea and not added to the entity list; callers reach it through
     * getStairs.
     */
    private PlayerChest stairs;
    private Bed portal;
    /**
     * When true, neither level builder adds stairs, so the start position and the ascend/descend
     * flags are left as the builders reset them.
     */
    private final boolean simplified;
    private final ServiceLocator context;

    public LevelGenerator(boolean simplified, ServiceLocator audioPlayer) {
        this.simplified = simplified;
        context = audioPlayer;
    }

    /**
     * Picks a random tile from 1 to 23 on each axis outside every room rectangle, the start and
     * any entity or grave, then converts it to scaled units. Type 8 entities draw from the seeded
     * Random; other types use MathUtil.nextIntInRange, which takes no Random from this class.
     */
    private void placeAnywhere(Entity e) {
        boolean valid = false;
        int tries = 0;
        while (!valid) {
            // Set random position in grid
            if (e.type == 8) {
                e.posX = MathUtil.randomIntInRange(random, 1, 23);
                e.posY = MathUtil.randomIntInRange(random, 1, 23);
            } else {
                e.posX = MathUtil.nextIntInRange(1, 23);
                e.posY = MathUtil.nextIntInRange(1, 23);
            }
            // Reject positions inside a room, on the start or on another object
            valid = true;
            // The candidate is a 1 by 1 rectangle in tile units, tested against each full room
            // rectangle, borders included.
            for (Room room : rooms) {
                if (CollisionUtil.rectsOverlap(e.posX, e.posY, 1, 1, room.x, room.y, room.w, room.h)) {
                    valid = false;
                    break;
                }
            }
            // The candidate is still in tiles here while the start and other objects are already
            // scaled, hence the multiply by 48 in each test.
            if (e.posX * 48 == startX && e.posY * 48 == startY) {
                valid = false;
            }
            for (Entity e2 : entities) {
                if (e.posX * 48 == e2.posX && e.posY * 48 == e2.posY) {
                    valid = false;
                    break;
                }
            }
            for (Grave f : features) {
                if (e.posX * 48 == f.posX && e.posY * 48 == f.posY) {
                    valid = false;
                    break;
                }
            }

            tries++;
            // After 101 attempts the loop stops and keeps the last candidate even if it failed a
            // check, so a crowded grid can still yield a shared tile.
            if (tries > 100) {
                break;
            }
        }

        // Scaling only after the loop lets every rejection test above work on the unscaled
        // candidate.
        e.posX *= 48;
        e.posY *= 48;
    }

    /**
     * Chooses a random tile inside the room's border, where nextInt(w-2) gives offsets 1 to w-2;
     * for w=5 that is nextInt(3), offsets 1 to 3. Rooms narrower than 3 would make nextInt throw,
     * and neither room builder makes one.
     */
    private void placeInRoom(Entity e, Room room) {
        boolean valid = false;
        int tries = 0;
        while (!valid) {
            // Set random position in room
            e.posX = room.x + 1 + random.nextInt(room.w-2);
            e.posY = room.y + 1 + random.nextInt(room.h-2);
            e.posX *= 48;
            e.posY *= 48;
            // A tile that is not floor leaves valid false, so the loop simply draws again.
            if (map.isFloorAt(e.posX, e.posY)) {
                // Reject the start position and positions taken by other objects
                valid = e.posX != startX || e.posY != startY;
                for (Entity e2 : entities) {
                    // Type 33 entities do not block a tile, so objects may be stacked on them.
                    if (e.posX == e2.posX && e.posY == e2.posY && e2.type != 33) {
                        valid = false;
                        break;
                    }
                }
                for (Grave f : features) {
                    if (e.posX == f.posX && e.posY == f.posY) {
                        valid = false;
                        break;
                    }
                }
            }

            tries++;
            // As in placeAnywhere, giving up after 101 tries keeps the last position, possibly a
            // non-floor or occupied tile.
            if (tries > 100) {
                break;
            }
        }
    }

    /**
     * Runs after the rooms have been shifted to the origin, so connector tiles are already final
     * when scaled by 48.
     */
    private void addDoorEntities() {
        for (Room room : rooms) {
            for (Connector c : room.connectors) {
                // Secret connectors always get a door; an ordinary connector gets one only when
                // nextInt(20) returns 0, a 1 in 20 chance.
                if (c.secret) {
                    Door e = new Door(true, context);
                    e.posX = c.x * 48;
                    e.posY = c.y * 48;
                    entities.add(e);
                } else if (random.nextInt(20) == 0) {
                    Door e = new Door(false, context);
                    e.posX = c.x * 48;
                    e.posY = c.y * 48;
                    entities.add(e);
                }
            }
        }
    }

    /**
     * Fills each room with monsters, then scatters chests and traps over random rooms; because
     * each object is added to the entity list at once, placeInRoom keeps later ones off its tile.
     */
    private void populateRooms() {
        EntityFactory factory = context.getEntityFactory();
        Player2 player = context.getDungeonManager().getPlayer();
        // Drawn once per level: only with this 1 in 10 roll, or when previousMonster is reused,
        // may a unique monster be placed.
        boolean addUnique = random.nextInt(10) == 0;
        boolean doneUnique = false;
        for (Room room : rooms) {
            int area = room.w * room.h;
            // Rooms from tryConnectRoom have sides 5 to 11, so areas run from 25 to 121; for
            // example a 7 by 9 room has area 63 and falls in the third band.
            int monCount = area < 30 ? MathUtil.randomIntInRange(random, 0, 2) :
                           area < 60 ? MathUtil.randomIntInRange(random, 1, 4) :
                           area < 90 ? MathUtil.randomIntInRange(random, 1, 6) :
                                       MathUtil.randomIntInRange(random, 1, 8);
            for (int i = 0; i < monCount; i++) {
                Monster e2;
                // Reusing previousMonster also forces addUnique on, so its own unique check below
                // can pass.
                if (usePreviousStair && !doneUnique && previousMonster != null &&
                    depth == previousMonster.maxDepth) {
                    e2 = previousMonster;
                    addUnique = true;
                } else {
                    e2 = monsterPool.get(random.nextInt(monsterPool.size()));
                }
                if (!special) {
                    if (e2.unique) {
                        // A rejected unique undoes the slot with i-- so the room still receives
                        // its full count, and doneUnique blocks every later unique for the rest of
                        // the level.
                        if (doneUnique || !addUnique || player.hasDefeatedUnique(e2.name)) {
                            i--;
                            doneUnique = true;
                            continue;
                        }
                        if (usePreviousStair) {
                            player.setDefeatedUnique(e2.name, false);
                        }
                        doneUnique = true;
                    }
                    // Rarity 2 survives only when nextInt(7) is 0 and rarity 3 only when
                    // nextInt(20) is 0; a rejected draw also repeats the slot, so rarity changes
                    // the mix, not the number of monsters.
                    if ((e2.rarity == 2 && random.nextInt(7) != 0) ||
                        (e2.rarity == 3 && random.nextInt(20) != 0)) {
                        i--;
                        continue;
                    }
                }
                // The placed monster is a copy from the factory, and its target is set to its
                // spawn tile.
                Monster copy = (Monster) factory.copyEntity(e2);
                placeInRoom(copy, room);
                copy.targetX = copy.posX;
                copy.targetY = copy.posY;
                entities.add(copy);
                // With a single boss pool the first placed monster ends the whole method, so such
                // a level gets one monster and no chests or traps.
                if (special) {
                    copy.state = 1;
                    return;
                }
                // A 1 in 10 roll sets state 1, but only for monsters whose flag bit 0x100 is clear
                // and whose vigilance is positive.
                if (random.nextInt(10) == 0 && (copy.flags & 0x100L) == 0L &&
                    copy.vigilance > 0) {
                    copy.state = 1;
                }
            }
        }
        int chestCount = MathUtil.randomIntInRange(random, 3, 5);
        for (int i = 0; i < chestCount; i++) {
            // Rooms are drawn with replacement, so one room may receive several chests.
            Room room = rooms.get(random.nextInt(rooms.size()));
            Chest e = new Chest(context);
            placeInRoom(e, room);
            entities.add(e);
        }
        int trapCount = MathUtil.randomIntInRange(random, 1, 3);
        for (int i = 0; i < trapCount; i++) {
            // Rolls 0 to 9 make a spike trap, 10 to 18 a bear trap, 20 to 28 a dart trap, and
            // every other roll a hole.
            int roll = random.nextInt(30);
            Trap e;
            if      (roll >=  0 && roll < 10) { e = new SpikeTrap(depth, context); }
            else if (roll >= 10 && roll < 19) { e = new BearTrap(depth, context);  }
            else if (roll >= 20 && roll < 29) { e = new DartTrap(depth, context);  }
            else                              { e = new Hole(depth, context);      }
            Room room = rooms.get(random.nextInt(rooms.size()));
            placeInRoom(e, room);
            entities.add(e);
        }
    }

    /**
     * Places 15 blank graves; each is added to the feature list before the next is placed, so
     * later graves avoid earlier ones.
     */
    private void addFeatures() {
        for (int i = 0; i < 15; i++) {
            // A room is drawn on every pass, even at depth 0 where placeAnywhere ignores it, so
            // the Random sequence is consumed the same way at every depth.
            Room room = rooms.get(random.nextInt(rooms.size()));
            Grave e = new Grave("", "", "", false, context);
            if (depth == 0) {
                placeAnywhere(e);
            } else {
                placeInRoom(e, room);
            }
            features.add(e);
        }
    }

    /**
     * Lays a 5 by 5 tile block whose left column is 10 tiles past the given x and sets the map's
     * min and max bounds to that block. From generateStartLevel with a 25 tile grid, x arrives as
     * 35 and becomes 45, so the block spans columns 45 to 49 and min X is 2160.
     */
    private void buildStartArea(int x, int y) {
        x += 10;
        map.setMinX(x * 48);
        map.setMinY(y * 48);
        map.setMaxX((x+5) * 48);
        map.setMaxY((y+5) * 48);
        for (int _y = 0; _y < 5; _y++) {
            for (int _x = 0; _x < 5; _x++) {
                // Top row is tile 21; the bottom row has 24 at both corners and 25 between; the
                // row above it has 23 at the sides and 9 inside; the other rows have 22 at the
                // sides and 9 inside.
                if (_y == 0) {
                    map.setTile(x + _x, y + _y, 21);
                } else if (_y + 1 == 5) {
                    if (_x == 0 || _x + 1 == 5) {
                        map.setTile(x + _x, y + _y, 24);
                    } else {
                        map.setTile(x + _x, y + _y, 25);
                    }
                } else if (_y + 2 == 5) {
                    if (_x == 0 || _x + 1 == 5) {
                        map.setTile(x + _x, y + _y, 23);
                    } else {
                        map.setTile(x + _x, y + _y, 9);
                    }
                } else {
                    if (_x == 0 || _x + 1 == 5) {
                        map.setTile(x + _x, y + _y, 22);
                    } else {
                        map.setTile(x + _x, y + _y, 9);
                    }
                }
            }
        }
        // The middle of the bottom row is overwritten with 9 and a subtype 8 marker is put on it.
        map.setTile(x + 2, y + 5 - 1, 9);
        Marker m = new Marker(8, context);
        m.posX = (x + 2) * 48;
        m.posY = (y + 5 - 1) * 48;
        entities.add(m);
        // The chest and bed sit on the second row, one tile in from each side; they are kept in
        // fields rather than the entity list.
        stairs = new PlayerChest(context);
        stairs.posX = (x + 1) * 48;
        stairs.posY = (y + 1) * 48;
        portal = new Bed(context);
        portal.posX = (x + 3) * 48;
        portal.posY = (y + 1) * 48;
    }

    /**
     * Adds one room to the chain and reports whether it fit. The first room is centred on the 150
     * tile grid, e.g. width 7 gives x = (150-7)/2 = 71; later rooms are hung off a random existing
     * room by tryAttachRoom.
     */
    private boolean tryConnectRoom() {
        Room room = new Room();
        room.w = MathUtil.randomIntInRange(random, 5, 11);
        room.h = MathUtil.randomIntInRange(random, 5, 11);
        boolean success;
        if (rooms.isEmpty()) {
            room.x = (150 - room.w) / 2;
            room.y = (150 - room.h) / 2;
            rooms.add(room);
            success = true;
        } else {
            Room otherRoom = rooms.get(random.nextInt(rooms.size()));
            // connectSide advances from a random start and wraps back to 0 after passing 4, so up
            // to five values are tried; tryAttachRoom treats 3 and 4 both as its default branch.
            int connectSide = random.nextInt(4);
            int startSide = connectSide;
            success = false;
            // Try each side of the other room until one that's valid is found
            do {
                // A failed attempt has already moved room.x and room.y, but the next attempt
                // recomputes them from scratch.
                if (tryAttachRoom(room, otherRoom, connectSide)) {
                    rooms.add(room);
                    success = true;
                    break;
                }
                connectSide++;
                if (connectSide > 4) { connectSide = 0; }
            } while (connectSide != startSide);
        }
        if (success) {
            // Every added room except at depth -1 gets a waypoint on its centre tile, stored in
            // scaled units before the later shift moves it with the rooms.
            if (depth != -1) {
                // Waypoint (middle)
                RoomWaypoint waypoint = new RoomWaypoint(context);
                waypoint.posX = (room.x + room.w / 2) * 48;
                waypoint.posY = (room.y + room.h / 2) * 48;
                entities.add(waypoint);
            }
            // About 1 in 10 rooms gets spots, chosen at least 2 tiles in from the edges; a 5 by 5
            // room leaves only its centre as a candidate.
            if (random.nextInt(10) == 0) {
                // Create spots on free tiles inside the room
                int area = room.w * room.h;
                int spotCount = area <= 30 ? 1 :
                                area <= 60 ? MathUtil.randomIntInRange(random, 1, 2) :
                                area <= 90 ? MathUtil.randomIntInRange(random, 1, 3) :
                                             MathUtil.randomIntInRange(random, 1, 4);
                // The try counter is shared by all spots of the room and not reset per spot, so
                // once it passes 100 each later spot gets a single attempt.
                int tries = 0;
                for (int i = 0; i < spotCount; i++) {
                    Spot spot = new Spot();
                    boolean valid = false;
                    while (!valid) {
                        spot.x = MathUtil.randomIntInRange(random, room.x + 2, room.x + room.w - 3);
                        spot.y = MathUtil.randomIntInRange(random, room.y + 2, room.y + room.h - 3);
                        valid = true;
                        // Spots are checked only against entities. In a 5 by 5 room the only
                        // candidate is the centre, where the waypoint stands whenever depth is not
                        // -1, so that spot is always rejected and dropped.
                        for (Entity e : entities) {
                            if (e.posX == spot.x * 48 &&
                                e.posY == spot.y * 48) {
                                valid = false;
                                break;
                            }
                        }
                        tries++;
                        // The cap only applies when depth is not -1; at depth -1 the loop keeps
                        // drawing until a free tile is found.
                        if (tries > 100 && depth != -1) {
                            break;
                        }
                    }
                    if (valid) {
                        room.spots.add(spot);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Places one start-level room at a random tile position from 2 to 23. The last room is 5 by 5
     * with its connector centred on its bottom row; the others are 3 wide and 3 or 4 tall, with
     * the connector on a random inner column of the bottom row.
     */
    private boolean tryPlaceRoom(boolean isLastRoom) {
        Room room = new Room();
        room.w = isLastRoom ? 5 : MathUtil.randomIntInRange(random, 3, 3);
        room.h = !isLastRoom ? MathUtil.randomIntInRange(random, 3, 4) : 5;
        room.x = MathUtil.randomIntInRange(random, 2, 23);
        room.y = MathUtil.randomIntInRange(random, 2, 23);
        boolean valid = true;
        for (Room otherRoom : rooms) {
            if (overlaps(otherRoom, room)) {
                valid = false;
                break;
            }
        }
        // Besides the padded overlap test, a room must end before index 24 on both axes to stay
        // within the start grid.
        if (room.x < 0 || room.y < 0 ||
            room.x + room.w >= 24 || room.y + room.h >= 24) {
            valid = false;
        }
        if (valid) {
            Connector connectCell = new Connector();
            // For a 3 wide room the inner column range x+1 to x+1 leaves only the middle column.
            connectCell.x = isLastRoom ? room.x + room.w / 2 :
                    MathUtil.randomIntInRange(random, room.x + 1, room.x + room.w - 2);
            connectCell.y = room.y + room.h - 1;
            room.connectors.add(connectCell);
            rooms.add(room);
        }
        return valid;
    }

    /**
     * Places an up or down staircase and, depending on stairMode, takes the start position from
     * it. At depth 0 the stairs go anywhere on the grid, at other depths into a random room.
     */
    private void addStairs(boolean down) {
        Door2 stairs0 = new Door2(down, context);
        Room room = rooms.get(random.nextInt(rooms.size()));
        if (depth == 0) {
            placeAnywhere(stairs0);
        } else {
            placeInRoom(stairs0, room);
        }
        // Because generateDungeonLevel places the down stairs before the up stairs, stairMode 0
        // places the player on both calls and the second position wins.
        if (stairMode == 1 && !down) {
            startX = stairs0.posX;
            startY = stairs0.posY;
            context.getDungeonManager().setCanAscend(true);
        } else if (stairMode == -1 && down) {
            startX = stairs0.posX;
            startY = stairs0.posY;
            context.getDungeonManager().setCanDescend(true);
        } else if (stairMode == 0) {
            // The player is placed by the same helpers, so it avoids entities and graves already
            // present.
            Entity p = context.getDungeonManager().getPlayer();
            if (depth == 0) {
                placeAnywhere(p);
            } else {
                room = rooms.get(random.nextInt(rooms.size()));
                placeInRoom(p, room);
            }
            startX = p.posX;
            startY = p.posY;
        }
        // Down stairs on a single boss level get flag bit 0x80.
        if (special && down) {
            stairs0.flags |= 0x80L;
        }
        entities.add(stairs0);
        // The down stairs become the path origin that addWalls later traces from.
        if (down) {
            playerX = stairs0.posX;
            playerY = stairs0.posY;
        }
    }

    /**
     * Adds six hint signs at fixed tile coordinates; they are only used for depth -1, whose Random
     * seed is also fixed.
     */
    private void addFixedObjects() {
        HintSign hint0 = new HintSign("monster", context);
        hint0.posX = 38 * 48;
        hint0.posY = 56 * 48;
        entities.add(hint0);
        HintSign hint1 = new HintSign("staircase_up", context);
        hint1.posX = 87 * 48;
        hint1.posY = 28 * 48;
        entities.add(hint1);
        HintSign hint2 = new HintSign("chest", context);
        hint2.posX = 48 * 48;
        hint2.posY = 48 * 48;
        entities.add(hint2);
        HintSign hint3 = new HintSign("trap", context);
        hint3.posX = 60 * 48;
        hint3.posY = 28 * 48;
        entities.add(hint3);
        HintSign hint4 = new HintSign("hidden_door", context);
        hint4.posX = 82 * 48;
        hint4.posY = 29 * 48;
        entities.add(hint4);
        HintSign hint5 = new HintSign("door", context);
        hint5.posX = 50 * 48;
        hint5.posY = 36 * 48;
        entities.add(hint5);
    }

    /**
     * Clears generated entities of types 19, 21 and 8, then adds fixed doors, two traps, a key, a
     * chest and up stairs at fixed tile coordinates.
     */
    private void addHubEntities() {
        // Removal goes through the iterator so the list can shrink while it is being walked
        // without a ConcurrentModificationException.
        for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();) {
            Entity e = iterator.next();
            if (e.type == 19 || e.type == 21 ||
                e.type == 8) {
                iterator.remove();
            }
        }
        // Doors
        Door e3 = new Door(false, context);
        e3.posX = 50 * 48;
        e3.posY = 34 * 48;
        entities.add(e3);
        Door e1 = new Door(true, context);
        e1.posX = 84 * 48;
        e1.posY = 29 * 48;
        entities.add(e1);
        e1 = new Door(true, context);
        e1.posX = 28 * 48;
        e1.posY = 37 * 48;
        entities.add(e1);
        e1 = new Door(true, context);
        e1.posX = 21 * 48;
        e1.posY = 68 * 48;
        entities.add(e1);
        e1 = new Door(true, context);
        e1.posX = 43 * 48;
        e1.posY = 28 * 48;
        entities.add(e1);
        e1 = new Door(true, context);
        e1.posX = 51 * 48;
        e1.posY = 53 * 48;
        entities.add(e1);
        e1 = new Door(true, context);
        e1.posX = 50 * 48;
        e1.posY = 25 * 48;
        entities.add(e1);
        // Traps
        BearTrap e2 = new BearTrap(1, context);
        e2.posX = 62 * 48;
        e2.posY = 28 * 48;
        e2.arm();
        entities.add(e2);
        SpikeTrap spikeTrap = new SpikeTrap(1, context);
        spikeTrap.posX = 15 * 48;
        spikeTrap.posY = 27 * 48;
        entities.add(spikeTrap);
        // Key
        Key key = new Key(context);
        key.posX = 64 * 48;
        key.posY = 38 * 48;
        entities.add(key);
        // Chest
        Chest chestEntity1 = new Chest(context);
        chestEntity1.posX = 11 * 48;
        chestEntity1.posY = 66 * 48;
        entities.add(chestEntity1);
        // Stairs Up
        Door2 stairs1 = new Door2(false, context);
        stairs1.posX = 89 * 48;
        stairs1.posY = 28 * 48;
        entities.add(stairs1);
    }

    /**
     * Builds the room chain, shifts it so the smallest room x and y become 0, paints rooms, spots
     * and corridors, records the painted extent, then adds stairs.
     */
    private void generateDungeonLevel() {
        map = new TileMap();
        map.setSeed(seed);
        entities = new ArrayList<Entity>();
        features = new ArrayList<Grave>();
        rooms = new ArrayList<Room>();
        // Attempt to build level
        int roomCount = MathUtil.randomIntInRange(random, 15, 30);
        int errCount = 0;
        // A failed room repeats its slot with i-- and counts an error; past 50 errors the build
        // restarts with a fresh count. errCount is not reset, so after the first restart each
        // further failure restarts again.
        for (int i = 0; i < roomCount; i++) {
            if (!tryConnectRoom()) {
                i--;
                errCount++;
                if (errCount > 50) {
                    // Start over
                    i = -1;
                    rooms.clear();
                    entities.clear();
                    roomCount = MathUtil.randomIntInRange(random, 15, 30);
                }
            }
        }
        // Shifting moves rooms, connectors, corridor cells, spots and entity positions together,
        // so they stay aligned.
        shiftToOrigin();
        int boundsWidth = 0;
        int boundsHeight = 0;
        for (Room room : rooms) {
            for (int _y = room.y, y_ = room.y + room.h; _y < y_; _y++) {
                for (int _x = room.x, x_ = room.x + room.w; _x < x_; _x++) {
                    // The outer ring of each room gets ids 1 to 5; inside, a 1 in 100 roll picks 9
                    // or 10 and otherwise 6 to 8.
                    if (_y == room.y || _x == room.x || _y == y_ - 1 || _x == x_ - 1) {
                        map.setTile(_x, _y, MathUtil.nextIntInRange(1, 5));
                    } else {
                        int tileId = random.nextInt(100) == 0 ? MathUtil.nextIntInRange(9, 10) :
                                                                     MathUtil.nextIntInRange(6, 8);
                        map.setTile(_x, _y, tileId);
                    }
                    // The extent tracks the highest x and y holding a nonzero tile, which later
                    // sets the map's bounds.
                    if (map.getTile(_x, _y).tileId != 0) {
                        boundsWidth = _x > boundsWidth ? _x : boundsWidth;
                        boundsHeight = _y > boundsHeight ? _y : boundsHeight;
                    }
                }
            }
            for (Spot spot : room.spots) {
                map.setTile(spot.x, spot.y, 32);
            }
            for (Connector c : room.connectors) {
                int tileId = random.nextInt(100) == 0 ? MathUtil.nextIntInRange(9, 10) :
                                                             MathUtil.nextIntInRange(6, 8);
                map.setTile(c.x, c.y, tileId);
                // Each corridor cell gets a floor-style id and its two flanking tiles get ids 1 to
                // 5: above and below when the cell steps along x, left and right otherwise.
                for (ConnectorTile cell : c.cells) {
                    tileId = random.nextInt(100) == 0 ? MathUtil.nextIntInRange(9, 10) :
                                                             MathUtil.nextIntInRange(6, 8);
                    map.setTile(cell.x, cell.y, tileId);
                    if (cell.horizontal) {
                        map.setTile(cell.x, cell.y + 1, MathUtil.nextIntInRange(1, 5));
                        map.setTile(cell.x, cell.y - 1, MathUtil.nextIntInRange(1, 5));
                    } else {
                        map.setTile(cell.x - 1, cell.y, MathUtil.nextIntInRange(1, 5));
                        map.setTile(cell.x + 1, cell.y, MathUtil.nextIntInRange(1, 5));
                    }
                }
            }
        }
        // The extent is stored in scaled units; a highest column of 80 gives (80+1)*48 = 3888.
        map.setBoundsWidth((boundsWidth + 1) * 48);
        map.setBoundsHeight((boundsHeight + 1) * 48);
        DungeonManager dungeonManager = context.getDungeonManager();
        // Both flags start false so that only addStairs, for the matching stairMode, can turn one
        // on.
        dungeonManager.setCanAscend(false);
        dungeonManager.setCanDescend(false);
        if (!simplified) {
            // Depths 50 and -1 get no down stairs.
            if (depth != 50 && depth != -1) {
                addStairs(true);
            }
            addStairs(false);
        }
    }

    /**
     * Builds the depth 0 level: eight rooms placed by tryPlaceRoom, a plain 25 by 25 grid, the 5
     * by 5 start block to its right, room tiles painted over the grid and a marker at each
     * connector.
     */
    private void generateStartLevel() {
        map = new TileMap();
        entities = new ArrayList<Entity>();
        features = new ArrayList<Grave>();
        rooms = new ArrayList<Room>();
        // Attempt to build level
        int roomCount = 8;
        int errCount = 0;
        for (int i = 0; i < roomCount; i++) {
            // A success resets the error count, so the build restarts only after more than 500
            // failures in a row.
            if (tryPlaceRoom(i == roomCount - 1)) {
                errCount = 0;
            } else {
                i--;
                errCount++;
                if (errCount <= 500) {
                    continue;
                }
                errCount = 0;
                i = -1;
                rooms.clear();
            }
        }
        // No entity exists yet at this point, so only room geometry has to move; the padding puts
        // the leftmost and topmost room at tile 2.
        shiftToOriginPadded();
        int boundsWidth = 0;
        int boundsHeight = 0;
        // The grid is painted whole, ring ids 1 to 5 and inner ids 6 or 7, so the extent is always
        // 24 by 24 and width and height both become 1200.
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 25; x++) {
                if (y == 0 || y == 24 || x == 0 || x == 24) {
                    map.setTile(x, y, MathUtil.nextIntInRange(1, 5));
                } else {
                    map.setTile(x, y, MathUtil.nextIntInRange(6, 7));
                }
                if (map.getTile(x, y).tileId != 0) {
                    boundsWidth = x > boundsWidth ? x : boundsWidth;
                    boundsHeight = y > boundsHeight ? y : boundsHeight;
                }
            }
        }
        map.setWidth((boundsWidth + 1) * 48);
        map.setHeight((boundsHeight + 1) * 48);
        map.setBoundsWidth((boundsWidth + 1) * 48);
        map.setBoundsHeight((boundsHeight + 1) * 48);
        // With the extent fixed at 24, the start block is asked for at x 35 and lands at column
        // 45.
        buildStartArea(boundsWidth + 1 + 10, 0);
        int i = 0;
        for (Room room : rooms) {
            for (int _y = room.y, y_ = room.y + room.h; _y < y_; _y++) {
                for (int _x = room.x, x_ = room.x + room.w; _x < x_; _x++) {
                    // Room rows: top 21, bottom 25 (with 24 at the corners for 5 wide rooms), the
                    // row above the bottom 23, the rest 22; a 3 tall room therefore gets 21, 23,
                    // 25.
                    if (_y == room.y) {
                        map.setTile(_x, _y, 21);
                    } else if (_y + 1 == y_) {
                        if (room.w == 5) {
                            if (_x == room.x || _x + 1 == room.x + room.w) {
                                map.setTile(_x, _y, 24);
                            } else {
                                map.setTile(_x, _y, 25);
                            }
                        } else {
                            map.setTile(_x, _y, 25);
                        }
                    } else if (_y + 2 == y_) {
                        map.setTile(_x, _y, 23);
                    } else {
                        map.setTile(_x, _y, 22);
                    }
                }
            }
            // i counts connectors across all rooms; each room has one, so markers get subtypes 0
            // to 7, while only the first seven set a tile above their connector.
            for (Connector c : room.connectors) {
                switch (i) {
                    case 0: map.setTile(c.x, c.y - 1, 27); break;
                    case 1: map.setTile(c.x, c.y - 1, 26); break;
                    case 2: map.setTile(c.x, c.y - 1, 30); break;
                    case 3: map.setTile(c.x, c.y - 1, 29); break;
                    case 4: map.setTile(c.x, c.y - 1, 32); break;
                    case 5: map.setTile(c.x, c.y - 1, 28); break;
                    case 6: map.setTile(c.x, c.y - 1, 31); break;
                }
                Marker signInEntity = new Marker(i, context);
                signInEntity.posX = c.x * 48;
                signInEntity.posY = c.y * 48;
                entities.add(signInEntity);
                // The connector tile itself is set to 8 after the marker is placed on it.
                map.setTile(c.x, c.y, 8);
                i++;
            }
        }
        DungeonManager dungeonManager = context.getDungeonManager();
        dungeonManager.setCanAscend(false);
        dungeonManager.setCanDescend(false);
        if (!simplified) {
            addStairs(true);
        }
    }

    // Overlap test on the room rectangles, moved 3 tiles up and left and enlarged by 3 tiles
    private boolean overlaps(Room room1, Room room2) {
        // For example a room at x 10 with width 5 is tested as x 7 with width 8, so its right edge
        // stays at 15 while the rectangle reaches 3 tiles further left.
        return CollisionUtil.rectsOverlap(room1.x - 3, room1.y - 3, room1.w + 3, room1.h + 3,
                            room2.x - 3, room2.y - 3, room2.w + 3, room2.h + 3);
    }

    /**
     * Places room me beside room andMe on the given side, rejects the spot on overlap or if it
     * leaves the 150 grid, and on success adds a connector to each room plus the corridor cells
     * between them.
     */
    private boolean tryAttachRoom(Room me, Room andMe, int side) {
        boolean valid = false;
        // Randomly position the room
        int alignment = random.nextInt(2);      // sign of the offset along the attached side
        int xySign = alignment == 0 ? -1 : 1;
        // Gap of 3 to 5 tiles between the facing edges, which becomes the corridor length.
        int xyOffset = random.nextInt(3) + 3;    // distance between the rooms
        // me is first centred on andMe; each side then replaces one axis and shifts the other by
        // offset.
        me.x = andMe.x + (andMe.w - me.w) / 2;
        me.y = andMe.y + (andMe.h - me.h) / 2;
        int offset = 0;
        switch (side) {
            case 0:     // attach to top
                // offset is nextInt((w-1)/2) with sign; for andMe width 7 that is 0 to 2 either
                // way. Rooms are at least 5 wide, so the bound is never below 2.
                offset = random.nextInt((andMe.w-1) / 2) * xySign;
                me.x += offset;
                me.y = andMe.y - me.h - xyOffset;
                break;
            case 1:     // attach to bottom
                offset = random.nextInt((andMe.w-1) / 2) * xySign;
                me.x += offset;
                me.y = andMe.y + andMe.h + xyOffset;
                break;
            case 2:     // attach to left
                offset = random.nextInt((andMe.h-1) / 2) * xySign;
                me.x = andMe.x - me.w - xyOffset;
                me.y += offset;
                break;
            default:    // attach to right
                offset = random.nextInt((andMe.h-1) / 2) * xySign;
                me.x = andMe.x + andMe.w + xyOffset;
                me.y += offset;
                break;
        }
        boolean success = true;
        for (Room room: rooms) {
            if (overlaps(room, me)) {
                success = false;
                break;
            }
        }
        if (me.x < 0 || me.y < 0 ||
            me.x + me.w >= 150 || me.y + me.h >= 150) {
            success = false;
        }
        if (success) {
            valid = true;
            // Add connectors to each room and build path between them
            Connector meCon = new Connector();
            Connector andMeCon = new Connector();
            // Only the connector on the existing room can be secret, and only with a 1 in 10 roll;
            // that connector is the one addDoorEntities turns into a secret door.
            andMeCon.secret = random.nextInt(10) == 0;
            switch (side) {
                case 0:
                    // Both connectors share the column andMe centre plus offset, with meCon on
                    // me's bottom row and andMeCon on andMe's top row, so the corridor is a
                    // straight vertical run.
                    meCon.x = andMe.x + andMe.w / 2 + offset;
                    meCon.y = me.y + me.h - 1;
                    andMeCon.x = andMe.x + andMe.w / 2 + offset;
                    andMeCon.y = andMe.y;
                    meCon.horizontal = true;
                    andMeCon.horizontal = true;
                    break;
                case 1:
                    meCon.x = andMe.x + andMe.w / 2 + offset;
                    meCon.y = me.y;
                    andMeCon.x = andMe.x + andMe.w / 2 + offset;
                    andMeCon.y = andMe.y + andMe.h - 1;
                    meCon.horizontal = true;
                    andMeCon.horizontal = true;
                    break;
                case 2:
                    meCon.x = me.x + me.w - 1;
                    meCon.y = andMe.y + andMe.h / 2 + offset;
                    andMeCon.x = andMe.x;
                    andMeCon.y = andMe.y + andMe.h / 2 + offset;
                    meCon.horizontal = false;
                    andMeCon.horizontal = false;
                    break;
                default:
                    meCon.x = me.x;
                    meCon.y = andMe.y + andMe.h / 2 + offset;
                    andMeCon.x = andMe.x + andMe.w - 1;
                    andMeCon.y = andMe.y + andMe.h / 2 + offset;
                    meCon.horizontal = false;
                    andMeCon.horizontal = false;
                    break;
            }
            // The two connectors share a row or a column, so one of these directions is zero and
            // the walk is a straight line.
            int xDir = meCon.x - andMeCon.x;
            int yDir = meCon.y - andMeCon.y;
            if (xDir != 0) {
                if (xDir < 0) { xDir = -1; }
                else          { xDir = 1;  }
            }
            if (yDir != 0) {
                if (yDir < 0) { yDir = -1; }
                else          { yDir = 1;  }
            }
            int x = andMeCon.x;
            int y = andMeCon.y;
            // The walk starts at andMeCon and stops one step short of meCon, so cells exclude both
            // ends. With andMe.y 50, me.h 7 and a gap of 4, me.y is 39 and meCon.y 45, giving
            // cells at rows 49, 48, 47 and 46.
            while (x + xDir != meCon.x || y + yDir != meCon.y) {
                x += xDir;
                y += yDir;
                ConnectorTile cell = new ConnectorTile();
                // A cell is marked horizontal when the walk moves along x, which decides which
                // neighbours generateDungeonLevel paints beside it.
                cell.horizontal = yDir == 0;
                cell.x = x;
                cell.y = y;
                andMeCon.cells.add(cell);
            }
            me.connectors.add(meCon);
            andMe.connectors.add(andMeCon);
        }

        return valid;
    }

    /**
     * Subtracts the smallest room x and y from every room, connector, corridor cell and spot, and
     * the same amount times 48 from every entity; a leftmost room at 40 moves to 0 and an entity
     * at 1920 to 0.
     */
    private void shiftToOrigin() {
        int rightEdge = Integer.MIN_VALUE;
        int bottomEdge = Integer.MIN_VALUE;
        int leftEdge = Integer.MAX_VALUE;
        int topEdge = Integer.MAX_VALUE;
        for (Room room : rooms) {
            if (room.x < leftEdge) { leftEdge = room.x; }
            if (room.x + room.w > rightEdge) { rightEdge = room.x + room.w; }
            if (room.y < topEdge) { topEdge = room.y; }
            if (room.y + room.h > bottomEdge) { bottomEdge = room.y + room.h; }
        }
        for (Room room : rooms) {
            room.x -= leftEdge;
            room.y -= topEdge;
            for (Connector c : room.connectors) {
                c.x -= leftEdge;
                c.y -= topEdge;
                for (ConnectorTile cell : c.cells) {
                    cell.x -= leftEdge;
                    cell.y -= topEdge;
                }
            }
            for (Spot spot : room.spots) {
                spot.x -= leftEdge;
                spot.y -= topEdge;
            }
        }
        for (Entity e : entities) {
            e.posX -= (leftEdge * 48);
            e.posY -= (topEdge * 48);
        }
    }

    private void shiftToOriginPadded() {
        int rightEdge = Integer.MIN_VALUE;
        int bottomEdge = Integer.MIN_VALUE;
        int leftEdge = Integer.MAX_VALUE;
        int topEdge = Integer.MAX_VALUE;
        for (Room room : rooms) {
            if (room.x < leftEdge) { leftEdge = room.x; }
            if (room.x + room.w > rightEdge) { rightEdge = room.x + room.w; }
            if (room.y < topEdge) { topEdge = room.y; }
            if (room.y + room.h > bottomEdge) { bottomEdge = room.y + room.h; }
        }
        // Two tiles of margin are left so the smallest room coordinate becomes 2 rather than 0.
        leftEdge -= 2;
        topEdge -= 2;
        for (Room room : rooms) {
            room.x -= leftEdge;
            room.y -= topEdge;
            for (Connector c : room.connectors) {
                c.x -= leftEdge;
                c.y -= topEdge;
                for (ConnectorTile cell : c.cells) {
                    cell.x -= leftEdge;
                    cell.y -= topEdge;
                }
            }
        }
    }

    /**
     * Keeps factory monsters whose depth range includes the current depth. The first undefeated
     * boss in range replaces the whole pool, is marked unique and sets special; a defeated boss is
     * skipped.
     */
    private void selectMonsterPool() {
        EntityFactory factory = context.getEntityFactory();
        monsterPool = new ArrayList<Monster>();
        Player2 player = context.getDungeonManager().getPlayer();
        for (Monster e2 : factory.getMonsters()) {
            if (depth < e2.minDepth || depth > e2.maxDepth) {
                continue;
            } else if (e2.boss) {
                if (player.hasDefeatedUnique(e2.name)) {
                    continue;
                }
                e2.unique = true;
                monsterPool.clear();
                monsterPool.add(e2);
                special = true;
                return;
            }
            // A later unique in the loop overwrites an earlier one, so previousMonster holds the
            // last unique before any boss.
            if (e2.unique) {
                previousMonster = e2;
            }
            monsterPool.add(e2);
        }
    }

    /**
     * Rebuilds the map, rooms, stairs and graves from a stored seed, without selecting monsters,
     * adding doors or populating rooms; depth -1 still gets the fixed signs.
     */
    public void generateWithSeed(long seed, int depth, int stairMode) {
        this.seed = seed;
        this.depth = depth;
        this.stairMode = stairMode;
        random = new Random(seed);
        if (depth == 0) {
            generateStartLevel();
        } else {
            generateDungeonLevel();
            if (depth == -1) {
                addFixedObjects();
            }
        }
        addFeatures();
    }

    /**
     * Overrides the origin that addWalls traces paths from.
     */
    public void setPlayerPosition(int x, int y) {
        this.playerX = x;
        this.playerY = y;
    }

    /**
     * Full generation: depth -1 uses a fixed constant seed, other depths the current time, kept so
     * getSeed can feed generateWithSeed later.
     */
    public void generate(int depth, int stairMode) {
        this.seed = depth == -1 ? 1442474537591L : System.currentTimeMillis();
        this.depth = depth;
        this.stairMode = stairMode;
        random = new Random(seed);
        if (depth == 0) {
            generateStartLevel();
        } else {
            // The pool must be chosen before the level is built, since addStairs and populateRooms
            // read special.
            selectMonsterPool();
            generateDungeonLevel();
            if (!special) {
                addDoorEntities();
            }
            if (depth != 0) {
                try {
                    // Any failure while populating is rethrown unchecked, wrapping the original
                    // exception.
                    populateRooms();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            if (depth == -1) {
                // Depth -1 clears some generated entities and adds its fixed ones after
                // population, so the removal also applies to what populateRooms added.
                addHubEntities();
                addFixedObjects();
            }
        }
        addFeatures();
    }

    /**
     * Sets tile 10 along an A* path from the player origin to each type 29 marker whose subtype is
     * not 8, then swaps each tile 10 for an id chosen from its four neighbours, and finally sets
     * tile 8 under every type 29 entity.
     */
    public void addWalls() {
        for (Entity e : entities) {
            if (e.type == 29 && ((Marker)e).subType != 8) {
                List<Point> points = AStarPathfinder.findPath(playerX, playerY, e.posX, e.posY, null,
                        e.context.getDungeonManager());
                for (Point p : points) {
                    // Path points are in scaled units, so dividing by 48 turns them back into
                    // tiles.
                    map.setTile(p.x / 48, p.y / 48, 10);
                }
                map.setTile(e.posX / 48, e.posY / 48, 10);
            }
        }
        int playerTileX = playerX / 48;
        int playerTileY = playerY / 48;
        // Choose wall tiles by which neighbours are open or hold the player
        for (int _y = 0; _y < 150; _y++) {
            for (int _x = 0; _x < 150; _x++) {
                // Only tiles still holding 10 are rewritten; the ids written below all lie in 10
                // to 20, so earlier rewrites never change how later neighbours are counted.
                if (map.getTile(_x, _y).tileId != 10) {
                    continue;
                }
                int tileLeft = map.getTile(_x - 1, _y).tileId;
                int tileRight = map.getTile(_x + 1, _y).tileId;
                int tileUp = map.getTile(_x, _y - 1).tileId;
                int tileDown = map.getTile(_x, _y + 1).tileId;
                // A neighbour counts when its id is outside 10 to 20 and it is not the player's
                // tile; tiles with 0, 3 or 4 such neighbours keep id 10.
                int neighbors = 0;
                neighbors += (tileLeft >= 10 && tileLeft <= 20) ||
                             (playerTileX == _x - 1 && playerTileY == _y) ? 0 : 1;
                neighbors += (tileRight >= 10 && tileRight <= 20) ||
                             (playerTileX == _x + 1 && playerTileY == _y) ? 0 : 1;
                neighbors += (tileUp >= 10 && tileUp <= 20) ||
                             (playerTileX == _x && playerTileY == _y - 1) ? 0 : 1;
                neighbors += (tileDown >= 10 && tileDown <= 20) ||
                             (playerTileX == _x && playerTileY == _y + 1) ? 0 : 1;
                // With one counted neighbour the id shows which side it is: left gives 19, right
                // 20, up 17, down 18.
                if (neighbors == 1) {
                    if ((tileLeft  >= 10 && tileLeft  <= 20) ||
                            (playerTileX == _x - 1 && playerTileY == _y)) {
                        if ((tileRight >= 10 && tileRight <= 20) ||
                                (playerTileX == _x + 1 && playerTileY == _y)) {
                            if ((tileUp    >= 10 && tileUp    <= 20) ||
                                    (playerTileX == _x && playerTileY == _y - 1)) {
                                if (!((tileDown  >= 10 && tileDown  <= 20) ||
                                        (playerTileX == _x && playerTileY == _y + 1))) {
                                    map.setTile(_x, _y, 18);
                                }
                            } else {
                                map.setTile(_x, _y, 17);
                            }
                        } else {
                            map.setTile(_x, _y, 20);
                        }
                    } else {
                        map.setTile(_x, _y, 19);
                    }
                } else if (neighbors == 2) {
                    if ((tileLeft  >= 10 && tileLeft  <= 20) ||
                            (playerTileX == _x - 1 && playerTileY == _y) ||
                            (tileRight >= 10 && tileRight <= 20) ||
                            (playerTileX == _x + 1 && playerTileY == _y)) {
                        if ((tileUp    >= 10 && tileUp    <= 20) ||
                                (playerTileX == _x && playerTileY == _y - 1) ||
                                (tileDown  >= 10 && tileDown  <= 20) ||
                                (playerTileX == _x && playerTileY == _y + 1)) {
                            if ((tileUp    >= 10 && tileUp    <= 20) ||
                                    (playerTileX == _x && playerTileY == _y - 1) ||
                                    (tileLeft  >= 10 && tileLeft  <= 20) ||
                                    (playerTileX == _x - 1 && playerTileY == _y)) {
                                if ((tileUp    >= 10 && tileUp    <= 20) ||
                                        (playerTileX == _x && playerTileY == _y - 1) ||
                                        (tileRight >= 10 && tileRight <= 20) ||
                                        (playerTileX == _x + 1 && playerTileY == _y)) {
                                    if ((tileDown  >= 10 && tileDown  <= 20) ||
                                            (playerTileX == _x && playerTileY == _y + 1) ||
                                            (tileRight >= 10 && tileRight <= 20) ||
                                            (playerTileX == _x + 1 && playerTileY == _y)) {
                                        if (!((tileDown  >= 10 && tileDown  <= 20)  ||
                                                (playerTileX == _x && playerTileY == _y + 1) ||
                                                (tileLeft  >= 10 && tileLeft  <= 20) ||
                                                (playerTileX == _x - 1 && playerTileY == _y))) {
                                            map.setTile(_x, _y, 16);
                                        }
                                    } else {
                                        map.setTile(_x, _y, 15);
                                    }
                                } else {
                                    map.setTile(_x, _y, 14);
                                }
                            } else {
                                map.setTile(_x, _y, 13);
                            }
                        } else {
                            map.setTile(_x, _y, 12);
                        }
                    } else {
                        map.setTile(_x, _y, 11);
                    }
                }
            }
        }
        // Every type 29 entity's tile ends as 8, including subtype 8 markers that had no path
        // traced.
        for (Entity e : entities) {
            if (e.type == 29) {
                map.setTile(e.posX / 48, e.posY / 48, 8);
            }
        }
    }

    /**
     * Only assigned by buildStartArea.
     */
    public Bed getPortal() { return portal; }

    /**
     * Returns the live list, so callers see and share later changes.
     */
    public List<Entity> getEntities() { return entities; }

    public List<Grave> getFeatures() { return features; }

    public TileMap getMap() { return map; }

    public PlayerChest getStairs() { return stairs; }

    /**
     * Passing this back to generateWithSeed with the same depth and stair mode rebuilds the layout
     * drawn from the seeded Random.
     */
    public long getSeed() { return seed; }

    /**
     * Start position in scaled units, as set by addStairs.
     */
    public int getStartX() { return startX; }
    public int getStartY() { return startY; }
}
