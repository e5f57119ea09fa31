/*
 * Shows a filter action with only the enabled checkbox, the type combo and the action-specific
 * panel, without the name field. It reports its group as a one-element group built from the
 * current action.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SingleFilterActionEditor extends  SingleActionEditor {
	/**
	 * Created by getEnabledCheckBox, which the superclass constructor already calls through
	 * build(); the field has no initializer, so the instance made then is kept after this class's
	 * field initialization runs.
	 */
	private JCheckBox m_enabledCheckBox;

	SingleFilterActionEditor(MRUHistorySource source, FieldActionCategory category,
			FieldActionTypeMediator mediator, TagDataStore tagDataStore,
			ActionTypeMediator actionTypeMediator,
			FieldActionEditingContext context, FieldActionGroup fieldActionGroup,
			TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader,TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(source, category, mediator, tagDataStore, actionTypeMediator, context, fieldActionGroup,
				tagFrameProvider, binaryLoader, baseDirectory);
	}
	
	@SuppressWarnings("boxing")
	@Override
	protected void build() {
		JPanel component = getComponent();

		// Rows: the checkbox at 0, the type at 2, the editor panel filling row 4, then a trailing
		// 5 px gap.
		component.setLayout(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL,5}}));
		
		component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		component.add(getEnabledCheckBox(), "0,0,2,0");
		component.add(new JLabel(GHMessages.SingleFilterActionEditor_actionType), "0,2");
		component.add(getActions(), "2,2");
		component.add(getEditorPanel(), "0,4,2,4");
	}
	
	protected JCheckBox getEnabledCheckBox() {
		if ( m_enabledCheckBox == null ) {
			m_enabledCheckBox = new JCheckBox(GHMessages.SingleFilterActionEditor_enabled);
			m_enabledCheckBox.setToolTipText(GHMessages.SingleFilterActionEditor_clickEnableAct);
		}
		return m_enabledCheckBox;
	}
	

	public FieldActionGroup getFieldActionGroup() {
		// Builds a new group on each call, holding only the current action; a null current action
		// gives a group whose one entry is null.
		return new FieldActionGroup( Arrays.asList(getCurrentAction()));
	}
}
