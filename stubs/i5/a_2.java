// Stand-in for an obfuscated kotlin.text part (char helpers): the radix check and the value of a
// digit, handed on to kotlin-stdlib's own.
package i5;

import kotlin.text.CharsKt;

public final class a_2 {
    private a_2() {}

    /** Throws IllegalArgumentException unless radix lies in 2..36; returns it. */
    public static int a(int radix) {
        return CharsKt.checkRadix(radix);
    }

    /** The value of the digit in the given radix, or -1 when it is not one. */
    public static int b(char c, int radix) {
        return CharsKt.digitOf(c, radix);
    }
}
