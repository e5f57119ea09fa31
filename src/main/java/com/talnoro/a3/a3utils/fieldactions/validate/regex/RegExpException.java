/*
 * Checked exception that carries a regular expression error message for display.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.regex;

public class RegExpException extends Exception
{
	public RegExpException(String msg)
	{
		super(msg);
	}
}
