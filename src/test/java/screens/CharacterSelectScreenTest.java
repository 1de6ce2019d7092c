package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static screens.TitleScreenTest.field;
import static screens.TitleScreenTest.shown;
import static screens.TitleScreenTest.waitForScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import app.game.GameState;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import dialog.Button2;
import game.entity.Player2;
import game.item.Item;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class CharacterSelectScreenTest {

    /** From the title: Play, the first slot (empty), Select, then the screen's first-time hint closed. */
    private static GameScreen openCharacterSelection(GameHost host) throws Exception {
        host.frames(20);
        host.tap(240, 390); // Play
        host.tap(240, 365); // slot 0
        host.tap(68, 770); // Select
        waitForScreen(host, 15);
        host.frames(2); // a pending hint is shown on the screen's first update
        GameScreen screen = shown(host);
        if (screen.hudState.open) {
            host.tap(240, 545); // the hint's OK
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aClassItsItemsAndTheOptionsStartTheTutorialOnAFirstRun() throws Exception {
        GameHost host = GameHost.start();
        GameState state = host.game.getGameState();
        GameScreen screen = openCharacterSelection(host);

        // the squares row by row, with the class each selects
        int[][] squares = { { 144, 156, 0 }, { 240, 156, 1 }, { 336, 156, 2 }, { 144, 252, 3 }, { 240, 252, 5 },
            { 336, 252, 4 }, { 144, 348, 6 }, { 240, 348, 7 }, { 336, 348, 8 } };
        String[] descriptions = (String[]) field(screen, "classDescriptions");
        for (int[] square : squares) {
            host.touch(MotionEvent.ACTION_DOWN, square[0], square[1]);
            host.touch(MotionEvent.ACTION_UP, square[0], square[1]);
            host.frames(1);
            assertEquals(square[2], field(screen, "selectedIndex"));
            assertTrue(descriptions[square[2]].startsWith(((String) field(screen, "descriptionText")).substring(0, 20)));
        }
        assertTrue(((Button2) field(screen, "selectButton")).disabled); // the custom class is still locked
        host.tap(336, 156); // the magic user
        assertTrue(((String) field(screen, "descriptionText")).startsWith("The magic user"));
        List<Item> items = ((List<Item>[]) field(screen, "itemLists"))[2];
        host.tap(90, 450); // the first starting item
        assertSame(items.get(0), field(screen, "selectedItem"));
        assertEquals(items.get(0).title, field(screen, "selectedItemName"));

        Player2 before = ((Player2[]) field(screen, "characters"))[2];
        List<Item> rolled = new ArrayList<>(items);
        host.tap(240, 770); // Re-roll
        Player2 character = ((Player2[]) field(screen, "characters"))[2];
        assertNotSame(before, character);
        assertFalse(items.isEmpty());
        for (Item item : items) {
            assertFalse(rolled.contains(item));
        }

        host.tap(68, 770); // Select: the options
        assertEquals(9, screen.hudState.mode);
        host.tap(240, 195); // the name scroll
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("Ada");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", state.getPlayerName());
        host.tap(369, 309); // Classic -> Arcade
        host.tap(240, 545); // its hint's OK, back to the options
        host.tap(369, 384); // Permadeath No -> Yes
        host.tap(240, 545); // its hint's OK
        assertEquals(9, screen.hudState.mode);
        assertTrue(state.isPermaDeath());
        boolean darkSkin = (Boolean) field(screen, "optionOne");
        boolean female = (Boolean) field(screen, "optionTwo");
        host.tap(369, 459); // skin
        host.tap(369, 534); // gender
        assertEquals(!darkSkin, field(screen, "optionOne"));
        assertEquals(!female, field(screen, "optionTwo"));
        host.tap(141, 608); // OK
        host.tap(111, 465); // "Begin in permadeath mode?" Yes

        waitForScreen(host, 1);
        assertSame(character, host.game.getPlayer());
        assertEquals(-1, host.game.getDungeonManager().getDepth()); // the tutorial
        assertTrue(state.isArcadeMode());
        assertTrue(state.isPermaDeath());
        assertEquals(!female, field(character, "female"));
        assertFalse(host.game.getSettings().isFirstRun());
        for (Item item : items) {
            assertTrue(host.game.getInventory().getItems().contains(item));
        }
    }

    @Test
    public void afterTheFirstRunTheTutorialIsAskedForAndNoStartsInTheTown() throws Exception {
        GameHost host = GameHost.start();
        host.game.getSettings().setFirstRun(false);
        host.game.getSettings().setShowHints(false);
        host.game.getPlayer().strength = 0; // the player still current: each kit made burdens it
        openCharacterSelection(host);

        host.tap(144, 156); // the warrior
        host.tap(68, 770); // Select
        host.tap(141, 608); // OK
        host.tap(369, 465); // "Play the tutorial map?" No

        waitForScreen(host, 1);
        assertEquals(0, host.game.getDungeonManager().getDepth()); // the town
        assertEquals(0, host.game.getPlayer().playerType);
        assertEquals(3, host.game.getPlayer().speed); // the warrior's own kit is light for him
    }
}
