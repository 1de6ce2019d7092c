/*
 * Loads monster prototypes, melee, projectile and armour templates, and bounty shop entries from
 * five XML files when the factory is constructed, raising a static progress value by 0.2 after
 * each file. createEntity turns a saved element into the concrete Entity chosen by its type
 * number. copyEntity copies an entity by writing it out with toSaveString and reading it back.
 * placeNearby and isSpotFree look for a free tile around a position, and spawnEntity combines that
 * placement with handing the entity to the DungeonManager. getMonsters and getBountyItems return
 * the factory's own lists, so changes made through them persist.
 */
package game.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.entities.BearTrap;
import app.entities.BolasTrap;
import app.entities.DartTrap;
import app.entities.Door;
import app.entities.Door2;
import app.entities.EnvironmentalHazard;
import app.entities.SpikeTrap;
import app.entities.Grave;
import app.entities.HintSign;
import app.entities.Hole;
import app.entities.PhaseDoor;
import app.entities.PlayerChest;
import app.entities.RoomWaypoint;
import app.pathing.Localizer;
import app.pathing.XmlUtil;
import app.shop.ShopEntry;
import dungeon.DungeonManager;
import errors.AssetNotFoundException;
import game.assets.ServiceLocator;
import game.item.Armour;
import game.item.Arrow;
import game.item.Bed;
import game.item.Bolt;
import game.item.Boots;
import game.item.Food;
import game.item.Gem;
import game.item.GenericItem;
import game.item.Gloves;
import game.item.Gold;
import game.item.Helm;
import game.item.HouseKey;
import game.item.ItemFactory;
import game.item.Key;
import game.item.MeleeWeapon;
import game.item.MonsterMeat;
import game.item.Potion;
import game.item.ProjectileWeapon;
import game.item.Ring;
import game.item.Scroll;
import game.item.ShopChest;
import game.item.SleepingBag;
import game.item.SpellBook;
import game.item.Staff;
import game.item.ThrowingWeapon;
import game.item.Tool;
import game.item.Weapon;
import game.assets.ArmourTemplate;
import game.assets.RangedWeaponTemplate;
import game.assets.WeaponTemplate;

/**
 * Loads the monster, weapon, armour and bounty templates at startup, creates {@link Entity} instances from XML
 * and places entities on nearby free tiles.
 */
public class EntityFactory {

    /**
     * Loading progress.
     */
    private static double progress;
    /**
     * Prototypes kept in file order; boss entries are DeathExplosion instances.
     */
    private final List<Monster> monsters;
    /**
     * Keyed by template name; a later entry with the same name replaces the earlier one.
     */
    private final Map<String, WeaponTemplate> meleeWeapons;
    /**
     * Same keying rule as meleeWeapons.
     */
    private final Map<String, RangedWeaponTemplate> projectileWeapons;
    private final List<ShopEntry> bountyItems;
    private final ServiceLocator game;
    /**
     * Same keying rule as meleeWeapons.
     */
    private final Map<String, ArmourTemplate> armours;

    /**
     * The files load in a fixed order. An exception from any load leaves progress at the last
     * value set.
     */
    public EntityFactory(ServiceLocator game) throws AssetNotFoundException {
        this.game = game;

        monsters = new ArrayList<>();
        meleeWeapons = new HashMap<>();
        projectileWeapons = new HashMap<>();
        armours = new HashMap<>();
        bountyItems = new ArrayList<>();

        // Load the monsters
        Document xml = game.getXmlLoader()
                .loadXml("data/monsters.xml");
        NodeList nodes = xml.getElementsByTagName("monster");

        Localizer gnlp = game.getLocalizer();

        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);

            // Bosses have their own class
            Entity monster;
            // Only the boss flag is consulted here; unlike createEntity, this loop does not check
            // sub_type.
            if (XmlUtil.getBoolean("boss", node)) {
                monster = new DeathExplosion(node, game);
            } else {
                monster = new Monster(node, game);
            }

            // Ensure ID is unique
            monster.id = UUID.randomUUID().toString();

            // Localise the names
            monster.name = gnlp.translate(monster.name);
            monster.title = gnlp.translate(monster.title);

