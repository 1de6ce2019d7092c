package com.lorlezo.ddddd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonActivityTest {
  @Test
  public void startsOnTheTitleScreen() throws Exception {
    GameHost host = GameHost.start();
    assertEquals(0, host.screen());
  }
}
