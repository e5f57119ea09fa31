/*
 * Shows a message tree editor as a Swing panel, with an optional toolbar at the top and the tree
 * in a scroll pane. The tree and toolbar are built on first access from the collaborators passed
 * to the constructor, and subclasses supply the default tree view and the advanced-columns flag.
 * One tree-model listener turns every model change into a messageChanged call to the registered
 * panel listeners, and it is moved onto each new model that is set. setMessageType works out a
 * schema and root definition from the message type, applies them to the model's root node, then
 * reloads, expands and selects it. State persistence and guide registration both delegate to the
 * tree and toolbar.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbar;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.MessageTypeComboBoxTarget;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.swing.EditController;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public abstract class MessageEditorPanel extends JPanel implements SerialisableComponent, MessageTypeComboBoxTarget, EditController, GuideAccessibleContainer {

	/** Message expansion level property */
	public static final String MESSAGE_EDITOR_PANEL_EXPANSION = "Workspace.messageExpansionLevel"; //$NON-NLS-1$

	/**
	 * Kept in registration order; addMessageEditorPanelListener skips any listener already present
	 * (by equals), so each is notified once per change.
	 */
	private final List<MessageEditorPanelListener> m_listeners = new ArrayList<MessageEditorPanelListener>();
	/**
	 * A single instance is shared so that setMessageModel can remove exactly this object from the
	 * old model before adding it to the new one.
	 */
	private final MessageListener m_messageListener = new MessageListener();

	private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;
	private final QuickTagAction m_quickTagProvider;
	private final FieldEditorProvider m_fieldEditorProvider;
	private final TagDataStore m_tagDataStore;
	private final ObservableMap m_contextInfo;
	private final MessageExpansionLevel m_messageExpansionLevel;
	/**
	 * Built lazily by getTree; read directly only where a null tree must not cause one to be
	 * created.
	 */
	private MessageTree m_tree;
	private final PostEditProvider m_postEditProvider;
	private final MessageFieldNodeStateMediator m_nodeStateMediator;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final ITagContext m_tagContext;

	/**
	 * Built lazily by getToolbar and stays null when no factory was given, so that no toolbar is
	 * added, updated or registered.
	 */
	private MessageEditorToolbar toolbar;
	private final MessageEditorToolbarFactory toolbarFactory;

	/**
	 * Built on first use around the tree only, so only the tree's state is saved and restored.
	 */
	private ComponentStatePersistence m_componentStatePersistence;

	public MessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider,
			ObservableMap info,TagDataStore tagDataStore,
			SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider,
			MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings,
			MessageFieldNodeStateMediator nodeStateMediator, ITagContext tagContext, MessageEditorToolbarFactory toolbarFactory){
		m_postEditProvider = postEditProvider;
		m_fieldEditorProvider = fieldEditorProvider;
		m_contextInfo = info;
		m_tagDataStore = tagDataStore;
		m_schemaPopupMenuProvider = schemaPopupMenuProvider;
		m_quickTagProvider = quickTagProvider;
		m_messageExpansionLevel = messageExpansionLevel;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_nodeStateMediator = nodeStateMediator;
		m_tagContext = tagContext;
		this.toolbarFactory = toolbarFactory;
	}

	/**
	 * The constructor does not call this, so a subclass must. getTree runs the abstract
	 * getDefaultMessageTreeView and isShowAdvanced here, so any subclass state they read must be
	 * set up first.
	 */
	protected void buildPanel() {
		setLayout(new BorderLayout());
		if (getToolbar() != null) {
			add(getToolbar(), BorderLayout.NORTH);
		}
		JScrollPane treePane = new JScrollPane(getTree());
		// Drops the scroll pane's own border so the tree sits flush in the panel.
		treePane.setBorder(BorderFactory.createEmptyBorder());
		add(treePane, BorderLayout.CENTER);
	}

	public MessageFieldNodeStateMediator getNodeStateMediator() {
		return m_nodeStateMediator;
	}

	protected ObservableMap getContextInfo(){
		return m_contextInfo;
	}

	protected FieldEditorProvider getFieldEditorProvider(){
		return m_fieldEditorProvider;
	}

	protected PostEditProvider getPostEditProvider(){
		return m_postEditProvider;
	}

	protected QuickTagAction getQuickTagProvider() {
		return m_quickTagProvider;
	}

	protected SchemaPopupMenuProvider getSchemaPopupMenuProvider(){
		return m_schemaPopupMenuProvider;
	}

	protected TagDataStore getTagDataStore(){
		return m_tagDataStore;
	}

	public MessageExpansionLevel getMessageExpansionLevel(){
		return m_messageExpansionLevel;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings(){
		return m_messageFieldNodeSettings;
	}

	/**
	 * @return the message tree, created on first use.
	 */
	public MessageTree getTree() {
		if(m_tree == null){
			m_tree = createNewTree();
			// Visible columns are set only when the tree is created; a later change in
			// isShowAdvanced does not reach them through this method.
			m_tree.setVisibleColumns(getDefaultMessageTreeView().getColumns(isShowAdvanced()));
		}
		return m_tree;
	}

	protected MessageTree createNewTree() {
		// The starting model holds only an unnamed root of the MESSAGE native type until
		// setMessageModel replaces it.
		MessageModel model = new MessageModel(
				MessageFieldNodes.create("",NativeTypes.MESSAGE.getInstance()), //$NON-NLS-1$
				getTagDataStore());
		// Registered here so that edits to the starting model also reach panel listeners.
		model.addTreeModelListener(m_messageListener);

		PostEditProcessor processor = getPostEditProvider().createPostEditProcessor();
		// After each post-edit pass, expands the processed node to the configured depth; a null
		// node or a node without field expander properties is left as it is.
		processor.addProcessListener(new PostEditProcessListener(){
			@Override
			public void postEditProcessOccurred(MessageFieldNode node) {
				if (node == null || node.getFieldExpanderProperties() == null) {
					return;
				}
				// This runs only when the callback fires, after m_tree has been assigned, so
				// getTree returns the existing tree.
				GeneralGUIUtils.expandToDepth(getTree().getTree(), new TreePath(node.getPath()), getMessageExpansionLevel().getDepth());
			}
		});

		return createMessageTreeInstance(model, processor);
	}

	/**
	 * Subclasses can override this to build a different tree from the same model and processor.
	 */
	protected MessageTree createMessageTreeInstance(MessageModel model,PostEditProcessor processor) {
		MessageTree msgTree = new MessageTree(
				model, 
				getFieldEditorProvider(), 
				processor,
				getContextInfo(),
				getTagDataStore(),
				getSchemaPopupMenuProvider(),
				getQuickTagProvider(),
				getNodeStateMediator(),
				getMessageFieldNodeSettings(),
				getMessageExpansionLevel(),
				m_tagContext);
		// Columns are not built from the model, because getTree sets the visible columns
		// explicitly right after creation.
		msgTree.setAutoCreateColumnsFromModel(false);
		return msgTree;
	}

	protected abstract MessageTreeView getDefaultMessageTreeView();
	protected abstract boolean isShowAdvanced();

	public void setMessageModel(MessageModel model){
		// The listener is taken off the old model first, so its later events no longer notify
		// panel listeners; model must not be null.
		getTree().getMessageModel().removeTreeModelListener(m_messageListener);
		model.addTreeModelListener(m_messageListener);
		getTree().setMessageModel(model);
		getTree().selectNode(model.getRoot());
	}
	
	public void setColumnModel(TableColumnModel columnModel){
		getTree().setColumnModel(columnModel);
	}

	public MessageModel getMessageModel(){
		return getTree().getMessageModel();
	}

	public void setFieldEditorCategory(FieldActionCategory category) {
		getTree().setDefaultVisibleCategory(category);
	}

	/**
	 * Add a specific editor panel listener to this editor.
	 * The listener will be notified when the message changes.
	 *
	 * @param listener
	 */
	public void addMessageEditorPanelListener(MessageEditorPanelListener listener){
		// contains uses equals, so an equal listener is not added a second time.
		if(!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	/**
	 * Remove a specific editor panel listener from this editor.
	 *
	 * @param listener
	 */
	public void removeMessageEditorPanelListener(MessageEditorPanelListener listener){
		m_listeners.remove(listener);
	}

	/**
	 * Notify all listeners that are registered for this editor
	 * that the message has changed.
	 */
	protected void fireMessageChangedEvent(){
		// Listeners are called in registration order. The repaint sits inside the loop, so with no
		// listeners nothing is repainted. m_tree is read directly so a change event never creates
		// the tree.
		for (int i = 0; i < m_listeners.size(); i++) {
			MessageEditorPanelListener listener = m_listeners.get(i);
			listener.messageChanged();
			if(m_tree!=null){
				m_tree.revalidate();
				m_tree.repaint();
			}
		}
	}

	@Override
	public void setMessageTypeComboBox(MessageTypeComboBox box) {
		// With no toolbar, the combo box is ignored.
		if (getToolbar() != null) {
			getToolbar().setMessageType(box);
		}
	}
	
	public MessageEditorToolbar getToolbar() {
		// Created at most once; with a null factory every call returns null.
		if (toolbar == null && toolbarFactory != null) {
			toolbar = toolbarFactory.create(this);
		}
		return toolbar;
	}

	public boolean isEditing() {
		return getTree().isTreeEditing();
	}

	@Override
	public boolean stopEditing() {
		// Passes on the tree's result: false means the edit is still active.
		if (!getTree().stopTreeEditing()) {
			return false;
		}
		
		return true;
	}

	@Override
	public void cancelEditing() {
		getTree().cancelTreeEditing();
	}

	/**
	 * Select the desired node.
	 *
	 * @param path
	 *            is the internal path of the node.
	 */
	public void selectInternalPath(String path) {
		getTree().selectNode(path);
		// Focus follows the selection so that keyboard input goes to the selected node.
		getTree().requestFocusInWindow();
	}

	/**
	 * Sets the message type of the message editor.
	 * @param msgType
	 */
	public void setMessageType(MessageType msgType){
		// A null type clears the root's schema name, validates the root without a schema and
		// clears the action handler's schema types.
		if(msgType == null){
			X_setBodySchema(null,null);
			X_setSchemaTypes(null);
			return;
		}

		String currentSchema = X_getBodySchema();
		// The type picks a schema given the current one. If both are the same name, the schema is
		// not applied again and the schema types are left as they are.
		String schema = msgType.getSchema(currentSchema);

		// set the body schema.
		if(currentSchema == null || !(currentSchema.equals(schema))) {
			Root defaultRoot = msgType.getDefaultRoot(schema);
			X_setBodySchema(schema,defaultRoot);

			SchemaType[] schemaTypes = msgType.getSchemaTypes();
            X_setSchemaTypes(schemaTypes);
		}

		// Second pass: if the root still has no associated definition, either because the schema
		// did not change or because applying it attached none, choose a root definition from the
		// schema and apply it again.
		MessageFieldNode root = getTree().getMessageModel().getRoot();
		if(root.getAssocDef() == null){
			Root defaultRoot = null;
			Schema s = StaticSchemaProvider.getSchemaProvider().getSchema(schema);
			if(s!=null){
				Roots roots = s.getRoots();
				if(root.getAssocDefID()!=null){
					// Prefers the root whose ID matches the definition ID stored on the node,
					// looked up through the MapChildren view of the roots.
					defaultRoot = ((MapChildren<Root>)roots).getChild(root.getAssocDefID());
				}
				// Falls back to the schema's first root; if the schema is unknown or has no roots,
				// defaultRoot stays null.
				if(defaultRoot==null && roots.getChildrenRO().size()>0){
					defaultRoot = roots.getChild(0);
				}
			}
			X_setBodySchema(schema,defaultRoot);
		}
		
		// Expands and selects the root on every path through this method, whether or not the
		// schema was reapplied.
		GeneralGUIUtils.expandToDepth(getTree().getTree(), new TreePath(root), getMessageExpansionLevel().getDepth());
		getTree().selectNode(root);
	}

	private void X_setSchemaTypes(SchemaType[] schemaTypes) {
		// getTree creates the tree when needed and so never returns null here; the check that
		// matters is the action handler.
		if(getTree() != null && getTree().getActionHandler() != null) {
			getTree().getActionHandler().setSchemaTypes(schemaTypes);
		}
	}

	/**
	 * For a non-null name there are three outcomes: a known schema with a source is applied; a
	 * known schema without a source either falls back to XML or warns and clears the name; an
	 * unknown schema is only recorded by name. A null name clears the schema and validates. The
	 * model is always reloaded and expanded afterwards.
	 */
	private void X_setBodySchema(String schemaName, Root defaultRoot) {
		MessageFieldNode root = getTree().getMessageModel().getRoot();

		if(schemaName != null) {
			if(StaticSchemaProvider.getSchemaProvider().getSchema(schemaName) != null) {
				SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSourceBySchema(schemaName);

				if (source != null) {
					applyNewSchema(root, source, defaultRoot);
				}
				// auto revert back to default XML
				else if(!schemaName.equals(XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text()) && 
						root.getMetaType() != null && root.getMetaType().equals("xml.Element")) { //$NON-NLS-1$
						GeneralGUIUtils.showWarningWithTitle(
								MessageFormat.format(GHMessages.MessageEditorPanel_notFoundSchemaRevertDefaultXml, schemaName),
								GHMessages.MessageEditorPanel_schemaNotFound1,
								this);
						// Recurses at most once: if the XML schema also lacks a source, its name
						// matches the check above and the call ends in the warning branch.
						X_setBodySchema(XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text(), defaultRoot);
				}
				// warn the user for data format containers
				else {
					GeneralGUIUtils.showWarningWithTitle(
							MessageFormat.format(GHMessages.MessageEditorPanel_notFoundConfigSchemaWarning, schemaName),
							GHMessages.MessageEditorPanel_schemaNotFound2,
							this);
					root.setSchemaName(null);
				}
			}
			else {
				// The name is stored without mapping or validation.
				root.setSchemaName(schemaName);
			}
		}
		else {
			root.setSchemaName(null);
			MessageSchemaValidator.validate(root, StaticSchemaProvider.getSchemaProvider(), getContextInfo());
		}

		// Reloading from the root after every branch makes the tree show the root's new schema
		// state; it is then expanded again to the configured depth.
		getTree().getMessageModel().reload(root);
		TreePath path = new TreePath(root.getPath());
		GeneralGUIUtils.expandToDepth(getTree().getTree(), path, getMessageExpansionLevel().getDepth());
	}

	/**
	 * With a root definition, the applicator maps the schema onto the node using a property
	 * listener over the context info and the node settings; without one, only the schema ID is
	 * recorded. Validation runs in both cases.
	 */
	protected void applyNewSchema(MessageFieldNode node, SchemaSource schemaSource, DefinitionReferencer root) {
		if (root != null) {
			MappingParams context = new MappingParams(schemaSource.getID(), root)
					.with(null, new MessageSchemaPropertyListener(getContextInfo()))
					.settings(getMessageFieldNodeSettings());
			MessageSchemaApplicator.apply(node, context);
		} else {
			node.setSchemaName(schemaSource.getID());
		}

		MessageSchemaValidator.validate(node, StaticSchemaProvider.getSchemaProvider(), getContextInfo());
	}

	/**
	 * Returns null when the model has no root or the root has no schema name.
	 */
	private String  X_getBodySchema(){
		String schemaName = null;
		MessageFieldNode root = getTree().getMessageModel().getRoot();

		if (root != null){
			schemaName = root.getSchemaName();
		}

		return schemaName;
	}

	/**
	 * Every kind of tree-model change is reported to panel listeners as the same messageChanged
	 * call.
	 */
	private class MessageListener implements TreeModelListener{

		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			fireMessageChangedEvent();
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
			fireMessageChangedEvent();
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
			fireMessageChangedEvent();
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
			fireMessageChangedEvent();
		}
	}

	private ComponentStatePersistence X_getComponentStatePersistence() {
		if (m_componentStatePersistence == null) {
			// Holds the tree that exists when first called; getTree creates it if needed.
			m_componentStatePersistence = new ComponentStatePersistence(new SerialisableComponent[] { getTree() });
		}
		return m_componentStatePersistence;
	}

	@Override
	public String serialiseInternalState() {
		return X_getComponentStatePersistence().getSerialisedState();
	}

	@Override
	public void restoreInternalState(String state) {
		X_getComponentStatePersistence().restoreState(state);
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		// getTree and getToolbar create these if they are not built yet, so registering can build
		// the tree and toolbar; the tree check never fails.
		if (getTree() != null) {
			context.register("tree", new GuideAccessible(getTree())); //$NON-NLS-1$
		}
		if (getToolbar() != null) {
			context.register("toolbar", new GuideAccessible(getToolbar())); //$NON-NLS-1$
		}
	}
}
