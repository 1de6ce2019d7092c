package game.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

/**
 * Uploads images from streams as GL textures (the font atlases). GL calls must run on the thread
 * that owns the context.
 */
public class TextureCache
{
    private final GL11 gl;


    public TextureCache( GL11 gl )
    {
        this.gl = gl;
    }


    /**
     * Decodes the stream, closes it and returns the new texture's id. The flag is not used by this
     * loader.
     */
    public int loadTexture( InputStream in, boolean flag ) throws IOException
    {
        Bitmap bitmap = BitmapFactory.decodeStream( in );
        in.close();
        if ( bitmap == null ) {
            throw new IOException( "Not an image" );
        }
        int[] ids = new int[1];
        gl.glGenTextures( 1, ids, 0 );
        gl.glBindTexture( GL11.GL_TEXTURE_2D, ids[0] );
        gl.glTexParameterf( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR );
        gl.glTexParameterf( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR );
        gl.glTexParameterf( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE );
        gl.glTexParameterf( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE );
        GLUtils.texImage2D( GL11.GL_TEXTURE_2D, 0, bitmap, 0 );
        bitmap.recycle();
        return ids[0];
    }
}
