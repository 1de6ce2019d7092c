package game.assets;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import static app.pathing.XmlUtil.getDouble;
import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getIntList;
import static app.pathing.XmlUtil.getText;

/**
 * One armour piece from data/armour.xml. armourKind is the item type it makes (2 armour, 4 shield,
 * 23 helm, 24 gloves, 25 boots); nameKey is the words put before the lowercase title in the item
 * name, for example "a" or "a pair of". id and name hold the same text, as in WeaponTemplate.
 */
public class ArmourTemplate {
    public int armourKind;
    public String id;
    public String name;
    public String title;
    public String nameKey;
    public int minArmour, maxArmour;
    public double weightDivisor, baseWeight;
    public int baseValue;
    public Set<Integer> availableToTypes;

    public ArmourTemplate(Element e) {
        armourKind = getInt("armour_kind", e);
        id = getText("id", e);
        name = getText("name", e);
        title = getText("title", e);
        nameKey = getText("name_key", e);
        minArmour = getInt("min_armour", e);
        maxArmour = getInt("max_armour", e);
        weightDivisor = getDouble("weight_divisor", e);
        baseWeight = getDouble("base_weight", e);
        baseValue = getInt("base_value", e);
        availableToTypes = new HashSet<>(getIntList("available_to_type", e));
    }
}
