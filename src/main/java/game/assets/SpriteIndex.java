package game.assets;

import java.util.ArrayList;
import java.util.List;

import game.render.GlyphQuad;
import game.render.ImageLoader;

/**
 * Wraps an ImageLoader and keeps an index of loaded GfxProperties, allowing O(1) access.
 */
public class SpriteIndex {
    /**
     * A sprite's position in this list is the index handed out by indexOf. Entries are only
     * appended, so handed-out indices stay valid.
     */
    private final List<IndexEntry> entries;
    private final ImageLoader propertyStore;

    public SpriteIndex(ImageLoader propertyStore) {
        entries = new ArrayList<>();
        this.propertyStore = propertyStore;
    }

    /**
     * Returns the index of the GfxProperty with the given name, loading it first if it has not
     * yet been loaded.
     *
     * @param name The name of the GfxProperty.
     *
     * @return The index of the GfxProperty with the given name.
     */
    public int indexOf(String name) {
        // Linear scan by name, so lookup cost grows with the number of entries.
        for (int i = 0; i < entries.size(); i++) {
            IndexEntry entry = entries.get(i);
            if (entry.name.equals(name)) {
                return i;
            }
        }
        // The first request for a name loads its glyph and appends it. For example, with 3 entries
        // a new name gets index 3.
        GlyphQuad props = propertyStore.getGlyph(name, true);
        IndexEntry entry = new IndexEntry(name, props);
        int index = entries.size();
        entries.add(entry);
        return index;
    }

    public GlyphQuad getProperties(int i) {
        return entries.get(i).properties;
    }
}
