/*
 * Pairs each signature key source with the string stored for it, and converts such a string back
 * into its constant.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity;

/**
 * 	The type of signature key source - this defines where the signature key will
 * come from.
 */
public enum SignatureKeySourceType {

	KEYSTORE("keystore"), USERNAME("username"), SAML("saml"), SYMMETRIC_KEY("symmetricKey");

	private String m_externalName;

	SignatureKeySourceType(String externalName) {

		m_externalName = externalName;

	}

	public String getExternalName() {

		return m_externalName;

	}

	/**
	 * Matching is exact and case-sensitive: a null string, or any string not in the list, gives
	 * null rather than an exception, so callers must handle the null.
	 */
	public static SignatureKeySourceType getFromExternalName(String external) {

		if (external == null) {

			return null;

		}
		else if (external.equals("keystore")) {

			return KEYSTORE;

		}
		else if (external.equals("username")) {

			return USERNAME;

		}
		else if (external.equals("saml")) {

			return SAML;

		}
		else if (external.equals("symmetricKey")) {

			return SYMMETRIC_KEY;

		}

		return null;

	}

}
