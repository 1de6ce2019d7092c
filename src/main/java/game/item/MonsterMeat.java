/*
 * Implements an edible meat item, loaded from XML, that only player type 7 can eat for a permanent
 * change. use() branches first on meatType (defensive, melee or ranged) and then on meatEffect. It
 * applies value and maxValue to the player's armour, element, innate melee weapon or a newly built
 * breath weapon. A shared applied flag then chooses between a no-effect message and an
 * effect-specific one, and one time step passes. The two private helpers serve use(): one wipes a
 * weapon's on-hit effects, the other finds the breath weapon once it is in the inventory.
 */
package game.item;

import java.util.HashSet;

import org.w3c.dom.Element;

import app.game.Inventory;
import app.pathing.Localizer;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import game.assets.ServiceLocator;
import game.entity.Player2;

public class MonsterMeat extends Item {
    /**
     * Selects the branch in use(): 0 defensive, 1 melee, 2 ranged; it is saved and reloaded as
     * meat_type.
     */
    public final int meatType;
    /**
     * Loaded from drop_chance and written back unchanged by toSaveString.
     */
    public final int dropChance;
    /**
     * Picks the effect inside the chosen meatType branch; in the ranged branch it also becomes the
     * breath weapon's element.
     */
    public final int meatEffect;
    /**
     * Serves as the armour or damage gain per meal, the element set by defensive effect 1, the
     * chance set by melee effects 1 to 14, and a breath weapon's minimum damage.
     */
    public final int value;
    /**
     * Caps armour and melee damage gains and sets a breath weapon's maximum damage.
     */
    public final int maxValue;
    
    public MonsterMeat(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);

