package game.render;

/**
 * Base of the sprites the MessageRenderer moves and draws: a position (top-left, in map pixels), a
 * size, an alpha from 0 to 1, and alive, which stays true until the sprite is done.
 */
public abstract class Entity
{
    public double x;
    public double y;
    public int width;
    public int height;
    public float alpha = 1.0f;
    public boolean alive = true;


    /**
     * Called once per update, before the animation advances.
     */
    public abstract void onUpdate();
}
