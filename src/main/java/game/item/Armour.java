/*
 * Armour pieces carry an armour class, dodge and element bonuses, and a set of integer types
 * allowed to use them. toSaveString wraps Item's saved fields plus these stats in one tag, and the
 * Element constructor reads the same element names back. Boots, Gloves and Helm subclass it only
 * to change the type, which also changes the fallback save tag.
 */
package game.item;

import java.util.HashSet;
import java.util.Set;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getIntList;
import static app.pathing.XmlUtil.longElement;

public class Armour extends Item {
    public int armourClass, bonusDodge, bonusElement;
    public Set<Integer> availableToTypes;

    public Armour(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
        // Type 2 is the default for plain armour; subclasses overwrite it after this call returns.
        type = 2;
    }

    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        return false;
    }

    @Override
    public String toSaveString() {
        String tag;
        // With no property file name, the tag is chosen by type: for example, a Helm (type 23)
        // with an empty name saves as <helm>...</helm>, and any unlisted type gets armour.
        // Otherwise the property file name itself becomes the tag.
        if (propertyFileName.length() == 0) {
            tag = switch (type) {
                case 23:
                    yield "helm";
                case 24:
                    yield "gloves";
                case 4:
                    yield "shield";
                case 25:
                    yield "boots";
                default:
                    yield "armour";
            };
        } else {
            tag = propertyFileName;
        }
        StringBuilder s = new StringBuilder("<" + tag + ">");
        s.append(super.toSaveString());
        s.append(longElement(armourClass, "armour_class"));
        s.append(longElement(bonusDodge, "bonus_dodge"));
        s.append(longElement(bonusElement, "bonus_element"));
        // Each allowed type becomes its own available_to_type element, the name the Element
        // constructor later collects with getIntList.
        s.append("<available_to_types>");
        for (Integer integer : availableToTypes) {
            s.append("<available_to_type>");
            s.append(integer);
            s.append("</available_to_type>");
        }
        s.append("</available_to_types>");
        s.append("</" + tag + ">");
        return s.toString();
    }

    public Armour(Element e, ServiceLocator context) {
        super(e, context);
        armourClass = getInt("armour_class", e);
        bonusDodge = getInt("bonus_dodge", e);
        bonusElement = getInt("bonus_element", e);
        // Copying into a HashSet means a type listed twice in the save is kept only once.
        availableToTypes = new HashSet<>(getIntList("available_to_type", e));
    }
}
