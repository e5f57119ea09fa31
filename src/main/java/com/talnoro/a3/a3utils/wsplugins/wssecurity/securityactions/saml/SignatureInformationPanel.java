/*
 * Collects the settings for signing a SAML Assertion: a checkbox that turns signing on, an
 * include-public-key option, a signature algorithm and a private key picked from a keystore. The
 * sign checkbox gates the rest through the setEnabled override, copyTo writes the settings into an
 * Assertion only when signing is on, and setAssertion loads them back when the assertion names a
 * keystore.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.AlgorithmSelectionPanel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.action.saml.Assertion;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The SignatureInformationPanel allows the user to enter information used
 * to sign an assertion.
 */
public class SignatureInformationPanel extends JPanel
{
	private JCheckBox                   signAssertionCB;
	private JCheckBox                   includePublicKeyCB;
	private KeySelectionPanel           keyStorePanel;
	private AlgorithmSelectionPanel		algorithmPanel;
	
	public SignatureInformationPanel(ObservableMap contextInfo)
	{
		initUI(contextInfo);
	}

	private void initUI(ObservableMap contextInfo)
	{
		this.signAssertionCB = new JCheckBox(GHMessages.SignatureInformationPanel_signAssert);
		// Each toggle reapplies setEnabled(true), so the other controls enable or disable to
		// follow the checkbox.
		this.signAssertionCB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setEnabled(true);
			}});

    	includePublicKeyCB = new JCheckBox(GHMessages.SignatureInformationPanel_includePubKey);
    	algorithmPanel = new AlgorithmSelectionPanel(SecurityUtils.Usage.AsymmetricSignature);
		if(contextInfo != null) {
			// The key selection panel takes the authentication manager stored in the context map
			// under "authenticationManager" and offers private keys.
			keyStorePanel = new KeySelectionPanel((AuthenticationManager) contextInfo.get("authenticationManager"), KeyType.Private, false); //$NON-NLS-1$
		}

		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5 }, 
				{ 5, 
			TableLayout.PREFERRED, 5, 
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 5, 
			TableLayout.PREFERRED, 5
} }; 
		this.setLayout(new TableLayout(size));

		// A single content column; the four controls go on rows 1, 3, 5 and 7 with 5-pixel gaps
		// between.
		int r = 1;		
		this.add(this.signAssertionCB,     "1," + r);r += 2;		
		this.add(this.includePublicKeyCB,     "1," + r);r += 2;
		this.add(this.algorithmPanel, "1," + r); r += 2;
		if(this.keyStorePanel != null) {
			this.add(this.keyStorePanel,     "1," + r);
		}

	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.signAssertionCB.setEnabled(enabled);
		// The sign checkbox follows the requested state so it can always be ticked again, while
		// everything else is enabled only when the request is true and the box is ticked; the
		// titled borders are rebuilt each call so their look matches that state.
		enabled = this.signAssertionCB.isSelected() && enabled;
		super.setEnabled(enabled);
		this.algorithmPanel.setEnabled(enabled);
		this.algorithmPanel.setBorder(BorderFactory.createCompoundBorder(SwingFactory.createTitledBorder(GHMessages.SignatureInformationPanel_algorithm, enabled), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		if(this.keyStorePanel != null) {
			this.keyStorePanel.setEnabled(enabled);
			this.keyStorePanel.setBorder(BorderFactory.createCompoundBorder(SwingFactory.createTitledBorder(GHMessages.SignatureInformationPanel_certInfo, enabled), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		}

		this.includePublicKeyCB.setEnabled(enabled);

	}

	public boolean isSignAssertionSelected()
	{
		return this.signAssertionCB.isSelected();
	}

	public void copyTo(Assertion assertion)
	{
		// When signing is off or the panel is disabled, the assertion's signing fields are left as
		// they were.
		if(signAssertionCB.isSelected() && signAssertionCB.isEnabled())
		{
			assertion.setIncludePublicKey( includePublicKeyCB.isSelected() );
			assertion.setSignatureAlgorithm( algorithmPanel.getAlgorithmIndex() );
			if(this.keyStorePanel != null) {
				assertion.setKeystoreName( this.keyStorePanel.getKeyStore() );
				assertion.setKeystoreAlias( this.keyStorePanel.getAlias() );
				assertion.setKeystoreAliasPassword( this.keyStorePanel.getPassword() );
			}
		}
	}
	
	public void setAssertion(Assertion assertion)
	{
		// A non-null keystore name is what marks the assertion as signed; otherwise the controls
		// are left unchanged.
		if(assertion.getKeystoreName() != null) {
			this.signAssertionCB.setSelected(true);
			this.setEnabled(true);
			this.includePublicKeyCB.setSelected( assertion.isIncludePublicKey() );
			if(this.keyStorePanel != null) {
				this.keyStorePanel.setKeyStore( assertion.getKeystoreName() );
				this.keyStorePanel.setAlias( assertion.getKeystoreAlias() );
				this.keyStorePanel.setPassword( assertion.getKeystoreAliasPassword() );
			}
			this.algorithmPanel.setAlgorithm(SecurityUtils.findSignatureAlgorithm(assertion.getSignatureAlgorithm(), new boolean[] { false }));
		}
	}

	public void clear()
	{
		this.signAssertionCB.setSelected(false);
		this.includePublicKeyCB.setSelected(false);
		this.algorithmPanel.clear();
		if(this.keyStorePanel != null) {
			this.keyStorePanel.clear();
		}
	}
}
