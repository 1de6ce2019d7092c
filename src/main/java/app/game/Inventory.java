package app.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;
import game.item.SpellBook;
import game.item.Staff;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import spell.Spell;

/**
 * Holds the player's items, always re-sorted by ItemComparator on add, plus the derived total
 * weight and an encumbrance status of 0 (normal), 1 (burdened) or 2 (over-encumbered).
 */
public class Inventory {

    private final ServiceLocator game;  // access to the game's services
    private final List<Item> items;     // items the player is carrying
    private double weight;              // the weight of the player's items
    /**
     * Equals the number of speed points currently taken from the player. Every transition in
     * updateEncumbrance adds or removes exactly the difference between old and new status, so the
     * value must only change there, in clear() or in load().
     */
    private int encumbrance;            // the encumbrance status of the player

    /**
     * Keeps the inventory sorted in the correct order
     */
    private final ItemComparator comparator;

    public Inventory(final ServiceLocator game) {
        this.game = game;
        this.items = new ArrayList<>();
        this.weight = 0.0;
        this.encumbrance = 0;
        this.comparator = new ItemComparator();
    }


    /**
     * Adds a copy of the item to the inventory, or adds its quantity to an
     * existing stack of the same stackable item.
     *
     * @param item        The item to add
     * @param initialLoad True when loading a saved inventory; no hints are shown
     */
    public void addItem(Item item, boolean initialLoad) {
        // Set to false when the item merges into an existing stack instead of being stored.
        boolean adding = true;

        // If the item we are adding is stackable, check to see if we already
        // have a stack of those items in our inventory; if so then simply increase
        // the quantity of that stack
        if ((item.flags & 1L) != 0) {
            // Stacks are matched by name, not by id, and the quantity merges into the first stack
            // with that name.
            for (final Item inventoryItem : this.items) {
                if (inventoryItem.name.equals(item.name)) {
                    inventoryItem.quantity += item.quantity;
                    adding = false;
                    break;
                }
            }
        }

        if (adding) {
            // The stored object is the one returned by copy(), not the argument.
            final Item clone = (Item) this.game.getEntityFactory().copy(item);
            if ((clone.flags & 1L) != 0) {
                // A stackable item arriving with quantity 0 becomes a stack of 1.
                clone.quantity = item.quantity != 0 ? item.quantity : 1;
            }

            // Make sure we don't have an item with this ID already
            for (final Item inventoryItem : this.items) {
                // An item whose id is already present is ignored entirely: no weight update and no
                // hint.
                if (inventoryItem.id.equals(clone.id)) {
                    return;
                }
            }

            this.items.add(clone);
            // Collections.sort is stable, so items of equal rank keep their insertion order.
            Collections.sort(this.items, this.comparator);
        }

        // Recalculate the player's inventory weight and change the player's speed if necessary
        this.updateEncumbrance();

        // If we picked up an item, add a hint about how to interact with it
        if (!initialLoad) {
            final Settings settings = this.game.getDungeonManager().getSettings();
            // The hint depends on the argument's type; types not listed show no hint.
            // Settings.addHint drops the hint if another is still pending or it was shown before.
            switch (item.type) {
                case 2:
                case 4:
                case 23:
                case 24:
                case 25:
                    settings.addHint("armour", false);
                    break;

                case 3:
                    settings.addHint("melee_weapon", false);
                    break;

                case 10:
                    settings.addHint("food", false);
                    break;

                case 11:
                    settings.addHint("keys", false);
                    break;

                case 12:
                    settings.addHint("potions", false);
                    break;

                case 13:
                    settings.addHint("scrolls", false);
                    break;

                case 15:
                    settings.addHint("projectile_weapon", false);
                    break;

                case 16:
                case 26:
                    settings.addHint("ammo", false);
                    break;

                case 22:
                    settings.addHint("generic_item", false);
                    break;

                case 18:
                    settings.addHint("sleeping_bag", false);
                    break;

                case 7:
                    settings.addHint("rings", false);
                    break;

                case 20:
                    settings.addHint("spell_book", false);
                    break;

                case 17:
                    settings.addHint("staff", false);
                    break;
            }
        }
    }


