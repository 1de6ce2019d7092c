/*
 * Runs a dungeon monster's turn-by-turn behaviour, and loads and saves it as XML. act() is called
 * each turn. It first handles one-shot flags. While moving is true it advances any multi-frame
 * lunge, projectile or spell. Otherwise it dispatches on state: 0 searches for a target, 1 walks
 * A* paths to wander points, 2 attacks or approaches leader, and 3 moves relative to the player.
 * leader, pendingActions and the spawnTileX/spawnTileY countdowns carry over between turns, and
 * several helpers end by calling acquireTarget, which can switch the state. After death,
 * onStatusEffectRemoved starts the timer that dropLoot counts down before it spawns meat, items
 * and stolen goods.
 */
package game.entity;

import game.effect.BurningEffect;
import game.effect.LevitationEffect;
import game.effect.PoisonEffect;
import game.effect.StatusEffect;
import game.item.Armour;
import game.item.GenericItem;
import game.item.Item;
import game.item.ItemFactory;
import game.item.ItemInfo;
import game.item.MeleeWeapon;
import game.item.MonsterMeat;
import game.item.ProjectileWeapon;
import game.item.Weapon;
import game.assets.ServiceLocator;
import app.pathing.AStarPathfinder;
import app.pathing.Combat;
import app.pathing.MathUtil;
import app.pathing.PathChecker;
import app.pathing.RandomText;
import app.pathing.XmlUtil;
import dungeon.DungeonManager;
import dungeon.Point;
import dungeon.TileMap;
import spell.ProjectileSpell;
import spell.Spell;
import spell.SpellBook;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Monster extends Creature {

	/**
	 * Per-frame lunge direction, set to the target offset divided by 48. For a melee target within
	 * 48 units on each axis this is -1, 0 or 1, and the lunge moves three times it each frame.
	 */
	protected int dirX2;
	protected int dirY2;
	/**
	 * True while a multi-frame action runs; act() then only advances that action and does not call
	 * endTurn until the action completes.
	 */
	protected boolean moving;
	/**
	 * Remaining lunge distance: 24 when enabled (0 otherwise, so the hit lands on the next frame),
	 * lowered by 3 per frame, so a lunge lasts eight frames before snapping back.
	 */
	protected int moveSteps;
	/**
	 * Breath or projectile weapon picked in state 2; when its flying projectile touches a creature
	 * it becomes the template for the hit.
	 */
	protected ProjectileWeapon chosenWeapon;
	
	/**
	 * Drop table for dropLoot; one roll per dropped item is compared with each entry's chance in
	 * list order.
	 */
	public List<ItemInfo> items;
	public List<MeleeWeapon> meleeWeapons;
	public List<String> spells;
	public List<MonsterMeat> meats;
	/**
	 * AI mode: 0 search, 1 wander path, 2 engage leader, 3 keep distance, 4 melee lunge, 5 flying
	 * weapon projectile, 6 flying spell, 7 spell about to take effect, 8 waiting for a spell to
	 * finish.
	 */
	public int state;
	public int minDepth;
	public int maxDepth;
	/**
	 * acquireTarget only searches when a roll of nextIntBelow(100) is at most this value; a
	 * successful search raises it to 100.
	 */
	public int vigilance;
	/**
	 * Sight range in 48-unit steps; acquireTarget compares it with distance divided by 48.
	 */
	public int visualDistance;
	public int rarity;
	public boolean boss;
	/**
	 * Target id read from a save; markTurnDone turns it back into leader and then clears it.
	 */
	protected String enemyId;
	public int minItemsCarried;
	public int maxItemsCarried;
	public List<ProjectileWeapon> projectileWeapons;
	public List<ProjectileWeapon> breathWeapons;
	public List<String> allies;
	private String allyVerb;
	/**
	 * Range in 48-unit steps for breath, projectile and list-spell attacks, checked separately on
	 * each axis.
	 */
	protected int projectileDistance;

	private String selfSpell; // A monster can have only one
	private String supportSpell; // A monster can have only one
	private String attackSpell; // A monster can have only one
	/**
	 * Spell being cast: state 7 triggers onImpact, and state 8 polls isReady and then clears this
	 * field.
	 */
	private Spell currentSpell;
	/**
	 * Four slots that hold type-6 spells of elements 1, 2, 4 and 5; chooseSpell skips a slot while
	 * the monster has a status effect with the same number.
	 */
	private String spellSlotFour;
	private String spellSlotThree;
	private String spellSlotTwo;
	private String spellSlotOne;
	// the locator under the name the AI code uses; context is set by the time fields initialise
	protected ServiceLocator services = context;

	/**
	 * Builds a monster from a property file; type 1 marks it as a monster, which other code checks
	 * before casting to Monster.
	 */
	public Monster(String propertyFileName, ServiceLocator context) {
		super(propertyFileName, context);
		type = 1;
		items = new ArrayList<>();
		meleeWeapons = new ArrayList<>();
		spells = new ArrayList<>();
		meats = new ArrayList<>();
	}

	/**
	 * Moves one step toward leader, or gives up to state 1 when leader is 40 or more steps away or
	 * the path breaks. Flag 0x100 or being grabbed sends it back to state 0 and a new search.
	 */
	private void approachTarget() {
		if ((flags & 0x100L) != 0L || getGrabbedBy() != null) {
			state = 0;
			acquireTarget();
			return;
		}
		// Distance in whole 48-unit steps; for example, 200 units gives 4.
		double occ = MathUtil.entityDistance(this, leader);
		int distance = (int) (occ / 48.0);
		int speed = 48;
		if (distance >= 40) {
			// Zeroing spawnTileX makes pursuePath choose a new wander target on its next call.
			spawnTileX = 0;
			state = 1;
			return;
		}
		if (distance <= 8) {
			// the order in which we try to get around obstacles
			DungeonManager w = services.getDungeonManager();
			List<Entity> entities = w.getInteractables();
			TileMap tileMap = w.getMap();
			// Dropping any A* path and zeroing spawnTileY makes the far branch compute a fresh
			// path if the monster later drops back beyond 8 steps.
			if (!pendingActions.isEmpty()) {
				pendingActions.clear();
				spawnTileY = 0;
			}
			int[] stepX;
			int[] stepY;
			Entity target = leader;
			// Each case lists the direct step first, then two neighbours. For example, a target at
			// larger x and smaller y tries (+48,-48), then (0,-48), then (+48,0).
			if (posX == target.posX && target.posY < posY) {
				stepX = new int[] { 0, -speed, speed };
				stepY = new int[] { -speed, -speed, -speed };
			} else if (posX < target.posX && target.posY < posY) {
				stepX = new int[] { speed, 0, speed };
				stepY = new int[] { -speed, -speed, 0 };
			} else if (posX < target.posX && target.posY == posY) {
				stepX = new int[] { speed, speed, speed };
				stepY = new int[] { 0, -speed, speed };
			} else if (posX < target.posX && target.posY > posY) {
				stepX = new int[] { speed, speed, 0 };
				stepY = new int[] { speed, 0, speed };
			} else if (posX == target.posX && target.posY > posY) {
				stepX = new int[] { 0, speed, -speed };
				stepY = new int[] { speed, speed, speed };
			} else if (posX > target.posX && target.posY > posY) {
				stepX = new int[] { -speed, -speed, 0 };
				stepY = new int[] { speed, 0, speed };
			} else if (posX > target.posX && target.posY == posY) {
				stepX = new int[] { -speed, -speed, -speed };
				stepY = new int[] { 0, speed, -speed };
			} else if (posX > target.posX && target.posY < posY) {
				stepX = new int[] { -speed, -speed, 0 };
				stepY = new int[] { -speed, 0, -speed };
			} else {
				stepX = new int[] { 0, 0, 0 };
				stepY = new int[] { 0, 0, 0 };
			}

			// Gathers creatures found blocking a candidate step; the first one gathered becomes
			// the new leader.
			List<Entity> allies = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				dirX = stepX[i];
				dirY = stepY[i];
				boolean vis = tileMap.isPassable(posX + dirX, posY + dirY);
				if (vis) {
					// The player on the candidate cell always blocks the step, but it is gathered
					// only while this monster's 0x8000000 bit is clear.
					Entity target2 = services.getDungeonManager().getPlayer();
					if (target2.posX == posX + dirX && target2.posY == posY + dirY) {
						if ((flags & 0x8000000L) == 0L) {
							allies.add(target2);
						}
						vis = false;
					}
				}
				if (vis) {
					EntityLoop:for (Entity e : entities) {
						// Type-19 entities with flag 0x2000000 are skipped, so they do not block.
						if (e.type == 19 && (e.flags & 0x2000000L) != 0L) {
							continue EntityLoop;
						}
						if (e.active && e.posX == posX + dirX && e.posY == posY + dirY) {
							if (e.type == 1) {
								// Any active entity on the cell blocks the step. A blocking
								// monster is gathered only if its 0x8000000 bit differs from this
								// monster's.
								boolean undeadAlly = (e.flags & 0x8000000L) != (flags & 0x8000000L);
								if (undeadAlly) {
									allies.add(e);
								}
							}
							vis = false;
							break EntityLoop;
						}
					}
				}
				// The first free candidate wins, and dirX/dirY keep its offsets.
				if (vis) {
					break;
				}
				// Clearing the step means that if all three candidates are blocked, the monster
				// does not move. A gathered blocker ends the turn's movement by becoming leader at
				// once.
				dirX = dirY = 0;
				if (!allies.isEmpty()) {
					leader = (Creature) allies.get(0);
					return;
				}
			}

			if (dirX != 0 && (flags & 0x100L) == 0L) {
				facingLeft = dirX < 0;
			}
			if (dirX != 0 || dirY != 0) {
				// The entity on the destination cell gets onInteract before the position changes.
				Entity entity = w.getEntityAt(posX + dirX, posY + dirY);
				if (entity != null && entity.active) {
					entity.onInteract(this);
				}
				posX += dirX;
				posY += dirY;
			}
		} else {
			// Follow a computed path when the target is farther away
			if (spawnTileY <= 0) {
				pendingActions = AStarPathfinder.findPath(posX, posY, leader.posX, leader.posY, this, services.getDungeonManager());
				spawnTileY = 5;
			}
			if (pendingActions.isEmpty()) {
				spawnTileX = 0;
				state = 1;
				return;
			}
			Point pos = pendingActions.remove(0);
			dirX = pos.x - posX;
			dirY = pos.y - posY;
			// A path point more than 48 units away on either axis no longer starts next to the
			// monster, so it gives up and wanders.
			if (Math.abs(dirX) > 48 || Math.abs(dirY) > 48) {
				spawnTileX = 0;
				state = 1;
				return;
			}
			if (pendingActions.isEmpty()) {
				spawnTileY = 0;
			}

			// After the reset on the line above, this makes the counter -1, which is still at most
			// 0, so the next call recomputes.
			spawnTileY--;
			if (dirX != 0 && (flags & 0x100L) == 0L) {
				facingLeft = dirX < 0;
			}
			DungeonManager loc = services.getDungeonManager();
			TileMap tileMap = loc.getMap();
			tileMap.updateOccupancy(this);
			if (dirX != 0 || dirY != 0) {
				Player2 hero = services.getDungeonManager().getPlayer();
				Entity entity = loc.getEntityAt(posX + dirX, posY + dirY);
				// The player's cell blocks the step. The zero step then forces spawnTileY to 0, so
				// a new path is computed next turn.
				if (hero.posX == posX + dirX && hero.posY == posY + dirY) {
					dirX = dirY = 0;
				} else if (entity != null && entity.active) {
					entity.onInteract(this);
				}
				if (dirX == 0 && dirY == 0) {
					spawnTileY = 0;
				}

				posX += dirX;
				posY += dirY;
			}
		}
	}

	/**
	 * Reacts after this monster hurts another creature. A living monster may turn on it, a dead
	 * one is announced and credited, and a hit player is woken or retargeted and has its action
	 * cleared.
	 */
	private void resolveCollision(Creature other) {
		if (other.type == 1) {
			Monster monster = (Monster) other;
			if (monster.hp > 0) {
				int dirX1 = Math.abs(monster.posX - posX);
				int dirY1 = Math.abs(monster.posY - posY);
				// A victim turns on this monster when their 0x8000000 bits differ or this monster
				// has 0x200000000. It does so only if it was in state 0, 1 or 3, or in state 2 and
				// within 48 units on both axes.
				boolean ally = (flags & 0x8000000L) != (monster.flags & 0x8000000L);
				boolean enraged = (flags & 0x200000000L) != 0L;
				if (ally || enraged) {
					if ((monster.state == 0) || (monster.state == 1) || (monster.state == 3)
							|| (monster.state == 2 && dirX1 <= 48 && dirY1 <= 48)) {
						// takeTurn on a monster only clears its path, so the retargeted victim
						// computes a new one.
						monster.takeTurn();
						monster.leader = this;
						monster.state = 2;
					}
				}
			} else {
				services.getMessageBox().show("{0} kills {1}", true, RandomText.capitalize(title), monster.title);
				// Kills by a monster with flag 0x8000000 are credited to the player; the killer
				// then searches for a new target.
				if ((flags & 0x8000000L) != 0L) {
					Player2 hero = services.getDungeonManager().getPlayer();
					hero.onKill(monster);
				}
				acquireTarget();
			}
		} else if (other.type == 0) {
			Player2 hero = (Player2) other;
			// Hitting a resting player stops the rest. Otherwise a player with flag 0x200000000
			// within 48 units on both axes takes this monster as leader.
			if (hero.isResting()) {
				hero.setResting(false);
			} else if ((hero.flags & 0x200000000L) != 0L) {
				int dirX1 = Math.abs(hero.posX - posX);
				int dirY1 = Math.abs(hero.posY - posY);
				if (dirX1 <= 48 && dirY1 <= 48) {
					hero.leader = this;
				}
			}
			hero.takeTurn();
			// When this monster died during the exchange and its current action has a reflectCount
			// above 0, the player gets the kill.
			if (hp <= 0 && currentAction != null && currentAction.reflectCount > 0) {
				hero.onKill(this);
			}
			// The player's current action is dropped unless its action state is 3.
			if (hero.getActionState() != 3) {
				hero.currentAction = null;
			}
		}
	}

	/**
	 * Moves relative to the player. Between 2 and 8 steps it uses the same three-candidate table
	 * as approachTarget, beyond 8 it follows an A* path, and at 0 or 1 steps it stays put. Normal
	 * exits end with a target search.
	 */
	private void keepDistance() {
		int speed = 48;
		DungeonManager w = services.getDungeonManager();
		Player2 hero = w.getPlayer();
		if ((flags & 0x100L) != 0L || getGrabbedBy() != null) {
			state = 0;
			acquireTarget();
			return;
		}

		double miniOcc = MathUtil.entityDistance(this, hero);
		int dist = (int) miniOcc / 48;

		if (dist > 1 && dist <= 8) {
			DungeonManager loc = services.getDungeonManager();
			List<Entity> entities = loc.getInteractables();
			TileMap tileMap = loc.getMap();
			if (!pendingActions.isEmpty()) {
				pendingActions.clear();
				spawnTileY = 0;
			}
			int[] stepX;
			int[] stepY;
			if (posX == hero.posX && hero.posY < posY) {
				stepX = new int[] { 0, -speed, speed };
				stepY = new int[] { -speed, -speed, -speed };
			} else if (posX < hero.posX && hero.posY < posY) {
				stepX = new int[] { speed, 0, speed };
				stepY = new int[] { -speed, -speed, 0 };
			} else if (posX < hero.posX && hero.posY == posY) {
				stepX = new int[] { speed, speed, speed };
				stepY = new int[] { 0, -speed, speed };
			} else if (posX < hero.posX && hero.posY > posY) {
				stepX = new int[] { speed, speed, 0 };
				stepY = new int[] { speed, 0, speed };
			} else if (posX == hero.posX && hero.posY > posY) {
				stepX = new int[] { 0, speed, -speed };
				stepY = new int[] { speed, speed, speed };
			} else if (posX > hero.posX && hero.posY > posY) {
				stepX = new int[] { -speed, -speed, 0 };
				stepY = new int[] { speed, 0, speed };
			} else if (posX > hero.posX && hero.posY == posY) {
				stepX = new int[] { -speed, -speed, -speed };
				stepY = new int[] { 0, speed, -speed };
			} else if (posX > hero.posX && hero.posY < posY) {
				stepX = new int[] { -speed, -speed, 0 };
				stepY = new int[] { -speed, 0, -speed };
			} else {
				stepX = new int[] { 0, 0, 0 };
				stepY = new int[] { 0, 0, 0 };
			}

			List<Entity> allies = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				dirX = stepX[i];
				dirY = stepY[i];
				boolean vis = tileMap.isPassable(posX + dirX, posY + dirY);
				// The player's cell blocks a candidate here but, unlike approachTarget, the player
				// is never gathered.
				if (vis && hero.posX == posX + dirX && hero.posY == posY + dirY) {
					vis = false;
				}

				if (vis) {
					EntityLoop:for (Entity e : entities) {
						if (e.active && e.posX == posX + dirX && e.posY == posY + dirY) {
							if (e.type == 1) {
								boolean undeadAlly = (e.flags & 0x8000000L) != (flags & 0x8000000L);
								if (undeadAlly) {
									allies.add(e);
								}
							}
							vis = false;
							break EntityLoop;
						}
					}
				}
				if (vis) {
					break;
				}
				dirX = dirY = 0;
				// A gathered blocking monster switches this one to state 2 with that monster as
				// leader.
				if (!allies.isEmpty()) {
					state = 2;
					leader = (Creature) allies.get(0);
					return;
				}
			}

			if (dirX != 0 && (flags & 0x100L) == 0L) {
				facingLeft = dirX < 0;
			}
			if (dirX != 0 || dirY != 0) {
				Entity entity = loc.getEntityAt(posX + dirX, posY + dirY);
				if (entity != null && entity.active) {
					entity.onInteract(this);
				}
				posX += dirX;
				posY += dirY;
			}
		} else if (dist > 8) {
			// Follow a computed path when the player is farther away
			if (spawnTileY <= 0) {
				pendingActions = AStarPathfinder.findPath(posX, posY, hero.posX, hero.posY, this, services.getDungeonManager());
				spawnTileY = 5;
			}
			if (pendingActions.isEmpty()) {
				spawnTileX = 0;
				state = 1;
				return;
			}
			Point pos = pendingActions.remove(0);
			dirX = pos.x - posX;
			dirY = pos.y - posY;
			if (Math.abs(dirX) > 48 || Math.abs(dirY) > 48) {
				spawnTileX = 0;
				state = 1;
				return;
			}
			if (pendingActions.isEmpty()) {
				spawnTileY = 0;
			}

			spawnTileY--;
			if (dirX != 0 && (flags & 0x100L) == 0L) {
				facingLeft = dirX < 0;
			}
			DungeonManager loc = services.getDungeonManager();
			loc.getMap().updateOccupancy(this);
			if (dirX != 0 || dirY != 0) {
				Entity entity = loc.getEntityAt(posX + dirX, posY + dirY);
				if (entity != null && entity.active) {
					entity.onInteract(this);
				}
				posX += dirX;
				posY += dirY;
			}
		}
		// Searching at the end lets a newly seen target move the monster out of this mode.
		acquireTarget();
	}

	/**
	 * Returns a random filled slot spell that is not suppressed, or null if none qualify. For
	 * example, with slots one and three filled and status effect 1 active, only slot three can be
	 * returned.
	 */
	private String chooseSpell() {
		List<String> spells2 = new ArrayList<>();
		if (spellSlotOne != null && !hasStatusEffect(1)) {
			spells2.add(spellSlotOne);
		}
		if (spellSlotTwo != null && !hasStatusEffect(2)) {
			spells2.add(spellSlotTwo);
		}
		if (spellSlotThree != null && !hasStatusEffect(4)) {
			spells2.add(spellSlotThree);
		}
		if (spellSlotFour != null && !hasStatusEffect(5)) {
			spells2.add(spellSlotFour);
		}
		MathUtil.shuffleList(spells2);
		String spellResult = null;
		if (!spells2.isEmpty()) {
			spellResult = spells2.get(0);
		}
		return spellResult;
	}

	/**
	 * Runs only when the vigilance roll passes, and clears leader first, so a failed search leaves
	 * no target. With 0x200000000 set, any other reachable monster except subType 999 is preferred
	 * over the player. With 0x8000000 set, only monsters without that bit are chased, and seeing
	 * the player only switches to state 3. Otherwise only the player is considered.
	 */
	private void acquireTarget() {
		if (MathUtil.nextIntBelow(100) <= vigilance) {
			leader = null;
			if ((flags & 0x200000000L) != 0L) {
				for (Monster g : services.getDungeonManager().getEnemies()) {
					if (g.equals(this) || g.subType == 999 || !canBeHitBy(g)) {
						continue;
					}
					double occ = MathUtil.entityDistance(this, g);
					// Sight test in steps; for example, a visualDistance of 6 accepts up to 288
					// units, and the target must also be reachable per PathChecker.
					if (occ / 48.0 <= visualDistance && PathChecker.canReach(g, this)) {
						leader = g;
						break;
					}
				}

				if (leader == null) {
					Player2 player = services.getDungeonManager().getPlayer();
					if (canBeHitBy(player)) {
						double occ = MathUtil.entityDistance(this, player);
						if (occ / 48.0 <= visualDistance && PathChecker.canReach(player, this)) {
							leader = player;
						}
					}
				}
				// Only a found target changes the state here, and the wait counters are reset so
				// the chase starts fresh.
				if (leader != null) {
					state = 2;
					vigilance = 100;
					spawnTileX = spawnTileY = 0;
				}
			} else if ((flags & 0x8000000L) != 0L) {

				for (Monster g : services.getDungeonManager().getEnemies()) {
					if (g.equals(this) || g.subType == 999 || (g.flags & 0x8000000L) != 0L) {
						continue;
					}
					if (!canBeHitBy(g)) {
						continue;
					}
					double occ = MathUtil.entityDistance(this, g);
					if (occ / 48.0 <= visualDistance && PathChecker.canReach(g, this)) {
						vigilance = 100;
						spawnTileX = spawnTileY = 0;
						state = 2;
						leader = g;
						break;
					}
				}
				
				if (leader == null) {
					Player2 player = services.getDungeonManager().getPlayer();
					if (canBeHitBy(player)) {
						double occ = MathUtil.entityDistance(this, player);
						if (occ / 48.0 <= visualDistance && PathChecker.canReach(player, this)) {
							state = 3;
						}
					}
				}
			} else {
				Player2 p = services.getDungeonManager().getPlayer();
				if (canBeHitBy(p)) {
					double occ = MathUtil.entityDistance(this, p);
					if (occ / 48.0 <= visualDistance && PathChecker.canReach(p, this)) {
						vigilance = 100;
						spawnTileX = spawnTileY = 0;
						state = 2;
						leader = p;
					}
				}
			}
		}
	}

	/**
	 * Steps away from leader on each unaligned axis. On an aligned axis, a roll of 0 or 1 out of
	 * four adds a passable sidestep. It ends the turn reporting whether it moved, and without a
	 * leader it falls back to state 0.
	 */
	private void wander() {
		if ((flags & 0x100L) != 0L || getGrabbedBy() != null || leader == null) {
			state = 0;
			acquireTarget();
			endTurn(false);
			return;
		}

		DungeonManager w = services.getDungeonManager();
		TileMap tileMap = w.getMap();
		int speed = 48;
		// The loop repeats only while no step was found, for example when the monster sits on
		// leader's cell and the roll is 2 or 3; it stops after 50 tries.
		for (int i = 0; i < 50; i++) {
			dirX = dirY = 0;
			if (posX < leader.posX) {
				dirX = -speed;
			} else if (posX > leader.posX) {
				dirX = speed;
			}

			if (posY < leader.posY) {
				dirY = -speed;
			} else if (posY > leader.posY) {
				dirY = speed;
			}

			if (dirX != 0) {
				facingLeft = dirX < 0;
			}
			int choice = MathUtil.nextIntBelow(4);
			if (dirX == 0) {
				if (choice == 0 && tileMap.isPassable(posX - speed, posY + dirY)) {
					dirX = -speed;
				} else if (choice == 1 && tileMap.isPassable(posX + speed, posY + dirY)) {
					dirX = speed;
				}
			}
			if (dirY == 0) {
				if (choice == 0 && tileMap.isPassable(posX + dirX, posY - speed)) {
					dirY = -speed;
				} else if (choice == 1 && tileMap.isPassable(posX + dirX, posY + speed)) {
					dirY = speed;
				}
			}
			tileMap.updateOccupancy(this);
			if (dirX != 0 || dirY != 0) {
				Entity player = w.getPlayer();
				Entity entity = w.getEntityAt(posX + dirX, posY + dirY);
				// A step onto the player's cell is cancelled, but the loop still breaks.
				if (player.posX == posX + dirX && player.posY == posY + dirY) {
					dirX = dirY = 0;
				} else {
					if (entity != null && entity.active) {
						entity.onInteract(this);
					}
				}
				posX += dirX;
				posY += dirY;
				break;
			}
		}
		endTurn(dirX != 0 || dirY != 0);
	}

	/**
	 * Follows an A* path to a wander target. A new target is picked when the current one is
	 * reached, when the 20-step budget in spawnTileX runs out, or when the path is empty.
	 */
	private void pursuePath() {
		if ((flags & 0x100L) != 0L || getGrabbedBy() != null) {
			state = 0;
			acquireTarget();
			return;
		}
		DungeonManager w = services.getDungeonManager();
		TileMap tileMap = w.getMap();

		// Are we there yet? Is there anything to do...?
		if ((posX == targetX && posY == targetY) || spawnTileX <= 0 || pendingActions.isEmpty()) {

			// Find a new place to go
			chooseWanderTarget(true);
			// The first pick and up to five redraws are checked for a passable, unoccupied cell.
			// After the sixth redraw the monster targets its own position.
			int rejects = 0;
			while (!tileMap.isPassable(targetX, targetY) || w.getEntityAt(targetX, targetY) != null) {
				chooseWanderTarget(false);
				if (++rejects > 5) {
					// give up and stay where we are
					targetX = posX;
					targetY = posY;
					break;
				}
			}
			pendingActions = AStarPathfinder.findPath(posX, posY, targetX, targetY, this, services.getDungeonManager());
			spawnTileX = 20;
		}

		if (!pendingActions.isEmpty()) {
			Point pos2 = pendingActions.remove(0);
			dirX = pos2.x - posX;
			dirY = pos2.y - posY;
			// Each axis is clamped to one 48-unit step, so a path point 96 units to the right
			// still moves the monster 48 to the right.
			final int minus = -48;
			if (dirX != 0) {
				if ((flags & 0x100L) == 0L) {
					facingLeft = dirX < 0;
				}
				dirX = (dirX < 0) ? minus : 48;
			}
			if (dirY != 0) {
				dirY = (dirY < 0) ? minus : 48;
			}
			tileMap.updateOccupancy(this);
			if (dirX != 0 || dirY != 0) {
				Entity entity = w.getEntityAt(posX + dirX, posY + dirY);
				Player2 player = w.getPlayer();
				if (player.posX == posX + dirX && player.posY == posY + dirY) {
					dirX = dirY = 0; // The player has precedence over other entities
				} else {
					if (entity != null && entity.active) {
						entity.onInteract(this);
					}
				}
				if (dirX == 0 && dirY == 0) {
					pendingActions.clear(); // there's something in the way so we have to recalc the path
				}
				posX += dirX;
				posY += dirY;
			}
			// Uses up one step of the 20-step budget set when the path was planned.
			spawnTileX--;
		}
		acquireTarget();
	}

	/**
	 * The "reflect" award is unlocked when a reflected action of this monster hits the player,
	 * before damage is applied and the victim reacts.
	 */
	@Override
	public void attackEntity(Creature target, int x, int y) {
		if (currentAction != null && currentAction.reflected && target.type == 0) {
			services.getDungeonManager().getStats().unlockAward("reflect");
		}
		Combat.applyProjectileHit(this, target, x, y);
		resolveCollision(target);
	}

	/**
	 * The item argument is replaced by a random pick from the melee and projectile weapon lists,
	 * or null when both are empty. The curse bit 4 and the cursed field follow curse. The listed
	 * stats are negated on every call, so a bonusHit of 3 becomes -3 and a second call returns it
	 * to 3.
	 */
	@Override
	public void dropItem(Item item, boolean curse) {
		List<Weapon> options = new ArrayList<>();
		for (Weapon w : meleeWeapons) {
			options.add(w);
		}
		for (Weapon w : projectileWeapons) {
			options.add(w);
		}
		if (!options.isEmpty()) {
			MathUtil.shuffleList(options);
			item = options.get(0);
		} else {
			item = null;
		}
		if (item != null) {
			if (curse) {
				item.flags |= 4L;
			} else {
				item.flags &= ~4L;
			}
			item.cursed = curse;
			if (item.type == 3 || item.type == 15) {
				Weapon weapon = (Weapon) item;
				weapon.bonusHit *= -1;
				weapon.poisonChance *= -1;
				weapon.blindChance *= -1;
				weapon.muteChance *= -1;
				weapon.criticalChance *= -1;
				weapon.paralyseChance *= -1;
				weapon.drainHpChance *= -1;
				weapon.drainMpChance *= -1;
				weapon.acidChance *= -1;
				weapon.confuseChance *= -1;
				weapon.sleepChance *= -1;
				weapon.element *= -1;
				weapon.subTypeDamage *= -1;
			} else {
				Armour armour = (Armour) item;
				armour.bonusDodge *= -1;
				armour.bonusElement *= -1;
			}
		}
	}

	/**
	 * Casts teleport when flag 0x400000 is set, otherwise blink when 0x200000 is set, and clears
	 * the bit used. Entering state 8 with moving true makes act() wait for the spell, and
	 * queueFirst puts this monster first in the queue.
	 */
	@Override
	public void onKilled() {
		String spellName = null;
		if ((flags & 0x400000L) != 0L) {
			flags &= ~0x400000L;
			spellName = "teleport";
		} else if ((flags & 0x200000L) != 0L) {
			flags &= ~0x200000L;
			spellName = "blink";
		}

		SpellBook magic = services.getSpellBook();
		currentSpell = magic.getSpell(spellName);
		currentSpell.attach(this);
		currentSpell.tileX = posX;
		currentSpell.tileY = posY;
		moving = true;
		currentSpell.onImpact();
		state = 8;
		turnDone = false;
		services.getDungeonManager().queueFirst(this);
	}

	/**
	 * Enraging sets 0x200000000 and clears 0x80000, so act() stops calling wander. Either way the
	 * monster drops its target and path and returns to state 1.
	 */
	@Override
	public void setAwake(boolean awake) {
		if (awake) {
			flags = (flags | 0x200000000L) & ~0x80000L;
			services.getMessageBox().show("{0} becomes enraged", false, RandomText.capitalize(title));
		} else {
			flags &= ~0x200000000L;
		}
		state = 1;
		pendingActions.clear();
		leader = null;
	}

	/**
	 * Counts down the timer that onStatusEffectRemoved sets to 15. The drops happen once it
	 * reaches 0 and the monster is deactivated.
	 */
	public void dropLoot() {
		if (--timer <= 0) {
			active = false;
			EntityFactory mg = services.getEntityFactory();
			if ((flags & 0x2000000000L) != 0L) {
				// A single roll against each meat's dropChance in order, and the first match
				// drops. For example, a roll of 30 with chances 20 and then 50 drops the second
				// meat.
				double prob = MathUtil.nextUnitFloat() * 100.0F;
				for (MonsterMeat meat : meats) {
					if (prob <= meat.dropChance) {
						Entity meatDrop = mg.copyEntity(meat);
						meatDrop.posX = posX;
						meatDrop.posY = posY;
						mg.spawnEntity(meatDrop);
						break;
					}
				}
			}
			// Monsters with flag 0x8000000 drop no items.
			if ((flags & 0x8000000L) == 0L) {
				// Each of the rolled number of items uses a fresh roll, and the first entry whose
				// chance is at least the roll decides. "random" picks a kind by level, "special"
				// makes a random item, and other names make that type.
				int max = MathUtil.nextIntInRange(minItemsCarried, maxItemsCarried);
				boolean genericDrop = false;
				for (int i = 0; i < max; i++) {
					String item = null;
					double prob = MathUtil.nextUnitFloat() * 100.0F;
					Item entity = null;
					ItemInfoLoop:for (ItemInfo info : items) {
						if (prob <= info.chance) {
							if (info.name.equals("random")) {
								item = ItemFactory.randomItemKind(level);
							} else if (info.name.equals("special")) {
								entity = ItemFactory.makeRandomItem(level, services);
							} else {
								if (info.generic) {
									// Only one generic item can drop per death; later generic
									// matches fall through to the next entry with the same roll.
									if (!genericDrop) {
										entity = new GenericItem(info.propertyFileName, info.name, info.title, info.description, services);
										genericDrop = true;
									} else {
										continue ItemInfoLoop;
									}
								} else {
									item = info.name;
								}
							}
							break;
						}
					}
					if (item != null) {
						entity = ItemFactory.makeItemOfType(item, level, services);
					}
					if (entity != null) {
						entity.posX = posX;
						entity.posY = posY;
						mg.spawnEntity(entity);
					}
				}
			}
			// Flag 0x8000000000 casts "Summon Corrupt" at the monster's last position.
			if ((flags & 0x8000000000L) != 0L) {
				SpellBook spellBook = services.getSpellBook();
				Spell boss = spellBook.getSpell("Summon Corrupt");
				boss.attach(this);
				boss.tileX = posX;
				boss.tileY = posY;
				boss.onImpact();
				boss.isReady();
			}
			for (Item item : stolenItems) {
				item.posX = posX;
				item.posY = posY;
				mg.spawnEntity(item);
			}
			// Unique and boss kills are recorded on the player by this monster's name.
			if (unique || boss) {
				Player2 player = services.getDungeonManager().getPlayer();
				String id = name;
				boolean boss2 = boss;
				player.recordKill(id, boss2);
			}
		}
	}

	/**
	 * Ends a melee lunge; the victim reacts only when Combat.attack returns true.
	 */
	public void resolveHit(Creature receiver) {
		boolean collision = Combat.attack(this, receiver);
		if (collision) {
			resolveCollision(receiver);
		}
	}

	/**
	 * Hits a creature touched by a flying projectile. When the action was reflected, the receiver
	 * is passed to Combat as the attacker.
	 */
	public void onAttack(Creature receiver) {
		if (currentAction != null && currentAction.reflected && receiver.type == 0) {
			services.getDungeonManager().getStats().unlockAward("reflect");
		}
		boolean collision = Combat.attackAndStun(currentAction.reflected ? receiver : this, receiver);
		if (collision) {
			resolveCollision(receiver);
		}
	}

	/**
	 * Turns a saved enemyId back into leader: the player when the ids match, otherwise the first
	 * monster with that id. enemyId is cleared whether or not a match was found.
	 */
	@Override
	public void markTurnDone() {
		super.markTurnDone();
		if (enemyId != null && enemyId.length() > 0) {
			DungeonManager w = services.getDungeonManager();
			Player2 hero = w.getPlayer();
			// The labelled block lets the entity search exit as soon as a match is set.
			loop:
			{
				if (!hero.id.equals(enemyId)) {
					for (Entity e : w.getEntities()) {
						if (e.type == 1) {
							if (e.id.equals(enemyId)) {
								leader = (Creature) e;
								break loop;
							}
						}
					}
				} else {
					leader = hero;
				}
			}
			enemyId = null;
		}
	}

	@Override
	public void act() {
		if (hp <= 0) {
			endTurn(false);
			return;
		}
		Player2 player = services.getDungeonManager().getPlayer();
		// Monsters with flag 0x8000000 stay idle once the player has died.
		if ((flags & 0x8000000L) != 0L && player.hp <= 0) {
			endTurn(false);
			return;
		}

		// 0x40000 is a one-shot counterattack. It is cleared first, then a melee lunge toward
		// the attacker starts if there is a melee weapon and 0x20 is clear.
		if ((flags & 0x40000L) != 0L) {
			flags &= ~0x40000L;
			if (!meleeWeapons.isEmpty() && (flags & 0x20L) == 0L) {
				// When not enabled, moveSteps starts at 0, so the counterattack hits on the next
				// frame without any lunge movement.
				moveSteps = enabled ? 24 : 0;
				spawnFlagX = posX;
				spawnFlagY = posY;
				dirX2 = (attacker.posX - posX) / 48;
				dirY2 = (attacker.posY - posY) / 48;
				if (dirX2 != 0 && (flags & 0x100L) == 0L) {
					facingLeft = dirX2 < 0;
				}
				template = meleeWeapons.get(MathUtil.nextIntBelow(meleeWeapons.size()));
				state = 4;
				moving = true;
			} else {
				endTurn(false);
			}
			return;
		}

		// While an action runs, each call advances one frame of it and returns before any state
		// logic.
		if (moving) {
			switch (state) {
				case 7:
					// a spell is about to be cast
					services.getSoundManager().play("sound/Spell_01.ogg");
					currentSpell.onImpact();
					state = 8;
					break;
				case 8:
					// waiting for the spell to finish
					if (currentSpell.isReady()) {
						currentSpell = null;
						state = 2;
						// endTurn(true) and moving false are set only after the spell reports
						// ready, so the turn lasts as long as the spell.
						endTurn(true);
						moving = false;
					}
					break;
				case 6:
					// a spell projectile is flying
					currentAction.update();
					if (!currentAction.alive) {
						currentAction = null;
						state = 8;
					}
					break;
				case 4:
					// melee lunge towards the target and back
					if (moveSteps > 0) {
						// Lunges 3 units per frame along dirX2/dirY2, then snaps back to the saved
						// start before applying the hit to leader.
						posX += (dirX2 * 3);
						posY += (dirY2 * 3);
						moveSteps -= 3;
					} else {
						posX = spawnFlagX;
						posY = spawnFlagY;
						resolveHit(leader);
						state = 2;
						endTurn(true);
						moving = false;
					}
					break;
				// State 5, set by breath and projectile attacks, lands here. The turn ends when
				// the projectile dies, passing whether its action state was 1.
				default:
					currentAction.update();
					if (!currentAction.alive) {
						state = 2;
						endTurn(currentAction.state == 1);
						moving = false;
						currentAction = null;
					} else {
						Entity blocker = currentAction.target;
						// While the projectile is alive and in action state 0, touching a monster
						// or the player triggers onAttack using chosenWeapon.
						if (blocker != null && currentAction.state == 0) {
							if (blocker.type == 1 || blocker.type == 0) {
								template = chosenWeapon;
								onAttack((Creature) blocker);
							}
						}
					}
					break;
			}
			return;
		}

		// Flag 8 takes a random step each turn with both offsets in {-48, 0, 48}, never (0,0).
		// With flag 0x100 set, or while grabbed, it reuses the previous direction.
		if ((flags & 8L) != 0L) {
			DungeonManager loc = services.getDungeonManager();
			TileMap tileMap = loc.getMap();
			if ((flags & 0x100L) == 0L && getGrabbedBy() == null) {
				dirX = dirY = 0;
				while (dirX == 0 && dirY == 0) {
					dirX = MathUtil.nextIntInRange(-1, 1) * 48;
					dirY = MathUtil.nextIntInRange(-1, 1) * 48;
					tileMap.updateOccupancy(this);
				}
			}
			Entity blocker = loc.getEntityAt(posX + dirX, posY + dirY);
			boolean fight;
			// A monster on the target cell is attacked when this monster has melee weapons; any
			// other blocker just gets onInteract. The player's cell starts a fight only with melee
			// weapons.
			if (blocker != null && blocker.active) {
				if (blocker.type != 1 || meleeWeapons.isEmpty()) {
					blocker.onInteract(this);
					fight = false;
				} else {
					leader = (Creature) blocker;
					fight = true;
				}
			} else if (player.posX != posX + dirX || player.posY != posY + dirY || meleeWeapons.isEmpty()) {
				fight = false;
			} else {
				leader = player;
				fight = true;
			}
			if (fight) {
				moveSteps = enabled ? 24 : 0;
				spawnFlagX = posX;
				spawnFlagY = posY;
				dirX2 = (leader.posX - posX) / 48;
				dirY2 = (leader.posY - posY) / 48;
				if (leader.posX != posX && (flags & 0x100L) == 0L) {
					facingLeft = leader.posX - posX < 0;
				}
				template = meleeWeapons.get(MathUtil.nextIntBelow(meleeWeapons.size()));
				state = 4;
				moving = true;
				return;
			}
			posX += dirX;
			posY += dirY;
			endTurn(false);
			return;
		}

		if ((flags & 0x80000L) != 0L) {
			wander();
			return;
		}

		// Flag 0x200 forces the path-walking mode every turn.
		if ((flags & 0x200L) != 0L) {
			state = 1;
		}

		boolean ac;
		switch (state) {
			case 0: {
				acquireTarget();
				break;
			}
			case 1: {
				pursuePath();
				break;
			}
			case 2: {
				// Picked before the checks so both the slot-spell branch and the attack chain can
				// use it.
				String spellName = chooseSpell();
				if (leader != null && leader.hp > 0) {
					// Distances are per axis; 384 is 8 steps of 48, so spell and summon range is
					// an 8-step square.
					int dmgInt = Math.abs(leader.posX - posX);
					int dmgInt2 = Math.abs(leader.posY - posY);
					boolean cast = MathUtil.nextIntBelow(3) == 0;
					// Spells need mp above 0 and flag 0x10 clear. cast is a separate 1-in-3 roll
					// that gates breath, projectile and list-spell attacks.
					boolean cast2 = mp > 0 && (flags & 0x10L) == 0L;
					// Support and self spells need hp below a quarter of maxHp using integer
					// division: maxHp 40 needs hp under 10, and maxHp 3 gives 0, so they are never
					// cast.
					if (supportSpell != null && cast2 && hp < (maxHp / 4) && dmgInt <= 384
							&& dmgInt2 <= 384 && MathUtil.nextIntBelow(4) == 0) {
						currentSpell = services.getSpellBook().getSpell(supportSpell);
						if (mp >= currentSpell.mana) {
							mp -= currentSpell.mana;
							currentSpell.attach(this);
							// A support spell travels from the caster's cell to its own cell, so
							// it lands on the caster.
							currentAction = new ProjectileSpell(this, currentSpell, posX, posY, posX, posY);
							services.getDungeonManager().setLevelInfo(currentAction);
							state = 6;
							moving = true;
							announceCast(currentSpell.localizedName);
							ac = true;
						} else {
							ac = false;
						}
					} else if (selfSpell != null && cast2 && hp < (maxHp / 4) && MathUtil.nextIntBelow(4) == 0) {
						currentSpell = services.getSpellBook().getSpell(selfSpell);
						if (mp >= currentSpell.mana) {
							mp -= currentSpell.mana;
							currentSpell.attach(this);
							state = 7;
							moving = true;
							announceCast(currentSpell.localizedName);
							ac = true;
						} else {
							ac = false;
						}
					} else if (attackSpell != null && cast2 && dmgInt <= 384 && dmgInt2 <= 384 && MathUtil.nextIntBelow(3) == 0) {
						currentSpell = services.getSpellBook().getSpell(attackSpell);
						if (mp >= currentSpell.mana) {
							mp -= currentSpell.mana;
							currentSpell.attach(this);
							state = 7;
							moving = true;
							announceCast(currentSpell.localizedName);
							ac = true;
						} else {
							ac = false;
						}
					} else if (!allies.isEmpty() && dmgInt <= 384 && dmgInt2 <= 384 && MathUtil.nextIntBelow(10) == 0) {
						// Summons 1 plus nextIntBelow(3) copies at the caster's cell. Each copy
						// starts in state 2 against the same leader and costs no mp. Copies get
						// levitation when the caller has flag 0x8000000.
						int noAllies = 1 + MathUtil.nextIntBelow(3);
						EntityFactory mg = services.getEntityFactory();
						for (int i = 0; i < noAllies; i++) {
							Monster ally = (Monster) mg.copyEntity(mg.findMonster(allies.get(MathUtil.nextIntBelow(allies.size()))));
							ally.posX = posX;
							ally.posY = posY;
							mg.spawnEntity(ally);
							ally.targetX = ally.posX;
							ally.targetY = ally.posY;
							ally.state = 2;
							ally.leader = leader;
							if ((flags & 0x8000000L) != 0L) {
								ally.addStatusEffect(new LevitationEffect(ally));
							}
						}
						services.getMessageBox().show(allyVerb == null ? "{0} calls allies" : allyVerb, true, RandomText.capitalize(title));
						ac = true;
					} else {
						if (spellName != null && cast2 && dmgInt <= 384 && dmgInt2 <= 384 && MathUtil.nextIntBelow(3) == 0) {
							currentSpell = services.getSpellBook().getSpell(spellName);
							if (mp >= currentSpell.mana) {
								mp -= currentSpell.mana;
								currentSpell.attach(this);
								currentSpell.tileX = posX;
								currentSpell.tileY = posY;
								state = 7;
								moving = true;
								announceCast(currentSpell.localizedName);
								ac = true;
							} else {
								ac = false;
							}
						} else {
							// Breath needs the cast roll, leader within projectileDistance steps
							// on both axes, and a clear path; the message uses "you" when leader
							// is the player.
							if (cast && !breathWeapons.isEmpty() && dmgInt <= projectileDistance * 48 && dmgInt2 <= projectileDistance * 48 && PathChecker.isPathClear(this, leader)) {
								chosenWeapon = breathWeapons.get(MathUtil.nextIntBelow(breathWeapons.size()));
								currentAction = new Fireball(chosenWeapon.ammoPropertyFileName, this, chosenWeapon, posX, posY, leader.posX, leader.posY);
								services.getDungeonManager().setLevelInfo(currentAction);
								if (leader.posX != posX && (flags & 0x100L) == 0L) {
									facingLeft = leader.posX - posX < 0;
								}
								state = 5;
								moving = true;
								services.getMessageBox().show(chosenWeapon.verb, true, RandomText.capitalize(title), leader.type == 0 ? "you" : leader.title);
								ac = true;
							} else {
								// Melee needs leader within 48 units on both axes, diagonals
								// included.
								if (!meleeWeapons.isEmpty() && dmgInt <= 48 && dmgInt2 <= 48) {
									moveSteps = enabled ? 24 : 0;
									spawnFlagX = posX;
									spawnFlagY = posY;
									dirX2 = (leader.posX - posX) / 48;
									dirY2 = (leader.posY - posY) / 48;
									if (leader.posX != posX && (flags & 0x100L) == 0L) {
										facingLeft = leader.posX - posX < 0;
									}
									template = meleeWeapons.get(MathUtil.nextIntBelow(meleeWeapons.size()));
									state = 4;
									moving = true;
									ac = true;
								} else {
									if (cast && !projectileWeapons.isEmpty() && dmgInt <= projectileDistance * 48 && dmgInt2 <= projectileDistance * 48 && PathChecker.isPathClear(this, leader)) {
										chosenWeapon = projectileWeapons.get(MathUtil.nextIntBelow(projectileWeapons.size()));
										currentAction = new SeekingProjectile(chosenWeapon.ammoPropertyFileName, this, chosenWeapon, posX, posY, leader.posX, leader.posY);
										services.getDungeonManager().setLevelInfo(currentAction);
										if (leader.posX != posX && (flags & 0x100L) == 0L) {
											facingLeft = leader.posX - posX < 0;
										}
										state = 5;
										moving = true;
										ac = true;
										if (chosenWeapon.projectileSound.length() != 0) {
											services.getSoundManager().play(chosenWeapon.projectileSound);
										} else {
											// Default firing sound when the weapon names none.
											services.getSoundManager().play("sound/186950__clipmaker__toy-cannon-shot.ogg");
										}
									} else {
										if (cast && cast2 && !spells.isEmpty() && dmgInt <= projectileDistance * 48 && dmgInt2 <= projectileDistance * 48 && PathChecker.isPathClear(this, leader)) {
											spellName = spells.get(MathUtil.nextIntBelow(spells.size()));
											currentSpell = services.getSpellBook().getSpell(spellName);
											// A type-6 spell is not cast when leader already has
											// the status effect numbered by the spell's element;
											// mp is spent only after these checks pass.
											if (mp >= currentSpell.mana && (currentSpell.type != 6 || !leader.hasStatusEffect(currentSpell.element))) {
												mp -= currentSpell.mana;
												currentSpell.attach(this);
												currentAction = new ProjectileSpell(this, currentSpell, posX, posY, leader.posX, leader.posY);
												services.getDungeonManager().setLevelInfo(currentAction);
												if (leader.posX != posX && (flags & 0x100L) == 0L) {
													facingLeft = leader.posX - posX < 0;
												}
												state = 6;
												moving = true;
												announceCast(currentSpell.localizedName);
												if (currentSpell.hitSound == null) {
													services.getSoundManager().play("sound/Spell_01.ogg");
												}
												ac = true;
											} else {
												ac = false;
											}
										} else {
											ac = false;
										}
									}
								}
							}
						}
					}
				} else if ((flags & 0x8000000L) != 0L) {
					state = 3;
					keepDistance();
					break;
				} else {
					state = 1;
					pursuePath();
					break;
				}
				// When no attack was chosen, a monster without melee weapons flees via wander. If
				// leader can be hit it approaches, otherwise it walks a wander path.
				if (ac) break;
				if (meleeWeapons.isEmpty()) {
					wander();
					break;
				}
				if (canBeHitBy(leader)) {
					approachTarget();
					break;
				}
				state = 1;
				pursuePath();
				break;
			}
			case 3: {
				keepDistance();
				break;
			}
		}
		// endTurn is called here only when no multi-frame action was started. The position is
		// recorded as the next lunge origin.
		if (!moving) {
			endTurn(false);
		}
		spawnFlagX = posX;
		spawnFlagY = posY;
	}

	@Override
	public String toSaveString() {
		StringBuilder sb = new StringBuilder("<monster>");
		sb.append(super.toSaveString());
		sb.append(XmlUtil.longElement(state, "status"));
		sb.append(XmlUtil.longElement(minDepth, "min_depth"));
		sb.append(XmlUtil.longElement(maxDepth, "max_depth"));
		sb.append(mapTile.toSaveString());
		sb.append(XmlUtil.longElement(vigilance, "vigilance"));
		sb.append(XmlUtil.booleanElement(boss, "boss"));
		sb.append(XmlUtil.longElement(rarity, "rarity"));
		sb.append(XmlUtil.longElement(visualDistance, "visual_distance"));
		sb.append(XmlUtil.longElement(minItemsCarried, "min_items_carried"));
		sb.append(XmlUtil.longElement(maxItemsCarried, "max_items_carried"));
		sb.append(XmlUtil.longElement(projectileDistance, "projectile_distance"));
		// Only the leader's id is saved; after loading, markTurnDone resolves it back to a
		// creature.
		if (leader != null) {
			sb.append(XmlUtil.element(leader.id, "enemy_id"));
		}
		sb.append("<items>");
		for (ItemInfo info : items) {
			sb.append(info.toXml());
		}
		sb.append("</items>");
		sb.append("<monster_meats>");
		for (MonsterMeat meat : meats) {
			sb.append(meat.toSaveString());
		}
		sb.append("</monster_meats>");
		sb.append("<attacks>");
		for (Weapon melee : meleeWeapons) {
			sb.append(melee.toSaveString());
		}
		for (ProjectileWeapon weapon : projectileWeapons) {
			sb.append(weapon.toSaveString());
		}
		for (ProjectileWeapon breath : breathWeapons) {
			sb.append(breath.toSaveString());
		}
		// Slot, self, support and attack spells are written as plain spell elements. The XML
		// constructor sorts them back into their fields by spell type and element.
		sb.append("<spells>");
		for (String spell : spells) {
			sb.append(XmlUtil.element(spell, "spell"));
		}
		if (spellSlotOne != null) {
			sb.append(XmlUtil.element(spellSlotOne, "spell"));
		}
		if (spellSlotTwo != null) {
			sb.append(XmlUtil.element(spellSlotTwo, "spell"));
		}
		if (spellSlotThree != null) {
			sb.append(XmlUtil.element(spellSlotThree, "spell"));
		}
		if (spellSlotFour != null) {
			sb.append(XmlUtil.element(spellSlotFour, "spell"));
		}
		if (selfSpell != null) {
			sb.append(XmlUtil.element(selfSpell, "spell"));
		}
		if (supportSpell != null) {
			sb.append(XmlUtil.element(supportSpell, "spell"));
		}
		if (attackSpell != null) {
			sb.append(XmlUtil.element(attackSpell, "spell"));
		}
		sb.append("</spells>");
		// call_allies is written inside attacks, which is where the XML constructor reads it.
		sb.append("<call_allies>");
		if (allyVerb != null) {
			sb.append(XmlUtil.element(allyVerb, "verb"));
		}
		for (String ally : allies) {
			sb.append(XmlUtil.element(ally, "ally"));
		}
		sb.append("</call_allies>");
		sb.append("</attacks>");
		sb.append("</monster>");
		return sb.toString();
	}


	/**
	 * Monsters, players and type-21 entities that walk into this monster have their direction
	 * zeroed, so they stop.
	 */
	@Override
	public void onInteract(Entity entity) {
		if (entity.type == 1 || entity.type == 21 
				|| entity.type == 0) {
			entity.dirX = 0;
			entity.dirY = 0;
		}
	}

	/**
	 * Rebuilds a monster from a saved or defined XML element, mirroring toSaveString.
	 */
	public Monster(Element element, ServiceLocator context) {
		super(element, context);
		state = XmlUtil.getInt("status", element);
		minDepth = XmlUtil.getInt("min_depth", element);
		maxDepth = XmlUtil.getInt("max_depth", element);
		vigilance = XmlUtil.getInt("vigilance", element);
		visualDistance = XmlUtil.getInt("visual_distance", element);
		rarity = XmlUtil.getInt("rarity", element);
		boss = XmlUtil.getBoolean("boss", element);
		enemyId = XmlUtil.getText("enemy_id", element);
		Element itemElement = XmlUtil.getChild("armour", element);
		mapTile = new Armour(itemElement, context);
		minItemsCarried = XmlUtil.getInt("min_items_carried", element);
		maxItemsCarried = XmlUtil.getInt("max_items_carried", element);
		// When both counts are 0, the monster carries exactly one item.
		if (minItemsCarried == 0 && maxItemsCarried == 0) {
			minItemsCarried = 1;
			maxItemsCarried = 1;
		}
		items = new ArrayList<>();
		Element items1 = XmlUtil.getChild("items", element);
		List<Element> itemInfos = XmlUtil.getChildren("item", items1);
		for (Element element2 : itemInfos) {
			ItemInfo item = new ItemInfo(element2);
			items.add(item);
		}
		meats = new ArrayList<>();
		Element meats1 = XmlUtil.getChild("monster_meats", element);
		if (meats1 != null) {
			List<Element> meats2 = XmlUtil.getChildren("monster_meat", meats1);
			for (Element element2 : meats2) {
				MonsterMeat meat = new MonsterMeat(element2, context);
				meats.add(meat);
			}
		} else if (!XmlUtil.getChildren("monster_meat", element).isEmpty()) {
			// Meats must be wrapped in monster_meats; bare monster_meat children are rejected with
			// an exception.
			throw new RuntimeException(name + " has meats incorrectly formatted");
		}
		meleeWeapons = new ArrayList<>();
		Element weapons = XmlUtil.getChild("attacks", element);
		List<Element> elements3 = XmlUtil.getChildren("melee_weapon", weapons);
		for (Element element2 : elements3) {
			MeleeWeapon weapon = new MeleeWeapon(element2, context);
			weapon.level = level;
			meleeWeapons.add(weapon);
		}
		projectileWeapons = new ArrayList<>();
		elements3 = XmlUtil.getChildren("projectile_weapon", weapons);
		for (Element element2 : elements3) {
			ProjectileWeapon weapon = new ProjectileWeapon(element2, context);
			weapon.level = level;
			projectileWeapons.add(weapon);
		}
		breathWeapons = new ArrayList<>();
		elements3 = XmlUtil.getChildren("breath_weapon", weapons);
		for (Element element2 : elements3) {
			ProjectileWeapon weapon = new ProjectileWeapon(element2, context);
			weapon.level = level;
			breathWeapons.add(weapon);
		}
		allies = new ArrayList<>();
		Element call = XmlUtil.getChild("call_allies", weapons);
		if (call != null) {
			allyVerb = XmlUtil.getText("verb", call);
			// An empty verb becomes null, so the summon message falls back to "{0} calls allies".
			if (allyVerb.length() == 0) {
				allyVerb = null;
			}
			allies.addAll(XmlUtil.getStringList("ally", call));
		}
		projectileDistance = XmlUtil.getInt("projectile_distance", element);
		spells = new ArrayList<>();
		SpellBook magic = context.getSpellBook();
		selfSpell = null;
		supportSpell = null;
		attackSpell = null;
		List<String> spell = XmlUtil.getStringList("spell", element);
		// Spells are sorted by type: 1 self, defensive 3 support, 5 attack, and 6 into the element
		// slots. Anything else goes to the general list, and a later spell of the same kind
		// replaces an earlier one.
		for (String name : spell) {
			currentSpell = magic.getSpell(name);
			if (currentSpell.type == 1) {
				selfSpell = name;
			} else if (currentSpell.type == 3 && currentSpell.defensive) {
				supportSpell = name;
			} else if (currentSpell.type == 5) {
				attackSpell = name;
			} else if (currentSpell.type == 6) {
				switch (currentSpell.element) {
					case 1:
						spellSlotOne = name;
						break;
					case 2:
						spellSlotTwo = name;
						break;
					case 4:
						spellSlotThree = name;
						break;
					case 5:
						spellSlotFour = name;
						break;
					default:
						spells.add(name);
						break;
				}
			} else {
				spells.add(name);
			}
		}
		// A level of 0 is replaced by the minimum depth.
		if (level == 0) {
			level = minDepth;
		}
		if (spells.isEmpty() && projectileWeapons.isEmpty()) {
		}
	}

	private void announceCast(String spell) {
		services.getMessageBox().show("{0} casts {1}", true, RandomText.capitalize(title), spell);
	}

	/**
	 * Only discards the current path; resolveCollision relies on this so a retargeted creature
	 * plans anew.
	 */
	@Override
	public void takeTurn() {
		pendingActions.clear();
	}

	/**
	 * Plays the death sound and starts the dying countdown for dropLoot. Clearing 0x40000 cancels
	 * any pending counterattack.
	 */
	@Override
	public void onStatusEffectRemoved(StatusEffect effect) {
		if (dieSound != null) {
			services.getSoundManager().play(dieSound);
		} else {
			// Without a dieSound, a sound is picked by title hash modulo 7. A negative hash gives
			// -6 to -1, which falls to the default case.
			switch (title.hashCode() % 7) {
				case 0:
					services.getSoundManager().play("sound/76959__soundsmith__deathe.ogg");
					break;
				case 1:
					services.getSoundManager().play("sound/76962__soundsmith__deaths.ogg");
					break;
				case 2:
					services.getSoundManager().play("sound/76965__soundsmith__painb.ogg");
					break;
				case 3:
					services.getSoundManager().play("sound/76970__soundsmith__painp.ogg");
					break;
				case 4:
					services.getSoundManager().play("sound/76972__soundsmith__pains.ogg");
					break;
				case 5:
					services.getSoundManager().play("sound/76973__soundsmith__piggrunt1.ogg");
					break;
				case 6:
					services.getSoundManager().play("sound/76974__soundsmith__piggrunt2.ogg");
					break;
				default:
					services.getSoundManager().play("sound/76974__soundsmith__piggrunt2.ogg");
					break;
			}
		}
		flags &= ~0x40000L;
		if (effect != null && effect instanceof PoisonEffect) {
			services.getMessageBox().show("{0} succumbs to the poison", false, RandomText.capitalize(title));
		} else if (effect != null && effect instanceof BurningEffect) {
			services.getMessageBox().show("{0} burns to death", false, RandomText.capitalize(title));
		}

		if (propertyFileName.equals("edward")) {
			services.getDungeonManager().getStats().unlockAward("twilight");
		}
		// dropLoot deactivates the monster and spawns drops on the 15th call after this.
		timer = 15;
		setAnimation("dying");
	}

	/**
	 * Same reflect-award check, damage and victim reaction as attackEntity, passing the
	 * perpetrator type and subtype.
	 */
	@Override
	public void damage(Creature entity, int perpetratorType, int perpetratorSubType) {
		if (currentAction != null && currentAction.reflected && entity.type == 0) {
			services.getDungeonManager().getStats().unlockAward("reflect");
		}
		Combat.applyProjectileHit(this, entity, perpetratorType, perpetratorSubType);
		resolveCollision(entity);
	}
}
