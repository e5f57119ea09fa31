/*
 * Answers java.net.Authenticator credential requests with one fixed username and password given at
 * construction.
 */
package com.talnoro.schema;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Handles basic authentication using the provided username and password
 * information.
 */
public class BasicAuthenticator extends Authenticator {
	private final String username;
	private final String password;
	
	/**
	 * @param username username to be used - may be null
	 * @param password password to be used - may be null
	 */
	public BasicAuthenticator(String username, String password) {
		// An empty username is stored as null, so isValid is false for both null and "".
		this.username = ((username != null) && ! username.isEmpty() ? username : null);
		this.password = password;
	}
	
	/**
	 * @return true if the authenticator is valid (i.e. it has a valid username)
	 */
	public boolean isValid() {
		return (username != null);
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// A null password is sent as an empty char array. Otherwise toCharArray gives a fresh
		// array on each request.
		return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
	}
}