    /**
     * Following a change to the player's inventory, this method is called to update
     * the weight of the inventory and apply any additional effects to the player
     * (e.g. changing the player's movement speed if the player is over-encumbered)
     */
    public void updateEncumbrance() {
        // Don't update encumbrance while the game is paused
        if (this.game.getGameState().isPaused()) {
            // Returning early also leaves weight at its previous value until the next call made
            // while unpaused.
            return;
        }

        // Calculate the weight of the player's inventory items
        this.weight = 0.0;
        for (final Item item : this.items) {
            if ((item.flags & 1L) != 0) {
                this.weight += item.weight * item.quantity;
            } else {
                this.weight += item.weight;
            }
        }
        // Truncates to one decimal place, e.g. 12.37 becomes 123.7, then 123, then 12.3.
        this.weight = (int) (this.weight * 10) / 10d;

        // Change the player's movement speed if necessary
        final Player2 player = this.game.getDungeonManager().getPlayer();
        // With no player, the weight is still recalculated but the status and speed are left
        // alone.
        if (player != null) {
            // A strength of Integer.MAX_VALUE turns encumbrance off; strength * 2 would also
            // overflow int at that value.
            if (player.strength != Integer.MAX_VALUE) {
                // The thresholds are 2x and 3x strength, e.g. strength 10 is burdened above 20 and
                // over-encumbered above 30. A weight of exactly 20 still counts as unburdened.
                if (this.weight > player.strength * 2) {
                    // The player is burdened or over-encumbered
                    final MessageBox uiManager = this.game.getMessageBox();
                    if (this.weight <= player.strength * 2 * 1.5) {
                        // Slow the player down because he/she is heavily
                        // burdened if he/she wasn't already heavily burdened
                        if (this.encumbrance == 0) {
                            // Messages are suppressed while dead or targeting, but the speed
                            // change still applies.
                            if (player.hp > 0 && !player.targeting) {
                                uiManager.show("Your pack is very heavy", false);
                                uiManager.show("Your movement slows down", false);
                            }
                            player.speed--;
                            final Settings settings = this.game.getDungeonManager().getSettings();
                            settings.addHint("heavy_inventory", false);
                        } else if (this.encumbrance == 2) {
                            // Recover from the player being over-encumbered
                            if (player.hp > 0 && !player.targeting) {
                                uiManager.show("Movement is a little easier now", true);
                            }
                            player.speed++;
                        }
                        this.encumbrance = 1;
                    } else {
                        // The player is now over-encumbered; slow the player
                        // down unless already over-encumbered
                        if (this.encumbrance != 2) {
                            if (player.hp > 0 && !player.targeting) {
                                uiManager.show("You are over-encumbered and cannot move", false);
                                uiManager.show("Lighten your load by dropping some items", false);
                            }
                            // Going from 0 straight to 2 takes both penalty points at once.
                            player.speed -= this.encumbrance == 0 ? 2 : 1;
                            this.encumbrance = 2;
                            final Settings settings = this.game.getDungeonManager().getSettings();
                            settings.addHint("over_encumbered", false);
                        }
                    }
                } else if (this.encumbrance != 0) {
                    // Recover from the player being either burdened or over-encumbered
                    if (player.hp > 0 && !player.targeting) {
                        this.game.getMessageBox().show("You can move more easily again", true);
                    }
                    // Gives back 1 point from status 1 or 2 points from status 2.
                    player.speed += this.encumbrance != 2 ? 1 : 2;
                    this.encumbrance = 0;
                }
            }
        }
    }


    // Removes all items from the player's inventory
    public void clear() {
        // The status is reset directly, and the player's speed is not changed here.
        this.items.clear();
        this.weight = 0.0;
        this.encumbrance = 0;
    }


    // Returns the cursed items that the player has equipped
    public List<Item> getUsableItems() {
        final List<Item> list = new ArrayList<>();
        final Player2 player = this.game.getDungeonManager().getPlayer();
        for (final Item item : this.items) {
            if (item.cursed && player.isEquipped(item)) {
                list.add(item);
            }
        }
        return list;
    }


