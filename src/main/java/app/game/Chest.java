/*
 * Holds a capped list of items moved in from an owning Inventory. addItemCount takes items out of
 * the owner with removeItem and either merges a stackable item (flag bit 0) into a stack with the
 * same name or adds it as a new entry, keeping the list sorted by ItemComparator. removeItemCount
 * hands items back out and splits a stack when only part of it is taken. load rebuilds the list
 * through the entity factory and toXml writes it back.
 */
package app.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.pathing.XmlUtil;
import game.entity.EntityFactory;
import game.item.Item;

public class Chest {
  private final Inventory owner;
  private final EntityFactory itemSerializer;
  private final List<Item> items;
  private final ItemComparator itemOrder;
  /**
   * Set by load or setMaxItems. After clear it is 0, so every new entry is refused until a limit
   * is set again.
   */
  private int maxItems;

  public Chest(Inventory inventory, EntityFactory entityFactory) {
    owner = inventory;
    itemSerializer = entityFactory;
    items = new ArrayList<>();
    itemOrder = new ItemComparator();
  }

  public boolean addItemCount(Item source, int quantity) {
    // Items with flag bit 0 set merge into an existing stack of the same name.
    if ((source.flags & 1L) != 0L) {
      for (Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
        Item item1 = iterator.next();
        if (item1.name.equals(source.name)) {
          // The amount added to the stack is the quantity the owner actually returns, which may
          // differ from the quantity asked for.
          Item transferred = owner.removeItem(source.id, quantity);
          item1.quantity += transferred.quantity;
          return true;
        }
      }
    }
    // The cap is checked only for new entries, so merging into an existing stack succeeds even
    // when the chest is full. The check uses ==, so a list already longer than the cap is not
    // refused here.
    if (items.size() == maxItems) {
      return false;
    }
    Item transferred = owner.removeItem(source.id, quantity);
    items.add(transferred);
    Collections.sort(items, itemOrder);
    return true;
  }

  public void clear() {
    items.clear();
    maxItems = 0;
  }

  public Item removeItemCount(String itemId, int quantity) {
    for (int i = 0; i < items.size(); i++) {
      Item n = items.get(i);
      if (n.id.equals(itemId)) {
        // A quantity of -1 means the whole entry. For example, taking 3 from a stack of 10 leaves
        // 7 in the chest and returns a copy with 3. Asking for 10 or more removes the entry
        // itself.
        if ((n.flags & 1L) != 0L && quantity != -1 && quantity < n.quantity) {
          n.quantity -= quantity;
          Item detached = (Item) itemSerializer.copyEntity(n);
          detached.quantity = quantity;
          return detached;
        }
        return items.remove(i);
      }
    }
    return null;
  }

  public void load(org.w3c.dom.Element element) {
    clear();
    if (element == null)
      return;
    maxItems = XmlUtil.getInt("max_items", element);
    // Loaded items keep their saved order and are not re-sorted here; the next addItemCount sorts
    // the list again.
    for (org.w3c.dom.Element itemElement : XmlUtil.childElements(XmlUtil.getChild("items", element))) {
      Item item = (Item) itemSerializer.createEntity(itemElement);
      items.add(item);
    }
  }

  public String toXml() {
    StringBuilder result = new StringBuilder();
    result.append("<chest>");
    result.append(XmlUtil.longElement(maxItems, "max_items"));
    result.append("<items>");
    for (Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
      Item item = iterator.next();
      result.append(item.toSaveString());
    }
    result.append("</items>");
    result.append("</chest>");
    return result.toString();
  }

  public boolean addItem(Item item) {
    return addItemCount(item, -1);
  }

  public List<Item> getItems() {
    return items;
  }

  public int getMaxItems() {
    return maxItems;
  }

  public Item removeItem(String itemId) {
    return removeItemCount(itemId, -1);
  }

  public void setMaxItems(int limit) {
    maxItems = limit;
  }

  public int getChestSize() {
    return getMaxItems();
  }

  public void setChestSize(int limit) {
    setMaxItems(limit);
  }
}
