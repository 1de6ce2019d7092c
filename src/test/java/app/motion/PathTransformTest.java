package app.motion;

import static org.junit.Assert.assertArrayEquals;

import androidx.constraintlayout.motion.widget.s_2;

import org.junit.Test;

public class PathTransformTest {
    private static s_2 curve(final float a, final float b) {
        return new s_2() {
            @Override
            public float a(float time) {
                return a;
            }

            @Override
            public float b(float time) {
                return b;
            }
        };
    }

    @Test
    public void pathOffsetIsComputed() {
        PathTransform transform = new PathTransform();
        transform.applyOffset(curve(0, 3), curve(0, 4), 0.5f);
        transform.applyScale(curve(0, 2), null, 0.5f);
        float[] coords = {1, 2};
        // Scroll 0.75 maps to 0.5: the x scale adds 2 * 0.5, and no rotation is set.
        transform.transformPoint(0.75f, 0.5f, 10, 20, coords);
        assertArrayEquals(new float[] {5, 6}, coords, 1e-5f);

        // A rotation of one radian at a 90 degree angle moves the point by the entity's size.
        transform.reset();
        transform.applyRotation(curve(90, (float) Math.toDegrees(1)), 0.5f);
        coords = new float[] {1, 2};
        transform.transformPoint(0.75f, 0.75f, 10, 20, coords);
        assertArrayEquals(new float[] {1 - 5, 2 - 10}, coords, 1e-4f);
    }
}
