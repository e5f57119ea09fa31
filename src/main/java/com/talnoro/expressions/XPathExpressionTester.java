/*
 * Implements ExpressionTester for XPath 2.0 queries by building a fresh StringParser over the data
 * in its XPath2.0 Query mode for each call.
 */
package com.talnoro.expressions;

import com.talnoro.stringparser.Result;
import com.talnoro.stringparser.StringParser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class XPathExpressionTester implements ExpressionTester {

	@Override
	public Result testExpression(String data, String expression, int instance) {
		// Failures are logged as a warning with a null message and the exception attached, then
		// reported as no match, so the exception never reaches the caller.
		try {
			StringParser parser = new StringParser(data, "XPath2.0 Query");
			return parser.parseString(expression, instance);
		} catch (Exception e) {
                        Logger.getLogger(XPathExpressionTester.class.getName()).log(Level.WARNING, null, e);
			return Result.noMatch();
		}
	}

	@Override
	public Result testExpression(String data, String expression) {
		try {
			StringParser parser = new StringParser(data, "XPath2.0 Query");
			return parser.parseString(expression);
		} catch (Exception e) {
                        Logger.getLogger(XPathExpressionTester.class.getName()).log(Level.WARNING, null, e);
			return Result.noMatch();
		}
	}

	@Override
	public boolean validateExpression(String expression) {
		// Validation only checks the expression; unlike the other methods it catches nothing and
		// logs nothing.
		return StringParser.isValidExpression("XPath2.0 Query", expression);
	}

	@Override
	public boolean matches(String data, String expression) {
		try {
			StringParser parser = new StringParser(data, "XPath2.0 Query");
			return parser.matches(expression);
		} catch (Exception e) {
                        Logger.getLogger(XPathExpressionTester.class.getName()).log(Level.WARNING, null, e);
			return false;
		}
	}

}
