package game.assets;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import static app.pathing.XmlUtil.getDouble;
import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getIntList;
import static app.pathing.XmlUtil.getText;

/**
 * One melee weapon kind from data/melee_weapons.xml. ItemFactory builds MeleeWeapon items from it;
 * id becomes the item's property file name and is also the name the template is looked up by, so
 * id and name hold the same text in the data file.
 */
public class WeaponTemplate {
    public String id;
    public String name;
    public String title;
    public int minDamage, maxDamage;
    public double weightDivisor, baseWeight;
    public int baseValue;
    public Set<Integer> availableToTypes;

    public WeaponTemplate(Element e) {
        id = getText("id", e);
        name = getText("name", e);
        title = getText("title", e);
        minDamage = getInt("min_damage", e);
        maxDamage = getInt("max_damage", e);
        weightDivisor = getDouble("weight_divisor", e);
        baseWeight = getDouble("base_weight", e);
        baseValue = getInt("base_value", e);
        availableToTypes = new HashSet<>(getIntList("available_to_type", e));
    }
}
