/*
 * Loads the 255 tile images of a named map from gfx/map/<name>/, where index i holds i.png for i
 * from 0 to 254. The ImageLoader does the decoding.
 */
package app.save;

import game.render.GlyphQuad;
import game.render.ImageLoader;

public class MapTileLoader extends AssetXmlReader {
	private final ImageLoader loader;

	public MapTileLoader(ImageLoader loader, SaveManager manager) {
		super(manager);
		this.loader = loader;
	}

	public GlyphQuad[] loadTiles(String mapName) {
		GlyphQuad[] rval = new GlyphQuad[255];
		for (int i = 0; i < 255; i++) {
			rval[i] = loader
					.loadImage("gfx/map/" + mapName + "/" + i + ".png", true);
		}
		return rval;
	}
}
