/*
 * Snapshot of one queued text draw. bounds is copied and so must be non-null; clipRect is copied
 * only when given and otherwise stays null, which means no scissor in TextRenderer.flush.
 */
package game.render;

public class TextCommand
{
    public int style;
    public String text;
    public int fontSize;
    public Rect2 bounds;
    public int alignment;
    public int valign;
    public Rect2 clipRect;


    public TextCommand( final int style, final String text, final int fontSize, final Rect2 bounds, final int alignment, final int valign, final Rect2 clipRect )
    {
        this.style = style;
        this.text = text;
        this.fontSize = fontSize;
        this.alignment = alignment;
        this.valign = valign;
        this.bounds = new Rect2( bounds );
        if ( clipRect != null ) {
            this.clipRect = new Rect2( clipRect );
        }
    }
}
