package game.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import app.save.SaveManager;
import game.render.Texture;

/**
 * A TextureLoader is used to load images into OpenGL, while keeping track of which images have
 * already been loaded.
 */
public class TextureLoader {
    /**
     * Keyed by file name, so each image is uploaded at most once per loader.
     */
    private final GL11 gl;
    private final SaveManager assets;
    private final Map<String, Texture> textures;

    /**
     * A TextureLoader is used to load images into OpenGL, while keeping track of which images
     * have already been loaded.
     *
     * @param gl The OpenGL context the TextureLoader should use to load images.
     * @param assets The SaveManager to load the images from.
     */
    public TextureLoader(GL11 gl, SaveManager assets) {
        this.gl = gl;
        this.assets = assets;
        textures = new HashMap<>();
    }

    /**
     * GL calls must run on the thread that owns this GL context.
     */
    private Texture loadTexture(String filename) throws IOException {
        Bitmap b;
        try (InputStream in = assets.getAssets().open(filename)) {
            b = BitmapFactory.decodeStream(in);
        }
        int[] resources = new int[1];
        gl.glGenTextures(1, resources, 0);
        // The texture is bound before its parameters are set, so they apply to this new texture.
        gl.glBindTexture(GL11.GL_TEXTURE_2D, resources[0]);
        // Linear filtering with no mipmaps. Clamping keeps edge samples from wrapping to the
        // opposite side.
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        // Uploads level 0. GL keeps its own copy, which is why the bitmap can be recycled
        // afterwards.
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, b, 0);
        Texture newTex = new Texture(resources[0], b.getWidth(),
                b.getHeight(), 0, 0, 1, 1);
        textures.put(filename, newTex);
        b.recycle();
        return newTex;
    }

    /**
     * Returns the associated Texture for the given file name. Loads the image if it has not
     * previously been loaded.
     *
     * @param tex The name of the Texture's file.
     *
     * @return The associated Texture for the given file name.
     */
    public Texture getTexture(String tex) {
        // Failed loads are never cached, so every later call for that file retries and throws
        // again.
        if (textures.containsKey(tex)) {
            return textures.get(tex);
        } else {
            try {
                return loadTexture(tex);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
