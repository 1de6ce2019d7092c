/*
 * Picks one of the two saveLayerAlpha overloads by SDK level, so callers make a single call and
 * get back the canvas save count. CanvasDrawer is a callback that receives the canvas to draw on.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public class CanvasCompat {
    public interface CanvasDrawer {
        void draw(Canvas c);
    }

    // Up to API 21 the save flags have to be passed explicitly
    @SuppressWarnings("deprecation")
    public static int saveLayerCompat(Canvas canvas, float left, float top, float right,
                                      float bottom, int alpha) {
        int version = Build.VERSION.SDK_INT;
        if (version > 21) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        else {
			return canvas.saveLayerAlpha(left, top, right, bottom, alpha,
					Canvas.ALL_SAVE_FLAG);
        }
    }
}
