package com.talnoro.a3.a3utils;

/**
 *  A simple immutable wrapper that separates the header
 *  of a message from the body.
 */
public interface Envelope<T> {
	/**
	 * Either part may be null.
	 */
	T getHeader();
	T getBody();
}
