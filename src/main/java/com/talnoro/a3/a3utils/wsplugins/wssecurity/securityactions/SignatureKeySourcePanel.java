/*
 * Builds the signature key-source selector by wrapping the base panel with a Swing border. Both
 * factory methods construct the panel from the username and SAML token names, then set its border.
 * The titled variant adds an inner padding of borderSize pixels on every side; for example, 5
 * gives 5-pixel padding all round.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.BaseSignatureKeySourcePanel;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

class SignatureKeySourcePanel extends BaseSignatureKeySourcePanel{

	public SignatureKeySourcePanel(Iterable<String> usernames, Iterable<String> samls) {
		super(usernames, samls);
	}

	public static SignatureKeySourcePanel createWithTitledBorder(Iterable<String> usernames, Iterable<String> samls, String title, int borderSize) {
		return createWithBorder(usernames, samls,
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(borderSize, borderSize, borderSize, borderSize)));
	}

	public static SignatureKeySourcePanel createWithBorder(Iterable<String> usernames, Iterable<String> samls, Border border) {
		SignatureKeySourcePanel sksp = new SignatureKeySourcePanel(usernames, samls);
		sksp.setBorder(border);
		return sksp;
	}
}
