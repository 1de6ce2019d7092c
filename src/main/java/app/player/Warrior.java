/*
 * Player class with fixed base stats. It wraps the parent's saved fields in a player element and
 * allows only level 1 defensive spells and the two warp spells.
 */
package app.player;

import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;
import spell.Spell;

public class Warrior extends Player2 {
  public Warrior(ServiceLocator context) {
    super(0, "player", context);
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public Warrior(Element context, ServiceLocator in) {
    super(context, in);
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    // && binds tighter than ||, so the level and defensive tests pair up and either warp name
    // allows the spell on its own.
    return spell.level == 1 && spell.defensive || spell.localizedName.equals(Spell.warpName) || spell.localizedName.equals(Spell.warpNameAlt);
  }

  @Override
  public int getBaseDamage() {
    return 20;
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
