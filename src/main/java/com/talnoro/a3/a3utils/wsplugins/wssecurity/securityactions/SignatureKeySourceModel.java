/*
 * Holds how a signature key is sourced: a source type, a username, a SAML string and a symmetric key. It persists
 * them to a Config under fixed keys. Because the keys are fixed, each Config holds at most one
 * such model. The type starts as KEYSTORE and falls back to KEYSTORE when saving a null type.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.config.Config;

public class SignatureKeySourceModel implements TokenModel {
	private SignatureKeySourceType type = SignatureKeySourceType.KEYSTORE;
	private String username;
	private String SAML;
	private String symmetricKey;


	@Override
	public void saveState(final Config config) {
		// The type is stored by its external name, which restoreState maps back through
		// getFromExternalName.
		config.set(
				"signatureKeySourceType",
				getType() == null ? SignatureKeySourceType.KEYSTORE.getExternalName() : getType().getExternalName()
		);

		config.set("signatureKeySourceUsername", getUsername());
		config.set("signatureKeySourceSAML", getSAML());
		config.set("signatureKeySourceSymmetricKey", getSymmetricKey());
	}

	@Override
	public void restoreState(final Config config) {
		// A Config with no stored type restores as KEYSTORE, matching the save-side fallback.
		setType(SignatureKeySourceType.getFromExternalName(config.getString("signatureKeySourceType", SignatureKeySourceType.KEYSTORE.getExternalName())));
		// Username and SAML are read without defaults, unlike the type.
		setUsername(config.getString("signatureKeySourceUsername"));
		setSAML(config.getString("signatureKeySourceSAML"));
		setSymmetricKey(config.getString("signatureKeySourceSymmetricKey"));
	}

	public SignatureKeySourceType getType() {
		return type;
	}

	public void setType(final SignatureKeySourceType type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getSAML() {
		return SAML;
	}

	public void setSAML(final String sAML) {
		SAML = sAML;
	}

	public String getSymmetricKey() {
		return symmetricKey;
	}

	public void setSymmetricKey(final String symmetricKey) {
		this.symmetricKey = symmetricKey;
	}
}
