/*
 * Checks that italics inside a list item or a table cell convert to underscore-wrapped text when
 * HTML is turned into wiki markup.
 */
package com.welsarix.jeditor.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WikiUtilsTest {
    @Test
    void italicsInListsAndTablesExportAsUnderscores() {
        // The image in the list item adds nothing to the expected text, so only the bullet and the
        // underscored word remain after trimming.
        assertEquals("* _x_", WikiUtils.htmlToWiki("<ul><li><i>x</i> <img src=\"http://h/a.png\"></li></ul>").trim());
        assertEquals("|_x_|", WikiUtils.htmlToWiki("<table><tr><td><em>x</em></td></tr></table>").trim());
    }
}
