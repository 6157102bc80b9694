/*
 * Checks that a quoted comma stays inside its token, that an empty field gives an empty token and
 * that doubled quotes become one quote.
 */
package com.mitebex.foundation.utility;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LineTokenizerTest {

    @Test
    public void keepsQuotedCommasInsideOneToken() {
        assertArrayEquals(new String[] {"Doe, J", "x", "", "say \"hi\""},
                new LineTokenizer().getTokens("\"Doe, J\",x,,\"say \"\"hi\"\"\""));
    }
}
