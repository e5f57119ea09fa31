/*
 * Wraps a security token in an anonymous SecurityContext that returns the token captured at
 * creation, null included, on every call.
 */
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

/**
 * Factory for {@link SecurityContext} implementations.
 *
 */
public class SecurityContexts {

	/**
	 * Creates a {@link SecurityContext} wrapping the given {@code securityToken}.
	 * @param securityToken the token to wrap.
	 * @return the security context containing the token.
	 */
	public static SecurityContext of(final ObjectCommunicatorImpl.SecurityToken securityToken) {
		return new SecurityContext() {
			@Override
			public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
				return securityToken;
			}
		};
	}

}
