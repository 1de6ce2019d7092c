/*
 * Restocks a magic shop with a random number of consumables at random levels up to the current
 * depth. A spellbook or potion that fails a filter, or any item whose price comes out at 0 or
 * below, is dropped and its slot retried, so the loop only ends once enough slots are filled. A
 * stackable item whose name is already in stock merges into that entry instead of adding one, so
 * the shop can list fewer entries than slots.
 */
package app.shop;

import org.w3c.dom.Element;

import app.game.ExperienceTable;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Scroll;
import game.item.SpellBook;
import game.item.Staff;

public class MagicShop extends Shop {
    public MagicShop(ServiceLocator game) {
        super(3, game);
    }

    @Override
    public void populate(int depth, double ratio) {
        refreshPrices();
        int items = MathUtil.nextIntInRange(5, 10);
        this.items.clear();
        for (int i = 0; i < items; i++) {
            // The level is drawn between 1 and depth and then clamped to 1 through the maximum
            // experience level.
            int level = MathUtil.clamp(MathUtil.nextIntInRange(1, depth), 1, ExperienceTable.getMaxLevel());
            Item item = ItemFactory.makeConsumable(level, this.game);
            // The casts show type 20 is a spellbook, 12 a potion, 13 a scroll and 17 a staff; any
            // other type passes through without a description.
            switch (item.type) {
                case 20:
                    SpellBook spellBook = (SpellBook) item;
                    // Keeps only spellbooks at level 2 or below that are not tomes; any other
                    // spellbook is rejected.
                    if (spellBook.level <= 2 && !spellBook.tome) {
                        break;
                    }
                    // rejected: retry this slot
                    i--;
                    continue;
                case 12:
                    Potion potion = (Potion) item;
                    // Potion types 0, 5, 6 and 11 are rejected; any other potion is described and
                    // kept.
                    if (!(potion.potionType == 5 || potion.potionType == 0 || potion.potionType == 6 ||
                            potion.potionType == 11)) {
                        ItemFactory.describePotion(potion);
                        break;
                    }
                    // rejected: retry this slot
                    i--;
                    continue;
                case 13:
                    ItemFactory.describeScroll((Scroll) item, true, null);
                    break;
                case 17:
                    ItemFactory.describeStaff((Staff) item);
                    break;
            }
            item.identified = true;
            double value = ItemFactory.itemValue(item);
            int price = (int) (value + value * ratio);
            // A price of 0 or below undoes the loop increment, so such items are retried with no
            // attempt limit.
            if (price > 0) {
                boolean added = false;
                ShopItem shopItem = new ShopItem(item, price, this.game);
                // stackable items raise the quantity of an existing entry, up to 2
                if ((shopItem.item.flags & 1L) != 0L) {
                    // Matching is by item name; a merged item still fills its slot, and once an
                    // entry reaches the cap, further copies are dropped.
                    for (ShopItem si : this.items) {
                        if (si.item.name.equals(shopItem.item.name)) {
                            si.item.quantity++;
                            if (si.item.quantity > 2) {
                                si.item.quantity = 2;
                            }
                            added = true;
                            break;
                        }
                    }
                }
                if (!added) {
                    this.items.add(shopItem);
                }
            } else {
                i--;
            }
        }
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<magic_shop>");
        sb.append(super.toXml());
        sb.append("</magic_shop>");
        return sb.toString();
    }

    public MagicShop(Element element, ServiceLocator help) {
        super(element, help);
    }
}
