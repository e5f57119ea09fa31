/*
 * Edits the first field action of a group in one panel, using an enabled checkbox, a type combo, a
 * name field and a nested panel that holds the action-specific component. The constructor creates
 * the controls, lays them out with build() and attaches listeners before it loads the group, so
 * the listeners are already in place when the first action is shown. Choosing another type saves
 * the current edits and creates a new action of that type. That action carries over the enabled
 * flag, the name and, between TagExpressionActions, the expression, then replaces the old action
 * in the group and gets a rebuilt nested component. Every edit reports through
 * fieldActionEditorChanged.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SingleActionEditor extends FieldActionGroupEditor implements ItemListener {
	private final JPanel m_jpEditorPanel;
	private final JCheckBox m_jcbEnabled;
	private final JTextField m_jtfName;
	private final JComboBox<Class<? extends FieldAction>> m_jcbActions;
	private final TagFrameProvider m_tagFrameProvider;
	private final BinaryLoader m_binaryLoader;
	/**
	 * The action being edited; null until a non-null action is loaded.
	 */
	private FieldAction m_currentAction;

	SingleActionEditor(MRUHistorySource source, FieldActionCategory category, FieldActionTypeMediator mediator, TagDataStore tagDataStore, ActionTypeMediator actionTypeMediator, FieldActionEditingContext context, FieldActionGroup fieldActionGroup, TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader, TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(source, category, mediator, tagDataStore, actionTypeMediator, context, baseDirectory);

		m_tagFrameProvider = tagFrameProvider;
		m_binaryLoader = binaryLoader;
		m_jpEditorPanel = new JPanel(new BorderLayout());
		m_jtfName = new JTextField();
		m_jcbEnabled = new JCheckBox(GHMessages.SingleActionEditor_enableAct);
		m_jcbActions = buildFieldActionComboBox(getMediator().getSupportedTypes(getCategory()), getMediator(), this);

		// build() is overridable and runs during construction, so an override may rely only on
		// state set by this point or created lazily.
		build();
		X_setListeners();
		setFieldActionGroup(fieldActionGroup);
	}

	protected JComboBox<Class<? extends FieldAction>> getActions() {
		return m_jcbActions;
	}

	protected JPanel getEditorPanel() {
		return m_jpEditorPanel;
	}

	protected FieldAction getCurrentAction() {
		return m_currentAction;
	}

	protected JCheckBox getEnabledCheckBox() {
		return m_jcbEnabled;
	}

	/**
	 * Only the nested component is cancelled; name and enabled edits stay in the controls.
	 */
	public void cancelEditing() {
		FieldActionComponent fieldActionComponent = getFieldActionComponent();

		if (fieldActionComponent != null) {
			fieldActionComponent.cancelEditing();
		}
	}

	@Override
	public boolean stopEditing() {
		// Name and enabled flag are written before the nested component saves its own fields; the
		// result is always true.
		if (m_currentAction != null) {
			m_currentAction.setName(m_jtfName.getText());
			m_currentAction.setEnabled(getEnabledCheckBox().isSelected());
		}

		FieldActionComponent fieldActionComponent = getFieldActionComponent();

		if (fieldActionComponent != null) {
			fieldActionComponent.stopEditing();
		}

		return true;
	}

	public boolean isEditing() {
		FieldActionComponent fieldActionComponent = getFieldActionComponent();

		if (fieldActionComponent != null) {
			return fieldActionComponent.isEditing();
		}

		return false;
	}

	public void setFieldActionGroup(FieldActionGroup fieldActionGroup) {
		super.setFieldActionGroup(fieldActionGroup);

		// Only the first action of the group is edited; a null first action leaves the previous
		// action loaded.
		FieldAction fieldAction = fieldActionGroup.get(0);

		X_setCurrentAction(fieldAction);
		fieldActionEditorChanged();
	}

	protected void setFieldActionComponent(FieldActionComponent fieldActionComponent) {
		super.setFieldActionComponent(fieldActionComponent);

		// The nested panel is emptied so only one component shows; an empty panel stands in when
		// there is none, and validate() lays out the new child.
		m_jpEditorPanel.removeAll();

		if (fieldActionComponent == null) {
			m_jpEditorPanel.add(new JPanel(), BorderLayout.CENTER);
		}
		else {
			m_jpEditorPanel.add(fieldActionComponent, BorderLayout.CENTER);
		}

		JPanel component = getComponent();
		component.validate();
	}

	@SuppressWarnings("boxing")
	protected void build() {
		JPanel component = getComponent();

		component.setLayout(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}}));
		component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		getEnabledCheckBox().setToolTipText(GHMessages.SingleActionEditor_clickEnableAct);
		component.add(getEnabledCheckBox(), "0,0,2,0");
		component.add(new JLabel(GHMessages.SingleActionEditor_actionType), "0,2");
		component.add(m_jcbActions, "2,2");
		component.add(new JLabel(GHMessages.SingleActionEditor_description), "0,4");
		component.add(m_jtfName, "2,4");
		component.add(m_jpEditorPanel, "0,6,2,6");
	}

	private void X_setListeners() {
		m_jtfName.getDocument().addDocumentListener(new DocumentListener() {
			// Attribute changes do not alter the name text, so only inserts and removals notify.
			public void changedUpdate(DocumentEvent e) {}

			public void insertUpdate(DocumentEvent e) {
				fieldActionEditorChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fieldActionEditorChanged();
			}
		});

		getEnabledCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fieldActionEditorChanged();
			}
		});

		m_jcbActions.addItemListener(this);
	}

	/**
	 * Ignores null; otherwise fills the controls from the action and builds a fresh
	 * action-specific component that replaces the one in the nested panel.
	 */
	private void X_setCurrentAction(FieldAction fieldAction){

		if (fieldAction != null) {
			m_currentAction = fieldAction;

			getEnabledCheckBox().setSelected(fieldAction.isEnabled());
			setComboBoxSelectedItem(m_jcbActions, fieldAction);
			m_jtfName.setText(fieldAction.getName());

			FieldActionComponent component = MessageFieldActionFactory.getFieldActionComponent(getMRUHistorySource(), fieldAction, getTagDataStore(), m_tagFrameProvider, m_binaryLoader, null, getEditingContext(), getBaseDirectory());

			setFieldActionComponent(component);
		}
	}

	public void itemStateChanged(ItemEvent e) {

		// Selecting a new item also fires DESELECTED for the old one, so only SELECTED is handled.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			FieldAction fieldAction = getCurrentAction();
			Class<?> selectedItem = (Class<?>)e.getItem();

			// When the selected type already matches the current action's reference type, as when
			// the combo is set to match a loaded action, nothing is replaced.
			if (fieldAction != null && selectedItem == FieldActionRegistry.getReferenceType(fieldAction.getClass())) {
				return;
			}

			// Saves pending edits into the old action first, so the name and enabled flag copied
			// below are the latest values.
			stopEditing();
			FieldAction newFieldAction = FieldActionRegistry.newInstance(selectedItem);

			if (m_currentAction != null) {
				newFieldAction.setEnabled(m_currentAction.isEnabled());
				newFieldAction.setName(m_currentAction.getName());

				// Example: switching between two TagExpressionAction types with name "total" keeps
				// the name, the enabled flag and the expression; switching to any other type keeps
				// only the name and the enabled flag.
				if (m_currentAction instanceof TagExpressionAction && newFieldAction instanceof TagExpressionAction) {
					((TagExpressionAction)newFieldAction).setExpression(((TagExpressionAction)m_currentAction).getExpression());
				}
			}

			FieldActionGroup fieldActionGroup = getFieldActionGroup();

			// The new action takes the old one's place in the group before it is loaded.
			fieldActionGroup.replace(m_currentAction, newFieldAction);
			X_setCurrentAction(newFieldAction);

			fieldActionEditorChanged();
		}
	}
}
