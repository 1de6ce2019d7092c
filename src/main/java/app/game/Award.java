/*
 * Holds one award's id, external achievement id and unlocked flag, read from XML. toXml writes
 * only id and unlocked, so googleAchievementId does not appear in the saved form.
 */
package app.game;

import app.pathing.XmlUtil;

public class Award {
  public Award(org.w3c.dom.Element element) {
    id = XmlUtil.getText("id", element);
    googleAchievementId = XmlUtil.getText("google_achievement_id", element);
    unlocked = XmlUtil.getBoolean("unlocked", element);
  }

  public String toXml() {
    StringBuilder xml = new StringBuilder("<award>");
    xml.append(XmlUtil.element(id, "id"));
    xml.append(XmlUtil.booleanElement(unlocked, "unlocked"));
    xml.append("</award>");
    return xml.toString();
  }

  public String id;

  public String googleAchievementId;

  public boolean unlocked;
}
