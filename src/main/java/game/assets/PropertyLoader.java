/*
 * Loads, once per name, a props file under data/props/ that names a graphics list file and an
 * animation file, and turns them into a list of AnimFrame stored in the AnimationLibrary under
 * that name. Each graphics line is resolved to a SpriteIndex position. Animation lines come in
 * blocks: a NAME line, a FRAMES count, then that many rows of "def timing", where def indexes the
 * graphics list. setFileSource must run before loadProperties, since every read goes through
 * fileSource.
 */
package game.assets;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.save.XmlLoader;
import errors.AssetNotFoundException;
import game.render.AnimFrame;
import game.render.AnimationLibrary;
import game.render.GlyphQuad;

/**
 * Loads and parses resource files from disk.
 */
public class PropertyLoader implements ResourceLoader {

    private XmlLoader fileSource;
    private final SpriteIndex spriteIndex;
    private final AnimationLibrary animationStore;

    public PropertyLoader(SpriteIndex spriteIndex, AnimationLibrary animationStore) {
        this.spriteIndex = spriteIndex;
        this.animationStore = animationStore;
    }

    @Override
    public void loadProperties(String fileName) throws ParseException, AssetNotFoundException {
        // A name already in the library is skipped, so repeated calls read no files.
        if (animationStore.get(fileName) != null) {
            return;
        }
        String text = fileSource.readText("data/props/" + fileName + ".dat");
        String[] lines = text.split("\n");

        String gfxFile = null;
        String animFile = null;
        int[] gfxIds = null;
        for (String line : lines) {
            // Keys match by prefix, and the value is the second space-separated token, so
            // "ANIM_FILE x" yields x.
            if (line.startsWith("GFX_FILE")) {
                gfxFile = line.split(" ")[1];
            } else if (line.startsWith("ANIM_FILE")) {
                animFile = line.split(" ")[1];
            }
        }

        // Load gfxProperties
        String[] gfxLines = fileSource.readText(gfxFile).split("\n");
        // gfxIds[k] holds the SpriteIndex position of the k-th graphics line, so animation defs
        // can be mapped through it.
        gfxIds = new int[gfxLines.length];
        int i = 0;
        for (String line : gfxLines) {
            gfxIds[i] = spriteIndex.indexOf(line);
            i++;
        }

        // Load animations
        int[] defs = null;
        int[] timings = null;
        int index = 0;
        // Starting at -1 keeps index == frames false until a FRAMES line has set a real count.
        int frames = -1;
        String name = null;

        List<AnimFrame> anims = new ArrayList<>();
        String[] animLines = fileSource.readText(animFile).split("\n");
        for (String line : animLines) {
            if (line.startsWith("NAME")) {
                name = line.split(" ")[1];
            } else if (line.startsWith("FRAMES")) {
                try {
                    frames = Integer.parseInt(line.split(" ")[1]);
                } catch (NumberFormatException e) {
                    throw new ParseException("Could not parse frame count for: " + animFile, 0);
                }
                // Each FRAMES line allocates fresh arrays, so each AnimFrame gets its own defs and
                // timings.
                defs = new int[frames];
                timings = new int[frames];
            } else {
                // Any other line is read as "def timing"; for example "2 100" stores def 2 and
                // timing 100 at the current index.
                String[] parts = line.split(" ");
                try {
                    defs[index] = Integer.parseInt(parts[0]);
                    timings[index] = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    throw new ParseException("Could not parse frame info for: " + line + " in " + animFile, 0);
                }

                index++;
            }

            // Once index reaches the frame count the block is complete. With FRAMES 3, the third
            // row triggers this: each def is mapped through gfxIds to a sprite position, the
            // AnimFrame is built, and index returns to 0 for the next block.
            if (index == frames) {
                final int[] ids = new int[defs.length];
                for (int j = 0; j < ids.length; j++) {
                    ids[j] = gfxIds[defs[j]];
                }

                // Find size of animation
                GlyphQuad glyph = spriteIndex.getProperties(ids[0]);
                AnimFrame anim = new AnimFrame(name, ids, timings);
                anim.width = glyph.width;
                anim.height = glyph.height;
                anims.add(anim);
                index = 0;
            }
        }

        animationStore.put(fileName, anims);
    }

    @Override
    public void setFileSource(XmlLoader fileSource) {
        this.fileSource = fileSource;
    }
}
