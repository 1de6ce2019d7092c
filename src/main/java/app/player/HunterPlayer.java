/*
 * Player class that runs a bounty hunt. Kills of monsters at or above the player's level count
 * down from 50. When the count reaches zero, a random eligible monster is put to sleep, has its
 * stats raised by a quarter and becomes bountyTarget. Kills of flagged monsters reset the count;
 * other kills give no experience. While the count is zero, markTurnDone keeps a target in play.
 * Only the countdown is saved, not the target.
 */
package app.player;

import game.assets.ServiceLocator;
import game.effect.SleepEffect;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Monster;
import game.entity.Player2;
import app.game.ExperienceTable;
import game.item.Armour;
import game.item.Weapon;
import org.w3c.dom.Element;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class HunterPlayer extends Player2 {
  /**
   * Null when no target is chosen, after resurrection, and after loading; in each of these cases
   * markTurnDone looks for one again.
   */
  private Monster bountyTarget;
  private int bountyCountdown = 50;

  public HunterPlayer(ServiceLocator context) {
    super(5, "player", context);
  }

  private void chooseBounty() {
    List monsters = new ArrayList();
    int currentLevel = this.level;
    for (Entity entity : context.getDungeon().getEntities()) {
      // Candidates are active type 1 entities at or above the player's level that are still alive.
      if (entity.type == 1 && entity.active && entity.level >= currentLevel && ((Creature) entity).hp > 0) {
        monsters.add(entity);
      }
    }
    if (!monsters.isEmpty()) {
      // Shuffling and then taking the first element picks one at random. With no candidates
      // nothing changes, and markTurnDone retries on later turns.
      MathUtil.shuffleList(monsters);
      this.bountyTarget = (Monster) monsters.get(0);
      Monster monster = this.bountyTarget;
      monster.addStatusEffect(new SleepEffect(monster));
      // the chosen mark gets all its stats raised by a quarter
      Monster monster2 = this.bountyTarget;
      double hit = monster2.hit;
      Double.isNaN(hit);
      // Each scaled stat is truncated back to an int: hp 37 becomes 46, and a damage of 3 stays 3.
      monster2.hit = (int) (1.25d * hit);
      Monster monster3 = this.bountyTarget;
      double dodge = monster3.dodge;
      Double.isNaN(dodge);
      monster3.dodge = (int) (1.25d * dodge);
      Monster monster4 = this.bountyTarget;
      Armour armour = monster4.mapTile;
      double armourClass = armour.armourClass;
      Double.isNaN(armourClass);
      armour.armourClass = (int) (1.25d * armourClass);
      Monster monster5 = this.bountyTarget;
      double hp = monster5.hp;
      Double.isNaN(hp);
      monster5.hp = (int) (1.25d * hp);
      Monster monster6 = this.bountyTarget;
      double mp = monster6.mp;
      Double.isNaN(mp);
      monster6.mp = (int) (1.25d * mp);
      for (Weapon weapon : this.bountyTarget.meleeWeapons) {
        double min = weapon.minDamage;
        Double.isNaN(min);
        weapon.minDamage = (int) (1.25d * min);
        double max = weapon.maxDamage;
        Double.isNaN(max);
        weapon.maxDamage = (int) (1.25d * max);
      }
      for (Weapon weapon2 : this.bountyTarget.projectileWeapons) {
        double min2 = weapon2.minDamage;
        Double.isNaN(min2);
        weapon2.minDamage = (int) (1.25d * min2);
        double max2 = weapon2.maxDamage;
        Double.isNaN(max2);
        weapon2.maxDamage = (int) (1.25d * max2);
      }
      for (Weapon weapon3 : this.bountyTarget.breathWeapons) {
        double min3 = weapon3.minDamage;
        Double.isNaN(min3);
        weapon3.minDamage = (int) (1.25d * min3);
        double max3 = weapon3.maxDamage;
        Double.isNaN(max3);
        weapon3.maxDamage = (int) (1.25d * max3);
      }
      context.getMessageBox().showMessage("Your mark is selected", false);
      context.getDungeon().getAchievements().unlock("hunter_target", false);
    }
  }

  private void clearBounty() {
    this.bountyTarget = null;
    this.bountyCountdown = 50;
  }

  @Override
  public void resurrect() {
    super.resurrect();
    // A zero count means a hunt is under way, so it stays zero. Otherwise dying adds 5, capped at
    // 50: 30 becomes 35, and 47 becomes 50.
    if (this.bountyCountdown != 0) {
      this.bountyCountdown += 5;
      if (this.bountyCountdown > 50) {
        this.bountyCountdown = 50;
      }
    }
    this.bountyTarget = null;
  }

  @Override
  public void onKill(Monster monster) {
    // killing the marked monster grants the rest of the current level
    if ((monster.flags & 0x4000000000L) != 0L) {
      // Experience is set before super.onKill runs, so the parent sees the adjusted value.
      monster.experience = ExperienceTable.getExperienceForNextLevel(this.level) - this.experience;
      clearBounty();
    } else {
      monster.experience = 0;
    }
    super.onKill(monster);
    // this.level is read after the parent has applied the kill, so a level-up from this kill
    // raises the bar that the same kill is checked against.
    if (monster.level >= this.level && this.level < ExperienceTable.getMaxLevel()) {
      int countdown = this.bountyCountdown;
      this.bountyCountdown--;
      // Announces the remaining count once as it crosses 40, 20 and 10; for example, going from 41
      // to 40 shows 40.
      if ((countdown > 40 && this.bountyCountdown <= 40) || ((countdown > 20 && this.bountyCountdown <= 20) || (countdown > 10 && this.bountyCountdown <= 10))) {
        context.getMessageBox().showMessage("Kill {0} more", false, this.bountyCountdown);
      }
      if (this.bountyCountdown <= 0) {
        this.bountyCountdown = 0;
        // Only the kill that takes the count from 1 to 0 picks a target. Later kills go to -1 and
        // are clamped back to 0 without choosing again.
        if (countdown > 0) {
          chooseBounty();
        }
      }
    }
  }

  @Override
  public void markTurnDone() {
    super.markTurnDone();
    // While a hunt is on and there is no active target, any entity carrying the flag bit tested in
    // onKill is adopted first. This lets a flagged monster present after loading be found instead
    // of drawing a new one.
    if (this.bountyCountdown == 0 && (this.bountyTarget == null || !this.bountyTarget.active)) {
      this.bountyTarget = null;
      for (Entity entity : context.getDungeon().getEntities()) {
        if ((entity.flags & 0x4000000000L) != 0L) {
          this.bountyTarget = (Monster) entity;
          return;
        }
      }
      chooseBounty();
    }
  }

  @Override
  public String toSaveString() {
    StringBuilder builder = new StringBuilder("<player>");
    builder.append(XmlUtil.longElement(bountyCountdown, "bounty_countdown"));
    builder.append(super.toSaveString());
    builder.append("</player>");
    return builder.toString();
  }

  public HunterPlayer(Element root, ServiceLocator context) {
    super(root, context);
    // Only the countdown is read back; the target is found again by markTurnDone.
    this.bountyCountdown = XmlUtil.getInt("bounty_countdown", root);
  }

  public int getProgress() {
    // Ranges from 0 to 50 as counted kills accumulate.
    return 50 - this.bountyCountdown;
  }

  @Override
  public boolean canCastSpell(Spell spell) {
    return spell.level <= 2 || spell.localizedName.equals(Spell.warpNameAlt);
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
