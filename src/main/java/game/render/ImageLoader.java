package game.render;

import app.pathing.Localizer;
import app.save.SaveManager;
import game.assets.TextureLoader;

/**
 * Turns an image path under assets into a GlyphQuad the size of the image, drawn from its texture.
 * The textures are loaded and kept by the TextureLoader; each call returns a new quad, so callers
 * may change theirs. The flag every caller passes is not used.
 */
public class ImageLoader
{
    private final SaveManager assets;
    private final TextureLoader decoder;


    public ImageLoader( SaveManager assets, TextureLoader decoder, TextureCache cache, Localizer localizer )
    {
        this.assets = assets;
        this.decoder = decoder;
    }


    public GlyphQuad loadImage( String path, boolean flag )
    {
        Texture texture = decoder.getTexture( path );
        GlyphInfo glyph = new GlyphInfo();
        glyph.width = texture.width;
        glyph.height = texture.height;
        glyph.coordX1 = texture.coordX1;
        glyph.coordY1 = texture.coordY1;
        glyph.coordX2 = texture.coordX2;
        glyph.coordY2 = texture.coordY2;
        glyph.atlasId = texture.id;
        return new GlyphQuad( glyph );
    }


    public GlyphQuad loadTexture( String path, boolean flag )
    {
        return loadImage( path, flag );
    }


    public GlyphQuad getTexture( String path, boolean flag )
    {
        return loadImage( path, flag );
    }


    public GlyphQuad getGlyph( String path, boolean flag )
    {
        return loadImage( path, flag );
    }


    public GlyphQuad load( String path )
    {
        return loadImage( path, true );
    }


    public boolean exists( String path )
    {
        return assets.assetExists( path );
    }
}
