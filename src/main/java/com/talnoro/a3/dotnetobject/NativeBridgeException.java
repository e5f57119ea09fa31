package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Used to indicate that there was a problem with the native bridge.
 */
public class NativeBridgeException extends Exception {
	public NativeBridgeException() {
		super(GHMessages.NativeBridgeException_unKnownErr);
	}

	/**
	 * Only this constructor logs a warning, so errors reported by the bridge with a message are
	 * recorded.
	 */
	public NativeBridgeException(String s) {
		super(s);
		LoggerFactory.getLogger(getClass().getName()).log(Level.WARNING, "Constructed NativeBridgeException: " + s);
	}

	public NativeBridgeException(String msg, Throwable thr) {
		super(msg, thr);
	}
}
