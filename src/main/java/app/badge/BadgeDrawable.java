package app.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dot drawn on the top right corner of an anchor view. BadgeUtils attaches it to the anchor's
 * overlay, or as the foreground of a custom parent.
 */
public class BadgeDrawable extends android.graphics.drawable.Drawable {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect badgeBounds = new Rect();
  private final float radius;
  private final BadgeState.State savedState;
  private FrameLayout customBadgeParent;

  private BadgeDrawable(Context context, BadgeState.State state) {
    savedState = state;
    radius = 4 * context.getResources().getDisplayMetrics().density;
    paint.setColor(Color.RED);
  }

  public static BadgeDrawable create(Context context, BadgeState.State state) {
    return new BadgeDrawable(context, state);
  }

  public FrameLayout getCustomBadgeParent() {
    return customBadgeParent;
  }

  public BadgeState.State getSavedState() {
    return savedState;
  }

  /**
   * Centres the dot on the anchor's top right corner and remembers the custom parent, which is
   * null when the badge goes on the anchor's overlay.
   */
  public void updateBadgeCoordinates(View anchorView, FrameLayout customBadgeParent) {
    this.customBadgeParent = customBadgeParent;
    Rect anchorRect = new Rect();
    anchorView.getDrawingRect(anchorRect);
    BadgeUtils.setRectFromCenter(badgeBounds, anchorRect.right, anchorRect.top, radius, radius);
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    if (!badgeBounds.isEmpty()) {
      canvas.drawCircle(badgeBounds.exactCenterX(), badgeBounds.exactCenterY(), radius, paint);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
