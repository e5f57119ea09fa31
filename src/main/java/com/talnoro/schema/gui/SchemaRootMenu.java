/*
 * Builds the Swing context menu for one node of a schema-driven message tree, offering schema
 * wizards, root selection, add-child, retype, repeating, rule-cache, field-expander and
 * content-type items. Control enters through buildAddOptions and populateEditOptionsMenu;
 * buildSchemaActions then decides which submenus to add. The child and type submenus walk the
 * AssocDef children of a referenced Definition, recursing into grouping submenus for nested
 * groups, and each leaf goes through addSchemaNodeChildAction, which names the action and places
 * it at its path. The popup-menu provider and message tree are captured from the handler at
 * construction and shared by every action built. The schema provider is fetched statically on each
 * use. Two nested subclasses replace the add options, one with only the add-child menu and one
 * with nothing.
 */
package com.talnoro.schema.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldSchemaNodeEditMenu;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaChildAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaTypeAction;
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
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.licence.ApplicationFeatures;
import com.talnoro.node.INode;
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
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.roots.SchemaRootUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.ExpandingMenuItem;
import com.talnoro.utils.genericGUI.menu.MenuUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.lang.StringUtils;

/**
 * Context menu for a single MessageFieldNode; overrides the superclass hooks buildAddOptions and
 * populateEditOptionsMenu to add schema-specific items.
 */
public class SchemaRootMenu extends FieldSchemaNodeEditMenu {

	/**
	 * Label of the single item added to the any-type menu when no schema can be listed.
	 */
	private static final String NO_DEFINED_CHILDREN = GHMessages.SchemaRootMenu_empty;

	/**
	 * Supplies schema types, wizard runner and message definition for the wizard actions; captured
	 * once from the handler.
	 */
	private final SchemaPopupMenuProvider m_schemaInfoProvider;
	/**
	 * Tree that every action built here operates on.
	 */
	private final MessageTree m_messageTree;

	/**
	 * The handler is dereferenced straight after the superclass constructor, so it must not be
	 * null.
	 */
	public SchemaRootMenu(final SchemaActionHandler handler, final MessageFieldNode node) {
		super(handler, node);
		m_schemaInfoProvider = handler.getSchemaPopupMenuProvider();
		m_messageTree = handler.getMessageTree();
	}

	public SchemaPopupMenuProvider getSchemaInfoProvider() {
		return m_schemaInfoProvider;
	}

	public MessageTree getMessageTree() {
		return m_messageTree;
	}

	@Override
	protected void buildAddOptions( final NodeActionGroup actions, final INode node) {
		// Schema items come first, so they sit above the expander items and the separator.
		buildSchemaActions(actions, (MessageFieldNode) node);
		MessageFieldNode messageFieldNode = (MessageFieldNode) node;
		// With no field expander only a separator follows. With one, a properties item and a
		// preview item may come before the separator.
		if (messageFieldNode.getFieldExpanderProperties() == null) {
			addSeparator();
		}
		else {
			IFieldExpanderPropertiesEditor expanderEditor = FieldExpanderManager.getInstance().getPropertiesEditor(messageFieldNode.getFieldExpanderProperties().getId());
			MessageTree tree = getMessageTree();
			// Read from the tree's context map under a fixed key and cast; an absent entry gives
			// null, which is passed on to both actions.
			AuthenticationManager authManager = (AuthenticationManager) tree.getContextInfo().get("authenticationManager");
			// The properties item appears only when the expander registry has an editor for this
			// expander's id.
			if (expanderEditor != null) {
				add(new JMenuItem(new PropertiesAction(tree, messageFieldNode, authManager)));
			}
			if (PreviewPanel.hasPreviewableType(messageFieldNode)) {
				// The preview dialog is handed a clone of the node, not the live node.
				add(new ShowPreviewDialogAction(tree, messageFieldNode.cloneNode(), tree.getTagDataStore(), authManager));
			}
			addSeparator();
		}
	}

	@Override
	protected void populateEditOptionsMenu( final JMenu contentsMenu, final NodeActionGroup actions,
			final INode node ) {
		// Superclass items come first, then a separator, the clear-contents action and the
		// content-type toggle.
		super.populateEditOptionsMenu(contentsMenu, actions, node);

		final MessageFieldNode messageNode = (MessageFieldNode) node;

		contentsMenu.addSeparator();

		addNodeAction(contentsMenu, actions.getAction(NodeActionType.CLEAR_CONTENTS));
		buildContentTypeOptions(contentsMenu, messageNode);
	}

