/*
 * Animated sprite that swells around a fixed centre, holds, then shrinks while circling it. Each
 * onUpdate grows size by 1 up to 48, counts holdTimer down from 30, then shrinks size by 1 and
 * clears alive once it reaches 0. Meanwhile angle advances 6 degrees per update.
 */
package game.render;

import game.assets.ResourceLoader;

public class FireballSprite extends AnimatedSprite
{
    public double angle;
    public int holdTimer;
    public int growDir;
    public int size;
    public int baseX;
    public int baseY;


    public FireballSprite( String spritePath, int x, int y, double angle, ResourceLoader loader, AnimationLibrary library )
    {
        // super must run first: choosing the "default" animation sets width and height, which then
        // centre the sprite on x, y.
        super( spritePath, loader, library );
        // Offset position based on width and height
        this.baseX = x - this.width / 2;
        this.baseY = y - this.height / 2;
        this.size = 0;
        this.holdTimer = 30;
        this.growDir = 1;
        this.angle = angle;
    }


    @Override
    public void onUpdate()
    {
        // Grow fireball to max size
        if ( this.growDir == 1 )
        {
            if ( this.size < 48 )
            {
                this.size += this.growDir;
                if ( this.size >= 48 ) {
                    this.size = 48;
                }
            } else {
                this.holdTimer--;
                if ( this.holdTimer <= 0 ) {
                    this.growDir = -1;
                }
            }
        }
        else
        {
            this.size += this.growDir;
            if ( this.size <= 0 ) {
                this.alive = false;
            }
        }

        // Orbit around the base position at a distance of size
        double newX = this.size * 0.0f;
        // newX is always 0, so the rotated point is (-size sin, size cos); size 48 at angle 90
        // gives about (-48, 0).
        double newY = this.size;
        this.angle += 6.0;
        if ( this.angle >= 360.0 ) {
            this.angle -= 360.0;
        }
        double radians = Math.toRadians( this.angle );

        /*
            x2 = x1cos(angle) - y1sin(angle)
            y2 = x1sin(angle) + y1cos(angle)
        */
        double originX = newX * Math.cos( radians ) - newY * Math.sin( radians );
        double originY = newX * Math.sin( radians ) + newY * Math.cos( radians );
        this.x = baseX + originX;
        this.y = baseY + originY;
    }
}