            ((List) monsters).add(monster);
        }

        setProgress(0.2);

        // Load the melee weapons
        xml = game.getXmlLoader().loadXml("data/melee_weapons.xml");
        nodes = xml.getElementsByTagName("weapon");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);

            WeaponTemplate weapon = new WeaponTemplate(node);
            meleeWeapons.put(weapon.name, weapon);
        }

        setProgress(0.4);

        // Load the projectile weapons
        xml = game.getXmlLoader().loadXml("data/projectile_weapons.xml");
        nodes = xml.getElementsByTagName("weapon");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);

            RangedWeaponTemplate weapon = new RangedWeaponTemplate(node);
            projectileWeapons.put(weapon.name, weapon);
        }

        setProgress(0.6);

        // Load the armour pieces
        xml = game.getXmlLoader().loadXml("data/armour.xml");

        nodes = xml.getElementsByTagName("armour");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);

            ArmourTemplate armour = new ArmourTemplate(node);
            armours.put(armour.name, armour);
        }

        setProgress(0.8);

        // Load the items for sale by the bounty hunter
        xml = game.getXmlLoader().loadXml("data/bounty_house.xml");

        nodes = xml.getElementsByTagName("bounty_item");

        for (int i = 0; i < nodes.getLength(); i++) {
            Element node = (Element) nodes.item(i);

            // Instantiate
            ShopEntry item = new ShopEntry(node, game.getLocalizer());

            item.trade = gnlp.translate(item.trade);

            bountyItems.add(item);
        }

        setProgress(1);
    }

    /**
     * Static and synchronized, so the value is shared by all factories and is written under the
     * class lock.
     */
    public static synchronized void setProgress(double newValue) {
        EntityFactory.progress = newValue;
    }

    /**
     * Copies by a round trip through toSaveString and createEntity, so only the fields written
     * there survive. Types 1 and 38 (Monster-family entities and MonsterMeat, per createEntity)
     * get a fresh id. Every other type keeps the original id, so the copy equals the original
     * while both sit on the same tile. Any failure is rethrown as a RuntimeException that wraps
     * the cause.
     */
    public Entity copyEntity(Entity entity) {
        try {
            // Round-trip the entity through its XML form
            Element embeddedRep = XmlUtil
                    .parseXml(entity.toSaveString()).getDocumentElement();

            Entity copy = createEntity(embeddedRep);
            switch (copy.type) {
                case 1:
                case 38: {
                    // If create a monster copy needs a new ID!
                    copy.id = UUID.randomUUID().toString();
                }
            }

            return copy;
        } catch (Exception e) {
            throw new RuntimeException("Entity copy failed!", e);
        }
    }

    /**
     * Dispatches on the type element. Type 1 is further split by boss and sub_type, and type 21 by
     * trap_type. Numbers with no case, such as 29, throw a RuntimeException whose message carries
     * the element's node name rather than the number. Once built, the armour-like and weapon types
     * are passed to ItemFactory for naming.
     */
    public Entity createEntity(Element node) {
        Entity entity;
        switch (XmlUtil.getInt("type", node)) {
            case 0:
                entity = Player2.loadFromXml(node, game);
                break;

            case 1: {
                if (XmlUtil.getBoolean("boss", node)) {
                    entity = new DeathExplosion(node,
                            game);
                } else {
                    // Monsters and Chests only differ in their AI so a Chest is a Monster under
                    // the hood
                    if (XmlUtil.getInt("sub_type", node) >= 999) {
                        entity = new Chest(node, game);
                    } else {
                        entity = new Monster(node, game);
                    }
                }
                break;
            }

            case 2:
                entity = new Armour(node, game);
                break;

            case 3:
                entity = new MeleeWeapon(node, game);
                break;

            case 4:
                entity = new Tool(node, game);
                break;

            case 5:
                // This is app.entities.Chest, not the mimic Chest of this package.
                entity = new app.entities.Chest(node, game);
                break;

            case 6:
                entity = new Gold(node, game);
                break;

            case 7:
                entity = new Ring(node, game);
                break;

            case 8:
                entity = new Door2(node, game);
                break;

            case 9:
                entity = new Grave(node, game);
                break;

            case 10:
                entity = new Food(node, game);
                break;

            case 11:
                entity = new Key(node, game);
                break;

            case 12:
                entity = new Potion(node, game);
                break;

            case 13:
                entity = new Scroll(node, game);
                break;

            case 14:
                entity = new Gem(node, game);
                break;

            case 15:
                entity = new ProjectileWeapon(node, game);
                break;

            case 16:
                entity = new Arrow(node, game);
                break;

            case 17:
                entity = new Staff(node, game);
                break;

            case 18:
                entity = new SleepingBag(node, game);
                break;

            case 19:
                entity = new Door(node, game);
                break;

            case 20:
                entity = new SpellBook(node, game);
                break;

            case 21: {
                switch (XmlUtil.getInt("trap_type", node)) {
                    case 0:
                        entity = new Hole(node, game);
                        break;

                    case 1:
                        entity = new SpikeTrap(node, game);
                        break;

                    case 2:
                        entity = new BearTrap(node, game);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        entity = new DartTrap(node, game
                        );
                        break;

                    case 8:
                        entity = new BolasTrap(node, game);
                        break;

                    default:
                        entity = null;
                }
                break;
            }

            case 22: {
                entity = new GenericItem(node, game);
                break;
            }

            case 23:
                entity = new Helm(node, game);
                break;

            case 24:
                entity = new Gloves(node, game);
                break;

            case 25:
                entity = new Boots(node, game);
                break;

            case 26:
                entity = new Bolt(node, game);
                break;

            case 27:
                entity = new HintSign(node, game);
                break;

            case 28:
                entity = new EnvironmentalHazard(node, game);
                break;

            case 30:
                entity = new PhaseDoor(node, game);
                break;

            case 31:
                entity = new ShopChest(node, game);
                break;

            case 32:
                entity = new HouseKey(node, game);
                break;

            case 33:
                entity = new RoomWaypoint(node, game);
                break;

            case 34:
                entity = new PlayerChest(node, game);
                break;

            case 35:
                // This is app.entities.Bed; type 36 uses game.item.Bed.
                entity = new app.entities.Bed(node, game);
                break;

            case 36:
                entity = new Bed(node, game);
                break;

            case 37:
                entity = new ThrowingWeapon(node, game);
                break;

            case 38:
                entity = new MonsterMeat(node, game);
                break;

            default:
                throw new RuntimeException(
                        "createEntity: Unknown type "
                                + node.getNodeName());
        }

        // Switches on the type the constructed entity holds, which Entity's XML constructor reads
        // from the same element.
        switch (entity.type) {
            case 2:
            case 4:
            case 23:
            case 24:
            case 25: {
                ItemFactory.nameArmour((Armour) entity);
            }
            break;

            case 3:
            case 15: {
                ItemFactory.nameWeapon((Weapon) entity);
            }
        }

        return entity;
    }

    /**
     * Moves an entity to a free tile around its position, searching up to 3 tiles away. If no free tile is found
     * the entity keeps its original position.
     *
     * @param droppedItem The Entity to be repositioned.
     */
    public void placeNearby(Entity droppedItem) {
        // Scans the square of half-width range around the start, row by row from the top-left,
        // testing each tile with isSpotFree while the entity sits on it. The range grows through
        // 48, 96 and 144, giving at most 8, 24 and 48 candidates, and each wider pass rescans the
        // inner tiles. For example, from (480, 480) the first test is (432, 432) and the second is
        // (480, 432).
        int originalX = droppedItem.posX;
        int originalY = droppedItem.posY;

        boolean placed = false;
        int range = 48;
        while (!placed) {
            for (int y = originalY - range; y <= originalY + range; y += 48) {
                for (int x = originalX - range; x <= originalX + range; x += 48) {
                    // The starting tile is never a candidate, so the entity moves whenever any
                    // neighbour is free, even if its own tile is free.
                    if (x == originalX && y == originalY) {
                        continue;
                    }

                    droppedItem.posX = x;
                    droppedItem.posY = y;
                    // placed holds the result of the latest test, so breaking out leaves the
                    // entity on the free tile it just tested.
                    placed = isSpotFree(droppedItem);
                    if (placed) {
                        break;
                    }
                }

                if (placed) {
                    break;
                }
            }

            range += 48;
            // Stops after the pass at 144; without this check the loop would never end when no
            // tile is free.
            if (range > 144) {
                break;
            }
        }

        // visible is set whether or not a spot was found.
        droppedItem.visible = true;

        if (!placed) {
            // Restore the original position
            droppedItem.posX = originalX;
            droppedItem.posY = originalY;
        }
    }

    /**
     * Matches on propertyFileName, not on name, and returns the first prototype in file order, or
     * null when none matches. The stored prototype itself is returned, so changes made to it alter
     * the prototype.
     */
    public Monster findMonster(String name) {
        for (Monster monster : monsters) {
            if (monster.propertyFileName.equals(name)) {
                return monster;
            }
        }

        return null;
    }

    /**
     * Type 1 entities go to the DungeonManager's pending list and all others to its new-entity
     * list. Placement happens first, so isSpotFree checks the lists before this entity joins them.
     */
    public void spawnEntity(Entity entity) {
        // Move to a free tile nearby
        placeNearby(entity);

        if(entity.type == 1) {
            game.getDungeonManager().addPendingEntity(entity);
        }else {
            game.getDungeonManager().addNewEntity(entity);
        }
    }

    /**
     * A tile is free when the map reports it walkable and no active entity in the current, new or
     * pending lists is on it. Types 33 and 28 (RoomWaypoint and EnvironmentalHazard in
     * createEntity) are ignored, as are entries that share this entity's id. The player blocks the
     * tile whatever its active flag, unless the entity is the player.
     */
    public boolean isSpotFree(Entity entity) {
        DungeonManager dungeonManager = game.getDungeonManager();
        Entity player = dungeonManager.getPlayer();
        boolean inRoom = dungeonManager.getMap().isWalkable(entity.posX, entity.posY);
        if (!inRoom) {
            return false;
        }

        List<Entity> allEntities = dungeonManager.getEntities();
        for (Entity occupied : allEntities) {
            if (occupied.type == 33 || occupied.type == 28) {
                continue;
            }

            if (occupied.active && occupied.posX == entity.posX
                    && occupied.posY == entity.posY && !occupied.id.equals(entity.id)) {
                return false;
            }
        }

        allEntities = dungeonManager.getNewEntities();
        for (Entity occupied : allEntities) {
            if (occupied.type == 33 || occupied.type == 28) {
                continue;
            }
            if (occupied.active && occupied.posX == entity.posX
                    && occupied.posY == entity.posY && !occupied.id.equals(entity.id)) {
                return false;
            }
        }

        allEntities = dungeonManager.getPendingEntities();
        for (Entity occupied : allEntities) {
            if (occupied.type == 33 || occupied.type == 28) {
                continue;
            }
            if (occupied.active && occupied.posX == entity.posX
                    && occupied.posY == entity.posY && !occupied.id.equals(entity.id)) {
                return false;
            }
        }

        // Returns true unless the player stands on this exact tile under a different id.
        if (player.posX != entity.posX || player.posY != entity.posY || player.id.equals(entity.id)
        ) {
            return true;
        }

        return false;
    }

    public ArmourTemplate getArmour(String name) {
        return armours.get(name);
    }

    /**
     * Same lookup as getArmour.
     */
    public ArmourTemplate findByName(String name) {
        return getArmour(name);
    }

    /**
     * Alias of copyEntity, as is instantiate.
     */
    public Entity copy(Entity entity) {
        return copyEntity(entity);
    }

    public Entity instantiate(Entity entity) {
        return copyEntity(entity);
    }

    public List<ShopEntry> getBountyItems() {
        return bountyItems;
    }

    public List<Monster> getMonsters() {
        return monsters;
    }

    /**
     * Null when no template has that name.
     */
    public RangedWeaponTemplate getProjectileWeapon(String name) {
        return projectileWeapons.get(name);
    }

    /**
     * Null when no template has that name.
     */
    public WeaponTemplate getMeleeWeapon(String name) {
        return meleeWeapons.get(name);
    }

}
