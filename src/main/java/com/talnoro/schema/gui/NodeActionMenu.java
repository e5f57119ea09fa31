/*
 * Builds the right-click Swing menu for one MessageFieldNode in a message tree. The constructor
 * only gathers the tree, action group, parent component, popup-menu provider and allowed schema
 * types from the SchemaActionHandler, and adds no items, so callers must call initialiseMenu
 * afterwards. buildMenu then appends, in order, the Contents submenu, the schema and
 * field-expander section, the move items, cut/copy/paste, and expand/collapse when the node has
 * children. The schema-driven submenus (root, add child, select type, repeating, rule cache, XML
 * validation) all read schemas through getSchemaProvider and place items with MenuUtils and
 * TabbedMenu grouping. The nested subclasses change only the add section: NonEditing drops it and
 * AddChildMenu reduces it to the add-child submenu.
 */
package com.talnoro.schema.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.ExportXMLAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldActionMenu;
import com.talnoro.a3.a3GUI.editor.messageeditor.ImportXMLAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageFieldNodeFieldLauncherProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaChildAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaTypeAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.ValidateSchemaAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.CollapseContentAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ExpandContentAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.PreviewPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.PropertiesAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.SchemaRootAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.SetAsRepeatingActionNode;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ShowPreviewDialogAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.RootSchemaWizardAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionMenuItem;
import com.talnoro.node.NodeActionType;
import com.talnoro.rule.gui.AddToRuleCacheAction;
import com.talnoro.rule.gui.DisableRulesAction;
import com.talnoro.rule.gui.EditRuleCacheAction;
import com.talnoro.rule.gui.EnableRulesAction;
import com.talnoro.rule.gui.RuleCacheGUIConstants;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypes;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.roots.SchemaRootUtils;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.ExpandingMenuItem;
import com.talnoro.utils.genericGUI.menu.MenuUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.Component;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

/**
 * Class used for creating menus. Which build the actions passed to the constructeur
 */
public class NodeActionMenu extends JMenu {
	/**
	 * Label of the single item that buildSchemaAnyTypeMenu adds when it cannot read the node's
	 * schema.
	 */
	private static final String NO_DEFINED_CHILDREN = GHMessages.SchemaRootMenu_empty;
	private final SchemaPopupMenuProvider m_schemaInfoProvider;
	private final MessageTree m_messageTree;
	/**
	 * Only schema sources whose type equals an entry here are offered as targets in the validate
	 * submenu.
	 */
	private static final SchemaType[] VALIDATE_TYPES = new SchemaType[] {XMLSchemaSourceConstants.XSD_SCHEMA};
	/**
	 * Probe text for canExpand: the node qualifies only if its type's valueOf parses this without
	 * a ParseException.
	 */
	private static final String XML_FRAGMENT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><test/>";
	
	/**
	 * Resolved once in the constructor and reused by every schema builder. A null value stops root
	 * wizard items from being added in buildSchemaActions.
	 */
	private final SchemaType[] m_schemaTypes;
	private final NodeActionGroup m_actions;
	private final JTree m_tree;
	private final Component m_parent;
	private final MessageFieldNode m_node;
	
	/**
	 * Captures state only; the menu stays empty until initialiseMenu runs buildMenu.
	 */
	public NodeActionMenu(SchemaActionHandler handler, MessageFieldNode node) {
		super("Node Actions");
		m_tree = handler.getTree();
		m_actions = handler.getNodeActionGroup();
		m_parent = handler.getParent();
		m_schemaInfoProvider = handler.getSchemaPopupMenuProvider();
		m_messageTree = handler.getMessageTree();
		m_node = node;
								
		// Handler-supplied types are kept as they are. Otherwise an any-typed node gets its schema
		// family, and every other node gets null.
		m_schemaTypes = X_getSchemaTypesOrCompatibleSchemas(node, handler.getSchemaTypes());
	}
	
	/**
	 * Build the menu options for expand all and collapse all.
	 */
	protected final void buildExpandOptions(NodeActionGroup actions) {
		// Both actions come from the shared group, so their enabled state is whatever the group
		// holds.
		addNodeAction(actions.getAction(NodeActionType.EXPAND_ALL));
		addNodeAction(actions.getAction(NodeActionType.COLLAPSE_ALL));
	}
	
	protected final JTree getTree() {
		return m_tree;
	}
	
	protected final MessageFieldNode getNode() {
		return m_node;
	}
	
	protected final NodeActionGroup getNodeActionGroup() {
		return m_actions;
	}
	
	protected final Component getParentComponent() {
		return m_parent;
	}
	
	protected final void addNodeAction(NodeAction action) {
		addNodeAction(this, action);
	}
	
	protected final void addNodeAction(JMenu menu, NodeAction action) {
		// Wraps the action in a NodeActionMenuItem bound to this menu's action group and appends
		// it to the given menu, which may be this menu or a submenu.
		menu.add(new NodeActionMenuItem(action, getNodeActionGroup()));
	}
	
	protected final MessageTree getMessageTree() {
		return m_messageTree;
	}
	
	/**
	 * Performs the building of the actions which add nodes.
	 */
	protected void buildAddOptions(NodeActionGroup actions, MessageFieldNode node) {
		
		// Schema items are added first, whether or not the node has field expander properties.
		buildSchemaActions(actions, node);
		final MessageFieldNode messageFieldNode = node;
		// With no expander properties there is no id to look up an editor, so only the schema
		// items and a closing separator are added.
		if (messageFieldNode.getFieldExpanderProperties() == null) {
			addSeparator();
			return;
		}
				
		IFieldExpanderPropertiesEditor expanderEditor = 
		FieldExpanderManager.getInstance().getPropertiesEditor(messageFieldNode.getFieldExpanderProperties().getId());
		
		MessageTree tree = getMessageTree();
		// The authentication manager is read from the tree's context map under the key
		// "authenticationManager" and handed to both the properties action and the preview action.
		AuthenticationManager authManager = (AuthenticationManager)tree.getContextInfo().get("authenticationManager");
		
		// Properties is offered only when FieldExpanderManager returns an editor for this
		// expander's id.
		if (expanderEditor != null) {
			add(new JMenuItem(new PropertiesAction(tree, messageFieldNode, authManager)));
		}

		if (PreviewPanel.hasPreviewableType(messageFieldNode)) {
			// The preview dialog receives the result of cloneNode rather than the live node.
			add(new ShowPreviewDialogAction(tree, messageFieldNode.cloneNode(), tree.getTagDataStore(), authManager));			
		}
		

		addSeparator();
	}
		