    /**
     * Returns the first item with this id, or null when there is none.
     */
    public Item getItemById(final String id) {
        for (final Item item : this.items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Matches on title, not name, and returns the first match in sorted order.
     */
    public Item getItemByName(final String name) {
        for (int i = 0; i < this.items.size(); ++i) {
            final Item item = this.items.get(i);
            if (item.title.equals(name)) {
                return item;
            }
        }
        return null;
    }


    // Returns a list of all items in the player's inventory
    public List<Item> getItems() {
        return this.getItemsExcludingJunk(false);
    }


    /**
     * @param includeJunk True to also include weightless melee and projectile weapons
     * @return A list of all items except weightless melee and projectile
     * weapons, unless includeJunk is set
     */
    public List<Item> getItemsExcludingJunk(final boolean includeJunk) {
        final List<Item> list = new ArrayList<>();
        for (final Item item : this.items) {
            // Weightless melee (3) and projectile (15) weapons are skipped unless includeJunk is
            // set.
            if (item.weight == 0 && (item.type == 3 || item.type == 15) && !includeJunk) {
                continue;
            }
            list.add(item);
        }
        return list;
    }


    /**
     * @param type One of the item types defined by the Item class
     * @return A list of all items in the player's inventory that match
     * the specified type (type 15 also matches type 17)
     */
    public List<Item> getItemsByType(final int type) {
        final List<Item> list = new ArrayList<>();
        for (final Item item : this.items) {
            if (item.type == type || (type == 15 && item.type == 17)) {
                list.add(item);
            }
        }
        return list;
    }


    /**
     * @return A random item from the player's inventory
     */
    public Item getRandomItem() {
        // An empty inventory returns null without calling nextIntBelow.
        return !this.items.isEmpty() ? this.items.get(MathUtil.nextIntBelow(this.items.size())) : null;
    }


    /**
     * @return A list of all of the player's items that can be sold
     */
    public List<Item> getSellableItems() {
        final List<Item> list = new ArrayList<>();
        for (final Item item : this.items) {
            if (item.identified && item.special && !item.cursed && (item.flags & 0x100000000L) == 0) {
                // The item is identified, special, not cursed and does not carry flag bit 32
                list.add(item);
            }
        }
        return list;
    }


    /**
     * @return An array of the spells the player can use based on their level
     * and the spell books they are carrying
     */
    public Spell[] getSpells() {
        // The TreeSet removes spells granted twice, for example by both level and a book, and
        // returns them in natural order. Spell must therefore be Comparable.
        final Set<Spell> spells = new TreeSet<>();
        final spell.SpellBook book = game.getSpellBook();
        final Player2 player = this.game.getDungeonManager().getPlayer();

        // Players of type 3 gain spells at these levels
        if (player.playerType == 3) {
            if (player.level >= 5) {
                spells.add(book.getSpell("Raise Dead"));
            }
            if (player.level >= 12) {
                spells.add(book.getSpell("Corrupt 1"));
            }
            if (player.level >= 19) {
                spells.add(book.getSpell("Control Undead 1"));
            }
        }

        // Go through the player's spell books. If it is a tome add all spells
        // for that level, else only add specific spells in that book.
        final Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            final Item item = it.next();
            if (item.type == 20) {
                // Every type 20 item must be a SpellBook, or this cast throws ClassCastException.
                final SpellBook spellBook = (SpellBook) item;
                if (spellBook.tome) {
                    // Add all spells for this level
                    spells.addAll(book.getSpellsByLevel(spellBook.level));
                } else {
                    // Only add specific spells
                    for (final String name : spellBook.getSpells()) {
                        spells.add(book.getSpell(name));
                    }
                }
            }
        }
        return spells.toArray(new Spell[spells.size()]);
    }


    /**
     * @return A list of the staves in the player's inventory
     */
    public List<Staff> getStaves() {
        final List<Staff> list = new ArrayList<>();
        for (final Item item : this.items) {
            if (item.type == 17) {
                // Every type 17 item must be a Staff, or this cast throws ClassCastException.
                list.add((Staff) item);
            }
        }
        return list;
    }


    /**
     * Returns the items that are not identified.
     */
    public List<Item> getUnequippedItems() {
        final List<Item> list = new ArrayList<>();
        for (final Item item : this.items) {
            if (!item.identified) {
                list.add(item);
            }
        }
        return list;
    }


    // Removes the specified item ID from the player's inventory; returns the
    // removed item or null if the inventory didn't contain the specified item ID.
    // A stackable item is removed with its whole stack.
    public Item removeItem(final String id) {
        // -1 always removes the whole stack.
        return this.removeItem(id, -1);
    }


    /**
     * Removes the specified item ID from the player's inventory; returns the
     * removed item or null if the inventory didn't contain the specified item
     * ID. If the removed item is stackable and the quantity is less than the
     * stack size, the stack is reduced by the quantity and a copy holding
     * that quantity is returned.
     *
     * @param id       The ID of the item to remove
     * @param quantity The number of items to remove, or -1 for all
     * @return The removed item, or null
     */
    public Item removeItem(final String id, final int quantity) {
        Item droppedItem = null;
        for (int i = 0; i < this.items.size(); ++i) {
            final Item item = this.items.get(i);
            if (item.id.equals(id)) {
                // A partial removal only happens for a stackable item when 0 <= quantity < stack
                // size, e.g. a stack of 5 minus 2 leaves 3 in place and returns a copy holding 2.
                // Otherwise the stored object itself is taken out and returned.
                if ((item.flags & 1L) != 0 && quantity != -1 && quantity < item.quantity) {
                    item.quantity -= quantity;
                    droppedItem = (Item) this.game.getEntityFactory().copy(item);
                    droppedItem.quantity = quantity;
                } else {
                    droppedItem = this.items.remove(i);
                }
                break;
            }
        }

        // Recalculate the player's inventory weight and change the player's
        // speed if necessary
        this.updateEncumbrance();

        return droppedItem;
    }


    /**
     * Removes the first item of the given type
     *
     * @param type     The item type
     * @param quantity The number of items to remove, or -1 for all
     * @return The removed item, or null if there is no item of that type
     */
    public Item removeFirstOfType(final int type, final int quantity) {
        // Takes the first item in sorted order. For type 15 this can be a staff (17) if one sorts
        // ahead.
        final List<Item> itemsOfType = this.getItemsByType(type);
        if (itemsOfType.isEmpty()) {
            return null;
        }
        return this.removeItem(itemsOfType.get(0).id, quantity);
    }


    /**
     * Replaces all items in the inventory with the items from the XML node
     *
     * @param parent The inventory XML node
     */
    public void load(final Element parent) {
        // The status is read before any item is added, because each addItem call runs
        // updateEncumbrance, which changes speed relative to the current status.
        this.encumbrance = XmlUtil.getInt("status", parent);
        this.items.clear();

        final Element itemsNode = XmlUtil.getChild("items", parent);
        for (final Element node : XmlUtil.childElements(itemsNode)) {
            // initialLoad suppresses pickup hints, and items with a repeated id are dropped by
            // addItem.
            this.addItem((Item) this.game.getEntityFactory().createEntity(node), true);
        }
    }


    /**
     * Replaces the inventory with the given items
     *
     * @param items The new items
     */
    public void setItems(final List<Item> items) {
        // Unlike addItem, this keeps the list's order and duplicate ids as given.
        this.items.clear();
        this.items.addAll(items);

        // Recalculate the player's inventory weight and change the player's
        // speed if necessary
        this.updateEncumbrance();
    }


    public String toXml() {
        final StringBuilder sb = new StringBuilder("<inventory>");
        // The element names "status" and "items" must match what load() reads.
        sb.append(XmlUtil.longElement(this.encumbrance, "status"));
        sb.append("<items>");
        for (final Item item : this.items) {
            sb.append(item.toSaveString());
        }
        sb.append("</items>");
        sb.append("</inventory>");
        return sb.toString();
    }


    // Uses the given item, which may result in the removal of the item from the inventory
    public void dropItem(final String itemId) {
        Item item = null;
        for (final Item i : this.items) {
            if (i.id.equals(itemId)) {
                item = i;
                break;
            }
        }

        // Remove the used item unless it is a staff
        if (item.use() && item.type != 17) {
            final Iterator<Item> it = this.items.iterator();
            while (it.hasNext()) {
                final Item i = it.next();
                if (i.id.equals(itemId)) {
                    // The item we are removing is stackable so only reduce
                    // the stack of items by 1
                    if ((i.flags & 1L) != 0) {
                        // One use consumes one item from a stack, and the entry is removed once
                        // the stack reaches 0.
                        --i.quantity;
                        if (i.quantity <= 0) {
                            it.remove();
                        }
                    } else {
                        // Item is not stackable so just remove it
                        it.remove();
                    }
                    break;
                }
            }
        }

        // Recalculate the player's inventory weight and change the player's
        // speed if necessary
        this.updateEncumbrance();
    }


    public int getStatus() {
        return this.encumbrance;
    }


    public double getWeight() {
        return this.weight;
    }


    public void add(Item item, boolean initialLoad) {
        this.addItem(item, initialLoad);
    }


    public List<Item> getItemsOfType(final int type) {
        return this.getItemsByType(type);
    }


    public void recalculateWeight() {
        this.updateEncumbrance();
    }


    public Item find(final String name) {
        return this.getItemByName(name);
    }

}
