/*
 * Base Swing editor for message-container validation with two exclusive modes picked by radio
 * buttons: a general mode with four matching checkboxes, and an ignore-after mode with namespace
 * and name text fields. setValue loads a MessageValidateAction into the widgets and selects the
 * mode, setListeners wires every widget to fire editor-changed events, and stopEditing writes the
 * widgets back into the action. The widgets are protected and this class places none of them in a
 * layout, and setListeners is not called here, so notifications start only once a subclass calls
 * it. Enabling of the widgets follows the selected mode through X_enableRadioGroups.
 */
package com.talnoro.fieldactions.validate.message;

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

	/**
	 * General-mode radio button; the constructor groups it with m_jrbIgnoreAfter.
	 */
	protected final JRadioButton		m_jrbGeneral						= new JRadioButton(GHMessages.AbstractContainerValidateComponent_0);
	protected final JCheckBox			m_jcbAnyOrder						=
		new JCheckBox(GHMessages.AbstractContainerValidateComponent_acceptAnyOrder);
	protected final JCheckBox			m_jcbFuzzyMatchDuplicates			=
		new JCheckBox(GHMessages.AbstractContainerValidateComponent_fuzzMatchDuplicates);
	protected final JCheckBox			m_jcbIgnoreNonPresent				=
		new JCheckBox(GHMessages.AbstractContainerValidateComponent_ignoreMissingFieldInMsg);
	protected final JCheckBox			m_jcbIgnoreExtra					=
		new JCheckBox(GHMessages.AbstractContainerValidateComponent_ignoreExtraFieldinMsg);
	protected final JRadioButton		m_jrbIgnoreAfter					= new JRadioButton(GHMessages.AbstractContainerValidateComponent_1);

	/**
	 * Namespace and name inputs for ignore-after mode, enabled only while that mode is selected.
	 */
	protected final JLabel				m_jlbNamespaceURI					= new JLabel(GHMessages.AbstractContainerValidateComponent_2);
	protected final JTextField			m_ttfNamespaceURI					= new JTextField();
	protected final JLabel				m_jlbName							= new JLabel(GHMessages.AbstractContainerValidateComponent_3);
	protected final JTextField			m_ttfName							= new JTextField();

	public AbstractContainerValidateComponent(FieldAction fieldAction, TagDataStore tagDataStore) {
		super(fieldAction, tagDataStore);
		
		// The group keeps at most one of the two modes selected; neither is selected until
		// setValue runs.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_jrbGeneral);
		bg.add(m_jrbIgnoreAfter);
	}
	
	protected void setValue(FieldAction fieldAction) {
		MessageValidateAction mva = (MessageValidateAction) fieldAction;
		m_jcbAnyOrder.setSelected(mva.isAnyFieldOrder());
		m_jcbFuzzyMatchDuplicates.setSelected(mva.isFuzzy());
		m_jcbIgnoreNonPresent.setSelected(mva.isIgnoreNonPresentFields());
		m_jcbIgnoreExtra.setSelected(mva.isIgnoreExtraFields());
		
		m_ttfNamespaceURI.setText(mva.getIgnoreAfterNamespace());
		m_ttfName.setText(mva.getIgnoreAfterName());
	
		// Ignore-after mode is chosen when either value is non-null, including an empty string.
		if (mva.getIgnoreAfterName() == null && mva.getIgnoreAfterNamespace() == null) {
			m_jrbGeneral.setSelected(true);
		} else {
			m_jrbIgnoreAfter.setSelected(true);
		}
		
		// setSelected does not fire an ActionEvent, so enabling is synced here instead of through
		// actionPerformed.
		X_enableRadioGroups();
	}

	@Override
	public boolean stopEditing() {
		MessageValidateAction action = (MessageValidateAction) getFieldAction();

		if (action != null) {
			// Values of the inactive mode are cleared: general mode stores null namespace and
			// name, and ignore-after mode stores false for all four flags, so a later setValue
			// selects the same mode again.
			boolean isGeneralSelected = m_jrbGeneral.isSelected();
			action.setAnyFieldOrder(isGeneralSelected ? m_jcbAnyOrder.isSelected() : false);
			action.setFuzzy(isGeneralSelected ? m_jcbFuzzyMatchDuplicates.isSelected() : false);
			action.setIgnoreNonPresentFields(isGeneralSelected ? m_jcbIgnoreNonPresent.isSelected() : false);
			action.setIgnoreExtraFields(isGeneralSelected ? m_jcbIgnoreExtra.isSelected() : false);

			// In ignore-after mode empty text fields store empty strings rather than null, which
			// still reloads as ignore-after mode.
			action.setIgnoreAfterNamespace(!isGeneralSelected ? m_ttfNamespaceURI.getText() : null);
			action.setIgnoreAfterName(!isGeneralSelected ? m_ttfName.getText() : null);
		}

		// Returns true without calling the base stopEditing, also when no action is set.
		return true;
	}

	protected void setListeners() {
		addListener(m_jcbAnyOrder);
		addListener(m_jcbFuzzyMatchDuplicates);
		addListener(m_jcbIgnoreNonPresent);
		addListener(m_jcbIgnoreExtra);
		// Document listeners fire on every insert, remove or attribute change, so each keystroke
		// raises an editor change.
		addDocumentListener(m_ttfNamespaceURI.getDocument());
		addDocumentListener(m_ttfName.getDocument());
		
		// Radio buttons toggle widget enabling and fire an editor change, since switching mode
		// changes what stopEditing stores.
		m_jrbGeneral.addActionListener(this);
		// The radio buttons use this class's actionPerformed rather than addListener, so they also
		// update enabling.
		m_jrbIgnoreAfter.addActionListener(this);
	}
	
	/**
	 * Final so subclasses can wire their own buttons the same way but cannot change the behaviour.
	 */
	protected final void addListener(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEditorChanged();
			}
		});
	}

	private final void addDocumentListener(Document document) {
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

	/**
	 * Does nothing: edited widget values stay as they are and the action changes only through
	 * stopEditing.
	 */
	@Override
	public void cancelEditing() {
		
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Enabling is updated before the change event, so listeners see widgets matching the new
		// mode.
		X_enableRadioGroups();
		fireEditorChanged();
	}
	
	private void X_enableRadioGroups() {
		// General mode enables the four checkboxes and disables the namespace and name widgets,
		// and ignore-after mode does the reverse.
		boolean isGeneralSelected = m_jrbGeneral.isSelected();
		m_jcbAnyOrder.setEnabled(isGeneralSelected);
		m_jcbFuzzyMatchDuplicates.setEnabled(isGeneralSelected);
		m_jcbIgnoreExtra.setEnabled(isGeneralSelected);
		m_jcbIgnoreNonPresent.setEnabled(isGeneralSelected);
		m_jlbNamespaceURI.setEnabled(!isGeneralSelected);
		m_ttfNamespaceURI.setEnabled(!isGeneralSelected);
		m_jlbName.setEnabled(!isGeneralSelected);
		m_ttfName.setEnabled(!isGeneralSelected);
	}
	
}
