/*
 * Extends weapons with ammo-firing data: the item type used as ammo, a sound, an area and whether
 * it is a breath weapon. use() consumes one ammo item unless the weapon's weight is zero. The save
 * string and the XML constructor use the same tag names, so a weapon saves and reloads with the
 * same data.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import dialog.MessageBox;
import game.assets.ServiceLocator;

public class ProjectileWeapon extends Weapon {
    public String ammoPropertyFileName;
    public String projectileSound;
    public int ammoType;
    public int area;
    public final boolean breathWeapon;
    
    public ProjectileWeapon(String name, String ammoPropertyFileName, String projectileSound, int ammoType, boolean breathWeapon, ServiceLocator serviceLocator) {
        super(name, serviceLocator);
        
        type = 15;
        this.ammoPropertyFileName = ammoPropertyFileName;
        this.projectileSound = projectileSound;
        this.ammoType = ammoType;
        this.breathWeapon = breathWeapon;
    }

    public boolean use() {
        // Weightless weapons, such as the breath weapons MonsterMeat creates, fire without
        // spending ammo.
        if (weight == 0) {
            return true;
        }

        // One item of ammoType is removed from the inventory. Null means none was left, so use
        // fails with a message.
        Item ammo = context.getInventory().removeFirstOfType(ammoType, 1);
        MessageBox uiManager = context.getMessageBox();
        uiManager.reset();
        if (ammo == null) {
            uiManager.show("Out of ammo!", true);
            return false;
        }
        else {
            return true;
        }
    }

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        
        // A wrapping tag is written only when ammoType is not -1. Breath weapons also get an inner
        // breath_weapon true element, which the XML constructor reads back.
        if (ammoType != -1) {
            string.append(breathWeapon ? "<breath_weapon>" : "<projectile_weapon>");
        }
        
        string.append(super.toSaveString());

        string.append(XmlUtil.element(ammoPropertyFileName, "ammo_property_file_name"));
        string.append(XmlUtil.element(projectileSound, "projectile_sound"));
        string.append(XmlUtil.longElement(area, "area"));
        string.append(XmlUtil.longElement(ammoType, "ammo_type"));
        
        if (ammoType != -1) {
            string.append(
                breathWeapon ? "<breath_weapon>true</breath_weapon></breath_weapon>" : "</projectile_weapon>");
        }           
        
        return string.toString();
    }
    
    public ProjectileWeapon(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
        
        ammoPropertyFileName = XmlUtil.getText("ammo_property_file_name", elem);
        projectileSound = XmlUtil.getText("projectile_sound", elem);
        area = XmlUtil.getInt("area", elem);
        ammoType = XmlUtil.getInt("ammo_type", elem);
        breathWeapon = XmlUtil.getBoolean("breath_weapon", elem);
    }
}
