/*
 * Keeps lifetime play counters and unlocks awards when a counter reaches set thresholds. Each
 * record method bumps one counter and calls unlockAward with a fixed key. unlockAward only acts on
 * keys already in awardsByKey, which load fills from saved award elements, so load must run before
 * any recording can unlock anything. toXml writes the counters and every known award under the
 * same element names that load reads.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.pathing.XmlUtil;

public class AchievementTracker {
  /**
   * Filled only by load and keyed by award id. A key missing from this map can never unlock.
   */
  private final Map<String, Award> awardsByKey = new HashMap<>();
  /**
   * Holds only awards unlocked through unlockAward, in unlock order. Awards that load marks as
   * already unlocked are not added.
   */
  private final List<Award> unlockedAwards = new ArrayList<>();
  private int itemsAuctioned;
  private int totalDeaths;
  private int doorsBrokenDown;
  private int itemsIdentified;
  private int totalKills;
  private int totalMoney;
  private int moneyFromSoldItems;
  private int secretDoorsFound;
  private int trapsDiscovered;

  public void unlockAward(String id) {
    Award award = awardsByKey.get(id);
    // Unknown ids and awards that are already unlocked are ignored, so each award enters
    // unlockedAwards at most once.
    if (award != null && ! award.unlocked) {
      award.unlocked = true;
      unlockedAwards.add(award);
    }
  }

  public void recordDeath() {
    // Thresholds must be matched exactly on the incremented value. For example, the 10th death (9
    // to 10) unlocks deaths_10, and no later death can.
    switch (++totalDeaths) {
      case 1:
        unlockAward("deaths_1");
        break;

      case 10:
        unlockAward("deaths_10");
        break;

      case 25:
        unlockAward("deaths_25");
        break;

      case 50:
        unlockAward("deaths_50");
        break;

      case 100:
        unlockAward("deaths_100");
        break;
    }
  }

  public void recordDoorBroken() {
    if (++doorsBrokenDown == 20) {
      unlockAward("doors");
    }
  }

  public void recordAuction(int numItems) {
    // Because several items can be added at once, a total can jump past a threshold without
    // matching it. For example, 3 + 3 = 6 never hits case 5, so auctioned_5 is skipped for good.
    switch (itemsAuctioned += numItems) {
      case 1:
        unlockAward("auctioned_1");
        break;

      case 5:
        unlockAward("auctioned_5");
        break;

      case 10:
        unlockAward("auctioned_10");
        break;

      case 25:
        unlockAward("auctioned_25");
        break;

      case 50:
        unlockAward("auctioned_50");
        break;
    }
  }

  public void recordIdentify() {
    if (++itemsIdentified == 100) {
      unlockAward("identify");
    }
  }

  public void recordKill() {
    switch (++totalKills) {
      case 50000:
        unlockAward("kills_50000");
        break;

      case 75000:
        unlockAward("kills_75000");
        break;

      case 100000:
        unlockAward("kills_100000");
        break;
    }
  }

  public void recordMoney(int m) {
    // Unlike the other counters this uses >= and picks only the highest tier reached. For example,
    // a jump from 20000 to 600000 unlocks money_500000 but not the 25000 to 250000 tiers. Later
    // calls at that level retry the same key, which unlockAward ignores.
    if ((totalMoney += m) >= 1000000)
      unlockAward("money_1000000");
    else if (totalMoney >= 500000)
      unlockAward("money_500000");
    else if (totalMoney >= 250000)
      unlockAward("money_250000");
    else if (totalMoney >= 100000)
      unlockAward("money_100000");
    else if (totalMoney >= 50000)
      unlockAward("money_50000");
    else if (totalMoney >= 25000) {
      unlockAward("money_25000");
    }
  }

  public void recordSecretDoor() {
    if (++secretDoorsFound == 100) {
      unlockAward("hidden_door");
    }
  }

  public void recordTrap() {
    if (++trapsDiscovered == 20) {
      unlockAward("trap");
    }
  }

  public void load(org.w3c.dom.Element element) {
    // Counters are read by element name, so the order in which toXml writes them does not matter.
    totalDeaths = XmlUtil.getInt("total_deaths", element);
    totalMoney = XmlUtil.getInt("total_money", element);
    totalKills = XmlUtil.getInt("total_kills", element);
    itemsAuctioned = XmlUtil.getInt("items_auctioned", element);
    secretDoorsFound = XmlUtil.getInt("secret_doors_found", element);
    trapsDiscovered = XmlUtil.getInt("traps_discovered", element);
    itemsIdentified = XmlUtil.getInt("items_identified", element);
    doorsBrokenDown = XmlUtil.getInt("doors_broken_down", element);
    moneyFromSoldItems = XmlUtil.getInt("money_from_sold_items", element);
    for (org.w3c.dom.Element awardElement : XmlUtil.getChildren("award", element)) {
      Award award = new Award(awardElement);
      Award existing = awardsByKey.get(award.id);
      // For an award id already known, only the unlocked flag is copied from the saved element.
      // Its googleAchievementId and its map entry are kept.
      if (existing != null) {
        existing.unlocked = award.unlocked;
      } else {
        awardsByKey.put(award.id, award);
      }
    }
  }

  public String toXml() {
    StringBuilder result = new StringBuilder();
    result.append("<awards>");
    result.append(XmlUtil.longElement(totalDeaths, "total_deaths"));
    result.append(XmlUtil.longElement(totalMoney, "total_money"));
    result.append(XmlUtil.longElement(totalKills, "total_kills"));
    result.append(XmlUtil.longElement(itemsAuctioned, "items_auctioned"));
    result.append(XmlUtil.longElement(trapsDiscovered, "traps_discovered"));
    result.append(XmlUtil.longElement(secretDoorsFound, "secret_doors_found"));
    result.append(XmlUtil.longElement(itemsIdentified, "items_identified"));
    result.append(XmlUtil.longElement(doorsBrokenDown, "doors_broken_down"));
    result.append(XmlUtil.longElement(moneyFromSoldItems, "money_from_sold_items"));
    // Awards are written in HashMap iteration order, which is not their unlock order.
    for (Iterator<Award> it = awardsByKey.values().iterator(); it.hasNext();) {
      Award award = it.next();
      result.append(award.toXml());
    }
    result.append("</awards>");
    return result.toString();
  }

  /**
   * Only adds to the total. No award is checked here, unlike recordMoney.
   */
  public void addMoneyFromSoldItems(int amount) {
    moneyFromSoldItems += amount;
  }

  public int getTotalDeaths() {
    return totalDeaths;
  }

  public int getDoorsBrokenDown() {
    return doorsBrokenDown;
  }

  public int getItemsAuctioned() {
    return itemsAuctioned;
  }

  public int getItemsIdentified() {
    return itemsIdentified;
  }

  public int getTotalKills() {
    return totalKills;
  }

  public int getTotalMoney() {
    return totalMoney;
  }

  public int getMoneyFromSoldItems() {
    return moneyFromSoldItems;
  }

  public List<Award> getAwards() {
    // Returns the internal list itself, so changes made by a caller change the tracker's list.
    return unlockedAwards;
  }

  public int getSecretDoorsFound() {
    return secretDoorsFound;
  }

  public int getTrapsDiscovered() {
    return trapsDiscovered;
  }

  // Other names the game's code uses for the members above.

  public List<Award> getPendingAwards() { return getAwards(); }

  public void record(String id) { unlockAward(id); }

  public void track(String id) { unlockAward(id); }

  /**
   * Unlike the id-based aliases above, this forwards a count into the auction total and its
   * exact-match thresholds.
   */
  public void trackCount(int numItems) { recordAuction(numItems); }
}
