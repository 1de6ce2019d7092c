package dungeon;

import app.shop.ArmourShop;
import app.shop.BountyShop;
import app.shop.EmptyShop;
import app.shop.GeneralShop;
import app.shop.MagicShop;
import app.shop.Shop;
import app.shop.ShopItem;
import app.shop.TempleShop;
import app.shop.WeaponShop;

import app.entities.Door;
import app.entities.Door2;
import app.entities.Grave;
import app.entities.Trap;

import app.game.AchievementTracker;
import app.game.GameState;
import app.game.Settings;

import collision.CollisionUtil;

import errors.GameException;

import app.pathing.MathUtil;
import app.pathing.PathChecker;
import app.pathing.XmlUtil;

import app.save.SaveManager;

import dialog.InputState;
import dialog.MessageBox;

import game.assets.ServiceLocator;
import game.assets.SoundManager;

import game.effect.StatusEffect;

import game.entity.Creature;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import game.entity.Projectile;

import game.item.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Controls the dungeon
 */
public class DungeonManager {
    private final ServiceLocator context;

	/*
	 * properties related to the dungeon
	 */
    private TileMap map; // tile map
	private List<Entity> entities; // all the entities in the current map
    private List<Entity> updateQueue; // queue of entities due to take their
                                      // turn this round
    private List<Entity> newEntities; // newly generated entities
    private List<Entity> pendingEntities; // pending entities, waiting to be
                                          // added
    private List<Grave> graves; // coordinates for gravestones on the current
                               // map
    private List<ShopItem> auctionItems; // items to sell in an online auction
    private List<Shop> shops;
    private Projectile levelInfo;
    private List<Entity> candidates; // a list of possible walking dead that
                                     // could be added to the game if there is a
                                     // corresponding Grave
    private List<String> potionColours; // list of potion colours in the same
                                        // order as for the current player
    private List<String> colourNames; // list of colours used for messages
	private Object lock; // lock for loadAdventurers

    private Player2 player;
    private Shop currentShop; // the shop currently visited by the player
	private Entity currentEntity; // the entity currently taking its turn
    private Settings achievements;
    private GameState session; // reference to the current game session (used to
								// get the passphrase etc)
    private AchievementTracker stats;

	/*
	 * general properties
	 */
    private int depth; // the current depth
    private int newDepth; // the depth we're about to go to
    private boolean floorChanging; // set to true when the floor is changing
    private boolean adventurersReady; // set to true when walking dead loaded
    private boolean canDescend; // player is close to stairs down
    private boolean canAscend; // player is close to stairs up
    private boolean paused;
    private boolean saveDue; // set to true when a save is overdue
    private boolean stairsDownPending; // set to true when we're about to go down
                                       // to a new floor
    private boolean stairsSoundPlayed; // set to true after the stairs sound has
                                       // played, until the music resumes
    private boolean auctionFetched; // set to true when auction earnings fetched
    private int currentSpeed; // current speed threshold
	private int transitionType; // the type of transition between floors (0 none, 1 pit, 2 stairs)
	private int auctionEarnings; // total earnings from the auction
    private int animationTick; // counter for animations
    private int stairsTimer; // countdown for going down stairs
    /**
     * The queue gets an entity at least once per round only when its speed reaches the current
     * threshold, which cycles 3, 2, 1, 3... Speed 3 acts every round, speed 2 in two rounds of
     * three, speed 1 in one round of three, speed 4 gets one extra slot each round and speed 5 two
     * extra.
     */
    private int stairsCooldown; // to prevent the player accidentally going back
                                // up stairs immediately after going down
    private long currentMapSeed; // random seeds for maps (so they can be
                                 // savedAndReloaded)
    private long townMapSeed;
    private long roundNumber; // counter for the number of rounds
	private long nextSaveTime; // time used to trigger auto-saves

	/**
	 * Constructor
	 */
    public DungeonManager(ServiceLocator context) {
		this.context = context;
        // The first autosave is not flagged until at least 3 minutes after construction.
        nextSaveTime = System.currentTimeMillis() + 180000;
		this.reset();
	}

    /**
	 * Refill the update queue with the entities due to act. Faster entities
	 * are added more than once per round.
	 */
	private void refillQueue() {
		// loop until we add an entity
		while (updateQueue.isEmpty()) {
			// advance the round and the current speed threshold
			roundNumber++;
			// The threshold steps down before use and wraps to 3 at zero or below, so after reset
			// (0) the first round runs at 3, then 2, then 1. The later checks against currentSpeed
			// <= 3 therefore always hold.
			currentSpeed--;
			if (currentSpeed <= 0) {
				currentSpeed = 3;
			}
            // tick off the UI
            context.getMessageBox().tick();
			// remove inactive entities and reset the turn flag of the rest
			Entity entity;
			for (Iterator<Entity> it = entities.iterator(); it.hasNext();) {
				entity = it.next();
				// Inactive entities get their last onTurnStart before being dropped from the list,
				// so they never reach the queue.
				if (!entity.active) {
                    // we are going to remove this entity
                    entity.onTurnStart();
					it.remove();
				} else {
					entity.markTurnDone();
				}
			}
            // also reset the player's turn flag
			player.markTurnDone();
            // if the player is changing floors, then only add her and exit
            if (floorChanging) {
                updateQueue.add(player);
				break;
			}
			// Entities with this flag get one extra slot ahead of the speed-based slots, on top of
			// any they earn below.
			if ((player.flags & 0x40000L) != 0L) {
				updateQueue.add(player);
			}
			for (Entity e : entities) {
				if ((e.flags & 0x40000L) != 0L) {
					updateQueue.add(e);
				}
			}
			// process greater than normal speed first
			for (int j = 5; j > 3; j--) {
				// add the player if pending start of turn
				if (!player.isResting() && player.speed >= j) {
					updateQueue.add(player);
				}
				// add the entity a corresponding number of times
				for (Entity e : entities) {
					if (e.speed >= j) {
						updateQueue.add(e);
					}
				}
			}
            // if the player has the same speed as the current threshold and
            // its
            // less than normal, then add them
			if (player.speed >= currentSpeed && currentSpeed <= 3) {
				updateQueue.add(player);
			}
            // now add any monsters are the same speed
			for (Entity e : entities) {
				if (e.speed >= currentSpeed && currentSpeed <= 3) {
					updateQueue.add(e);
				}
			}

			// if player speed is less than one and its round 20, 40 60 etc,
			// then add
			// them a final time
			if (player.speed < 1 && roundNumber % 20 == 0) {
				updateQueue.add(player);
			}
		}
	}

    /**
     * Fetch the auction earnings for the player
     *
     */
    private void fetchAuctionEarnings() {
        // Cleared before the thread starts so payAuctionEarnings pays nothing until this fetch
        // succeeds. If the fetch throws, the flag stays false and nothing is paid.
        auctionFetched = false;
        new Thread() {
            public void run() {
                try {
                    String playerId = session.getPlayerId();
                    String passphrase = session.getSessionId();
                    int earned = context.getScriptEngine().getAuctionEarnings(playerId,
                            passphrase);
                    // A town arrival may fetch twice, and the server answers each sale once, so the
                    // answers add up, under the lock that payment zeroes them under.
                    synchronized (lock) {
                        auctionEarnings += earned;
                        auctionFetched = true;
                    }
                } catch (GameException e) {
                    context.getLogBuffer().logException(e);
                }
            }
        }.start();
    }

