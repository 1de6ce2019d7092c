/*
 * Holds one ranking row read from XML. playerKind packs two values as player_type times two plus
 * arcade_mode; for example, type 3 with arcade_mode 1 gives 7.
 */
package app.game;

import app.pathing.XmlUtil;

public class RankEntry {
  public String playerName;
  public int playerKind;
  public int position;
  public String xp;

  public RankEntry() {
  }

  public RankEntry(org.w3c.dom.Element element) {
    playerKind = XmlUtil.getInt("player_type", element) * 2;
    playerKind = playerKind + XmlUtil.getInt("arcade_mode", element);
    playerName = XmlUtil.getText("player_name", element);
    xp = XmlUtil.getText("xp", element);
    position = XmlUtil.getInt("position", element);
  }
}
