/*
 * Checked exception for transport manager failures, built from a message or a cause.
 */
package com.talnoro.a3.a3utils;

public class TransportManagerException extends Exception {
	public TransportManagerException(String msg) {
		super(msg);
	}
	
	public TransportManagerException(Throwable cause) {
		super(cause);
	}
}
