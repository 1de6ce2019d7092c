package game.render;

import java.util.List;

import game.assets.ResourceLoader;

/**
 * Plays named animations from the library. animIndex stays -1 until setAnimation finds a name.
 */
public abstract class AnimatedSprite extends Entity
{
    public AnimFrame[] animations;
    public int animIndex;
    public int frameIndex;
    public int frameTimer;
    public boolean playOnce;


    public AnimatedSprite( String spritePath, ResourceLoader loader, AnimationLibrary library )
    {
        animIndex = -1;
        try {
            loader.loadProperties( spritePath );
            List<AnimFrame> frames = library.loadFrames( spritePath );
            if ( frames != null ) {
                animations = frames.toArray( new AnimFrame[frames.size()] );
                setAnimation( "default" );
            }
        } catch ( Exception e ) {
            // If loading fails for any reason, it retries with the fixed fallback properties and
            // their frames. If that also fails, construction throws. When frames is null,
            // animations stays null.
            try {
                // Fall back to the default properties
                loader.loadProperties( "decoration/fireball" );
                List<AnimFrame> frames = library.loadFrames( "decoration/fireball" );
                if ( frames != null ) {
                    animations = frames.toArray( new AnimFrame[frames.size()] );
                    setAnimation( "default" );
                }
            } catch ( Exception e2 ) {
                throw new RuntimeException( spritePath + ": Default properties are missing!" );
            }
        }
    }


    /**
     * Matches names case-insensitively. An unknown name, or the one already playing, is ignored,
     * so repeat calls do not restart it.
     */
    public void setAnimation( String name )
    {
        int index = -1;
        for ( int i = 0; i < animations.length; i++ ) {
            if ( animations[i].getName().equalsIgnoreCase( name ) ) {
                index = i;
                break;
            }
        }

        if ( index == -1 || animIndex == index )
        {
            return;
        }

        animIndex = index;
        frameIndex = 0;
        frameTimer = animations[animIndex].getDelay( frameIndex );
        width = animations[animIndex].width;
        height = animations[animIndex].height;
    }


    public void update( final boolean paused )
    {
        if ( paused ) {
            return;
        }

        // Moves to the next frame once the frame's delay has counted down. On wrap, frameIndex
        // returns to 0, and if playOnce is set the sprite is also marked dead.
        frameTimer--;
        if ( frameTimer <= 0 )
        {
            frameIndex++;
            if ( frameIndex >= animations[animIndex].getLength() )
            {
                frameIndex = 0;
                if ( playOnce ) {
                    this.alive = false;
                }
            }
            frameTimer = animations[animIndex].getDelay( frameIndex );
            width = animations[animIndex].width;
            height = animations[animIndex].height;
        }
    }


    public int currentFrame() {
        return animations[animIndex].getFrameIndex( frameIndex );
    }
}
