/*
 * Swing editor for ElementValidateAction. It adds three mutually exclusive radio buttons for the
 * name-matching mode to the inherited any-order, ignore-non-present and ignore-extra check boxes.
 * The constructor builds the panel, loads the action's state into the controls, and only then
 * attaches change listeners. stopEditing writes the selected radio back to the action. The radio
 * panel is shown only when the editing context is the expanded root; otherwise the radios stay
 * unshown but still hold the action's mode and are written back.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.element;

import com.talnoro.a3.a3utils.fieldactions.validate.message.AbstractContainerValidateComponent;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

/*
 * The configuration component for the ElementValidateAction.
 */
public class ElementValidateComponent extends AbstractContainerValidateComponent {

	private final JRadioButton m_qname = new JRadioButton(GHMessages.ElementValidateComponent_qualifiedName);
	private final JRadioButton m_localName = new JRadioButton(GHMessages.ElementValidateComponent_localName);
	private final JRadioButton m_preference = new JRadioButton(GHMessages.ElementValidateComponent_preference);
	

	/**
	 * Create the component with the specified action.
	 * 
	 * @param fieldAction
	 *            the action to configure.
	 */
	public ElementValidateComponent(FieldAction fieldAction, TagDataStore tags, FieldActionEditingContext provider) {
		super(fieldAction, tags);
		
		// The group keeps exactly one radio selected. PREFERENCE is preselected so one is chosen
		// even before setValue runs.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_qname);
		bg.add(m_localName);
		bg.add(m_preference);
		m_preference.setSelected(true);
		
		boolean isRoot = provider.isExpandedRoot();

		// Listeners are attached last, so the selections made by setValue do not reach them.
		X_buildPanel(isRoot);
		setValue(fieldAction);
		setListeners();
	}

	/**
	 * Updates the UI state for the specified action.
	 * 
	 * @param fieldAction
	 *            the action to configuration settings from.
	 */
	@Override
	protected void setValue(FieldAction fieldAction) {
		super.setValue(fieldAction);
		ElementValidateAction eva =  (ElementValidateAction) getFieldAction();
		// Selects the radio for the action's stored mode; because of the ButtonGroup, this clears
		// the other two.
		switch (eva.getMatching()) {
			case QNAME:
				m_qname.setSelected(true);
				break;
			case LOCAL_NAME: 
				m_localName.setSelected(true);
				break;
			case PREFERENCE:
				m_preference.setSelected(true);
				break;
		}
	}

	/**
	 * Adds listeners for detecting changes in configuration settings.
	 */
	@Override
	protected void setListeners () {
		super.setListeners();
		addListener(m_qname);
		addListener(m_localName);
		addListener(m_preference);
	}

	@Override
	public boolean stopEditing() {
		// The superclass result is returned unchanged; the radio choice never affects it.
		boolean ret = super.stopEditing();
		
		ElementValidateAction action = (ElementValidateAction) getFieldAction();
		if (action != null) {
			// The checks mirror setValue, so an unedited root or non-root panel writes back the
			// mode it loaded.
			if (m_qname.isSelected()) {
				action.setMatching(ElementValidateAction.NameMatching.QNAME);
			} else if (m_localName.isSelected()) {
				action.setMatching(ElementValidateAction.NameMatching.LOCAL_NAME);
			} else if (m_preference.isSelected()) {
				action.setMatching(ElementValidateAction.NameMatching.PREFERENCE);
			}
		}
		
		return ret;
	}

	/*
	 * Build the UI.
	 */
	private void X_buildPanel (boolean isRoot) {
		setBorder (new CompoundBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5), BorderFactory.createEtchedBorder ()));
		// At the root, a second row for the matching radios sits below a 5-pixel gap row;
		// elsewhere there is only the configuration row.
		if (isRoot) {
			setLayout (new TableLayout (new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED } }));
		} else {
			setLayout (new TableLayout (new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } }));
		}
		JPanel configPanel = X_createConfigPanel();
		// The configuration panel always fills cell "0,0" (column 0, row 0); at the root the
		// radios go in row 2, after the gap row.
		add (configPanel, "0,0");
		
		if (isRoot) {
			configPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ElementValidateComponent_configuration));
			
			JPanel buttons = X_createButtonPanel();
			buttons.setBorder(BorderFactory.createTitledBorder(GHMessages.ElementValidateComponent_xmlMatching));
			add(buttons, "0,2");
		}
	}

	/*
	 * Creates the configuration panel.
	 */
	private JPanel X_createConfigPanel () {
		// One column of three rows, one per inherited check box, with a horizontal gap of 5.
		JPanel ret = new JPanel (new GridLayout (3, 1, 5, 0));
		ret.add(m_jcbAnyOrder);
		ret.add(m_jcbIgnoreNonPresent);
		ret.add(m_jcbIgnoreExtra);
		return ret;
	}
	
	private JPanel X_createButtonPanel () {
		JPanel ret = new JPanel (new GridLayout (3, 1, 5, 0));
		ret.add(m_qname);
		ret.add(m_localName);
		ret.add(m_preference);
		return ret;
	}

}
