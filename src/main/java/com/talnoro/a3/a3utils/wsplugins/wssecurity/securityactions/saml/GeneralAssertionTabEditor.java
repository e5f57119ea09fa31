/*
 * Builds the general tab of the SAML assertion editor from four controls laid out in a table: an
 * issuer field, a minor version combo, a validity period panel and a signature information panel.
 * The minor version choice drives the signature panel, which is enabled only when "1" is chosen.
 * setAssertion fills the controls from an assertion or resets them on null, and copyTo writes them
 * back. validateUI reports a blank issuer and then defers to the validity panel.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.action.saml.Assertion;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class GeneralAssertionTabEditor extends AbstractAssertionTabEditor {
	private ScrollingTagAwareTextField m_issuerField;
	private JComboBox m_minorVersionCB;
	private ValidityPeriodPanel m_validityPanel;
	private SignatureInformationPanel m_signaturePanel;

	public GeneralAssertionTabEditor(TagDataStore tagDataStore, ObservableMap contextInfo) {
		super(tagDataStore, contextInfo, GHMessages.GeneralAssertionTabEditor_TabName);
		X_initUI();
	}

	private void X_initUI() {
		m_issuerField = new ScrollingTagAwareTextField(getTagDataStore());
		m_minorVersionCB = X_createminorVersionControl();
		m_validityPanel = X_createValidityPanel();
		m_validityPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.GeneralAssertionTabEditor_validPeriod));
		m_signaturePanel = X_createSignaturePanel();

		// The columns are padding, label, padding, stretching field, padding. The rows alternate
		// 5-pixel gaps with preferred-height rows, and the two sub-panels span columns 1 to 3.
		getPanel().setLayout(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));
		getPanel().add(new JLabel(GHMessages.GeneralAssertionTabEditor_issuer), "1,1");
		getPanel().add(m_issuerField, "3,1");
		getPanel().add(new JLabel(GHMessages.GeneralAssertionTabEditor_minorVersion), "1,3");
		getPanel().add(m_minorVersionCB, "3,3");
		getPanel().add(m_validityPanel, "1,5,3,5");
		getPanel().add(m_signaturePanel, "1,7,3,7");

		// Applies the starting state. The first item added to the combo, "0", is already selected,
		// so the signature panel starts disabled.
		X_minorVersionChanged();
	}

	@Override
	public Component getComponent() {
		// Each call wraps the base component in a new scroll pane.
		JScrollPane sp = new JScrollPane(super.getComponent());
		return sp;
	}

	private ValidityPeriodPanel X_createValidityPanel() {
		ValidityPeriodPanel vp = new ValidityPeriodPanel(getTagDataStore());
		return vp;
	}

	private SignatureInformationPanel X_createSignaturePanel() {
		SignatureInformationPanel sp = new SignatureInformationPanel(getContextInfo());
		return sp;
	}

	private JComboBox X_createminorVersionControl() {
		JComboBox cb = new JComboBox();
		cb.addItem("0"); //$NON-NLS-1$
		cb.addItem("1"); //$NON-NLS-1$
		// The listener is registered after both items are added, so it cannot run before
		// m_signaturePanel exists. The starting state comes from the explicit call in X_initUI.
		cb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_minorVersionChanged();
			}
		});
		return cb;
	}

	private void X_minorVersionChanged() {
		// Any choice other than "0" enables the signature panel. The border is rebuilt so its
		// title also shows the enabled state.
		boolean enabled = !m_minorVersionCB.getSelectedItem().toString().equals("0"); //$NON-NLS-1$
		m_signaturePanel.setEnabled(enabled);
		m_signaturePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.GeneralAssertionTabEditor_signInfo, enabled));
	}

	private int X_getMinorVersion() {
		String s = m_minorVersionCB.getSelectedItem().toString();
		try {
			// The combo holds only "0" and "1", so parsing yields 0 or 1.
			return Integer.parseInt(s);
		} catch (NumberFormatException ignored) {
			// cannot occur
			return 0;
		}
	}

	@Override
	public void copyTo(Assertion a) {
		a.setIssuer(m_issuerField.getText().trim());
		a.setMinorVersion(X_getMinorVersion());
		a.setValidityPeriod(m_validityPanel.getValidityPeriod());
		m_signaturePanel.copyTo(a);
	}

	@Override
	public void setAssertion(Assertion a) {
		if (a == null) {
			m_issuerField.setText(""); //$NON-NLS-1$
			m_minorVersionCB.setSelectedIndex(0);
			m_validityPanel.clear();
			m_signaturePanel.clear();
		} else {
			m_issuerField.setText(a.getIssuer());
			// The version is matched as text against the combo items. A value other than 0 or 1 is
			// not in the list, so the earlier selection stays.
			m_minorVersionCB.setSelectedItem(String.valueOf(a.getMinorVersion()));
			m_validityPanel.setValidityPeriod(a.getValidityPeriod());
			m_signaturePanel.setAssertion(a);
		}
		// Runs last, after the signature panel has been cleared or loaded, so its enabled state
		// and border follow the final combo selection.
		X_minorVersionChanged();
	}

	@Override
	public void validateUI(final ProblemsModel model) {
		// An issuer of only whitespace counts as missing. This adds a problem to the model and
		// does not stop copyTo, which stores the trimmed text.
		if (StringUtils.isBlank(m_issuerField.getText().trim())) {
			model.addProblem(new SimpleProblem(GHMessages.GeneralAssertionTabEditor_noSpecifiedIssuer, 0, GHMessages.GeneralAssertionTabEditor_samlAssert, GHMessages.GeneralAssertionTabEditor_ProblemType));
		}

		m_validityPanel.validateUI(model);
	}
}
