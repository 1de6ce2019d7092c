package screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import app.save.SaveManager;
import com.lorlezo.ddddd.GlHost;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.render.GlyphQuad;
import game.render.Rect2;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import input.Pointer;
import input.Touch;

/**
 * The game on its dungeon screen: the ServiceLocator of a game started by Game.create(), a new
 * character in the town as character selection starts one, and the screens that the dungeon's
 * buttons reach, built and switched as GameRenderer builds and switches them (a change of
 * GameState's score lays out the new screen). Touches go through the game's Pointer.
 */
public final class ScreenHost {
    public final ServiceLocator game = testsupport.Game.create();
    public final DungeonManager dungeon = game.getDungeonManager();
    private final Pointer pointer = game.getPointer();
    private final GL11 gl = GlHost.gl();
    private final Batch batch = new Batch(gl);
    private final Text text = new Text(batch, game.getSaveManager());
    private final Map<Integer, GameScreen> screens = new HashMap<>();
    private GameScreen current;

    /** A new character of the class (0 warrior ... 8 crusader) in the town. */
    public ScreenHost(int playerType) throws Exception {
        testsupport.Game.newPlayer(game, playerType);
        dungeon.loadLevel(0, 0);
        dungeon.startLevel();
        // the town's hint and greeting, as if read
        game.getSettings().clearPendingHint();
        game.getMessageBox().reset();
        // a TextRenderer that notes what it is given, in place of the one the loading screen made
        game.setTextRenderer(text);
        text.load(game.getFontAssets());
        screens.put(1, new DungeonScreen(game, batch, 1, 1));
        screens.put(2, new InventoryScreen(game, batch, 1, 1));
        screens.put(4, new SettingsScreen(game, batch, 1, 1));
        screens.put(5, new EquipmentPanel(game, batch, 1, 1));
        screens.put(7, new StatusPanel(game, batch, 1, 1));
        screens.put(8, new MapScreen(game, batch, 1, 1));
        screens.put(10, new SpellScreen(game, batch, 1, 1));
        screens.put(11, new IdentifyScreen(game, batch, 1, 1));
        screens.put(20, new RechargeScreen(game, batch, 1, 1));
        game.getGameState().setScore(1);
        current = screens.get(1);
        current.layout();
    }

    /** One frame as GameRenderer.onDrawFrame runs it. */
    public void frame() {
        batch.quads.clear();
        text.shown.clear();
        int score = game.getGameState().getScore();
        current.update();
        if (game.getGameState().getScore() == score) {
            current.draw(gl);
        }
        current.renderHud(gl);
        if (game.getGameState().getScore() != score) {
            current = screens.getOrDefault(game.getGameState().getScore(), current);
            current.layout();
        }
    }

    /** A press at (x, y) in the 480x800 view, then its release, a frame each. */
    public void tap(int x, int y) {
        Touch touch = new Touch();
        touch.x = touch.startX = x;
        touch.y = touch.startY = y;
        pointer.addTouch(touch);
        pointer.setDown(true);
        frame();
        pointer.setDown(false);
        frame();
    }

    /** A press at (x0, y0), a move to (x1, y1) and the release, a frame each. */
    public void drag(int x0, int y0, int x1, int y1) {
        Touch touch = new Touch();
        touch.x = touch.startX = x0;
        touch.y = touch.startY = y0;
        pointer.addTouch(touch);
        pointer.setDown(true);
        frame();
        Touch move = new Touch();
        move.x = x1;
        move.y = y1;
        move.moving = true;
        pointer.addTouch(move);
        frame();
        pointer.setDown(false);
        frame();
    }

    /** The screen on show (GameState's score). */
    public int screen() {
        return game.getGameState().getScore();
    }

    /** The texts drawn by the last frame. */
    public List<String> shown() {
        return text.shown;
    }

    /** The quads drawn by the last frame: x, y, width and the tint as 0xRRGGBB. */
    public List<int[]> quads() {
        return batch.quads;
    }

    private static final class Batch extends SpriteBatch {
        final List<int[]> quads = new ArrayList<>();
        private int tint = 0xffffff;

        Batch(GL11 gl) {
            super(1024, gl);
        }

        @Override
        public void setTint(float r, float g, float b, float a) {
            super.setTint(r, g, b, a);
            tint = (int) r << 16 | (int) g << 8 | (int) b;
        }

        @Override
        public void addQuad(GlyphQuad glyph, int x, int y) {
            super.addQuad(glyph, x, y);
            quads.add(new int[] { x, y, glyph.width, tint });
        }
    }

    private static final class Text extends TextRenderer {
        final List<String> shown = new ArrayList<>();

        Text(SpriteBatch batch, SaveManager assets) {
            super(batch, assets);
        }

        @Override
        public void queueText(int style, String text, int fontSize, Rect2 bounds, int alignment, int valign, Rect2 clip) {
            super.queueText(style, text, fontSize, bounds, alignment, valign, clip);
            shown.add(text);
        }
    }
}
