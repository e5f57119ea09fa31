/*
 * Dialog for entering a qualified name as a namespace and a local name in two text fields. One
 * shared document listener re-checks the OK button on every edit, enabling it only while the local
 * name has non-whitespace text; the namespace may be left empty. setValue fills both fields from a
 * QName, and getValue builds a new QName from the trimmed field texts.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.xml.QName;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class QNameEditor extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	private JTextField nameField, namespaceField;

	public QNameEditor(Component parent) throws HeadlessException {
		super(parent, GHMessages.QNameEditor_qnameEditorTitle, 0, true);
		// The fields must exist before pack so the dialog is sized to them, and pack must run
		// before centring so the final size is used.
		initUI();
		pack();
		setLocationRelativeTo(parent);
	}

	private void initUI() {
		getContentPane().add(GeneralGUIUtils.createBannerPanel(
				GHMessages.QNameEditor_bodyFieldQualifiedName, GHMessages.QNameEditor_bannerText), "North");

		JPanel panel = new JPanel(new TableLayout(new double[][] { {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
				{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5} }));
		nameField = new JTextField();
		namespaceField = new JTextField();
		panel.add(new JLabel(GHMessages.QNameEditor_namespaceLabel), "1,1");
		panel.add(namespaceField, "3,1");
		panel.add(new JLabel(GHMessages.QNameEditor_localNameLabel), "1,3");
		panel.add(nameField, "3,3");

		// All three callbacks re-check, so typing, deleting and pasting all keep the OK button in
		// step.
		DocumentListener listener = new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				setOKButtonState();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				setOKButtonState();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setOKButtonState();
			}
		};
		nameField.getDocument().addDocumentListener(listener);
		namespaceField.getDocument().addDocumentListener(listener);

		getContentPane().add(panel, "Center");

		// Sets the starting state: with both fields empty the OK button opens disabled.
		setOKButtonState();

		// Set focus to the namespace field when the dialog is opened.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				namespaceField.requestFocus();
			}
		});
	}

	private void setOKButtonState() {
		// isNotBlank treats whitespace-only text as empty, so a name of three spaces keeps OK
		// disabled.
		getOKButton().setEnabled(StringUtils.isNotBlank(nameField.getText()));
	}

	public void setValue(QName qname) {
		// Setting the text fires the document listeners, so OK is updated to match the given local
		// name.
		nameField.setText(qname.getLocalName());
		namespaceField.setText(qname.getNamespace());
	}

	public QName getValue() {
		// Trimming here keeps surrounding spaces out of the QName, e.g. " item " becomes "item";
		// the namespace is the first argument.
		return new QName(namespaceField.getText().trim(), nameField.getText().trim());
	}
}
