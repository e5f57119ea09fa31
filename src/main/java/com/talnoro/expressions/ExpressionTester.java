/*
 * Abstracts an expression language so callers can validate an expression, test whether data
 * matches it, or extract the first or a chosen numbered match, with results returned as Result
 * objects.
 */
package com.talnoro.expressions;

import com.talnoro.stringparser.Result;

public interface ExpressionTester {

	/** @return a result containing a specific instance of a matching subsection of the given data based on this expression */
	Result testExpression(String data, String expression, int instance);

	/** @return a result containing the first matching subsection of the given data based on this expression */
	Result testExpression(String data, String expression);

	/** @return whether the given expression is valid */
	boolean validateExpression(String expression);

	/** @return whether the given data matches considering this expression */
	boolean matches(String data, String expression);
}
