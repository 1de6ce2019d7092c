/*
 * Holds a clickable area's size, top-left position and the images drawn for it, plus two state
 * flags. The image-based constructors take the width and height from the loaded image, so the hit
 * area matches the art.
 */
package dialog;

import game.render.GlyphQuad;
import game.render.ImageLoader;

/**
 * UI button with a position, size, an optional disabled image and enable/disable state.
 */
public class Button2
{
	public int width;
	public int height;

	public int posX;
	public int posY;

	public GlyphQuad image;
	public GlyphQuad disabledImage;

	public boolean enabled;

	public boolean disabled;

	/**
	 * Leaves both images null and the position at 0,0 until the caller sets posX and posY.
	 */
	public Button2(int width, int height, boolean enabled)
	{
		this.width = width;
		this.height = height;
		this.enabled = enabled;
	}

	/**
	 * Replaces the image and resizes the button to the new image's size. A disabled image that was
	 * loaded earlier is kept.
	 */
	public void loadImage(String path, ImageLoader imageLoader)
	{
		GlyphQuad image = imageLoader.loadImage(path, true);
		this.image = image;
		this.width = image.width;
		this.height = image.height;
	}

	public Button2(String imagePath, boolean enabled, ImageLoader imageLoader)
	{
		GlyphQuad image = imageLoader.loadImage(imagePath, true);
		this.image = image;
		this.width = image.width;
		this.height = image.height;

		this.enabled = enabled;
	}

	/**
	 * Only the main image sets the size. The disabled image is loaded but never measured.
	 */
	public Button2(String imagePath, String disabledImagePath, boolean enabled, ImageLoader imageLoader)
	{
		this.image = imageLoader.loadImage(imagePath, true);
		this.disabledImage = imageLoader.loadImage(disabledImagePath, true);
		this.width = image.width;
		this.height = image.height;

		this.enabled = enabled;
	}
}
