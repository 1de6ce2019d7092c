package game.render;

/**
 * One named animation: a sprite index (into SpriteIndex) and a delay in ticks for each frame.
 * width and height are the size of its first frame.
 */
public class AnimFrame
{
    public int width;
    public int height;
    private final String name;
    private final int[] spriteIds;
    private final int[] delays;


    public AnimFrame( String name, int[] spriteIds, int[] delays )
    {
        this.name = name;
        this.spriteIds = spriteIds;
        this.delays = delays;
    }


    public String getName()
    {
        return name;
    }


    public int getLength()
    {
        return spriteIds.length;
    }


    public int getFrameCount()
    {
        return getLength();
    }


    public int getDelay( int frame )
    {
        return delays[frame];
    }


    public int getDuration( int frame )
    {
        return getDelay( frame );
    }


    public int getFrameIndex( int frame )
    {
        return spriteIds[frame];
    }


    public int getFrameId( int frame )
    {
        return getFrameIndex( frame );
    }
}
