package game.render;

import game.assets.ResourceLoader;

/**
 * A decoration at a fixed spot or in flight. It moves by its velocity each update; one that stands
 * still plays its animation once and is then gone, and one with a lifetime lasts that many updates.
 * angle turns the image when drawn, and facingLeft mirrors it.
 */
public class StatusIcon extends AnimatedSprite
{
    public double velocityX;
    public double velocityY;
    public boolean arrived;
    public double angle;
    public boolean facingLeft;
    /**
     * Updates left to live, or -1 for no limit.
     */
    public int lifetime = -1;


    public StatusIcon( String spritePath, int x, int y, ResourceLoader loader, AnimationLibrary library )
    {
        super( spritePath, loader, library );
        this.x = x;
        this.y = y;
        this.playOnce = true;
    }


    @Override
    public void onUpdate()
    {
        x += velocityX;
        y += velocityY;
        if ( lifetime >= 0 )
        {
            if ( --lifetime < 0 ) {
                alive = false;
            }
        }
        else
        {
            playOnce = velocityX == 0.0 && velocityY == 0.0;
        }
    }
}
