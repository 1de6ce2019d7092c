/*
 * Tops up a bounty shop from the template list the entity factory supplies. For each template
 * whose minimum depth the player's deepest floor has reached, and whose trade has fewer than five
 * items in stock, it rolls a random item of the template's type and level, rerolling until the
 * item meets the template's attribute rule, then adds it at price 0 tagged with the template's
 * trade. Unlike the armour, general and magic shops it neither clears the stock nor refreshes
 * prices, so each call adds at most one item per template to what is already there.
 */
package app.shop;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import game.assets.ServiceLocator;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Potion;
import game.item.Ring;
import game.item.Weapon;

public class BountyShop extends Shop {
    public BountyShop(ServiceLocator game) {
        super(6, game);
    }

    @Override
    public void populate(int depth, double ratio) {
        List<ShopEntry> entries = new ArrayList<>(this.game.getEntityFactory().getBountyItems());
        int maxDepth = this.game.getDungeonManager().getPlayer().deepestFloor;
        for (ShopEntry shopEntry : entries) {
            // Counts current stock carrying this template's trade, case-insensitively; items added
            // earlier in this same pass count too, so two templates sharing a trade both see each
            // other's additions.
            int tradeCount = 0;
            for (ShopItem shopItem : this.items) {
                if (shopItem.trade.equalsIgnoreCase(shopEntry.trade)) {
                    tradeCount++;
                }
            }
            // Five or more items of the trade skip the template, so a trade holding 4 gets one
            // more and is skipped from then on. A template with min_depth 8 is skipped while the
            // deepest floor is 5.
            if (tradeCount >= 5 || shopEntry.minDepth > maxDepth) {
                continue;
            } else {
                Item item = null;
                // The casts show type 2 rolls armour, 3 a weapon, 7 a ring and 12 a potion.
                switch (shopEntry.type) {
                    case 2: {
                        Armour armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                        item = armour;
                        // Attribute type -1 demands any special armour, 0 a bonusDodge equal to
                        // the template value, and 1 to 3 the element rules below; every rule also
                        // rerolls cursed armour. Any other attribute type keeps the first roll as
                        // it is, cursed or not.
                        switch (shopEntry.specialAttributeType) {
                            case -1:
                                // Each reroll loop has no attempt limit, so a template must
                                // describe an item the factory can produce for populate to return.
                                while (!armour.special || armour.cursed) {
                                    armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                                    item = armour;
                                }
                                break;
                            case 0:
                                while (armour.bonusDodge != shopEntry.specialAttributeValue || armour.cursed) {
                                    armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                                    item = armour;
                                }
                                break;
                            case 1:
                                // Stops once the armour is uncursed and either has element 1 or a
                                // bonusElement equal to the template value; both need not hold.
                                // Cases 2 and 3 follow the same rule with elements 2 and 3.
                                while ((armour.element != 1
                                        && armour.bonusElement != shopEntry.specialAttributeValue) || armour.cursed) {
                                    armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                                    item = armour;
                                }
                                break;
                            case 2:
                                while ((armour.element != 2
                                        && armour.bonusElement != shopEntry.specialAttributeValue) || armour.cursed) {
                                    armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                                    item = armour;
                                }
                                break;
                            case 3:
                                while ((armour.element != 3
                                        && armour.bonusElement != shopEntry.specialAttributeValue) || armour.cursed) {
                                    armour = (Armour) ItemFactory.makeRandomArmour(shopEntry.level, true, game);
                                    item = armour;
                                }
                                break;
                        }
                        // Armour is marked identified before it is named.
                        item.identified = true;
                        ItemFactory.nameArmour(armour);
                        break; }
                    case 3: {
                        Weapon weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                        item = weapon;
                        // Attribute type -1 demands any special weapon, 0 an element equal to the
                        // template value, and 1 to 8 an exact match on hit bonus, critical,
                        // poison, paralyse, HP drain, MP drain, acid or mute chance; each rule
                        // also rerolls cursed weapons. Any other attribute type keeps the first
                        // roll as it is.
                        switch (shopEntry.specialAttributeType) {
                            case -1:
                                while (!weapon.special || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 0:
                                while (weapon.element != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 1:
                                while (weapon.bonusHit != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 2:
                                while (weapon.criticalChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 3:
                                while (weapon.poisonChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 4:
                                while (weapon.paralyseChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 5:
                                while (weapon.drainHpChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 6:
                                while (weapon.drainMpChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 7:
                                while (weapon.acidChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                            case 8:
                                while (weapon.muteChance != shopEntry.specialAttributeValue || weapon.cursed) {
                                    weapon = (Weapon) ItemFactory.makeWeapon(shopEntry.level, true, game);
                                    item = weapon;
                                }
                                break;
                        }
                        item.identified = true;
                        ItemFactory.nameWeapon(weapon);
                        break; }
                    case 7: {
                        Ring ring = (Ring) ItemFactory.makeItemOfType("ring", shopEntry.level, game);
                        item = ring;
                        // Rerolls until the ring type equals the template value and the ring is
                        // uncursed, and describes it before marking it identified.
                        while (ring.ringType != shopEntry.specialAttributeValue || ring.cursed) {
                            ring = (Ring) ItemFactory.makeItemOfType("ring", shopEntry.level, game);
                            item = ring;
                        }
                        ItemFactory.describeRing(ring);
                        item.identified = true;
                        break; }
                    case 12: {
                        Potion potion = (Potion) ItemFactory.makeItemOfType("potion", shopEntry.level, game);
                        item = potion;
                        // Rerolls until the potion type equals the template value and the potion
                        // is large; unlike the other branches, a curse is not checked.
                        while (potion.potionType != shopEntry.specialAttributeValue || !potion.large) {
                            potion = (Potion) ItemFactory.makeItemOfType("potion", shopEntry.level, game);
                            item = potion;
                        }
                        ItemFactory.describePotion(potion);
                        item.identified = true;
                        break; }
                }
                // Bounty items carry price 0; the trade tag set next is what the stock count at
                // the top of the loop matches on the following passes.
                ShopItem shopItem2 = new ShopItem(item, 0, this.game);
                shopItem2.trade = shopEntry.trade;
                this.items.add(shopItem2);
            }
        }
        // The pass works on a copy, dropped afterwards; the templates stay for the next restock.
        entries.clear();
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<bounty_shop>");
        sb.append(super.toXml());
        sb.append("</bounty_shop>");
        return sb.toString();
    }

    public BountyShop(Element element, ServiceLocator help) {
        super(element, help);
    }
}
