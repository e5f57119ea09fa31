/*
 * Holds one password and stores it in a Config under a key name, which defaults to "password".
 * saveState writes only the encrypted form produced by Password. restoreState decodes that form
 * back and falls back to an empty password when the entry is missing or cannot be decoded.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

class PasswordTokenModel implements TokenModel {
	private final String name;
	private String password;

	PasswordTokenModel() {
		this("password");
	}

	PasswordTokenModel(final String name) {
		this.name = name;
	}

	@Override
	public void saveState(final Config config) {
		final Password p = new Password();
		if (getPassword() != null) { // No password is not the same as an empty password.
			p.setPassword(getPassword());
			// The key is left unwritten when the password is null, so a later restore sees no
			// entry.
			config.set(name, p.getEncryptedPassword());
		}
	}

	@Override
	public void restoreState(final Config config) {
		// A missing key reads as "" here, not null.
		String p = config.getString(name, "");
		try {
			if (p != null) {
				p = new Password(p).getPassword();
			} else {
				p = "";
			}
		} catch (final UnknownAlgorithmException e) {
			p = "";
		} catch (final InvalidPasswordException e) {
			p = "";
		}
		setPassword(p);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
