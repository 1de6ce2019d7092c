/*
 * Holds a point's current rotation, scale and offset values and uses them in transformPoint to
 * move a point in place. The apply methods fill these fields from g_2 or s_2 objects at a given
 * time. Each apply method changes only the fields whose argument is non-null, so the other fields
 * keep their old values. reset zeroes every field except rotationAngle.
 */
package app.motion;

import androidx.constraintlayout.motion.widget.g_2;
import androidx.constraintlayout.motion.widget.s_2;

public class PathTransform {
    float rotation;
    float rotationAngle;
    float scaleX;
    float scaleY;
    float offsetX;
    float offsetY;

    public void transformPoint(float scrollX, float scrollY, int entityWidth, int entityHeight, float[] coords) {
        float originX = coords[0];
        float originY = coords[1];
        // Maps a 0 to 1 position onto -1 to 1 around the centre; for example, 0.75 gives 0.5 and
        // 0.5 gives 0.
        float normalizedX = (scrollX - 0.5f) * 2f;
        float normalizedY = (scrollY - 0.5f) * 2f;
        float baseX = originX + offsetX + scaleX * normalizedX;
        float baseY = originY + offsetY + scaleY * normalizedY;
        float angle = (float)Math.toRadians(rotationAngle);
        float rotationRadians = (float)Math.toRadians(rotation);

        double deltaX = -entityWidth * normalizedX;
        double deltaY = entityHeight * normalizedY;
        // The size term is turned by rotationAngle and then scaled by rotation in radians, so with
        // rotation 0 the result is just the base point.
        coords[0] = baseX + (float)(deltaX * Math.sin(angle) - Math.cos(angle) * deltaY) * rotationRadians;
        coords[1] = baseY + rotationRadians * (float)(entityWidth * normalizedX * Math.cos(angle) - deltaY * Math.sin(angle));
    }

    public void applyRotation(s_2 curve, float time) {
        if (curve != null) {
            rotation = curve.b(time);
            rotationAngle = curve.a(time);
        }
    }

    public void applyScaleKeys(g_2 xCurve, g_2 yCurve, float time) {
        // Returning early when both are null leaves both scales unchanged, which is what the
        // checks below would also do.
        if (xCurve == null && yCurve == null) {
            return;
        }

        if (xCurve != null) {
            scaleX = xCurve.b(time);
        }

        if (yCurve != null) {
            scaleY = yCurve.b(time);
        }
    }

    public void applyScale(s_2 xCurve, s_2 yCurve, float time) {
        if (xCurve != null) {
            scaleX = xCurve.b(time);
        }

        if (yCurve != null) {
            scaleY = yCurve.b(time);
        }
    }

    public void applyOffsetKeys(g_2 xCurve, g_2 yCurve, float time) {
        if (xCurve != null) {
            offsetX = xCurve.b(time);
        }

        if (yCurve != null) {
            offsetY = yCurve.b(time);
        }
    }

    public void applyOffset(s_2 xCurve, s_2 yCurve, float time) {
        if (xCurve != null) {
            offsetX = xCurve.b(time);
        }

        if (yCurve != null) {
            offsetY = yCurve.b(time);
        }
    }

    public void reset() {
        rotation = 0f;
        offsetY = 0f;
        offsetX = 0f;
        scaleY = 0f;
        scaleX = 0f;
    }

    public void applyRotationKeys(g_2 curve, float time) {
        if (curve != null) {
            rotation = curve.b(time);
        }
    }
}
