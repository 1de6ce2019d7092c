package com.lorlezo.ddddd;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game: DungeonActivity under Robolectric with the stand-ins, frames running. Touches
 * come as "x y" lines in the 480x800 game space from the file named by -Dtouches; each is a press
 * and a release with frames between, and the screen id is printed after each. Run it with
 * {@code mvn -B -q test -Dtest=StartGame -Dtouches=examples/touches.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class StartGame {
  @Test
  public void play() throws Exception {
    GameHost host = GameHost.start();
    System.out.println("started: screen " + host.screen());
    String file = System.getProperty("touches");
    if (file == null) return;
    for (String line : Files.readAllLines(Paths.get(file))) {
      String[] xy = line.trim().split("\\s+");
      if (host.activity.isFinishing()) break;
      if (xy.length < 2 || line.trim().startsWith("#")) continue;
      host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
      host.frames(30);
      System.out.println("tap " + xy[0] + " " + xy[1] + ": screen " + host.screen());
    }
    System.out.println(host.activity.isFinishing() ? "the activity finished" : "end of input");
  }
}
