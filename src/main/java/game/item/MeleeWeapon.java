package game.item;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

/**
 * A Weapon with type 3 whose save tag is its property file name, or melee_weapon when that name is
 * empty. The tag wraps everything Weapon.toSaveString writes.
 */
public class MeleeWeapon extends Weapon {
    public MeleeWeapon(String propertyFileName, ServiceLocator context) {
        super(propertyFileName, context);
        type = 3;
    }

    @Override
    public String toSaveString() {
        String tag = propertyFileName.length() == 0 ? "melee_weapon" : propertyFileName;
        return "<" + tag + ">" + super.toSaveString() + "</" + tag + ">";
    }

    public MeleeWeapon(Element e, ServiceLocator context) {
        super(e, context);
    }
}
