/*
 * Player class with no extra behaviour. It wraps the parent's saved fields in a player element,
 * rebuilds itself from that element through the parent, allows every spell, and returns fixed base
 * stats.
 */
package app.player;

import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;
import spell.Spell;

public class Mage extends Player2 {
  public Mage(ServiceLocator context) {
    super(2, "player", context);
  }

  @Override
  public String toSaveString() {
    // The parent's fields go inside the player element that this class opens and closes.
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public Mage(Element context, ServiceLocator in) {
    super(context, in);
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    return true;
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
    return 9999;
  }

  @Override
  public int getBaseSpeed() {
    return 20;
  }
}