    /**
     * Place an entity randomly on the map.  Keep trying until the entity is
     * on a passable tile that isn't overlapping an existing entity.
     *
     * @param entity the entity to be placed
     */
    private void placeEntityRandomly(Entity entity) {
        // if its already on a valid tile, then exit
        if (!map.isValidPosition(entity.posX, entity.posY)) {
            int originalX = entity.posX;
            int originalY = entity.posY;
            final EntityFactory factory = this.context.getEntityFactory();
            // randomly move the entity
            int maxWidth = map.getWidth() / 48;
            int maxHeight = map.getHeight() / 48;
            entity.posX = MathUtil.nextIntBelow(maxWidth) * 48;
            entity.posY = MathUtil.nextIntBelow(maxHeight) * 48;
            int counter = 0;
            while (!factory.isSpotFree(entity)) {
                // no, randomly move the entity
                entity.posX = MathUtil.nextIntBelow(maxWidth)
                        * 48;
                entity.posY = MathUtil.nextIntBelow(maxHeight)
                        * 48;
                // try 1000 times, and then bomb out
                counter++;
                // After 1001 failed tries the entity goes back to where it started, even though
                // that spot was not valid. The method never throws.
                if (counter > 1000) {
                    // cant find space, so return to default position
                    entity.posX = originalX;
                    entity.posY = originalY;
                    break;
                }
            }
        }
    }

    /**
     * Load a floor from the XML definition
     *
     * @param root         the root element
     * @param direction    the direction the player is traveling
     * @return true if unique/boss found
     */
    private boolean loadFloor(Element root, int direction) {
        currentMapSeed = XmlUtil.getLong("current_map_seed", root);
        LevelGenerator generator = new LevelGenerator(true, context);
        // The town shape always comes from townMapSeed, so the town layout stays the same across
        // visits. Other floors use the seed saved with the floor.
        if (depth == 0) {
            generator.generateWithSeed(townMapSeed, depth, direction);
		} else {
            generator.generateWithSeed(currentMapSeed, depth, direction);
		}
		EntityFactory factory = context.getEntityFactory();
		Element entitiesNode = XmlUtil.getChild("entities", root);
        List<Element> itemNodes = XmlUtil.childElements(entitiesNode);
		boolean foundUnique = false;
        for (Element e : itemNodes) {
            Entity entity = factory.createEntity(e);
            // stairs
			if (entity.type == 8) {
                Door2 door = (Door2) entity;
                // set the player's position
                generator.setPlayerPosition(entity.posX, entity.posY);
                // position the player if this is the door we're coming from
                if ((direction == 1 && !door.doorType)
                        || (direction == -1 && door.doorType)) {
                    // this is the door we came in from, so move the player
                    player.posX = entity.posX;
                    player.posY = entity.posY;
                    // and set the correct flag
                    if (door.doorType) {
						canDescend = true;
					} else {
						canAscend = true;
					}
				}
			} else if (entity.type == 9) {
                // must not add an existing player grave
                if (((Grave) entity).playerGrave) {
					// A saved player grave is kept only on the floor recorded as the player's
					// grave floor. Any other copy is skipped and not added.
					if (player.graveFloor != depth) {
						continue;
					}
				}
			} else if (entity.type == 1 && entity.unique) {
                foundUnique = true;
            }

			entities.add(entity);
		}

		// create a map using the current generated shape
		map = generator.getMap();
		map.loadFromXml(XmlUtil.getChild("map", root));
		// add the entities to the list
		entities.addAll(generator.getEntities());
		// if we're in town, then do some additional stuff
		if (depth == 0) {
            // get the stairs back
            addStairs(generator);
            // wall it off
			generator.addWalls();
			map.revealAll();
            for (Entity e : entities) {
				// position the entity randomly on a valid tile
				placeEntityRandomly(e);
				// town is visible so auto show all entities
				e.visible = true;
			}
            // fetch the auction earnings (if the player has the online game
			// details)
			fetchAuctionEarnings();
			// ensure the player has a valid position
			placeEntityRandomly(player);
			resetExtents();
			// Shop stock is rebuilt for the player's level on every town load from a save, as well
			// as on a freshly generated town.
			for (Shop s : shops) {
				s.regenerate(player.level);
			}
		} else if (direction == 0) {
			// no stairs to arrive at, so make sure the player has a valid position
			placeEntityRandomly(player);
        }
        // The caller uses this to pick the boss music track.
        return foundUnique;
	}

    /**
     * Pull any candidates from the lists and place them on the map.
     * Candidates need to match the current floor and are placed on the
     * grave locations.
     *
     */
    private void placeCandidates() {
        synchronized (lock) {
			// Each loaded batch of adventurers is placed once. The flag is cleared below even when
			// no grave was free, so leftover candidates wait for the next load.
			if (adventurersReady) {
				for (Entity c : candidates) {
					// is this for the current floor?
					if (c.level == depth) {
						// Each grave takes one candidate and is removed from the list. Once graves
						// run out, further candidates for this floor are not placed.
						if (!graves.isEmpty()) {
							Grave grave = graves.remove(0);
							c.posX = grave.posX;
							c.posY = grave.posY;
							newEntities.add(c);
						}
					}
				}
                // reset the flag now we've responded to it
				adventurersReady = false;
			}
		}
	}

    /**
     * Pay the earnings from the auction to the player
     */
    private void payAuctionEarnings() {
                synchronized (lock) {
        if (auctionFetched) {
            // Earnings are zeroed once paid, so calling this on every merge pays each fetch only
            // once.
            if (auctionEarnings != 0) {
                                player.addMoney(auctionEarnings);
                stats.addMoneyFromSoldItems(auctionEarnings);
                context.getMessageBox().show(
                        "You earn {0,number,#} from auction sales", false,
                        auctionEarnings);
                auctionEarnings = 0;
				// finally play a sound effect that money exchanged hands
                context.getSoundManager().playSoundEffect(
						"sound/140380__d-w__coins-38.ogg");
			}
		}
        }
    }

    /**
     * Merge new entities into the list
     */
    private void mergeEntities() {
        // The size is taken before merging. Stacked items do not change it, so a merge that only
        // stacks skips the sort.
        int currentSize = entities.size();
        placeCandidates();
        // pay any money earned in the auction
        if (depth == 0) {
            payAuctionEarnings();
        }
        int it2;
        // process any newly acquired features and add to the newEntities buffer
        while (!newEntities.isEmpty()) {
            Entity e = newEntities.remove(0);
            // is this visible?
            updateVisibility(e);
            boolean merged = false;
            // process items.  Combine with existing stacks if match other
            // stacks
            if ((e.flags & 1L) != 0L) {
                for (it2 = 0; it2 < entities.size(); it2++) {
                    Entity e2 = entities.get(it2);
					if ((e2.flags & 1L) != 0L) {
						if (e.posX == e2.posX && e.posY == e2.posY) {
							if (e.name.equals(e2.name)) {
                                // add to the quantity
                                Item newItem = (Item) e;
                                Item item = (Item) e2;
                                item.quantity += newItem.quantity;
                                if (item.quantity > 999) {
                                    item.quantity = 999;
                                }
								merged = true;
								break;
							}
						}
					}
				}
            }
            // if we have no light, then add awake flag if monster
            if (!player.lightOn && e.type == 1) {
				e.flags |= 0x80L;
			}
			// insert the entity unless it was merged into a stack
            if (!merged) {
                entities.add(e);
            }
        }
        // add any pending entities
        while (!pendingEntities.isEmpty()) {
            Entity e = pendingEntities.remove(0);
            // is this visible?
            updateVisibility(e);
            // simple insertion for now (won't stack duplicates)
            if (!player.lightOn && e.type == 1) {
                e.flags |= 0x80L;
            }
            entities.add(e);
        }
        if (currentSize != entities.size()) {
            // sort the entities by depth
            Collections.sort(entities);
        }
    }

