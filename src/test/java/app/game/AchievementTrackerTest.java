/*
 * Exercises AchievementTracker's counters against awards loaded from XML. Deaths and broken doors
 * are recorded until awards unlock. The tracker is then written with toXml and read back, to check
 * that the counts and the unlocked awards persist.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class AchievementTrackerTest {
  /**
   * Parses an XML string into its root element, the form that load() takes.
   */
  private static Element parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
  }

  @Test
  public void countersUnlockEachAwardOnceAndSurviveARoundTrip() throws Exception {
    AchievementTracker tracker = new AchievementTracker();
    tracker.load(parse("<awards><award><id>deaths_1</id><google_achievement_id>g1</google_achievement_id>"
        + "<unlocked>false</unlocked></award><award><id>doors</id><unlocked>false</unlocked></award></awards>"));
    // Two deaths and 19 broken doors unlock only deaths_1. The 20th door then unlocks the doors
    // award, so the award list grows from one to two.
    tracker.recordDeath();
    tracker.recordDeath();
    for (int i = 0; i < 19; i++) tracker.recordDoorBroken();
    assertEquals(1, tracker.getAwards().size());
    assertEquals("g1", tracker.getAwards().get(0).googleAchievementId);
    tracker.recordDoorBroken();
    assertEquals(2, tracker.getAwards().size());

    // After the round trip the death total is still 2. The reloaded tracker's award list stays
    // empty after another death, so deaths_1 does not unlock a second time.
    AchievementTracker reloaded = new AchievementTracker();
    reloaded.load(parse(tracker.toXml()));
    assertEquals(2, reloaded.getTotalDeaths());
    reloaded.recordDeath();
    assertEquals(0, reloaded.getAwards().size());
  }
}