	private void buildContentTypeOptions( final JMenu contentsMenu, final MessageFieldNode node ) {
		// The null check means no toggle is added when no content type resolves from the node's
		// collapsed type.
		final ContentType contentType = ContentType.valueOf(MessageFieldNodes.getCollapsedType(node));

		if (contentType != null) {

			final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
			// A node with a content type set counts as plain. Its checkbox is ticked, and choosing
			// it runs the expand action; otherwise the box is unticked and choosing it collapses
			// to the resolved type.
			final boolean isPlainContentType = node.getContentType() != null;

			if (isPlainContentType) {
				menuItem.setAction(new ExpandContentAction(getMessageTree(), node));
			} else {
				menuItem.setAction(new CollapseContentAction(getMessageTree(), node, contentType));
			}

			menuItem.setText(MessageFormat.format(GHMessages.SchemaRootMenu_treatPlain, contentType.getDisplayName()));
			menuItem.setSelected(isPlainContentType);
			contentsMenu.add(menuItem);
		}
	}

	protected void buildSchemaActions( final NodeActionGroup actions,
			final MessageFieldNode node ) {

		// Asks the provider whether a schema can be applied here, with a fresh empty list as the
		// last argument.
		final boolean canApply = getSchemaInfoProvider().canApplySchema(node, getSchemaTypes(), new ArrayList<>());

		// True only when a schema is registered under the node's schema name; the root, child and
		// type builders use it as a gate.
		final boolean querySchema = getSchemaProvider().getSchema(node.getSchemaName()) != null;

		// By default both the root and add-child menus are added; the branches below narrow that.
		// When canApply is false the defaults hold, so both are still added.
		boolean canIHaveRootsAndChild = true;
		boolean canIHaveChild = false;
		if (canApply) {

			// if I'm the root of this message
			if (MessageFieldNodes.isRootOfMessage(node)) {
				// The message root gets the root wizard only if schema types are available. The
				// flags stay at their defaults, so root and child menus follow.
				if (getSchemaTypes() != null) {
					add(new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider.getSchemaWizardRunner(), getSchemaTypes()));
				}
			} else {
				// This node doesn't already have a schema defined
				if (node.getAssocDef() != null && node.getAssocDef().isAny()) {
					// An "any" node with schema types gets only the add-child menu.
					if (getSchemaTypes() != null) {
						// An "any" node with schema types keeps only the add-child menu and drops
						// the root menu.
						canIHaveChild = true;
						canIHaveRootsAndChild = false;
						JMenuItem  schemaWizard = new JMenuItem(new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider.getSchemaWizardRunner(), getSchemaTypes()));
						add(schemaWizard);
					}
				} else if (FieldExpanderUtils.isParentExpanded(node)) {
					// A node whose parent is expanded gets the field wizard, and both root and
					// child menus stay.
					add(getSchemaWizardMenuItem(node));
				} else if (NodeFormatterUtils.canSetNodeFormatter(node)) {
					// A formattable node gets the wizard only when it is a leaf or already
					// expanded. Either way both root and child menus are suppressed.
					if (node.getChildCount() == 0 || MessageFieldNodes.isExpanded(node)) {
					add(getSchemaWizardMenuItem(node));
				}
					canIHaveRootsAndChild = false;
					canIHaveChild = false;
				}
			}
		}

		if (canIHaveRootsAndChild) {
			add(buildSchemaSelectRootMenu(node, querySchema));
			add(buildSchemaAddChildMenu(node, querySchema));
		} else if (canIHaveChild) {
			add(buildSchemaAddChildMenu(node, querySchema));
		}
		
		// Repeating, rule-cache (full version only) and select-type menus are added in every case,
		// after the root and child menus.
		buildRepeatingNodeMenu(node);

		if (ApplicationFeatures.isFullVersion()) {
			add(buildSchemaRuleCacheMenu());
		}
		add(buildSchemaSelectTypeMenu(node, querySchema));
	}

	protected JMenuItem buildSchemaRuleCacheMenu() {
		// The four rule-cache actions share one snapshot of the tree's selection, taken when the
		// menu is built.
		JMenu ruleCacheMenu = new JMenu(GHMessages.SchemaRootMenu_ruleCache);
		ruleCacheMenu.setIcon(RuleCacheGUIConstants.ENABLE_ICON);
		List<MessageFieldNode> selectedNodes = getSelectedNodes();
		ruleCacheMenu.add(new JMenuItem(new AddToRuleCacheAction(getParentComponent(), selectedNodes, m_messageTree)));
		ruleCacheMenu.add(new JMenuItem(new EditRuleCacheAction(selectedNodes)));
		ruleCacheMenu.add(new JMenuItem(new EnableRulesAction(selectedNodes, m_messageTree)));
		ruleCacheMenu.add(new JMenuItem(new DisableRulesAction(selectedNodes, m_messageTree)));
		return ruleCacheMenu;
	}

	private List<MessageFieldNode> getSelectedNodes() {
		// A fixed-size list view over the selection array.
		return Arrays.asList(getMessageTree().getSelectedNodes());
	}

	protected AbstractAction getSchemaWizardMenuItem(MessageFieldNode node) {
		// Unlike the root wizard, this action is given the provider's message definition and the
		// node alone, without schema types.
		return new FieldSchemaWizardAction(m_messageTree, m_schemaInfoProvider.getMessageDefinition(), node, m_schemaInfoProvider.getSchemaWizardRunner());
	}

	private void buildRepeatingNodeMenu(final MessageFieldNode node) {
		// The submenu exists only when the schema says the node may repeat.
		if (SchemaUtils.isNodeRepeatable(getSchemaProvider(), node)) {
			JMenu menu = new JMenu(GHMessages.SchemaRootMenu_Repeating);
			add(menu);
			
			ChunkSplitter current = node.getRepeatingChunkSplitter();
			
			ChunkSplitter parent =  MessageFieldNodes.getParentRepeatingChunkSplitter(node);
			
			// With no repeating ancestor, the options are "unmark" (the null entry) plus every
			// ChunkSplitter value. The one equal to the node's current splitter is disabled; for
			// example, an unmarked node has its "unmark" entry disabled.
			if(parent == null) {
				
				List<ChunkSplitter> options = new ArrayList<ChunkSplitter>();
				options.add(null);
				options.addAll(Arrays.asList(ChunkSplitter.values()));
				
				for(ChunkSplitter option : options) {
					
					String actionText;
					if(option == null) {
						actionText = GHMessages.SchemaRootMenu_unmarkRepeat;		
						
					} else {
						actionText = option.getLongDescription();
					}
					
					addActionToMenu(menu, node, option, actionText, option != current);
					
				}
			} else {
				
				// Under a repeating ancestor only two choices exist: unmark, enabled only when the
				// node is marked, and mark with the ancestor's splitter, enabled only when it is
				// not.
				addActionToMenu(menu, node, null, GHMessages.SchemaRootMenu_unmarkRepeat, current != null);
				addActionToMenu(menu, node, parent, GHMessages.SchemaRootMenu_markRepeat, current == null);
				
			}
		}
	}
	
	/**
	 * Disabled items get no listener, so they cannot fire the repeating action even if enabled
	 * later.
	 */
	private void addActionToMenu(final JMenuItem target, final MessageFieldNode node, final ChunkSplitter option, final String actionText, final boolean enable) {
		JMenuItem menu = new JMenuItem(actionText);
		if (enable) {
			menu.addActionListener(new SetAsRepeatingActionNode(getParentComponent(), m_messageTree, node, option));
		}
		menu.setEnabled(enable);
		target.add(menu);
	}

	private JMenu buildSchemaSelectRootMenu( final MessageFieldNode node, final boolean querySchema ) {
		// Non-root nodes skip the body and come back disabled and empty.
		final TabbedMenu menu = new TabbedMenu(GHMessages.SchemaRootMenu_root);
		if (MessageFieldNodes.isRoot(node)) {
			String schemaName = node.getSchemaName();

			// No roots can be selected for LLSP messages.
			if ("LLSP Message".equals(schemaName)) {
				menu.setEnabled(false);
				return menu;
			}

			if (querySchema) {
				SchemaProvider schemaProvider = getSchemaProvider();

				Schema schema = schemaProvider.getSchema(schemaName);
				if (schema != null) {

					final Roots roots = schema.getRoots();
					// An empty roots list gives an enabled menu holding one disabled explanatory
					// item with a tooltip. It returns early, so the final enable rule below does
					// not apply.
					if ( roots.getChildrenRO().size() <= 0 ) {
						menu.setEnabled(true) ;

						final JMenuItem noRoots = new JMenuItem() ;
						noRoots.setText( SchemaUtils.NO_SCHEMA_ROOTS_DEFINED ) ;
						noRoots.setEnabled( false ) ;
						noRoots.setToolTipText( SchemaUtils.getNoRootsDefinedToolTip( schema ) ) ;
						menu.add( noRoots ) ;
						return menu ;
					}

					for ( final Iterator iter = roots.getChildrenRO().iterator(); iter.hasNext(); ) {
						final Root root = (Root) iter.next();
						final String rootID = root.getID();
						// Label built by createRootName; the root ID is passed separately as the
						// key used for placement.
						final String rootName = createRootName(schemaProvider, schemaName, root);

						SchemaRootAction action = new SchemaRootAction(getMessageTree(), node, getSchemaProvider(), schemaName, rootName, rootID);
						action.setEnabled(true);
						final String rootDelimiter = roots.getRootDelimiter();
						// Same value every pass: true when the schema has five roots or fewer,
						// which MenuUtils takes as a limited menu.
						final boolean limitedMenu = (roots.getChildrenRO().size() <= 5);

						// Each root is placed by its ID split with the roots prefix, delimiter and
						// placeholder, wrapped in an ExpandingMenuItem.
						MenuUtils.addMenuAction(menu, new ExpandingMenuItem(action),
								rootID,
								roots.getRootPrefix(),
								rootDelimiter,
								roots.getPlaceholder(),
								limitedMenu,
								true);
					}

					// Grouping and enabled-state processing run once, after every root item has
					// been added.
					TabbedMenu.recursiveGroup(menu);
					MenuUtils.processEnabledStates(menu);
				}
			}
		}

		// Enabled only for a root node whose menu ended up with at least one item.
		menu.setEnabled(MessageFieldNodes.isRoot(node) && menu.getItemCount() > 0);
		return menu;
	}

	final protected JMenuItem buildSchemaAddChildMenu( final MessageFieldNode node, final boolean querySchema ) {
		// Add-child is the shared child-menu builder with no child node being retyped.
		return buildSchemaNodeChildMenu(node, querySchema, NodeActionType.SELECT_SCHEMA_CHILD, null);
	}

	/**
	 * Used for add-child on this node (childNode null) and for select-type on a parent (childNode
	 * is the node being retyped). A populated, enabled menu is returned only when the node is a
	 * message without an expander, querySchema is true, the schema name is set and resolves, and
	 * the node's referenced Definition has children. Every other path falls through to a disabled,
	 * empty menu.
	 */
	private JMenuItem buildSchemaNodeChildMenu( final MessageFieldNode node, final boolean querySchema, NodeActionType type, MessageFieldNode childNode ) {
		final TabbedMenu menu = new TabbedMenu(type.toString());
		if (node.isMessage() && node.getFieldExpanderProperties() == null) {
				if (querySchema) {
					if (node.getSchemaName() != null) {
						menu.setEnabled(true);

						final Schema schema = getSchemaProvider().getSchema(node.getSchemaName());
						if (schema != null) {
							Definition def = null;
							if (node.getAssocDef() != null) {
								def = node.getAssocDef().getReferencedDefinition();
							}
							// Grouping AssocDefs become submenus: OR groups as choices, others as
							// composites. Leaves become direct actions, limited when the
							// definition has five children or fewer.
							if (def != null && def.getChildrenRO().size() > 0) {
								for ( final Iterator iter = def.getChildrenRO().iterator(); iter.hasNext(); ) {
									final AssocDef aD = (AssocDef) iter.next();
									if (aD.getChildrenRO().size() > 0) {
										if (aD.orChildren()) {
											buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
										} else {
											buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
										}
									} else {
										final NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, aD, type, menu, (def.getChildrenRO().size() <= 5));
										if (action != null) {
											// Leaf enablement differs by mode: retyping asks
											// whether the child can change to this AssocDef,
											// adding asks whether another child of it is allowed.
											if (type == NodeActionType.SELECT_TYPE) {
												action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
											} else {
												action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
											}
										}
									}
								}

								// Runs after all items and submenus are added, then enabled states
								// are processed over the finished tree.
								TabbedMenu.recursiveGroup(menu);

								MenuUtils.processEnabledStates(menu);

								return menu;
							}
						}
					}
				}
		} else {
			boolean enabled = false;
			menu.setEnabled(enabled);
		}

		menu.setEnabled(false);
		return menu;
	}

	private void buildAndGroupingMenu( final MessageFieldNode node, final MessageFieldNode childNode, final Schema schema, Definition def, final AssocDef aD, NodeActionType type, final TabbedMenu menu ) {
		// AND groups are labelled by their AssocDef name, or "Composite" when it is null.
		GroupingMenu childMenu = addGroupingMenu( (aD.getName() != null ? aD.getName() : "Composite"), node, childNode, schema, def, aD, type, menu, aD);
		if (childMenu != null) {
			if (type == NodeActionType.SELECT_TYPE) {
				checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
			} else {
				checkChoiceMenuEnabled(node, childNode, def, childMenu, aD);
			}
		}
	}

	private void buildOrGroupingMenu( final MessageFieldNode node, final MessageFieldNode childNode, final Schema schema, Definition def, final AssocDef aD, NodeActionType type, final TabbedMenu menu ) {
		// OR groups use the localized choice label unless the AssocDef has a name; a meta type is
		// then appended, e.g. name "payment" with meta type "card" gives "payment (card)".
		String name = GHMessages.SchemaRootMenu_choice;
		if (!StringUtils.isEmpty(aD.getName())) {
			name = aD.getName();
			if (!StringUtils.isEmpty(aD.getMetaType())) {
				name += " ("+aD.getMetaType()+")";
			}
		}
		GroupingMenu childMenu = addGroupingMenu(name, node, childNode, schema, def, aD, type, menu, aD);
		if (childMenu != null) {
			if (type == NodeActionType.SELECT_TYPE) {
				checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
			} else {
				checkChoiceMenuEnabled(node, childNode, def, childMenu, aD);
			}
		}
	}

	/**
	 * Returns null when the AssocDef is null or has no children, so callers skip the enable check.
	 */
	private GroupingMenu addGroupingMenu( final String name, final MessageFieldNode node, final MessageFieldNode childNode, final Schema schema, Definition def, final AssocDef aD, NodeActionType type, final JMenu parentMenu, AssocDef otherMostAssocDef ) {
		if (aD != null && aD.getChildrenRO().size() > 0) {

			// Give the menu a unique name..
			int index = 0;
			// Counts sibling GroupingMenus already carrying this name. With two such matches, this
			// menu becomes "name 2".
			for (int i = 0; i < parentMenu.getPopupMenu().getComponentCount(); i++) {
				Component c = parentMenu.getPopupMenu().getComponent(i);
				if (c instanceof GroupingMenu) {
					if (name.equals(((GroupingMenu) c).getName())) {
						index++;
					}
				}
			}

			String n = name;
			if (index > 0) {
				n += (" " + index);
			}

			GroupingMenu menu = new GroupingMenu( aD, n );
			parentMenu.add(menu);
			menu.setEnabled(true);

			// Recurses for nested groups. Leaves are limited by this group's own child count, not
			// the definition's.
			for (AssocDef childAD : aD.getChildrenRO()) {
				if (childAD.getChildrenRO().size() > 0) {
					if (childAD.orChildren()) {
						buildOrGroupingMenu(node, childNode, schema, def, childAD, type, menu);
					} else {
						buildAndGroupingMenu(node, childNode, schema, def, childAD, type, menu);
					}
				} else {
					NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, childAD, type, menu, (aD.getChildrenRO().size() <= 5));
					if (action != null) {
						// Inside a group, retype actions are checked per AssocDef, while add
						// actions are enabled without a check.
						if (type == NodeActionType.SELECT_TYPE) {
							action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, childAD, def));
					}
					else {
							action.setEnabled(true);
						}
					}
				}
			}
			return menu;
		}
		return null;
	}

	/**
	 * Enables the choice menu and returns true whatever the arguments are.
	 */
	private static boolean checkTypeChoiceMenuEnabled( final MessageFieldNode parentNode, final MessageFieldNode childNode, final Definition parentDef, final GroupingMenu choiceMenu, final AssocDef choiceAD ) {
		boolean enable = true;
		choiceMenu.setEnabled(enable);
		return enable;
	}

	/**
	 * Computes whether another child of the choice may be added, without changing the menu itself.
	 */
	private boolean checkChoiceMenuEnabled( final MessageFieldNode parentNode, final MessageFieldNode childNode, final Definition parentDef, final GroupingMenu choiceMenu, final AssocDef choiceAD ) {
		int validChildCount = 0;
		int assocDefCount = 0;
		// validChildCount counts the parent's children that have an AssocDef; assocDefCount counts
		// those matching a leaf inside the choice.
		for (int j=0; j < parentNode.getChildCount(); j++) {
			MessageFieldNode child = parentNode.getChild(j);
			if (child.getAssocDef() != null) {
				validChildCount++;
				if (checkForAssocDefChoiceMatch(choiceAD, child.getAssocDef())) {
					assocDefCount++;
				}
			}
		}
		int occurrences = 0;
		// A choice listed several times in the definition multiplies its allowance.
		for (AssocDef tmpAD : parentDef.getChildrenRO()) {
			if (tmpAD.equals(choiceAD)) {
				occurrences++;
			}
		}

		boolean enable = true;
		// -1 means unbounded. Example: maxOccurs 2, choice listed once, two matching children
		// gives 2 >= 2, so false. If the choice is never found in the definition and maxOccurs is
		// bounded, the limit is 0 and the result is always false.
		if ( (choiceAD.getMaxOccurs() != -1 && assocDefCount >= (choiceAD.getMaxOccurs() * occurrences))
			 ||
			 (parentDef.getMaxChild() != -1 && validChildCount >= parentDef.getMaxChild()) ){

			enable = false;
		}

		return enable;
	}

	/**
	 * Depth-first search through nested groups, comparing only leaf IDs. Null entries are skipped,
	 * and StringUtils.equals treats two null IDs as a match.
	 */
	private boolean checkForAssocDefChoiceMatch( final AssocDef choiceAD, final AssocDef ad ) {
		for (AssocDef tmpAssoc : choiceAD.getChildrenRO()) {
			if (tmpAssoc != null) {
				if (tmpAssoc.getChildrenRO().size() > 0) {
					if (checkForAssocDefChoiceMatch(tmpAssoc, ad)) {
						return true;
					}
				} else {
					if (StringUtils.equals(tmpAssoc.getID(), ad.getID())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private NodeAction addSchemaNodeChildAction( final MessageFieldNode node, final MessageFieldNode childNode, final Schema schema, Definition def, final AssocDef aD, NodeActionType type, final JMenu menu, final boolean limitedMenu ) {
		// Returns null for a null AssocDef or for any type other than the two handled, so no item
		// is added.
		if (aD == null) {
			return null;
		}
		NodeAction action = null;
		// The source is looked up by the schema name of the node passed in, which is the parent
		// when retyping.
		final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
		switch (type) {
			case SELECT_SCHEMA_CHILD:
				String actionName = SchemaMenuActionNamingUtils.generateSchemaMenuActionName(aD, def, source);
				action = new SchemaChildAction(actionName, aD);
				break;
			case SELECT_TYPE:
				actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, null, def, source);
				// Retype actions need the schema name and a window resolved from the tree to act
				// on the node.
				action = new SchemaTypeAction(actionName, node.getSchemaName(), aD, GeneralGUIUtils.getWindowForParent(getTree()), m_messageTree);
				break;
			default:
				break;
		}
		if (action != null) {
			// Placed under the AssocDef's meta type when it has one, otherwise its ID, split with
			// the definitions prefix and delimiter. The caller sets the enabled state.
			String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
			final Definitions defs = schema.getDefinitions();

			MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, defs.getDefinitionsPrefix(),
					defs.getDefinitionsDelimiter(), limitedMenu);
			return action;
		}
		return null;
	}

	SchemaProvider getSchemaProvider() {
		// Resolved from the static provider on every call rather than stored.
		return StaticSchemaProvider.getSchemaProvider();
	}

	protected JMenuItem buildSchemaSelectTypeMenu( final MessageFieldNode node, final boolean querySchema ) {
		JMenu menu;
		// Roots and nodes without an AssocDef get a disabled, empty type menu.
		if (MessageFieldNodes.isRoot(node) || node.getAssocDef() == null) {
			menu = new TabbedMenu(NodeActionType.SELECT_TYPE.toString());
			menu.setEnabled(false);
			return menu;
		} else {
			String schemaName = node.getSchemaName();
			boolean parentDefHasAny = false;
			MessageFieldNode parent = node.getParent();
			Definition parentDef = null;
			// The parent is dereferenced here, so a non-root node reaching this branch is expected
			// to have one. parentDef stays null unless the schema resolves and the parent has an
			// AssocDef.
			if (schemaName != null && parent.getAssocDef() != null) {
				final Schema schema = getSchemaProvider().getSchema(schemaName);
				if (schema != null) {
					parentDef = parent.getAssocDef().getReferencedDefinition();
				}
			}
			if (parentDef != null) {
				for (AssocDef a : parentDef.getChildrenRO()) {
					if (a.isAny()) {
						parentDefHasAny = true;
						break;
					}
				}
			}
			// Uses the parent's child menu when the parent definition is known and has no "any"
			// child, or when this node itself is not "any". Otherwise every type in the schema is
			// offered.
			if ((parentDef != null && !parentDefHasAny) || !node.getAssocDef().isAny()) {
				return buildSchemaNodeChildMenu(parent, querySchema, NodeActionType.SELECT_TYPE, node);
			} else {
				return buildSchemaAnyTypeMenu(node, querySchema, NodeActionType.SELECT_TYPE);
			}
		}
	}

	private JMenuItem buildSchemaAnyTypeMenu(MessageFieldNode node, final boolean querySchema, NodeActionType type) {
		// Populated only when querySchema is true and the schema name resolves. Otherwise a single
		// placeholder item is added with the enabled state left untouched.
		final TabbedMenu menu = new TabbedMenu(NodeActionType.SELECT_TYPE.toString());
		if (querySchema) {
			if (node.getSchemaName() != null) {
			menu.setEnabled(true);

			final Schema schema = getSchemaProvider().getSchema(node.getSchemaName());
			if (schema != null) {
				final Definitions defs = schema.getDefinitions();
				final String delimiter = defs.getDefinitionsDelimiter();
				final String prefix = defs.getDefinitionsPrefix();
				for (final Definition def : defs.getChildrenRO()) {
					// Every definition except "xml.Element" is offered as a retype target.
					if (!StringUtils.equals(def.getID(), "xml.Element")) {
						final AssocDef aD = def.asAssocDef();
						final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
						final String actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, delimiter, null, source);
						final NodeAction action = new SchemaTypeAction(actionName, node.getSchemaName(), aD,
									GeneralGUIUtils.getWindowForParent(getTree()), m_messageTree);
						// Limited when the schema has five definitions or fewer.
						final boolean limited = (defs.getChildrenRO().size() <= 5);
						String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
						MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, prefix, delimiter, limited);
						action.setEnabled(true);
					}
				}

				// Scalars are added only for any-simple-type nodes; they get a window from the
				// parent component rather than the tree.
				if (node.getAssocDef().isAnySimpleType()) {
					// add Scalars
					final Scalars scalars = schema.getScalars();
					final boolean limitedMenu = (scalars.getChildrenRO().size() <= 5);
					for (final Scalar scalar : scalars.getChildrenRO()) {
						final AssocDef aD = scalar.asAssocDef();
						final SchemaSource source = getSchemaProvider().getSourceBySchema(node.getSchemaName());
						final String actionName = SchemaMenuActionNamingUtils.generateSchemaTypeActionName(aD, delimiter, null, source);
						final NodeAction action = new SchemaTypeAction(actionName, node.getSchemaName(), aD,
								GeneralGUIUtils.getWindowForParent(getParentComponent()), m_messageTree);
						final String path = (aD.getMetaType() != null ? aD.getMetaType() : aD.getID());
						MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, prefix, delimiter, limitedMenu);
						action.setEnabled(true);
					}
				}

				// For any-simple-type nodes, the parent definition's children are added too,
				// through the same grouping and leaf rules as the child menu.
				if (node.getParent() != null && node.getAssocDef().isAnySimpleType()) {
					MessageFieldNode parentNode = node.getParent();
					MessageFieldNode childNode = node;

					Definition def = null;
					if (parentNode.getAssocDef() != null) {
						def = parentNode.getAssocDef().getReferencedDefinition();
					}

					if (def != null) {
						int childCount = def.getChildrenRO().size();
						boolean limited = childCount <= 5;
						for ( final Iterator iter = def.getChildrenRO().iterator(); iter.hasNext(); ) {
							final AssocDef aD = (AssocDef) iter.next();
							if (aD.getChildrenRO().size() > 0) {
								if (aD.orChildren()) {
									buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
								} else {
									buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
								}
							} else {
								final NodeAction action = addSchemaNodeChildAction(parentNode, childNode, schema, def, aD, type, menu, limited);
								if (action != null) {
									if (type == NodeActionType.SELECT_TYPE) {
										action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
								}
								else {
										action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
									}
								}
							}
						}
					}

					// Remove duplicate action items, keeping the later one
					for (int i = menu.getMenuComponentCount()-1;i>0;i--) {
						// Walks from the end toward the start. For each NodeActionMenuItem it
						// removes the nearest earlier item with the same toString, so the later
						// copy survives; for example A, B, A becomes B, A.
						Component comp = menu.getMenuComponent(i);
						if (comp instanceof NodeActionMenuItem) {
							for (int j = i-1; j >= 0; j--) {
								Component menuComp = menu.getMenuComponent(j);
								if ( (menuComp instanceof NodeActionMenuItem) && (comp.toString().equals(menuComp.toString())) ) {
									menu.remove(menuComp);
									break;
								}
							}
						}
					}
				}

				// Grouped but, unlike the other menus, not passed through enabled-state
				// processing.
				TabbedMenu.recursiveGroup(menu);
				return menu;
			}
		}
		}

		menu.add(new JMenuItem(NO_DEFINED_CHILDREN));
		return menu;
	}

	/**
	 * TabbedMenu that keeps the AssocDef group it was built from; the retype check reads it back
	 * as the choice AssocDef.
	 */
	private static class GroupingMenu extends TabbedMenu {
		private AssocDef m_assocDef = null;

		public GroupingMenu(AssocDef def, String name) {
			super(name);
			setAssocDef(def);
		}

		public AssocDef getAssocDef() {
			return m_assocDef;
		}

		public void setAssocDef(AssocDef assocDef) {
			m_assocDef = assocDef;
		}
	}

	/**
	 * Builds the label for a root item. A missing schema gives the root ID, or an error message
	 * when the root is null.
	 */
	private static String createRootName(
			final SchemaProvider provider,
			final String schemaName,
			final Root root)
	{
		final Schema schema = provider.getSchema(schemaName);
		if (schema == null) {
			if (root != null) {
				return root.getID();
			} else {
				return GHMessages.SchemaRootMenu_errorSchemaRootAct;
			}
		}

		// Looks the schema up again to read the roots delimiter.
		final String delim = provider.getSchema(schemaName).getRoots().getRootDelimiter();

		final String rootName = root.getName();
		final String rootDisplayString = SchemaRootUtils.getRootRenderingString(root);

		// First try to return the root's name
		if (StringUtils.isNotBlank(rootName)) {
			if (StringUtils.isNotBlank(rootDisplayString)) {
				final int index = rootDisplayString.lastIndexOf(".");
				if (index != -1) {
					String s = rootDisplayString;
					if (index < rootDisplayString.length() - 1) {
						s = rootDisplayString.substring(index + 1);
					}
					if (s != null && s.length() > 0 && !s.equals(rootName)) {
						return rootName + " (" + s + ")";
					}
				} else {
					if (!rootDisplayString.equals(rootName)) {
						return rootName + " (" + rootDisplayString + ")";
					}
				}
			}

			return rootName;
		}

		// Return the last component of the display string
		if (delim != null) {
			final String[] tokens = rootDisplayString.split(Pattern.quote(delim));
			if (tokens.length > 0) {
				final String lastToken = tokens[tokens.length - 1];
				if (lastToken.length() > 0) {
					return lastToken;
				}
			}
		}

		// Reached with a null delimiter or an empty last token, such as an empty display string.
		return rootDisplayString;
	}

	/**
	 * Add options are reduced to the add-child menu with querySchema forced true, skipping the
	 * registry check, followed by a separator.
	 */
	public static class AddChildMenu extends SchemaRootMenu {
		public AddChildMenu(final SchemaActionHandler handler, final MessageFieldNode node) {
			super(handler, node);
		}

		@Override
		protected void buildAddOptions( final NodeActionGroup actions, final INode node ) {
			add(buildSchemaAddChildMenu((MessageFieldNode) node, true));
			addSeparator();
		}
	}

	/**
	 * The add-options hook does nothing, so no schema or expander items come from it; the edit
	 * options are still built.
	 */
	public static class NonEditing extends SchemaRootMenu {
		public NonEditing(final SchemaActionHandler handler, final MessageFieldNode node) {
			super(handler, node);
		}

		@Override
		protected void buildAddOptions( final NodeActionGroup actions, final INode node ) {
		}
	}
}