    /**
     * Add the stairs and the portal from the generator, unless an entity of
     * type 34 is already present.
     */
    private void addStairs(LevelGenerator generator) {
        // A town already holding an entity of type 34 gets no second stairs or portal, which keeps
        // repeated loads from duplicating them.
        for (Entity e : entities) {
            if (e.type == 34) {
                return;
            }
        }
        entities.add(generator.getStairs());
        entities.add(generator.getPortal());
    }

    /**
     * Update an entity's visibility, unless it is already visible
     *
     * @param e the entity to reveal
     */
    private void updateVisibility(Entity e) {
        if (!e.visible) {
            // Below floor zero (the tutorial), type 21 entities are revealed by reachability too.
            // On other floors they stay hidden here.
            if (depth < 0) {
                // An entity once visible is never hidden again by this method.
                e.visible = PathChecker.canReach(player, e);
            } else {
				// entities of type 21 are not revealed here
                if (e.type != 21) {
                    e.visible = PathChecker.canReach(player, e);
                }
            }
        }
    }

    /**
     * Release every entity in the list and clear it
     *
     * @param l the list to clear
     */
    private void releaseEntities(List<Entity> l) {
        // Each entity gets onTurnStart and is marked inactive before the list is cleared. Other
        // lists holding the same entities see them as inactive.
        for (Entity e : l) {
            e.onTurnStart();
            e.active = false;
        }
        l.clear();
    }

    /**
     * Save the items to auction on the server
     */
    private void saveAuctionItems() {
        if (auctionItems.isEmpty()) {
            return;
        }
        // Everything the thread needs is copied into arrays on the calling thread first, so the
        // background submit does not read the item list while building its request.
        final String playerId = session.getPlayerId();
        final String passphrase = session.getSessionId();
        final List<ShopItem> submitted;
        synchronized (lock) {
            submitted = new ArrayList<ShopItem>(auctionItems);
        }
        final String ids[] = new String[submitted.size()];
        final int[] types = new int[submitted.size()];
        final String[] saveStrings = new String[submitted.size()];
        final int[] prices = new int[submitted.size()];
        int counter = 0;
        for (ShopItem item : submitted) {
            Item i = item.item;
            ids[counter] = i.id;
            types[counter] = i.type;
            saveStrings[counter] = i.toSaveString();
            prices[counter] = item.price;
            counter++;
        }
        new Thread() {
            public void run() {
                try {
                    context.getScriptEngine().submitAuctionItems(
                            playerId, passphrase, ids, types, saveStrings,
                            prices, true);
                    // The submitted items are removed only after a successful submit. On failure
                    // the items stay and are sent again on the next town visit.
                    synchronized (lock) {
                        auctionItems.removeAll(submitted);
                    }
                } catch (GameException ge) {
                    // cant do anything here, simply leave list untouched
                }
            }
        }.start();
    }

    /**
     * Load the adventurers by quering the online service
     */
    private void loadAdventurers() {
        adventurersReady = false;
        new Thread() {
            public void run() {
                try {
                    List<Entity> adventurers = context.getScriptEngine()
                            .getAdventurers(
                            session.getPlayerId(), depth);
                    // Old candidates are released and replaced when the server answers. On
                    // failure they are released too, so the padding below refills this floor.
                    synchronized (lock) {
                        // release current potential actors
                        releaseEntities(candidates);
                        // set the new list of candidates
                        candidates.addAll(adventurers);
                    }
                } catch (GameException ge) {
                    // just continue here as ONLINE usage may not have been set
                    // to true or we cant contact the server
                    synchronized (lock) {
                        releaseEntities(candidates);
                    }
                }
                // if there are no real adventurers, spawn some random ones
                // so there aren't always the same walking dead
                synchronized (lock) {
                    // Only dungeon floors are padded with random adventurers, up to 10-15 in
                    // total. The town and tutorial get only server results.
                    if (depth > 0) {
                        int desired = MathUtil.nextIntInRange(10, 15);
                        while (candidates.size() < desired) {
                            // add a random adventurer
                            Grave e = new Grave(
                                    UUID.randomUUID().toString(),
                                    "a brave adventurer", "", false,
                                    context);
                            e.level = depth;
                            candidates.add(e);
                        }
                    }
                    // set the flag saying they are ready to be added
                    adventurersReady = true;
                }
            }
        }.start();
    }

    /**
     * Get all the active chests
     *
     * @return a list of chest entities
     */
    public List<Door> getChests() {
        List<Door> list = new ArrayList<Door>();
        for (Entity entity : entities) {
            if (entity.active && entity.type == 19) {
                list.add((Door) entity);
            }
        }
        return list;
    }

    /**
     * Get any entity at this coordinate
     */
    public Entity getEntityAt(int posX, int posY) {
		Entity result = null;
        for (Entity entity : entities) {
			if (entity.active) {
                // Type 33 entities are never returned. Among several entities on one tile, the
                // last of types 21, 19, 1 or 8 wins; otherwise the first match is kept.
                if (entity.type != 33) {
                    if (entity.posX == posX && entity.posY == posY) {
                        if (result == null || (entity.type == 21
                                || entity.type == 19
                                || entity.type == 1
                                || entity.type == 8)) {
                            result = entity;
                        }
                    }
                }
			}
		}
		return result;
	}

