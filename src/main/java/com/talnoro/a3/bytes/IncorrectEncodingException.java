/*
 * Reports an encoding that cannot be used; the encoding name passed in becomes the exception
 * message.
 */
package com.talnoro.a3.bytes;

import com.talnoro.utils.throwable.GHException;

public class IncorrectEncodingException extends GHException {

	private static final long serialVersionUID = 1L;

	public IncorrectEncodingException(final String encoding) {
	   super(encoding);
	}

}
