/*
 * Static helpers that test a string against a regular expression and check an expression's syntax
 * ahead of use. Parser and pattern errors are turned into RegExpException with a formatted
 * message.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.stringparser.RegExStringParser;

import java.text.MessageFormat;
import java.text.ParseException;

import jregex.Pattern;
import jregex.PatternSyntaxException;

public class RegExpEngine
{
	public static boolean matches(String regularExpression, String actualValue) throws RegExpException
	{
		// A null value never matches, so no parser is built for it.
		if (actualValue == null)
		{
			return false;
		}

		RegExStringParser p = new RegExStringParser(actualValue);

		try
		{
			// Syntax errors found during matching surface as ParseException and are rethrown below
			// with the expression included.
			return p.matches(regularExpression);
		}
		catch (ParseException pe)
		{
			throw new RegExpException(MessageFormat.format(GHMessages.RegExpEngine_invalidRegExpException1, regularExpression, pe.getMessage()));
		}
	}

	public static void validate(String regularExpression) throws RegExpException
	{
		if (regularExpression==null || regularExpression.trim().equals(""))
		{
			throw new RegExpException(GHMessages.RegExpEngine_emptyRegExpException);
		}

		// Compiling with jregex only surfaces syntax errors; the resulting Pattern is discarded.
		getPattern(regularExpression);
	}

	private static Pattern getPattern(String regularExpression) throws RegExpException
	{
		try
		{
			Pattern p = new Pattern(regularExpression);
			return p;
		}
		catch (PatternSyntaxException e)
		{
			throw new RegExpException(MessageFormat.format(GHMessages.RegExpEngine_invalidRegExpException2, regularExpression, e.getMessage()));
		}
	}
}
