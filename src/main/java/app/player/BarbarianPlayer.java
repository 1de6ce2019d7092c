/*
 * Player class that tracks a rage countdown over kills. Each qualifying kill lowers it, and
 * warnings appear as it passes 10 and 5. At zero a GhostEffect is applied and the count restarts
 * at 20. Resurrection and sleeping in bed also restart it, and the value is saved and loaded with
 * the player. Levelling up unlocks an achievement and refreshes armour bonuses, and only the two
 * warp spells can be cast.
 */
package app.player;

import game.assets.ServiceLocator;
import game.effect.GhostEffect;
import game.entity.Monster;
import game.entity.Player2;
import org.w3c.dom.Element;
import app.pathing.XmlUtil;
import spell.Spell;

public class BarbarianPlayer extends Player2 {
  private int rageCountdown = 20;

  public BarbarianPlayer(ServiceLocator context) {
    super(4, "player_barbarian", context);
  }

  @Override
  public void resurrect() {
    super.resurrect();
    rageCountdown = 20;
  }

  @Override
  public void onKill(Monster monster) {
    // Level is compared before and after the parent's kill handling, which detects a level-up
    // caused by this kill.
    int prevLevel = this.level;
    super.onKill(monster);
    int currentLevel = this.level;
    if (currentLevel > prevLevel) {
      context.getDungeon().getAchievements().unlock("barbarian_armour", false);
      updateArmourBonuses();
    }
  }

  @Override
  protected void attackEnemy(Monster monster) {
    super.attackEnemy(monster);
    // kills count towards rage unless this flag is set on the player
    if (monster.hp <= 0 && (flags & 0x200000000L) == 0L) {
      int prevCountdown = rageCountdown;
      rageCountdown--;
      // The count drops by one per kill, so each threshold is crossed on exactly one kill: 11 to
      // 10 gives the first warning, and 6 to 5 gives the second.
      if (prevCountdown > 10 && rageCountdown <= 10) {
        context.getDungeon().getAchievements().unlock("barbarian_rage", false);
        context.getMessageBox().showMessage("You are becoming angry", false);
      } else if (prevCountdown > 5 && rageCountdown <= 5) {
        context.getMessageBox().showMessage("You are about to lose your temper", false);
      }
      if (rageCountdown <= 0) {
        addStatusEffect(new GhostEffect(this));
        rageCountdown = 20;
      }
    }
  }

  @Override
  public void act() {
    // Resets only when actionState is 4 while inBed is set.
    if (actionState == 4 && inBed) {
      rageCountdown = 20;
    }
    super.act();
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    // The countdown is written ahead of the parent's fields inside the player element. The Element
    // constructor reads it back under the same name.
    builder.append(XmlUtil.longElement(rageCountdown, "rage_countdown"));
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public BarbarianPlayer(Element context, ServiceLocator serviceLocator) {
    super(context, serviceLocator);
    rageCountdown = XmlUtil.getInt("rage_countdown", context);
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
