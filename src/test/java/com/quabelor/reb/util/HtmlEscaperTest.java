/*
 * Checks HtmlEscaper built from allowed tags and allowed tag-attribute pairs. Allowed markup
 * passes through while other tags and special characters are escaped, attributes not in the pairs
 * are dropped, and line breaks between tags are removed.
 */
package com.quabelor.reb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlEscaperTest {

    @Test
    public void keepsAllowedTagsAndEscapesTheRest() {
        HtmlEscaper escaper = HtmlEscaper.create(new String[] {"b"}, new String[0][]);

        assertEquals("<b>x &amp; y</b>&lt;script&gt;alert(1)&lt;/script&gt;",
                escaper.escape("<b>x & y</b><script>alert(1)</script>"));
    }

    @Test
    public void dropsAttributesThatAreNotAllowed() {
        HtmlEscaper escaper = HtmlEscaper.create(new String[] {"a"}, new String[][] {{"a", "href"}});

        assertEquals("<a href=\"http://example.org\">link</a>",
                escaper.escape("<a href=\"http://example.org\" onclick=\"steal()\">link</a>"));
    }

    @Test
    public void removesLineBreaksOnlyBetweenTagsThatMayFollowEachOther() {
        HtmlEscaper escaper = HtmlEscaper.create(new String[] {"table", "tr", "td"}, new String[0][]);

        // The breaks between the table, tr and td tags disappear, while the one inside the cell
        // text between "a" and "b" stays.
        assertEquals("<table><tr><td>a\nb</td></tr></table>",
                escaper.escape("<table>\n<tr>\n<td>a\nb</td>\n</tr>\n</table>"));
    }
}
