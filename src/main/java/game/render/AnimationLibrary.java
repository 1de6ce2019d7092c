package game.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The animations of each loaded property file, keyed by the file's name (e.g. "decoration/fireball").
 */
public class AnimationLibrary
{
    private final Map<String, List<AnimFrame>> animations = new HashMap<>();


    /**
     * Null when the file has not been loaded.
     */
    public synchronized List<AnimFrame> get( String name )
    {
        return animations.get( name );
    }


    public synchronized void put( String name, List<AnimFrame> frames )
    {
        animations.put( name, frames );
    }


    public List<AnimFrame> loadFrames( String name )
    {
        return get( name );
    }


    public List<AnimFrame> getAnimations( String name )
    {
        return get( name );
    }
}
