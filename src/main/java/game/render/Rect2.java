/*
 * Mutable integer rectangle of an x, y corner and a size; the copy constructor gives an
 * independent snapshot, which TextCommand uses so later edits to a caller's rectangle do not reach
 * queued text.
 */
package game.render;

public class Rect2
{
    public int height;
    public int width;
    public int y;
    public int x;


    public Rect2()
    {
        this.height = 0;
        this.width = 0;
        this.y = 0;
        this.x = 0;
    }


    public Rect2( final int x, final int y, final int width, final int height )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    public Rect2( final Rect2 copy )
    {
        this.x = copy.x;
        this.y = copy.y;
        this.width = copy.width;
        this.height = copy.height;
    }
}
