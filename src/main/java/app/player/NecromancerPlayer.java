/*
 * Player class that raises a phantom from a player grave once per grave. It unlocks achievements
 * on reaching levels 5, 12 and 19 through attacks, and can cast any non-defensive spell plus the
 * two warp spells.
 */
package app.player;

import game.assets.ServiceLocator;
import app.entities.Grave;
import game.entity.Monster;
import game.entity.Player2;
import org.w3c.dom.Element;
import spell.Spell;

public class NecromancerPlayer extends Player2 {
  public NecromancerPlayer(ServiceLocator context) {
    super(3, "player", context);
  }

  @Override
  public void onItemPickup(Grave item) {
    // element is checked for 0 and set to 1 at the end, so each player grave triggers the summon
    // only once.
    if (item.playerGrave && item.element == 0) {
      Spell phantom = context.getSpellBook().getSpell("Summon Phantom");
      phantom.attach(this);
      // The spell's tile is set to the grave's position before onImpact and isReady are called.
      phantom.tileX = item.posX;
      phantom.tileY = item.posY;
      phantom.onImpact();
      phantom.isReady();
      context.getSettings().addHint("necromancer_grave", false);
      item.element = 1;
    }
  }

  @Override
  protected void attackEnemy(Monster enemy) {
    int prevLevel = this.level;
    super.attackEnemy(enemy);
    int currentLevel = this.level;
    if (currentLevel > prevLevel) {
      // Only an exact match on the new level unlocks an achievement; a jump from 4 to 6 in one
      // attack unlocks nothing.
      if (currentLevel == 5) {
        context.getDungeon().getAchievements().unlock("raise_dead", false);
      } else if (currentLevel == 12) {
        context.getDungeon().getAchievements().unlock("corrupt", false);
      } else if (currentLevel == 19) {
        context.getDungeon().getAchievements().unlock("control_undead", false);
      }
    }
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public NecromancerPlayer(Element context, ServiceLocator in) {
    super(context, in);
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    return !spell.defensive || spell.localizedName.equals(Spell.warpName) || spell.localizedName.equals(Spell.warpNameAlt);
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
