/*
 * Lays out and draws bitmap-font text in four sizes through a SpriteBatch. load must run first: it
 * reads the glyph table, loads each atlas texture once and fills one glyph map per size. Callers
 * queue up to 60 commands with queueText; flush splits each on newlines, aligns the lines inside
 * their bounds and emits one quad per known character into the batch. wrapText and textWidth share
 * its metrics: each glyph advances by its width minus 4, and the space glyph's height is the line
 * height.
 */
package game.render;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.save.SaveManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextRenderer {
    /**
     * Load progress from 0 to 1, written by load through setScale.
     */
    private static double scale;
    private final int baseGap = 5;
    /**
     * Glyphs keyed by character code, one map per font size; they stay null until load, and any
     * size other than 20, 30 or 40 uses the size-25 map.
     */
    private Map<Integer, GlyphInfo> glyphs20;
    private Map<Integer, GlyphInfo> glyphs25;
    private Map<Integer, GlyphInfo> glyphs30;
    private Map<Integer, GlyphInfo> glyphs40;
    private final SpriteBatch batch;
    private final SaveManager assets;
    private final TextCommand[] commands;
    private GlyphQuad quad;
    private int queueCount;
    /**
     * Highest queueCount reached since construction.
     */
    private int maxQueued;
    private final int wordGap = 4;

    public TextRenderer(final SpriteBatch batch, final SaveManager assets) {
        this.batch = batch;
        this.assets = assets;
        this.commands = new TextCommand[60];
    }

    /**
     * Emits one tinted quad per character found in the size's map, starting at x, y; unknown
     * characters are skipped without advancing. style picks the RGB tint: default 220,220,220; 1
     * gives 0,220,0; 2 gives 220,0,0; 3 gives 0,180,220; 4 gives 220,220,0; 5 gives 220,0,220. The
     * local named color holds the red channel.
     */
    private void drawText(final int style, final String text, final int fontSize, int x, final int y) {
        final Map<Integer, GlyphInfo> glyphs = (fontSize == 20) ? this.glyphs20 : ((fontSize == 30) ? this.glyphs30 : ((fontSize == 40) ? this.glyphs40 : this.glyphs25));
        float color = 220.0f;
        float g = 220.0f;
        float b = 220.0f;
        if (style == 3) {
            g = 180.0f;
            b = 220.0f;
            color = 0.0f;
        }
        else if (style == 1) {
            color = 0.0f;
            b = 0.0f;
            g = 220.0f;
        }
        else if (style == 2) {
            b = 0.0f;
            g = 0.0f;
            color = 220.0f;
        }
        else if (style == 4) {
            b = 0.0f;
            g = 220.0f;
            color = 220.0f;
        }
        else if (style == 5) {
            b = 220.0f;
            g = 0.0f;
            color = 220.0f;
        }
        GlyphInfo glyph = null;
        for (int i = 0; i < text.length(); ++i) {
            glyph = glyphs.get((int)text.charAt(i));
            if (glyph != null) {
                this.quad.setGlyph(glyph);
                this.batch.setTint(color, g, b, 1.0f);
                this.batch.addQuad(this.quad, x, y);
                // Neighbouring glyphs overlap by 4 pixels; a 14-wide glyph moves x by 10.
                x += glyph.width - 4;
            }
        }
    }

    public static synchronized void setScale(final double scale) {
        TextRenderer.scale = scale;
    }

    /**
     * Commands past the 60th are dropped without notice until flush empties the queue; bounds and
     * clipRect are copied, so the caller may reuse them.
     */
    public void queueText(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) {
        if (this.queueCount >= this.commands.length) {
            return;
        }
        this.commands[this.queueCount++] = new TextCommand(style, text, fontSize, bounds, alignment, valign, clipRect);
        if (this.queueCount > this.maxQueued) {
            this.maxQueued = this.queueCount;
        }
    }

    /**
     * Breaks text into pages for a box of the bounds' width and height. Words are split on single
     * spaces and measured by glyph advance; a word that would reach the width minus 10 starts a
     * new line with '\n', or a new page with '|' when another line would no longer fit. The result
     * is split on '|', so a '|' already in the text also starts a page.
     */
    public String[] wrapText(final int style, final String text, final int fontSize, final Rect2 bounds) {
        if (text == null) {
            // A null text yields one empty page instead of an exception.
            return new String[] { "" };
        }
        final Map<Integer, GlyphInfo> glyphs = (fontSize == 20) ? this.glyphs20 : ((fontSize == 30) ? this.glyphs30 : ((fontSize == 40) ? this.glyphs40 : this.glyphs25));
        final int maxWidth = bounds.width;
        final StringBuilder wrapString = new StringBuilder();
        int xOffset = 0;
        int yOffset = 0;
        final String[] words = text.split(" ");
        // The space glyph must exist for this size; its height serves as the line height and its
        // advance as the gap between words.
        final GlyphInfo spaceGlyph = glyphs.get(32);
        final int spaceWidth = spaceGlyph.width - 4;
        final int glyphHeight = spaceGlyph.height;
        final int paddedWidth = maxWidth - 10;
        for (final String word : words) {
            int wordLength = 0;
            int newLineCount = 0;
            int tailLength = 0;
            boolean hasNewLine = false;
            // '|' and '\n' add no width; tailLength keeps only the width after the last '\n',
            // which is where the line continues.
            for (int i = 0; i < word.length(); ++i) {
                final char currentChar = word.charAt(i);
                if (currentChar == '|') {
                    hasNewLine = true;
                }
                else if (currentChar == '\n') {
                    ++newLineCount;
                    tailLength = 0;
                }
                else {
                    final GlyphInfo glyph = glyphs.get((int)currentChar);
                    if (glyph != null) {
                        wordLength += glyph.width - 4;
                        tailLength += glyph.width - 4;
                    }
                }
            }
            // Words starting with "[image]" never force a break. Example with glyph height 25 and
            // bounds height 60: the first break gives yOffset 25 and 50 <= 60, so '\n'; the second
            // gives 50 and 75 > 60, so '|' and the offsets restart.
            if (xOffset + wordLength >= paddedWidth && !word.startsWith("[image]")) {
                if ((yOffset += glyphHeight) + glyphHeight > bounds.height) {
                    yOffset = 0;
                    xOffset = 0;
                    wrapString.append("|");
                }
                else {
                    wrapString.append("\n");
                }
                xOffset = 0;
            }
            wrapString.append(word);
            // A word containing '|' restarts at the page origin and gets no trailing space. A word
            // with embedded '\n' gets one only if text follows its last newline on the same page.
            if (!hasNewLine) {
                if (newLineCount > 0) {
                    boolean pageBreak = false;
                    // Each embedded newline moves down one line; the first that overflows the page
                    // appends '|' and stops counting the rest.
                    for (int k = 0; k < newLineCount; ++k) {
                        if ((yOffset += glyphHeight) + glyphHeight > bounds.height) {
                            yOffset = 0;
                            xOffset = 0;
                            wrapString.append("|");
                            pageBreak = true;
                            break;
                        }
                        xOffset = 0;
                    }
                    if (!pageBreak && !word.endsWith("\n")) {
                        wrapString.append(" ");
                        // The next word continues after the text that follows this word's last
                        // newline.
                        xOffset = tailLength + spaceWidth;
                    }
                }
                else {
                    wrapString.append(" ");
                    xOffset += wordLength + spaceWidth;
                }
            }
            else {
                xOffset = 0;
                yOffset = 0;
            }
        }
        return wrapString.toString().split("\\|");
    }

    /**
     * Lays out every queued command, hands its glyph quads to the batch, then empties the queue.
     * Quads of an unclipped command stay pending in the batch until it next flushes; a clipped
     * command's quads are drawn by endScissor, which flushes inside the scissor.
     */
    public void flush() {
        int width = 0;
        for (int i = 0; i < this.queueCount; ++i) {
            final TextCommand command = this.commands[i];
            // Commands with null text are skipped, and their slot is overwritten once queueCount
            // reaches it again.
            if (command.text != null) {
                final Rect2 clip = command.clipRect;
                if (clip != null) {
                    this.batch.setScissor(clip.x, clip.y, clip.width, clip.height);
                }
                final int fontSize = command.fontSize;
                final String[] lines = command.text.split("\n");
                final Map<Integer, GlyphInfo> glyphs = (fontSize == 20) ? this.glyphs20 : ((fontSize == 30) ? this.glyphs30 : ((fontSize == 40) ? this.glyphs40 : this.glyphs25));
                final GlyphInfo spaceGlyph = glyphs.get(32);
                int yStart = command.bounds.y;
                GlyphInfo glyph = null;
                // valign 0 places the block 5 pixels below the top, 1 centres it, and any other
                // value puts it 5 pixels above the bottom, counting the space glyph's height per
                // line. Example: bounds y 100 and height 100 with two 25-pixel lines centred start
                // at 100 + (100 - 50) / 2 = 125.
                if (command.valign == 0) {
                    yStart += 5;
                }
                else {
                    if (command.valign == 1) {
                        final int textHeight = spaceGlyph.height * lines.length;
                        yStart += (command.bounds.height - textHeight) / 2;
                    }
                    else {
                        final int textHeight = spaceGlyph.height * lines.length;
                        yStart += command.bounds.height - textHeight - 5;
                    }
                }
                for (final String line : lines) {
                    // Width is measured per line, so each line is aligned on its own.
                    int lineWidth = 0;
                    for (int charIdx = 0; charIdx < line.length(); ++charIdx) {
                        glyph = glyphs.get((int)line.charAt(charIdx));
                        if (glyph != null) {
                            lineWidth += glyph.width - 4;
                            if (lineWidth > width) {
                                width = lineWidth;
                            }
                        }
                    }
                    int xStart;
                    // alignment 0 is left with a 5-pixel inset, 2 is right with the same inset,
                    // and any other value centres the line.
                    if (command.alignment == 0) {
                        xStart = command.bounds.x + 5;
                    }
                    else if (command.alignment == 2) {
                        xStart = command.bounds.x + command.bounds.width - lineWidth - 5;
                    }
                    else {
                        xStart = command.bounds.x + (command.bounds.width - lineWidth) / 2;
                    }
                    this.drawText(command.style, line, fontSize, xStart, yStart);
                    yStart += spaceGlyph.height;
                }
                // The slot is cleared so the array no longer refers to the finished command.
                this.commands[i] = null;
                if (clip != null) {
                    this.batch.endScissor();
                }
            }
        }
        this.queueCount = 0;
    }

    /**
     * The line height is the space glyph's height; this throws a NullPointerException if load has
     * not run or the size has no space glyph.
     */
    public int lineHeight(final int fontSize) {
        final Map<Integer, GlyphInfo> glyphs = (fontSize == 20) ? this.glyphs20 : ((fontSize == 30) ? this.glyphs30 : ((fontSize == 40) ? this.glyphs40 : this.glyphs25));
        final GlyphInfo spaceGlyph = glyphs.get(32);
        return spaceGlyph.height;
    }

    /**
     * Sums glyph advances and adds 10 for the 5-pixel insets on both sides that flush uses.
     * Example: glyphs 14 and 12 wide give 10 + 8 + 10 = 28.
     */
    public int textWidth(final String text, final int fontSize) {
        final Map<Integer, GlyphInfo> glyphs = (fontSize == 20) ? this.glyphs20 : ((fontSize == 30) ? this.glyphs30 : ((fontSize == 40) ? this.glyphs40 : this.glyphs25));
        int width = 0;
        GlyphInfo glyph = null;
        for (int i = 0; i < text.length(); ++i) {
            glyph = glyphs.get((int)text.charAt(i));
            if (glyph != null) {
                width += glyph.width - 4;
            }
        }
        width += 10;
        return width;
    }

    /**
     * Reads the whole glyph table asset into memory and parses it as a JSON object whose "texture"
     * array holds one entry per glyph: atlas, character code, size, pixel rectangle and UV
     * corners. Each atlas PNG is loaded once; later glyphs on the same atlas reuse its texture id
     * from the local textures map. Entries whose size is not 20, 25, 30 or 40 are ignored.
     * Progress goes to setScale as i / n after each entry, then 1.0. Calling it again replaces all
     * four glyph maps.
     */
    public void load(final TextureCache loader) throws IOException, JSONException {
        this.glyphs20 = new HashMap<Integer, GlyphInfo>();
        this.glyphs25 = new HashMap<Integer, GlyphInfo>();
        this.glyphs30 = new HashMap<Integer, GlyphInfo>();
        this.glyphs40 = new HashMap<Integer, GlyphInfo>();
        this.quad = new GlyphQuad();
        final InputStream in = this.assets.getAssets().open("gfx/font_atlas_coords.xml");
        final ByteArrayOutputStream dataStream = new ByteArrayOutputStream(524288);
        final byte[] data = new byte[1024];
        int count = 0;
        while ((count = in.read(data, 0, data.length)) != -1) {
            dataStream.write(data, 0, count);
        }
        in.close();
        // The bytes are decoded with the platform default charset.
        final JSONArray versionArray = new JSONObject(new String(dataStream.toByteArray())).getJSONArray("texture");
        final Map<Integer, Integer> textures = new HashMap<Integer, Integer>();
        for (int i = 0; i < versionArray.length(); ++i) {
            final JSONObject widgetObject = (JSONObject)versionArray.get(i);
            final int atlasID = widgetObject.getInt("atlasID");
            final int character = widgetObject.getInt("character");
            final int size = widgetObject.getInt("size");
            final int x = widgetObject.getInt("x");
            final int y = widgetObject.getInt("y");
            final int width = widgetObject.getInt("w");
            final int height = widgetObject.getInt("h");
            final float coordX1 = (float)widgetObject.getDouble("coordX1");
            final float coordY1 = (float)widgetObject.getDouble("coordY1");
            final float coordX2 = (float)widgetObject.getDouble("coordX2");
            final float coordY2 = (float)widgetObject.getDouble("coordY2");
            final GlyphInfo info = new GlyphInfo();
            info.x = x;
            info.y = y;
            info.width = width;
            info.height = height;
            info.coordX1 = coordX1;
            info.coordY1 = coordY1;
            info.coordX2 = coordX2;
            info.coordY2 = coordY2;
            if (textures.containsKey(atlasID)) {
                info.atlasId = textures.get(atlasID);
            }
            else {
                final int texID = loader.loadTexture(this.assets.getAssets().open("gfx/font_atlas_" + atlasID + ".png"), false);
                textures.put(atlasID, texID);
                info.atlasId = texID;
            }
            switch (size) {
                case 20: {
                    this.glyphs20.put(character, info);
                    break;
                }
                case 25: {
                    this.glyphs25.put(character, info);
                    break;
                }
                case 30: {
                    this.glyphs30.put(character, info);
                    break;
                }
                case 40: {
                    this.glyphs40.put(character, info);
                    break;
                }
            }
            setScale(i / (double)versionArray.length());
        }
        setScale(1.0);
    }

    // Other names the game's code uses for queueText, wrapText and textWidth.

    public void draw(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) { queueText(style, text, fontSize, bounds, alignment, valign, clipRect); }

    public void drawString(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) { queueText(style, text, fontSize, bounds, alignment, valign, clipRect); }

    public void drawInRect(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) { queueText(style, text, fontSize, bounds, alignment, valign, clipRect); }

    public void drawTextInRect(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) { queueText(style, text, fontSize, bounds, alignment, valign, clipRect); }

    public void drawText(final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect) { queueText(style, text, fontSize, bounds, alignment, valign, clipRect); }

    public String[] wrap(final int style, final String text, final int fontSize, final Rect2 bounds) { return wrapText(style, text, fontSize, bounds); }

    public String[] formatText(final int style, final String text, final int fontSize, final Rect2 bounds) { return wrapText(style, text, fontSize, bounds); }

    public String[] splitLines(final int style, final String text, final int fontSize, final Rect2 bounds) { return wrapText(style, text, fontSize, bounds); }

    public String[] wrapLines(final int style, final String text, final int fontSize, final Rect2 bounds) { return wrapText(style, text, fontSize, bounds); }

    public int getTextWidth(final String text, final int fontSize) { return textWidth(text, fontSize); }

    public int measure(final String text, final int fontSize) { return textWidth(text, fontSize); }

    public int measureWidth(final String text, final int fontSize) { return textWidth(text, fontSize); }

    public int fit(final String text, final int fontSize) { return textWidth(text, fontSize); }

    /**
     * This two-argument overload returns the measured width like textWidth, unlike the
     * four-argument wrapLines, which returns pages.
     */
    public int wrapLines(final String text, final int fontSize) { return textWidth(text, fontSize); }
}
