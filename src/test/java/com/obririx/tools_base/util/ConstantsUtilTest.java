/*
 * Checks ConstantsUtil's email and password validators at their boundaries, and checks the float
 * array text round trip.
 */
package com.obririx.tools_base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantsUtilTest {
    @Test
    public void emailNeedsUserDomainAndTopLevelDomain() {
        assertTrue(ConstantsUtil.isEmail("a.b+c@mail.example.com"));
        // A domain with no dot fails, and so does a one-letter top-level part.
        assertFalse(ConstantsUtil.isEmail("a@example"));
        assertFalse(ConstantsUtil.isEmail("a@example.c"));
        assertFalse(ConstantsUtil.isEmail("@example.com"));
        assertFalse(ConstantsUtil.isEmail(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersAndDigitsWithBoth() {
        assertTrue(ConstantsUtil.isPassword("abc123"));
        // Six and sixteen characters pass while five and seventeen fail, and both a letter and a
        // digit are needed.
        assertTrue(ConstantsUtil.isPassword("abcdefghijklmn12"));
        assertFalse(ConstantsUtil.isPassword("abc12"));
        assertFalse(ConstantsUtil.isPassword("abcdefghijklmn123"));
        assertFalse(ConstantsUtil.isPassword("abcdef"));
        assertFalse(ConstantsUtil.isPassword("123456"));
        // A character other than a letter or digit fails the check, even at a valid length.
        assertFalse(ConstantsUtil.isPassword("abc123!"));
        assertFalse(ConstantsUtil.isPassword(null));
    }

    @Test
    public void arraysGoToTextAndBack() {
        float[] gains = {1.5f, -2f, 0f};
        // Values are joined by commas without spaces, each written the way Java prints a float, so
        // -2f becomes -2.0.
        assertEquals("1.5,-2.0,0.0", ConstantsUtil.arrayToString(gains, 10));
        // A delta of 0 demands that the parsed floats equal the originals exactly.
        assertArrayEquals(gains, ConstantsUtil.stringToFloatArray(ConstantsUtil.arrayToString(gains, 10), 10), 0f);
    }
}
