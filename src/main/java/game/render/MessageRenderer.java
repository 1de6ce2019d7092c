package game.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import game.assets.ResourceLoader;
import game.assets.SoundManager;
import game.assets.SpriteIndex;
import game.entity.Creature;
import game.entity.Entity;

/**
 * The dungeon's effects layer: numbers and words floating up from creatures, decorations (spell
 * and impact animations, icons that follow a creature), sparks, and the search marker. Positions
 * are in map pixels. The dungeon screen calls update once per frame and draw with the map's scroll
 * offsets.
 */
public class MessageRenderer
{
    private static final int TEXT_TICKS = 40;

    private final ResourceLoader loader;
    private final AnimationLibrary library;
    private final List<game.render.Entity> sprites = new ArrayList<>();
    private final List<FloatingText> texts = new ArrayList<>();
    private final List<Spark> sparks = new ArrayList<>();
    private final Rect2 textBounds = new Rect2();
    private SpinningSprite marker;


    private static class FloatingText
    {
        String text;
        int style;
        int x;
        int y;
        int ticks;
    }


    private static class Spark
    {
        double x;
        double y;
        double dx;
        double dy;
        int ticks;
    }


    public MessageRenderer( ResourceLoader loader, SoundManager sounds, AnimationLibrary library )
    {
        this.loader = loader;
        this.library = library;
    }


    /**
     * Styles as in TextRenderer: 0 grey, 1 green, 2 red, 3 cyan, 4 yellow.
     */
    private synchronized void addText( String text, int style, Entity over )
    {
        FloatingText floating = new FloatingText();
        floating.text = text;
        floating.style = style;
        floating.x = over.posX + 24;
        floating.y = over.posY;
        floating.ticks = TEXT_TICKS;
        texts.add( floating );
    }


    public void showDamage( String text, Entity target )
    {
        addText( text, 2, target );
    }


    public void showPopup( String text, Entity target )
    {
        addText( text, 2, target );
    }


    public void addFloatingText( String text, Entity target )
    {
        addText( text, 2, target );
    }


    public void showHeal( String text, Entity target )
    {
        addText( text, 1, target );
    }


    public void showHealing( String text, Entity target )
    {
        addText( text, 1, target );
    }


    public void showHealthGain( String text, Entity target )
    {
        addText( text, 1, target );
    }


    public void showMana( String text, Entity target )
    {
        addText( text, 3, target );
    }


    public void showManaGain( String text, Entity target )
    {
        addText( text, 3, target );
    }


    public void showText( String text, Entity target )
    {
        addText( text, 0, target );
    }


    public void showFloatingText( String text, Entity target )
    {
        addText( text, 0, target );
    }


    public void showLabel( String text, Entity target )
    {
        addText( text, 4, target );
    }


    /**
     * A spark at (x, y) that moves by (dx, dy) each update and fades out.
     */
    public synchronized void addSpark( int x, int y, double dx, double dy )
    {
        Spark spark = new Spark();
        spark.x = x;
        spark.y = y;
        spark.dx = dx;
        spark.dy = dy;
        spark.ticks = 30;
        sparks.add( spark );
    }


    /**
     * A decoration orbiting (x, y), starting at angle degrees; it ends by itself.
     */
    public synchronized game.render.Entity addDecoration( String path, int x, int y, int angle )
    {
        FireballSprite sprite = new FireballSprite( path, x, y, angle, loader, library );
        sprites.add( sprite );
        return sprite;
    }


    /**
     * A StatusIcon at (x, y); it plays its animation once unless it is given a velocity.
     */
    public synchronized game.render.Entity spawnDecoration( String path, int x, int y )
    {
        StatusIcon icon = new StatusIcon( path, x, y, loader, library );
        sprites.add( icon );
        return icon;
    }


    /**
     * A decoration that follows the creature while it carries any of the flags in flagMask.
     */
    public synchronized game.render.Entity spawnDecoration( String path, long flagMask, Creature creature, float alpha )
    {
        FollowSprite sprite = new FollowSprite( path, flagMask, creature );
        sprite.alpha = alpha;
        sprites.add( sprite );
        return sprite;
    }


