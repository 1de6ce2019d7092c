/*
 * Counter that repeatedly sweeps its value from 0 down to min - max and then snaps back. After
 * setRange, tick waits 60 ticks, then lowers value by 2 every 3 ticks until max + value reaches
 * min; it holds at min - max for 120 ticks and restarts. Example: range 10..20 steps 0, -2, ...
 * -10, then holds.
 */
package game.render;

public class PulseTimer
{
    private int value;
    private int min;
    private int max;
    private int timer;
    private int direction;


    private void resetCycle()
    {
        value = 0;
        direction = -1;
        timer = 60;
    }


    private void beginHold()
    {
        value = min - max;
        direction = 1;
        timer = 120;
    }


    public void tick()
    {
        // An empty or inverted range freezes the value.
        if ( max <= min ) return;

        timer--;
        if ( timer <= 0 )
        {
            if ( direction == -1 )
            {
                value -= 2;

                if ( max + value <= min ) {
                    beginHold();
                } else {
                    timer = 3;
                }
            }
            else if ( direction == 1 ) {
                resetCycle();
            }
        }
    }


    public void setRange( final int min, final int max )
    {
        this.min = min;
        this.max = max;
        resetCycle();
    }


    public int getValue()
    {
        return value;
    }

    // Other names the game's code uses for the members above.

    public void reset( int min, int max ) { setRange( min, max ); }

    public void start( int min, int max ) { setRange( min, max ); }

    public void show( int min, int max ) { setRange( min, max ); }

    public void setTextWidth( int min, int max ) { setRange( min, max ); }

    public void setLines( int min, int max ) { setRange( min, max ); }

    public void update() { tick(); }

    /**
     * hide and clear advance the timer like tick; they neither stop nor reset it.
     */
    public void hide() { tick(); }

    public void clear() { tick(); }
}