	/**
	 * Builds the edit options menu, containing options for Edit Field,
	 * Quick Tag Value, Quick Tag and Contents.
	 */
	private void populateEditOptionsMenu(JMenu contentsMenu, NodeActionGroup actions, MessageFieldNode node) {
		
		
		// Add: edit, quick tag and quick tag full
		addNodeAction(contentsMenu, actions.getAction(NodeActionType.EDIT));
		
		// The parameter is already declared as MessageFieldNode, so this holds for every non-null
		// node. The quick-tag items, field actions and the XML submenu follow the edit item.
		if (node instanceof MessageFieldNode) {
			
			addNodeAction(contentsMenu, actions.getAction(NodeActionType.QUICK_TAG));
			addNodeAction(contentsMenu, actions.getAction(NodeActionType.QUICK_TAG_FULL));
			buildFieldActionEditOptions(contentsMenu);
			contentsMenu.add(buildXMLMenu(node));
		}
		final MessageFieldNode messageNode = node;
		
		// Add: clear contents
		contentsMenu.addSeparator();
		// Clear contents sits below a separator, and the plain-content toggle comes last.
		addNodeAction(contentsMenu, actions.getAction(NodeActionType.CLEAR_CONTENTS));
		buildContentTypeOptions(contentsMenu, messageNode);	
	}
	
