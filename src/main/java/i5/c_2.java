package i5;

/**
 * Public static entry points that forward each call unchanged to string helper classes in the
 * package, so code outside the package can reach them. The defaultsMask and marker arguments are
 * passed through as given. In the l_2 targets, a set mask bit replaces ignoreCase with false.
 */
public final class c_2 extends o_2 {
    public static String A(String string, String first, String second, int defaultsMask, Object marker) {
        return m_2.A(string, first, second, defaultsMask, marker);
    }

    public static CharSequence B(CharSequence sequence) {
        return m_2.B(sequence);
    }

    /**
     * Returns the base-10 value of string as a Long, or null when the string is empty, is a lone
     * sign, holds a non-digit or overflows.
     */
    public static Long a(String string) {
        return k_2.a(string);
    }

    /**
     * Bit 4 of defaultsMask makes the replacement case-sensitive whatever ignoreCase says.
     */
    public static String e(String string, String oldValue, String newValue, boolean ignoreCase, int defaultsMask, Object marker) {
        return l_2.e(string, oldValue, newValue, ignoreCase, defaultsMask, marker);
    }

    /**
     * Bit 2 of defaultsMask forces a case-sensitive prefix test.
     */
    public static boolean g(String string, String prefix, boolean ignoreCase, int defaultsMask, Object marker) {
        return l_2.g(string, prefix, ignoreCase, defaultsMask, marker);
    }

    public static String u(String string, String first, String second, int defaultsMask, Object marker) {
        return m_2.u(string, first, second, defaultsMask, marker);
    }

    public static String w(String string, char character, String second, int defaultsMask, Object marker) {
        return m_2.w(string, character, second, defaultsMask, marker);
    }

    public static String z(String string, char character, String second, int defaultsMask, Object marker) {
        return m_2.z(string, character, second, defaultsMask, marker);
    }
}
