/*
 * The player character: a Creature whose act() runs once per tick and dispatches on actionState.
 * Idle input starts moves, bumps, searches, rests and shots. Timed lunges, projectiles and spells
 * then run over later ticks until they call endTurn. While the flag set by setAwake(true) is on,
 * the player fights on its own: autoWalk wanders, findNearestEnemy picks a foe, acquireTarget and
 * chaseTarget close in. Equipment lives in the shared inventory from the ServiceLocator and is
 * linked to the slot fields by item id, both when saving and in the XML constructor. Death builds
 * a grave through createGrave and saveGrave, and lootGrave later fills graveItems, each on its own
 * thread; that thread also writes the volatile actionState.
 */
package game.entity;

import game.assets.ServiceLocator;
import game.assets.SoundManager;
import game.effect.CurseEffect;
import game.effect.SleepEffect2;
import game.effect.StatusEffect;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.ProjectileWeapon;
import game.item.Ring;
import game.item.Scroll;
import game.item.SpellBook;
import game.item.Staff;
import game.item.Tool;
import game.item.ThrowingWeapon;
import game.item.Weapon;
import game.item.Gold;

import app.game.AchievementTracker;
import app.game.ExperienceTable;
import app.game.GameState;
import app.game.Inventory;

import app.player.BarbarianPlayer;
import app.player.Crusader;
import app.player.HunterPlayer;
import app.player.Mage;
import app.player.NecromancerPlayer;
import app.player.Ranger;
import app.player.ScavengerPlayer;
import app.player.Summoner;
import app.player.Warrior;

import app.entities.Door;
import app.entities.Grave;
import app.entities.Trap;

import app.pathing.AStarPathfinder;
import app.pathing.Combat;
import app.pathing.MathUtil;
import app.pathing.PathChecker;
import app.pathing.RandomText;
import app.pathing.XmlUtil;

import errors.GameException;
import storage.PillagedException;

import dialog.InputState;
import dialog.MessageBox;

import dungeon.DungeonManager;
import dungeon.Point;
import dungeon.TileMap;

import spell.ProjectileSpell;
import spell.Spell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Subclasses supply the base stats, spell rules and any respawn or pickup hooks; createOfType and
 * loadFromXml map each playerType value from 0 to 8 to its subclass.
 */
public abstract class Player2 extends Creature {

    /**
     * Tile direction of the current lunge, each -1, 0 or 1; act moves 3 pixels times this per
     * tick.
     */
    private int stepX;
    private int stepY;
    /**
     * Ticks left in a lunge. It starts at 24 and drops by 3 per act, so a lunge lasts 8 ticks and
     * reaches 24 pixels, half of a 48-pixel tile, before the position snaps back to spawnFlagX and
     * spawnFlagY.
     */
    private int moveTicks;
    // 0 idle, 1 melee lunge, 2 projectile in flight, 3 spell projectile in flight, 4 resting,
    // 5 casting an untargeted spell, 6 waiting for a spell to finish, 7 door bash lunge,
    // 8 struggling against a grab, 9 wandering, 10 chasing a target, 11 loading a grave, 12 grave error
    protected volatile int actionState;
    /**
     * Item that beginTargeting armed; the fire branch of act builds a FallingProjectile from its
     * ammo file name and sound.
     */
    public ThrowingWeapon pendingTargetItem;
    public boolean hasPendingAction;
    /**
     * Set by beginCast for targeted spells and by beginTargeting; act clears it after any fire
     * input, whether or not a shot left.
     */
    public boolean targeting;
    /**
     * True from beginCast or onKilled until state 6 sees the spell ready, or until resurrect.
     * While it is set, a fire tap launches activeSpell as a ProjectileSpell.
     */
    private boolean castingSpell;
    /**
     * Takes priority over the projectile weapon in the fire branch and is cleared as soon as its
     * projectile is built.
     */
    private boolean wandTargeting;
    private Spell activeSpell;
    /**
     * Counts down by one at the top of each act and never goes below 0. moveOrAttack and a search
     * reset it to 10, so queued path steps and repeated searches come at least 10 ticks apart;
     * autoWalk and acquireTarget simply return while it is above 0.
     */
    private int actionCooldown;
    /**
     * Tracks whether the search marker is on screen so act clears it once when the search input
     * stops.
     */
    public boolean markerShown;
    /**
     * Chooses the "bed" animation in setResting; any move clears it.
     */
    public boolean inBed;
    /**
     * The three per-element armour totals for elements 1, 2 and 3, rebuilt from zero by
     * updateArmourBonuses.
     */
    public int armourBonusOne;
    public int armourBonusTwo;
    public int armourBonusThree;
    public int playerType;
    public int strength;
    /**
     * Private so every change goes through addMoney, addSalvagedMoney or createGrave, which handle
     * awards and clamping.
     */
    private int money;
    /**
     * Starts at 30 for type 8 and 0 for every other type; each level gained in onKill adds 3.
     */
    public int skillPoints;
    public int kills;
    public int deaths;
    /**
     * Depth of the latest grave; -2 for a new character until createGrave records a real depth.
     */
    public int graveFloor;
    public int defeatedBosses;
    public int uniqueCount;
    public boolean lightOn;
    /**
     * Also the lock that lootGrave's thread and createGrave hold while adding to it, since the
     * loader fills it in the background.
     */
    public List<Item> graveItems;
    public Set<String> defeatedUniques;
    public Set<Integer> identifiedPotions;
    /**
     * Maps a spell name to its random unidentified label. getScrollName fills it lazily,
     * identifyScroll removes the entry, and both constructors and toSaveString keep it across
     * saves.
     */
    private final Map<String, String> unidentifiedScrollNames;
    private final Set<String> identifiedScrollNames;
    /**
     * Turns left until the next hp and mp gains; markTurnDone reloads them with 3 and 4 while
     * resting, and with 15 and 20 otherwise.
     */
    private int healthRegenTimer;
    private int energyRegenTimer;
    public ProjectileWeapon projectileWeapon;
    public Armour shield;
    private boolean darkSkin;
    private boolean female;
    public int shopSpend;
    public int deepestFloor;
    /**
     * A fresh random UUID string for each createGrave; saveGrave sends it as the grave's key.
     */
    public String graveId;
    public String graveInscription;
    /**
     * Saved and restored, but every endTurn call sets it back to false.
     */
    public boolean endTurnAfterMenu;
    public Armour helm;
    public Armour gloves;
    public Armour boots;
    public Weapon offhandWeapon;
    public Ring leftRing;
    public Ring rightRing;
    /**
     * Set only by the XML constructor, so it tells a restored player from a newly rolled one.
     */
    public boolean loaded;

    /**
     * Builds a new level-1 character of the given type, rolls its stats and refills the shared
     * inventory with a starting kit. Any type outside 0 to 8 passes the first switch with zero
     * stats and then throws in the second.
     */
    public Player2(int type, String name, ServiceLocator context) {
        super(name, context);
        // Entity type 0 is the player; the code below treats type 1 as a monster, 19 as a door and
        // 21 as a trap.
        this.type = 0;
        speed = 3;
        playerType = type;
        switch (type) {
            case 0:
            case 6:
                this.mp = 0;
                this.hit = 15;
                this.dodge = 5;
                this.strength = 10;
                break;
            case 1:
                this.mp = 4;
                this.hit = 10;
                this.dodge = 10;
                this.strength = 6;
                break;
            case 2:
            case 3:
                this.mp = 15;
                this.hit = 5;
                this.dodge = 5;
                this.strength = 5;
                break;
            case 4:
            case 7:
                this.mp = 0;
                this.hit = 12;
                this.dodge = 12;
                this.strength = 6;
                break;
            case 5:
                this.mp = 4;
                this.hit = 10;
                this.dodge = 6;
                this.strength = 10;
                break;
            // Type 8 also lands here, so it starts with zero mp, hit, dodge and strength, offset
            // by the 30 skill points it gets below.
            default:
                this.mp = 0;
                this.hit = 0;
                this.dodge = 0;
                this.strength = 0;
                break;
        }
        // maxHp copies the same roll, so a new character starts at full health; maxMp copies the
        // per-type mp the same way.
        this.hp = MathUtil.nextIntInRange(8, 12);
        this.maxHp = this.hp;
        this.maxMp = this.mp;
        experience = 0;
        money = MathUtil.nextIntInRange(20, 50);
        skillPoints = (type == 8) ? 30 : 0;
        level = 1;
        kills = 0;
        deaths = 0;
        visible = true;
        graveFloor = -2;
        defeatedBosses = 0;
        uniqueCount = 0;
        lightOn = true;
        graveItems = new ArrayList<>();
        defeatedUniques = new HashSet<>();
        identifiedPotions = new HashSet<>();
        unidentifiedScrollNames = new HashMap<>();
        identifiedScrollNames = new HashSet<>();
        healthRegenTimer = 15;
        energyRegenTimer = 20;
        Inventory inventory = context.getInventory();
        // The inventory belongs to the context, not to this object, so it is emptied first to keep
        // items from an earlier character out of the new kit.
        inventory.clear();
        int i = 0;
        int count = MathUtil.nextIntInRange(3, 6);
        while (i < count) {
            inventory.addItem(ItemFactory.makeKeyOrFood(context), true);
            i++;
        }
        switch (type) {
            case 0:
                // Rerolls random level-1 armour until it is item type 4, a shield, at level 1; the
                // loop has no try limit.
                Armour armour = (Armour) ItemFactory.makeRandomArmour(1, false, context);
                while (armour.type != 4 || armour.level != 1) {
                    armour = (Armour) ItemFactory.makeRandomArmour(1, false, context);
                }
                ItemFactory.nameArmour(armour);
                armour.identified = true;
                inventory.addItem(armour, true);
                // Equips as the shield the first type-4 item the inventory returns.
                shield = (Tool) inventory.getItemsByType(4).get(0);
                break;
            case 2:
            case 3:
                SpellBook book = new SpellBook(1, false, context);
                // The starting spell book for types 2 and 3 is forced to element 1.
                book.element = 1;
                inventory.addItem(book, true);
                break;
            case 1:
            case 5:
                Weapon rangedWeapon = (Weapon) ItemFactory.makeWeapon(1, false, context);
                // Rerolls until the item is a type-15 projectile weapon at level 1 with minDamage
                // above 1 that this class may use, then equips it as projectileWeapon.
                while (rangedWeapon.type != 15
                        || rangedWeapon.level != 1
                        || rangedWeapon.minDamage <= 1
                        || !rangedWeapon.availableToTypes.contains(type)) {
                    rangedWeapon = (Weapon) ItemFactory.makeWeapon(1, false, context);
                }
                ItemFactory.nameWeapon(rangedWeapon);
                rangedWeapon.identified = true;
                inventory.addItem(rangedWeapon, true);
                this.projectileWeapon = (ProjectileWeapon) inventory.getItemsByType(15).get(0);
                break;
            case 4:
            case 6:
            case 7:
            case 8:
                break;
            default:
                throw new RuntimeException("Cannot init player type " + type);
        }
        // Every type except 7 gets a rolled type-3 melee weapon under the same kind of filter.
        // Type 7 calls equipWeapon, which gives fists because offhandWeapon is still null here;
        // the fists are added to the inventory and always drop meat.
        if (type != 7) {
            Weapon weapon = (Weapon) ItemFactory.makeWeapon(1, false, context);
            while (weapon.type != 3
                    || weapon.level != 1
                    || weapon.minDamage <= 1
                    || !weapon.availableToTypes.contains(type)) {
                weapon = (Weapon) ItemFactory.makeWeapon(1, false, context);
            }
            ItemFactory.nameWeapon(weapon);
            weapon.identified = true;
            inventory.addItem(weapon, true);
            // template is the Creature field this class uses as the equipped main weapon; it is
            // saved as weapon_id.
            template = (Weapon) inventory.getItemsByType(3).get(0);
        } else {
            equipWeapon();
            context.getInventory().addItem(template, true);
            template = (Weapon) inventory.getItemsByType(3).get(0);
            template.meatDropChance = 100;
        }
    }

