/*
 * Builds, names and prices game items from level-scaled random rolls. makeItemOfType builds
 * consumables itself and sends equipment through makeItemOfKind to makeArmour or
 * makeWeaponFromTemplate. Those roll base stats from an asset template, try magic properties in
 * shuffled order until one fails, and then name the item. The naming methods write name, title and
 * description through the item's localizer and reveal hidden properties only once identified is
 * set, so identifyItem sets that flag before renaming. itemValue prices items from the same
 * fields. Templates, spells, colours and the player come from the ServiceLocator passed in or from
 * each item's context.
 */
package game.item;

import app.game.ExperienceTable;
import app.pathing.Localizer;
import app.pathing.MathUtil;
import app.pathing.RandomText;
import dungeon.DungeonManager;
import game.assets.ArmourTemplate;
import game.assets.RangedWeaponTemplate;
import game.assets.WeaponTemplate;
import game.assets.ServiceLocator;
import game.entity.EntityFactory;
import game.entity.Player2;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import spell.Spell;

import static app.pathing.MathUtil.clamp;
import static app.pathing.MathUtil.nextIntBelow;
import static app.pathing.MathUtil.nextIntInRange;
import static app.pathing.MathUtil.shuffleList;

/**
 * Static factory class for the generation of objects that extend the item class.
 * <br/><br/>
 * For the most part the methods are self-explanatory, most return objects, or they set up the state of a provided
 * object.
 */
@SuppressWarnings("Duplicates")
public class ItemFactory {

    /**
     * Codes 1..15 match Weapon.subType. Any other code gives an empty string.
     */
    public static String creatureTypeName(int s, ServiceLocator locator) {
        // The localizer is fetched on each call, so the returned word is in whatever language it
        // serves at that moment. nameWeapon only calls this when subType is nonzero, so code 0
        // never reaches the empty default from there.
        Localizer localizer = locator.getLocalizer();
        switch (s) {
            case 1:
                return localizer.translate("humans");
            case 2:
                return localizer.translate("undead");
            case 3:
                return localizer.translate("dragons");
            case 4:
                return localizer.translate("insects");
            case 5:
                return localizer.translate("reptiles");
            case 6:
                return localizer.translate("fungi");
            case 7:
                return localizer.translate("mythical creatures");
            case 8:
                return localizer.translate("giants");
            case 9:
                return localizer.translate("demons");
            case 10:
                return localizer.translate("scorpions");
            case 11:
                return localizer.translate("spiders");
            case 12:
                return localizer.translate("orcs");
            case 13:
                return localizer.translate("mammals");
            case 14:
                return localizer.translate("magical creatures");
            case 15:
                return localizer.translate("worms");
            default:
                return "";
        }
    }

    /**
     * Marks an item identified and then rewrites its visible text with the describe or name method
     * for its type code. The player's records are updated for potions and scrolls, which lets
     * items made later come out already identified.
     */
    public static void identifyItem(Item item, Player2 player) {
        // The flag is set before the switch because nameWeapon and nameArmour add the cursed,
        // slaying, element and resistance prefixes only when identified is true. Setting it
        // afterwards would leave equipment with its plain name.
        item.identified = true;
        switch (item.type) {
            case 12:
                Potion potion = ((Potion) item);
                // The type is recorded on the player before renaming, so namePotion, which checks
                // hasIdentifiedPotion, gives later potions of this type their true name straight
                // away.
                player.identifyPotion(potion.potionType);
                describePotion(potion);
                // Copies already in the inventory were named while the type was unknown, and each
                // one whose potionType matches is rewritten here. Identifying one potion therefore
                // renames every carried potion of that type. Only items of type code 12 are
                // fetched, and each is cast to Potion.
                for (Item p : player.context.getInventory().getItemsByType(12)) {
                    Potion htp = (Potion) p;
                    if (htp.potionType == potion.potionType) {
                        describePotion(htp);
                    }
                }
                break;
            case 13:
                Scroll scroll = (Scroll) item;
                // Stores the spell name on the player, which makeScroll checks through
                // hasIdentifiedScroll for scrolls made later. The call with true below then
                // switches this scroll to the spell's own name and description.
                player.identifyScroll(scroll.spellName);
                ItemFactory.describeScroll(scroll, true, player);
                break;
            case 7:
                ItemFactory.describeRing((Ring) item);
                break;
            case 17:
                ItemFactory.describeStaff((Staff) item);
                break;
            default:
                // Only the seven equipment codes are renamed here. Any other type code not handled
                // above only gets the identified flag, with no change to its text.
                if (ItemFactory.isEquipment(item)) {
                    // Codes 3 and 15 are weapons and are cast to Weapon. The remaining equipment
                    // codes 2, 4, 23, 24 and 25 are cast to Armour.
                    if (item.type == 3 || item.type == 15) {
                        ItemFactory.nameWeapon((Weapon) item);

                    } else {
                        ItemFactory.nameArmour((Armour) item);
                    }
                }
                break;
        }

    }

