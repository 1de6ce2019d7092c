// Stand-in for an obfuscated kotlin.jvm.internal.Intrinsics, handed on to kotlin-stdlib's own.
package c5;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    private i_2() {}

    /** Throws NullPointerException when the parameter named paramName is null. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Throws NullPointerException when the value of the named expression is null. */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static int f(int a, int b) {
        return Intrinsics.compare(a, b);
    }
}
