package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

/**
 * Declares the security token of a communication context.
 */
public interface SecurityContext {

	/**
	 * Gets the security token of this context.
	 * @return the security token.
	 */
	ObjectCommunicatorImpl.SecurityToken getSecurityToken();

}
