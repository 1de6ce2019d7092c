/*
 * Loads hint texts from data/hints.xml once at construction, translating each line through the
 * Localizer, and serves them by hint id. A missing asset is rethrown as an unchecked
 * RuntimeException, so construction fails instead of leaving an empty table. When no hint exists
 * for a key, getHints and its alias names return a one-line placeholder that names the key.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

import errors.AssetNotFoundException;
import app.pathing.Localizer;
import app.pathing.XmlUtil;
import app.save.XmlLoader;

public class HintTable {
  private final Map<String, String[]> hints;

  public HintTable(XmlLoader xmlLoader, Localizer localizer) {
    try {
      hints = new HashMap<>();
      NodeList nodes = xmlLoader.parseXml("data/hints.xml").getElementsByTagName("hint");
      for (int i = 0; i < nodes.getLength(); i++) {
        org.w3c.dom.Element element = (org.w3c.dom.Element) nodes.item(i);
        String key = XmlUtil.getText("id", element);
        List list = new ArrayList(XmlUtil.getStringList("text", element));
        String[] values = new String[list.size()];
        list.toArray(values);
        for (int j = 0; j < values.length; j++) {
          values[j] = localizer.translate(values[j]);
        }
        // If two hint elements share an id, the later one replaces the earlier.
        hints.put(key, values);
      }
    } catch (AssetNotFoundException assetNotFoundException) {
      throw new RuntimeException(assetNotFoundException);
    }
  }

  public String[] getHints(String key) {
    if (!hints.containsKey(key)) {
      return (new String[]{
          "No hint for key " + key
      });
    } else {
      // Returns the stored array itself, so a caller writing into it changes every later lookup of
      // that key.
      return hints.get(key);
    }
  }

  // Other names the game's code uses for getHints.

  public String[] get(String key) { return getHints(key); }

  public String[] getText(String key) { return getHints(key); }

  public String[] getHintText(String key) { return getHints(key); }

  public String[] getLines(String key) { return getHints(key); }

  public String[] lookup(String key) { return getHints(key); }
}