    /**
     * Writes name, title and description for an identified potion from its potionType and large
     * flag, using the potion's own localizer. Types 1 and 12 have a single wording whatever the
     * size, and makeItemOfType always creates them with large set to false. Type 11 is the only
     * one whose description also changes with size. A new potion type needs a case here, or it
     * throws as soon as it is described.
     */
    public static void describePotion(Potion item) {
        Localizer localizer = item.context.getLocalizer();
        switch (item.potionType) {
            case 0:
                if (item.large) {
                    item.name = localizer.translate("a large potion of poison");
                    item.title = localizer.translate("Large potion of poison");
                } else {
                    item.name = localizer.translate("a small potion of poison");
                    item.title = localizer.translate("Small potion of poison");

                }
                item.description = localizer.translate("Temporarily reduces your health over time");
                break;
            case 1:
                item.name = localizer.translate("an Antidote potion");
                item.title = localizer.translate("Antidote potion");
                item.description = localizer.translate("Cures poison");
                break;
            case 2:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Agility");
                    item.title = localizer.translate("Large potion of Agility");
                } else {
                    item.name = localizer.translate("a small potion of Agility");
                    item.title = localizer.translate("Small potion of Agility");
                }
                item.description = localizer.translate("Temporarily increases the chance of evading an attack");
                break;
            case 3:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Toughness");
                    item.title = localizer.translate("Large potion of Toughness");
                } else {
                    item.name = localizer.translate("a small potion of Toughness");
                    item.title = localizer.translate("Small potion of Toughness");
                }
                item.description = localizer.translate("Temporarily reduces the amount of damage you receive");
                break;
            case 4:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Accuracy");
                    item.title = localizer.translate("Large potion of Accuracy");
                } else {
                    item.name = localizer.translate("a small potion of Accuracy");
                    item.title = localizer.translate("Small potion of Accuracy");
                }
                item.description = localizer.translate("Temporarily increases the chance of your attack hitting");
                break;
            case 5:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Confusion");
                    item.title = localizer.translate("Large potion of Confusion");
                } else {
                    item.name = localizer.translate("a small potion of Confusion");
                    item.title = localizer.translate("Small potion of Confusion");
                }
                item.description = localizer.translate("Temporarily causes you to move about randomly");
                break;
            case 6:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Slowness");
                    item.title = localizer.translate("Large potion of Slowness");
                } else {
                    item.name = localizer.translate("a small potion of Slowness");
                    item.title = localizer.translate("Small potion of Slowness");
                }
                item.description = localizer.translate("Temporarily reduces your movement speed");
                break;
            case 7:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Haste");
                    item.title = localizer.translate("Large potion of Haste");
                } else {
                    item.name = localizer.translate("a small potion of Haste");
                    item.title = localizer.translate("Small potion of Haste");
                }
                item.description = localizer.translate("Temporarily increases your movement speed");
                break;
            case 8:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Health");
                    item.title = localizer.translate("Large potion of Health");
                } else {
                    item.name = localizer.translate("a small potion of Health");
                    item.title = localizer.translate("Small potion of Health");
                }
                item.description = localizer.translate("Restores some health");
                break;
            case 9:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Mana");
                    item.title = localizer.translate("Large potion of Mana");
                } else {
                    item.name = localizer.translate("a small potion of Mana");
                    item.title = localizer.translate("Small potion of Mana");
                }
                item.description = localizer.translate("Restores some mana");
                break;
            case 10:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Invisibility");
                    item.title = localizer.translate("Large potion of Invisibility");
                } else {
                    item.name = localizer.translate("a small potion of Invisibility");
                    item.title = localizer.translate("Small potion of Invisibility");
                }
                item.description = localizer.translate("Temporarily makes you invisible");
                break;
            case 11:
                if (item.large) {
                    item.name = localizer.translate("a large Elixir");
                    item.title = localizer.translate("Large Elixir");
                    item.description = localizer.translate("Cures poison and disease and fully restores health and mana");
                } else {
                    item.name = localizer.translate("a small Elixir");
                    item.title = localizer.translate("Small Elixir");
                    item.description = localizer.translate("Cures poison and disease and partially restores health and mana");
                }
                break;
            case 12:
                item.name = localizer.translate("a Vaccination potion");
                item.title = localizer.translate("Vaccination potion");
                item.description = localizer.translate("Cures disease");
                break;
            case 13:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Regeneration");
                    item.title = localizer.translate("Large potion of Regeneration");

                } else {
                    item.name = localizer.translate("a small potion of Regeneration");
                    item.title = localizer.translate("Small potion of Regeneration");
                }
                item.description = localizer.translate("Temporarily recovers your health over time");
                break;
            case 14:
                if (item.large) {
                    item.name = localizer.translate("a large potion of Strength");
                    item.title = localizer.translate("Large potion of Strength");

                } else {
                    item.name = localizer.translate("a small potion of Strength");
                    item.title = localizer.translate("Small potion of Strength");
                }
                item.description = localizer.translate("Temporarily increases your strength");
                break;

            default:
                // Any type outside 0 to 14 lands here whenever describePotion runs for it. That
                // happens through identifyItem, or through namePotion once the player has
                // identified the type.
                throw new RuntimeException("Potion type " + item.potionType + " doesn't exist");
        }
    }

    /**
     * Writes the identified text of a ring from ringType, cursed and ringValue. Valued rings
     * append the number: with a plus sign when uncursed, and bare when cursed, because
     * makeItemOfType negates the value when it curses, so the minus sign comes with it. Resistance
     * rings and the detect invisibility ring show no number.
     */
    public static void describeRing(Ring ring) {
        Localizer localizer = ring.context.getLocalizer();
        switch (ring.ringType) {
            case 0:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Agility") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Agility") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your chance of evading an attack");
                } else {
                    ring.name = localizer.translate("a ring of Agility") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Agility") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your chance of evading an attack");
                }
                break;
            case 1:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Accuracy") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Accuracy") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your chance of your attacking hitting");
                } else {
                    ring.name = localizer.translate("a ring of Accuracy") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Accuracy") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your chance of your attack hitting");
                }
                break;
            case 2:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Haste") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Haste") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your movement speed");
                } else {
                    ring.name = localizer.translate("a ring of Haste") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Haste") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your movement speed");
                }
                break;
            case 3:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Health") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Health") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your maximum health");
                } else {
                    ring.name = localizer.translate("a ring of Health") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Health") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your maximum health");
                }
                break;
            case 4:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Mana") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Mana") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your maximum mana");
                } else {
                    ring.name = localizer.translate("a ring of Mana") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Mana") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your maximum mana");
                }
                break;
            case 5:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Detect Invisibility");
                    ring.title = localizer.translate("Cursed ring of Detect Invisibility");
                    ring.description = localizer.translate("Makes all monsters invisible");
                } else {
                    ring.name = localizer.translate("a ring of Detect Invisibility");
                    ring.title = localizer.translate("Ring of Detect Invisibility");
                    ring.description = localizer.translate("Allows you to detect invisible monsters");
                }
                break;
            case 6:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Strength") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Strength") + " " + ring.ringValue;
                    ring.description = localizer.translate("Decreases your equipment load");
                } else {
                    ring.name = localizer.translate("a ring of Strength") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Strength") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your equipment load");
                }
                break;
            case 7:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Counter Attacking") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Counter Attacking") + " " + ring.ringValue;
                    // ringValue is negative on a cursed ring, so Math.abs gives the percentage: a
                    // value of -15 reads as a 15% chance for the monster. The {0,number,#} pattern
                    // prints the integer without grouping separators.
                    ring.description = MessageFormat.format(localizer.translate("Grants the monster a {0,number,#}% chance of counter attacking"), Math.abs(ring.ringValue));
                } else {
                    ring.name = localizer.translate("a ring of Counter Attacking") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Counter Attacking") + " +" + ring.ringValue;
                    ring.description = MessageFormat.format(localizer.translate("Grants you a {0,number,#}% chance of counter attacking"), ring.ringValue);
                }
                break;
            case 8:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Paralysis");
                    ring.title = localizer.translate("Cursed ring of Resist Paralysis");
                    ring.description = localizer.translate("Makes you completely susceptible to paralysis");
                } else {
                    ring.name = localizer.translate("a ring of Resist Paralysis");
                    ring.title = localizer.translate("Ring of Resist Paralysis");
                    ring.description = localizer.translate("Makes you invulnerable to paralysis");
                }
                break;
            case 9:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Silence");
                    ring.title = localizer.translate("Cursed ring of Resist Silence");
                    ring.description = localizer.translate("Makes you completely susceptible to silence");
                } else {
                    ring.name = localizer.translate("a ring of Resist Silence");
                    ring.title = localizer.translate("Ring of Resist Silence");
                    ring.description = localizer.translate("Makes you invulnerable to silence");
                }
                break;
            case 10:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Poison");
                    ring.title = localizer.translate("Cursed ring of Resist Poison");
                    ring.description = localizer.translate("Makes you completely susceptible to poison");
                } else {
                    ring.name = localizer.translate("a ring of Resist Poison");
                    ring.title = localizer.translate("Ring of Resist Poison");
                    ring.description = localizer.translate("Makes you invulnerable to poison");
                }
                break;
            case 11:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Blinding");
                    ring.title = localizer.translate("Cursed ring of Resist Blinding");
                    ring.description = localizer.translate("Makes you completely susceptible to blinding");
                } else {
                    ring.name = localizer.translate("a ring of Resist Blinding");
                    ring.title = localizer.translate("Ring of Resist Blinding");
                    ring.description = localizer.translate("Makes you invulnerable to blinding");
                }
                break;
            case 12:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Confusion");
                    ring.title = localizer.translate("Cursed ring of Resist Confusion");
                    ring.description = localizer.translate("Makes you completely susceptible to confusion");
                } else {
                    ring.name = localizer.translate("a ring of Resist Confusion");
                    ring.title = localizer.translate("Ring of Resist Confusion");
                    ring.description = localizer.translate("Makes you invulnerable to confusion");
                }
                break;
            case 13:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Fear");
                    ring.title = localizer.translate("Cursed ring of Resist Fear");
                    ring.description = localizer.translate("Makes you completely susceptible to fear");
                } else {
                    ring.name = localizer.translate("a ring of Resist Fear");
                    ring.title = localizer.translate("Ring of Resist Fear");
                    ring.description = localizer.translate("Makes you invulnerable to fear");
                }
                break;
            case 14:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Mana Reduction") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Mana Reduction") + " " + ring.ringValue;
                    // A cursed mana reduction ring is described in reversed words rather than as a
                    // negative percent: a value of -10 reads as an increase of 10%.
                    ring.description = MessageFormat.format(localizer.translate("Increases the amount of mana required to cast a spell by {0,number,#}%"), Math.abs(ring.ringValue));
                } else {
                    ring.name = localizer.translate("a ring of Mana Reduction") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Mana Reduction") + " +" + ring.ringValue;
                    ring.description = MessageFormat.format(localizer.translate("Decreases the amount of mana required to cast a spell by {0,number,#}%"), ring.ringValue);
                }
                break;
            case 15:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Sleep");
                    ring.title = localizer.translate("Cursed ring of Resist Sleep");
                    ring.description = localizer.translate("Makes you completely susceptible to sleep");
                } else {
                    ring.name = localizer.translate("a ring of Resist Sleep");
                    ring.title = localizer.translate("Ring of Resist Sleep");
                    ring.description = localizer.translate("Makes you invulnerable to sleep");
                }
                break;
            case 16:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Resist Disease");
                    ring.title = localizer.translate("Cursed ring of Resist Disease");
                    ring.description = localizer.translate("Makes you completely susceptible to disease");
                } else {
                    ring.name = localizer.translate("a ring of Resist Disease");
                    ring.title = localizer.translate("Ring of Resist Disease");
                    ring.description = localizer.translate("Makes you invulnerable to disease");
                }
                break;
            case 17:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Experience") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Experience") + " " + ring.ringValue;
                    ring.description = MessageFormat.format(localizer.translate("Decreases the amount of experience you receive by {0,number,#}%"), Math.abs(ring.ringValue));
                } else {
                    ring.name = localizer.translate("a ring of Experience") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Experience") + " +" + ring.ringValue;
                    ring.description = MessageFormat.format(localizer.translate("Increases the amount of experience you receive by {0,number,#}%"), ring.ringValue);
                }
                break;
            case 18:
                if (ring.cursed) {
                    ring.name = localizer.translate("a cursed ring of Searching") + " " + ring.ringValue;
                    ring.title = localizer.translate("Cursed ring of Searching") + " " + ring.ringValue;
                    // The searching description carries no number; the value appears only in name
                    // and title.
                    ring.description = localizer.translate("Decreases your chances of finding hidden doors and traps");
                } else {
                    ring.name = localizer.translate("a ring of Searching") + " +" + ring.ringValue;
                    ring.title = localizer.translate("Ring of Searching") + " +" + ring.ringValue;
                    ring.description = localizer.translate("Increases your chances of finding hidden doors and traps");
                }
                break;
            default:
                // makeItemOfType only creates ring types 0 to 18, so this is reached only by rings
                // made some other way.
                throw new RuntimeException("Ring type " + ring.ringType + " doesn't exist");
        }
    }

    /**
     * With identified true, names the scroll after its spell from the spell book and sets the
     * identified flag. Otherwise it uses the label the player holds for that spell through
     * getScrollName and leaves the flag untouched. The player argument is read only in the
     * unidentified branch.
     */
    public static void describeScroll(Scroll scroll, boolean identified, Player2 player) {


        if (identified) {
            // spellName must name a spell known to the spell book, since both the name and the
            // description come from that spell.
            Spell spell = scroll.context.getSpellBook().getSpell(scroll.spellName);
            Localizer localizer = scroll.context.getLocalizer();
            // The spell's localizedName fills the {0} slot of a translated pattern, so each
            // language can place the word where it needs it.
            scroll.name = MessageFormat.format(localizer.translate("a {0} scroll"), spell.localizedName);
            scroll.title = MessageFormat.format(localizer.translate("{0} scroll"), spell.localizedName);
            scroll.description = spell.description;
            scroll.identified = true;
        } else {
            Localizer localizer = scroll.context.getLocalizer();
            String title2 = player.getScrollName(scroll.spellName);
            scroll.name = localizer.translate("a scroll called") + " " + title2;
            // Title and description are both the capitalised name, so an unidentified scroll shows
            // nothing beyond its label.
            scroll.title = RandomText.capitalize(scroll.name);
            scroll.description = scroll.title;
        }
    }

    /**
     * Names a staff after the spell held in staffSpell and copies that spell's description. This
     * replaces the colour-only text from nameStaff, and it is what identifyItem calls for type 17.
     */
    public static void describeStaff(Staff staff) {
        Localizer localizer = staff.context.getLocalizer();
        staff.name = MessageFormat.format(localizer.translate("a staff of {0}"), staff.staffSpell);
        staff.title = MessageFormat.format(localizer.translate("Staff of {0}"), staff.staffSpell);
        // The spell is looked up by staffSpell, which must name a spell known to getSpellBook().
        staff.description = staff.context.getSpellBook().getSpell(staff.staffSpell).description;
    }

    /**
     * Rolls between min and max, inclusive of min and max, and adds a third of the sum of the
     * remaining rolls to the first roll.
     *
     * @param min the minimum value of a single roll.
     * @param max the maximum value of a single roll.
     * @param rolls the total number of rolls.
     *
     * @return the first roll plus a third of the sum of the other rolls.
     *
     * @see MathUtil#nextIntInRange(int, int)
     */
    private static int averageRoll(int min, int max, int rolls) {
        // With rolls of 1 or less the loop never runs and the result is a single roll. Example:
        // min 2, max 6, rolls 4; the first roll is 5, the next three are 3, 4 and 6, which sum to
        // 13. Integer division makes 13 / 3 equal 4, so the result is 9. makeArmour passes the
        // level as rolls, so armour class grows with level while each extra roll counts at a
        // third.
        int total = nextIntInRange(min, max);
        int extra = 0;

        for (int i = 1; i < rolls; i++) {
            extra += nextIntInRange(min, max);
        }
        total += extra / 3;
        return total;
    }

    /**
     * Rolls minimum and maximum damage independently with the same formula as averageRoll, using
     * the item level as the number of rolls, and then puts the two results in order.
     */
    private static void setWeaponDamage(Weapon weapon, int min, int max, int rolls) {
        int total = nextIntInRange(min, max);
        int extra = 0;
        for (int i = 1; i < rolls; i++) {
            extra += nextIntInRange(min, max);
        }
        total += extra / 3;
        weapon.minDamage = total;
        total = nextIntInRange(min, max);
        extra = 0;
        for (int i = 1; i < rolls; i++) {
            extra += nextIntInRange(min, max);
        }
        total += extra / 3;
        weapon.maxDamage = total;
        // If the second total is lower, the pair is swapped. total still holds the second result,
        // so minDamage takes it and maxDamage takes the first. Example: a first total of 9 and a
        // second of 6 give min 6 and max 9. Equal totals stay as they are.
        if (weapon.maxDamage < weapon.minDamage) {
            weapon.maxDamage = weapon.minDamage;
            weapon.minDamage = total;
        }
    }

    /**
     * Adds one dodge point per roll of nextIntBelow(100) at or below chance, stopping at the first
     * failure or after 25 points, and marks the armour special on each success. The <= test lets a
     * roll equal to chance pass, so chance 19 succeeds on 0 to 19, which is 20 draws in 100. Any
     * nonzero total is cursed and negated one time in ten. The result tells makeArmour whether to
     * go on to its next magic step.
     */
    private static boolean rollArmourBonus(Armour armour, int chance) {
        int attempts = 0;
        while (attempts < 25 && nextIntBelow(100) <= chance) {
            armour.special = true;
            armour.bonusDodge++;
            attempts++;
        }
        if (armour.bonusDodge != 0) {
            if (MathUtil.nextIntBelow(10) == 0) {
                armour.bonusDodge = -armour.bonusDodge;
                armour.cursed = true;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like rollArmourBonus but on bonusHit: up to 25 points, one per roll at or below
     * chance, then a one in ten curse that negates the total. The return value drives the
     * stop-on-failure loop in makeWeaponFromTemplate.
     */
    private static boolean rollWeaponBonus(Weapon weapon, int chance) {
        int attempts = 0;
        while (attempts < 25 && nextIntBelow(100) <= chance) {
            weapon.special = true;
            weapon.bonusHit++;
            attempts++;
        }
        if (weapon.bonusHit != 0) {
            if (MathUtil.nextIntBelow(10) == 0) {
                weapon.bonusHit = -weapon.bonusHit;
                weapon.cursed = true;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * One roll against chance decides whether the armour gets a resistance at all; a roll above
     * chance returns false and changes nothing. Otherwise element becomes 1, 2 or 3, matching the
     * fire, frost and lightning cases in nameArmour.
     */
    private static boolean rollArmourResistance(Armour armour, int chance) {
        if (nextIntBelow(100) > chance) {
            return false;
        }
        armour.special = true;
        armour.element = nextIntBelow(3) + 1;
        // bonus starts at 19 and keeps that value only when qq is 19, one draw in 20. qq from 0 to
        // 15 (16 in 20) gives 1 to 10, and 16 to 18 (3 in 20) gives 11 to 18. After multiplying by
        // 5, the resistance is 5 to 50, 55 to 90, or 95 percent.
        int bonus = 19;
        int qq = MathUtil.nextIntBelow(20);
        if (qq >= 0 && qq < 16) {
            bonus = nextIntInRange(1, 10);
        } else if (qq >= 16 && qq < 19) {
            bonus = nextIntInRange(11, 18);
        }
        armour.bonusElement = bonus * 5;
        // One time in ten the resistance turns into a weakness. nameArmour then writes increased
        // by instead of reduced by, and itemValue prices identified cursed armour at 0.
        if (MathUtil.nextIntBelow(10) == 0) {
            armour.bonusElement = -armour.bonusElement;
            armour.cursed = true;
        }
        return true;
    }

    /**
     * Gives element 1 or 2, which nameWeapon shows as flaming or frost and as fire or ice damage,
     * and an elementBonus from 5 to 95 in steps of 5. This step has no curse branch, so the bonus
     * it sets is always positive.
     */
    private static boolean rollWeaponElement(Weapon weapon, int chance) {
        if (nextIntBelow(100) > chance) {
            return false;
        }

        weapon.special = true;
        weapon.element = nextIntBelow(2) + 1;
        weapon.elementBonus = (nextIntBelow(19) + 1) * 5;
        return true;
    }

    /**
     * Chooses one of ten on-hit effects with nextIntBelow(10) and sets only that effect's chance
     * field; type 9 reaches the default and sets sleepChance. The tiers give 1 to 4 (16 in 20), 5
     * to 8 (3 in 20) or 9 to 10 (1 in 20), then multiply by 5, so the chance is 5 to 20, 25 to 40,
     * or 45 to 50 percent.
     */
    private static boolean rollWeaponStatusEffect(Weapon weapon, int chance) {
        if (nextIntBelow(100) > chance) {
            return false;
        }
        weapon.special = true;
        int type = nextIntBelow(10);
        int d;
        int qq = MathUtil.nextIntBelow(20);
        if (qq >= 0 && qq < 16) {
            d = nextIntInRange(1, 4);
        } else if (qq >= 16 && qq < 19) {
            d = nextIntInRange(5, 8);
        } else {
            d = nextIntInRange(9, 10);
        }
        d *= 5;
        // A cursed effect is stored as a negative chance, and nameWeapon reads the sign to word it
        // as affecting yourself. For example, a poisonChance of -20 becomes a 20% chance of
        // poisoning yourself.
        if (MathUtil.nextIntBelow(10) == 0) {
            d = -d;
            weapon.cursed = true;
        }
        switch (type) {
            case 0:
                weapon.poisonChance = d;
                break;
            case 1:
                weapon.blindChance = d;
                break;
            case 2:
                weapon.muteChance = d;
                break;
            case 3:
                weapon.criticalChance = d;
                break;
            case 4:
                weapon.paralyseChance = d;
                break;
            case 5:
                weapon.drainHpChance = d;
                break;
            case 6:
                weapon.drainMpChance = d;
                break;
            case 7:
                weapon.acidChance = d;
                break;
            case 8:
                weapon.confuseChance = d;
                break;
            default:
                weapon.sleepChance = d;
                break;
        }

        return true;
    }

    /**
     * A successful roll picks a creature code and a damage bonus. The bonus is 25 when a is 0 to 4
     * (half the draws), 50 when a is 5 to 7 (three in ten), and 75 when a is 8 or 9 (one in five).
     * A one in ten curse negates it, which nameWeapon words as less damage against that creature
     * type.
     */
    private static boolean rollWeaponSlay(Weapon weapon, int chance) {
        if (nextIntBelow(100) > chance) {
            return false;
        }
        weapon.special = true;
        // subType 1..15 uses the same codes as creatureTypeName and the slaying prefixes in
        // nameWeapon.
        int n = MathUtil.nextIntInRange(1, 15);
        int a = MathUtil.nextIntBelow(10);
        if (a >= 0 && a < 5) {
            weapon.subTypeDamage = 25;
        } else if (a >= 5 && a < 8) {
            weapon.subTypeDamage = 50;
        } else if (a >= 8 && a < 10) {
            weapon.subTypeDamage = 75;
        } else {
            weapon.subTypeDamage = 100;
        }
        if (MathUtil.nextIntBelow(10) == 0) {
            weapon.subTypeDamage = -weapon.subTypeDamage;
            weapon.cursed = true;
        }
        // subType is written last. nameWeapon and itemValue treat any nonzero subType as a slaying
        // weapon.
        weapon.subType = n;
        return true;
    }


    /**
     * Picks one of five armour kinds with equal odds and builds it through makeItemOfKind, which
     * jitters the level s. magic is passed as that method's third argument, which ends up as the
     * magic flag of makeArmour.
     */
    public static Item makeRandomArmour(int s, boolean magic, ServiceLocator locator) {
        String itemName;
        switch (nextIntBelow(5)) {
            case 0:
                itemName = "armour";
                break;
            case 1:
                itemName = "shield";
                break;
            case 2:
                itemName = "helm";
                break;
            case 3:
                itemName = "gloves";
                break;
            default:
                itemName = "boots";
                break;
        }
        return makeItemOfKind(itemName, s, magic, locator);
    }

    /**
     * Builds armour from a template. The class depends on armourKind; armour class and weight are
     * rolled from the template and level; magic properties are optionally added; and nameArmour
     * then writes the text. level is both the stored item level and the number of averageRoll
     * rolls.
     */
    public static Armour makeArmour(ArmourTemplate template, int level, boolean magic, ServiceLocator locator) {
        Armour item;


        // armourKind uses the same codes as the armour type codes in isEquipment and itemValue.
        // Any other kind throws with the template id.
        switch (template.armourKind) {
            case 23:
                item = new Helm(template.id, locator);
                break;
            case 24:
                item = new Gloves(template.id, locator);
                break;
            case 25:
                item = new Boots(template.id, locator);
                break;
            case 4:
                item = new Tool(template.id, locator);
                break;
            case 2:
                item = new Armour(template.id, locator);
                break;
            default:
                throw new RuntimeException("Unknown armour type " + template.id);
        }
        item.name = template.name;
        item.title = template.title;
        item.armourClass = averageRoll(template.minArmour, template.maxArmour, level);
        // The extra weight is a whole number below level, divided by weightDivisor. Example: base
        // 10, divisor 4, level 9 and a roll of 6 give 10 + 1.5 = 11.5.
        double weight = MathUtil.nextIntBelow(level);
        weight /= template.weightDivisor;
        item.weight = ((double) template.baseWeight + weight);
        if (item.weight > (double) template.baseWeight * 10f) {
            item.weight = (double) template.baseWeight * 10f;
            // an armour should never be more than 10 times heavier than its base weight
        }
        item.level = level;
        item.availableToTypes =  template.availableToTypes;
        if (magic) {
            // The starting chance is 95% of level, truncated: level 20 gives 19, and level 1 gives
            // 0. Each success cuts it by another 5%, so 19 becomes 18, and each later property is
            // harder to get.
            int chance = (int) ((double) level * 0.95);
            List<Integer> order = new ArrayList<>(2);
            order.add(1);
            order.add(2);
            // Shuffling lets either the dodge bonus or the resistance be tried first. The first
            // step that fails ends the loop, so the second step is only tried after the first one
            // succeeds.
            MathUtil.shuffleList(order);

            for (int step : order) {
                if (step == 1) {
                    if (rollArmourBonus(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                } else if (step == 2) {
                    if (rollArmourResistance(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                }
            }
        }
        // Naming runs after all the rolls, so the description includes the rolled armour class,
        // dodge and resistance.
        nameArmour(item);
        return item;
    }

    /**
     * Not really a weapon...
     *
     * @return a blunt object created specifically for the player.
     */
    public static Weapon makeFists(ServiceLocator locator) {
        // makeWeaponFromTemplate rolls damage once for each bound at level 1; the two lines after
        // it put the template's exact minimum and maximum back in place of those rolls.
        WeaponTemplate meleeWeapon = locator.getEntityFactory().getMeleeWeapon("fists");
        MeleeWeapon fists = (MeleeWeapon) makeWeaponFromTemplate(meleeWeapon, null, 1, false, locator);
        fists.minDamage = meleeWeapon.minDamage;
        fists.maxDamage = meleeWeapon.maxDamage;
        // Weight 0 matters for later nameWeapon calls, such as the one from identifyItem: cursed,
        // slaying and element prefixes need weight above 0. nameWeapon also leaves name and title
        // alone for the fists template, so the template's own name stays.
        fists.weight = 0;
        fists.identified = true;
        return fists;
    }

    /**
     * Chooses the gold sprite from the amount: up to 10 tiny, 11 to 20 small, 21 to 40 medium, 41
     * to 100 large, and above 100 huge. The upper bounds match the ranges makeItemOfType rolls for
     * each size.
     */
    public static Gold makeGold(int v, ServiceLocator locator) {
        if (v >= 0 && v <= 10) {
            return new Gold("tiny_gold", v, locator);
        } else if (v >= 11 && v <= 20) {
            return new Gold("small_gold", v, locator);
        } else if (v >= 21 && v <= 40) {
            return new Gold("medium_gold", v, locator);
        } else if (v >= 41 && v <= 100) {
            return new Gold("large_gold", v, locator);
        } else {
            return new Gold("huge_gold", v, locator);
        }
    }

    /**
     * Draws from 0 to level / 5 + 10. Values 0 to 4 give gold, 5 food, 6 key, 7 arrow and 8 bolt,
     * and anything higher defers to randomItemCategory. At level 1 the range is 0 to 10, so 2 of
     * 11 draws become a category item; at level 50 the range is 0 to 20, and 12 of 21 draws do.
     */
    public static String randomItemKind(int level) {
        String itemName;
        int random = MathUtil.nextIntBelow((level / 5) + 11);
        if (random >= 0 && random < 5) {
            itemName = "gold";
        } else if (random == 5) {
            itemName = "food";
        } else if (random == 6) {
            itemName = "key";
        } else if (random == 7) {
            itemName = "arrow";
        } else if (random == 8) {
            itemName = "bolt";
        } else {
            itemName = randomItemCategory();
        }
        return itemName;
    }

    /**
     * There are 24 outcomes: 10 give a scroll, 10 a potion, 2 a staff and 2 a spell book, each
     * built by makeItemOfType at the given level.
     */
    public static Item makeConsumable(int level, ServiceLocator locator) {
        Item item;
        int menu = MathUtil.nextIntBelow(24);
        if (menu >= 0 && menu < 10) {
            item = makeItemOfType("scroll", level, locator);
        } else if (menu >= 10 && menu < 20) {
            item = makeItemOfType("potion", level, locator);
        } else if (menu >= 20 && menu < 22) {
            item = makeItemOfType("staff", level, locator);
        } else {
            item = makeItemOfType("spell_book", level, locator);
        }
        return item;
    }

    /**
     * Rerolls the category until it is not scroll, then builds an item. Equipment is rebuilt until
     * one build comes out special, meaning at least one magic roll succeeded; other categories
     * return the first build. How many builds that takes depends on level, because makeItemOfType
     * turns magic on and the first magic roll passes on 0 to about 95% of the jittered level.
     */
    public static Item makeRandomItem(int level, ServiceLocator locator) {
        String type = randomItemCategory();
        while (type.equals("scroll")) {
            type = randomItemCategory();
        }
        Item item = makeItemOfType(type, level, locator);
        if (isEquipment(item)) {
            // Each retry reuses the category chosen above, so a weapon category keeps producing
            // weapons until one is special.
            while (!item.special) {
                item = makeItemOfType(type, level, locator);
            }
        }
        return item;
    }

    /**
     * Three draws in four give a key and one in four gives food; both are made at level 1.
     */
    public static Item makeKeyOrFood(ServiceLocator locator) {
        if (MathUtil.nextIntBelow(4) != 0) {
            return makeItemOfType("key", 1, locator);
        } else {
            return makeItemOfType("food", 1, locator);
        }
    }


    /**
     * A non-null meleeTemplate makes a MeleeWeapon and projectileTemplate is ignored; otherwise
     * projectileTemplate must be non-null, and a ProjectileWeapon is made. Both branches roll
     * damage with level rolls, add level-based weight capped at ten times the base, and copy
     * availableToTypes. The magic block then works as in makeArmour, with four properties instead
     * of two.
     */
    public static Weapon makeWeaponFromTemplate(WeaponTemplate meleeTemplate, RangedWeaponTemplate  projectileTemplate, int level, boolean magic, ServiceLocator locator) {
        Weapon item;
        if (meleeTemplate != null) {
            item = new MeleeWeapon(meleeTemplate.id, locator);
            item.name = meleeTemplate.name;
            item.title = meleeTemplate.title;
            setWeaponDamage(item, meleeTemplate.minDamage, meleeTemplate.maxDamage, level);
            double weight = MathUtil.nextIntBelow(level);
            weight /= meleeTemplate.weightDivisor;
            item.weight = ((double) meleeTemplate.baseWeight + weight);
            if (item.weight > (double) meleeTemplate.baseWeight * 10f) {
                item.weight = (double) meleeTemplate.baseWeight * 10f;
                // a weapon should never be more than 10 times heavier than its base weight
            }
            item.availableToTypes =  meleeTemplate.availableToTypes;
        } else {
            item = new ProjectileWeapon(projectileTemplate.id, projectileTemplate.projectileSound, "",
                    projectileTemplate.ammoType, false, locator);
            item.name = projectileTemplate.name;
            item.title = projectileTemplate.title;
            setWeaponDamage(item, projectileTemplate.minDamage, projectileTemplate.maxDamage, level);
            double weight = MathUtil.nextIntBelow(level);
            weight /= projectileTemplate.weightDivisor;
            item.weight = ((double) projectileTemplate.baseWeight + weight);
            if (item.weight > (double) projectileTemplate.baseWeight * 10f) {
                item.weight = (double) projectileTemplate.baseWeight * 10f;
                // a weapon should never be more than 10 times heavier than its base weight
            }
            item.availableToTypes =  projectileTemplate.availableToTypes;
        }
        item.level = level;
        if (magic) {
            // At level 40 the chance starts at 38 and falls after each success to 36, 34 and then
            // 32 (38 * 0.95 = 36.1, 36 * 0.95 = 34.2, 34 * 0.95 = 32.3, each truncated).
            int chance = (int) ((double) level * 0.95);
            List<Integer> order = new ArrayList<>(4);
            order.add(1);
            order.add(2);
            order.add(3);
            order.add(4);
            // The shuffle decides which of hit bonus, element, status effect and slaying is tried
            // first. Each failure stops the loop, so a property is only gained if every property
            // tried before it was gained. Example: with order 3, 1, 4, 2, a failed first roll
            // gives no properties at all.
            shuffleList(order);

            for (int step : order) {
                if (step == 1) {
                    if (rollWeaponBonus(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                } else if (step == 2) {
                    if (rollWeaponElement(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                } else if (step == 3) {
                    if (rollWeaponStatusEffect(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                } else if (step == 4) {
                    if (rollWeaponSlay(item, chance)) {
                        chance = (int) ((double) chance * 0.95);
                    } else {
                        break;
                    }
                }
            }
        }
        // Naming follows the magic rolls so the prefixes and description lines match the final
        // properties. The weapon's identified state decides whether the prefixes show.
        nameWeapon(item);
        return item;
    }

    /**
     * Turns a kind name into equipment. weapon picks one of nine templates with equal odds, five
     * melee and four ranged. The armour kinds pick one of four tiers, and where black variants
     * exist, a coin flip splits the first two tiers between plain and black. notCursed is passed
     * on unchanged as the magic flag. itemName must be weapon, armour, shield, helm, gloves or
     * boots.
     */
    public static Item makeItemOfKind(String itemName, int s, boolean notCursed, ServiceLocator locator) {

        // The level moves by -2 to +2: nextIntBelow(3) gives 0 to 2 and a coin flip sets the sign,
        // so 0 comes up one time in three and each other offset one in six. The result is clamped
        // from 1 to ExperienceTable.getMaxLevel(). Example: s 1 with offset -2 gives -1, which
        // clamps to 1.
        int rs = clamp(s + nextIntBelow(3) * (nextIntBelow(2) == 0 ? -1 : 1), 1, ExperienceTable.getMaxLevel());

        Item item;
        EntityFactory assets = locator.getEntityFactory();

        if (itemName.equals("weapon")) {
            WeaponTemplate meleeWeapon = null;
            RangedWeaponTemplate projectileWeapon = null;
            switch (nextIntBelow(9)) {
                case 0:
                    meleeWeapon = assets.getMeleeWeapon("small_mace");
                    break;
                case 1:
                    meleeWeapon = assets.getMeleeWeapon("dagger");
                    break;
                case 2:
                    meleeWeapon = assets.getMeleeWeapon("large_mace");
                    break;
                case 3:
                    meleeWeapon = assets.getMeleeWeapon("short_sword");
                    break;
                case 4:
                    meleeWeapon = assets.getMeleeWeapon("long_sword");
                    break;
                case 5:
                    projectileWeapon = assets.getProjectileWeapon("small_bow");
                    break;

                case 6:
                    projectileWeapon = assets.getProjectileWeapon("large_bow");
                    break;
                case 7:
                    projectileWeapon = assets.getProjectileWeapon("light_crossbow");
                    break;
                default:
                    projectileWeapon = assets.getProjectileWeapon("heavy_crossbow");
                    break;
            }

            item = makeWeaponFromTemplate(meleeWeapon, projectileWeapon, rs, notCursed, locator);
        } else {

            ArmourTemplate armour = null;
            int i = nextIntBelow(4);
            if (itemName.equals("shield")) {
                // i from 0 to 3 picks a small wooden, small iron, large wooden or large iron
                // shield with equal odds.
                armour = (i == 0) ? assets.getArmour("small_wooden_shield") : (i == 1) ? assets.getArmour("small_iron_shield") : (i == 2) ? assets.getArmour("large_wooden_shield") : assets.getArmour("large_iron_shield");
            } else if (itemName.equals("armour")) {
                // For body armour, i of 0 is a robe and 1 is leather, each black half the time, 2
                // is chain mail and 3 is plate mail. Helm, gloves and boots below follow the same
                // four tiers.
                armour = (i == 0) ? assets.getArmour((nextIntBelow(2) == 0) ? "robe" : "black_robe") : (i == 1) ? assets.getArmour((nextIntBelow(2) == 0) ? "leather_armour" : "black_leather_armour") : (i == 2) ? assets.getArmour("chain_mail_armour") : assets.getArmour("plate_mail_armour");
            } else if (itemName.equals("helm")) {
                armour = (i == 0) ? assets.getArmour((nextIntBelow(2) == 0) ? "cloth_helm" : "black_cloth_helm") : (i == 1) ? assets.getArmour((nextIntBelow(2) == 0) ? "leather_helm" : "black_leather_helm") : (i == 2) ? assets.getArmour("chain_mail_helm") : assets.getArmour("plate_mail_helm");
            } else if (itemName.equals("gloves")) {
                armour = (i == 0) ? assets.getArmour((nextIntBelow(2) == 0) ? "cloth_gloves" : "black_cloth_gloves") : (i == 1) ? assets.getArmour((nextIntBelow(2) == 0) ? "leather_gloves" : "black_leather_gloves") : (i == 2) ? assets.getArmour("chain_mail_gloves") : assets.getArmour("plate_mail_gloves");
            } else if (itemName.equals("boots")) {
                armour = (i == 0) ? assets.getArmour((nextIntBelow(2) == 0) ? "cloth_boots" : "black_cloth_boots") : (i == 1) ? assets.getArmour((nextIntBelow(2) == 0) ? "leather_boots" : "black_leather_boots") : (i == 2) ? assets.getArmour("chain_mail_boots") : assets.getArmour("plate_mail_boots");
            }
            item = makeArmour(armour, rs, notCursed, locator);
        }
        return item;
    }

    /**
     * Rebuilds name, title and description from the armour's current fields and its template, so
     * it can run again after the fields change, as in identifyItem. The cursed and resistance
     * adjectives appear only once the armour is identified. The description with its defence,
     * dodge and resistance lines is written either way.
     */
    public static void nameArmour(Armour item) {
        StringBuilder sb = new StringBuilder();

        Localizer localizer = item.context.getLocalizer();

        if (item.identified) {
            if (item.cursed) {
                sb.append(localizer.translate("cursed"));
                sb.append(" ");
            }
            // The adjective needs both a nonzero bonusElement and an element from 1 to 3; any
            // other element value adds nothing.
            if (item.bonusElement != 0) {
                switch (item.element) {
                    case 1:
                        sb.append(localizer.translate("fire resistant"));
                        sb.append(" ");
                        break;
                    case 2:
                        sb.append(localizer.translate("frost resistant"));
                        sb.append(" ");
                        break;
                    case 3:
                        sb.append(localizer.translate("lightning resistant"));
                        sb.append(" ");
                        break;
                }

            }
        }

        // The template is found by propertyFileName. Its title is the last word of the name, and
        // its nameKey is translated and placed in front of the name only.
        ArmourTemplate template = item.context.getEntityFactory().getArmour(item.propertyFileName);
        String title = template.title;
        String nameKey = template.nameKey;

        // The translated title is lower-cased so it can follow the adjectives;
        // RandomText.capitalize then gives the title a leading capital.
        sb.append(localizer.translate(title).toLowerCase());

        item.name = localizer.translate(nameKey) + " " + sb.toString();
        item.title = RandomText.capitalize(sb.toString());
        sb = new StringBuilder();
        sb.append(item.armourClass);
        sb.append(" ");
        sb.append("defence");
        // A negative dodge bonus prints its own minus sign, so only positive values get a plus.
        // Example: armourClass 7, bonusDodge 3, element 1 and bonusElement 25 give 7 defence, +3
        // to dodge and Fire damage reduced by 25%. Each line after the first is joined with a
        // space, a newline and a space.
        if (item.bonusDodge != 0) {
            sb.append(" \n ");
            if (item.bonusDodge < 0) {
                sb.append("");
            } else {
                sb.append("+");
            }
            sb.append(item.bonusDodge);
            sb.append(" to dodge");
        }
        if (item.bonusElement != 0) {
            switch (item.element) {
                case 1:
                    sb.append(" \n ");
                    sb.append("Fire damage");
                    sb.append(" ");
                    break;
                case 2:
                    sb.append(" \n ");
                    sb.append("Ice damage");
                    sb.append(" ");
                    break;
                case 3:
                    sb.append(" \n ");
                    sb.append("Lightning damage");
                    sb.append(" ");
                    break;
            }
            // A positive bonusElement is a resistance. A negative one, which only a curse produces
            // here, is printed as its absolute value with increased by.
            if (item.bonusElement > 0) {
                sb.append("reduced by");
                sb.append(" ");
                sb.append(item.bonusElement);
                sb.append("%");
            } else {
                sb.append("increased by");
                sb.append(" ");
                sb.append(Math.abs(item.bonusElement));
                sb.append("%");
            }
        }
        item.description = sb.toString();
    }

    /**
     * Dispatches on a category name and returns a new item built for level s. Equipment goes to
     * makeItemOfKind with magic on; rings, potions, staves and spell books are rolled inline;
     * scrolls use makeScroll; and ammunition, keys, food and sleeping bags are built directly. A
     * name that matches no branch, or ends in gold without being one of the handled gold names,
     * returns null.
     */
    public static Item makeItemOfType(String itemName, int s, ServiceLocator locator) {

        Item item = null;
        int level;
        if (itemName.equals("weapon") ||
                itemName.equals("armour") ||
                itemName.equals("shield") ||
                itemName.equals("helm") ||
                itemName.equals("gloves") ||
                itemName.equals("boots")) {
            // true is the magic flag, so every equipment piece from this path can gain magic
            // properties.
            item = makeItemOfKind(itemName, s, true, locator);
        } else if (itemName.equals("ring")) {
            // v is 0 to 114. Types 0, 6, 1 and 18 each take 10 of the 115 values, and each of the
            // other fifteen types takes 5, with type 2 on the final 110 to 114.
            int v = nextIntBelow(115);
            Ring ring;
            if (v >= 0 && v < 10) {
                ring = new Ring(0, locator);
            } else if (v >= 10 && v < 20) {
                ring = new Ring(6, locator);
            } else if (v >= 20 && v < 30) {
                ring = new Ring(1, locator);
            } else if (v >= 30 && v < 40) {
                ring = new Ring(18, locator);
            } else if (v >= 40 && v < 45) {
                ring = new Ring(8, locator);
            } else if (v >= 45 && v < 50) {
                ring = new Ring(9, locator);
            } else if (v >= 50 && v < 55) {
                ring = new Ring(10, locator);
            } else if (v >= 55 && v < 60) {
                ring = new Ring(11, locator);
            } else if (v >= 60 && v < 65) {
                ring = new Ring(12, locator);
            } else if (v >= 65 && v < 70) {
                ring = new Ring(3, locator);
            } else if (v >= 70 && v < 75) {
                ring = new Ring(4, locator);
            } else if (v >= 75 && v < 80) {
                ring = new Ring(7, locator);
            } else if (v >= 80 && v < 85) {
                ring = new Ring(5, locator);
            } else if (v >= 85 && v < 90) {
                ring = new Ring(14, locator);
            } else if (v >= 90 && v < 95) {
                ring = new Ring(13, locator);
            } else if (v >= 95 && v < 100) {
                ring = new Ring(15, locator);
            } else if (v >= 100 && v < 105) {
                ring = new Ring(16, locator);
            } else if (v >= 105 && v < 110) {
                ring = new Ring(17, locator);
            } else {
                ring = new Ring(2, locator);
            }
            // Ring types that have no rolled value keep this 1 unless they are cursed, in which
            // case it becomes -1.
            ring.ringValue = 1;

            // max caps the value: 50 for types 0, 1 and 7, 100 for types 3 and 4, 25 for type 6
            // and 19 for type 2. For types 14, 17 and 18 it counts +5 steps instead. Types without
            // a value get 0.
            int max;
            int ringType = ring.ringType;
            switch (ringType) {
                case 0:
                case 1:
                    max = 50;
                    break;
                case 2:
                    max = 19;
                    break;
                case 3:
                case 4:
                    max = 100;
                    break;
                case 6:
                    max = 25;
                    break;
                case 7:
                    max = 50;
                    break;
                case 14:
                    max = 8;
                    break;
                case 17:
                    max = 19;
                    break;
                case 18:
                    max = 10;
                    break;
                default:
                    max = 0;
                    break;
            }

            // These are the same ten types that get a nonzero max above, so only rings with a
            // value roll a level and a value.
            if (ringType == 0 ||
                    ringType == 1 ||
                    ringType == 2 ||
                    ringType == 3 ||
                    ringType == 4 ||
                    ringType == 17 ||
                    ringType == 18 ||
                    ringType == 6 ||
                    ringType == 7 ||
                    ringType == 14) {
                // The ring rolls its own jittered level in the same way as makeItemOfKind, and qq
                // is 95% of that level. Each step needs nextIntBelow(100) at or below qq, the same
                // test as the armour and weapon bonus rolls.
                level = (int) clamp(s + nextIntBelow(3) * (nextIntBelow(2) == 0 ? -1 : 1), 1, ExperienceTable.getMaxLevel());
                int qq = (int) ((double) level * 0.95);
                if (ringType == 14 || ringType == 17 || ringType == 18) {
                    // Percent rings start at 5 and gain 5 per success, up to max steps: type 14
                    // can reach 45, type 17 can reach 100 and type 18 can reach 55.
                    ring.ringValue = 5;
                    for (int d = 0; d < max; d++) {
                        int q = nextIntBelow(100);
                        if (q > qq) {
                            break;
                        }
                        ring.ringValue += 5;
                    }
                } else {
                    // Other valued rings start at 1 and gain 1 per success, up to max, because the
                    // loop runs at most max - 1 times.
                    ring.ringValue = 1;
                    for (int d = 1; d < max; d++) {
                        int q = nextIntBelow(100);
                        if (q > qq) {
                            break;
                        }
                        ring.ringValue++;
                    }
                    if (ring.ringType == 2) {
                        // Haste compresses the 1 to 19 roll into a step of 1 or 2. 19 / 19 + 1 is
                        // 2, while 18 / 19 + 1 is 1, so only an unbroken run of successes gives 2.
                        ring.ringValue = (ring.ringValue / max) + 1;
                        if (ring.ringValue > 2) {
                            ring.ringValue = 2;
                        }
                    }
                }
            }
            // The curse roll covers every ring type. For types without a number, only the cursed
            // wording in describeRing changes.
            if (MathUtil.nextIntBelow(10) == 0) {
                ring.ringValue = -ring.ringValue;
                ring.cursed = true;
            }
            // element holds the clamped s, not the jittered level; nameRing turns it into
            // ring.level as element * 5.
            ring.element = (int) clamp(s, 1, ExperienceTable.getMaxLevel());
            nameRing(ring);
            item = ring;
        } else if (itemName.equals("scroll")) {
            item = makeScroll(s, locator);
        } else if (itemName.equals("potion")) {
            // v is 0 to 139. Thirteen types take 10 values each, and types 7 and 11 take 5 each,
            // on 130 to 134 and 135 to 139. l makes one potion in three large.
            int v = nextIntBelow(14 * 10);
            boolean l = MathUtil.nextIntBelow(3) == 0;
            Potion potion;
            if (v >= 0 && v < 10) {
                potion = new Potion(0, l, locator);
            } else if (v >= 10 && v < 20) {
                potion = new Potion(5, l, locator);
            } else if (v >= 20 && v < 30) {
                potion = new Potion(6, l, locator);
            } else if (v >= 30 && v < 40) {
                // Types 1 and 12 are always small, which matches describePotion having no size
                // wording for them.
                potion = new Potion(1, false, locator);
            } else if (v >= 40 && v < 50) {
                potion = new Potion(8, l, locator);
            } else if (v >= 50 && v < 60) {
                potion = new Potion(9, l, locator);
            } else if (v >= 60 && v < 70) {
                potion = new Potion(4, l, locator);
            } else if (v >= 70 && v < 80) {
                potion = new Potion(2, l, locator);
            } else if (v >= 80 && v < 90) {
                potion = new Potion(3, l, locator);
            } else if (v >= 90 && v < 100) {
                potion = new Potion(10, l, locator);
            } else if (v >= 100 && v < 110) {
                potion = new Potion(12, false, locator);
            } else if (v >= 110 && v < 120) {
                potion = new Potion(13, l, locator);
            } else if (v >= 120 && v < 130) {
                potion = new Potion(14, l, locator);
            } else if (v >= 130 && v < 135) {
                potion = new Potion(7, l, locator);
            } else {
                potion = new Potion(11, l, locator);
            }
            namePotion(potion);
            item = potion;
        } else if (itemName.equals("arrow")) {
            item = new Arrow(locator);
        } else if (itemName.equals("bolt")) {
            item = new Bolt(locator);
        } else if (itemName.equals("bolas")) {
            item = new Bolas(locator);
        } else if (itemName.equals("key")) {
            item = new Key(locator);
        } else if (itemName.equals("food")) {
            item = new Food(locator);
        } else if (itemName.equals("sleeping_bag")) {
            item = new SleepingBag(locator);
        } else if (itemName.equals("staff")) {
            // The spell tier comes from s. Below level 40, chance_common is 95 - (40 - s) * 5, and
            // below level 20, chance_uncommon is 95 - (20 - s) * 5; otherwise both are 95. Example
            // at s 30: common is 45 and uncommon 95, so q 0 to 44 gives tier 3, 45 to 94 tier 2
            // and 95 to 99 tier 1. At s 10, common is -55, so tier 3 never comes.
            double chance_rare = 95;
            double chance_uncommon = 95;
            double chance_common = 95;
            if (s < 20) {
                chance_uncommon = 95 - (Math.abs(20 - s) * 5);
            }
            if (s < 40) {
                chance_common = 95 - (Math.abs(40 - s) * 5);
            }
            if (s < 60) {
                chance_rare = 95 - (Math.abs(60 - s) * 5);
            }
            if (s < 80) {
                chance_rare = 95 - (Math.abs(80 - s) * 5);
            }
            int q = nextIntBelow(100);
            int t;
            spell.SpellBook physics = locator.getSpellBook();
            if (q < chance_common) {
                t = 3;
            } else if (q < chance_uncommon) {
                t = 2;
            } else {
                t = 1;
            }
            Spell temporary = physics.pickRandomSpell(t, true);
            // Staves only carry spells with requiresTarget set. The draw repeats at the same tier
            // until one turns up, so that tier must hold at least one such spell.
            while (!temporary.requiresTarget) {
                temporary = physics.pickRandomSpell(t, true);
            }
            // percent is 85 minus the spell's mana plus 0 to 14, and at least 10. t is then reused
            // as a count: it starts at 1 and grows while a roll below 100 stays under percent,
            // stopping at 15. Example: mana 20 and a roll of 5 give percent 70, so each further
            // step succeeds 70 times in 100.
            float percent = nextIntBelow(15) + (85 - temporary.mana);
            if (percent < 10f) {
                percent = 10f;
            }
            t = 1;
            while (nextIntBelow(100) < (float) percent) {
                t++;
                if (t >= 15) {
                    break;
                }
            }
            // The staff is made from the spell's localized name and the count t; describeStaff
            // later looks this name up in the spell book.
            Staff staff = new Staff(temporary.localizedName, t, locator);
            item = staff;
            // element carries the clamped level, and nameStaff turns it into staff.level as
            // element / 10 + 2.
            item.element = (int) clamp(s, 1, ExperienceTable.getMaxLevel());
            nameStaff(staff);
        } else if (itemName.equals("spell_book")) {
            // Works like the staff tiers, with thresholds at 15, 30 and 45 and a fourth tier:
            // below 45, chance_rare is 95 - (45 - s) * 5. The tests run rare first, then common,
            // then uncommon. Example at s 20: rare is -30, common 45 and uncommon 95, so q 0 to 44
            // gives tier 3, 45 to 94 tier 2, and the rest tier 1. At s 40, rare is 70, so q 0 to
            // 69 gives tier 4.
            double chance_rare = 95;
            double chance_uncommon = 95;
            double chance_common = 95;
            if (s < 15) {
                chance_uncommon = 95 - (Math.abs(15 - s) * 5);
            }
            if (s < 30) {
                chance_common = 95 - (Math.abs(30 - s) * 5);
            }
            if (s < 45) {
                chance_rare = 95 - (Math.abs(45 - s) * 5);
            }
            int q = nextIntBelow(100);

            // a is true one time in ten and is passed to the SpellBook constructor along with the
            // tier.
            boolean a = (nextIntBelow(10) == 0);
            if (q < chance_rare) {
                item = new SpellBook(4, a, locator);
            } else if (q < chance_common) {
                item = new SpellBook(3, a, locator);
            } else if (q < chance_uncommon) {
                item = new SpellBook(2, a, locator);
            } else {
                item = new SpellBook(1, a, locator);
            }
            item.element = (int) clamp(s, 1, ExperienceTable.getMaxLevel());
        } else if (itemName.endsWith("gold")) {
            if (itemName.equals("gold")) {
                if (s < 5) {
                    itemName = "tiny_gold";
                } else if (s < 10) {
                    itemName = "small_gold";
                } else if (s < 30) {
                    itemName = "medium_gold";
                } else if (s < 50) {
                    itemName = "large_gold";
                } else {
                    itemName = "huge_gold";
                }
            }
            if (itemName.equals("tiny_gold")) {
                item = new Gold(itemName, nextIntInRange(1, 10), locator);
            } else if (itemName.equals("small_gold")) {
                item = new Gold(itemName, nextIntInRange(11, 20), locator);
            } else if (itemName.equals("medium_gold")) {
                item = new Gold(itemName, nextIntInRange(21, 40), locator);
            } else if (itemName.equals("large_gold")) {
                item = new Gold(itemName, nextIntInRange(41, 100), locator);
            } else if (itemName.equals("huge_gold")) {
                item = new Gold(itemName, nextIntInRange(101, 200), locator);
            }
        }
        return item;
    }

    /**
     * Gives a new potion its colour and text. The colour is looked up from the dungeon manager by
     * potionType. If the player has already identified the type, the true description is used and
     * the potion is marked identified. Otherwise the name is the translated colour plus the size.
     */
    public static void namePotion(Potion item) {
        DungeonManager game = item.context.getDungeonManager();
        Player2 player = game.getPlayer();
        item.colour = game.getPotionColour(item.potionType);
        if (player.hasIdentifiedPotion(item.potionType)) {
            describePotion(item);
            item.identified = true;
        } else {
            Localizer localizer = item.context.getLocalizer();
            String name = item.colour;
            // Underscores in the colour key become spaces before translation. The raw key stays in
            // item.colour for the animation below.
            name = name.replaceAll("_", " ");
            name = localizer.translate(name);
            if (item.large) {
                item.name = MessageFormat.format(localizer.translate("a large {0} potion"), name);
                item.title = MessageFormat.format(localizer.translate("Large {0} potion"), name);
                item.description = RandomText.capitalize(item.name);
            } else {
                item.name = MessageFormat.format(localizer.translate("a small {0} potion"), name);
                item.title = MessageFormat.format(localizer.translate("Small {0} potion"), name);
                item.description = RandomText.capitalize(item.name);
            }
        }

        String potionName = item.colour;
        if (item.large) {
            // Large potions use the animation named LARGE_ followed by the colour key.
            potionName = "LARGE_" + potionName;
        }
        item.setAnimation(potionName);
        // Every potion gets level 3, whatever the level it was made for.
        item.level = 3;
    }

    /**
     * Draws a new random colour on each call, sets the animation from the raw colour key, and
     * derives level from element: element 4 gives level 20. Name, title and description show only
     * the colour, and describeRing supplies the true text once the ring is identified.
     */
    public static void nameRing(Ring ring) {
        DungeonManager manager = ring.context.getDungeonManager();
        ring.ringColour = manager.randomColourName();
        ring.setAnimation(ring.ringColour);
        ring.level = ring.element * 5;
        Localizer localizer = ring.context.getLocalizer();
        String colour = ring.ringColour;
        colour = colour.replaceAll("_", " ");
        colour = localizer.translate(colour);
        ring.name = MessageFormat.format(localizer.translate("a {0} ring"), colour);
        ring.title = MessageFormat.format(localizer.translate("{0} ring"), RandomText.capitalize(colour));
        ring.description = RandomText.capitalize(ring.name);
    }

    /**
     * Picks a spell tier from rs with the same thresholds as staves, then a random spell of that
     * tier, passing false as pickRandomSpell's second argument where staves pass true.
     * describeScroll then names the scroll, as identified only if the player has already
     * identified that spell name.
     */
    public static Scroll makeScroll(int rs, ServiceLocator locator) {
        double chance_rare = 95;
        double chance_uncommon = 95;
        double chance_common = 95;
        if (rs < 20) {
            chance_uncommon = 95 - (Math.abs(20 - rs) * 5);
        }
        if (rs < 40) {
            chance_common = 95 - (Math.abs(40 - rs) * 5);
        }
        if (rs < 60) {
            chance_rare = 95 - (Math.abs(60 - rs) * 5);
        }
        if (rs < 80) {
            chance_rare = 95 - (Math.abs(80 - rs) * 5);
        }
        int q = nextIntBelow(100);
        int level;
        // Example at rs 1: common is -100 and uncommon is 0, so no q passes either test and every
        // scroll at level 1 is tier 1.
        if (q < chance_common) {
            level = 3;
        } else if (q < chance_uncommon) {
            level = 2;
        } else {
            level = 1;
        }
        DungeonManager game = locator.getDungeonManager();
        Player2 player = game.getPlayer();
        Spell temporary = locator.getSpellBook().pickRandomSpell(level, false);
        Scroll scroll = new Scroll(temporary.localizedName, locator);
        // The player is checked each time a scroll is made, so once one scroll of a spell is
        // identified, new scrolls of that spell arrive identified.
        boolean identified = player.hasIdentifiedScroll(scroll.spellName);
        describeScroll(scroll, identified, player);
        // level is set to the tier from 1 to 3, not to rs.
        scroll.level = level;
        return scroll;
    }

    /**
     * Like nameRing, draws a random colour and shows only that. level comes from element, which
     * makeItemOfType sets to the clamped level: element 25 gives 25 / 10 + 2 = 4. identifyItem
     * later replaces this text through describeStaff.
     */
    public static void nameStaff(Staff staff) {
        DungeonManager game = staff.context.getDungeonManager();
        staff.staffColour = game.randomColourName();
        staff.setAnimation(staff.staffColour);
        staff.level = (staff.element / 10) + 2;
        Localizer localizer = staff.context.getLocalizer();
        String colour = staff.staffColour;
        colour = colour.replaceAll("_", " ");
        colour = localizer.translate(colour);
        staff.name = MessageFormat.format(localizer.translate("a {0} staff"), colour);
        // The title pattern is translated, then capitalised, then filled with the capitalised
        // colour.
        staff.title = MessageFormat.format(RandomText.capitalize(localizer.translate("{0} staff")), RandomText.capitalize(colour));
        staff.description = RandomText.capitalize(staff.name);
    }

    /**
     * Rebuilds name, title and description from the weapon's fields and its template. Prefixes, in
     * the order cursed, slaying and element, appear only when the weapon is identified and its
     * weight is above 0. The description lists damage and every nonzero bonus or effect chance,
     * identified or not.
     */
    public static void nameWeapon(Weapon item) {
        StringBuilder sb = new StringBuilder();
        Localizer localizer = item.context.getLocalizer();
        if (item.identified && item.weight > 0) {
            if (item.cursed) {
                sb.append(localizer.translate("cursed"));
                sb.append(" ");
            }
            switch (item.subType) {
                case 1:
                    sb.append(localizer.translate("man slaying"));
                    sb.append(" ");
                    break;
                case 2:
                    sb.append(localizer.translate("undead slaying"));
                    sb.append(" ");
                    break;
                case 3:
                    sb.append(localizer.translate("dragon slaying"));
                    sb.append(" ");
                    break;
                case 4:
                    sb.append(localizer.translate("insect slaying"));
                    sb.append(" ");
                    break;
                case 5:
                    sb.append(localizer.translate("reptile slaying"));
                    sb.append(" ");
                    break;
                case 6:
                    sb.append(localizer.translate("fungus slaying"));
                    sb.append(" ");
                    break;
                case 7:
                    sb.append(localizer.translate("mythical slaying"));
                    sb.append(" ");
                    break;
                case 8:
                    sb.append(localizer.translate("giant slaying"));
                    sb.append(" ");
                    break;
                case 9:
                    sb.append(localizer.translate("demon slaying"));
                    sb.append(" ");
                    break;
                case 10:
                    sb.append(localizer.translate("scorpion slaying"));
                    sb.append(" ");
                    break;
                case 11:
                    sb.append(localizer.translate("spider slaying"));
                    sb.append(" ");
                    break;
                case 12:
                    sb.append(localizer.translate("orc slaying"));
                    sb.append(" ");
                    break;
                case 13:
                    sb.append(localizer.translate("mammal slaying"));
                    sb.append(" ");
                    break;
                case 14:
                    sb.append(localizer.translate("magical slaying"));
                    sb.append(" ");
                    break;
                case 15:
                    sb.append(localizer.translate("worm slaying"));
                    sb.append(" ");
                    break;
            }
            switch (item.element) {
                case 1:
                    sb.append(localizer.translate("flaming"));
                    sb.append(" ");
                    break;
                case 2:
                    sb.append(localizer.translate("frost"));
                    sb.append(" ");
                    break;
            }
        }
        ////  display weapon's name
        String categoryName;
        // Type 3 reads the melee template and any other weapon type reads the projectile template.
        // The template title, lower-cased, becomes the last word of the name.
        if (item.type == 3) {
            categoryName = item.context.getEntityFactory().getMeleeWeapon(item.propertyFileName).title;
        } else {
            categoryName = item.context.getEntityFactory().getProjectileWeapon(item.propertyFileName).title;
        }

        sb.append(localizer.translate(categoryName).toLowerCase());
        // The fists template keeps the name and title it already had; only its description is
        // rebuilt.
        if (!item.propertyFileName.equals("fists")) {
            item.name = localizer.translate("a") + " " + sb.toString();
            item.title = RandomText.capitalize(sb.toString());
        }
        ////  display weapon's damage and attack bonuses
        sb = new StringBuilder();
        // Example: minDamage 3, maxDamage 8, element 2 with elementBonus 15, and bonusHit -2 give
        // 3 - 8 damage (15% ice damage), then a line reading -2 hit bonus.
        sb.append(item.minDamage);
        sb.append(" - ");
        sb.append(item.maxDamage);
        sb.append(" ");
        sb.append(localizer.translate("damage"));

        if (item.elementBonus != 0) {
            sb.append(" (");
            sb.append(item.elementBonus);
            sb.append("% ");
            // Any element other than 1 is worded as ice damage.
            sb.append(localizer.translate(item.element == 1 ? "fire damage" : "ice damage"));
            sb.append(")");
        }
        if (item.bonusHit != 0) {
            sb.append(" \n ");
            if (item.bonusHit < 0) {
                sb.append("");
            } else {
                sb.append("+");
            }
            sb.append(item.bonusHit);
            sb.append(" ");
            sb.append(localizer.translate("hit bonus"));
        }
        // Each effect chance follows one pattern: a positive value is a chance against the target,
        // and a negative value is shown by its absolute value with the reversed wording.
        if (item.criticalChance != 0) {
            if (item.criticalChance > 0) {
                sb.append(" \n ");
                sb.append(item.criticalChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of critical hit"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.criticalChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of weak hit"));
            }
        }
        if (item.poisonChance != 0) {
            if (item.poisonChance > 0) {
                sb.append(" \n ");
                sb.append(item.poisonChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of poisoning the target"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.poisonChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of poisoning yourself"));
            }
        }
        if (item.paralyseChance != 0) {
            if (item.paralyseChance > 0) {
                sb.append(" \n ");
                sb.append(item.paralyseChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of paralysing the target"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.paralyseChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of paralysing yourself"));
            }
        }
        if (item.drainHpChance != 0) {
            if (item.drainHpChance > 0) {
                sb.append(" \n ");
                sb.append(item.drainHpChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of draining the target's HP"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.drainHpChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of draining your HP"));
            }
        }
        if (item.drainMpChance != 0) {
            if (item.drainMpChance > 0) {
                sb.append(" \n ");
                sb.append(item.drainMpChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of draining the target's MP"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.drainMpChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of draining your MP"));
            }
        }
        if (item.acidChance != 0) {
            if (item.acidChance > 0) {
                sb.append(" \n ");
                sb.append(item.acidChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of damaging the target's armour"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.acidChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of strengthening the target's armour"));
            }
        }
        if (item.muteChance != 0) {
            if (item.muteChance > 0) {
                sb.append(" \n ");
                sb.append(item.muteChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of silencing the target"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.muteChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of silencing yourself"));
            }
        }
        if (item.blindChance != 0) {
            if (item.blindChance > 0) {
                sb.append(" \n ");
                sb.append(item.blindChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of blinding the target"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.blindChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of blinding yourself"));
            }
        }
        if (item.confuseChance != 0) {
            if (item.confuseChance > 0) {
                sb.append(" \n ");
                sb.append(item.confuseChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of confusing the target"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.confuseChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of confusing yourself"));
            }
        }
        if (item.sleepChance != 0) {
            if (item.sleepChance > 0) {
                sb.append(" \n ");
                sb.append(item.sleepChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of causing target to sleep"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.sleepChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of causing yourself to sleep"));
            }
        }
        if (item.slowChance != 0) {
            if (item.slowChance > 0) {
                sb.append(" \n ");
                sb.append(item.slowChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of slowing the target's movement speed"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.slowChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of hasting the target's movement speed"));
            }
        }
        if (item.fearChance != 0) {
            if (item.fearChance > 0) {
                sb.append(" \n ");
                sb.append(item.fearChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of the causing the target to become afraid"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.fearChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of causing yourself to become afraid"));
            }
        }
        if (item.burnChance != 0) {
            if (item.burnChance > 0) {
                sb.append(" \n ");
                sb.append(item.burnChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of the causing the target to catch fire"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.burnChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of causing yourself to catch fire"));
            }
        }
        if (item.freezeChance != 0) {
            if (item.freezeChance > 0) {
                sb.append(" \n ");
                sb.append(item.freezeChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of the causing the target to freeze solid"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.freezeChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of causing yourself to freeze solid"));
            }
        }
        if (item.malcoordinationChance != 0) {
            if (item.malcoordinationChance > 0) {
                sb.append(" \n ");
                sb.append(item.malcoordinationChance);
                sb.append("% ");
                sb.append(localizer.translate("chance of the causing the target to become less coordinated"));
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.malcoordinationChance));
                sb.append("% ");
                sb.append(localizer.translate("chance of causing yourself to become less coordinated"));
            }
        }
        // The line shows whenever subType is nonzero. A subTypeDamage above 0 reads as additional
        // damage, and anything else as less damage by its absolute value.
        if (item.subType != 0) {
            if (item.subTypeDamage > 0) {
                sb.append(" \n ");
                sb.append(item.subTypeDamage);
                sb.append("% ");
                sb.append(localizer.translate("additional damage against"));
                sb.append(" ");
            } else {
                sb.append(" \n ");
                sb.append(Math.abs(item.subTypeDamage));
                sb.append("% ");
                sb.append(localizer.translate("less damage against"));
                sb.append(" ");
            }
            // Uses the same 1..15 codes as subType. Other codes add an empty string.
            sb.append(creatureTypeName(item.subType, item.context));
        }
        item.description = sb.toString();
    }

    /**
     * Returns a gold price by type code. Unidentified equipment is priced at its template's
     * baseValue alone. Unidentified rings, staves and potions are worth 10 and unidentified
     * scrolls 5, while identified cursed equipment and rings are worth 0.
     */
    public static int itemValue(Item item) {
        // Return the gold piece value of an item

        int v = 0;
        // An item with this flag bit set is worth 0, whatever its type.
        if ((item.flags & 0x100000000L) != 0) {
            return 0;
        }

        switch (item.type) {
            case 2:
            case 4:
            case 23:
            case 24:
            case 25: {
                Armour armour = (Armour) item;
                v = armour.context.getEntityFactory().getArmour(armour.propertyFileName).baseValue;
                if (armour.identified) {
                    if (armour.cursed) {
                        return 0;
                    }
                    // Armour value adds 25 per armour class point and scales the bonuses by level;
                    // the compound assignment truncates the double products. Example: baseValue
                    // 100, armourClass 7, bonusDodge 2, bonusElement 25 and level 10 give 100 +
                    // 175 + 100 + 625 = 1000.
                    v += armour.armourClass * 25;
                    v += armour.bonusDodge * armour.level * 5;
                    v += armour.bonusElement * armour.level * 2.5;
                }
                return v;
            }
            case 3:
            case 15: {
                Weapon weapon = (Weapon) item;

                int type = weapon.type;
                EntityFactory assets = weapon.context.getEntityFactory();
                if (type == 3) {
                    v = assets.getMeleeWeapon(weapon.propertyFileName).baseValue;
                } else {
                    v = assets.getProjectileWeapon(weapon.propertyFileName).baseValue;
                }
                if (weapon.identified) {
                    if (weapon.cursed) {
                        return 0;
                    }
                    // Slaying adds subTypeDamage percent of the damage at 75% weight, and element
                    // adds elementBonus percent of the raw damage, each truncated. Example:
                    // minDamage 4, maxDamage 10, subTypeDamage 50, elementBonus 20. The minimum
                    // becomes 4 + 1 + 0 = 5 and adds 50; the maximum becomes 10 + 3 + 2 = 15 and
                    // adds 225.
                    int dd = weapon.minDamage;
                    if (weapon.subType != 0) {
                        dd += (int) (((double) weapon.subTypeDamage / 100d) * (double) dd * 0.75f);
                    }
                    if (weapon.elementBonus != 0) {
                        dd += (int) (((double) weapon.elementBonus / 100d) * (double) weapon.minDamage);
                    }
                    v += dd * 10;
                    dd = weapon.maxDamage;
                    if (weapon.subType != 0) {
                        dd += (int) (((double) weapon.subTypeDamage / 100d) * (double) dd * 0.75f);
                    }
                    if (weapon.elementBonus != 0) {
                        dd += (int) (((double) weapon.elementBonus / 100d) * (double) weapon.maxDamage);
                    }
                    v += dd * 15;
                    // A negative hit bonus adds nothing rather than lowering the value.
                    v += (weapon.bonusHit > 0) ? weapon.bonusHit * weapon.level * 5 : 0;
                    // only the first positive effect chance adds to the value
                    if (weapon.criticalChance > 0) {
                        v += weapon.criticalChance * weapon.level * 7.5;
                    } else if (weapon.poisonChance > 0) {
                        v += weapon.poisonChance * weapon.level * 2.5;
                    } else if (weapon.paralyseChance > 0) {
                        v += weapon.paralyseChance * weapon.level * 7.5;
                    } else if (weapon.drainHpChance > 0) {
                        v += weapon.drainHpChance * weapon.level * 5;
                    } else if (weapon.drainMpChance > 0) {
                        v += weapon.drainMpChance * weapon.level * 5;
                    } else if (weapon.acidChance > 0) {
                        v += weapon.acidChance * weapon.level * 7.5;
                    } else if (weapon.muteChance > 0) {
                        v += weapon.muteChance * weapon.level * 1.25;
                    } else if (weapon.blindChance > 0) {
                        v += weapon.blindChance * weapon.level * 2.5;
                    } else if (weapon.confuseChance > 0) {
                        v += weapon.confuseChance * weapon.level * 2.5;
                    } else if (weapon.sleepChance > 0) {
                        v += weapon.sleepChance * weapon.level * 5;
                    }
                }
                return v;
            }
            case 7:
                Ring ring = (Ring) item;
                if (!ring.identified) {
                    return 10;
                } else {
                    if (ring.cursed) {
                        return 0;
                    }
                    // The value per point of ringValue is 500 for types 0, 1, 6, 14, 17 and 18,
                    // 1000 for types 3 and 4, and 2500 for type 7. Type 5 is a flat 1500 and the
                    // resistance types a flat 2500. Type 2 matches no case and reaches the final
                    // return, at 50000 per point.
                    switch (ring.ringType) {
                        case 0:
                        case 1:
                        case 6:
                        case 18:
                        case 14:
                        case 17:
                            return ring.ringValue * 500;
                        case 4:
                        case 3:
                            return ring.ringValue * 1000;
                        case 5:
                            return 1500;
                        case 7:
                            return ring.ringValue * 2500;
                        case 8:
                        case 15:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 9:
                        case 16:
                            return 2500;
                    }
                    return ring.ringValue * 50000;
                }
            case 10:
            case 11:
            case 16:
                return 5;
            case 31:
                // Worth 65 for each unit of quantity.
                return ((ShopChest) item).quantity * 65;
            case 32:
                return 1250;
            case 36:
                return 125;
            case 17:
                if (!item.identified) {
                    return 10;
                } else {
                    Staff staff = (Staff) item;
                    // An identified staff is worth three times its spell's mana per unit of
                    // quantity, with 5 as the floor when that product is 0.
                    v = staff.context.getSpellBook().getSpell(staff.staffSpell).mana * 3 * staff.quantity;
                    if (v == 0) {
                        v = 5;
                    }
                    return v;
                }
            case 12:
                if (!item.identified) {
                    return 10;
                } else {
                    Potion potion = (Potion) item;
                    // Potion types 0, 5 and 6 have no case; they fall to the default and return v,
                    // which is still 0.
                    switch (potion.potionType) {
                        case 1:
                            return 50;
                        case 2:
                        case 3:
                        case 4:
                        case 14:
                            return ((potion.large) ? 750 : 500);
                        case 12:
                            return 100;
                        case 10:
                            return ((potion.large) ? 225 : 150);
                        case 7:
                            return ((potion.large) ? 2750 : 1500);
                        case 11:
                            return ((potion.large) ? 3000 : 2000);
                        case 13:
                            return ((potion.large) ? 375 : 250);
                        case 8:
                        case 9:
                            if (potion.large) {
                                return 75;
                            }
                            return 50;
                        default:
                            return v;
                    }
                }
            case 13:
                if (!item.identified) {
                    return 5;
                }
                // An identified scroll is worth twice its spell's mana.
                v = item.context.getSpellBook().getSpell(((Scroll) item).spellName).mana * 2;
                return v;
            case 18:
                return 20;
            case 26:
                return 10;
            case 37: {
                ThrowingWeapon ammunition = (ThrowingWeapon) item;
                // grabChance is checked before poisonChance, so an item with both is worth 10.
                if (ammunition.grabChance != 0) {
                    return 10;
                }
                if (ammunition.poisonChance != 0) {
                    return 15;
                }
                return 5;
            }
            case 38:
                return 0;
            case 20:
                SpellBook book = (SpellBook) item;
                spell.SpellBook physics = book.context.getSpellBook();
                // A tome is valued from every spell at its level, at 20 per mana point for level 5
                // and 10 per point otherwise. Other books sum 8 per mana point over the spells
                // they list.
                if (book.tome) {
                    List<Spell> spells = physics.getSpellsByLevel(book.level);
                    for (Spell p : spells) {
                        v += p.mana * ((book.level == 5) ? 20 : 10);
                    }
                } else {
                    for (String p : book.getSpells()) {
                        v += physics.getSpell(p).mana * 8;
                    }
                }
                return v;
        }
        // Type codes with no case fall out of the switch and return 0.
        return v;
    }

    /**
     * These are the seven equipment codes. Elsewhere in this class, 3 and 15 are cast to Weapon,
     * and 2, 4, 23, 24 and 25 to Armour. makeRandomItem and identifyItem both rely on this test.
     */
    public static boolean isEquipment(Item item) {
        return (item.type == 3 ||
                item.type == 15 ||
                item.type == 2 ||
                item.type == 4 ||
                item.type == 23 ||
                item.type == 24 ||
                item.type == 25);
    }

    /**
     * There are 107 outcomes. weapon takes 20; armour, shield, helm, gloves, boots, potion, scroll
     * and staff take 10 each; spell_book takes 5; and ring takes the last 2.
     */
    public static String randomItemCategory() {
        int d = MathUtil.nextIntBelow(107);
        String category;
        if (d >= 0 && d < 20) {
            category = "weapon";
        } else if (d >= 20 && d < 30) {
            category = "armour";
        } else if (d >= 30 && d < 40) {
            category = "shield";
        } else if (d >= 40 && d < 50) {
            category = "helm";
        } else if (d >= 50 && d < 60) {
            category = "gloves";
        } else if (d >= 60 && d < 70) {
            category = "boots";
        } else if (d >= 70 && d < 80) {
            category = "potion";
        } else if (d >= 80 && d < 90) {
            category = "scroll";
        } else if (d >= 90 && d < 100) {
            category = "staff";
        } else if (d >= 100 && d < 105) {
            category = "spell_book";
        } else {
            category = "ring";
        }
        return category;
    }

    /**
     * Creates a random weapon.
     *
     * @param level the level to use for the item creation.
     * @param magic choose whether the item to be created might have extra properties.
     *
     * @return a new weapon of a random kind.
     */
    public static Item makeWeapon(int level, boolean magic, ServiceLocator locator) {
        // magic reaches makeItemOfKind as its third argument and from there becomes the magic flag
        // of makeWeaponFromTemplate. The level is moved by up to 2 before use.
        return makeItemOfKind("weapon", level, magic, locator);
    }
}
