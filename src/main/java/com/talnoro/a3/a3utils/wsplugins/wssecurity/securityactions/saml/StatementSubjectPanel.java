/*
 * Edits the subject of a SAML statement in three stacked sections: a name identifier (name,
 * qualifier, format and an include-public-key box), a pair of lists that split confirmation
 * methods into available and used, and a key selection panel for the public certificate.
 * setStatement clears the panel and then loads a SubjectStatement into the widgets. saveTo writes
 * the widget contents back onto a statement the caller supplies, and validateUI reports problems
 * in a message box. Small update helpers keep the arrow buttons, the box and the certificate panel
 * enabled in step with each other. Confirmation data is held as a DOM element and edited as text
 * in a separate XML dialog.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor.XmlEditorDialog;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.NameIdentifier;
import com.talnoro.wsSecurity.action.saml.SAMLUtils;
import com.talnoro.wsSecurity.action.saml.SubjectStatement;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A panel for editing the subject part of a SAML statement.
 */
public class StatementSubjectPanel extends JPanel {
	private static final String RIGHT_ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/right.png"; //$NON-NLS-1$
	private static final String LEFT_ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/left.png"; //$NON-NLS-1$
	
	/**
	 * Text shown in the XML dialog when no confirmation data is held: an empty
	 * SubjectConfirmationData element in the SAML 1.0 assertion namespace. Its only child is
	 * whitespace text, so it passes the one-element-child check in validateUI.
	 */
	private static final String DEFAULT_CONF_DATA =
			  "<SubjectConfirmationData xmlns=\"urn:oasis:names:tc:SAML:1.0:assertion\">\n" + //$NON-NLS-1$
			  "\t\n" + //$NON-NLS-1$
			  "</SubjectConfirmationData>"; //$NON-NLS-1$

	private ScrollingTagAwareTextField m_nameField;
	private ScrollingTagAwareTextField m_qualifierField;
	private JComboBox m_formatCB;
	
	private JCheckBox m_includePublicKey;
	private KeySelectionPanel m_certificatePanel;
	
	private JList m_availableList;
	private JList m_usedList;
	
	private JButton m_toUsedButton;
	private JButton m_toAvailableButton;
	private JButton m_editConfirmationButton;
	
	/**
	 * Parsed confirmation data, where null means none. The XML dialog and setStatement set it,
	 * clear resets it, and saveTo writes it out as is.
	 */
	private Element m_confirmationData = null;

	public StatementSubjectPanel(final TagDataStore tagDataStore, final ObservableMap contextInfo) {
		X_initUI(tagDataStore, contextInfo);
	}

	/**
	 * The name identifier section must be built before the confirmation section.
	 * X_createConfirmationPanel calls X_resetLists, which enables or disables m_includePublicKey,
	 * so that box must already exist. The key panel gets the authentication manager stored under
	 * "authenticationManager" in contextInfo and lists public keys.
	 */
	private void X_initUI(final TagDataStore tagDataStore, final ObservableMap contextInfo) {
	
		JPanel nameIdentifierPanel = X_createNameIdentifierPanel(tagDataStore);
		JPanel confirmationPanel = X_createConfirmationPanel();
		m_certificatePanel = new KeySelectionPanel((AuthenticationManager) contextInfo.get("authenticationManager"), KeyType.Public, false); //$NON-NLS-1$
		m_certificatePanel.setBorder(BorderFactory.createCompoundBorder(
											BorderFactory.createTitledBorder(GHMessages.StatementSubjectPanel_certInfo),
											BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	
		// In TableLayout, -2 means preferred size and -1 means fill. The single column takes its
		// preferred width, and the confirmation section in row 3 takes any extra height while rows
		// 1 and 5 stay at preferred height.
		double[][] size = { 	{	5D, 	-2D, 	5D	},
								{	5D,		-2D,	5D,		-1D,	5D,		-2D,	5D	}};

		setLayout(new TableLayout(size));
		setBorder(BorderFactory.createTitledBorder(GHMessages.StatementSubjectPanel_subjectInfo));	
		
		add(nameIdentifierPanel, "1,1"); //$NON-NLS-1$
		add(confirmationPanel, "1,3"); //$NON-NLS-1$
		add(m_certificatePanel, "1,5"); //$NON-NLS-1$
	}
	
	private JPanel X_createNameIdentifierPanel(final TagDataStore tagDataStore) {
		m_nameField = new ScrollingTagAwareTextField(tagDataStore);
		m_qualifierField = new ScrollingTagAwareTextField(tagDataStore);
		m_formatCB = new JComboBox();
		// The empty first entry stands for no format, and clear selects it through index 0. Every
		// other entry is an enum constant name, so saveTo can rebuild the constant with
		// Format.valueOf.
		m_formatCB.addItem(""); //$NON-NLS-1$
		for(NameIdentifier.Format format : NameIdentifier.Format.values()) {
			m_formatCB.addItem(format.name());
		}
		m_includePublicKey = new JCheckBox(GHMessages.StatementSubjectPanel_includePubKey);
		// Checking or unchecking the box enables or disables the certificate panel. The box itself
		// is enabled only while the used list holds at least one method.
		m_includePublicKey.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_updateCertificatePanelState();
			}
		});
		