    /**
     * Get all the interactable entities
     *
     * @return a list of entities which the player can interact with
     */
    public List<Entity> getInteractables() {
        // Unlike getEnemies and getChests, this list includes inactive entities.
        List<Entity> list = new ArrayList<Entity>();
        for (Entity entity : entities) {
            if (entity.type == 21 || entity.type == 19
                    || entity.type == 1
                    || entity.type == 8
                    || entity.type == 29) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Get a creature at this location
     */
    public Entity getCreatureAt(int x, int y) {
        // The player is checked first, so a monster on the player's tile is not returned.
        if (player.posX == x && player.posY == y) {
            return player;
        }
        for (Entity entity : entities) {
            if (entity.active && entity.posX == x && entity.posY == y) {
                if (entity.type == 1) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Get all the active monsters on the map
     *
     * @return a list of creatures
     */
    public List<Monster> getEnemies() {
        List<Monster> list = new ArrayList<Monster>();
        for (Entity entity : entities) {
            if (entity.active && entity.type == 1) {
                list.add((Monster) entity);
            }
        }
        return list;
    }

    /**
     * Get a list of the chests and monsters, plus the player
     *
     * @return a list of entities
     */
    public List<Entity> getTargetableEntities() {
        List<Entity> list = new ArrayList<Entity>();
        for (Entity entity : entities) {
            if (entity.type == 19 || entity.type == 1) {
                list.add(entity);
            }
        }
        // The player is always last. Monsters and chests are included whether active or not.
        list.add(player);
        return list;
    }

    /**
     * Reset to default
     */
    public void reset() {
        // Also, -2 differs from any depth a floor change can produce, since requests are clamped
        // to -1..50.
        depth = -2; // set to -2 as this wont match any floor regardless of
                    // whether online or offline character
        newDepth = 0;
        currentSpeed = 0;
        currentMapSeed = 0;
        entities = new ArrayList<Entity>();
        newEntities = new ArrayList<Entity>();
        updateQueue = new ArrayList<Entity>();
        pendingEntities = new ArrayList<Entity>();
        candidates = new ArrayList<Entity>(15);
        graves = new ArrayList<Grave>();

		this.auctionItems = new ArrayList<ShopItem>();
        this.shops = new ArrayList<Shop>(7);
		this.floorChanging = false;
		// -1 means no town has been generated yet. changeFloor generates one and stores its seed
		// on the first town visit.
		this.townMapSeed = -1;
        // Shop order here matches the order restoreState rebuilds them in. The last shop kept with
        // the same type wins nothing, since selectShopById stops at the first match.
        this.shops.add(new WeaponShop(this.context));
        this.shops.add(new ArmourShop(this.context));
        this.shops.add(new GeneralShop(this.context));
        this.shops.add(new MagicShop(this.context));
        this.shops.add(new TempleShop(this.context));
        this.shops.add(new EmptyShop(this.context));
        this.shops.add(new BountyShop(this.context));

        currentEntity = null;
        transitionType = 0;
        roundNumber = 0;
        stairsCooldown = 0;
		this.saveDue = false;

        // Fifteen potion colours shuffled per game, so the colour at each index differs between
        // games. Saved games keep their order through toXml and restoreState.
        potionColours = new ArrayList<String>(15);
        potionColours.add("dark_red");
        potionColours.add("red");
        potionColours.add("light_orange");
        potionColours.add("orange");
        potionColours.add("yellow");
        potionColours.add("light_green");
        potionColours.add("dark_green");
        potionColours.add("light_blue");
        potionColours.add("dark_blue");
        potionColours.add("pink");
        potionColours.add("purple");
        potionColours.add("dark_purple");
        potionColours.add("light_gray");
        potionColours.add("dark_gray");
        potionColours.add("white");
        // now shuffle these
        MathUtil.shuffleList(potionColours);

        // Unlike the potion list, this includes black and is never shuffled; it holds 16 names.
        colourNames = new ArrayList<String>(19);
        colourNames.add("dark_red");
        colourNames.add("red");
        colourNames.add("light_orange");
        colourNames.add("orange");
        colourNames.add("yellow");
        colourNames.add("light_green");
        colourNames.add("dark_green");
        colourNames.add("light_blue");
        colourNames.add("dark_blue");
        colourNames.add("pink");
        colourNames.add("purple");
        colourNames.add("dark_purple");
        colourNames.add("light_gray");
        colourNames.add("dark_gray");
        colourNames.add("black");
        colourNames.add("white");
        this.lock = new Object();
    }

    /**
     * Add a list of items to the auction vault
     */
    public void addAuctionItems(List<ShopItem> items) {
        synchronized (lock) {
            // prevent the auctionItems list from growing too big
            if (auctionItems.size() > 500) {
                auctionItems.clear();
            }
            // now add the list
            auctionItems.addAll(items);
        }
    }

    /**
     * Set the pending stairs down flag.  This is then seen by the game state,
     * so it it can react accordingly
     */
    public void setDescentRequested(boolean stairsDownPending) {
        this.stairsDownPending = stairsDownPending;
        // Each request restarts the wait at 180 update calls, counted down in update.
        this.stairsTimer = 180;
    }

    /**
     * Set the current shop
     *
     * @param buttonId the shop id code
     */
    public void selectShopById(int buttonId) {
        for (Shop shop : this.shops) {
            // Without a matching type, the previous shop stays selected.
            if (shop.getType() == buttonId) {
                // got it
                this.currentShop = shop;
                break;
            }
        }
    }

    /**
     * Restore the dungeon from XML
     */
    public void restoreState(Element parent) {
        depth = XmlUtil.getInt("depth", parent);
        newDepth = XmlUtil.getInt("new_depth", parent);
        currentSpeed = XmlUtil.getInt("current_speed", parent);
        townMapSeed = XmlUtil.getLong("town_map_seed", parent);
        currentMapSeed = XmlUtil.getLong("current_map_seed", parent);
        roundNumber = XmlUtil.getLong("round_number", parent);

        // reset the floor changing flag, which is used to manually change
        // floors
        floorChanging = false;

        // generate new items based on this data
        LevelGenerator generator = new LevelGenerator(true, context);
        if (depth == 0) {
            generator.generateWithSeed(townMapSeed, depth, 0);
        } else {
            generator.generateWithSeed(currentMapSeed, depth, 0);
        }

        // get all the current potion colours
        List<String> previousColours = new ArrayList<String>();
        List<String> colourNodeList =
                XmlUtil.getStringList("potion_colour",
                parent);
        for (String colour : colourNodeList) {
            previousColours.add(colour);
        }

        // make sure the list is not short of any colours
        if (previousColours.size() < 15) {
            for (String colour : potionColours) {
                if (!previousColours.contains(colour)) {
                    previousColours.add(colour);
                }
            }
        }
        potionColours.clear();
        potionColours.addAll(previousColours);

        // prepare for adding current entity
        releaseEntities(updateQueue);
        // Queue order is restored by id after the entities are created, since the queue can only
        // point at objects that exist.
        List<String> updateQueueList = new ArrayList<String>();
        colourNodeList =
                XmlUtil.getStringList(
                "id", XmlUtil.getChild("entities_for_current_speed",
                parent));
        for (String uuid : colourNodeList) {
            updateQueueList.add(uuid);
        }

        // add all the map entities
        releaseEntities(entities);
        entities.addAll(generator.getEntities());

        // create the new dungeon entities
        String currentEntityId =
                XmlUtil.getText("current_entity",
                parent);
        final EntityFactory factory = this.context.getEntityFactory();
        List<Element> entityNodes =
                XmlUtil.childElements(XmlUtil.getChild("entities", parent));
        boolean foundUnique = false;
        for (Element entityNode : entityNodes) {
            Entity entity = factory.createEntity(entityNode);
            entities.add(entity);
            // is this a unique monster?
            if (entity.type == 1 && entity.unique) {
                foundUnique = true;
            }
            // currentEntity is matched only among the saved entities, not the generated ones or
            // the player.
            if (currentEntityId.equals(entity.id)) {
                currentEntity = entity;
            }
            // is the player on stairs
            if (entity.type == 8) {
                if (player.posX == entity.posX && player.posY == entity.posY) {
                    if (((Door2) entity).doorType) {
                        canDescend = true;
                    } else {
                        canAscend = true;
                    }
                }
                // set the player's position
                generator.setPlayerPosition(entity.posX, entity.posY);
            }
        }

        // add entities to update queue in order they appear
        for (String uuid : updateQueueList) {
            // Ids are matched against every entity, so an id shared by two entities queues both.
            if (player.id.equals(uuid)) {
                updateQueue.add(player);
            } else {
                for (Entity entity : entities) {
                    if (uuid.equals(entity.id)) {
                        updateQueue.add(entity);
                    }
                }
            }
        }

        // create the new entities
        releaseEntities(newEntities);
        entityNodes =
                XmlUtil.childElements(XmlUtil.getChild("new_entities", parent));
        for (Element entityNode : entityNodes) {
            Entity entity = factory.createEntity(entityNode);
            newEntities.add(entity);
        }

        // create the grave map coordinates again
        graves.clear();
        entityNodes =
                XmlUtil.childElements(XmlUtil.getChild("grave_locations",
                parent));
        for (Element entityNode : entityNodes) {
            Entity entity = factory.createEntity(entityNode);
            graves.add((Grave) entity);
        }

        // auction items
        auctionItems.clear();
        Element auctionNode =
                XmlUtil.getChild("items_to_auction", parent);
        // Older saves may lack this node, in which case the auction list stays empty.
        if (auctionNode != null) {
            entityNodes = XmlUtil.childElements(auctionNode);
            for (Element entityNode : entityNodes) {
                auctionItems.add(new ShopItem(entityNode, this.context));
            }
        }

        // create the shops
        shops.clear();
        shops.add(new WeaponShop(XmlUtil.getChild("weapon_shop",
                parent),
                this.context));
        shops.add(new ArmourShop(XmlUtil.getChild("armour_shop",
                parent),
                this.context));
        shops.add(new GeneralShop(XmlUtil.getChild("general_shop",
                parent), this.context));
        shops.add(new MagicShop(XmlUtil.getChild("magic_shop",
                parent),
                this.context));
        shops.add(new TempleShop(XmlUtil.getChild("temple",
                parent),
                this.context));
        // The empty shop has no saved state and is always rebuilt fresh.
        shops.add(new EmptyShop(this.context));
        shops.add(new BountyShop(
                XmlUtil.getChild("bounty_shop", parent),
                this.context));

        // when we're loading a map, we grab the shape then get the tiles from
        // the XML
        map = generator.getMap();
        map.loadFromXml(
                XmlUtil.getChild("map", parent));
        if (depth == 0) {
            // add the exits and wall it off
            addStairs(generator);
            generator.addWalls();

            // town is visible so auto show all entities
            map.revealAll();
            for (Entity e : entities) {
                // position the entity randomly on a valid tile
                placeEntityRandomly(e);
                e.visible = true;
            }

            // fetch the auction earnings (if the player has the online game
            // details)
            fetchAuctionEarnings();
            // ensure the player has a valid position
            placeEntityRandomly(player);

            // reset the map extents
            resetExtents();
        }

        // if the player is dead or otherwise needs to sign off, set the flag to
        // show the instructions and pop it back to the main menu
        if (player.hp <= 0 || (player.flags & 0x200000000L) != 0L) {
            context.getMessageBox().show(
                    "Tap to continue",
                    true);
            context.getMessageBox().setKeepOpen(true);
            // end the player's turn
            player.endTurn(
                    false);
        }

        // center the camera
        centerCamera();

        // setup the backing track
        if (foundUnique) {
            context.getSoundManager().playDungeonOfAgony();
        } else if (depth == 0) {
            context.getSoundManager().playFameTrack();
        } else {
            context.getSoundManager().playRandomTrack(
                    currentMapSeed);
        }
        // sort the entities
        Collections.sort(entities);
	}

    /**
     * Set or clear the awake flag on all the monsters
     */
    public void setEnemiesAwake(boolean enableCheat) {
        for (Entity entity : entities) {
            if (entity.type == 1) {
                if (enableCheat) {
                    // Sets or clears the same awake bit that mergeEntities sets on new monsters
                    // when the light is off.
                    entity.flags |= 0x80L;
                } else {
                    entity.flags &= ~0x80L;
                }
            }
        }
    }

    /**
     * Flag the floor as changing and request the requested floor
     * change
     *
     * @param newDepth        the floor to change to
     * @param transitionType  1 fall, 2 stairs
     */
    public void requestFloorChange(int newDepth, int transitionType) {
        // sanity check starting floor
        this.newDepth = MathUtil.clamp(
                newDepth, -1,
                50);
        this.transitionType = transitionType;
		floorChanging = true;
	}

    /**
     * The town is built with its extents on the house; a player outside it gets the whole map.
     */
    private void resetExtents() {
        if (map.isOutsideExtents(player.posX, player.posY)) {
            map.setLeft(map.getDefaultLeft());
            map.setTop(map.getDefaultTop());
            map.setRight(map.getDefaultRight());
            map.setBottom(map.getDefaultBottom());
        }
    }

	/**
	 * Center the play position on the player
	 */
    public void centerCamera() {
        // get the player's root position on the screen
        int leftX = player.posX - (480 / 2);
        int topY = player.posY - (576 / 2);
        int rightX = leftX + (480);
        int bottomY = topY + (576);

        // ensure the map never goes off the edge; set to max or zero

        // X-axis
        if (leftX < map.getMinX()) {
            leftX = map.getMinX();
        }
        // right edge
        else if (rightX >= map.getWidth()) {
            leftX = map.getWidth() - 480;
            // are we at the far left?
            if (leftX < map.getMinX()) {
                leftX = map.getMinX();
            }
        }

        // Y-axis
        if (topY < map.getMinY()) {
            topY = map.getMinY();
        }
        // bottom edge
        else if (bottomY >= map.getHeight()) {
            topY = map.getHeight() - 576;
            // are we at the top?
            if (topY < map.getMinY()) {
                topY = map.getMinY();
            }
        }

        // make sure the map is sitting on an even granularity
        int tileX = leftX / 48;
        int tileY = topY / 48;
        leftX = tileX * 48;
        topY = tileY * 48;

        map.setScrollX(leftX);
        map.setScrollY(topY);
    }

    /**
     * Actually change the floor
     */
    public void changeFloor() {
		int startingDepth;

        // tutorial floor is special
        if (depth == -1) {
            depth = 1;
            newDepth = 0;
            player.flags &= ~0x20000000L;
        } else {
			// save if we have a player grave
            if (player.playerType == 6) {
                // if the player is DED
                if (player.hp <= 0) {
                    Grave grave =
                            new Grave(
                            player.graveId,
                            session.getPlayerName(), player.graveInscription, session.isPermaDeath(), context);
                    grave.playerGrave = true;
                    grave.posX = player.posX;
                    grave.posY = player.posY;
                    // to prevent overlapping items stacking, reset the player
                    // position
                    player.posX = 0;
                    player.posY = 0;
                    grave.setAnimation("PLAYER_GRAVE");

					final EntityFactory factory = this.context.getEntityFactory();
					if (!factory.isSpotFree(grave)) {
						factory.placeNearby(grave);
					}
                    grave.visible = true;

					// add the grave to the map
					entities.add(grave);
				}
				// save the map state
				this.context.getSaveManager().saveMapState();
            }
		}

		// check for direction
        int direction = newDepth - depth;
        // Only stairs carry a direction into floor loading. Falls and forced moves use 0, and the
        // player is then placed elsewhere.
        if (transitionType != 2) {
            direction = 0;
        }

        // get the saved data
        final SaveManager assetLoader = this.context.getSaveManager();

        // achievement handling
		if (depth == 0 && newDepth != 0) {
            // unlock the skins achievement
            for (Entity entity : entities) {
                if (entity.type == 2) {
                    if (entity.propertyFileName.equals("clothes")) {
                        stats.unlockAward("clothes");
                    }
                }
            }
        }

		// set new floor
		startingDepth = newDepth;
		depth = newDepth;

        // release any entities and reset relevant tables
        releaseEntities(entities);
        releaseEntities(updateQueue);
		releaseEntities(newEntities);
        // All floor state is released before loading, including the current actor, so nothing from
        // the old floor acts on the new one.
        this.context.getMessageRenderer().clear();
        graves.clear();
        currentEntity = null;

		// get the floor as an element
        final Element floorNode;
        boolean foundUnique = false;
        boolean generate = true;
        // Only player type 6 reloads saved floors. Everyone else, and any floor without a save
        // slot, gets a fresh one.
        if (player.playerType == 6) {
			floorNode = assetLoader.loadSlot(depth);
            if (floorNode != null) {
                foundUnique = loadFloor(floorNode, direction);
                generate = false;
			}
		}

        // create a map using the current generated shape
		if (generate) {
            LevelGenerator generator = new LevelGenerator(false, context);
			// regenerate the maps
            if (depth == 0) {
                // only generate new items for the town map if we need to
                if (townMapSeed == -1) {
                    generator.generate(depth, direction);
					townMapSeed = generator.getSeed();
                } else {
                    generator.generateWithSeed(townMapSeed, depth, direction);
                }
                for (Shop s : shops) {
                    s.regenerate(player.level);
                }
            } else {
                generator.generate(depth, direction);
            }
            map = generator.getMap();
            // if this is the town map, we need to add some stuff
            if (depth == 0) {
                // add the exits and wall it off
                addStairs(generator);
                generator.addWalls();
                // show the town hints
                achievements.addHint("town", false);
            }
            // save the map properties
            currentMapSeed = map.getSeed();
            // add the entities to the list
            this.entities.addAll(generator.getEntities());
            graves.addAll(generator.getFeatures());
            // give hints for special monsters and set the visibility
            for (Entity e : entities) {
                if (e.type == 1) {
                    if (e.unique) {
                        // flag this for the music track
                        foundUnique = true;
                        // give a hint
                        if (((Monster) e).boss) {
                            achievements.addHint("boss", false);
                        } else {
                            achievements.addHint("unique", false);
                        }
                    } else // give a hint if a dragon
                    {
                        if (((Monster) e).subType == 3) {
                            achievements.addHint("dragon", false);
                        }
                    }
                }
                // entities are only visible from the start in town
                if (depth == 0) {
                    e.visible = true;
				} else {
					e.visible = false;
				}
			}
			// set the player's position
            player.posX = generator.getStartX();
            player.posY = generator.getStartY();
            resetExtents();
            // apply all the player's existing status effects to the current
            // level
            for (StatusEffect effect : player.statusEffects) {
                // Status effects are reapplied because the entity lists of the new level start
                // empty.
                effect.onCreate();
            }
            // remove any monsters close to the start of the tutorial floor
            if (depth == -1) {
                for (Entity e : entities) {
                    if (e.type == 1 && MathUtil.entityDistance(
                                    player, e) <= 480.0) {
                        e.active = false;
                    }
                }
            } else if (depth >= 20) {
                // unlock the custom campaign
                achievements.setCustomUnlocked(true);
                achievements.addHint("custom_unlocked", true);
            }

            // if this is the last floor the player was on, then introduce a
            // gravestone with the current player's details and token
            if (player.graveFloor == depth) {
                // Takes the first feature from the generator as the player's grave and reuses it
                // with the player's grave details.
                Grave grave = graves.remove(0);
                grave.id = player.graveId;
                grave.name = session.getPlayerName();
                grave.description = player.graveInscription;
                grave.playerGrave = true;
                grave.setAnimation("PLAYER_GRAVE");
                entities.add(grave);
            }

            // reset the current speed
            currentSpeed = 3;
        }

        // reactivate actor
        player.active = true;
        player.visible = true;

        MessageBox messageBox = this.context.getMessageBox();
        messageBox.reset();

        boolean fell = false;
        // unique conditions for entering a different floor
		if (transitionType == 1) {
            int damage;
            // Falls deal 5-20 damage unless this flag is set; the tutorial exit clears it.
            if ((player.flags & 0x20000000L) == 0L) {
                damage = MathUtil.nextIntInRange(5, 20);
            } else {
                // no damage
                damage = 0;
            }
            this.context.getMessageRenderer().addFloatingText(String.valueOf(damage), player);
            player.hp -= damage;
			// A fatal fall skips the arrival messages below; the grave text records the fall.
			if (player.hp <= 0) {
                // its you, so die
                player.setAnimation("dying");
				player.createGrave("They fell to their death");
                fell = true;
			} else if (damage > 0) {
				stats.unlockAward("survive_fall");
                messageBox.show(
                        "You lose {0,number,#} health from the fall",
						true, damage);
			}
		}

		// notify them of their new location (and current level if players is
		// dead)
        if (!fell) {
            // player isnt dead
            if (startingDepth == -1) {
                messageBox.show(
                        "Tutorial floor", false);
            } else if (startingDepth == 0) {
                messageBox.show("The town", false);
                // Arriving in town dead brings the player back to life, which is where death sends
                // them.
                if (player.hp <= 0) {
                    player.resurrect();
                }
            } else {
                messageBox.show(
                        "Floor {0,number,#}", false, startingDepth);
                // add a hint
                if (depth == 1) {
                    achievements.addHint("first_floor", false);
                    // The repeat hint is added only when no hint is pending and the floor was
                    // generated rather than reloaded.
                    if (achievements.getPendingHint() == null && generate) {
                        achievements.addHint("first_floor_again", false);
                    }
                } else if (depth == 50) {
                    achievements.addHint("floor_" + depth, true);
                }
            }
        }

        // update the deepest floor
        if (startingDepth > player.deepestFloor) {
            player.deepestFloor = startingDepth;
		}

		// new floor and song specifics
        if (foundUnique) {
            // The warning is shown only for fresh floors, but the boss track also plays on
            // reloaded ones.
            if (generate) {
                messageBox.show(
                        "You sense a powerful enemy...", false);
            }
            context.getSoundManager().playDungeonOfAgony();
        } else if (startingDepth == 0) {
            context.getSoundManager().playFameTrack();
        } else {
            context.getSoundManager().playRandomTrack(
                    currentMapSeed);
        }
        // ensure that we dont start a new floor and fall back down one
        floorChanging = false;
        // reset the map extents
        centerCamera();
        // get the additional actors
        loadAdventurers();
        // reinit map if we're in town
        if (depth == 0) {
            map.revealAll();
            fetchAuctionEarnings();
            // save any items up for auction
            saveAuctionItems();
        } else {
            map.revealFrom(
                    player.posX, player.posY, getChests());
            PathChecker.revealAround(player, getChests());
            // other entities have to be reset (unless previously revealed)
            for (Entity e : entities) {
                updateVisibility(e);
            }
        }

        // decrement the ad counter
        achievements.decrementAdCountdown();
        // an advert is due once it has run out
        if (achievements.getAdCountdown() == 0) {
            session.showInterstitial();
        }
        // save!
        if (System.currentTimeMillis() > nextSaveTime) {
            nextSaveTime = System.currentTimeMillis() + 180000;
            saveDue = true;
        }
        // set the global light flag
        this.session.setLight(null);
        // end the player's turn
        player.endTurn(false);
        // finally, sort the list
        Collections.sort(entities);
	}

    /**
     * All the info data, shops and map in XML format to dungeon record
     */
    public String toXml() {
        StringBuilder stringBuffer = new StringBuilder("<dungeon>");

        // the basics first
        stringBuffer.append(XmlUtil.longElement(depth, "depth"));
        stringBuffer.append(XmlUtil.longElement(newDepth, "new_depth"));
        stringBuffer.append(XmlUtil.longElement(currentSpeed,
                "current_speed"));
        stringBuffer.append(XmlUtil.longElement(
                townMapSeed, "town_map_seed"));
        stringBuffer.append(XmlUtil.longElement(
                currentMapSeed, "current_map_seed"));
        stringBuffer.append(XmlUtil.longElement(
                roundNumber, "round_number"));

        if (currentEntity != null) {
            stringBuffer.append(XmlUtil.element(currentEntity
                    .id, "current_entity"));
        }

		// we then add a child <entities> node with all the current map's
		// entities
        stringBuffer.append("<entities>");
        for (Entity entity : entities) {
            stringBuffer.append(entity.toSaveString());
        }
        stringBuffer.append("</entities>");

        // also save the speeds for the entities on the current map
        stringBuffer.append("<entities_for_current_speed>");
        // Only ids are stored. restoreState rebuilds this queue by matching them against the
        // restored entities.
        for (Entity entity : updateQueue) {
            stringBuffer.append(XmlUtil.element(
                    entity.id, "id"));
        }
        stringBuffer.append("</entities_for_current_speed>");

        stringBuffer.append("<new_entities>");
        for (Entity entity : newEntities) {
            stringBuffer.append(entity.toSaveString());
        }
        stringBuffer.append("</new_entities>");

        stringBuffer.append("<grave_locations>");
        for (Entity entity : graves) {
            stringBuffer.append(entity.toSaveString());
        }
        stringBuffer.append("</grave_locations>");

        stringBuffer.append("<items_to_auction>");
        synchronized (lock) {
            for (ShopItem item : auctionItems) {
                stringBuffer.append(item.toXml());
            }
        }
        stringBuffer.append("</items_to_auction>");

        // save the current potion colours
        stringBuffer.append("<potion_colours>");
        for (String colour : potionColours) {
            stringBuffer.append(XmlUtil.element(colour,
                    "potion_colour"));
        }
        stringBuffer.append("</potion_colours>");

        // get the map data as XML
        stringBuffer.append(map.toXml(depth));
        for (Shop shop : shops) {
            stringBuffer.append(shop.toXml());
        }
        stringBuffer.append("</dungeon>");
        return stringBuffer.toString();
    }

	/**
	 * Update
     */
    public void update() {
        MessageBox messageBox = this.context.getMessageBox();
        InputState input = messageBox.getPosition();

        // check the monsters for deaths and status updates
        for (Entity entity : entities) {
            if (entity.active && entity.type == 1) {
                Monster enemy = (Monster) entity;
                // Monsters at 0 hp drop loot on every update while still active. Any boss among
                // them stops this update before the player or the queue is processed.
                if (enemy.hp <= 0) {
                    enemy.dropLoot();
                    // if the monster is a boss...game over
                    if (enemy.boss) {
                        return;
                    }
                } else {
                    // animationTick runs 0 to 59, so status effects advance once every 60 updates.
                    if (animationTick == 0) {
                        enemy.advanceStatusCycle();
                    }
                }
            }
        }
        if (player.hp > 0) {
            // only update the player's properties on the animation tick, so
            // things arent changing too fast
            if (animationTick == 0) {
                player.advanceStatusCycle();
            }
        }
        animationTick++;
        if (animationTick >= 60) {
            animationTick = 0;
        }

        // where we're going down stairs, we pause for 3 secs
        if (stairsDownPending || stairsSoundPlayed) {
            stairsTimer--;
            if (stairsTimer > 0) {
                // just return, nothing else to do here
                return;
            }
            if (stairsDownPending) {
                // play an eerie sound
                this.context.getSoundManager().playSoundEffect(
                        "sound/255729__manholo__inception-stab-l.ogg");
                // defeatedBosses counts each finished descent wait, not bosses killed here.
                player.defeatedBosses++;
                stairsDownPending = false;
                stairsSoundPlayed = true;
                stairsTimer = 180;
            } else // restart the music
            {
                stairsSoundPlayed = false;
                context.getSoundManager().playRandomTrack(
                        currentMapSeed);
            }
        }

        // Branches are exclusive and checked in priority order. Queued messages block everything,
        // then a running actor, the stairs cooldown, a floor change, taps, the stairs button, the
        // turn loop, and finally the player.
        if (messageBox.hasMore()) {
            // check for control event
            if (messageBox.isEntering()) {
                // if so, pop a queued message, if any
                messageBox.showNext();
            }
        }
        // are we supposed to be doing something already?
		else if (currentEntity != null && !currentEntity.isTurnDone()) {
            // yes
            currentEntity.act();
            // did they complete, if so then update their visibilty
			if (currentEntity.isTurnDone()) {
                updateVisibility(
                        currentEntity);
			}
        } else if (stairsCooldown > 0) {
            stairsCooldown--;
        } else if (floorChanging) {
            // The floor change waits while the light is fading, so it happens after the fade.
            if (session.isFading()) {
                return;
            }
            // A dead permadeath player never changes floor; the score is set instead.
            if (player.hp <= 0 && session.isPermaDeath()) {
                session.setScore(
                        17);
            } else {
                // shift up to this floor
                changeFloor();
            }
        } else if (input.tapped && input.x != -500) {
            boolean found = false;
            if (CollisionUtil.overlaps(player.posX
                    - map.getScrollX(), player.posY
                            - map.getScrollY(), 48,
                    48, input.x, input.y, 5,
                            5)) {
                messageBox.show("That''s you", true);
                found = true;
            } else {
                boolean showCommand = true;
                for (Entity entity : entities) {
                    if (entity.active && entity.visible && !entity.name.equals("")
                            && player.canBeHitBy(entity)) {
                        if (CollisionUtil.overlaps(entity.posX - map.getScrollX(),
                                entity.posY - map.getScrollY(), 48,
                                48, input.x,
                                input.y, 5,
                                5)) {
                            if (entity.type == 9) {
                                messageBox.show(
                                        "Here lies {0}. {1}",
                                        showCommand, entity.name,
                                        entity.description);
                            } else {
                                messageBox.show("You see {0}",
                                        showCommand, entity.name);
                            }
                            // Only the first match shows the command flag. Later overlapping
                            // entities are shown without it.
                            showCommand = false;
                            found = true;
                        }
                    }
                }
            }
            // if we've found nothing, then make sure nothing is shown
            if (!found) {
                messageBox.reset();
            }
            // also reset the pending action flag
			player.hasPendingAction = false;
        } else if (input.stairsTapped) {
            // Without stairs down nearby the button always means up.
            if (canDescend) {
                requestFloorChange(depth + 1, 2);
                messageBox.show(
                        "You descend the stairs...", true);
			} else {
                requestFloorChange(depth - 1, 2);
                messageBox.show(
                        "You ascend the stairs...", true);
			}

            SoundManager sm = context.getSoundManager();
            sm.stopMusic();
            sm.playSoundLooped(
                    "sound/166507__yoyodaman234__concrete-footstep-3.ogg", 2);
            session.setLightTimed(true, false);
        } else if (player.isTurnDone()) {
            // find the next candidate to act
            while (player.isTurnDone() && !messageBox.hasMore()) {
                // nope..does the update queue need populating?
                if (updateQueue.isEmpty()) {
                    // add any new items to the list and sort the list by speed
                    mergeEntities();
                    refillQueue();
                }

                // remove the next entity
                currentEntity = updateQueue.remove(0);
                currentEntity.clearTurnDone();
                // if the entity is a creature that is engaged in combat, then
                // check if it is still valid. If not, then reset
                if (currentEntity instanceof Creature) {
                    Creature localEntity = (Creature) currentEntity;
                    // check and reset the grabbed flag is the attacker is
                                        // no longer attacking
                    if (localEntity.getGrabbedBy() != null) {
                        // check the current entities
                        boolean found = false;
                        for (Entity x : entities) {
                            if (localEntity.getGrabbedBy().equals(
                                    x.id)) {
                                if (x.type == 1 && ((Creature) x).hp > 0) {
                                    found = true;
                                    break;
                                }
                                if (x.type == 21 && ((Trap) x).timer > 0) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            // clear the flag so it can act
                            localEntity.setGrabbedBy(null);
                            if (currentEntity.type == 0) {
                                context.getMessageBox().show(
                                        "You manage to break free", false);
                            }
                        }
                    }
                }

                // is it the player?
                if (currentEntity.type == 0) {
                    // nothing to do here, give them control
                    currentEntity = null;
                    // With any of these flag bits set, the turn is ended at once and the actor
                    // gets no action.
                    if ((player.flags & 0x820020L) != 0L) {
                        player.endTurn(false);
                    }
                    return;
                }
                else if (currentEntity.active) {
                    if ((currentEntity.flags
                            & 0x820020L) != 0L) {
                        currentEntity.endTurn(false);
                    } else {
                        currentEntity.act();
                        // if the turn isn't complete yet, return control to
                        // the main loop
                        if (!currentEntity.isTurnDone()) {
                            // The actor is still current, so the next update resumes it through
                            // the in-progress branch.
                            return;
                        }
                        updateVisibility(currentEntity);
                        // to ensure any new entities are merged and can be
                        // reacted to
                        mergeEntities();
                    }
                }

            }
		} else {
            // nope player's dead
            if (player.hp <= 0) {
                // A dead player is sent to town with transition 0, so no fall damage or direction
                // applies.
                requestFloorChange(0, 0);
                // reset and go to town
                if (this.session.isPermaDeath()) {
                    session.setLightTimed(false, true);
                } else {
                    session.setLightTimed(false, false);
                }
            } else {
				// no their alive, so let them act
                player.act();
                // if their turn isn't complete, nothing else to do
				if (!player.isTurnDone()) {
					return;
				}
                PathChecker.revealAround(player, getChests());
                for (Entity e : entities) {
                    updateVisibility(e);
                    // give a hint about skipping grave?
                    if (e.type == 9 && e.visible && depth < 2 && achievements.isShowHints()) {
                        // give a hint
                        if (MathUtil.distance(
                                player.posX, player.posY, e.posX, e.posY) <= 192.0) {
                            if (e.id.equals(player.graveId)) {
                                achievements.addHint("player_grave",
                                        false);
                            } else {
                                achievements.addHint("grave", false);
                            }
                        }
                    }
                }
                // to ensure any new entities are merged and can be reacted to
                mergeEntities();
            }
		}
	}

    /**
     * @return the depth
     */
    public int getDepth() {
		return depth;
	}

    /**
     * @return the entities
     */
    public List<Entity> getEntities() {
		return entities;
	}

    /**
     * @return the session
     */
    public GameState getSession() {
		return session;
	}

    /**
     * @return the map
     */
    public TileMap getMap() {
		return map;
	}

    /**
     * @return the newEntities
     */
    public List<Entity> getNewEntities() {
		return newEntities;
	}

	/**
	 * @return the player
	 */
    public Player2 getPlayer() {
		return player;
	}

    public String getPotionColour(int i) {
        // Valid indexes are 0-14 after reset, or up to the restored list size.
        return potionColours.get(i);
    }

    public Projectile getLevelInfo() {
        return levelInfo;
    }

    public String randomColourName() {
        // Picks an index from 0 to size - 1, assuming the range is inclusive at both ends.
        return colourNames.get(MathUtil.nextIntInRange(0, colourNames.size() - 1));
    }

    public long getRoundNumber() {
        return roundNumber;
    }

    public Settings getAchievements() {
        return achievements;
    }

    public List<Entity> getPendingEntities() {
        return pendingEntities;
    }

    public boolean isFloorChanging() {
        return floorChanging;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean getCanDescend() {
        return canDescend;
    }

    public boolean getCanAscend() {
        return canAscend;
    }

    public boolean isSaveDue() {
        return saveDue;
    }

    public boolean isStairsSoundPlayed() {
        return stairsSoundPlayed;
    }

    public void setStats(AchievementTracker stats) {
        this.stats = stats;
    }

    public void setSession(GameState session) {
        this.session = session;
    }

    public void addNewEntity(Entity entity) {
        newEntities.add(entity);
    }

    public void queueFirst(Entity entity) {
        // The entity goes ahead of everything queued and acts next.
        updateQueue.add(0, entity);
    }

    public void setCanDescend(boolean canDescend) {
        this.canDescend = canDescend;
    }

    public void setCanAscend(boolean canAscend) {
        this.canAscend = canAscend;
    }

    public void setPlayer(Player2 player) {
        this.player = player;
    }

    public void setLevelInfo(Projectile levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void addPendingEntity(Entity entity) {
        pendingEntities.add(entity);
    }

    public void setAchievements(Settings achievements) {
        this.achievements = achievements;
    }

    public void setSaveDue(boolean saveDue) {
        this.saveDue = saveDue;
    }

    public void setStairsCooldown(int stairsCooldown) {
        this.stairsCooldown = stairsCooldown;
    }

    public AchievementTracker getStats() {
        return stats;
    }

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    public Shop getCurrentShop() {
        return currentShop;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // Names other parts of the game use for the members above.

    public Settings getSettings() { return getAchievements(); }

    public Settings getFlags() { return getAchievements(); }

    public Settings getAmbience() { return getAchievements(); }

    public Settings getEventBus() { return getAchievements(); }

    public Settings getEvents() { return getAchievements(); }

    public GameState getGameState() { return getSession(); }

    public void newGame() { reset(); }

    public void loadLevel(int newDepth, int transitionType) { requestFloorChange(newDepth, transitionType); }

    public void startLevel() { changeFloor(); }
}
