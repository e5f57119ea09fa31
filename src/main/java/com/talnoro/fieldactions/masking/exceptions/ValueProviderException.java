/*
 * Unchecked base exception for value-provider failures, carrying only a message.
 */
package com.talnoro.fieldactions.masking.exceptions;

public class ValueProviderException extends RuntimeException
{
	public ValueProviderException(String exception)
	{
		super(exception);
	}
}
