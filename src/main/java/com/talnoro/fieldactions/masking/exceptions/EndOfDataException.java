/*
 * Unchecked value-provider exception that always carries the fixed message EndOfDataException.
 */
package com.talnoro.fieldactions.masking.exceptions;

public class EndOfDataException extends ValueProviderException
{
	public EndOfDataException()
	{
		super("EndOfDataException");
	}
}
