package game.assets;

import org.w3c.dom.Element;

import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getText;

/**
 * One projectile weapon kind from data/projectile_weapons.xml. projectileSound holds the path of
 * the projectile sprite (for example "projectile/arrow"): ItemFactory hands it to the new weapon as
 * its ammo property file name. ammoType is the item type of the ammo it uses (16 arrow, 26 bolt).
 */
public class RangedWeaponTemplate extends WeaponTemplate {
    public String projectileSound;
    public int ammoType;

    public RangedWeaponTemplate(Element e) {
        super(e);
        projectileSound = getText("projectile", e);
        ammoType = getInt("ammo_type", e);
    }
}
