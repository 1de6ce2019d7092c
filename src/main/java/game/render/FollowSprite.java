/*
 * Animated sprite pinned to a creature's position, copied on creation and on every onUpdate. It
 * sets alive to false once none of the flagMask bits remain in the creature's flags, its hp is 0
 * or below, or it is inactive.
 */
package game.render;

import game.assets.ResourceLoader;
import game.entity.Creature;

public class FollowSprite extends AnimatedSprite
{
    private final Creature game;
    private final long flagMask;


    public FollowSprite( String spritePath, long flagMask, Creature game )
    {
        super( spritePath, game.context.getResourceLoader(), game.context.getAnimationLibrary() );
        this.game = game;
        this.x = game.posX;
        this.y = game.posY;
        this.flagMask = flagMask;
    }


    @Override
    public void onUpdate()
    {
        if ( ( game.flags & flagMask ) == 0 || game.hp <= 0 || !game.active )
        {
            // Target lost the flag, died or is inactive
            this.alive = false;
        }
        else
        {
            x = game.posX;
            y = game.posY;
        }
    }
}
