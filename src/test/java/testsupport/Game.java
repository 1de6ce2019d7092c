package testsupport;

import java.util.ArrayList;
import java.util.List;

import app.game.Inventory;
import com.lorlezo.ddddd.GameHost;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Item;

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

    /**
     * A new game with a new character of the class, as character selection begins one: its kit,
     * made while another character was current, is weighed afresh against it.
     */
    public static Player2 newPlayer(ServiceLocator game, int type) {
        Player2 player = Player2.createOfType(type, game);
        game.getDungeonManager().newGame();
        game.getDungeonManager().setPlayer(player);
        Inventory pack = game.getInventory();
        List<Item> kit = new ArrayList<>(pack.getItems());
        pack.clear();
        pack.setItems(kit);
        return player;
    }
}
