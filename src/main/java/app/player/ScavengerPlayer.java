/*
 * Player class whose weapon template weakens with each resurrection and follows the player's
 * level. Resurrection lowers fourteen effect chances by 5, never below zero, passes the weapon to
 * ItemFactory.nameWeapon, and drops any projectile weapon from the inventory. Level-ups copy the
 * new level onto the template, and only the two warp spells can be cast.
 */
package app.player;

import game.assets.ServiceLocator;
import game.entity.Monster;
import game.entity.Player2;
import game.item.ItemFactory;
import game.item.Weapon;
import org.w3c.dom.Element;
import spell.Spell;

public class ScavengerPlayer extends Player2 {
  public ScavengerPlayer(ServiceLocator context) {
    super(7, "player_scavenger", context);
  }

  @Override
  public void resurrect() {
    super.resurrect();
    // The template is changed in place, so the drops add up across resurrections: a criticalChance
    // of 12 falls to 7, then 2, then 0.
    Weapon weapon = this.template;
    weapon.criticalChance -= 5;
    if (weapon.criticalChance < 0) {
      weapon.criticalChance = 0;
    }
    weapon.poisonChance -= 5;
    if (weapon.poisonChance < 0) {
      weapon.poisonChance = 0;
    }
    weapon.confuseChance -= 5;
    if (weapon.confuseChance < 0) {
      weapon.confuseChance = 0;
    }
    weapon.paralyseChance -= 5;
    if (weapon.paralyseChance < 0) {
      weapon.paralyseChance = 0;
    }
    weapon.blindChance -= 5;
    if (weapon.blindChance < 0) {
      weapon.blindChance = 0;
    }
    weapon.drainHpChance -= 5;
    if (weapon.drainHpChance < 0) {
      weapon.drainHpChance = 0;
    }
    weapon.acidChance -= 5;
    if (weapon.acidChance < 0) {
      weapon.acidChance = 0;
    }
    weapon.muteChance -= 5;
    if (weapon.muteChance < 0) {
      weapon.muteChance = 0;
    }
    weapon.slowChance -= 5;
    if (weapon.slowChance < 0) {
      weapon.slowChance = 0;
    }
    weapon.fearChance -= 5;
    if (weapon.fearChance < 0) {
      weapon.fearChance = 0;
    }
    weapon.sleepChance -= 5;
    if (weapon.sleepChance < 0) {
      weapon.sleepChance = 0;
    }
    weapon.burnChance -= 5;
    if (weapon.burnChance < 0) {
      weapon.burnChance = 0;
    }
    weapon.freezeChance -= 5;
    if (weapon.freezeChance < 0) {
      weapon.freezeChance = 0;
    }
    weapon.malcoordinationChance -= 5;
    if (weapon.malcoordinationChance < 0) {
      weapon.malcoordinationChance = 0;
    }
    // Called after all fourteen reductions, so it sees the final values.
    ItemFactory.nameWeapon(weapon);
    if (this.projectileWeapon != null) {
      // Removes the weapon from the inventory by id and clears the field together, keeping the two
      // in step.
      context.getInventory().removeItem(projectileWeapon.id);
      this.projectileWeapon = null;
    }
  }

  @Override
  public void onKill(Monster monster) {
    int prevLevel = this.level;
    super.onKill(monster);
    // Compared to the level from before the parent handled the kill, so the template changes only
    // on a level-up.
    if (this.level > prevLevel) {
      this.template.level = this.level;
    }
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public ScavengerPlayer(Element context, ServiceLocator in) {
    super(context, in);
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    return spell.localizedName.equals(Spell.warpName) || spell.localizedName.equals(Spell.warpNameAlt);
  }

  @Override
  public int getBaseDamage() {
    return 999;
  }

  @Override
  public int getBaseArmour() {
    return 9999;
  }

  @Override
  public int getBaseMagic() {
    return 999;
  }

  @Override
  public int getBaseAccuracy() {
    return 0;
  }

  @Override
  public int getBaseSpeed() {
    return 40;
  }
}
