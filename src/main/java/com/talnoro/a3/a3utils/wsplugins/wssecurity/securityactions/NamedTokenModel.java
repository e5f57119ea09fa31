/*
 * Token model extended with a readable, changeable name.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

public interface NamedTokenModel extends TokenModel {
	public String getName();

	public void setName(String name);
}
