/*
 * Restocks an armour shop with a random number of randomly generated armour pieces, each
 * identified, named and priced from its item value plus a markup ratio. Serialisation wraps the
 * base shop XML in an armour_shop element.
 */
package app.shop;

import org.w3c.dom.Element;

import app.game.ExperienceTable;
import app.pathing.MathUtil;
import game.assets.ServiceLocator;
import game.item.Armour;
import game.item.ItemFactory;

public class ArmourShop extends Shop {
    public ArmourShop(ServiceLocator game) {
        super(5, game);
    }

    @Override
    public void populate(int depth, double ratio) {
        refreshPrices();
        int items = MathUtil.nextIntInRange(10, 30);
        // Clears the previous stock, so each populate call replaces the inventory instead of
        // adding to it.
        this.items.clear();
        for (int i = 0; i < items; i++) {
            // Depth is clamped to 1 through the maximum experience level, so a depth of 0 or a
            // floor deeper than the level table still gives a valid item level.
            Armour armour = (Armour) ItemFactory.makeRandomArmour(MathUtil.clamp(depth, 1, ExperienceTable.getMaxLevel()), false, game);
            armour.identified = true;
            double value = ItemFactory.itemValue(armour);
            nameArmour(armour);
            // Price is value * (1 + ratio), truncated toward zero: a value of 80 with ratio 0.25
            // gives 100.
            ShopItem shopItem = new ShopItem(armour, (int) (value + value * ratio), game);
            this.items.add(shopItem);
        }
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<armour_shop>");
        sb.append(super.toXml());
        sb.append("</armour_shop>");
        return sb.toString();
    }

    public ArmourShop(Element element, ServiceLocator help) {
        super(element, help);
    }

    private static void nameArmour(Armour armour) {
        ItemFactory.nameArmour(armour);
    }
}
