/*
 * Player class with fixed base stats. It wraps the parent's saved fields in a player element and
 * limits spells by level and by whether they are defensive.
 */
package app.player;

import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;
import spell.Spell;

public class Ranger extends Player2 {
  public Ranger(ServiceLocator context) {
    super(1, "player", context);
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public Ranger(Element context, ServiceLocator in) {
    super(context, in);
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    int level = spell.level;
    // && binds tighter than ||, so this allows any level 1 spell, a level 2 spell only if
    // defensive, or the alternate warp spell.
    return level == 1 || level == 2 && spell.defensive || spell.localizedName.equals(Spell.warpNameAlt);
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
    return 20;
  }

  @Override
  public int getBaseSpeed() {
    return 40;
  }
}
