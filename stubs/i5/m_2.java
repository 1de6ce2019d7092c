// Stand-in for an obfuscated kotlin.text part (the general string helpers), handed on to
// kotlin-stdlib's StringsKt. The five-argument forms take a mask whose bit 4 means "the third
// argument was left out": the text is then returned whole when the delimiter is missing. Which
// substring helper each short name was is not told by any caller; they are read as substringAfter
// (u), substringAfterLast (w), substringBefore (z, A), and B as trim.
package i5;

import kotlin.text.StringsKt;

class m_2 extends l_2 {
    public static int j(String string, String other, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(string, other, startIndex, ignoreCase);
    }

    public static String u(String string, String delimiter, String missing, int defaultsMask, Object marker) {
        return StringsKt.substringAfter(string, delimiter, (defaultsMask & 4) != 0 ? string : missing);
    }

    public static String w(String string, char delimiter, String missing, int defaultsMask, Object marker) {
        return StringsKt.substringAfterLast(string, delimiter, (defaultsMask & 4) != 0 ? string : missing);
    }

    public static String z(String string, char delimiter, String missing, int defaultsMask, Object marker) {
        return StringsKt.substringBefore(string, delimiter, (defaultsMask & 4) != 0 ? string : missing);
    }

    public static String A(String string, String delimiter, String missing, int defaultsMask, Object marker) {
        return StringsKt.substringBefore(string, delimiter, (defaultsMask & 4) != 0 ? string : missing);
    }

    public static CharSequence B(CharSequence sequence) {
        return StringsKt.trim(sequence);
    }
}
