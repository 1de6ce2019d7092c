/*
 * Collects textured, tinted quads in client-side arrays and draws them with one OpenGL ES 1.1
 * glDrawElements call per flush. addQuad appends 12 position floats, 8 UVs and 16 colour floats
 * per quad, applying the rotation, UV flip and tint set just before it. flush copies the used part
 * of each array into direct buffers and draws. A flush also happens on a texture change, once
 * capacity quads are queued, and around scissor changes. The client states must be enabled
 * whenever a flush draws.
 */
package game.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public class SpriteBatch
{
    private final GL11 gl;
    private final int capacity;
    private final float[] positions;
    private final float[] texCoordsBuf;
    private final float[] colors;
    private final short[] indices;
    private final FloatBuffer positionBuffer;
    private final FloatBuffer texCoordBuffer;
    private final FloatBuffer colorBuffer;
    private final ShortBuffer indexBuffer;
    private final float[] tint;
    private int colorOffset;
    private int texOffset;
    private int posOffset;
    private int spriteCount;
    /**
     * Starting at -1 means the first addQuad with any other atlas id flushes an empty batch and
     * adopts that id; flush treats id 0 as untextured.
     */
    private int textureId;
    /**
     * rotation and flipTexCoords affect only the next addQuad, which clears them.
     */
    private float rotation;
    private boolean flipTexCoords;


    public SpriteBatch( int capacity, GL11 gl )
    {
        this.capacity = capacity;
        this.gl = gl;
        this.positions = new float[capacity * 12];
        this.texCoordsBuf = new float[capacity * 8];
        // Four RGBA floats per corner, four corners per quad.
        this.colors = new float[capacity * 4 * 4];
        this.indices = new short[capacity * 6];
        this.tint = new float[4];

        ByteBuffer buffer = ByteBuffer.allocateDirect( positions.length << 5 );
        buffer.order( ByteOrder.nativeOrder() );
        positionBuffer = buffer.asFloatBuffer();

        buffer = ByteBuffer.allocateDirect( texCoordsBuf.length << 5 );
        buffer.order( ByteOrder.nativeOrder() );
        texCoordBuffer = buffer.asFloatBuffer();

        buffer = ByteBuffer.allocateDirect( colors.length << 5 );
        buffer.order( ByteOrder.nativeOrder() );
        colorBuffer = buffer.asFloatBuffer();

        // The index data never changes, so it is built and uploaded once, then rewound to position
        // 0 for glDrawElements.
        buildIndices();

        buffer = ByteBuffer.allocateDirect( indices.length << 5 );
        buffer.order( ByteOrder.nativeOrder() );
        indexBuffer = buffer.asShortBuffer();
        indexBuffer.put( indices );
        ( ( Buffer ) indexBuffer ).position( 0 );

        colorOffset = 0;
        texOffset = 0;
        posOffset = 0;
        spriteCount = 0;
        textureId = -1;
    }


    /**
     * Swaps the u values of the left and right corners of the last added quad, mirroring its
     * texture horizontally; texOffset must already point past that quad.
     */
    private void flipUv()
    {
        int offset = texOffset - 8;
        swap( texCoordsBuf, offset + 0, offset + 2 );
        swap( texCoordsBuf, offset + 4, offset + 6 );
    }


    /**
     * Corners 0..3 of each quad become triangles (0,1,2) and (1,2,3). Indices are sent as unsigned
     * shorts, so they stay correct only while capacity * 4 is at most 65536.
     */
    private void buildIndices()
    {
        int i = 0;
        short j = 0;
        while ( i < indices.length )
        {
            indices[i + 0] = ( short )( j + 0 );
            indices[i + 1] = ( short )( j + 1 );
            indices[i + 2] = ( short )( j + 2 );
            indices[i + 3] = ( short )( j + 1 );
            indices[i + 4] = ( short )( j + 2 );
            indices[i + 5] = ( short )( j + 3 );
            j = ( short )( j + 4 );
            i += 6;
        }
    }


    /**
     * Rotates the last added quad by rotation degrees about its centre, taken as its first corner
     * plus half its size in whole pixels. Example at 90 degrees: corner (w,0), which lies at (w/2,
     * -h/2) from that centre, moves to (h/2, w/2) from it.
     */
    private void rotateQuad( int width, int height )
    {
        // create rotation matrix
        int offset = posOffset - 12;
        int rotX = width / 2;
        int rotY = height / 2; 
        float originX = positions[offset + 0] + rotX;
        float originY = positions[offset + 1] + rotY;
        double sin = Math.sin( Math.toRadians( rotation ) );
        double cos = Math.cos( Math.toRadians( rotation ) );

        for ( int i = 0; i < 12; i += 3 )
        {
            // do rotation per vertex
            // normalize vertex to origin space
            float px = positions[offset + i + 0] - originX;
            float py = positions[offset + i + 1] - originY;

            // multiply vertex with rotation matrix
            positions[offset + i + 0] = ( float )( px * cos - py * sin );
            positions[offset + i + 1] = ( float )( px * sin + py * cos );

            // reset vertex from origin space
            positions[offset + i + 0] = positions[offset + i + 0] + originX;
            positions[offset + i + 1] = positions[offset + i + 1] + originY;
        }
    }


    private void swap( float[] data, int index1, int index2 )
    {
        float f = data[index1];
        data[index1] = data[index2];
        data[index2] = f;
    }


    public void enableClientStates()
    {
        gl.glEnableClientState( GL11.GL_VERTEX_ARRAY );
        gl.glEnableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
        gl.glEnableClientState( GL11.GL_COLOR_ARRAY );
    }


    /**
     * Flushes first so quads queued before the call are not clipped by the new rectangle.
     */
    public void setScissor( int x, int y, int width, int height )
    {
        this.flush();
        gl.glScissor( x, y, width, height );
        gl.glEnable( GL11.GL_SCISSOR_TEST );
    }


    public void addQuad( GlyphQuad glyph, int x, int y )
    {
        // Quads from another atlas cannot share the draw call, so pending quads are drawn first.
        if ( glyph.getAtlasId() != textureId )
        {
            this.flush();
            textureId = glyph.getAtlasId();
        }
        // With offsetEnabled the quad is placed one quad height further along y.
        int offsetY = ( glyph.offsetEnabled ) ? glyph.height : 0;

        // copy vertex data
        for ( int i = 0; i < 12; ++i )
        {
            positions[posOffset] = glyph.vertices[i];
            // Only x and y receive the draw offset; z is copied as is.
            if ( i % 3 == 0 )
            {
                positions[posOffset] += x;
            }
            else if ( i % 3 == 1 )
            {
                positions[posOffset] += y + offsetY;
            }
            posOffset++;
        }

        // copy texture coordinate data
        for ( int i = 0; i < 8; ++i )
        {
            texCoordsBuf[texOffset++] = glyph.texCoords[i];
        }

        // transform quad
        if ( this.rotation != 0 )
        {
            this.rotateQuad( glyph.width, glyph.height );
            this.rotation = 0;
        }

        if ( this.flipTexCoords )
        {
            this.flipUv();
            this.flipTexCoords = false;
        }

        // copy color data
        for ( int i = 0; i < 16; i += 4 )
        {
            System.arraycopy( tint, 0, colors, colorOffset + i, 4 );
        }
        // The tint was copied to all four corners; resetting it to opaque white makes each tint
        // apply to one quad only.
        tint[0] = 1.0f;
        tint[1] = 1.0f;
        tint[2] = 1.0f;
        tint[3] = 1.0f;
        colorOffset += 16;

        // Reaching capacity forces a flush so the arrays never overrun.
        if ( ++spriteCount >= capacity )
        {
            this.flush();
        }      
    }


    public void disableClientStates()
    {
        gl.glDisableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
        gl.glDisableClientState( GL11.GL_VERTEX_ARRAY );
        gl.glDisableClientState( GL11.GL_COLOR_ARRAY );
    }


    public void endScissor()
    {
        this.flush();
        gl.glDisable( GL11.GL_SCISSOR_TEST );
    }


    public void flush()
    {
        // flush sprites to screen
        if ( spriteCount > 0 )
        {
            // put data in buffers
            positionBuffer.put( positions, 0, posOffset );
            ( ( Buffer ) positionBuffer ).position( 0 );
            // Each put starts at position 0 because the previous flush rewound the buffer;
            // rewinding again makes GL read from the start.
            texCoordBuffer.put( texCoordsBuf, 0, texOffset );
            ( ( Buffer ) texCoordBuffer ).position( 0 );
            colorBuffer.put( colors, 0, colorOffset );
            ( ( Buffer ) colorBuffer ).position( 0 );

            // setup rendering
            if ( textureId != 0 )
            {
                // Any nonzero id enables texturing; id 0 disables it so quads show only their tint
                // colour.
                gl.glEnable( GL11.GL_TEXTURE_2D );
            }
            else
            {
                gl.glDisable( GL11.GL_TEXTURE_2D );
            }
            gl.glEnable( GL11.GL_BLEND );
            gl.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA );
            gl.glBindTexture( GL11.GL_TEXTURE_2D, textureId );
            gl.glFrontFace( GL11.GL_CW );

            // render sprites
            gl.glVertexPointer( 3, GL11.GL_FLOAT, 0, positionBuffer );
            gl.glTexCoordPointer( 2, GL11.GL_FLOAT, 0, texCoordBuffer );
            gl.glColorPointer( 4, GL11.GL_FLOAT, 0, colorBuffer );
            // Six indices per quad, read from the prebuilt index buffer.
            gl.glDrawElements( GL11.GL_TRIANGLES, spriteCount * 6, GL11.GL_UNSIGNED_SHORT, indexBuffer );
        }

        // reset
        colorOffset = 0;
        // Offsets reset whether or not anything was drawn.
        texOffset = 0;
        posOffset = 0;
        spriteCount = 0;
    }


    public void setTint( float r, float g, float b, float a )
    {
        // Colour channels arrive on a 0-255 scale and are stored as 0-1, while alpha is stored
        // unchanged and so is expected as 0-1. Example: 220 becomes about 0.863.
        tint[0] = r / 255.0f;
        tint[1] = g / 255.0f;
        tint[2] = b / 255.0f;
        tint[3] = a;
    }


    public void setRotation( float angle )
    {
        this.rotation = angle;
    }


    public void setFlipUv( boolean flipTexCoords )
    {
        this.flipTexCoords = flipTexCoords;
    }

    // Other names the game's code uses for the members above.

    public void begin() { enableClientStates(); }

    public void draw( GlyphQuad glyph, int x, int y ) { addQuad( glyph, x, y ); }

    public void drawImage( GlyphQuad glyph, int x, int y ) { addQuad( glyph, x, y ); }
}