		double[][] size = { 	{	5D, 	-2D, 	5D, 	-1D,	5D		},
								{	5D,		-2D,	5D,		-2D,	5D,		-2D,	5D,		-2D,	5D		}};
		JPanel panel = new JPanel(new TableLayout(size));
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.StatementSubjectPanel_nameID));
		panel.add(new JLabel(GHMessages.StatementSubjectPanel_name), "1,1" ); //$NON-NLS-1$
		panel.add(m_nameField, "3,1"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.StatementSubjectPanel_qualifier), "1,3" ); //$NON-NLS-1$
		panel.add(m_qualifierField, "3,3"); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.StatementSubjectPanel_format), "1,5" ); //$NON-NLS-1$
		panel.add(m_formatCB, "3,5"); //$NON-NLS-1$
		panel.add(m_includePublicKey, "3,7"); //$NON-NLS-1$
		
		return panel;
	}
	
	private JPanel X_createConfirmationPanel() {
		m_availableList = new JList(new DefaultListModel());
		// The row count equals the number of confirmation methods, so either list can show every
		// method without scrolling.
		m_availableList.setVisibleRowCount(SubjectStatement.ConfirmationMethod.values().length);
		m_availableList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
			    // The buttons are refreshed only once a selection change has settled, not on each
			    // intermediate event during a drag.
			    if (!e.getValueIsAdjusting()) {
					X_updateListButtonStates();
				}
			}
		});
		JScrollPane sp1 = new JScrollPane(m_availableList);
        // The preferred width is fixed at a narrow 50 pixels while the preferred height is kept.
        // The fill columns of the layout then widen both lists equally.
        sp1.getViewport().setPreferredSize(new Dimension(50, sp1.getViewport().getPreferredSize().height));
		
		m_usedList = new JList(new DefaultListModel());
		m_usedList.setVisibleRowCount(SubjectStatement.ConfirmationMethod.values().length);
		m_usedList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
			    if (!e.getValueIsAdjusting()) {
					X_updateListButtonStates();
				}
			}
		});
		JScrollPane sp2 = new JScrollPane(m_usedList);
        sp2.getViewport().setPreferredSize(new Dimension(50, sp2.getViewport().getPreferredSize().height));
		
		m_toUsedButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", RIGHT_ICON)); //$NON-NLS-1$
		m_toUsedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_moveFromListToList(m_availableList, m_usedList);
			}
		});
		m_toAvailableButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", LEFT_ICON)); //$NON-NLS-1$
		m_toAvailableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_moveFromListToList(m_usedList, m_availableList);
			}
		});
		// This must run after both arrow buttons exist. Selecting the first available item fires
		// the selection listener, and X_updateListButtonStates reads both buttons.
		X_resetLists();
		
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		buttonPanel.add(m_toUsedButton);
		buttonPanel.add(m_toAvailableButton);
		
		m_editConfirmationButton = new JButton(GHMessages.StatementSubjectPanel_editConfirmData);
		m_editConfirmationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_editConfirmationData();
			}
		});
		
		// The two lists sit in fill columns on either side of a preferred-width button column. The
		// "3,3,c,c" constraint centres the arrow buttons in their cell.
		double[][] size = { 	{	5D, 	-1D, 	10D, 	-2D,	10D,	-1D,	5D		},
								{	5D,		-2D,	2D,		-2D,	5D,		-2D,	5D		}};
		JPanel panel = new JPanel(new TableLayout(size));
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.StatementSubjectPanel_confirmInfo));
		panel.add(new JLabel(GHMessages.StatementSubjectPanel_avaliable), "1,1" ); //$NON-NLS-1$
		panel.add(new JLabel(GHMessages.StatementSubjectPanel_used), "5,1" ); //$NON-NLS-1$
		panel.add(sp1, "1,3"); //$NON-NLS-1$
		panel.add(buttonPanel, "3,3,c,c"); //$NON-NLS-1$
		panel.add(sp2, "5,3"); //$NON-NLS-1$
		panel.add(m_editConfirmationButton, "1,5" ); //$NON-NLS-1$
		
		return panel;
	}
	
	/**
	 * Restores the starting state: every confirmation method is available, none is used, and the
	 * first available method is selected. Because the used list is now empty, the
	 * include-public-key box ends up disabled.
	 */
	private void X_resetLists() {
		((DefaultListModel)m_availableList.getModel()).removeAllElements(); 
		for(SubjectStatement.ConfirmationMethod method : SubjectStatement.ConfirmationMethod.values()) {
			((DefaultListModel)m_availableList.getModel()).addElement(method);
		}
		((DefaultListModel)m_usedList.getModel()).removeAllElements();
		
		m_availableList.setSelectedIndex(0);
		
		X_updateListButtonStates();
		X_updateIncludePublicKeyState();
	}
	
	/**
	 * Appends the selected value to the target list and selects it there, then removes it from the
	 * source list. GeneralGUIUtils.getIndexToSelectAfterDelete then picks a new source index from
	 * the reduced size and the old index. With no source selection, only the box state is
	 * refreshed. The arrow buttons update through the selection listeners, not here.
	 */
	private void X_moveFromListToList(JList from, JList to) {
		Object value = from.getSelectedValue();
		if(value != null) {
			((DefaultListModel)to.getModel()).addElement(value);
			to.setSelectedValue(value, true);
			DefaultListModel fromModel = (DefaultListModel) (from.getModel());
			// The index is read before removal, because after removeElement indexOf would return
			// -1.
			int index = fromModel.indexOf(value);
			fromModel.removeElement(value);
			index = GeneralGUIUtils.getIndexToSelectAfterDelete(fromModel.size(), index);
			from.setSelectedIndex(index);
		}
		
		X_updateIncludePublicKeyState();
	}
	
	private void X_updateIncludePublicKeyState() {
		m_includePublicKey.setEnabled(m_usedList.getModel().getSize() > 0);		
	}
	
	private void X_updateListButtonStates() {
		// Each arrow is enabled only while its source list has a selection. The right arrow moves
		// from available to used, the left arrow moves back.
		m_toAvailableButton.setEnabled(!m_usedList.isSelectionEmpty());
		m_toUsedButton.setEnabled(!m_availableList.isSelectionEmpty());
	}
	
	private void X_updateCertificatePanelState() {
        m_certificatePanel.setEnabled(m_includePublicKey.isSelected());
	}
	
	/**
	 * Opens the XML dialog, preloaded with the current data serialised to text, or with the
	 * template and a set caret when none is held. If serialisation fails, the user is asked
	 * whether to go on; any answer but Yes returns without opening the dialog. On confirm,
	 * non-blank text replaces m_confirmationData only if it parses. On a parse error the error is
	 * shown and the old value is kept. Cancelling or entering blank text changes nothing.
	 */
	private void X_editConfirmationData() {
		XmlEditorDialog dlg = new XmlEditorDialog(	SwingUtilities.getWindowAncestor(this),
													GHMessages.StatementSubjectPanel_confirmData,
													GHMessages.StatementSubjectPanel_enterConfimData);
		if(m_confirmationData != null) {
			try
			{
				dlg.setValue(SAMLUtils.elementToString(m_confirmationData));
			} catch (Exception e) {
				LoggerFactory.getLogger(StatementSubjectPanel.class.getName()).log(Level.DEBUG, e, "An error occurred parsing the Confirmation XML.", new Object[]{}); //$NON-NLS-1$
				if(JOptionPane.showConfirmDialog(
						this, 
						MessageFormat.format(GHMessages.StatementSubjectPanel_unableSerializeConfimData, e.getMessage()), 
						GHMessages.StatementSubjectPanel_error, 
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
		} else {
			dlg.setValue(DEFAULT_CONF_DATA);
			dlg.setCarotPosition(73);
		}
		dlg.setVisible(true);
		if(!dlg.wasCancelled()) {
			String txt = dlg.getValue();
			if(StringUtils.isNotBlank(txt)) {
				try
				{
					m_confirmationData = SAMLUtils.stringToElement(txt);
				} catch (Exception e)
				{
					// - cant parse data
					JOptionPane.showMessageDialog(
							this, 
							MessageFormat.format(GHMessages.StatementSubjectPanel_errorOccuredParseConfirmData, e.getMessage()), 
							GHMessages.StatementSubjectPanel_error, 
							JOptionPane.ERROR_MESSAGE);
					LoggerFactory.getLogger(StatementSubjectPanel.class.getName()).log(Level.DEBUG, e, "An error occurred parsing the Confirmation XML.", new Object[]{}); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Clears the contents of the panel.
	 */
	public void clear() {
		// The box is unchecked before X_resetLists and X_updateCertificatePanelState run. As a
		// result the certificate panel ends up disabled, and the box is disabled too because the
		// used list is emptied.
		m_includePublicKey.setSelected(false);
		m_certificatePanel.clear();
		m_formatCB.setSelectedIndex(0);
		m_nameField.setText(""); //$NON-NLS-1$
		m_qualifierField.setText(""); //$NON-NLS-1$
		m_confirmationData = null;
		X_resetLists();
		X_updateCertificatePanelState();
	}

	/**
	 * Settings this statement to the UI. Will implicitly clear the panel before
	 * attempting to set the data.
	 * @param value The statement, never null.
	 */
	public void setStatement(SubjectStatement value)  {
		clear();
		
		NameIdentifier name = value.getNameIdentifier();
		if(name != null) {
			m_nameField.setText(name.getName());
			m_qualifierField.setText(name.getQualifier());
			// The format is selected by its enum name so it matches a combo entry. A null format
			// selects null, which saveTo also reads as no format.
			m_formatCB.setSelectedItem(name.getFormat() == null ? null : name.getFormat().name());
		}
		// A keystore name on the statement is what marks the public key as included. The alias is
		// loaded together with it.
		String keyStoreName = value.getKeystoreName();
		if(keyStoreName != null) {
			m_includePublicKey.setSelected(true);
			m_certificatePanel.setKeyStore(value.getKeystoreName());
			m_certificatePanel.setAlias(value.getKeystoreAlias());
		} else {
			m_includePublicKey.setSelected(false);
		}
		// clear has already made every method available. Given methods are added to the used list
		// and then removed from the available list, so a used method is no longer offered. For
		// example, with {A} given out of {A, B}, used holds A and available holds B, which is
		// selected.
		Collection<SubjectStatement.ConfirmationMethod> methods = value.getConfirmationMethods();
		if(methods != null && methods.size() > 0) {
			for(SubjectStatement.ConfirmationMethod method : methods) {
				((DefaultListModel)m_usedList.getModel()).addElement(method);
			}
			m_usedList.setSelectedIndex(0);
			for(SubjectStatement.ConfirmationMethod method : SubjectStatement.ConfirmationMethod.values()) {
				if(methods.contains(method)) {
					((DefaultListModel)m_availableList.getModel()).removeElement(method); 
				}
			}
			if(m_availableList.getModel().getSize() > 0) {
				m_availableList.setSelectedIndex(0);
			}
		}
		// The confirmation data is taken as is, even if null. The final three calls bring the
		// buttons, the box and the certificate panel in line with the loaded values.
		m_confirmationData = value.getConfirmationData();
		X_updateListButtonStates();
		X_updateIncludePublicKeyState();
		X_updateCertificatePanelState();
	}
	
	public void saveTo(SubjectStatement statement) {
		statement.setConfirmationData(m_confirmationData);
		// Methods are written in used-list order, and only when at least one is used. Keystore
		// name and alias are written only while the box is checked.
		if(m_usedList.getModel().getSize() > 0) {
			Collection<SubjectStatement.ConfirmationMethod> methods = new ArrayList<SubjectStatement.ConfirmationMethod>();
			for(int i = 0; i < m_usedList.getModel().getSize(); i++) {
				methods.add((SubjectStatement.ConfirmationMethod) m_usedList.getModel().getElementAt(i));
			}
			statement.setConfirmationMethods(methods);
		}
		if(m_includePublicKey.isSelected()) {
			statement.setKeystoreAlias(m_certificatePanel.getAlias());
			statement.setKeystoreName(m_certificatePanel.getKeyStore());
		}
		NameIdentifier nameIdentifier = new NameIdentifier();
		// A null or empty selection becomes a null format. Any other item is an enum name and is
		// turned back into the constant with valueOf.
		nameIdentifier.setFormat((m_formatCB.getSelectedItem() == null || m_formatCB.getSelectedItem().equals("")) ? null : NameIdentifier.Format.valueOf((String) m_formatCB.getSelectedItem())); //$NON-NLS-1$
		// Name and qualifier are stored trimmed.
		nameIdentifier.setName(m_nameField.getText().trim());
		nameIdentifier.setQualifier(m_qualifierField.getText().trim());
		statement.setNameIdentifier(nameIdentifier);
	}

	/**
	 * Shows an error box and returns false at the first rule that fails. The name must be
	 * non-blank, and confirmation data, when present, may have at most one element child. Only
	 * Element nodes are counted, so whitespace text is ignored. The template counts zero elements
	 * and passes, while two sibling elements count two and fail.
	 */
	public boolean validateUI() {
		if(StringUtils.isBlank(m_nameField.getText().trim())) {
			JOptionPane.showMessageDialog(
					this,
					GHMessages.StatementSubjectPanel_mustSpecifyAttri,
					GHMessages.StatementSubjectPanel_error,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(m_confirmationData != null) {
			NodeList list = m_confirmationData.getChildNodes();
			int elementCount = 0;
			for(int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if(node instanceof Element) {
					elementCount++;
				}
			}
			if(elementCount > 1) {
				JOptionPane.showMessageDialog(
						this,
						GHMessages.StatementSubjectPanel_confirmDataMoreThanOneChild,
						GHMessages.StatementSubjectPanel_error,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
