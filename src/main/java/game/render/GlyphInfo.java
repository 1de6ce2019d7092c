package game.render;

/**
 * Where one image lies on a texture: its pixel position and size, its texture coordinates (0 to 1,
 * (X1,Y1) top-left) and the GL texture id. Id 0 means untextured.
 */
public class GlyphInfo
{
    public int x;
    public int y;
    public int width;
    public int height;
    public float coordX1;
    public float coordY1;
    public float coordX2;
    public float coordY2;
    public int atlasId;
}
