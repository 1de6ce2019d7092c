package game.render;

/**
 * A coloured overlay that fades over a number of ticks: from intensity down to clear when it
 * starts full, else from clear up to intensity, where it then stays. Colours are on a 0-255 scale
 * and alpha on 0-1. A light that is not full screen covers only the map area.
 */
public class Light
{
    public float red;
    public float green;
    public float blue;
    public float alpha;
    public float intensity = 1.0f;
    private final double ticks;
    private final boolean fromFull;
    private final boolean fullScreen;
    private double elapsed;


    public Light( float red, float green, float blue, double ticks, boolean fromFull, boolean fullScreen )
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.ticks = ticks;
        this.fromFull = fromFull;
        this.fullScreen = fullScreen;
        this.alpha = fromFull ? intensity : 0.0f;
    }


    public void tick()
    {
        if ( elapsed < ticks ) {
            elapsed++;
        }
        float done = ticks <= 0 ? 1.0f : ( float )( elapsed / ticks );
        alpha = intensity * ( fromFull ? 1.0f - done : done );
    }


    /**
     * True once the fade has finished.
     */
    public boolean isFinished()
    {
        return elapsed >= ticks;
    }


    public boolean isFullScreen()
    {
        return fullScreen;
    }
}
