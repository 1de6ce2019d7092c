/*
 * Plain JUnit tests, with no Robolectric, that hold c_2's results for fixed inputs to expected
 * values.
 */
package i5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelpersTest {
    @Test
    public void parsesALongOrGivesNull() {
        assertEquals(Long.valueOf(12), c_2.a("+12"));
        assertEquals(Long.valueOf(-12), c_2.a("-12"));
        // The test covers both ends of the long range and one past the top, which it expects as
        // null.
        assertEquals(Long.valueOf(Long.MIN_VALUE), c_2.a("-9223372036854775808"));
        assertEquals(Long.valueOf(Long.MAX_VALUE), c_2.a("9223372036854775807"));
        assertNull(c_2.a("9223372036854775808"));
        // A lone sign, an empty string and trailing letters are each expected to give null.
        assertNull(c_2.a("-"));
        assertNull(c_2.a(""));
        assertNull(c_2.a("1x"));
    }

    @Test
    public void replacesEveryMatch() {
        assertEquals("a-b-c", c_2.e("a.b.c", ".", "-", false, 0, null));
        assertEquals("-a-b-", c_2.e("ab", "", "-", false, 0, null));
        assertEquals("a-a", c_2.e("aXa", "x", "-", true, 0, null));
        // Bit 4 of the mask means ignoreCase was left at its default, false.
        assertEquals("aXa", c_2.e("aXa", "x", "-", true, 4, null));
    }

    @Test
    public void startsWithHonoursIgnoreCaseUnlessDefaulted() {
        assertTrue(c_2.g("Hello", "he", true, 0, null));
        // With mask 2 the same call is expected to give false, although true is passed.
        assertFalse(c_2.g("Hello", "he", true, 2, null));
        // A prefix longer than the text is expected to give false.
        assertFalse(c_2.g("He", "Hello", true, 0, null));
    }
}
