/*
 * Holds a sprite name together with its GlyphQuad as a mutable pair.
 */
package game.assets;

import game.render.GlyphQuad;

public class IndexEntry {
    public String name;
    public GlyphQuad properties;

    public IndexEntry(String name, GlyphQuad properties) {
        this.name = name;
        this.properties = properties;
    }
}
