/*
 * Marks whether a key selection targets a private key or a public certificate.
 */
package com.talnoro.a3.a3utils.security;

public enum KeyType {
	Public,
	Private
}