    /**
     * A decoration at (x, y) that lasts the given number of updates, or only until its animation
     * ends when playOnce is set.
     */
    public synchronized game.render.Entity spawnTimedDecoration( String path, int x, int y, boolean playOnce, int ticks, boolean facingLeft )
    {
        StatusIcon icon = new StatusIcon( path, x, y, loader, library );
        icon.playOnce = playOnce;
        if ( !playOnce ) {
            icon.lifetime = ticks;
        }
        icon.facingLeft = facingLeft;
        sprites.add( icon );
        return icon;
    }


    /**
     * Shows the pulsing search marker centred on (x, y); (-1, -1) removes it.
     */
    public synchronized void setMarker( int x, int y )
    {
        if ( x == -1 && y == -1 ) {
            marker = null;
        } else {
            marker = new SpinningSprite( "decoration/marker", x, y, loader, library );
        }
    }


    /**
     * Removes everything, e.g. when the floor changes.
     */
    public synchronized void clear()
    {
        sprites.clear();
        texts.clear();
        sparks.clear();
        marker = null;
    }


    /**
     * Moves and animates everything by one tick and drops what has ended. While paused everything
     * stands still.
     */
    public synchronized void update( boolean paused )
    {
        if ( paused ) {
            return;
        }
        for ( Iterator<game.render.Entity> it = sprites.iterator(); it.hasNext(); )
        {
            game.render.Entity sprite = it.next();
            sprite.onUpdate();
            if ( sprite instanceof AnimatedSprite ) {
                ( ( AnimatedSprite ) sprite ).update( false );
            }
            if ( !sprite.alive ) {
                it.remove();
            }
        }
        if ( marker != null )
        {
            marker.onUpdate();
            marker.update( false );
        }
        for ( Iterator<FloatingText> it = texts.iterator(); it.hasNext(); )
        {
            FloatingText floating = it.next();
            floating.y--;
            if ( --floating.ticks <= 0 ) {
                it.remove();
            }
        }
        for ( Iterator<Spark> it = sparks.iterator(); it.hasNext(); )
        {
            Spark spark = it.next();
            spark.x += spark.dx;
            spark.y += spark.dy;
            if ( --spark.ticks <= 0 ) {
                it.remove();
            }
        }
    }


    /**
     * Draws the sprites and sparks through the batch and queues the texts; a map pixel (x, y) is
     * drawn at (x - offsetX, y - offsetY).
     */
    public synchronized void draw( SpriteBatch batch, TextRenderer textRenderer, SpriteIndex spriteIndex, int offsetX, int offsetY )
    {
        for ( game.render.Entity sprite : sprites ) {
            drawSprite( batch, spriteIndex, sprite, offsetX, offsetY );
        }
        if ( marker != null ) {
            drawSprite( batch, spriteIndex, marker, offsetX, offsetY );
        }
        for ( Spark spark : sparks ) {
            QuadDrawer.drawQuad( ( int ) spark.x - offsetX, ( int ) spark.y - offsetY, 3, 3, 255f, 220f, 80f, spark.ticks / 30f, batch );
        }
        for ( FloatingText floating : texts )
        {
            textBounds.x = floating.x - 60 - offsetX;
            textBounds.y = floating.y - 30 - offsetY;
            textBounds.width = 120;
            textBounds.height = 30;
            textRenderer.queueText( floating.style, floating.text, 25, textBounds, 1, 1, null );
        }
    }


    private void drawSprite( SpriteBatch batch, SpriteIndex spriteIndex, game.render.Entity sprite, int offsetX, int offsetY )
    {
        if ( !( sprite instanceof AnimatedSprite ) ) {
            return;
        }
        AnimatedSprite animated = ( AnimatedSprite ) sprite;
        if ( animated.animations == null || animated.animIndex < 0 ) {
            return;
        }
        GlyphQuad quad = spriteIndex.getProperties( animated.currentFrame() );
        batch.setTint( 255f, 255f, 255f, sprite.alpha );
        if ( sprite instanceof StatusIcon )
        {
            StatusIcon icon = ( StatusIcon ) sprite;
            batch.setRotation( ( float ) icon.angle );
            batch.setFlipUv( icon.facingLeft );
        }
        batch.addQuad( quad, ( int ) sprite.x - offsetX, ( int ) sprite.y - offsetY );
    }
}
