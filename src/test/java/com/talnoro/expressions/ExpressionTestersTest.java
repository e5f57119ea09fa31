/*
 * Checks the regular expression and XPath testers through the shared ExpressionTester interface:
 * each test builds a tester, runs testExpression, matches or validateExpression on small inputs,
 * and asserts the returned text or the matched flag.
 */
package com.talnoro.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExpressionTestersTest {

    @Test
    void regularExpressionFindsInstancesAndRejectsBadPatterns() {
        ExpressionTester tester = new RegularExpressionTester();
        assertEquals("42", tester.testExpression("a42 b7", "\\d+").get());
        // The third argument picks the occurrence, counted from 1: in "a42 b7" the first run of
        // digits is 42 and the second is 7.
        assertEquals("7", tester.testExpression("a42 b7", "\\d+", 2).get());
        assertTrue(tester.matches("abc", "a.c"));
        assertFalse(tester.validateExpression("(unclosed"));
        assertFalse(tester.testExpression("abc", "(unclosed").matched());
    }

    @Test
    void xpathSelectsFromXml() {
        ExpressionTester tester = new XPathExpressionTester();
        String xml = "<order><item>pen</item><item>ink</item></order>";
        assertEquals("pen", tester.testExpression(xml, "/order/item[1]/text()").get());
        assertTrue(tester.validateExpression("/order/item"));
        assertFalse(tester.testExpression("not xml", "/order").matched());
    }
}
