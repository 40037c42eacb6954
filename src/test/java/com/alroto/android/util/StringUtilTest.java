/*
 * Checks the title shrinks by the overflow, 20 characters to 15 counting the three dots, and 0
 * leaves it unchanged.
 */
package com.alroto.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void titleIsCutByTheOverflowWithAnEllipsis() {
        assertEquals("A Very Long ...", StringUtil.getTitleWithEllipse("A Very Long Movie Tt", 5));
        assertEquals("Short", StringUtil.getTitleWithEllipse("Short", 0));
    }
}
