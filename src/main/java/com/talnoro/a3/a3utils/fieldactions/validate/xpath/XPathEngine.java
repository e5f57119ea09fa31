/*
 * Static helpers used by XPathAction: matches evaluates an expression against text through
 * StringParser, and validate runs the check done before evaluation.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.xpath;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.stringparser.StringParser;

import java.text.ParseException;

/**
 * A minimal XPath implementation based on StringParser.
 */
public class XPathEngine {

    protected static boolean matches(String p_expression, String text) throws XPathException {
        if (text == null || text.length() == 0) {
            return false;
        }

        // A new parser in XPATH2 mode is built on every call, so no parser state is shared between
        // calls.
        StringParser sp = new StringParser(StringParser.XPATH2);
        sp.setContents(text);

        try {
            return sp.matches(p_expression);
         } catch (ParseException e) {
             // Wrapping keeps callers to one checked exception type while keeping the parser's
             // message.
             throw new XPathException(e.getMessage());
        }
    }

    protected static void validate(String p_expression) throws XPathException {
        // Only rejects null or blank expressions
        if (p_expression == null || p_expression.trim().equals("")){
            throw new XPathException(GHMessages.XPathEngine_xpathInvalidException);
        }
    }
}
