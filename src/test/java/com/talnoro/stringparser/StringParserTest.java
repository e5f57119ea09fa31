/*
 * Exercises StringParser in its regular expression and XPath 2 modes: whether an expression
 * matches, picking the nth match or a capture group, what a miss returns, and how malformed
 * expressions or contents are rejected.
 */
package com.talnoro.stringparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class StringParserTest {

    @Test
    void regularExpressionMatchAndMiss() throws Exception {
        // The text to search is passed to the constructor here; the XPath test supplies it later
        // through setContents.
        StringParser p = new StringParser("P1Y2M3D id=17 id=23", StringParser.REG_EX);
        assertTrue(p.matches("id=\\d+"));
        // The second argument picks the match by position starting at 1: the text has two id=
        // matches, and 2 picks id=23.
        assertEquals("id=23", p.parseString("id=\\d+", 2).get());
        // The form with two numbers picks a match and then a capture group and returns plain text:
        // first match, group 1 gives 17.
        assertEquals("17", p.parseString("id=([0-9]+)", 1, 1));
        // The first place where digits run into an M is 2M, so group 1 is 2.
        assertEquals("2", p.parseString("([0-9]*)M", 1, 1));

        assertFalse(p.matches("zzz"));
        // Only two matches exist, so asking for a third is a miss.
        assertFalse(p.parseString("id=\\d+", 3).matched());
        // A miss still returns a result object, whose getAsStringOrElse gives back the fallback.
        assertEquals("", p.parseString("zzz").getAsStringOrElse(""));
        // The form with two numbers returns null on a miss.
        assertNull(p.parseString("([0-9]*)W", 1, 1));

        // The regular expression parser throws ParseException for a malformed pattern, while
        // isValidExpression reports false instead.
        assertThrows(ParseException.class, () -> new RegExStringParser("x").matches("(unclosed"));
        assertFalse(StringParser.isValidExpression(StringParser.REG_EX, "(unclosed"));
    }

    @Test
    void xpathMatchAndMiss() throws Exception {
        StringParser p = new StringParser(StringParser.XPATH2);
        p.setContents("<order><item>a</item><item>b</item></order>");
        assertTrue(p.matches("/order/item"));
        // Position 2 picks the second item element, whose text is b.
        assertEquals("b", p.parseString("/order/item", 2).get());
        // A numeric XPath result comes back as text: two items give 2.
        assertEquals("2", p.parseString("count(//item)").get());

        assertFalse(p.matches("/order/none"));
        assertFalse(p.parseString("/order/item", 3).matched());
        // In this mode a miss is equal to the NO_MATCH_FOUND constant.
        assertEquals(StringParser.NO_MATCH_FOUND, p.parseString("//none"));

        // Contents that are not well-formed XML also cause a ParseException.
        assertThrows(ParseException.class, () -> new StringParser("<a>", StringParser.XPATH2).matches("/a"));
        assertFalse(StringParser.isValidExpression(StringParser.XPATH2, "/a["));
    }

    @Test
    void xpathQueryOfTheDocumentRootGivesItsText() throws Exception {
        StringParser p = new StringParser(StringParser.XPATH2);
        p.setContents("<order><item>a</item><item>b</item></order>");
        // The string value of the document root joins the text of every descendant in order: a and
        // b give ab.
        assertEquals("ab", p.parseString("/").get());
    }
}
