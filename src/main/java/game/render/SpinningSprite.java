/*
 * Animated sprite centred on the given point whose alpha fades back and forth. onUpdate moves
 * alpha by 0.05 per call, starting downward, and reverses once it leaves 0..1, so one stored value
 * per swing lies just outside that range. The position stays at baseX, baseY.
 */
package game.render;

import game.assets.ResourceLoader;

public class SpinningSprite extends AnimatedSprite
{
    public int baseX;
    public int baseY;
    public double angle;
    private int direction;


    public SpinningSprite( String spritePath, int x, int y, ResourceLoader loader, AnimationLibrary library )
    {
        super( spritePath, loader, library );
        this.baseX = x - this.width / 2;
        this.baseY = y - this.height / 2;
        this.direction = -1;
    }


    @Override
    public void onUpdate()
    {
        alpha = ( float )( alpha + ( 0.05 * direction ) );
        if ( alpha < 0.0f || alpha > 1.0f )
        {
            direction *= -1;
        }
 
        if ( angle >= 360.0 ) {
            angle -= 360.0;
        }

        double radians = Math.toRadians( angle );
        /*
            x2 = x1cos(angle) - y1sin(angle)
            y2 = x1sin(angle) + y1cos(angle)
        */
        double newX = 0.0 * Math.cos( radians ) - 0.0 * Math.sin( radians );
        double newY = 0.0 * Math.sin( radians ) + 0.0 * Math.cos( radians );
        this.x = baseX + newX;
        this.y = baseY + newY;
    }
}
