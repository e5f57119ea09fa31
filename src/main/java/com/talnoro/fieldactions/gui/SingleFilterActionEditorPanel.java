/*
 * Hosts a filter action editor for one MessageFieldNode in a lazily created BorderLayout panel.
 * populateActionsEditor builds a SingleFilterActionEditor in the FILTER category from the node's
 * group. It adds that editor to the panel's center before handing over to the superclass. build()
 * registers whichever editor populateActionsEditor last created, which is null before the first
 * call.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A not full implementation of the DefaultActionsEditorPanel, editing a
 * single filter action.
 */
public class SingleFilterActionEditorPanel extends
		DefaultActionsEditorPanel<MessageFieldNode> {

	private final TagDataStore m_tagDataStore;
	private final FieldActionEditingContext m_context;
	private final TagFrameProvider m_tagFrameProvider;
	private final MRUHistorySource m_source;

	private FieldActionGroupEditor m_fieldActionGroupEditor = null;
	private JPanel m_component;
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

	public SingleFilterActionEditorPanel(MRUHistorySource source, TagDataStore tagDataStore, FieldActionEditingContext context,
			TagFrameProvider tagFrameProvider, ActionEditorPanelFactory factory,
			TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(factory);
		m_source = source;
		m_tagDataStore = tagDataStore;
		m_context = context;
		m_tagFrameProvider = tagFrameProvider;
		m_baseDirectory = baseDirectory;
	}

	@Override
	public void populateActionsEditor(MessageFieldNode mfn, FieldActionTypeMediator mediator,
			ActionTypeMediator actionTypeMediator) {
		if ( m_fieldActionGroupEditor != null ) {
			getComponent().remove(m_fieldActionGroupEditor.getComponent());
		}
		// Each call builds a new editor from the node's current group; no binary loader is passed.
		m_fieldActionGroupEditor = new SingleFilterActionEditor(m_source, FieldActionCategory.FILTER, mediator, m_tagDataStore, actionTypeMediator, m_context, mfn
				.getFieldActionGroup(), m_tagFrameProvider, null, m_baseDirectory);
		
		getComponent().add(m_fieldActionGroupEditor.getComponent(), BorderLayout.CENTER);

		super.populateActionsEditor(mfn, mediator, actionTypeMediator);
	}

	@Override
	protected void build() {
		addFieldActionEditor(m_fieldActionGroupEditor);
	}

	@Override
	public JComponent getComponent() {
		// Created on first access, so every caller gets the same panel without the constructor
		// building it.
		if ( m_component == null ) {
			m_component = new JPanel(new BorderLayout());
		}
		return m_component;
	}

}
