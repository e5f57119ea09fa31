/*
 * Implements ExpressionTester for regular expressions by passing every call to a fresh
 * StringParser built over the data in its Regular Expression mode.
 */
package com.talnoro.expressions;

import com.talnoro.stringparser.Result;
import com.talnoro.stringparser.StringParser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RegularExpressionTester implements ExpressionTester {

	private static final Logger LOGGER = Logger.getLogger(RegularExpressionTester.class.getName());

	@Override
	public Result testExpression(String data, String expression, int instance) {
		// Any exception from building or running the parser is logged and reported as no match,
		// so callers cannot tell an error apart from data that simply does not match.
		try {
			StringParser parser = new StringParser(data, "Regular Expression");
			return parser.parseString(expression, instance);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Regular expression test failed", e);
			return Result.noMatch();
		}
	}

	@Override
	public Result testExpression(String data, String expression) {
		try {
			StringParser parser = new StringParser(data, "Regular Expression");
			return parser.parseString(expression);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Regular expression test failed", e);
			return Result.noMatch();
		}
	}

	@Override
	public boolean validateExpression(String expression) {
		return StringParser.isValidExpression("Regular Expression", expression);
	}

	@Override
	public boolean matches(String data, String expression) {
		try {
			StringParser parser = new StringParser(data, "Regular Expression");
			return parser.matches(expression);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Regular expression test failed", e);
			return false;
		}
	}
}
