/*
 * Base Swing editor for message validation options, with two grouped radio buttons choosing a
 * mode. The general mode enables the any-order, ignore-missing and ignore-extra check boxes; the
 * ignore-after mode enables the namespace and name text fields. setValue loads the controls from a
 * MessageValidateAction, stopEditing writes them back, and X_enableRadioGroups keeps the enabled
 * state in step with the selected mode. The constructor attaches no listeners, so subclasses call
 * setListeners to make check box and text edits fire editor-changed events and radio changes
 * refresh the enabled controls.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.message;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.tags.TagDataStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class AbstractContainerValidateComponent extends FieldActionComponent implements ActionListener {
	protected final JRadioButton m_jrbGeneral= new JRadioButton(GHMessages.AbstractContainerValidateComponent_0);
	protected final JCheckBox m_jcbAnyOrder= new JCheckBox(GHMessages.AbstractContainerValidateComponent_acceptAnyOrder);
	protected final JCheckBox m_jcbIgnoreNonPresent= new JCheckBox(GHMessages.AbstractContainerValidateComponent_ignoreMissingFieldInMsg);
	protected final JCheckBox m_jcbIgnoreExtra= new JCheckBox(GHMessages.AbstractContainerValidateComponent_ignoreExtraFieldinMsg);
	
	protected final JRadioButton m_jrbIgnoreAfter= new JRadioButton(GHMessages.AbstractContainerValidateComponent_1);
	
	protected final JLabel m_jlbNamespaceURI= new JLabel(GHMessages.AbstractContainerValidateComponent_2);
	protected final JTextField m_ttfNamespaceURI= new JTextField();
	
	protected final JLabel m_jlbName= new JLabel(GHMessages.AbstractContainerValidateComponent_3);
	protected final JTextField m_ttfName= new JTextField();
	
	public AbstractContainerValidateComponent(FieldAction fieldAction, TagDataStore tagDataStore) {
		super(fieldAction, tagDataStore);
		
		// Grouping makes the two radio buttons mutually exclusive, so after setValue exactly one
		// mode is selected.
		ButtonGroup bg= new ButtonGroup();
		bg.add(m_jrbGeneral);
		bg.add(m_jrbIgnoreAfter);
	}
	
	protected void setValue(FieldAction fieldAction) {
		final MessageValidateAction mva= (MessageValidateAction) fieldAction;
		m_jcbAnyOrder.setSelected(mva.isAnyFieldOrder());
		m_jcbIgnoreNonPresent.setSelected(mva.isIgnoreNonPresentFields());
		m_jcbIgnoreExtra.setSelected(mva.isIgnoreExtraFields());
		
		m_ttfNamespaceURI.setText(mva.getIgnoreAfterNamespace());
		m_ttfName.setText(mva.getIgnoreAfterName());
		// Ignore-after mode is chosen when either value is non-null, including an empty string,
		// since stopEditing stores the field text, possibly "", in that mode.
		if ((mva.getIgnoreAfterName()==null)&&(mva.getIgnoreAfterNamespace()==null)) {
			m_jrbGeneral.setSelected(true);
		} else {
			m_jrbIgnoreAfter.setSelected(true);
		}
		X_enableRadioGroups();
	}

	/**
	 * @see com.talnoro.fieldactions.FieldActionComponent#stopEditing()
	 */
	@Override
	public boolean stopEditing() {
		final MessageValidateAction action= (MessageValidateAction) getFieldAction();
		if ( action!=null ) {
			final boolean isGeneralSelected= m_jrbGeneral.isSelected();
			// Options of the unselected mode are cleared to false or null, so a later setValue
			// sees both ignore-after values null and reopens in general mode.
			action.setAnyFieldOrder(isGeneralSelected ? m_jcbAnyOrder.isSelected() : false);
			action.setIgnoreNonPresentFields(isGeneralSelected ? m_jcbIgnoreNonPresent.isSelected() : false);
			action.setIgnoreExtraFields(isGeneralSelected ? m_jcbIgnoreExtra.isSelected() : false);
			action.setIgnoreAfterNamespace(!isGeneralSelected ? m_ttfNamespaceURI.getText() : null);
			action.setIgnoreAfterName(!isGeneralSelected ? m_ttfName.getText() : null);
		}
		// Always reports success; no input is rejected.
		return  true;
	}

	@Override
	public void cancelEditing() {
		return;
	}

	@Override
	public boolean isEditing() {
		return false;
	}
	
	protected void setListeners() {
		addListener(m_jcbAnyOrder);
		addListener(m_jcbIgnoreNonPresent);
		addListener(m_jcbIgnoreExtra);
		
		addDocumentListener(m_ttfNamespaceURI.getDocument());
		addDocumentListener(m_ttfName.getDocument());
		
		// The radio buttons refresh the enabled state and fire an editor-changed event, since
		// switching mode changes what stopEditing stores.
		m_jrbGeneral.addActionListener(this);
		m_jrbIgnoreAfter.addActionListener(this);
	}
	
	protected final void addListener(final AbstractButton button) {
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEditorChanged();
			}
		});
	}
	
	protected final void addDocumentListener(final Document document) {
		// All three document callbacks fire the event, so typing, deleting and attribute changes
		// each count as an edit.
		document.addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				fireEditorChanged();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				fireEditorChanged();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				fireEditorChanged();
			}
		});
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		X_enableRadioGroups();
		fireEditorChanged();
	}
	
	private void X_enableRadioGroups() {
		final boolean isGeneralSelected= m_jrbGeneral.isSelected();
		m_jcbAnyOrder.setEnabled(isGeneralSelected);
		m_jcbIgnoreExtra.setEnabled(isGeneralSelected);
		m_jcbIgnoreNonPresent.setEnabled(isGeneralSelected);
		m_jlbNamespaceURI.setEnabled(!isGeneralSelected);
		m_ttfNamespaceURI.setEnabled(!isGeneralSelected);
		m_jlbName.setEnabled(!isGeneralSelected);
		m_ttfName.setEnabled(!isGeneralSelected);
	}
}
