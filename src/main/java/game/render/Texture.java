package game.render;

/**
 * An uploaded GL texture: its id, its size in pixels and the rectangle of it that holds the image,
 * in texture coordinates.
 */
public class Texture
{
    public final int id;
    public final int width;
    public final int height;
    public final float coordX1;
    public final float coordY1;
    public final float coordX2;
    public final float coordY2;


    public Texture( int id, int width, int height, float coordX1, float coordY1, float coordX2, float coordY2 )
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.coordX1 = coordX1;
        this.coordY1 = coordY1;
        this.coordX2 = coordX2;
        this.coordY2 = coordY2;
    }
}
