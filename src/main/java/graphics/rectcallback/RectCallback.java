/*
 * Callback that receives a RectF.
 */
package graphics.rectcallback;

import android.graphics.RectF;

public interface RectCallback {
    public void onRect(RectF rect);
}
