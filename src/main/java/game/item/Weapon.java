package game.item;

import java.util.HashSet;
import java.util.Set;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

import static app.pathing.XmlUtil.element;
import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getIntList;
import static app.pathing.XmlUtil.getText;
import static app.pathing.XmlUtil.longElement;

/**
 * Shared data for weapons: a damage range, hit and element bonuses, a sub-type with its own
 * damage, many per-effect chances, an attack verb and the set of types allowed to use the weapon.
 * toSaveString writes all of them after Item's fields without a wrapping tag, which subclasses
 * such as MeleeWeapon add. The Element constructor reads the same names back and then applies a
 * default element bonus.
 */
public class Weapon extends Item {
    /**
     * Each value is saved as an integer element named after the field in snake_case, for example
     * poisonChance as poison_chance, and restored under that name by the Element constructor.
     */
    public int minDamage, maxDamage, bonusHit, elementBonus, subType, subTypeDamage, criticalChance, poisonChance, diseaseChance,
            confuseChance, paralyseChance, blindChance, drainHpChance, drainMpChance, acidChance, muteChance, stealChance,
            disarmChance, curseChance, slowChance, fearChance, weaknessChance, sleepChance, grabChance, burnChance, freezeChance,
            malcoordinationChance, itemDestroyChance, vengeanceChance, enrageChance, meatDropChance;
    /**
     * Attack verb, saved and reloaded as the text of a verb element.
     */
    public String verb;
    /**
     * Integer types allowed to use this weapon, written as available_to_type elements.
     */
    public Set<Integer> availableToTypes;

    /**
     * Leaves every numeric stat at zero and the verb unset.
     */
    public Weapon(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
    }

    @Override
    public void act() {

    }

    /**
     * A plain weapon does nothing when used and reports that by returning false.
     */
    @Override
    public boolean use() {
        return false;
    }

    @Override
    public String toSaveString() {
        // No opening tag is written here; the subclass wraps the result, as MeleeWeapon does.
        StringBuilder s = new StringBuilder();
        s.append(super.toSaveString());
        // Element names here and in the Element constructor must stay identical; a name changed on
        // only one side would not be read back.
        s.append(longElement(minDamage, "min_damage"));
        s.append(longElement(maxDamage, "max_damage"));
        s.append(element(verb, "verb"));
        s.append(longElement(bonusHit, "bonus_hit"));
        s.append(longElement(elementBonus, "element_bonus"));
        s.append(longElement(subType, "sub_type"));
        s.append(longElement(subTypeDamage, "sub_type_damage"));
        s.append(longElement(criticalChance, "critical_chance"));
        s.append(longElement(poisonChance, "poison_chance"));
        s.append(longElement(diseaseChance, "disease_chance"));
        s.append(longElement(confuseChance, "confuse_chance"));
        s.append(longElement(paralyseChance, "paralyse_chance"));
        s.append(longElement(blindChance, "blind_chance"));
        s.append(longElement(drainHpChance, "drain_hp_chance"));
        s.append(longElement(drainMpChance, "drain_mp_chance"));
        s.append(longElement(acidChance, "acid_chance"));
        s.append(longElement(muteChance, "mute_chance"));
        s.append(longElement(stealChance, "steal_chance"));
        s.append(longElement(disarmChance, "disarm_chance"));
        s.append(longElement(curseChance, "curse_chance"));
        s.append(longElement(slowChance, "slow_chance"));
        s.append(longElement(fearChance, "fear_chance"));
        s.append(longElement(weaknessChance, "weakness_chance"));
        s.append(longElement(sleepChance, "sleep_chance"));
        s.append(longElement(grabChance, "grab_chance"));
        s.append(longElement(burnChance, "burn_chance"));
        s.append(longElement(freezeChance, "freeze_chance"));
        s.append(longElement(malcoordinationChance, "malcoordination_chance"));
        s.append(longElement(itemDestroyChance, "item_destroy_chance"));
        s.append(longElement(vengeanceChance, "vengeance_chance"));
        s.append(longElement(enrageChance, "enrage_chance"));
        s.append(longElement(meatDropChance, "meat_drop_chance"));
        // available_to_types is only a wrapper; the loader collects the inner available_to_type
        // elements by name.
        s.append("<available_to_types>");
        // Types are written in the order the set yields them, which for a HashSet is not the
        // insertion order.
        for (Integer integer : availableToTypes) {
            s.append("<available_to_type>");
            s.append(integer);
            s.append("</available_to_type>");
        }
        s.append("</available_to_types>");
        return s.toString();
    }

    public Weapon(Element e, ServiceLocator context) {
        // super runs first, so inherited fields such as element already hold whatever the
        // superclass constructors set when the default below is checked.
        super(e, context);
        minDamage = getInt("min_damage", e);
        maxDamage = getInt("max_damage", e);
        verb = getText("verb", e);
        bonusHit = getInt("bonus_hit", e);
        elementBonus = getInt("element_bonus", e);
        subType = getInt("sub_type", e);
        subTypeDamage = getInt("sub_type_damage", e);
        criticalChance = getInt("critical_chance", e);
        poisonChance = getInt("poison_chance", e);
        diseaseChance = getInt("disease_chance", e);
        confuseChance = getInt("confuse_chance", e);
        paralyseChance = getInt("paralyse_chance", e);
        blindChance = getInt("blind_chance", e);
        drainHpChance = getInt("drain_hp_chance", e);
        drainMpChance = getInt("drain_mp_chance", e);
        acidChance = getInt("acid_chance", e);
        muteChance = getInt("mute_chance", e);
        stealChance = getInt("steal_chance", e);
        disarmChance = getInt("disarm_chance", e);
        curseChance = getInt("curse_chance", e);
        slowChance = getInt("slow_chance", e);
        fearChance = getInt("fear_chance", e);
        weaknessChance = getInt("weakness_chance", e);
        sleepChance = getInt("sleep_chance", e);
        grabChance = getInt("grab_chance", e);
        burnChance = getInt("burn_chance", e);
        freezeChance = getInt("freeze_chance", e);
        malcoordinationChance = getInt("malcoordination_chance", e);
        itemDestroyChance = getInt("item_destroy_chance", e);
        vengeanceChance = getInt("vengeance_chance", e);
        enrageChance = getInt("enrage_chance", e);
        meatDropChance = getInt("meat_drop_chance", e);
        // Collected into a HashSet, so a type listed twice in the save becomes a single entry.
        this.availableToTypes = new HashSet<>(getIntList("available_to_type", e));
        // elemental weapons get a default element bonus
        if (element != 0 && elementBonus == 0) {
            // For example, a weapon with a non-zero element saved with element_bonus 0 reloads
            // with 25, while an explicit non-zero bonus such as 10 is kept.
            elementBonus = 25;
        }
    }
}
