/*
 * Draws a flat rectangle through a SpriteBatch by resizing one shared static GlyphInfo and
 * GlyphQuad, so each call overwrites the last; r, g, b are 0-255 and a is 0-1, as setTint expects.
 */
package game.render;

public class QuadDrawer
{
    private static final GlyphQuad quad;
    private static final GlyphInfo glyph;

    static
    {
        quad = new GlyphQuad();
        glyph = new GlyphInfo();
    }


    public static void drawQuad( final int x, final int y, final int width, final int height, final float r, final float g, float b, final float a, final SpriteBatch batch )
    {
        glyph.width = width;
        glyph.height = height;
        quad.setGlyph( glyph );
        batch.setTint( r, g, b, a );
        batch.addQuad( quad, x, y );
    }
}
