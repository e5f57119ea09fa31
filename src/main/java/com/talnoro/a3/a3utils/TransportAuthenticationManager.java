package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

/**
 * Contract for transport definitions that allow for an authentication manager 
 * to be set. 
 * 
 *
 */
public interface TransportAuthenticationManager {

    /**
     * Set the authentication manager for the transport definition
     * 
     * @param authenticationManager
     */
	void setAuthenticationManager(AuthenticationManager authenticationManager);
	
    /**
     * Get the authentication manager for the transport definition
     * 
     * @return authentication manager
     */
	AuthenticationManager getAuthenticationManager();
	
}
