/*
 * Token model holding one password in memory. It stores the password in a Config entry, in the
 * encrypted form produced by Password, under a key name fixed at construction.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.TokenModel;
import com.talnoro.config.Config;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

public class PasswordTokenModel implements TokenModel {
	private final String name;
	private String password;

	public PasswordTokenModel() {
		// The default Config key name is "password".
		this("password");
	}

	PasswordTokenModel(final String name) {
		this.name = name;
	}
	
	@Override
	public void saveState(Config config) {
		Password password = new Password();
		// A null password writes nothing, so any existing entry in the Config is left as it was.
		if (getPassword() != null) {
			password.setPassword(getPassword());
			config.set(name, password.getEncryptedPassword());
		}
	}

	@Override
	public void restoreState(Config config) {
    	// A missing entry reads as empty. A stored value that Password cannot decode (unknown
    	// algorithm or invalid password) also becomes empty instead of raising an error.
    	String password = config.getString(name, "");
    	try {
    		if (password != null) {
    			password= new Password(password).getPassword();
    		} else {
    			password = "";
    		}
		} catch (UnknownAlgorithmException uae) {
			password = "";
		} catch (InvalidPasswordException e) {
			password = "";
		}
		setPassword(password);	
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
