/*
 * Measures, wraps and draws text through TextRenderer on a SpriteBatch, with GL11 replaced by a
 * dynamic proxy that records draw calls. The font comes from the app's assets and is loaded before
 * each test. The recorded glDrawElements index counts show how many character quads reached the
 * atlas and in how many draws.
 */
package game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.save.SaveManager;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {
    private final List<Integer> drawnIndices = new ArrayList<>();
    private SpriteBatch batch;
    private TextRenderer text;

    @Before
    public void setUp() throws Exception {
        GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
                (proxy, method, args) -> {
                    // Records each draw's index count; one entry means the whole queue went out in
                    // a single draw.
                    if (method.getName().equals("glDrawElements")) {
                        drawnIndices.add((Integer) args[1]);
                    } else if (method.getName().equals("glGenTextures")) {
                        ((int[]) args[1])[(Integer) args[2]] = 7;
                    }
                    // Every other call returns 0, false or null, so the renderer runs without a GL
                    // context.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        SaveManager assets = new SaveManager();
        assets.setAssets(RuntimeEnvironment.getApplication().getAssets());
        // The batch and the texture cache share the proxy, so both draws and texture creation go
        // through it.
        batch = new SpriteBatch(1024, gl);
        text = new TextRenderer(batch, assets);
        // as LoadingScreen step 3 does
        text.load(new TextureCache(gl));
    }

    @Test
    public void textIsMeasuredAndDrawnFromTheAtlas() {
        int line25 = text.lineHeight(25);
        assertTrue(line25 > 20 && line25 < text.lineHeight(40));
        assertTrue(text.lineHeight(20) < line25);
        // each glyph advances by its width less 4; 10 is the inset on both sides
        int one = text.textWidth("W", 25) - 10;
        assertTrue(one > 10);
        assertEquals(10 + 3 * one, text.textWidth("WWW", 25));
        assertTrue(text.textWidth("WWW", 40) > text.textWidth("WWW", 25));

        Rect2 bounds = new Rect2(0, 0, 200, 50);
        text.queueText(0, "Hi there", 25, bounds, 1, 1, null);
        text.queueText(2, "AB\nC", 20, bounds, 0, 0, null);
        text.flush();
        batch.flush();
        // one quad of six indices per character, the space included, in one run on the atlas
        assertEquals(1, drawnIndices.size());
        // "Hi there" has 8 characters and "AB\nC" 3 drawn ones, the newline not drawn: 11 quads of
        // 6 indices is 66.
        assertEquals((8 + 3) * 6, (int) drawnIndices.get(0));
        // the queue is empty after a flush
        text.flush();
        batch.flush();
        assertEquals(1, drawnIndices.size());
    }

    @Test
    public void longTextIsWrappedIntoLinesAndPagesThatFit() {
        String sentence = "The quick brown fox jumps over the lazy dog near the old stone bridge";
        // The height holds three lines at size 25, so each page may have at most three lines.
        Rect2 bounds = new Rect2(0, 0, 220, 3 * text.lineHeight(25));
        String[] pages = text.wrapText(0, sentence + " " + sentence, 25, bounds);
        assertTrue(pages.length >= 2);
        StringBuilder words = new StringBuilder();
        for (String page : pages) {
            String[] lines = page.split("\n");
            assertTrue(lines.length <= 3);
            for (String line : lines) {
                assertTrue(line, text.textWidth(line.trim(), 25) <= 220);
                words.append(line.trim()).append(' ');
            }
        }
        // Joining the trimmed lines must give back the text word for word, so wrapping neither
        // drops nor adds words.
        assertEquals(sentence + " " + sentence, words.toString().trim());
        // a '|' in the text forces a page break
        String[] forced = text.wrapText(0, "one|two", 25, bounds);
        assertEquals(2, forced.length);
        assertEquals("one", forced[0]);
        assertEquals("two", forced[1]);
    }
}
