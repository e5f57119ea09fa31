/*
 * Radio-button panel for choosing where a signing key comes from: a keystore, a username token, a
 * SAML token or a typed symmetric key. The username and SAML options each pair with a combo box
 * listing the names passed in. All four buttons share one ButtonGroup, so exactly one option is
 * active, and keystore is the default. getModel and setModel copy the whole selection into or out
 * of a SignatureKeySourceModel.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SignatureKeySourceModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SignatureTokenUI.RadioButtonChanger;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BaseSignatureKeySourcePanel extends JPanel {
	private final JRadioButton jrbKeystore = new JRadioButton(GHMessages.SignatureTokenUI_keystore);
	private final JRadioButton jrbUsername = new JRadioButton(GHMessages.SignatureTokenUI_usernameToken);
	private final JRadioButton jrbSAML = new JRadioButton(GHMessages.SignatureTokenUI_samlAssertToken);
	private final JRadioButton jrbSymmetricKey = new JRadioButton(GHMessages.SignatureTokenUI_symmetricKey);

	private final JComboBox<String> jcbUsername;
	private final JComboBox<String> jcbSAML;
	private final JTextField jtaSymmetricKey = new JTextField(20);
	
	/**
	 * The name lists are read once here; the panel never reloads them later.
	 */
	public BaseSignatureKeySourcePanel(Iterable<String> usernames, Iterable<String> samls) {
		jcbUsername = X_initialiseComboBox(usernames);
		jcbSAML = X_initialiseComboBox(samls);
		
		X_layoutPanel();
		
		// Default to keystore option
		jrbKeystore.setSelected(true);
		// With no names to choose from, an option is disabled, so only keystore or symmetric key
		// can then be picked.
		if (jcbUsername.getModel().getSize() == 0) {
			jrbUsername.setEnabled(false);
		}
		
		if (jcbSAML.getModel().getSize() == 0) {
			jrbSAML.setEnabled(false);
		}
	}
	
	public void setType(SignatureKeySourceType type) {
		// A null type falls back to KEYSTORE.
		type = type == null ? SignatureKeySourceType.KEYSTORE : type;
		
		switch (type) {
			case KEYSTORE:
				jrbKeystore.setSelected(true);
				break;
			case USERNAME:
				// If the list is empty, the request is ignored and the option that was selected
				// before stays selected.
				if (jcbUsername.getModel().getSize() != 0) {
					jrbUsername.setSelected(true);
				}
				break;
			case SAML:
				if (jcbSAML.getModel().getSize() != 0) {
					jrbSAML.setSelected(true);
				}
				break;
			case SYMMETRIC_KEY:
				jrbSymmetricKey.setSelected(true);
				break;
		}
	}
	
	/**
	 * Checks the options in a fixed order and treats keystore as the fallback when none of the
	 * others is selected.
	 */
	public SignatureKeySourceType getType() {
		if (jrbUsername.isSelected()) {
			return SignatureKeySourceType.USERNAME;
		} else if (jrbSAML.isSelected()) {		
			return SignatureKeySourceType.SAML;
		} else if (jrbSymmetricKey.isSelected()) {		
			return SignatureKeySourceType.SYMMETRIC_KEY;
		}
		// Reading the type as KEYSTORE also empties the symmetric key field. getModel reads the
		// type before the key, so a keystore model always carries an empty key.
		jtaSymmetricKey.setText("");
		return SignatureKeySourceType.KEYSTORE;
	}
	
	public void setUsername(String username) {
		jcbUsername.setSelectedItem(username);
	}
		

	public String getUsername() {
		// An empty selection comes back as the text "null".
		return String.valueOf(jcbUsername.getSelectedItem());
	}
		
	public void setSAML(String saml) {
		jcbSAML.setSelectedItem(saml);
	}
		

	public String getSAML() {
		return String.valueOf(jcbSAML.getSelectedItem());
	}
	
	public String getSymmetricKey() {
		return String.valueOf(jtaSymmetricKey.getText());
	}
	
	/**
	 * The same listener is added to all four options, so it hears every change of source type.
	 */
	public void addListener(ActionListener listener) {
		jrbKeystore.addActionListener(listener);
		jrbUsername.addActionListener(listener);
		jrbSAML.addActionListener(listener);
		jrbSymmetricKey.addActionListener(listener);
	}
	

	private void X_layoutPanel() {
		double[][] sizes = new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{
				TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED
			}
		};
		setLayout(new TableLayout(sizes));
		
		// The group makes the four buttons mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(jrbKeystore);
		bg.add(jrbUsername);
		bg.add(jrbSAML);
		bg.add(jrbSymmetricKey);
		
		// Buttons sit in column 0 and their inputs in column 2; columns 1 and 3, and the odd rows,
		// are 5-pixel gaps.
		add(jrbKeystore, "0, 0");
		add(jrbUsername, "0, 2");
		add(jcbUsername, "2, 2");
		add(jrbSAML, "0, 4");
		add(jcbSAML, "2, 4");
		add(jrbSymmetricKey, "0, 6");
		add(jtaSymmetricKey, "2, 6");
		
		RadioButtonChanger.install(jrbUsername, jcbUsername);
		RadioButtonChanger.install(jrbSAML, jcbSAML);
	}
	
	/**
	 * Builds a non-editable combo box over the given names; the first name added becomes the
	 * initial selection.
	 */
	private JComboBox<String> X_initialiseComboBox(Iterable<String> userNames) {
		DefaultComboBoxModel<String> dcbm = new DefaultComboBoxModel<String>();
		for (String userName : userNames) {
			dcbm.addElement(userName);
		}
		
		return new JComboBox<String>(dcbm);
	}

	/**
	 * Built from the getters, so a disabled option's combo box still contributes its current
	 * value.
	 */
	public SignatureKeySourceModel getModel() {
		SignatureKeySourceModel model = new SignatureKeySourceModel();
		
		model.setType(getType());
		model.setUsername(getUsername());
		model.setSAML(getSAML());
		model.setSymmetricKey(getSymmetricKey());
		
		return model;
	}

	
	public void setModel(SignatureKeySourceModel model) {
		// The type is applied first, and then only the field that belongs to it is copied across;
		// the other fields keep their current values.
		setType(model.getType());
		SignatureKeySourceType type = model.getType();
		switch (type) {
		case USERNAME:
			setUsername(model.getUsername());
			break;
		case SAML:
			setSAML(model.getSAML());
			break;
		case SYMMETRIC_KEY:
			setSymmetricKey(model.getSymmetricKey());
			break;
		case KEYSTORE:
			break;
		default:
			break;		
		}
	}


	private void setSymmetricKey(String symmetricKey) {
		jtaSymmetricKey.setText(symmetricKey);
	}
}