	private void buildContentTypeOptions(JMenu contentsMenu, final MessageFieldNode node) {
		// The toggle is built only when the node's collapsed type gives a non-null ContentType; a
		// null result leaves the Contents menu without it.
		ContentType contentType = ContentType.valueOf(MessageFieldNodes.getCollapsedType(node));
		if(contentType != null) {
			JCheckBoxMenuItem treatPlainMenuItem = new JCheckBoxMenuItem();
			// A non-null content type on the node means it is already treated as plain content. In
			// that case the item is shown checked and clicking it expands the node; otherwise it
			// is unchecked and clicking collapses the node to the type found above.
			boolean plainContentType = node.getContentType() != null;
			if (plainContentType) {
				treatPlainMenuItem.setAction(new ExpandContentAction(getMessageTree(), node));
			}
			else {
				treatPlainMenuItem.setAction(new CollapseContentAction(getMessageTree(), node, contentType));
			}
			// The label is built with MessageFormat from the content type's display name.
			treatPlainMenuItem.setText(MessageFormat.format(GHMessages.SchemaRootMenu_treatPlain, contentType.getDisplayName()));
			treatPlainMenuItem.setSelected(plainContentType);
			contentsMenu.add(treatPlainMenuItem);
		}
	}
	/**
	 * Creates the options for the schema wizard, if available for the current node.
	 */
	protected void buildSchemaActions(NodeActionGroup actions, MessageFieldNode node) {
		// A fresh empty list is passed on every call, so nothing collected by canApplySchema is
		// read here.
		boolean canApply = m_schemaInfoProvider.canApplySchema(node, m_schemaTypes, new ArrayList<>());
		// True only when the provider has a schema under the node's schema name. The flag is
		// passed on so that the root, child and type builders consult that schema only then.
		boolean querySchema = getSchemaProvider().getSchema(node.getSchemaName()) != null;
		
		// These flags decide which of the root and add-child submenus follow. Any-typed non-root
		// nodes get only add-child, formatter-capable nodes get neither, and every other case gets
		// both.
		boolean canIHaveRootsAndChild = true;
		boolean canIHaveChild = false;
		if(canApply) {
			// Branch order matters: a message root always takes the root wizard path, even when
			// its AssocDef is any-typed.
			if(MessageFieldNodes.isRootOfMessage(node)){
				if(m_schemaTypes!=null){
					add(new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider.getSchemaWizardRunner(), m_schemaTypes));
				}
			} else if (node.getAssocDef() != null && node.getAssocDef().isAny()) {
				if(m_schemaTypes!=null){
					canIHaveChild = true;
					canIHaveRootsAndChild = false;
					JMenuItem  schemaWizard = new JMenuItem (new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider.getSchemaWizardRunner(), m_schemaTypes));
					add(schemaWizard);
				}
			} else if(FieldExpanderUtils.isParentExpanded(node)) {
				add(getSchemaWizardMenuItem(node));
			} else if(NodeFormatterUtils.canSetNodeFormatter(node)) {
				// The field wizard is offered only for a childless or expanded node, but the root
				// and child menus are suppressed either way.
				if(node.getChildCount() == 0 || MessageFieldNodes.isExpanded(node)){
					add(getSchemaWizardMenuItem(node));
				}
				canIHaveRootsAndChild = false;
				canIHaveChild = false;
			}					
		}
		
		// Worked case: for a field whose parent is expanded, both flags stay at their defaults, so
		// both root and add-child submenus follow the wizard item.
		if(canIHaveRootsAndChild) {
			add(buildSchemaSelectRootMenu(node, querySchema));
			add(buildSchemaAddChildMenu(node, querySchema));
		} else if(canIHaveChild) {
			add(buildSchemaAddChildMenu(node, querySchema));
		}
		
		// Adding specific building of the repeating types...
		buildRepeatingNodeMenu(node);
				
		// Adds the rule cache menu
		add(buildSchemaRuleCacheMenu());
		
		// Adds the JMenuItem for select type
		add(buildSchemaSelectTypeMenu(node, querySchema));		
	}
	
	/**
	 * @return a rule cache menu item
	 */
	protected JMenuItem buildSchemaRuleCacheMenu() {
		JMenu ruleCacheMenu = new JMenu(GHMessages.SchemaRootMenu_ruleCache);
		ruleCacheMenu.setIcon(RuleCacheGUIConstants.ENABLE_ICON);
		
		// All four rule cache actions act on the tree's whole current selection, not just the node
		// the menu was opened on.
		List<MessageFieldNode> selectedNodes = getSelectedNodes();
		
		ruleCacheMenu.add(new JMenuItem(new AddToRuleCacheAction(getParentComponent(), selectedNodes, m_messageTree)));
		ruleCacheMenu.add(new JMenuItem(new EditRuleCacheAction(selectedNodes)));
		ruleCacheMenu.add(new JMenuItem(new EnableRulesAction(selectedNodes, m_messageTree)));
		ruleCacheMenu.add(new JMenuItem(new DisableRulesAction(selectedNodes, m_messageTree)));
		return ruleCacheMenu;
	}
	
	private List<MessageFieldNode> getSelectedNodes() {
		// Get the selected nodes, the menu action requires a list...
		return Arrays.asList(getMessageTree().getSelectedNodes());
	}
	
	protected AbstractAction getSchemaWizardMenuItem(MessageFieldNode node){
		// The field wizard also receives the provider's message definition, which the root wizard
		// does not take.
		return  new FieldSchemaWizardAction( m_messageTree, m_schemaInfoProvider.getMessageDefinition(), node, m_schemaInfoProvider.getSchemaWizardRunner());
	}

	private void buildRepeatingNodeMenu(MessageFieldNode node) {
		// Adds the repeat splitter menu
		if(SchemaUtils.isNodeRepeatable(getSchemaProvider(), node)){
			JMenu menu = new JMenu(GHMessages.SchemaRootMenu_Repeating);
			add(menu);
			
			ChunkSplitter current = node.getRepeatingChunkSplitter();
			
			// The grandparent node is used in the check for not allowing repeating types nested in the same way.
			ChunkSplitter parent = MessageFieldNodes.getParentRepeatingChunkSplitter(node);
			
			// With no ancestor splitter, every ChunkSplitter value is offered after a leading
			// unmark entry. Each entry is enabled unless it equals the node's current splitter;
			// for example, an unmarked node (current null) gets a disabled unmark entry and all
			// splitters enabled.
			if(parent == null){
				// Add null at the start for unmark resource
				List<ChunkSplitter> options = new ArrayList<>();
				options.add(null);
				options.addAll(Arrays.asList(ChunkSplitter.values()));
				
				for(ChunkSplitter option : options){
					String actionText;
					if(option == null)
						actionText = GHMessages.SchemaRootMenu_unmarkRepeat;
					else
						actionText = option.getLongDescription();
					
					addActionToMenu(menu, node, option, actionText, option != current);
				}
			} else {
				// Under a repeating ancestor only two entries exist: unmark, enabled when the node
				// is marked, and mark with the ancestor's own splitter, enabled when it is not, so
				// no other splitter can be picked.
				addActionToMenu(menu, node, null, GHMessages.SchemaRootMenu_unmarkRepeat, current != null);
				addActionToMenu(menu, node, parent, GHMessages.SchemaRootMenu_markRepeat, current == null);
			}
		}
	}
	
	
	private void addActionToMenu(JMenuItem target, MessageFieldNode node, ChunkSplitter option, String actionText, boolean enable){
		JMenuItem menu = new JMenuItem(actionText);
		// A disabled entry gets no listener, so even a programmatic click on it fires no
		// SetAsRepeatingActionNode.
		if(enable)
			menu.addActionListener(new SetAsRepeatingActionNode(getParentComponent(), m_messageTree, node, option));
		menu.setEnabled(enable);
		
		target.add(menu);
	}
	
	private JMenu buildSchemaSelectRootMenu(final MessageFieldNode node, final boolean querySchema){
		final TabbedMenu menu = new TabbedMenu(GHMessages.SchemaRootMenu_root);
		
		// Non-root nodes skip straight to the final check, which disables the menu.
		if (MessageFieldNodes.isRoot(node)) {
			final String schemaName = node.getSchemaName();

			// A schema named exactly "LLSP Message" returns a disabled, empty root menu
			// immediately.
			if ("LLSP Message".equals(schemaName)) {
				menu.setEnabled(false);
				return menu;
			}
			
			if (querySchema) {
				final SchemaProvider schemaProvider = getSchemaProvider();
				final Schema schema = schemaProvider.getSchema(schemaName);
				
				if(schema != null){
					Roots roots = schema.getRoots();
					
					// With no roots, the menu is left enabled holding one disabled explanatory
					// item with a tooltip, and the method returns before the final enabled check
					// can disable it.
					if (roots.getChildrenRO().size() <= 0) {
						menu.setEnabled(true);
						
						JMenuItem noRoots = new JMenuItem();
						noRoots.setText(SchemaUtils.NO_SCHEMA_ROOTS_DEFINED);
						noRoots.setEnabled(false);
						noRoots.setToolTipText(SchemaUtils.getNoRootsDefinedToolTip(schema));
						menu.add(noRoots);
						
						return menu;
					}
					
					for (Root root : roots.getChildrenRO()) {
						String rootID = root.getID();
						// The label comes from X_createRootName, while the action also keeps the
						// raw root ID for selecting the root.
						String rootName = X_createRootName(schemaProvider, schemaName, root);
						SchemaRootAction action = new SchemaRootAction(getMessageTree(), node, getSchemaProvider(), schemaName, rootName, rootID);
						
						action.setEnabled(true);
						
						String rootDelimiter = roots.getRootDelimiter();
						// The item is placed by its root ID, split using the roots' prefix,
						// delimiter and placeholder. The first boolean is true when the schema has
						// five roots or fewer.
						MenuUtils.addMenuAction(menu, new ExpandingMenuItem(action), 
												rootID, roots.getRootPrefix(), rootDelimiter, roots.getPlaceholder(),
												roots.getChildrenRO().size() <= 5,
												true);
					}
					
					
					// Grouping runs only once all roots are in place, and enabled states are
					// processed on the grouped result.
					TabbedMenu.recursiveGroup(menu);
					MenuUtils.processEnabledStates(menu);
				}
			}
		}
		
		// This overrides any earlier setEnabled: the menu ends enabled only for a root that has at
		// least one item.
		menu.setEnabled(MessageFieldNodes.isRoot(node) && menu.getItemCount() > 0);
		
		return menu;
	}
	
	/**
	 * Create the menu object for adding schema children
	 */
	protected final JMenuItem buildSchemaAddChildMenu(MessageFieldNode node, boolean querySchema) {
		// No existing child is compared when adding, so childNode is null.
		return buildSchemaNodeChildMenu(node, querySchema, NodeActionType.SELECT_SCHEMA_CHILD, null);
	}
	
	/**
	 * 
	 * @param node - the node whose children are to be displayed.
	 * @param querySchema - whether children can be determined from the schema
	 * @param type - determines what sort of menu is to be produced
	 * @param childNode - if a menu to choose a schema type is to be produced, childNode must be
	 * passed through so that it can be examined for a match.
	 * @return
	 */
	private JMenuItem buildSchemaNodeChildMenu(MessageFieldNode node, boolean querySchema, NodeActionType type, MessageFieldNode childNode) {
		// The title comes from the action type, so the same builder produces both the add-child
		// menu and the select-type menu (built for the parent).
		final TabbedMenu menu = new TabbedMenu(type.getDisplayName());
		
		// Make sure that we are either not a multi or we are and our existing 
		// children can be added to
		if (!node.isMessage() || node.getFieldExpanderProperties() != null) {
			menu.setEnabled(false);
			return menu;
		}

		if (querySchema && node.getSchemaName() != null) {
			menu.setEnabled(true);
			
			final Schema schema = getSchemaProvider().getSchema(node.getSchemaName());
						
			if(schema != null){
				Definition def = null;
				// def stays null when the node has no AssocDef, and the menu then ends disabled.
				if(node.getAssocDef() != null)
					def = node.getAssocDef().getReferencedDefinition();
				
				// Each child AssocDef that has children of its own becomes a grouping submenu (OR
				// or AND per orChildren). Each leaf becomes an action item.
				if (def != null && def.getChildrenRO().size() > 0) {
					for (AssocDef aD : def.getChildrenRO()) {
						// Build menu for the child assoc def
						if(aD.getChildrenRO().size() > 0){
							if(aD.orChildren()){
								// Build or grouping menu								
								buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
							} else {
								// Build and grouping menu
								buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
							}
						} else {
							// Add a menuItem for the current node AD
							NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, aD, type, menu, def.getChildrenRO().size() <= 5);
							if(action != null){
								// Select-type items are judged against the existing childNode;
								// add-child items use checkAssocDefEnabled against the parent
								// definition.
								if(type == NodeActionType.SELECT_TYPE){
									action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
								} else {
									action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
								}
							}
						}
					}
					
					// A populated menu returns here enabled, after grouping and enabled-state
					// processing.
					TabbedMenu.recursiveGroup(menu);
					MenuUtils.processEnabledStates(menu);
					return menu;
				}
			}
		}
		// Reached when querySchema is false, the schema name or schema is missing, or the
		// definition is null or empty; this overrides the setEnabled(true) above.
		menu.setEnabled(false);
		return menu;
	}
	
	/**
	 * Creates and adds a grouping menu for the current AD, then controls the building of the grouping menu 
	 * For and AND grouping.
	 */
	private void buildAndGroupingMenu(MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, TabbedMenu menu){
		// An AND group takes the AssocDef's name, or "Composite" when it has none.
		GroupingMenu childMenu = addGroupingMenu(aD.getName() != null ? aD.getName() : "Composite", node, childNode, schema, def, aD, type, menu, aD);
		if(childMenu != null){
			if(type == NodeActionType.SELECT_TYPE){
				checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
			} else {
				checkChoiceMenuEnabled(node, childNode, def, childMenu, aD);
			}
		}
	}
	
	/**
	 * Creates and adds a grouping menu for the current AD, then controls the building of the grouping menu 
	 * for an OR grouping
	 */
	private void buildOrGroupingMenu(MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, TabbedMenu menu){
		// An OR group defaults to the choice label. A named group uses its name, with the meta
		// type in parentheses when present, so name A with meta type B gives "A (B)".
		String name = GHMessages.SchemaRootMenu_choice;
		if(!StringUtils.isEmpty(aD.getName())){
			name = aD.getName();
			if(!StringUtils.isEmpty(aD.getMetaType())){
				name = name + " (" + aD.getMetaType() + ")";
			}
		}
		
		GroupingMenu childMenu = addGroupingMenu(name, node, childNode, schema, def, aD, type, menu, aD);
		if(childMenu != null){
			if(type == NodeActionType.SELECT_TYPE){
				checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
			} else {
				checkChoiceMenuEnabled(node, childNode, def, childMenu, aD);
			}
		}
	}

	/**
	 * Adds a grouping menu to the parent and sorts out naming of the menu. 
	 */
	private GroupingMenu addGroupingMenu(String name, MessageFieldNode node, final MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, JMenu parentMenu, AssocDef otherMostAssocDef) {
		// A null or leafless AssocDef gives null, and callers then skip the enabled check.
		if (aD == null || aD.getChildrenRO().size() <= 0) {
			// Returns null as this is not a menu item or parent
			return null;
		}
		// Ensure we don't have duplicate names for grouping menus.
		int index = 0;
		// Counts sibling GroupingMenus whose getName() equals the requested name; with one match,
		// the new menu is labelled name followed by " 1".
		for(int i = 0; i < parentMenu.getPopupMenu().getComponentCount(); i++){
			Component c = parentMenu.getPopupMenu().getComponent(i);
			if(c instanceof GroupingMenu &&
					name.equals(((GroupingMenu)c).getName())){
				index++;
			}
		}
		
		if(index > 0)
			name = name + " " + index;
		
		final GroupingMenu menu = new GroupingMenu(aD, name);
		
		// The menu is attached and enabled before its children are built, so the recursive calls
		// below add into it.
		parentMenu.add(menu);
		menu.setEnabled(true);
		
		// Nested groups recurse through the OR/AND builders with this menu as parent; leaves
		// become actions.
		for(AssocDef childAD : aD.getChildrenRO()){
			if(childAD.getChildrenRO().size() > 0){
				if(childAD.orChildren()){
					// Build or grouping menu
					buildOrGroupingMenu(node, childNode, schema, def, childAD, type, menu);
				} else {
					// Build and grouping menu
					buildAndGroupingMenu(node, childNode, schema, def, childAD, type, menu);
				}
			} else {
				// Add a menuItem for the current node AD
				NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, childAD, type, menu, aD.getChildrenRO().size() <= 5);
				if(action != null){
					if(type == NodeActionType.SELECT_TYPE){
						action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, childAD, def));
					} else {
						// Inside a group, add-child items are always enabled, unlike top-level
						// leaves, which go through checkAssocDefEnabled.
						action.setEnabled(true);
					}
				}
			}
		}
		
		return menu;
	}
	
	/**
	 * Sets the grouping menu enabled and returns true in every case; the other arguments are not
	 * read.
	 */
	private static boolean checkTypeChoiceMenuEnabled(MessageFieldNode parentNode, final MessageFieldNode childNode, Definition parentDef, GroupingMenu choiceMenu, AssocDef choiceAD){
		boolean enable = true;
		
		choiceMenu.setEnabled(enable);
		return enable;
	}
	
	/**
	 * Counts the parent's children that have an AssocDef and those that match the choice. It
	 * returns false when the choice's maxOccurs times its number of appearances in the parent
	 * definition is reached, or when the parent's maxChild is reached; -1 means unbounded for
	 * either. Example: maxOccurs 2, one appearance, two matching children gives 2 >= 2, so false.
	 * It changes no enabled state.
	 */
	private boolean checkChoiceMenuEnabled(MessageFieldNode parentNode, MessageFieldNode childNode, Definition parentDef, GroupingMenu choiceMenu, AssocDef choiceAD){
		int validChildCount = 0;
		int assocDefCount = 0;
		
		for(int j = 0; j < parentNode.getChildCount(); j++){
			MessageFieldNode child = parentNode.getChild(j);
			if(child.getAssocDef() != null){
				validChildCount++;
				if(checkForAssocDefChoiceMatch(choiceAD, child.getAssocDef())){
					assocDefCount++;
				}
			}
		}
		
		int occurrences = 0;
		for(AssocDef tmpAD : parentDef.getChildrenRO()){
			if(tmpAD.equals(choiceAD))
				occurrences++;
		}
		
		if( (choiceAD.getMaxOccurs() != -1 && assocDefCount >= (choiceAD.getMaxOccurs() * occurrences)) ||
				(parentDef.getMaxChild() != -1 && validChildCount >= parentDef.getMaxChild()) ){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Depth-first search through the choice's nested AssocDefs, skipping nulls. Only leaves are
	 * compared, by ID, using the null-safe StringUtils.equals.
	 */
	private boolean checkForAssocDefChoiceMatch(AssocDef choiceAD, AssocDef ad){
		for(AssocDef tmpAssoc : choiceAD.getChildrenRO()){
			if(tmpAssoc != null){
				if(tmpAssoc.getChildrenRO().size() > 0){
					if(checkForAssocDefChoiceMatch(tmpAssoc, ad))
						return true;
				} else if(StringUtils.equals(tmpAssoc.getID(), ad.getID())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 * Creates the child or type action for the given AD and adds it to the menu.
	 * Returns null if no action was created.
	 */
	private NodeAction addSchemaNodeChildAction(MessageFieldNode node, final MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, JMenu menu, boolean limitedMenu ) {
		if(aD == null)
			return null;

		NodeAction action = null; 
		// The schema source is needed only by the naming utilities that build the action label.
		final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
		// Only SELECT_SCHEMA_CHILD and SELECT_TYPE create an action; any other type leaves it
		// null, so nothing is added and null is returned.
		switch (type) {
			case SELECT_SCHEMA_CHILD:
				String actionName = SchemaMenuActionNamingUtils.generateSchemaMenuActionName(aD, def, source);
				action = new SchemaChildAction(actionName, aD);
				break;
			case SELECT_TYPE:
				actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, null, def, source);
				// Type actions are parented to the window containing the tree.
				action = new SchemaTypeAction(actionName, node.getSchemaName(), aD, GeneralGUIUtils.getWindowForParent(getTree()), m_messageTree);
				break;
			default:
				
		}
		
		if(action != null){

			// The menu path is the meta type, falling back to the ID, and it is split with the
			// schema definitions' prefix and delimiter.
			String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
			Definitions defs = schema.getDefinitions();
			MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), 
									path, defs.getDefinitionsPrefix(), defs.getDefinitionsDelimiter(), limitedMenu);
			return action;
		}

		return null;
	}
	
	protected JMenuItem buildSchemaSelectTypeMenu(MessageFieldNode node, boolean querySchema){
		JMenu menu = null;

		// Roots and nodes without an AssocDef get a disabled, empty Select Type menu.
		if (MessageFieldNodes.isRoot(node) || node.getAssocDef() == null) {
			menu = new TabbedMenu(NodeActionType.SELECT_TYPE.getDisplayName());
			menu.setEnabled(false);
			return menu;
		}
		
		final String schemaName = node.getSchemaName();
		boolean parentDefHasAny = false;
		MessageFieldNode parent = node.getParent();
		Definition parentDef = null;
		// parentDef is set only when there is a schema name, the parent has an AssocDef and the
		// schema exists.
		if (schemaName != null && parent.getAssocDef() != null) {
			Schema schema = getSchemaProvider().getSchema(schemaName);
			if(schema != null)
				parentDef = parent.getAssocDef().getReferencedDefinition();
		}
		
		if(parentDef != null){
			for(AssocDef a : parentDef.getChildrenRO()){
				if(a.isAny()){
					parentDefHasAny = true;
					break;
				}
			}
		}
		
		//If the assocDef is any and the schema is something like DTD or RelaxNG we don't know from the metatypes
		// what it can be so do the slow approach - parent may be of any type as well. 
		if((parentDef == null || parentDefHasAny) && node.getAssocDef().isAny()){
			// Otherwise the parent's child menu is built in SELECT_TYPE mode, with this node
			// passed as childNode so each option is checked against it.
			return buildSchemaAnyTypeMenu(node, querySchema, NodeActionType.SELECT_TYPE);
		}
		
		return buildSchemaNodeChildMenu(parent, querySchema, NodeActionType.SELECT_TYPE, node);
	}
	
	private JMenuItem buildSchemaAnyTypeMenu(MessageFieldNode node, boolean querySchema, NodeActionType type){
		final TabbedMenu menu = new TabbedMenu(NodeActionType.SELECT_TYPE.getDisplayName());
		
		// Without a readable schema, the menu keeps its enabled default and gets only the
		// NO_DEFINED_CHILDREN item.
		if (querySchema && node.getSchemaName() != null) {
			menu.setEnabled(true);
			Schema schema = getSchemaProvider().getSchema(node.getSchemaName());
			
			if(schema != null){
				Definitions defs = schema.getDefinitions();
				String delimiter = defs.getDefinitionsDelimiter();
				String prefix = defs.getDefinitionsPrefix();
				
				// Every schema definition becomes a type choice, except the one whose ID is
				// "xml.Element".
				for(final Definition def : defs.getChildrenRO()){					
					// java won't / can't handle Object element here so exclude it...
					if ( !StringUtils.equals(def.getID(), "xml.Element") ) {
					
						final AssocDef aD = def.asAssocDef();
						final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
						final String actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, delimiter, null, source);
						NodeAction action = new SchemaTypeAction(actionName, node.getSchemaName(), aD, GeneralGUIUtils.getWindowForParent(getTree()), m_messageTree);
						// The count includes the excluded definition.
						boolean limited = defs.getChildrenRO().size() <= 5;
						
						String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
						MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), 
								path, prefix, delimiter, limited);
						
						action.setEnabled(true);
					}
				}
				
				// Nodes that allow any simple type are also offered every scalar in the schema.
				if(node.getAssocDef().isAnySimpleType()){

					Scalars scalars = schema.getScalars();
					boolean limitedMenu = scalars.getChildrenRO().size() <= 5;
					for(final Scalar scalar : scalars.getChildrenRO()){
						final AssocDef aD = scalar.asAssocDef();
						final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
						final String actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, delimiter, null, source);
						// Scalar actions are parented to the parent component's window rather than
						// the tree's window.
						NodeAction action = new SchemaTypeAction(actionName, node.getSchemaName(), aD, GeneralGUIUtils.getWindowForParent(getParentComponent()), m_messageTree);
						String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
						
						MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), 
												path, prefix, delimiter, limitedMenu);
						action.setEnabled(true);
					}
				}
				
				// Any-simple-type nodes with a parent also get the parent definition's child
				// options, judged against this node.
				if(node.getParent() != null && node.getAssocDef().isAnySimpleType()){
					final MessageFieldNode parentNode = node.getParent();
					final MessageFieldNode childNode = node;
					Definition def = null;
					
					if(parentNode.getAssocDef() != null){
						def = parentNode.getAssocDef().getReferencedDefinition();
					}
					
					// Build the menu of options to show the other children that can be added to the
					// parent of this node.
					if(def != null){
						int childCount = def.getChildrenRO().size();
						boolean limited = childCount <= 5;
						
						for(AssocDef aD : def.getChildrenRO()){
							// Build menu for the child assoc def
							if(aD.getChildrenRO().size() > 0){
								if(aD.orChildren()){
									// Build or grouping menu								
									buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
								} else {
									// Build and grouping menu
									buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
								}
							} else {
								// Add a menuItem for the current node AD
								NodeAction action = addSchemaNodeChildAction(parentNode, childNode, schema, def, aD, type, menu, limited);
								if(action != null){
									if(type == NodeActionType.SELECT_TYPE){
										action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
									} else {
										action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
									}
								}
							}
						}
					}
					
					// Remove duplicates from the menu
					for(int i = (menu.getMenuComponentCount()-1); i > 0; i--){
						Component comp = menu.getMenuComponent(i);
						if(comp instanceof NodeActionMenuItem){
							for(int j = (i-1); j >= 0; j--){
								Component menuComp = menu.getMenuComponent(j);
								if(menuComp instanceof NodeActionMenuItem &&
										comp.toString().equals(menuComp.toString())){
									menu.remove(menuComp);
									break;
								}
							}
						}
					}
				}
								
				// Grouping is applied to every schema-backed result; enabled-state processing is
				// not run here.
				TabbedMenu.recursiveGroup(menu);

				return menu;
			}
		}
		
		// Reached when querySchema is false, the schema name is null, or the schema is missing.
		menu.add(new JMenuItem(NO_DEFINED_CHILDREN));
		return menu;
	}
	
	/**
	 * Without a schema, the root's ID is returned, or an error label when the root is null.
	 */
	private static String X_createRootName(SchemaProvider provider, String schemaName, Root root) {

		Schema schema = provider.getSchema(schemaName);
		if (schema == null) {
			return root != null ? root.getID() : GHMessages.SchemaRootMenu_errorSchemaRootAct;
		}
		
		// The delimiter is needed only for unnamed roots, further down.
		String delim = provider.getSchema(schemaName).getRoots().getRootDelimiter();
		
		// Use the name if we have it
		String rootName = root.getName();
		String rootDisplayString = SchemaRootUtils.getRootRenderingString(root);
		
		// A named root gets the last dot-separated segment of its display string appended when
		// that segment differs; name "Order" with display "a.b.PurchaseOrder" gives "Order
		// (PurchaseOrder)". A display string ending in a dot keeps the whole string as the
		// segment; one with no dot is appended whole unless equal to the name.
		if (StringUtils.isNotBlank(rootName)) {
			if (StringUtils.isNotBlank(rootDisplayString)) {
				int index = rootDisplayString.lastIndexOf(".");
				if (index != -1) {
					String s = rootDisplayString;
					if (index < rootDisplayString.length() - 1 ) {
						s = rootDisplayString.substring(index + 1);
					}
					if ((s != null) && (s.length() > 0) && !s.equals(rootName)) {
						return  new StringBuilder().
											append(rootName).
											append(" (").
											append(s).
											append(")").
										toString();					
					}
				} else {
					if (!rootDisplayString.equals(rootName)) {
						return  new StringBuilder().
												append(rootName).
												append(" (").
												append(rootDisplayString).
												append(")").
												toString();					
					}
				}
			}
			return rootName;
		}
		
		// When the root has no name, the last non-empty token of the display string is used. The
		// delimiter is matched literally.
		if (delim != null) {
			// Java's split drops trailing empty strings, so with delimiter "/" both "a/b/c" and
			// "a/b/c/" give "c". A string of only delimiters yields no tokens and falls back to
			// the whole display string.
			String[] tokens = rootDisplayString.split(Pattern.quote(delim));
			if (tokens.length > 0) {
				String lastToken = tokens[tokens.length - 1];
				if (lastToken.length() > 0) {
					return lastToken;
				}
			}
		}
		
		return rootDisplayString;
	}
	
	/** 
	 * Figure out what schema types (plus compatible) to traverse when building menus.
	 * @param node
	 * @param schemaTypes
	 * @return the list of all types to be searched (if any). Null implies all types
	 */
	private SchemaType[] X_getSchemaTypesOrCompatibleSchemas(MessageFieldNode node, SchemaType[] schemaTypes) {
		// Handler-supplied types are returned unchanged, with no family expansion.
		if (schemaTypes != null) {
			return schemaTypes;
		}
		
		// If its any, search all schema types of its 'family'
		AssocDef ad = node.getAssocDef();
		if (ad != null && ad.isAny()) {
			// Only any-typed nodes widen to the family of their schema source's type.
			return SchemaTypes.getSchemaFamilyTypes(getSchemaProvider().getSourceBySchema(node.getSchemaName()).getType());
		}
		
		return null;
	}

	/**
	 * @return the schema provider to use when building menu options
	 */
	protected SchemaProvider getSchemaProvider() {
		// Every schema lookup in the class goes through here, so overriding it redirects all of
		// them.
		return StaticSchemaProvider.getSchemaProvider();
	}
	
	protected void buildFieldActionEditOptions(JMenu contentsMenu) {
		// Get the table (Object[] so that it be converted to MessageFieldNode[])
		Object[] treePaths = getTree().getSelectionPaths();
		MessageFieldNode[] nodes;
		// getSelectionPaths gives null when nothing is selected, which becomes an empty node
		// array.
		if (treePaths == null) { 
			nodes = new MessageFieldNode[0];
		}
		else {
			nodes = new MessageFieldNode[treePaths.length];
		}
		for ( int i = 0; i < nodes.length; i++) {
			// Each selected path's last component is cast to MessageFieldNode.
			nodes[i] = (MessageFieldNode) ((TreePath)treePaths[i]).getLastPathComponent();
		}
		 
		// The menu that contains the field actions for all options
		FieldActionMenu menu = FieldActionMenu.create(nodes, node -> ((MessageModel)getTree().getModel()).nodeUpdated(node));
		contentsMenu.add(menu);
		

		List<FieldLauncherValueProvider> list = new ArrayList<FieldLauncherValueProvider>();
		for(int i = 0; i < nodes.length; i++){
			// Only non-message nodes get field launchers, and the launch and edit submenus appear
			// only if at least one such node is selected.
			if(!nodes[i].isMessage())
				list.add(new  MessageFieldNodeFieldLauncherProvider(nodes[i], getTree()));
		}
		if(list.size() > 0){
			contentsMenu.add(FieldLauncher.getLaunchMenu(list, getParentComponent()));
			contentsMenu.add(FieldLauncher.getEditMenu(list, getParentComponent()));
		}
	}
	
	/**
	 * Builds a menu with XML schema validation menu items within it.
	 */
	private JMenu buildXMLMenu(MessageFieldNode node){
		JMenu xmlMenu = new JMenu("XML");
				
		// The validate submenu comes first, then a separator, then import and export.
		xmlMenu.add(buildValidateSchemaMenu(node));
		xmlMenu.addSeparator();
		addNodeAction(xmlMenu, buildImportXMLMenuItem(node));
		addNodeAction(xmlMenu, buildExportXMLMenuItem(node));
		
		// The XML menu is enabled only if a direct child is an enabled JMenuItem; an enabled
		// validate submenu counts, since JMenu is a JMenuItem.
		if(xmlMenu.getPopupMenu() != null){
			boolean enable = false;
			for(int i = 0; i < xmlMenu.getPopupMenu().getComponentCount(); i++){
				Component item1 = xmlMenu.getPopupMenu().getComponentAtIndex(i);
				// Found a menuItem so set the menu enabled.
				if(item1 instanceof JMenuItem && item1.isEnabled()){
					enable = true;
					break;
				}
			}
			
			xmlMenu.setEnabled(enable);
		}
		
		
		return xmlMenu;
	}
	
	
	private static final boolean canExpand(MessageFieldNode node){
		if(FieldExpanderUtils.canExpandField(node)){
			// Check that the type contents are valid xml.
			try{
				// Only the ParseException outcome matters; the parsed value is discarded.
				node.getType().valueOf(XML_FRAGMENT);
				return true;
			} catch(ParseException pe){
				return false;
			}
		}
		return false;
	}
	

	private static NodeAction buildExportXMLMenuItem(MessageFieldNode node) {
		NodeAction action = new ExportXMLAction();
		// Export is enabled only on root XML nodes.
		action.setEnabled(MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node));
		return action;
	}
	
	private static NodeAction buildImportXMLMenuItem(MessageFieldNode node) {
		NodeAction action = new ImportXMLAction();
		// Import is also enabled for leaf nodes of native string type without expander properties.
		action.setEnabled((MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node)) ||
                          (node.isLeaf() && node.getFieldExpanderProperties() == null &&
                           node.getType().getType() == NativeTypes.STRING.getType()));
		return action;
	}
	
	private JMenu buildValidateSchemaMenu(MessageFieldNode node) {
		TabbedMenu menu = new TabbedMenu(NodeActionType.VALIDATE_SCHEMA.getDisplayName());

		// Validation is offered for expandable XML-parsing fields or root XML nodes; anything else
		// gets a disabled menu.
		if (!canExpand(node) && !(MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node))) {
			menu.setEnabled(false);
			return menu;
		}
		
		// The first item is a ValidateSchemaAction with no schema source, listed above all the
		// per-source entries.
		ValidateSchemaAction docAction = new ValidateSchemaAction(null);
		docAction.setEnabled(true);
		addNodeAction(menu, docAction);
		
		
		// addSourceToBucket keeps the bucket ordered by source type.
		List<SchemaSource> bucket = new ArrayList<>();
		for (SchemaSource source : getSchemaProvider().getSources()) {
			
			for (SchemaType element : VALIDATE_TYPES) {
				if (source.getType().equals(element)) {
					addSourceToBucket(bucket, source);		
				}
			}
		}		
		
		JMenu tmpMenu = null;
		for(int i = 0; i < bucket.size(); i++) {
			SchemaSource source = bucket.get(i);
			ValidateSchemaAction action = new ValidateSchemaAction(source);
			action.setEnabled(true);
			
			// A new type submenu starts whenever the type text differs from the current one. This
			// relies on the sorted bucket keeping sources of one type adjacent.
			if (tmpMenu == null || ( ! tmpMenu.getText().equals(source.getType().text()))) {	
				tmpMenu = new TabbedMenu(source.getType().text());
				menu.add(tmpMenu);
			}
				
			MenuUtils.addMenuAction(tmpMenu, new NodeActionMenuItem(action, getNodeActionGroup()), 
									source.getGroupingPath(), null, "/", bucket.size() <= 5);
		}
		
		TabbedMenu.recursiveGroup(menu);
					
		return menu;
	}
	
	
	/**
	 * Place in a sorted manner by type.
	 * @param bucket
	 * @param source
	 */
	private static final void addSourceToBucket(List <SchemaSource> bucket, SchemaSource source) {
		if (bucket == null || source == null) {
			return;
		}
		
		for ( int i = 0; i < bucket.size(); i++) {
			try {
				// Inserts before the first element with a greater type, so equal types keep
				// arrival order; for types A and C already present, B goes to index 1. A compareTo
				// that throws ClassCastException or NullPointerException skips that element, and a
				// source that finds no greater type is appended.
				if ( source.getType().compareTo(bucket.get(i).getType()) < 0) {
					bucket.add(i, source);
					return;
				}
			} catch (ClassCastException e) {				
				// non-comparables continue	
			} catch (NullPointerException e) {
				// ignore null...
			}
		}
	
		bucket.add(source);
	}
	
	
	
	
	
	/**
	 * Builds the menu contents for the node.
	 */
	public void initialiseMenu() {
		// The public entry point; it builds from the group and node captured by the constructor.
		buildMenu(getNodeActionGroup(), getNode());
	}
	
	
	/**
	 * Builds the main menu.
	 */
	protected void buildMenu(NodeActionGroup actions, MessageFieldNode node) {
		
		// Create the edit options & populate the menu
		buildEditOptions(actions, node);
		
		// Create the schema actions menu item
		buildAddOptions(actions, node);
		
		// Create the move options menu
		buildMoveOptions(actions, node);		
		
		// Create the transfer options menu
		buildTransferOptions(actions, node);
		
		// Create the Expand All & Collapse All
		if(node.getChildCount() > 0){
			addSeparator();
			buildExpandOptions(actions);
		}		
	}
	
	protected void buildEditOptions(NodeActionGroup actions, MessageFieldNode node) {		
		final JMenu contentsMenu = new JMenu(GHMessages.NodeEditMenu_contents);
		// The Contents submenu is filled before it is attached, then closed with a separator.
		populateEditOptionsMenu(contentsMenu, actions, node);
		add(contentsMenu);
		addSeparator();
	}
	
	protected void buildTransferOptions(NodeActionGroup actions, MessageFieldNode node) {
		// Add: cut, copy and paste
		addNodeAction(actions.getAction(NodeActionType.CUT));
		addNodeAction(actions.getAction(NodeActionType.COPY));
		addNodeAction(actions.getAction(NodeActionType.PASTE));
	}
	
	protected void buildMoveOptions(NodeActionGroup actions, MessageFieldNode node) {		
		addNodeAction(actions.getAction(NodeActionType.MOVE_UP));
		addNodeAction(actions.getAction(NodeActionType.MOVE_DOWN));
		addNodeAction(actions.getAction(NodeActionType.DELETE));
		addSeparator();
	}
	
	/**
	 * A class inheriting from NodeActionMenu with no add options.
	 *
	 */
	public static class NonEditing extends NodeActionMenu{

		public NonEditing(SchemaActionHandler handler, MessageFieldNode node) {
			super(handler, node);		
		}		
		/**
		 * The empty override drops schema, properties and preview items and their trailing
		 * separator.
		 */
		@Override
		protected void buildAddOptions(NodeActionGroup actions, MessageFieldNode node) {}
	}
	
	/**
	 * A TabbedMenu that remembers the AssocDef it was built from; addGroupingMenu matches siblings
	 * of this type by name when choosing the label.
	 */
	private static class GroupingMenu extends TabbedMenu {
		private final AssocDef m_assocDef;
		
		public GroupingMenu(AssocDef def, String name){
			super(name);
			
			m_assocDef = def;
		}
		
		public AssocDef getAssocDef(){
			return m_assocDef;
		}
	}
	
	public static class AddChildMenu extends NodeActionMenu{
		public AddChildMenu(SchemaActionHandler handler, MessageFieldNode node) {
			super(handler, node);		
		}
		
		@Override
		protected void buildAddOptions(NodeActionGroup actions, MessageFieldNode node){
			// Replaces the whole add section with the add-child submenu, always passing
			// querySchema as true.
			add(buildSchemaAddChildMenu(node, true));
			addSeparator();
		}
	}

}
