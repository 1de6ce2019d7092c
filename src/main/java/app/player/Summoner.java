/*
 * Player class that gains experience through summoning rather than kills: killed enemies give
 * none. On a turn when the count of living active type 1 entities drops from above zero to zero,
 * summonMinion runs. At depth above 0, it marks the last unused summonable type 8 entity as used
 * and grants the experience left to the next level.
 */
package app.player;

import game.assets.ServiceLocator;
import dungeon.DungeonManager;
import app.entities.Door2;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Monster;
import game.entity.Player2;
import app.game.ExperienceTable;
import org.w3c.dom.Element;
import spell.Spell;

public class Summoner extends Player2 {
  /**
   * Count from the previous turn. It is not saved, so after a load it starts at 0 and the first
   * turn cannot trigger a summon.
   */
  private int lastCount;

  public Summoner(ServiceLocator context) {
    super(6, "player", context);
    flags |= 0x100000000000L;
  }

  private int countAllies() {
    int count = 0;
    for (Entity entity : context.getDungeon().getEntities()) {
      if (entity.type == 1 && entity.active && ((Creature) entity).hp > 0) {
        count++;
      }
    }
    return count;
  }

  private void summonMinion() {
    DungeonManager dungeon = context.getDungeon();
    int depth = dungeon.getDepth();
    if (depth > 0) {
      Entity target = null;
      for (Entity entity : dungeon.getEntities()) {
        // There is no break, so the last matching entity wins. element is checked for 0 and set to
        // 1 below, so each entity is used once.
        if (entity.type == 8 && entity.element == 0 && ((Door2) entity).summonable) {
          target = entity;
        }
      }
      if (target != null) {
        target.element = 1;
        // a stand-in kill worth the rest of the current level
        Monster monster = new Monster(this.propertyFileName, this.context);
        monster.experience = ExperienceTable.getExperienceForNextLevel(this.level) - this.experience;
        // Going through onKill reuses the normal experience path; the zeroing in attackEnemy does
        // not touch this monster.
        onKill(monster);
      }
    }
  }

  @Override
  protected void attackEnemy(Monster enemy) {
    // kills give no experience
    if (enemy.hp <= 0) {
      enemy.experience = 0;
    }
    super.attackEnemy(enemy);
  }

  @Override
  public void markTurnDone() {
    super.markTurnDone();
    int count = countAllies();
    // Triggers only on the turn the count goes from positive to zero, as in 2 then 0, and not on
    // later turns that stay at 0.
    if (count == 0 && lastCount > 0) {
      summonMinion();
    }
    lastCount = count;
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public Summoner(Element context, ServiceLocator in) {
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
    return 0;
  }

  @Override
  public int getBaseSpeed() {
    return 40;
  }
}
