// Stand-in for an obfuscated ConstraintLayout motion class (not served by any registry here): a
// spline of one attribute over time with two readings at time t: a(t), which PathTransform takes as
// the rotation angle, and b(t), which it takes for rotation, scale and offset. Each kind of spline
// supplies its own curve.
package androidx.constraintlayout.motion.widget;

public abstract class s_2 {
    public abstract float a(float time);

    public abstract float b(float time);
}
