// Stand-in for an obfuscated kotlin.ranges helper, handed on to kotlin-stdlib's own.
package f5;

import kotlin.ranges.RangesKt;

public final class d_2 {
    private d_2() {}

    /** The value, or minimum when the value is smaller. */
    public static int a(int value, int minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }
}