    /**
     * State 9 handler, the wander step of auto-fight mode. It ends the turn at once when
     * over-encumbered (inventory status 2), and otherwise acts only when the cooldown has run out.
     * A grabbed player with flag 8 set turns to face the grabber.
     */
    private void autoWalk() {
        if (context.getInventory().getStatus() == 2) {
            endTurn(false);
            return;
        }
        if (actionCooldown > 0) return;
        actionCooldown = 10;
        // With flag 8 set, a grabbed player looks up the grabber by id, makes it the leader and
        // switches to chasing (state 10), returning without a move.
        if (getGrabbedBy() != null && (flags & 8L) != 0L) {
            if (leader == null || !leader.id.equals(getGrabbedBy())) {
                leader = null;
                for (Entity e : context.getDungeonManager().getEntities()) {
                    if (e.type == 1 && e.id.equals(getGrabbedBy())) {
                        leader = (Creature) e;
                        actionState = 10;
                        return;
                    }
                }
            }
        }
        DungeonManager mgr = context.getDungeonManager();
        TileMap map = mgr.getMap();
        // spawnTileX serves as a budget of steps before a new path is chosen. Away from the
        // target, the path is replaced only when that budget is used up or the path is empty. On
        // reaching the target a new one is always picked, and the budget goes back to 20.
        if (posX != targetX || posY != targetY) {
            if (spawnTileX <= 0 || pendingActions.isEmpty()) {
                chooseWanderTarget(true);
                int tries = 0;
                // After the first pick, up to six more picks are tried while the target tile is
                // blocked or occupied; once those run out, the player targets its own tile.
                while (!map.isPassable(targetX, targetY) || mgr.getEntityAt(targetX, targetY) != null) {
                    chooseWanderTarget(false);
                    tries++;
                    if (tries > 5) {
                        targetX = posX;
                        targetY = posY;
                        break;
                    }
                }
                pendingActions = AStarPathfinder.findPath(posX, posY, targetX, targetY, this, context.getDungeonManager());
                spawnTileX = 20;
            }
        } else {
            chooseWanderTarget(true);
            int tries = 0;
            while (!map.isPassable(targetX, targetY) || mgr.getEntityAt(targetX, targetY) != null) {
                chooseWanderTarget(false);
                tries++;
                if (tries > 5) {
                    targetX = posX;
                    targetY = posY;
                    break;
                }
            }
            pendingActions = AStarPathfinder.findPath(posX, posY, targetX, targetY, this, context.getDungeonManager());
            spawnTileX = 20;
        }
        if (!pendingActions.isEmpty()) {
            Point step = pendingActions.remove(0);
            // Path points are absolute pixel positions, so the difference is reduced to its sign
            // times 48, one tile, on each axis.
            dirX = step.x - posX;
            dirY = step.y - posY;
            if (dirX != 0) {
                dirX = dirX < 0 ? -48 : 48;
            }
            if (dirY != 0) {
                dirY = dirY < 0 ? -48 : 48;
            }
            // With flag 8 set the path step is replaced by a random direction. It is rolled again
            // until it is not (0, 0).
            if ((flags & 8L) != 0L) {
                dirX = 0;
                dirY = 0;
                while (dirX == 0 && dirY == 0) {
                    dirX = MathUtil.nextIntInRange(-1, 1) * 48;
                    dirY = MathUtil.nextIntInRange(-1, 1) * 48;
                    map.stepOn(this);
                }
            } else {
                map.stepOn(this);
            }
            if (dirX != 0 || dirY != 0) {
                // A grabbed player cannot walk; the step becomes the state-8 struggle lunge
                // instead, and the path is dropped.
                if (getGrabbedBy() != null) {
                    actionState = 8;
                    moveTicks = 24;
                    attacker = null;
                    spawnFlagX = posX;
                    spawnFlagY = posY;
                    stepX = dirX / 48;
                    stepY = dirY / 48;
                    pendingActions.clear();
                } else {
                    inBed = false;
                    Entity entity = mgr.getEntityAt(posX + dirX, posY + dirY);
                    // Interaction with the entity in the way may zero the direction; when it does,
                    // the path is dropped instead of ending the descend and ascend permissions.
                    if (entity != null && entity.active) {
                        entity.onInteract(this);
                    }
                    if (dirX == 0 && dirY == 0) {
                        pendingActions.clear();
                    } else {
                        mgr.setCanDescend(false);
                        mgr.setCanAscend(false);
                    }
                    posX += dirX;
                    posY += dirY;
                }
            }
            spawnTileX--;
        }
        // Runs after every wander step, so a visible, reachable enemy switches the player to state
        // 10 before the next act.
        findNearestEnemy();
        map.updateView(posX, posY, mgr.getChests());
        mgr.centerCamera();
        endTurn(false);
    }

    /**
     * A bash succeeds when nextIntBelow(10 - level / 12) returns 0. At level 1 the bound is 10, so
     * 1 in 10; at level 24 it is 8, so 1 in 8.
     */
    private void bashDoor(Door door) {
        MessageBox mb = context.getMessageBox();
        int dodge = MathUtil.nextIntBelow(10 - level / 12);
        if (dodge == 0) {
            mb.show("You break down the door", true);
            door.active = false;
            context.getSoundManager().playSoundEffect("sound/194193__foleymaker__tankdoorcrashbones.ogg");
            context.getDungeonManager().getStats().recordDoorBroken();
        } else {
            // Without flag 0x20000000, one failed bash in five costs 1 to 3 hp, but hp is floored
            // at 1, so a bash never kills.
            if ((flags & 0x20000000L) == 0 && MathUtil.nextIntBelow(5) == 0) {
                mb.show("You hurt yourself barging the door!", true);
                int i = MathUtil.nextIntBelow(3) + 1;
                context.getMessageRenderer().showPopup(String.valueOf(i), this);
                hp -= i;
                if (hp <= 0) hp = 1;
            } else {
                mb.show("You barge into the door", true);
            }
            context.getSoundManager().playSoundEffect("sound/151972__woodsounds__chop-wood.ogg");
        }
    }