        type = 38;
        flags |= 1;
        Localizer inputState = serviceLocator.getLocalizer();
        // Name and title hold what the super constructor read from the element and are translated
        // here.
        name = inputState.translate(name);
        title = inputState.translate(title);
        description = inputState.translate("Consume for various effects");
        // Quantity, identified and weight are forced after the super constructor, so saved values
        // for them are replaced on every load.
        quantity = 1;
        identified = true;
        weight = 0.1;
        meatType = XmlUtil.getInt("meat_type", elem);
        meatEffect = XmlUtil.getInt("meat_effect", elem);
        value = XmlUtil.getInt("value", elem);
        maxValue = XmlUtil.getInt("max_value", elem);
        dropChance = XmlUtil.getInt("drop_chance", elem);
    }

    /**
     * Scans inventory items of type 15, the type ProjectileWeapon sets, and returns the first one
     * flagged as a breath weapon, or null if there is none. The cast relies on each type-15 item
     * being a ProjectileWeapon.
     */
    private ProjectileWeapon findBreathWeapon() {
        for (Item item : context.getInventory().getItemsByType(15)) {
            ProjectileWeapon pw = (ProjectileWeapon) item;
            if (pw.breathWeapon) return pw;
        }
        return null;
    }

    /**
     * Zeroes the hit bonus, the element bonus and all on-hit chance fields, so a new melee meat
     * effect replaces the previous one instead of stacking with it.
     */
    private void clearEffects(Weapon weapon) {
        weapon.bonusHit = 0;
        weapon.elementBonus = 0;
        weapon.drainHpChance = 0;
        weapon.drainMpChance = 0;
        weapon.poisonChance = 0;
        weapon.diseaseChance = 0;
        weapon.grabChance = 0;
        weapon.sleepChance = 0;
        weapon.paralyseChance = 0;
        weapon.slowChance = 0;
        weapon.confuseChance = 0;
        weapon.fearChance = 0;
        weapon.weaknessChance = 0;
        weapon.malcoordinationChance = 0;
        weapon.blindChance = 0;
        weapon.acidChance = 0;
        weapon.curseChance = 0;
        weapon.burnChance = 0;
        weapon.freezeChance = 0;
        weapon.itemDestroyChance = 0;
    }

    @Override
    public void act() {}

    @Override
    public String toSaveString() {
        StringBuilder saveString = new StringBuilder();
        saveString.append("<monster_meat>");
        saveString.append(super.toSaveString());

        // Writes the same tag names the XML constructor reads, so a saved meat reloads with its
        // type, effect, values and drop chance.
        saveString.append(XmlUtil.longElement(meatType, "meat_type"));
        saveString.append(XmlUtil.longElement(meatEffect, "meat_effect"));
        saveString.append(XmlUtil.longElement(maxValue, "max_value"));
        saveString.append(XmlUtil.longElement(value, "value"));
        
        saveString.append(XmlUtil.longElement(dropChance, "drop_chance"));
        
        saveString.append("</monster_meat>");
        return saveString.toString();
    }

    @Override
    public boolean use() {
        Player2 player = context.getDungeonManager().getPlayer();
        // Players of any other type get false back before any change is made or any time passes.
        if (player.playerType != 7) return false;
        
        MessageBox uiManager = context.getMessageBox();
        boolean applied = false;

        switch (meatType) {
        case 0: { // Defensive
            switch (meatEffect) {
            case 0:
                // Example: armourClass 18, value 5 and maxValue 20 give 23, which is clamped to
                // 20. A player already at 20 gets nothing and sees the no-effect message.
                if (player.armourClass < maxValue) {
                    player.armourClass += value;
                    if (player.armourClass >= maxValue) {
                        player.armourClass = maxValue;
                    }
                    applied = true;
                }
                
                break;
                
            case 1:
                // Defensive effect 1 replaces the player's element with value outright, with no
                // cap.
                player.element = value;
                applied = true;
                
                break;
            }
            
            break;
        }

        case 1: { // Melee
            Weapon weapon = player.template;
            
            switch (meatEffect) {
            case 0:
                // Both damage bounds must be below the cap. maxDamage always rises, while
                // minDamage rises only when nextIntBelow(3) returns nonzero, and each is clamped
                // to maxValue. Example: min 4, max 8, value 3 and maxValue 10 give max 10 and min
                // 4 or 7.
                if (weapon.maxDamage < maxValue && weapon.minDamage < maxValue) {
                    weapon.maxDamage += value;
                    if (weapon.maxDamage >= maxValue) {
                        weapon.maxDamage = maxValue;
                    }
                    
                    if (MathUtil.nextIntBelow(3) != 0) {
                        weapon.minDamage += value;
                        if (weapon.minDamage >= maxValue) {
                            weapon.minDamage = maxValue;
                        }                        
                    }
                    
                    applied = true;
                }
                
                break;
                
            case 1:
                // Each of effects 1 to 14 first clears every effect, so the weapon carries only
                // the newest one, at chance value.
                clearEffects(weapon);
                weapon.poisonChance = value;
                applied = true;

                break;

            case 2:
                clearEffects(weapon);
                weapon.diseaseChance = value;
                applied = true;

                break;

            case 3:
                clearEffects(weapon);
                weapon.sleepChance = value;
                applied = true;
                break;

            case 4:
                clearEffects(weapon);
                weapon.paralyseChance = value;
                applied = true;
                break;

            case 5:
                clearEffects(weapon);
                weapon.slowChance = value;
                applied = true;
                break;

            case 6:
                clearEffects(weapon);
                weapon.confuseChance = value;
                applied = true;
                break;

            case 7:
                clearEffects(weapon);
                weapon.weaknessChance = value;
                applied = true;
                break;

            case 8:
                clearEffects(weapon);
                weapon.malcoordinationChance = value;
                applied = true;
                break;

            case 9:
                clearEffects(weapon);
                weapon.blindChance = value;
                applied = true;
                break;

            case 10:
                clearEffects(weapon);
                weapon.acidChance = value;
                applied = true;
                break;

            case 11:
                clearEffects(weapon);
                weapon.curseChance = value;
                applied = true;
                break;

            case 12:
                clearEffects(weapon);
                weapon.burnChance = value;
                applied = true;
                break;

            case 13:
                clearEffects(weapon);
                weapon.freezeChance = value;
                applied = true;
                break;

            case 14:
                clearEffects(weapon);
                weapon.itemDestroyChance = value;
                applied = true;
                break;
            }

            // The weapon is renamed only when an effect changed it, so a rejected damage gain
            // leaves its name as it was.
            if (applied) {
                ItemFactory.nameWeapon(weapon);
            }

            break;
        }

        case 2: { // Ranged
            ProjectileWeapon breathWeapon = null;
            Localizer inputState = context.getLocalizer();

            switch (meatEffect) {
            case 1: // Fire breath
                // Effects 1 to 4 each build a breath weapon with its own projectile and translated
                // title. The setup below then applies to whichever one was built.
                breathWeapon = new ProjectileWeapon("fire_breath", "projectile/fireball", "", 0, true, context);
                breathWeapon.title = inputState.translate("Fire breath");
                break;

            case 2: // Ice breath
                breathWeapon = new ProjectileWeapon("ice_breath", "projectile/ice_dart", "", 0, true, context);
                breathWeapon.title = inputState.translate("Ice breath");
                break;

            case 3: // Lightning breath
                breathWeapon = new ProjectileWeapon("lightning_breath", "projectile/lightning", "", 0, true, context);
                breathWeapon.title = inputState.translate("Lightning breath");
                break;

            case 4: // Acid breath
                breathWeapon = new ProjectileWeapon("acid_breath", "projectile/acid", "", 0, true, context);
                breathWeapon.title = inputState.translate("Acid breath");
                break;
            }

            Inventory camera = context.getInventory();
            // Zero weight makes ProjectileWeapon.use skip ammo consumption, so the breath fires
            // without ammunition.
            breathWeapon.weight = 0;
            // The element takes meatEffect (1 to 4) with elementBonus 100, and damage spans value
            // to maxValue.
            breathWeapon.element = meatEffect;
            breathWeapon.elementBonus = 100;
            breathWeapon.minDamage = value;
            breathWeapon.maxDamage = maxValue;
            breathWeapon.identified = true;
            // Only player type 7, the same type use() requires, may use the weapon.
            breathWeapon.availableToTypes = new HashSet<Integer>();
            breathWeapon.availableToTypes.add(7);

            breathWeapon.meatDropChance = 100;

            ItemFactory.nameWeapon(breathWeapon);

            // The current ranged weapon is removed from the inventory by id and unset first, so it
            // is replaced rather than kept alongside the breath weapon.
            if (player.projectileWeapon != null) {
                camera.removeItem(player.projectileWeapon.id);
                player.projectileWeapon = null;
            }

            camera.addItem(breathWeapon, true);

            // The player's ranged weapon is taken from the inventory after the add, through the
            // breath-weapon search, rather than from the local object.
            player.projectileWeapon = findBreathWeapon();
            applied = true;

            break;
        }
        }

        // The message follows the same meatType and meatEffect as the change; every melee effect
        // other than 0 shares one message.
        if (!applied) {
            uiManager.show("The meat had no effect", true);
        } else {
            switch (meatType) {
            case 0: // Defensive
                switch (meatEffect) {
                case 0:
                    uiManager.show("Your skin toughens", true);
                    break;

                case 1:
                    uiManager.show("You become resistant to ", true);
                    break;
                }
    
                break;
    
            case 1: // Melee
                switch (meatEffect) {
                case 0:
                    uiManager.show("You become more powerful", true);
                    break;
    
                default: // Any other melee
                    uiManager.show("Your fists feel different", true);
                    break;
                }
    
                break;
    
            case 2: // Ranged
                uiManager.show("Your fists can shoot projectiles", true);
                break;
            }
            
        }

        // The box stays open and one time step passes whether or not the meat had any effect, and
        // every type-7 eater gets true back.
        uiManager.setKeepOpen(true);
        context.getGameState().passTime(1);

        return true;
    }
}
