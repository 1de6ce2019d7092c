/*
 * Holds one textured rectangle ready for SpriteBatch.addQuad: four xyz corners at the origin plus
 * their UVs, rebuilt from a GlyphInfo by setGlyph.
 */
package game.render;

public class GlyphQuad
{
    public final float[] vertices;
    public final float[] texCoords;
    public int width;
    public int height;
    public boolean offsetEnabled;
    private int atlasId;


    public GlyphQuad()
    {
        vertices = new float[12];
        texCoords = new float[8];
    }


    public void setGlyph( GlyphInfo glyph )
    {
        // Only the width and height entries of vertices are written; corners are (0,0), (w,0),
        // (0,h), (w,h) with z kept at 0, and the UV pairs follow the same corner order.
        width = glyph.width;
        height = glyph.height;

        // set vertices
        vertices[3] = width;
        vertices[7] = height;
        vertices[9] = width;
        vertices[10] = height;

        // set texture coordinates
        texCoords[0] = glyph.coordX1;
        texCoords[1] = glyph.coordY1;
        texCoords[2] = glyph.coordX2;
        texCoords[3] = glyph.coordY1;
        texCoords[4] = glyph.coordX1;
        texCoords[5] = glyph.coordY2;
        texCoords[6] = glyph.coordX2;
        texCoords[7] = glyph.coordY2;
        atlasId = glyph.atlasId;
    }


    public GlyphQuad( GlyphInfo glyph )
    {
        this();
        setGlyph( glyph );
    }


    public int getAtlasId()
    {
        return atlasId;
    }
}
