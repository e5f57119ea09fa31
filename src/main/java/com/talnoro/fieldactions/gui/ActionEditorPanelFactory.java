/*
 * Builds the editor for one category of field actions, choosing the editor class from the
 * category's outer type. It holds the shared dependencies every editor needs: history source, tag
 * store, tag frame provider, binary loader, editing context and base directory. The action type
 * mediator and resource selection support are set afterwards, through actions() and
 * setResourceSelectionSupport, and only take effect for editors created after those calls.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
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

public class ActionEditorPanelFactory {

	private final FieldActionEditingContext m_context;
	/**
	 * Not final: actions() replaces it, and callers may set it between editor creations.
	 */
	private ActionTypeMediator m_actionTypeMediator;
	private final BinaryLoader m_binaryLoader;
	private ResourceSelectionSupport m_resourceSelectionSupport;
	private final MRUHistorySource m_source;
	private final TagDataStore m_tagDataStore;
	private final TagFrameProvider m_tagFrameProvider;
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

	public ActionEditorPanelFactory(MRUHistorySource source, TagDataStore tds , TaggedFilePathUtils.BaseDirectory baseDirectory) {
		// The short form leaves the tag frame provider, binary loader and editing context null.
		this ( source, tds, null , null , null , baseDirectory );
	}

	public ActionEditorPanelFactory(MRUHistorySource source, TagDataStore tds , TagFrameProvider tagFrameProvider , BinaryLoader binaryLoader , FieldActionEditingContext context , TaggedFilePathUtils.BaseDirectory baseDirectory){
		m_source = source;
		m_context = context;
		m_tagFrameProvider = tagFrameProvider;
		m_binaryLoader = binaryLoader;
		m_tagDataStore = tds;
		m_baseDirectory = baseDirectory;
	}
	/**
	 * Outer type 0 gives a SingleActionEditor, 1 a MultipleActionsEditor, 2 a
	 * MultipleDataActionsEditor; any other value returns null. Only the type 1 editor receives the
	 * resource selection support, and the type 2 editor gets neither the action type mediator nor
	 * the tag frame provider or binary loader.
	 */
	FieldActionGroupEditor createFieldActionGroupEditor(final FieldActionCategory category,
			final FieldActionGroup fieldActions, final FieldActionTypeMediator actionTypes)
	{
		if (category.getOuterType() == FieldAction.VALUE) {
			return new SingleActionEditor(m_source, category, actionTypes, m_tagDataStore, getActionTypeMediator(), m_context, fieldActions , m_tagFrameProvider , m_binaryLoader, m_baseDirectory );
		} else if (category.getOuterType() == FieldAction.VALIDATE) {
			return new MultipleActionsEditor(m_source, category, actionTypes, m_tagDataStore, getActionTypeMediator(), m_context, fieldActions , m_tagFrameProvider , m_binaryLoader, m_resourceSelectionSupport, m_baseDirectory );
		} else if( category.getOuterType() == FieldAction.STORE ){
			return new MultipleDataActionsEditor(m_source, category, actionTypes, m_tagDataStore, fieldActions, m_context, m_baseDirectory);
		}

		return null;
	}

	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public ActionEditorPanelFactory actions(ActionTypeMediator v) {
		m_actionTypeMediator = v;
		return this;
	}

	public ActionTypeMediator getActionTypeMediator() {
		return m_actionTypeMediator;
	}

	public void setResourceSelectionSupport(ResourceSelectionSupport resourceSelectionSupport) {
		m_resourceSelectionSupport = resourceSelectionSupport;
	}
}
