package testsupport;

import com.lorlezo.ddddd.GameHost;
import game.assets.ServiceLocator;

/**
 * The ServiceLocator of a game started for real, as GameHost starts it: DungeonActivity under
 * Robolectric (tests run with {@code @Config(shadows = GlHost.class)}), the loading screen's steps
 * and the screens built, the title on show, and the licence check scheduled. A test has a few
 * seconds from here before the check finishes the activity.
 */
public final class Game {

    private Game() {
    }

    public static ServiceLocator create() {
        try {
            return GameHost.start().game;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
