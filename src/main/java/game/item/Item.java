/*
 * Base class for every item. It adds identified, special and cursed flags and a quantity to
 * Entity, saves them after Entity's own fields, and moves the item into the inventory when the
 * player touches it. Subclasses supply use and act and wrap toSaveString in their own tag, while
 * the Element constructor reads back the same element names.
 */
package game.item;

import game.assets.ServiceLocator;
import game.entity.Entity;
import org.w3c.dom.Element;

import static app.pathing.XmlUtil.booleanElement;
import static app.pathing.XmlUtil.getBoolean;
import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.longElement;

public abstract class Item extends Entity {
    public boolean identified, special, cursed;
    public int quantity;

    public Item(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
    }

    @Override
    public String toSaveString() {
        return super.toSaveString() +
                booleanElement(identified, "identified") +
                booleanElement(special, "special") +
                booleanElement(cursed, "cursed") +
                longElement(quantity, "quantity");
    }

    @Override
    public void onInteract(Entity e) {
        // only the player picks items up, and only while none of these flags are set
        if (e.type == 0) {
            if ((e.flags & 0x200000208L) == 0) {
                // The count is appended only for items with flag bit 1 and more than one in the
                // pile: three arrows give "You pick up an arrow (3)", one gives just "You pick up
                // an arrow".
                boolean doubleNum = (flags & 1) != 0 && quantity > 1;
                context.getHud()
                        .showMessage("You pick up {0}" + (doubleNum ? " (" + quantity + ")" : ""), true, name);
                context.getInventory()
                        .add(this, false);
                // Marked inactive only after the inventory has received the item.
                active = false;
            }
        }
    }


    public Item(Element e, ServiceLocator context) {
        super(e, context);
        identified = getBoolean("identified", e);
        special = getBoolean("special", e);
        cursed = getBoolean("cursed", e);
        quantity = getInt("quantity", e);
    }

    /**
     * Subclasses return true once an action has started, and false when using the item has no
     * effect or, for Staff, no charges remain.
     */
    public abstract boolean use();
}
