/*
 * Parses a string into a Long in a given radix, returning null instead of throwing on empty input,
 * a lone or unknown sign, an invalid digit or overflow; a is the base-10 form.
 */
package i5;

class k_2 extends j_2 {
    public static final Long b(String string, int radix) {
        c5.i_2.e(string, "<this>");
        a_2.a(radix);
        int length = string.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char firstChar = string.charAt(0);
        // Characters below '0' (code 48) can only be a sign. Both '+' and '-' qualify, so a string
        // holding just one sign returns null.
        int compared = c5.i_2.f(firstChar, 48);
        long limit = -9223372036854775807L;
        int negative = 1;
        if (compared < 0) {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                // A negative result may reach Long.MIN_VALUE, while a positive one is capped at
                // -Long.MAX_VALUE so that it can be negated.
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                index = 1;
                negative = 0;
            }
        } else {
            negative = 0;
        }
        // the value is accumulated as a negative number so that Long.MIN_VALUE fits
        long result = 0L;
        // start with the limit for the largest radix; recomputed for the actual radix when first reached
        long limitBeforeMultiply = -256204778801521550L;
        for (; index < length; index++) {
            int digit = a_2.b(string.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            // Once result drops past the coarse bound, the exact bound limit / radix is computed a
            // single time. Passing that bound as well means the multiplication would overflow.
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -256204778801521550L) {
                    return null;
                }
                limitBeforeMultiply = limit / radix;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            long multiplied = result * radix;
            long digitValue = digit;
            // Tests multiplied - digitValue >= limit without doing the subtraction that could
            // overflow. For "9223372036854775808", after 18 digits result is -922337203685477580,
            // multiplied is -9223372036854775800 and limit + 8 is -9223372036854775799, so it
            // returns null. With a leading '-', the limit is Long.MIN_VALUE and the value fits.
            if (multiplied < limit + digitValue) {
                return null;
            }
            result = multiplied - digitValue;
        }
        // negative stays 1 only after a leading '-'. So "-12" returns the accumulated -12 as it
        // is, while "12" negates -12 to 12.
        return negative != 0 ? Long.valueOf(result) : Long.valueOf(-result);
    }

    public static Long a(String string) {
        c5.i_2.e(string, "<this>");
        return b(string, 10);
    }
}