    /**
     * Steps one tile towards leader when it is within 12 tiles, measured as entity distance over
     * 48 and truncated; farther away, it drops back to wandering (state 9). Any queued path is
     * discarded first, since the chase picks its step afresh each call.
     */
    private void chaseTarget() {
        int dist = (int) (MathUtil.entityDistance(this, leader) / 48.0);
        if (dist <= 12) {
            DungeonManager mgr = context.getDungeonManager();
            List<Entity> entities = mgr.getInteractables();
            TileMap map = mgr.getMap();
            if (!pendingActions.isEmpty()) {
                pendingActions.clear();
                spawnTileY = 0;
            }
            // three candidate steps towards the target, tried in order
            int dx1;
            int dy1;
            int dx2;
            int dy2;
            int dx3;
            int dy3;
            // The first candidate points straight at the target and the other two are its
            // neighbours. For a target up and to the right, the order is (+48, -48), then (0,
            // -48), then (+48, 0). A target on the same tile leaves all three at zero, so nothing
            // moves.
            if (leader.posX == this.posX && leader.posY < this.posY) {
                dx1 = 0;
                dy1 = -48;
                dx2 = -48;
                dy2 = -48;
                dx3 = 48;
                dy3 = -48;
            } else if (leader.posX > this.posX && leader.posY < this.posY) {
                dx1 = 48;
                dy1 = -48;
                dx2 = 0;
                dy2 = -48;
                dx3 = 48;
                dy3 = 0;
            } else if (leader.posX > this.posX && leader.posY == this.posY) {
                dx1 = 48;
                dy1 = 0;
                dx2 = 48;
                dy2 = -48;
                dx3 = 48;
                dy3 = 48;
            } else if (leader.posX > this.posX && leader.posY > this.posY) {
                dx1 = 48;
                dy1 = 48;
                dx2 = 48;
                dy2 = 0;
                dx3 = 0;
                dy3 = 48;
            } else if (leader.posX == this.posX && leader.posY > this.posY) {
                dx1 = 0;
                dy1 = 48;
                dx2 = 48;
                dy2 = 48;
                dx3 = -48;
                dy3 = 48;
            } else if (leader.posX < this.posX && leader.posY > this.posY) {
                dx1 = -48;
                dy1 = 48;
                dx2 = -48;
                dy2 = 0;
                dx3 = 0;
                dy3 = 48;
            } else if (leader.posX < this.posX && leader.posY == this.posY) {
                dx1 = -48;
                dy1 = 0;
                dx2 = -48;
                dy2 = 48;
                dx3 = -48;
                dy3 = -48;
            } else if (leader.posX < this.posX && leader.posY < this.posY) {
                dx1 = -48;
                dy1 = -48;
                dx2 = -48;
                dy2 = 0;
                dx3 = 0;
                dy3 = -48;
            } else {
                dx1 = 0;
                dy1 = 0;
                dx2 = 0;
                dy2 = 0;
                dx3 = 0;
                dy3 = 0;
            }
            List<Entity> toAttack = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                boolean canMove;
                switch (i) {
                    case 0:
                        dirX = dx1;
                        dirY = dy1;
                        break;
                    case 1:
                        dirX = dx2;
                        dirY = dy2;
                        break;
                    case 2:
                        dirX = dx3;
                        dirY = dy3;
                        break;
                }
                // A candidate needs a passable tile and no active interactable on it. A type-19
                // door with flag 0x2000000 is ignored, as if it were not there.
                canMove = map.isPassable(posX + dirX, posY + dirY);
                if (canMove) {
                    for (Entity e : entities) {
                        if (e.type == 19 && (e.flags & 0x2000000L) != 0) continue;
                        if (e.active && e.posX == posX + dirX && e.posY == posY + dirY) {
                            // A blocking monster whose 0x8000000 flag differs from the player's is
                            // recorded. Once a candidate fails with one recorded, it becomes the
                            // new leader and the method returns before endTurn, so the next
                            // state-10 act deals with it.
                            if (e.type == 1 && (e.flags & 0x8000000L) != (flags & 0x8000000L)) {
                                toAttack.add(e);
                            }
                            canMove = false;
                            break;
                        }
                    }
                }
                // The first free candidate wins; when all three fail, the direction stays zero and
                // the turn still ends without a move.
                if (canMove) break;
                dirX = 0;
                dirY = 0;
                if (!toAttack.isEmpty()) {
                    leader = (Creature) toAttack.get(0);
                    return;
                }
            }
            if (dirX != 0 || dirY != 0) {
                Entity entity = mgr.getEntityAt(posX + dirX, posY + dirY);
                if (entity != null && entity.active) {
                    entity.onInteract(this);
                }
                posX += dirX;
                posY += dirY;
            }
        } else {
            spawnTileX = 0;
            actionState = 9;
        }
        endTurn(false);
    }

    /**
     * Checks every entity within one tile on both axes, the player's own tile included, for hidden
     * type-1 doors and for traps. chance is the chance to miss: a roll of nextIntBelow(100) that
     * is no greater than it finds nothing.
     */
    private void searchNearby() {
        DungeonManager mgr = context.getDungeonManager();
        for (Entity e : mgr.getEntities()) {
            int dx = Math.abs(posX - e.posX);
            int dy = Math.abs(posY - e.posY);
            if (dx > 48 || dy > 48) continue;
            if (e.type == 19) {
                Door door = (Door) e;
                if (door.doorType != 1) continue;
                // Type 6 starts from 66 - level and the others from 75 - level, both clamped at 0.
                // At level 5 a non-type-6 player has chance 70, so only rolls above 70 open the
                // passage.
                int chance = playerType == 6 ? MathUtil.clamp(66 - level, 0, 66) : MathUtil.clamp(75 - level, 0, 75);
                Ring ring = leftRing;
                // A type-18 ring in either hand adds its ringValue to chance, clamped to 0..95; a
                // positive value raises the miss chance.
                if (ring != null && ring.ringType == 18) {
                    chance = MathUtil.clamp(chance + ring.ringValue, 0, 95);
                }
                ring = rightRing;
                if (ring != null && ring.ringType == 18) {
                    chance = MathUtil.clamp(chance + ring.ringValue, 0, 95);
                }
                if (MathUtil.nextIntBelow(100) <= chance) continue;
                context.getSoundManager().playSoundEffect("sound/243699__stonefx__hidden-wall-opening.ogg");
                door.active = false;
                // The secret-door statistic is only counted below depth 0.
                if (mgr.getDepth() > 0) mgr.getStats().recordSecretDoor();
                context.getMessageBox().show("You find a secret passage!", true);
                mgr.getEvents().trigger("hidden_door", false);
            } else if (e.type == 21) {
                Trap trap = (Trap) e;
                // Visible traps and trapType 8 are never rolled for. For the rest the miss chance
                // starts at 95 - level, so a level-1 player needs a roll above 94.
                if (trap.visible || trap.trapType == 8) continue;
                int chance = MathUtil.clamp(95 - level, 0, 95);
                Ring ring = leftRing;
                if (ring != null && ring.ringType == 18) {
                    chance = MathUtil.clamp(chance + ring.ringValue, 0, 95);
                }
                ring = rightRing;
                if (ring != null && ring.ringType == 18) {
                    chance = MathUtil.clamp(chance + ring.ringValue, 0, 95);
                }
                if (MathUtil.nextIntBelow(100) > chance) {
                    trap.reveal();
                    if (mgr.getDepth() > 0) mgr.getStats().recordTrap();
                    MessageBox mb = context.getMessageBox();
                    mb.show("You uncover a trap!", true);
                    mb.setKeepOpen(true);
                    // Finding a trap drops the queued path, so a tap-walk or wander stops short of
                    // it.
                    pendingActions.clear();
                }
            }
        }
    }

    /**
     * Maps the same playerType values as the constructor's switches to the subclass that builds a
     * new character; any other value throws.
     */
    public static Player2 createOfType(int type, ServiceLocator context) {
        switch (type) {
            case 0:
                return new Warrior(context);
            case 1:
                return new Ranger(context);
            case 2:
                return new Mage(context);
            case 3:
                return new NecromancerPlayer(context);
            case 4:
                return new BarbarianPlayer(context);
            case 5:
                return new HunterPlayer(context);
            case 6:
                return new Summoner(context);
            case 7:
                return new ScavengerPlayer(context);
            case 8:
                return new Crusader(context);
        }
        throw new RuntimeException("Player type " + type + " is not valid");
    }

    /**
     * Reads player_type first and hands the whole element to the matching subclass, which runs the
     * XML constructor below; unknown types throw.
     */
    public static Player2 loadFromXml(Element e, ServiceLocator context) {
        int type = XmlUtil.getInt("player_type", e);
        switch (type) {
            case 0:
                return new Warrior(e, context);
            case 1:
                return new Ranger(e, context);
            case 2:
                return new Mage(e, context);
            case 3:
                return new NecromancerPlayer(e, context);
            case 4:
                return new BarbarianPlayer(e, context);
            case 5:
                return new HunterPlayer(e, context);
            case 6:
                return new Summoner(e, context);
            case 7:
                return new ScavengerPlayer(e, context);
            case 8:
                return new Crusader(e, context);
            default:
                throw new RuntimeException("Player type " + type + " is not valid");
        }
    }

    /**
     * Resolves a one-tile step in dirX and dirY: a plain move, swapping places with a flagged
     * monster, a melee lunge, a door bash, or a struggle when grabbed. It also refreshes the view,
     * searches nearby tiles and sets the cooldown. The turn ends here only for an idle move;
     * lunges end it later in act.
     */
    private void moveOrAttack() {
        if (dirX != 0 || dirY != 0) {
            // Flag 8 rerolls the direction on both axes, which can come out as (0, 0), a step in
            // place.
            if ((flags & 8L) != 0L) {
                dirX = MathUtil.nextIntInRange(-1, 1) * 48;
                dirY = MathUtil.nextIntInRange(-1, 1) * 48;
            }
            // Over-encumbered (status 2) blocks the move and returns early, skipping the view
            // update and the cooldown reset at the end.
            if (context.getInventory().getStatus() == 2) {
                context.getMessageBox().show("You are over-encumbered! Drop some items!", true);
                dirX = 0;
                dirY = 0;
                return;
            }
        }
        DungeonManager mgr = context.getDungeonManager();
        mgr.getMap().stepOn(this);
        Entity e = mgr.getEntityAt(posX + dirX, posY + dirY);
        if (e != null && e.active) {
            if (e.type == 1 && ((Monster) e).subType != 999) {
                // A monster with flag 0x8000000 is not attacked: with 0x100 also set it gets a
                // lunge, a grabbed player struggles, and otherwise the two trade places.
                if ((e.flags & 0x8000000L) != 0) {
                    if ((e.flags & 0x100L) != 0) {
                        actionState = 1;
                        moveTicks = 24;
                        attacker = e;
                        spawnFlagX = posX;
                        spawnFlagY = posY;
                        stepX = (e.posX - spawnFlagX) / 48;
                        stepY = (e.posY - spawnFlagY) / 48;
                        pendingActions.clear();
                    } else if (getGrabbedBy() != null) {
                        actionState = 8;
                        moveTicks = 24;
                        attacker = e;
                        spawnFlagX = posX;
                        spawnFlagY = posY;
                        stepX = dirX / 48;
                        stepY = dirY / 48;
                        pendingActions.clear();
                    } else {
                        // The player takes the monster's tile and the monster moves back by the
                        // same offset onto the player's old tile; then whatever getEntityAt
                        // reports at the new position is interacted with.
                        posX += dirX;
                        posY += dirY;
                        e.posX -= dirX;
                        e.posY -= dirY;
                        e = mgr.getEntityAt(posX, posY);
                        if (e != null && e.active) {
                            e.onInteract(this);
                        }
                    }
                } else {
                    // Flag 0x80000 blocks melee and shows the fear message; setAwake(true) clears
                    // that flag. Either way the queued path is dropped.
                    if ((flags & 0x80000L) == 0) {
                        actionState = 1;
                        moveTicks = 24;
                        attacker = e;
                        spawnFlagX = posX;
                        spawnFlagY = posY;
                        stepX = (e.posX - spawnFlagX) / 48;
                        stepY = (e.posY - spawnFlagY) / 48;
                    } else {
                        context.getMessageBox().show("You''re too afraid!", true);
                    }
                    pendingActions.clear();
                }
            } else if (getGrabbedBy() != null) {
                actionState = 8;
                moveTicks = 24;
                attacker = e;
                spawnFlagX = posX;
                spawnFlagY = posY;
                stepX = dirX / 48;
                stepY = dirY / 48;
                pendingActions.clear();
            } else if (e.type == 19 && ((Door) e).canBash) {
                e.onInteract(this);
                if (dirX == 0 && dirY == 0) {
                    actionState = 7;
                    moveTicks = 24;
                    attacker = e;
                    spawnFlagX = posX;
                    spawnFlagY = posY;
                    stepX = (e.posX - spawnFlagX) / 48;
                    stepY = (e.posY - spawnFlagY) / 48;
                    pendingActions.clear();
                }
                posX += dirX;
                posY += dirY;
            } else {
                // Any other entity is interacted with and then walked onto, with whatever
                // direction the interaction left.
                e.onInteract(this);
                posX += dirX;
                posY += dirY;
            }
        } else if (getGrabbedBy() != null) {
            actionState = 8;
            moveTicks = 24;
            attacker = e;
            spawnFlagX = posX;
            spawnFlagY = posY;
            stepX = dirX / 48;
            stepY = dirY / 48;
            pendingActions.clear();
        } else {
            inBed = false;
            mgr.setCanDescend(false);
            mgr.setCanAscend(false);
            posX += dirX;
            posY += dirY;
        }
        mgr.getMap().updateView(posX, posY, mgr.getChests());
        searchNearby();
        // Lunges and struggles set actionState above 0, so they skip endTurn here and end it when
        // act finishes them.
        if (actionState == 0 && (dirX != 0 || dirY != 0)) {
            endTurn(false);
        }
        mgr.centerCamera();
        actionCooldown = 10;
        // A step that came out as (0, 0) drops the rest of the queued path.
        if (dirX == 0 && dirY == 0) {
            pendingActions.clear();
        }
    }

    /**
     * State 10 handler: keeps the chosen leader, lunges at it when adjacent, chases it while
     * visible, and otherwise falls back to wandering (state 9). Flags 0x8 or 0x200 send it to
     * wandering at once.
     */
    private void acquireTarget() {
        if (context.getInventory().getStatus() == 2) {
            endTurn(false);
            return;
        } else if ((flags & 0x208L) != 0) {
            actionState = 9;
            return;
        }
        if (actionCooldown > 0) return;
        actionCooldown = 10;
        // While grabbed, the leader must be the grabber; it is looked up by id, and if no type-1
        // entity has that id the player wanders instead.
        if (getGrabbedBy() != null) {
            if (leader == null || !leader.id.equals(getGrabbedBy())) {
                leader = null;
                for (Entity e : context.getDungeonManager().getEntities()) {
                    if (e.type == 1 && e.id.equals(getGrabbedBy())) {
                        leader = (Creature) e;
                        break;
                    }
                }
            }
            if (leader == null) {
                actionState = 9;
                return;
            }
        }
        if (leader == null || leader.hp <= 0) {
            actionState = 9;
        } else {
            int dx = Math.abs(leader.posX - posX);
            int dy = Math.abs(leader.posY - posY);
            // Adjacent means within 48 pixels on both axes, diagonals included; the lunge aims at
            // the leader's tile and bumpAttack runs when it ends.
            if (dx <= 48 && dy <= 48) {
                actionState = 1;
                attacker = leader;
                spawnFlagX = posX;
                spawnFlagY = posY;
                moveTicks = 24;
                stepX = (attacker.posX - spawnFlagX) / 48;
                stepY = (attacker.posY - spawnFlagY) / 48;
            } else if (canSee(leader)) {
                chaseTarget();
            } else {
                leader = null;
                actionState = 9;
            }
        }
        DungeonManager mgr = context.getDungeonManager();
        mgr.getMap().updateView(posX, posY, mgr.getChests());
        mgr.centerCamera();
    }

    /**
     * Clears leader and, unless flags 0x8 or 0x200 are set, may pick a new one and switch to state
     * 10. A candidate must be alive, active, visible, at most 12 tiles away and reachable by
     * PathChecker, and subType 999 is skipped.
     */
    private void findNearestEnemy() {
        leader = null;
        if ((flags & 0x208L) != 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        for (Monster m : context.getDungeonManager().getEnemies()) {
            if (m.subType == 999) continue;
            int range = (int) (MathUtil.entityDistance(this, m) / 48.0);
            if (m.hp <= 0 || !m.active || !canSee(m) || range > 12 || !PathChecker.canReach(m, this)) {
                continue;
            }
            if (range < min) {
                actionState = 10;
                spawnTileY = 0;
                spawnTileX = 0;
                leader = m;
                // When not grabbed, or when the candidate is the grabber, the loop stops at the
                // first qualifying enemy in getEnemies order. Only while grabbed by another
                // monster does it record min and keep looking for a closer one.
                if (getGrabbedBy() == null || getGrabbedBy().equals(m.id)) {
                    break;
                }
                min = range;
            }
        }
    }

    /**
     * Makes up to 10 random draws from the inventory and returns the first one that is not type 14
     * and not equipped, after removing it. It returns null when all ten draws miss or the
     * inventory is empty.
     */
    public Item pickGraveItem() {
        Inventory inventory = context.getInventory();
        Item item;
        for (int i = 0; i < 10; i++) {
            item = inventory.getRandomItem();
            if (item != null && item.type != 14 && !isEquipped(item)) {
                return inventory.removeItem(item.id, -1);
            }
        }
        return null;
    }

    /**
     * Restores full hp and mp and clears casting, paths and the grab. The floors matter because
     * ring effects can push maxHp below 1 or maxMp below 0.
     */
    public void resurrect() {
        setAnimation("default");
        setGrabbedBy(null);
        currentAction = null;
        activeSpell = null;
        castingSpell = false;
        pendingActions.clear();
        hp = maxHp;
        if (hp < 1) hp = 1;
        mp = maxMp;
        if (mp < 0) mp = 0;
        context.getMessageBox().show("You resurrect", true);
        context.getDungeonManager().getEvents().trigger("died", false);
    }

    /**
     * A targeted spell waits for a fire tap in act, which launches it as a ProjectileSpell in
     * state 3. An untargeted one is centred on the player's tile and goes to state 5, where the
     * next act calls onImpact and then waits in state 6.
     */
    public void beginCast(Spell spell) {
        activeSpell = spell;
        castingSpell = true;
        MessageBox messages = context.getMessageBox();
        if (spell.requiresTarget) {
            targeting = true;
            messages.show("Select the target", false);
        } else {
            spell.tileX = posX;
            spell.tileY = posY;
            messages.show("You cast {0}", true, spell.localizedName);
            actionState = 5;
        }
    }

    /**
     * With curse true the passed item is ignored. One uncursed equipped item is chosen at random:
     * any ring, or any other slot's item that is special. With curse false the passed item is
     * uncursed. Either way its bonuses change sign, so a curse followed by an uncurse restores
     * them; a bonusHit of +3 becomes -3 and then +3 again.
     */
    @Override
    public void dropItem(Item drop, boolean curse) {
        if (curse) {
            List<Item> list = new ArrayList<>();
            // mapTile is the slot saved as armour_id and rebuilt as Armour in the XML constructor.
            if (mapTile != null && mapTile.special && !mapTile.cursed) {
                list.add(mapTile);
            }
            if (shield != null && shield.special && !shield.cursed) {
                list.add(shield);
            }
            if (gloves != null && gloves.special && !gloves.cursed) {
                list.add(gloves);
            }
            if (boots != null && boots.special && !boots.cursed) {
                list.add(boots);
            }
            if (helm != null && helm.special && !helm.cursed) {
                list.add(helm);
            }
            if (template != null && template.special && !template.cursed) {
                list.add(template);
            }
            if (offhandWeapon != null && offhandWeapon.special && !offhandWeapon.cursed) {
                list.add(offhandWeapon);
            }
            if (projectileWeapon != null && projectileWeapon.special && !projectileWeapon.cursed) {
                list.add(projectileWeapon);
            }
            if (leftRing != null && !leftRing.cursed) {
                list.add(leftRing);
            }
            if (rightRing != null && !rightRing.cursed) {
                list.add(rightRing);
            }
            if (!list.isEmpty()) {
                MathUtil.shuffleList(list);
                drop = list.get(0);
            } else {
                drop = null;
            }
        }
        if (drop != null) {
            if (curse) {
                // Flag 4 is set before the ring branch re-applies the ring. That keeps
                // applyItemEffect from adding a CurseEffect for a curse put on here.
                drop.flags |= 4L;
                context.getMessageBox().show("Your {0} is cursed!", false, RandomText.decapitalize(drop.title));
                context.getDungeonManager().getEvents().trigger("item_curse", false);
            } else {
                drop.flags &= ~4L;
            }
            drop.cursed = curse;
            // Types 3 and 15 are weapons and 7 is a ring; any other type is cast to Armour.
            switch (drop.type) {
                case 3:
                case 15:
                    Weapon weapon = (Weapon) drop;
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
                    weapon.subTypeDamage *= -1;
                    ItemFactory.nameWeapon(weapon);
                    break;
                case 7:
                    Ring ring = (Ring) drop;
                    // The ring's effect is taken off at its old value and put back at the negated
                    // one, so stats such as maxHp or speed follow the new sign.
                    applyItemEffect(ring, false);
                    ring.ringValue *= -1;
                    if (ring.identified) {
                        ItemFactory.describeRing(ring);
                    }
                    applyItemEffect(ring, true);
                    break;
                default:
                    Armour armour = (Armour) drop;
                    armour.bonusDodge *= -1;
                    armour.bonusElement *= -1;
                    ItemFactory.nameArmour(armour);
                    break;
            }
        }
    }

    /**
     * Adds the skin and sex suffixes to the property file name before reloading the sprite
     * properties; with cheats on, strength is pinned at Integer.MAX_VALUE, which applyItemEffect
     * then leaves alone.
     */
    public void setAppearance(boolean darkSkin, boolean female) {
        this.darkSkin = darkSkin;
        this.female = female;
        propertyFileName += (darkSkin ? "_dark" : "") + (female ? "_female" : "");
        loadProperties();
        if (context.getGameState().isCheatsEnabled()) {
            strength = Integer.MAX_VALUE;
        }
    }

    /**
     * Spends one escape flag: 0x400000 casts teleport, checked first, and otherwise 0x200000 casts
     * blink, each clearing its flag. The spell fires on the player's own tile, state 6 waits for
     * it to finish, and queueFirst puts the player first in the turn queue.
     */
    @Override
    public void onKilled() {
        String spellName = null;
        if ((flags & 0x400000L) != 0) {
            flags &= ~0x400000L;
            spellName = "teleport";
        } else if ((flags & 0x200000L) != 0) {
            flags &= ~0x200000L;
            spellName = "blink";
        }
        activeSpell = context.getSpellBook().getSpell(spellName);
        activeSpell.attach(this);
        activeSpell.tileX = posX;
        activeSpell.tileY = posY;
        castingSpell = true;
        activeSpell.onImpact();
        actionState = 6;
        turnDone = false;
        context.getDungeonManager().queueFirst(this);
    }

    @Override
    public void attackEntity(Creature target, int sideX, int sideY) {
        damage(target, sideX, sideY);
        // A spell projectile in flight (state 3) is still updated by act, so currentAction is kept
        // for it.
        if (actionState != 3) {
            currentAction = null;
        }
    }

    /**
     * Promotes the offhand weapon to the main slot, or hands out fresh fists when there is none.
     */
    public void equipWeapon() {
        if (offhandWeapon != null) {
            template = offhandWeapon;
            offhandWeapon = null;
        } else {
            template = ItemFactory.makeFists(context);
        }
    }

    /**
     * true sets flag 0x200000000, the auto-fight mode that clearTurnDone, isTurnDone and act read,
     * and clears the fear flag 0x80000. false clears it, and takeTurn drops the queued path.
     */
    @Override
    public void setAwake(boolean value) {
        MessageBox mb = context.getMessageBox();
        if (value) {
            flags |= 0x200000000L;
            flags &= ~0x80000L;
            mb.show("You become enraged", false);
            mb.setKeepOpen(true);
        } else {
            flags &= ~0x200000000L;
            takeTurn();
            if (hp > 0) {
                context.getMessageBox().show("You calm down", false);
            }
        }
    }

    /**
     * Resting sets flag 0x100 and state 4, which markTurnDone uses for fast regeneration. In bed,
     * status effect 13 is removed first. Stopping removes status effect 20 and returns to idle.
     */
    public void setResting(boolean value) {
        if (value) {
            flags |= 0x100L;
            actionState = 4;
            setAnimation(inBed ? "bed" : "resting");
            if (inBed) removeStatusEffect(13);
            addStatusEffect(new SleepEffect2(this));
        } else {
            removeStatusEffect(20);
            flags &= ~0x100L;
            actionState = 0;
            setAnimation("default");
        }
    }

    /**
     * Applies a ring's effect when value is true and removes it when false. Numeric rings add or
     * subtract ringValue; flag rings set or clear one bit.
     */
    public void applyItemEffect(Ring ring, boolean value) {
        int mod;
        if (value) {
            mod = 1;
        } else {
            mod = -1;
        }
        boolean dupe = false;
        // dupe means the other hand holds a different ring of the same type, so removing one flag
        // ring leaves the flag set.
        if ((leftRing != null
                && !leftRing.id.equals(ring.id)
                && leftRing.ringType == ring.ringType)
                || (
                rightRing != null
                        && !rightRing.id.equals(ring.id)
                        && rightRing.ringType == ring.ringType)) {
            dupe = true;
        }
        // A cursed ring put on without flag 4 gets a CurseEffect; dropItem sets flag 4 first, so
        // its own curses never add one.
        if (ring.cursed && value && (ring.flags & 4L) == 0L) {
            addStatusEffect(new CurseEffect(this));
        }
        switch (ring.ringType) {
            case 2:
                speed += ring.ringValue * mod;
                if (ring.ringValue > 0 && value) {
                    context.getDungeonManager().getStats().unlockAward("gotta_go_fast");
                }
                break;
            case 3:
                maxHp += ring.ringValue * mod;
                // For example, taking off a +5 health ring at 20 of 20 hp leaves maxHp 15 and
                // clamps hp to 15; hp is also floored at 1.
                if (hp > maxHp) hp = maxHp;
                if (hp < 1) hp = 1;
                break;
            case 4:
                maxMp += ring.ringValue * mod;
                if (mp > maxMp) mp = maxMp;
                if (mp < 0) mp = 0;
                break;
            case 5:
                // A cursed type-5 ring turns the light off and wakes the level's enemies while
                // worn, undoing both when removed. An uncursed one sets flag 0x40 instead.
                if (ring.cursed) {
                    lightOn = value;
                    context.getDungeonManager().setEnemiesAwake(value);
                } else {
                    if (value) {
                        flags |= 0x40L;
                    } else if (!dupe) {
                        flags &= ~0x40L;
                    }
                }
                break;
            case 6:
                // Skipped under cheats, where strength stays at Integer.MAX_VALUE; otherwise the
                // inventory's encumbrance is recomputed for the new strength.
                if (!context.getGameState().isCheatsEnabled()) {
                    strength += ring.ringValue * mod;
                    context.getInventory().updateEncumbrance();
                }
                break;
            case 8:
                // A cursed ring of this type and the ones below has no effect at all.
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x4000L;
                    } else if (!dupe) {
                        flags &= ~0x4000L;
                    }
                }
                break;
            case 9:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x2000L;
                    } else if (!dupe) {
                        flags &= ~0x2000L;
                    }
                }
                break;
            case 10:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x800L;
                    } else if (!dupe) {
                        flags &= ~0x800L;
                    }
                }
                break;
            case 11:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x8000L;
                    } else if (!dupe) {
                        flags &= ~0x8000L;
                    }
                }
                break;
            case 12:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x1000L;
                    } else if (!dupe) {
                        flags &= ~0x1000L;
                    }
                }
                break;
            case 13:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x100000L;
                    } else if (!dupe) {
                        flags &= ~0x100000L;
                    }
                }
                break;
            case 15:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x1000000L;
                    } else if (!dupe) {
                        flags &= ~0x1000000L;
                    }
                }
                break;
            case 16:
                if (!ring.cursed) {
                    if (value) {
                        flags |= 0x10000000L;
                    } else if (!dupe) {
                        flags &= ~0x10000000L;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void identifyScroll(String spellName) {
        // Dropping the random label means a later getScrollName for this spell would roll a new
        // one.
        unidentifiedScrollNames.remove(spellName);
        identifiedScrollNames.add(spellName);
    }

    public void beginTargeting(ThrowingWeapon weapon) {
        wandTargeting = true;
        targeting = true;
        pendingTargetItem = weapon;
        context.getMessageBox().show("Select the target", false);
    }

    /**
     * State 11 marks the player as looting, so isTurnDone keeps the turn open while a background
     * thread loads the grave's items into graveItems under its lock. Success or an already
     * pillaged grave returns to idle; any other GameException leaves state 12, logs the error and
     * marks the grave as a player grave.
     */
    public void lootGrave(Grave g) {
        actionState = 11;
        Thread t = new Thread() {
            @Override
            public void run() {
                synchronized (graveItems) {
                    DungeonManager mgr = context.getDungeonManager();
                    GameState session = mgr.getSession();
                    mgr.getEvents();
                    String playerId = session.getPlayerId();
                    try {
                        graveItems.addAll(context.getScriptEngine().loadGrave(playerId, g.id));
                        actionState = 0;
                    } catch (PillagedException e) {
                        actionState = 0;
                        context.getMessageBox().show("This grave has already been pillaged!", true);
                    } catch (GameException e) {
                        actionState = 12;
                        context.getLogBuffer().logException(e);
                    }
                    g.setPlayerGrave(actionState == 12);
                }
            }
        };
        t.start();
    }

    /**
     * Spawns every grave item on the player's tile, then empties the list, returns to idle and
     * ends the turn. Equipment types are spawned unidentified. Potions and scrolls are renamed so
     * their titles match what this player has identified. Every other type comes back identified.
     */
    public void dropGraveItems() {
        EntityFactory factory = context.getEntityFactory();
        for (Item item : graveItems) {
            switch (item.type) {
                case 2:
                case 3:
                case 4:
                case 7:
                case 15:
                case 17:
                    item.identified = false;
                    break;
                case 12:
                    item.identified = false;
                    ItemFactory.namePotion((Potion) item);
                    break;
                case 13:
                    item.identified = false;
                    Scroll scroll = (Scroll) item;
                    // The scroll's description depends on whether this player has identified its
                    // spell, and unknown spells get this player's random label.
                    ItemFactory.describeScroll(scroll, hasIdentifiedScroll(scroll.spellName), this);
                    break;
                case 23:
                case 24:
                case 25:
                    item.identified = false;
                    break;
                default:
                    item.identified = true;
                    break;
            }
            item.posX = posX;
            item.posY = posY;
            factory.spawnEntity(item);
        }
        graveItems.clear();
        actionState = 0;
        endTurn(false);
    }

    /**
     * Type 4 ignores worn armour: each bonus equals level and armourClass is set to 3 times level,
     * so level 5 gives 5, 5, 5 and 15. Every other type sums bonusElement per element over the
     * five armour slots and leaves armourClass unchanged.
     */
    public void updateArmourBonuses() {
        armourBonusOne = 0;
        armourBonusTwo = 0;
        armourBonusThree = 0;
        if (playerType == 4) {
            armourBonusOne = level;
            armourBonusTwo = level;
            armourBonusThree = level;
            armourClass = 3 * level;
            return;
        }
        Armour[] items = new Armour[]{mapTile, shield, helm, gloves, boots};
        for (Armour armour : items) {
            if (armour != null) {
                if (armour.element == 1) {
                    armourBonusOne += armour.bonusElement;
                }
                if (armour.element == 2) {
                    armourBonusTwo += armour.bonusElement;
                }
                if (armour.element == 3) {
                    armourBonusThree += armour.bonusElement;
                }
            }
        }
    }

    /**
     * Bookkeeping after the player hits a monster. A dead one gets the kill message and onKill,
     * and in auto-fight mode a new target is chosen. A living one is provoked and loses flag
     * 0x8000000, so moveOrAttack stops swapping places with it.
     */
    protected void attackEnemy(Monster e) {
        int dx = Math.abs(e.posX - posX);
        int dy = Math.abs(e.posY - posY);
        if (e.hp <= 0) {
            MessageBox mb = context.getMessageBox();
            if (!canSee(e)) {
                mb.show("You kill it", true);
            } else {
                mb.show("You kill {0}", true, e.title);
            }
            onKill(e);
            if ((flags & 0x200000000L) != 0) {
                findNearestEnemy();
            }
        } else {
            int state = e.state;
            // && binds tighter than ||, so the adjacency test only applies to state 2: a monster
            // in state 0, 1 or 3 is always provoked, and one in state 2 only when adjacent.
            if (state == 0 || state == 1 || state == 3 || state == 2 && dx <= 48 && dy <= 48) {
                e.takeTurn();
                e.leader = this;
                e.state = 2;
            }
            e.flags &= ~0x8000000L;
        }
    }

    /**
     * Regenerates at the end of each turn while alive. Each gain is a thirtieth of the maximum, at
     * least 1, so maxHp 90 gains 3 at a time. Resting heals hp every 3 turns and mp every 4 up to
     * full, then stops resting. Otherwise hp comes back every 15 turns and mp every 20, and only
     * up to a third of the maximum.
     */
    @Override
    public void markTurnDone() {
        super.markTurnDone();
        if (hp > 0) {
            int maxIncrement = maxHp / 30;
            if (maxIncrement == 0) maxIncrement = 1;
            int mpIncrement = maxMp / 30;
            if (mpIncrement == 0) mpIncrement = 1;
            if (actionState == 4) {
                healthRegenTimer--;
                if (healthRegenTimer <= 0) {
                    healthRegenTimer = 3;
                    if (hp < maxHp) {
                        hp += maxIncrement;
                        if (hp >= maxHp) {
                            hp = maxHp;
                        }
                    }
                }
                energyRegenTimer--;
                if (energyRegenTimer <= 0) {
                    energyRegenTimer = 4;
                    if (mp < maxMp) {
                        mp += mpIncrement;
                        if (mp >= maxMp) {
                            mp = maxMp;
                        }
                    }
                }
                if (hp >= maxHp && mp >= maxMp) {
                    hp = maxHp;
                    mp = maxMp;
                    setResting(false);
                    context.getMessageBox().show("You are fully rested", true);
                }
            } else {
                // Outside auto-fight mode any state other than resting goes back to idle once the
                // turn is done.
                if ((flags & 0x200000000L) == 0) {
                    actionState = 0;
                }
                // Flag 2 stops passive hp regeneration; mp keeps coming back. With maxHp 90, hp
                // below 30 gains 3 every 15 turns and stops at 30.
                if ((flags & 2L) == 0) {
                    healthRegenTimer--;
                    if (healthRegenTimer <= 0) {
                        healthRegenTimer = 15;
                        if (hp < maxHp / 3) {
                            hp += maxIncrement;
                            if (hp >= maxHp / 3) {
                                hp = maxHp / 3;
                            }
                        }
                    }
                }
                energyRegenTimer--;
                if (energyRegenTimer <= 0) {
                    energyRegenTimer = 20;
                    if (mp < maxMp / 3) {
                        mp += mpIncrement;
                        if (mp >= maxMp / 3) {
                            mp = maxMp / 3;
                        }
                    }
                }
            }
            // The "health" event fires on every finished turn at or below 25 percent, not just
            // once.
            int percent = hp * 100 / maxHp;
            if (percent <= 25) {
                context.getDungeonManager().getEvents().trigger("health", false);
            }
        }
    }

    @Override
    public void clearTurnDone() {
        super.clearTurnDone();
        // In auto-fight mode each new turn starts by wandering unless the player is already
        // wandering or chasing.
        if ((flags & 0x200000000L) != 0
                && actionState != 9
                && actionState != 10) {
            actionState = 9;
        }
    }

    /**
     * Runs once per tick. A pending counter-lunge comes first, then the next step of a queued
     * path, then the handler for actionState. The default case reads touch and key input when
     * idle.
     */
    @Override
    public void act() {
        MessageBox messages = context.getMessageBox();
        InputState input = messages.getPosition();
        // Flag 0x40000 is consumed here: with flag 0x20 set, or when dead, the turn just ends;
        // otherwise a melee lunge at attacker starts.
        if ((flags & 0x40000L) != 0) {
            flags &= ~0x40000L;
            if ((flags & 0x20L) != 0 || hp <= 0) {
                endTurn(false);
            } else {
                actionState = 1;
                moveTicks = 24;
                spawnFlagX = posX;
                spawnFlagY = posY;
                Entity e = attacker;
                stepX = (e.posX - spawnFlagX) / 48;
                stepY = (e.posY - spawnFlagY) / 48;
                return;
            }
            return;
        }
        actionCooldown--;
        if (actionCooldown < 0) {
            actionCooldown = 0;
        }
        // A queued path advances only outside auto-fight mode and once the cooldown is 0.
        // moveOrAttack resets it to 10, so a tap-walk takes one tile every 10 ticks.
        if ((flags & 0x200000000L) == 0 && actionCooldown == 0 && !pendingActions.isEmpty()) {
            Point step = pendingActions.remove(0);
            dirX = step.x - posX;
            dirY = step.y - posY;
            if (dirX != 0) {
                dirX = dirX < 0 ? -48 : 48;
            }
            if (dirY != 0) {
                dirY = dirY < 0 ? -48 : 48;
            }
            moveOrAttack();
        } else {
            switch (actionState) {
                case 1:
                    if (moveTicks > 0) {
                        // Eight ticks of 3 pixels carry the sprite 24 pixels towards the target;
                        // then it snaps back and the hit is resolved.
                        posX += stepX * 3;
                        posY += stepY * 3;
                        moveTicks -= 3;
                    } else {
                        posX = spawnFlagX;
                        posY = spawnFlagY;
                        dirX = 0;
                        dirY = 0;
                        bumpAttack((Creature) attacker);
                        endTurn(true);
                    }
                    break;
                case 2:
                    currentAction.update();
                    if (!currentAction.alive) {
                        // The turn ends once the projectile is gone, passing whether it finished
                        // in state 1.
                        endTurn(currentAction.state == 1);
                        currentAction = null;
                    } else if (currentAction.target != null && currentAction.state == 0) {
                        if (currentAction.target.type == 1 || currentAction.target.type == 0) {
                            Weapon weapon = template;
                            template = currentAction.projectileType;
                            resolveSpell((Creature) currentAction.target);
                            template = weapon;
                        }
                    }
                    break;
                case 3:
                    currentAction.update();
                    if (currentAction != null && !currentAction.alive) {
                        actionState = 6;
                    }
                    break;
                case 4:
                    // -500 on both touch coordinates means no touch, so any real touch stops
                    // resting; otherwise each tick of rest ends a turn.
                    if (input.touchX != -500 && input.touchY != -500) {
                        setResting(false);
                        messages.reset();
                        break;
                    }
                    messages.show("Resting (tap to stop)", true);
                    endTurn(false);
                    break;
                case 5:
                    activeSpell.onImpact();
                    actionState = 6;
                    break;
                case 6:
                    if (activeSpell.isReady()) {
                        currentAction = null;
                        activeSpell = null;
                        castingSpell = false;
                        endTurn(true);
                    }
                    break;
                case 7:
                    if (moveTicks > 0) {
                        posX += stepX * 3;
                        posY += stepY * 3;
                        moveTicks -= 3;
                    } else {
                        posX = spawnFlagX;
                        posY = spawnFlagY;
                        dirX = 0;
                        dirY = 0;
                        bashDoor((Door) attacker);
                        endTurn(true);
                    }
                    break;
                case 8:
                    if (moveTicks > 0) {
                        posX += stepX * 3;
                        posY += stepY * 3;
                        moveTicks -= 3;
                    } else {
                        posX = spawnFlagX;
                        posY = spawnFlagY;
                        dirX = 0;
                        dirY = 0;
                        messages.show("You fail to break free!", true);
                        endTurn(true);
                    }
                    break;
                case 9:
                    autoWalk();
                    break;
                case 10:
                    acquireTarget();
                    break;
                default:
                    DungeonManager mgr = context.getDungeonManager();
                    if (input.tapped) {
                        // Screen coordinates plus the map offset give world pixels, which snap
                        // down to the 48-pixel grid. A touch at world x 130 lands on tile x 96.
                        int worldX = input.touchX + mgr.getMap().getOffsetX();
                        int worldY = input.touchY + mgr.getMap().getOffsetY();
                        int atomX = worldX / 48;
                        int atomY = worldY / 48;
                        atomX *= 48;
                        atomY *= 48;
                        int moveX = atomX - posX;
                        int moveY = atomY - posY;
                        int distX = Math.abs(moveX);
                        int distY = Math.abs(moveY);
                        // A tap more than one tile away on a passable tile plans an A* path and
                        // returns. The queued-path branch above then walks it. A nearer tap
                        // becomes a one-tile direction.
                        if (distX > 48 || distY > 48) {
                            if (mgr.getMap().isPassable(atomX, atomY)) {
                                pendingActions = AStarPathfinder.findPath(posX, posY, atomX, atomY, this, context.getDungeonManager());
                                getGrabbedBy();
                                return;
                            }
                        } else {
                            dirX = 0;
                            dirY = 0;
                            if (moveX != 0) {
                                dirX = moveX < 0 ? -48 : 48;
                            }
                            if (moveY != 0) {
                                dirY = moveY < 0 ? -48 : 48;
                            }
                        }
                    }
                    // Direction keys override a tap direction on their own axis.
                    if (input.left) {
                        dirX = -48;
                    } else if (input.right) {
                        dirX = 48;
                    }
                    if (input.up) {
                        dirY = -48;
                    } else if (input.down) {
                        dirY = 48;
                    }
                    if (markerShown && !input.search) {
                        context.getMessageRenderer().setMarker(-1, -1);
                        markerShown = false;
                    } else if (input.search) {
                        if (!markerShown && context.getSettings().isShowSearchIcon()) {
                            context.getMessageRenderer().setMarker(posX + 24, posY + 24);
                            markerShown = true;
                        }
                        // A search also interacts with a non-monster entity at the tile the
                        // current direction points to, or the player's own tile when there is no
                        // direction.
                        if (actionCooldown == 0) {
                            messages.show("Searching...", true);
                            Entity e = mgr.getEntityAt(posX + dirX, posY + dirY);
                            if (e != null && e.type != 1) {
                                e.onInteract(this);
                            }
                            actionCooldown = 10;
                            searchNearby();
                            endTurn(false);
                        }
                    } else if (input.rest) {
                        Inventory inventory = context.getInventory();
                        // Resting needs an item of type 18: the first one is dropped from the
                        // inventory and the turn ends in state 4.
                        List<Item> beds = inventory.getItemsByType(18);
                        if (!beds.isEmpty()) {
                            inventory.dropItem(beds.get(0).id);
                            actionState = 4;
                            endTurn(false);
                        }
                    } else if (dirX == 0 && dirY == 0 || actionCooldown != 0) {
                        if (input.fire) {
                            int startX = posX;
                            int startY = posY;
                            int worldTargetX = input.touchX + mgr.getMap().getOffsetX();
                            int worldTargetY = input.touchY + mgr.getMap().getOffsetY();
                            int endX = (worldTargetX / 48) * 48;
                            int endY = (worldTargetY / 48) * 48;
                            if (castingSpell) {
                                messages.show("You cast {0}", true, activeSpell.localizedName);
                                currentAction = new ProjectileSpell(this, activeSpell, startX, startY, endX, endY);
                                mgr.setLevelInfo(currentAction);
                                actionState = 3;
                                // A spell with its own hitSound gets no default sound here;
                                // ProjectileSpell plays that sound at the hit.
                                if (activeSpell.hitSound == null) {
                                    context.getSoundManager().playSoundEffect("sound/Spell_01.ogg");
                                }
                            } else if (wandTargeting) {
                                wandTargeting = false;
                                currentAction = new FallingProjectile(pendingTargetItem.ammoPropertyFileName, this, pendingTargetItem, startX, startY, endX, endY);
                                mgr.setLevelInfo(currentAction);
                                actionState = 2;
                                if (pendingTargetItem.projectileSound.length() != 0) {
                                    context.getSoundManager().playSoundEffect(pendingTargetItem.projectileSound);
                                } else {
                                    context.getSoundManager().playSoundEffect("sound/186950__cannonfx__toy-cannon-shot.ogg");
                                }
                            } else if (projectileWeapon != null && projectileWeapon.use()) {
                                // A type-17 weapon casts its staff spell as a ProjectileSpell.
                                // ammoType -1 launches a Fireball from the player's position.
                                // Anything else fires a SeekingProjectile with its sound, or the
                                // default shot sound when that sound is empty.
                                if (projectileWeapon.type == 17) {
                                    activeSpell = context.getSpellBook().getSpell(((Staff) projectileWeapon).staffSpell);
                                    activeSpell.attach(this);
                                    messages.show("You cast {0}", true, activeSpell.localizedName);
                                    currentAction = new ProjectileSpell(this, activeSpell, startX, startY, endX, endY);
                                    mgr.setLevelInfo(currentAction);
                                    actionState = 3;
                                } else if (projectileWeapon.ammoType == -1) {
                                    currentAction = new Fireball(projectileWeapon.ammoPropertyFileName, this, projectileWeapon, posX, posY, endX, endY);
                                    mgr.setLevelInfo(currentAction);
                                    actionState = 2;
                                } else {
                                    currentAction = new SeekingProjectile(projectileWeapon.ammoPropertyFileName, this, projectileWeapon, startX, startY, endX, endY);
                                    mgr.setLevelInfo(currentAction);
                                    actionState = 2;
                                    if (projectileWeapon.projectileSound.length() != 0) {
                                        context.getSoundManager().playSoundEffect(projectileWeapon.projectileSound);
                                    } else {
                                        context.getSoundManager().playSoundEffect("sound/186950__cannonfx__toy-cannon-shot.ogg");
                                    }
                                }
                            }
                            targeting = false;
                        }
                    } else {
                        moveOrAttack();
                    }
                    // The direction is cleared after every idle tick, so a key press yields one
                    // step per act that reads it.
                    dirX = 0;
                    dirY = 0;
                    break;
            }
        }
    }

    @Override
    public void onStatusEffectRemoved(StatusEffect effect) {
        // Treats the end of a fatal status effect as death. The player is marked dying, effects
        // are cleared, a pending counter-lunge is cancelled and the death is counted. The grave
        // inscription follows the effect: type 16 burning, type 8 poison, anything else a plain
        // one. A null effect makes no grave.
        setAnimation("dying");
        hp = 0;
        clearStatusEffects();
        flags &= ~0x40000L;
        deaths++;
        context.getDungeonManager().getStats().recordDeath();
        if (effect != null) {
            switch (effect.type) {
                case 16:
                    createGrave("They burned to death");
                    break;
                case 8:
                    createGrave("Killed by poisoning");
                    break;
                default:
                    createGrave("Rest in peace");
                    break;
            }
        }
    }

    @Override
    public void endTurn(boolean value) {
        super.endTurn(value);
        // Every finished turn cancels the pending end-of-turn-after-menu request.
        endTurnAfterMenu = false;
    }

    // Names the screens, the save and the level generator use for the members above.

    public void applyEquipmentChanges(boolean value) { endTurn(value); }

    /**
     * Same as equipWeapon: the offhand weapon is promoted or fists are made.
     */
    public void removeWeapon() { equipWeapon(); }

    public void onRingEquipped(Ring ring, boolean value) { applyItemEffect(ring, value); }

    public void recalculateStats() { updateArmourBonuses(); }

    /**
     * Returns whatever the inventory reports as its usable items.
     */
    public List<Item> getCursedItems() { return context.getInventory().getUsableItems(); }

    /**
     * Returns whatever the inventory reports as its unequipped items.
     */
    public List<Item> getUnidentifiedItems() { return context.getInventory().getUnequippedItems(); }

    /**
     * recordKill and setDefeatedUnique both go through addDefeatedUnique, so each non-boss call
     * raises uniqueCount even when the id is already in the set.
     */
    public void recordKill(String uniqueId, boolean boss) { addDefeatedUnique(uniqueId, boss); }

    public void setDefeatedUnique(String uniqueId, boolean boss) { addDefeatedUnique(uniqueId, boss); }

    /**
     * The save text is the same fragment toSaveString builds.
     */
    public String toXml() { return toSaveString(); }

    /**
     * Bumping into the player does nothing.
     */
    @Override
    public void onInteract(Entity e) {
    }

    @Override
    public void damage(Creature target, int sideX, int sideY) {
        // Also what the player's area weapons (Fireball) do to each creature they catch.
        Combat.applyProjectileHit(this, target, sideX, sideY);
        // Only monsters get the kill handling and provoking in attackEnemy.
        if (target.type == 1) {
            attackEnemy((Monster) target);
        }
    }

    /**
     * Gives each spell a stable random label of at most 18 characters, rolling until one fits and
     * keeping it for the rest of the game and in the save.
     */
    public String getScrollName(String spellName) {
        String name = unidentifiedScrollNames.get(spellName);
        if (name == null) {
            while (true) {
                name = RandomText.randomText();
                if (name.length() <= 18) break;
            }
            unidentifiedScrollNames.put(spellName, name);
        }
        return name;
    }

    /**
     * A looting player (states 11 and 12) is never done. In auto-fight mode a finished melee lunge
     * turns back into chasing. Otherwise a finished turn resets to idle, except while resting.
     */
    @Override
    public boolean isTurnDone() {
        if (turnDone) {
            if (isLooting()) return false;
            if ((flags & 0x200000000L) != 0) {
                if (actionState == 1) {
                    actionState = 10;
                }
            } else if (actionState != 4) {
                actionState = 0;
            }
        }
        return turnDone;
    }

    /**
     * Matches by item id across all ten equipment slots, so an item counts as equipped if any slot
     * holds an item with its id.
     */
    public boolean isEquipped(Item item) {
        return (template != null && template.id.equals(item.id))
                || (offhandWeapon != null && offhandWeapon.id.equals(item.id))
                || (projectileWeapon != null && projectileWeapon.id.equals(item.id))
                || (mapTile != null && mapTile.id.equals(item.id))
                || (shield != null && shield.id.equals(item.id))
                || (helm != null && helm.id.equals(item.id))
                || (boots != null && boots.id.equals(item.id))
                || (gloves != null && gloves.id.equals(item.id))
                || (leftRing != null && leftRing.id.equals(item.id))
                || (rightRing != null && rightRing.id.equals(item.id));
    }

    /**
     * Appends this class's fields to the Creature fragment. The XML constructor reads each back by
     * its tag name. Equipment is saved only as ids and is resolved against the inventory on load.
     * The main weapon is written even when no other slot is, and the optional slots only when
     * filled.
     */
    @Override
    public String toSaveString() {
        StringBuilder buf = new StringBuilder();
        buf.append(super.toSaveString());
        buf.append(XmlUtil.longElement(playerType, "player_type"));
        buf.append(XmlUtil.booleanElement(darkSkin, "dark_skin"));
        buf.append(XmlUtil.booleanElement(female, "female"));
        buf.append(XmlUtil.longElement(money, "money"));
        buf.append(XmlUtil.longElement(skillPoints, "skill_points"));
        buf.append(XmlUtil.longElement(strength, "strength"));
        buf.append(XmlUtil.longElement(deaths, "deaths"));
        buf.append(XmlUtil.longElement(kills, "kills"));
        buf.append(XmlUtil.longElement(shopSpend, "shop_spend"));
        buf.append(XmlUtil.longElement(defeatedBosses, "defeated_bosses"));
        buf.append(XmlUtil.longElement(uniqueCount, "unique_count"));
        buf.append(XmlUtil.longElement(deepestFloor, "deepest_floor"));
        buf.append(XmlUtil.element(graveId, "grave_id"));
        buf.append(XmlUtil.longElement(graveFloor, "grave_floor"));
        // Only the inscription is escaped here.
        buf.append(XmlUtil.element(XmlUtil.escapeXml(graveInscription), "grave_inscription"));
        buf.append(XmlUtil.booleanElement(endTurnAfterMenu, "end_turn_after_menu"));
        buf.append("<grave_items>");
        for (Item item : graveItems) {
            buf.append(item.toSaveString());
        }
        buf.append("</grave_items>");
        if (mapTile != null) buf.append(XmlUtil.element(mapTile.id, "armour_id"));
        if (helm != null) buf.append(XmlUtil.element(helm.id, "helm_id"));
        if (boots != null) buf.append(XmlUtil.element(boots.id, "boots_id"));
        if (gloves != null) buf.append(XmlUtil.element(gloves.id, "gloves_id"));
        if (shield != null) buf.append(XmlUtil.element(shield.id, "shield_id"));
        buf.append(XmlUtil.element(template.id, "weapon_id"));
        if (projectileWeapon != null) {
            buf.append(XmlUtil.element(projectileWeapon.id, "projectile_weapon_id"));
        }
        if (offhandWeapon != null) buf.append(XmlUtil.element(offhandWeapon.id, "weapon2_id"));
        if (leftRing != null) buf.append(XmlUtil.element(leftRing.id, "left_hand_ring_id"));
        if (rightRing != null) buf.append(XmlUtil.element(rightRing.id, "right_hand_ring_id"));
        buf.append("<identified_potions>");
        for (Integer potion : identifiedPotions) {
            buf.append(XmlUtil.longElement(potion, "identified_potion"));
        }
        buf.append("</identified_potions>");
        buf.append("<unidentified_scrolls>");
        for (String spell : unidentifiedScrollNames.keySet()) {
            buf.append("<scroll>");
            buf.append(XmlUtil.element(spell, "spell_name"));
            buf.append(XmlUtil.element(unidentifiedScrollNames.get(spell), "random_name"));
            buf.append("</scroll>");
        }
        buf.append("</unidentified_scrolls>");
        buf.append("<identified_scrolls>");
        for (String spell : identifiedScrollNames) {
            buf.append("<scroll>");
            buf.append(XmlUtil.element(spell, "spell_name"));
            buf.append("</scroll>");
        }
        buf.append("</identified_scrolls>");
        buf.append("<defeated_uniques>");
        for (String unique : defeatedUniques) {
            buf.append(XmlUtil.element(unique, "defeated_unique"));
        }
        buf.append("</defeated_uniques>");
        return buf.toString();
    }

    /**
     * The base stat values each subclass supplies.
     */
    public abstract int getBaseDamage();

    public abstract int getBaseArmour();

    public abstract int getBaseMagic();

    public abstract int getBaseAccuracy();

    public abstract int getBaseSpeed();

    /**
     * Only the highest tier reached is unlocked per call, so a jump from 4,000 to 60,000 spent
     * unlocks spend_50000 alone.
     */
    public void addSpentMoney(int amount) {
        shopSpend += amount;
        DungeonManager mgr = context.getDungeonManager();
        if (shopSpend >= 100000) {
            mgr.getStats().unlockAward("spend_100000");
        } else if (shopSpend >= 50000) {
            mgr.getStats().unlockAward("spend_50000");
        } else if (shopSpend >= 25000) {
            mgr.getStats().unlockAward("spend_25000");
        } else if (shopSpend >= 10000) {
            mgr.getStats().unlockAward("spend_10000");
        } else if (shopSpend >= 5000) {
            mgr.getStats().unlockAward("spend_5000");
        }
    }

    /**
     * Salvage adds to money without the money awards or clamping of addMoney; the award depends on
     * the single amount being over 1000.
     */
    public void addSalvagedMoney(int amount) {
        money += amount;
        if (amount > 1000) {
            context.getDungeonManager().getStats().unlockAward("recovered_1000");
        }
    }

    /**
     * Awards are checked before negative totals are clamped to 0. Only gains are recorded in the
     * statistics: money 30 plus -50 gives 0 and records nothing.
     */
    public void addMoney(int amount) {
        money += amount;
        DungeonManager mgr = context.getDungeonManager();
        AchievementTracker stats = mgr.getStats();
        // Only an exact total of 1337 unlocks this award.
        if (money == 1337) {
            stats.unlockAward("1337_money");
        }
        if (money >= 10000) {
            stats.unlockAward("money_10000");
        } else if (money >= 5000) {
            stats.unlockAward("money_5000");
        } else if (money >= 2500) {
            stats.unlockAward("money_2500");
        } else if (money >= 1000) {
            stats.unlockAward("money_1000");
        }
        if (money < 0) {
            money = 0;
        }
        if (amount > 0) {
            mgr.getStats().recordMoney(amount);
        }
    }

    /**
     * Bosses only join the set, while other uniques also raise uniqueCount; its awards fire on
     * exactly the 1st and 5th.
     */
    public void addDefeatedUnique(String uniqueId, boolean boss) {
        defeatedUniques.add(uniqueId);
        if (!boss) {
            AchievementTracker stats = context.getDungeonManager().getStats();
            uniqueCount++;
            if (uniqueCount == 1) {
                stats.unlockAward("kill_unique_1");
            } else if (uniqueCount == 5) {
                stats.unlockAward("kill_unique_5");
            }
        }
    }

    /**
     * Runs the melee roll and does the follow-up through attackEnemy only when Combat.attack
     * returns true; the target is cast to Monster.
     */
    public void bumpAttack(Creature target) {
        if (Combat.attack(this, target)) {
            attackEnemy((Monster) target);
        }
    }

    /**
     * A reflected spell projectile is resolved against the player itself, with no provoking or
     * kill handling.
     */
    public void resolveSpell(Creature target) {
        if (currentAction.reflected) {
            Combat.attackAndStun(this, this);
        } else {
            Combat.attackAndStun(this, target);
            attackEnemy((Monster) target);
        }
    }

    /**
     * Writes the grave on a background thread. In permadeath it sends graveItems, which arcade
     * mode empties first, and then clears them locally. Otherwise the grave is written without
     * items and graveItems stays as createGrave left it. A failure is only logged.
     */
    public void saveGrave() {
        Thread t = new Thread() {
            @Override
            public void run() {
                GameState session = context.getDungeonManager().getSession();
                context.getDungeonManager().getEvents();
                try {
                    String mapId = session.getPlayerId();
                    if (session.isPermaDeath()) {
                        if (session.isArcadeMode()) {
                            graveItems.clear();
                        }
                        context.getScriptEngine().writeGrave(graveId, mapId, graveInscription, graveFloor, true, graveItems);
                        graveItems.clear();
                    } else {
                        context.getScriptEngine().writeGrave(graveId, mapId, graveInscription, graveFloor, false, null);
                    }
                } catch (GameException e) {
                    context.getLogBuffer().logException(e);
                }
            }
        };
        t.start();
    }

    public Spell getActiveSpell() {
        return activeSpell;
    }

    public int getActionState() {
        return actionState;
    }

    /**
     * Reports targeting while a wand target is armed, a spell is being cast, or any action
     * projectile exists.
     */
    public boolean isTargeting() {
        return wandTargeting || castingSpell || currentAction != null;
    }

    /**
     * Unarmed means the main weapon is the item made from the "fists" properties, as equipWeapon
     * and the type-7 start create.
     */
    public boolean isUnarmed() {
        return this.template.propertyFileName.equals("fists");
    }

    public int getMoney() {
        return money;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onItemPickup(Grave grave) {
    }

    public abstract boolean canCastSpell(Spell spell);

    /**
     * Counts the kill, unlocks milestone awards at exact kill totals and grants experience, which
     * can raise several levels at once.
     */
    public void onKill(Monster m) {
        kills++;
        DungeonManager mgr = context.getDungeonManager();
        AchievementTracker tracker = mgr.getStats();
        tracker.recordKill();
        if (kills == 100) {
            tracker.unlockAward("kills_100");
        } else if (kills == 250) {
            tracker.unlockAward("kills_250");
        } else if (kills == 500) {
            tracker.unlockAward("kills_500");
        } else if (kills == 1000) {
            tracker.unlockAward("kills_1000");
        } else if (kills == 2500) {
            tracker.unlockAward("kills_2500");
        } else if (kills == 5000) {
            tracker.unlockAward("kills_5000");
        } else if (kills == 10000) {
            tracker.unlockAward("kills_10000");
        }
        // A boss award is keyed by the boss's minimum depth; the dragon award is for subType 3
        // monsters that are not bosses.
        if (m.boss) {
            tracker.unlockAward("kill_boss_" + m.minDepth);
        } else if (m.subType == 3) {
            tracker.unlockAward("kill_dragon");
        }
        boolean lvlUp = false;
        float bonus = 0;
        // Type 5 gets no bonus from rings. For any other type, each type-17 ring adds its
        // ringValue as a percentage: a 25 ring on a 40-experience kill gives 0.25 * 40 + 40 = 50.
        if (playerType != 5) {
            if (leftRing != null) {
                if (leftRing.ringType == 17) {
                    bonus += leftRing.ringValue;
                }
            }
            if (rightRing != null) {
                if (rightRing.ringType == 17) {
                    bonus += rightRing.ringValue;
                }
            }
        }
        float multiplier = bonus / 100;
        experience = MathUtil.clamp(experience + (int) (multiplier * m.experience + m.experience), 0, ExperienceTable.getMaxExperience());
        int next = ExperienceTable.getExperienceForNextLevel(level);
        // -1 from the table means there is no next level. Each level gained adds 3 skill points.
        // hp and mp are refilled once, after the last level.
        while (next != -1 && experience >= next) {
            lvlUp = true;
            level++;
            if (level == 2) {
                tracker.unlockAward("level_2");
            } else if (level == 5) {
                tracker.unlockAward("level_5");
            } else if (level == 10) {
                tracker.unlockAward("level_10");
            } else if (level == 25) {
                tracker.unlockAward("level_25");
            }
            skillPoints += 3;
            next = ExperienceTable.getExperienceForNextLevel(level);
        }
        if (lvlUp) {
            hp = maxHp;
            mp = maxMp;
            context.getMessageRenderer().showLabel("Level Up", this);
            context.getMessageBox().show("Congratulations, you have levelled up!", false);
            context.getDungeonManager().getEvents().trigger("level_up", false);
            context.getSoundManager().playSoundEffect("sound/162467__chimeworks__gotitem.ogg");
        }
    }

    /**
     * Permadeath puts all money into a Gold item and every inventory item except type 14 into the
     * grave, emptying the inventory; the money stays on the player as the game-over score.
     * Otherwise 75 percent of money, truncated, goes into a toPurse
     * Gold item, plus 1 to 3 random unequipped items. 99 gold leaves 74 in the grave and 25 on the
     * player.
     */
    public void createGrave(String inscription) {
        SoundManager audio = context.getSoundManager();
        audio.stopMusic();
        if (female) {
            audio.playSoundEffect("sound/315827__voicelab__girl-scream.ogg");
        } else {
            audio.playSoundEffect("sound/270453__screamkit__scream-male-00.ogg");
        }
        DungeonManager mgr = context.getDungeonManager();
        GameState session = mgr.getSession();
        int depth = mgr.getDepth();
        graveInscription = inscription;
        graveFloor = depth;
        // Gold of 1000 or more left in the previous grave earns lost_1000 before that grave's list
        // is thrown away.
        for (Item item : graveItems) {
            if (item.type == 6) {
                Gold g = (Gold) item;
                if (g.amount >= 1000) {
                    mgr.getStats().unlockAward("lost_1000");
                }
            }
        }
        graveItems.clear();
        if (session.isPermaDeath()) {
            if (money != 0) {
                Gold g = ItemFactory.makeGold(money, context);
                graveItems.add(g);
            }
            Inventory inventory = context.getInventory();
            // Held because the loader thread in lootGrave also adds to this list under the same
            // lock.
            synchronized (graveItems) {
                for (Item i : inventory.getItems()) {
                    if (i.type == 14) continue;
                    graveItems.add(i);
                }
            }
            // The grave list now holds the same item objects the inventory held.
            inventory.clear();
        } else {
            int toAdd = (int) (((double) money) * 0.75);
            if (toAdd != 0) {
                Gold g = ItemFactory.makeGold(toAdd, context);
                g.toPurse = true;
                graveItems.add(g);
            }
            money -= toAdd;
            int count = MathUtil.nextIntInRange(1, 3);
            synchronized (graveItems) {
                for (int i = 0; i < count; i++) {
                    Item item = pickGraveItem();
                    if (item != null) {
                        graveItems.add(item);
                    }
                }
            }
        }
        graveId = UUID.randomUUID().toString();
        List<Entity> entities = mgr.getEntities();
        // Removes the first active player grave from the level's entities, so only the new grave
        // stands for this player.
        for (Iterator<Entity> iter = entities.iterator(); iter.hasNext(); ) {
            Entity e = iter.next();
            if (e.active) {
                if (e.type == 9) {
                    Grave grave = (Grave) e;
                    if (grave.playerGrave) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
        // saveGrave runs in the background, and onRespawn is called right after without waiting
        // for it.
        saveGrave();
        onRespawn();
    }

    /**
     * Empty hook that createGrave calls after a death; subclasses may add to it.
     */
    public void onRespawn() {
    }

    public boolean hasDefeatedUnique(String id) {
        return defeatedUniques.contains(id);
    }

    public boolean isLooting() {
        return actionState == 11
                || actionState == 12;
    }

    public boolean hasIdentifiedPotion(int itemId) {
        return identifiedPotions.contains(itemId);
    }

    public boolean isResting() {
        return actionState == 4;
    }

    public boolean hasIdentifiedScroll(String spellName) {
        return identifiedScrollNames.contains(spellName);
    }

    /**
     * Rebuilds a saved player from the tags toSaveString wrote. Equipment is looked up by id in
     * the shared inventory, which must already hold the saved items. A missing main weapon is
     * replaced through equipWeapon.
     */
    public Player2(Element e, ServiceLocator context) {
        super(e, context);
        playerType = XmlUtil.getInt("player_type", e);
        darkSkin = XmlUtil.getBoolean("dark_skin", e);
        female = XmlUtil.getBoolean("female", e);
        money = XmlUtil.getInt("money", e);
        skillPoints = XmlUtil.getInt("skill_points", e);
        strength = XmlUtil.getInt("strength", e);
        deaths = XmlUtil.getInt("deaths", e);
        kills = XmlUtil.getInt("kills", e);
        shopSpend = XmlUtil.getInt("shop_spend", e);
        deepestFloor = XmlUtil.getInt("deepest_floor", e);
        defeatedBosses = XmlUtil.getInt("defeated_bosses", e);
        uniqueCount = XmlUtil.getInt("unique_count", e);
        graveId = XmlUtil.getText("grave_id", e);
        graveFloor = XmlUtil.getInt("grave_floor", e);
        graveInscription = XmlUtil.getText("grave_inscription", e);
        endTurnAfterMenu = XmlUtil.getBoolean("end_turn_after_menu", e);
        graveItems = new ArrayList<Item>();
        EntityFactory factory = context.getEntityFactory();
        Element g = XmlUtil.getChild("grave_items", e);
        // Each saved grave item is rebuilt through the entity factory and must come back as an
        // Item.
        for (Element ee : XmlUtil.childElements(g)) {
            Item item = (Item) factory.createEntity(ee);
            graveItems.add(item);
        }
        defeatedUniques = new HashSet<String>(XmlUtil.getStringList("defeated_unique", e));
        identifiedPotions = new HashSet<Integer>(XmlUtil.getIntList("identified_potion", e));
        unidentifiedScrollNames = new HashMap<>();
        Element us = XmlUtil.getChild("unidentified_scrolls", e);
        for (Element ee : XmlUtil.childElements(us)) {
            unidentifiedScrollNames.put(XmlUtil.getText("spell_name", ee), XmlUtil.getText("random_name", ee));
        }
        identifiedScrollNames = new HashSet<String>();
        Element is = XmlUtil.getChild("identified_scrolls", e);
        for (Element ee : XmlUtil.childElements(is)) {
            identifiedScrollNames.add(XmlUtil.getText("spell_name", ee));
        }
        Inventory inventory = context.getInventory();
        mapTile = (Armour) inventory.getItemById(XmlUtil.getText("armour_id", e));
        helm = (Armour) inventory.getItemById(XmlUtil.getText("helm_id", e));
        gloves = (Armour) inventory.getItemById(XmlUtil.getText("gloves_id", e));
        boots = (Armour) inventory.getItemById(XmlUtil.getText("boots_id", e));
        shield = (Armour) inventory.getItemById(XmlUtil.getText("shield_id", e));
        template = (Weapon) inventory.getItemById(XmlUtil.getText("weapon_id", e));
        offhandWeapon = (Weapon) inventory.getItemById(XmlUtil.getText("weapon2_id", e));
        if (template == null) {
            equipWeapon();
        }
        projectileWeapon = (ProjectileWeapon) inventory.getItemById(XmlUtil.getText("projectile_weapon_id", e));
        leftRing = (Ring) inventory.getItemById(XmlUtil.getText("left_hand_ring_id", e));
        rightRing = (Ring) inventory.getItemById(XmlUtil.getText("right_hand_ring_id", e));
        // The light stays on unless either hand holds a cursed type-5 ring, the same rule
        // applyItemEffect applies when such a ring is worn.
        lightOn = 
            (leftRing == null
                        || leftRing.ringType != 5
                        || !leftRing.cursed) 
            && (rightRing == null
                        || rightRing.ringType != 5
                        || !rightRing.cursed);
        loaded = true;
        // The armour bonuses are not saved; they are recomputed from the relinked armour slots.
        updateArmourBonuses();
    }

    @Override
    public void takeTurn() {
        // Taking a turn for the player only drops any queued path; setAwake(false) uses this when
        // auto-fight mode ends.
        pendingActions.clear();
    }

    public void identifyPotion(int itemId) {
        // Identified potions are kept by item id in a set, so repeats are ignored.
        identifiedPotions.add(itemId);
    }

}
