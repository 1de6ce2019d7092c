/*
 * String helpers for region matching, prefix testing and replacing every occurrence of a
 * substring, each with optional case-insensitivity. e and g are the entry points that c_2 forwards
 * to: they clear ignoreCase when their defaultsMask bit is set, then call d and f.
 */
package i5;

class l_2 extends k_2 {
    public static final boolean c(String string, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        c5.i_2.e(string, "<this>");
        c5.i_2.e(other, "other");
        // The overload without a boolean handles the case-sensitive path; the one taking
        // ignoreCase handles the other.
        return !ignoreCase ? string.regionMatches(thisOffset, other, otherOffset, length) : string.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static final String d(String string, String oldValue, String newValue, boolean ignoreCase) {
        c5.i_2.e(string, "<this>");
        c5.i_2.e(oldValue, "oldValue");
        c5.i_2.e(newValue, "newValue");
        int start = 0;
        int occurrence = m_2.j(string, oldValue, 0, ignoreCase);
        // With no match, the original string itself is returned.
        if (occurrence < 0) {
            return string;
        }
        int length = oldValue.length();
        int step = f5.d_2.a(length, 1);
        // Sized for a single replacement. A negative value means the int sum overflowed and is
        // reported as OutOfMemoryError; the builder still grows as needed for further matches.
        int capacity = string.length() - length + newValue.length();
        if (capacity < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder builder = new StringBuilder(capacity);
        do {
            // Copies the text between the previous match end and this match, then the replacement.
            // Replacing "X" with "--" in "aXbXc" with matches at 1 and 3 builds "a--", then
            // "a--b--", and the final tail append adds "c".
            builder = builder.append(string, start, occurrence).append(newValue);
            start = occurrence + length;
            // A match at or past the end of the string ends the loop before another search is
            // made.
            if (occurrence >= string.length()) {
                break;
            }
            occurrence = m_2.j(string, oldValue, occurrence + step, ignoreCase);
        } while (occurrence > 0);
        String result = builder.append(string, start, string.length()).toString();
        c5.i_2.d(result, "stringBuilder.append(this, i, length).toString()");
        return result;
    }

    public static final boolean f(String string, String prefix, boolean ignoreCase) {
        c5.i_2.e(string, "<this>");
        c5.i_2.e(prefix, "prefix");
        if (!ignoreCase) {
            return string.startsWith(prefix);
        }
        // Compares prefix.length() characters from the start of both strings; a prefix longer than
        // string makes regionMatches return false.
        return c(string, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static String e(String string, String oldValue, String newValue, boolean ignoreCase, int defaultsMask, Object marker) {
        return d(string, oldValue, newValue, (defaultsMask & 4) != 0 ? false : ignoreCase);
    }

    public static boolean g(String string, String prefix, boolean ignoreCase, int defaultsMask, Object marker) {
        return f(string, prefix, (defaultsMask & 2) != 0 ? false : ignoreCase);
    }
}
