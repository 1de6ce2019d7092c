// Stand-in for an obfuscated ConstraintLayout motion class (not served by any registry here): a
// key-cycle curve of one attribute over time, read as b(t) at time t. Each kind of cycle supplies
// its own curve.
package androidx.constraintlayout.motion.widget;

public abstract class g_2 {
    public abstract float b(float time);
}
