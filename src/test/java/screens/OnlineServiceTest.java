package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.RankEntry;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import dialog.Button2;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import input.Touch;
import testsupport.Game;

/**
 * The online service as the screens and the renderer use it: scores, the auction house and the
 * licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class OnlineServiceTest {
    private ServiceLocator game;
    private SpriteBatch batch;

    @Before
    public void setUp() throws Exception {
        game = Game.create();
        batch = new SpriteBatch(1024, GlHost.gl());
        // as LoadingScreen step 3 does
        TextRenderer textRenderer = new TextRenderer(batch, game.getAssets());
        textRenderer.load(game.getFontAssets());
        game.setTextRenderer(textRenderer);
        game.setConfigLoader(new input.Pointer());
        // a stored gamer id counts as signed in
        game.getClock().setGamerId("gamer-1");
        game.getGameContext().setPlayerName("Ada");
        game.getClock().setShowHints(false);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void tap(GameScreen screen, int x, int y) {
        Touch touch = new Touch();
        touch.x = x;
        touch.y = y;
        game.getConfigLoader().addTouch(touch);
        screen.update();
    }

    private void tap(GameScreen screen, Button2 button) {
        tap(screen, button.posX + 5, button.posY + 5);
    }

    /** Runs updates while a request is on its way, until the dialog shows the given text. */
    private void waitFor(GameScreen screen, String text) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !(screen.hudState.open && text.equals(screen.hudState.getFirstLine().trim()))) {
            Thread.sleep(10);
            screen.update();
        }
        assertEquals(text, screen.hudState.getFirstLine().trim());
    }

    private void waitForListings(GameScreen screen) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && (screen.hudState.open || field(screen, "slots") == null)) {
            Thread.sleep(10);
            screen.update();
        }
    }

    /** Taps the slot the screen shows for the item with the given id in the given list. */
    private void tapSlot(GameScreen screen, java.util.List<?> shown, String itemId) throws Exception {
        int index = -1;
        for (int i = 0; i < shown.size(); i++) {
            Object entry = shown.get(i);
            Item item = entry instanceof Item ? (Item) entry : ((app.shop.AuctionEntry) entry).item;
            if (item.id.equals(itemId)) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        tap(screen, ((Button2[]) field(screen, "slots"))[index]);
    }

    @Test
    public void aScoreSentAtGameOverIsInTheHighscores() throws Exception {
        Player2 player = game.getPlayer();
        player.addMoney(4321 - player.getMoney());
        new GameOverScreen(game, batch, 1f, 1f).layout();

        HighscoreScreen scores = new HighscoreScreen(game, batch, 1f, 1f);
        RankEntry best = null;
        for (int attempt = 0; attempt < 20 && best == null; attempt++) {
            scores.layout();
            for (int i = 0; i < 200 && best == null; i++) {
                Thread.sleep(5);
                scores.update();
                // the Magic User table without arcade mode, first place
                RankEntry first = ((RankEntry[][]) field(scores, "localHighscores"))[4][0];
                if ("Ada".equals(first.playerName)) {
                    best = first;
                }
            }
        }
        assertNotNull(best);
        assertEquals("4321", best.xp);
    }

    @Test
    public void anAuctionedItemIsListedSoldAndPaidOut() throws Exception {
        Player2 player = game.getPlayer();
        Armour armour = ItemFactory.makeArmour(game.getAudioPlayer().getArmour("clothes"), 1, false, game);
        armour.identified = true;
        game.getInventory().addItem(armour, true);
        player.addMoney(5000 - player.getMoney());

        AuctionHouseScreen auction = new AuctionHouseScreen(game, batch, 1f, 1f);
        auction.layout();
        waitForListings(auction);
        // sell the armour from its inventory slot, at the asking price the number pad starts with
        Item selling = armour;
        tap(auction, 165, 5);
        tapSlot(auction, (java.util.List<?>) field(auction, "inventoryItems"), selling.id);
        tap(auction, 12, 750);
        assertEquals(6, auction.hudState.mode);
        int price = auction.hudState.lineIndex;
        assertTrue(price > 0);
        tap(auction, auction.hudState.okButton);
        tap(auction, auction.hudState.yesButton);
        waitFor(auction, "Submission successful.");
        assertNull(game.getInventory().getItemById(selling.id));
        tap(auction, auction.hudState.okButton);

        // buy it back from the listings
        tap(auction, 5, 5);
        tap(auction, 186, 359);
        waitForListings(auction);
        tapSlot(auction, (java.util.List<?>) field(auction, "saleListings"), selling.id);
        tap(auction, 12, 750);
        tap(auction, auction.hudState.yesButton);
        waitFor(auction, "Purchase successful.");
        assertEquals(5000 - price, player.getMoney());
        assertNotNull(game.getInventory().getItemById(selling.id));

        // the seller is paid when next in town
        game.getInputManager().loadLevel(0, 0);
        game.getInputManager().startLevel();
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && player.getMoney() != 5000; ) {
            Thread.sleep(10);
            // turns pass in town; the earnings are paid at the start of a round once fetched
            player.endTurn(false);
            game.getInputManager().update();
        }
        assertEquals(5000, player.getMoney());
    }

    @Test
    public void theLicenceCheckRefusesAndTheGameIsClosed() throws Exception {
        GameHost host = GameHost.start();
        assertEquals(0, host.screen());
        assertFalse(host.activity.isFinishing());
        // the check waits 8 to 30 seconds before it closes the game; waking it early sends at once
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(GameRenderer.class.getName() + "$")) {
                    thread.interrupt();
                }
            }
        }
        for (int i = 0; i < 200 && !host.activity.isFinishing(); i++) {
            Thread.sleep(10);
            host.frames(1);
        }
        assertTrue(host.activity.isFinishing());
    }
}
