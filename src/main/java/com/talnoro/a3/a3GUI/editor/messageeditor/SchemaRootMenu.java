/*
 * Builds the Swing popup menu for a node in a message tree, choosing from the node's schema state
 * which schema entries to show. The buildAddOptions hook calls buildSchemaActions, which picks a
 * schema wizard item and decides whether Root and add-child menus follow, then adds repeating,
 * rule cache and select-type menus. The child and type menus walk the AssocDefs of a referenced
 * Definition, recursing into grouping submenus for nested groups; each leaf becomes a NodeAction
 * through addSchemaNodeChildAction, enabled via SchemaNodeUtils. Schemas are always looked up
 * through the StaticSchemaProvider singleton, and the two nested subclasses change only which add
 * options appear.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.CollapseContentAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ExpandContentAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.PropertiesAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.SchemaRootAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.SetAsRepeatingActionNode;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.RootSchemaWizardAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SchemaNodeUtils;
import com.talnoro.a3.a3utils.compiletypes.CompileTypeUtils;
import com.talnoro.a3.a3utils.compiletypes.ICompileType;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.a3utils.schema.roots.SchemaRootUtils;
import com.talnoro.identity.AuthenticationManager;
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
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.genericGUI.menu.ExpandingMenuItem;
import com.talnoro.utils.genericGUI.menu.MenuUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.apache.commons.lang.StringUtils;

/**
 * Popup menu for a schema-backed MessageFieldNode. The overridden buildAddOptions and
 * populateEditOptionsMenu hooks add the schema entries, and every other method here is a helper
 * reached from them.
 */
public class SchemaRootMenu extends FieldSchemaNodeEditMenu {
    
    /**
     * Name and ID of the synthetic Definition and AssocDef that buildSchemaNodeChildMenu creates
     * for multi-message capable nodes, so their child menu offers exactly one entry with this
     * label.
     */
    public static final String MULTI_MESSAGE_NODE_NAME = "New Message"; //$NON-NLS-1$

    /**
     * Text of the placeholder item that buildSchemaAnyTypeMenu adds when the node's schema cannot
     * be queried or found.
     */
    protected static final String NO_DEFINED_CHILDREN = "<empty>";  

    /**
     * Asked by buildSchemaActions whether a schema can be applied at all, and handed to both
     * schema wizard actions.
     */
    private final SchemaPopupMenuProvider m_schemaInfoProvider;
    /**
     * Supplies the selected nodes, the tag data store and the context info, and is passed to each
     * action that changes nodes.
     */
    private final MessageTree m_messageTree; 
    private final MessageFieldNodeSettings m_messageFieldNodeSettings; 

    public SchemaRootMenu(
            NodeActionGroup actions, 
            MessageFieldNode node, 
            SchemaType[] schemaTypes, 
            JTree tree, 
            Component parent, 
            SchemaPopupMenuProvider provider, 
            MessageTree messageTree, 
            MessageFieldNodeSettings messageFieldNodeSettings) {
        // The superclass keeps the action group, node, schema types, tree and parent component;
        // the remaining arguments are stored in this class's final fields.
        super(actions, node, schemaTypes, tree, parent);
        m_schemaInfoProvider = provider;
        m_messageTree = messageTree;
        m_messageFieldNodeSettings = messageFieldNodeSettings;
    }

    /**
     * @return Returns the schemaInfoProvider.
     */
    public SchemaPopupMenuProvider getSchemaInfoProvider() {
        return m_schemaInfoProvider;
    }
    
    /**
     * @return the message tree
     */
    public MessageTree getMessageTree() {
        return m_messageTree;
    }

    /**
     * Adds the schema options and, where the node has an editable field expander, the properties action.
     * @see FieldSchemaNodeEditMenu#buildAddOptions(NodeActionGroup, INode)
     */
    @Override
    protected void buildAddOptions(NodeActionGroup actions, INode node) {
        // Add the schema options
        buildSchemaActions(actions, (MessageFieldNode)node);
        
        // Add the properties action
        MessageFieldNode messageFieldNode = (MessageFieldNode) node;

        // The properties item appears only when the node has field expander properties and the
        // FieldExpanderManager singleton has an editor registered under their ID; otherwise only
        // the schema actions precede the separator.
        if (messageFieldNode.getFieldExpanderProperties() != null) {
            IFieldExpanderPropertiesEditor expanderEditor = FieldExpanderManager.getInstance().getPropertiesEditor(messageFieldNode.getFieldExpanderProperties().getId());
            if (expanderEditor != null) {
                JMenuItem properties= new JMenuItem(new PropertiesAction(getMessageTree(), (MessageFieldNode) node,
                        getMessageTree().getTagDataStore(), (AuthenticationManager) getMessageTree().getContextInfo().getAttribute("authenticationManager")));
                this.add(properties);
            }
        }

        // The separator closes the group of add options built above.
        addSeparator();
    }


    /**
     * Adds the clear contents action and the content type options to the inherited edit options.
     */
    @Override
    protected void populateEditOptionsMenu(JMenu contentsMenu, NodeActionGroup actions, INode node) {
        // Inherited edit entries come first; this override then appends a separator, the
        // clear-contents action and the content-type toggle.
        super.populateEditOptionsMenu(contentsMenu, actions, node);

        MessageFieldNode messageNode = (MessageFieldNode) node;

        contentsMenu.addSeparator();

        // Add the clear contents action
        addNodeAction(contentsMenu, actions.getAction(NodeActionType.CLEAR_CONTENTS));

        // Adds nothing when the node has no compile type.
        buildContentTypeOptions(contentsMenu, messageNode);
    }

    /**
     * @param contentsMenu
     *            the menu to populate
     * @param node
     *            the node for which we are building options
     */
    protected void buildContentTypeOptions(JMenu contentsMenu, MessageFieldNode node) {
        // add the content type options
        ICompileType compileTypeID = CompileTypeUtils.getCompileType(node);
        // A node counts as plain when it has a content type set. A plain node gets a checked item
        // bound to ExpandContentAction; otherwise the item is unchecked and bound to
        // CollapseContentAction with the compile type's ID. For example, a compile type named
        // "XML" on a node without a content type yields an unchecked "Treat as plain XML".
        if (compileTypeID != null) {
            JCheckBoxMenuItem contentType = new JCheckBoxMenuItem();
            boolean isPlainContentType = node.getContentType() != null;
            if (!isPlainContentType) {
                contentType.setAction(new CollapseContentAction(getMessageTree(), node, compileTypeID.getID()));
            } else {
                contentType.setAction(new ExpandContentAction(getMessageTree(), node));
            }
            // Called after setAction so this label replaces the text Swing takes from the action.
            contentType.setText("Treat as plain " + compileTypeID.getName()); //$NON-NLS-1$
            contentType.setSelected(isPlainContentType);
            contentsMenu.add(contentType);
        }
    }

    /**
     * Build the core schema oriented actions
     * 
     * @param actions
     *            the actions
     */
    protected void buildSchemaActions(NodeActionGroup actions, MessageFieldNode node) {
        // canApply gates every wizard branch below and gets a fresh empty list each call.
        // querySchema is true only when the static provider knows the node's schema name, and it
        // is passed to each submenu builder.
        boolean canApply = getSchemaInfoProvider().canApplySchema(node, getSchemaTypes(), new ArrayList<>());
        boolean querySchema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName()) != null;
        // By default both the Root menu and the add-child menu are added; the Any-node and
        // node-formatter branches clear this flag and may leave only the child menu.
        boolean canIHaveRootsAndChild = true;
        boolean canIHaveChild = false;
        if (canApply) {
            // The branches are tried in order and the first match wins. A message root keeps both
            // flags at their defaults, so it gets the root wizard when schema types exist, plus
            // the Root and child menus.
            if (MessageFieldNodes.isRootOfMessage(node)) {
                if (getSchemaTypes() != null) {
                    JMenuItem schemaWizard = new JMenuItem(new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider, getSchemaTypes()));
                    add(schemaWizard);
                }
            } else if (node.getAssocDef() != null && node.getAssocDef().isAny()) {
                // The schema has not yet been set on an Any node
                if (getSchemaTypes() != null) {
                    // An Any node whose schema is not yet set gets only the add-child menu.
                    canIHaveChild = true;
                    // An Any node with schema types gets the root wizard and only the child menu.
                    // Without schema types both flags keep their defaults.
                    canIHaveRootsAndChild = false;
                    JMenuItem schemaWizard = new JMenuItem(new RootSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider, getSchemaTypes()));
                    add(schemaWizard);
                }
                // If the schema is an expanded-string, then allow the wizard to be invoked.
            } else if (FieldExpanderUtils.isRootOfExpandedStringField(node)) {
                // An expanded-string root gets the field wizard, and because the flags are
                // untouched, the Root and child menus still follow.
                JMenuItem schemaWizard = getSchemaWizardMenuItem(node);
                add(schemaWizard);
            } else if (NodeFormatterUtils.canSetNodeFormatter(node)) {
            	
        		/*
        		 * When the first child is a multi-message node the schema wizard offers
        		 * little; instead another New Message node can be added directly, which is
        		 * handled by setting the canIHaveChild flag below and subsequently calling
        		 * buildSchemaAddChildMenu
        		 */
        		if ( !(node.getChildCount()==0) && MessageFieldNodes.isMultiMessageNode((MessageFieldNode)node.getChild(0))) {
    				
    				// if the first child of the message root is a multi-message root
    				// we must be a node formatter node. Do no offer schema wizard, but
    				// allow child selection
                       // proceed to buildSchemaAddChildMenu 
        		}
        		
        		else {
        			// The wizard is offered only when the node has no children or its first child
        			// is not a multi-message node. With a multi-message first child the empty
        			// branch above leaves the child menu as the way to add another message.
        			JMenuItem schemaWizard = getSchemaWizardMenuItem(node);
        			add(schemaWizard);	
        		}
        		
                // Node-formatter nodes never get the Root menu. They get the child menu only when
                // they are multi-message capable, and that menu then holds the single New Message
                // entry.
                canIHaveRootsAndChild = false;

                // One node formatter should be able to support multiple messages.
                // This will be set on the upper-most node
                //
                canIHaveChild = NodeFormatterUtils.isMultiMessageCapableNode(node);
            }
        }

        // Build the set schema root menu
        if (canIHaveRootsAndChild) {
        	// add the root menu
        	add(buildSchemaSelectRootMenu(node, querySchema));
        	// build the select schema child menu
        	add(buildSchemaAddChildMenu(node, querySchema));
        } else if (canIHaveChild) {
            // build the select schema child menu
            add(buildSchemaAddChildMenu(node, querySchema));
        }
        
        // add the is repeating node menu option
        if (SchemaUtils.isNodeRepeatable(StaticSchemaProvider.getSchemaProvider(), node)) {
        	// add the repeating menu option
        	add(buildRepeatingNodeMenu(node, querySchema));
        }
        
        //add the rule cache menu option
        add(buildSchemaRuleCacheMenu());

        // building the select type menu
        add(buildSchemaSelectTypeMenu(node, querySchema));

    }

	/**
	 * @return the rule cache menu for the selected nodes
	 */
	protected JMenuItem buildSchemaRuleCacheMenu() {
		
	  // The rule cache submenu acts on every node selected in the message tree, not only on the
	  // node this menu was built for. All four actions receive the same list.
	  JMenu ruleCacheMenu = new JMenu("Rule Cache"); //$NON-NLS-1$
	  ruleCacheMenu.setIcon(RuleCacheGUIConstants.ENABLE_ICON);
	 
	  List<MessageFieldNode> selectedNodes = X_getSelectedNodes();
	  
	  ruleCacheMenu.add(new JMenuItem(new AddToRuleCacheAction(getParentComponent(), selectedNodes)));
	  ruleCacheMenu.add(new JMenuItem(new EditRuleCacheAction(selectedNodes)));
	  ruleCacheMenu.add(new JMenuItem(new EnableRulesAction(selectedNodes)));
	  ruleCacheMenu.add(new JMenuItem(new DisableRulesAction(selectedNodes)));
	  
	  return ruleCacheMenu;
	}

	/**
	 * @return the list of selected nodes
	 */
	private List<MessageFieldNode> X_getSelectedNodes() {

	  // Arrays.asList returns a fixed-size list backed by the array from getSelectedNodes, shared
	  // by all four rule cache actions.
	  return Arrays.asList(getMessageTree().getSelectedNodes());
	}

	/**
	 * @param node
	 * @return a menu item invoking the field schema wizard for the node
	 */
	protected JMenuItem getSchemaWizardMenuItem(MessageFieldNode node) {
		// Used for expanded-string roots and node-formatter nodes. Unlike RootSchemaWizardAction,
		// this action is not given the schema types.
		JMenuItem schemaWizard = new JMenuItem(new FieldSchemaWizardAction(m_messageTree, node, m_schemaInfoProvider));
		return schemaWizard;
	}

	protected JMenuItem buildRepeatingNodeMenu(MessageFieldNode node, boolean querySchema) {
		// The label and the flag passed to the action both come from the node's current state, so
		// the item toggles: a repeating node gets "Unmark" and an action that sets repeating to
		// false.
		boolean isAlreadyRepeatingNode = node.isRepeatingNode();
		String actionText = "Mark as \u201cRepeating\u201d"; //$NON-NLS-1$
		if (isAlreadyRepeatingNode) {
			actionText = "Unmark as \u201cRepeating\u201d"; //$NON-NLS-1$
		}
		
		JMenuItem menu = new JMenuItem(actionText);
		// Attached as a listener rather than as the item's action, so the item keeps the label
		// chosen above.
		menu.addActionListener(new SetAsRepeatingActionNode(getParentComponent(), m_messageTree, node, !isAlreadyRepeatingNode));
		return menu;
	}

    /**
     * Build the select menus
     * 
     * @param node
     *            the node
     */
    protected JMenu buildSchemaSelectRootMenu(MessageFieldNode node, boolean querySchema) {
        // Lists each root of the node's schema as a SchemaRootAction. The menu is enabled only for
        // root nodes, and for a schema with the exact name compared below it is returned empty and
        // disabled before any lookup.
        TabbedMenu menu = new TabbedMenu("Root"); //$NON-NLS-1$

        if (MessageFieldNodes.isRoot(node)) {
            String schemaName = node.getSchemaName();
            if ("LLSP Message".equals(schemaName)) {
                menu.setEnabled(false);
                return menu;
            } 
            if (querySchema) {
                SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
                Schema schema = schemaProvider.getSchema(schemaName);
                if (schema != null) {
                    Roots roots = schema.getRootsChild();
                    // A schema with roots fills the menu and falls through to the final
                    // enablement; a schema without roots returns early from the else branch.
                    if (roots.getChildCount() > 0) {
                        for (Root root : roots.getChildrenRO()) {
                            String rootID = root.getID();
                            // The display name comes from X_createRootName, while the root ID is
                            // both the action's target and the path MenuUtils uses to place the
                            // item.
                            String rootName = X_createRootName(schemaProvider, schemaName, root);
                            SchemaRootAction action = new SchemaRootAction(getMessageTree(), node, StaticSchemaProvider.getSchemaProvider(), schemaName, rootName, rootID);
                            action.setEnabled(true);
                            String rootDelimiter = roots.getRootDelimiter();
                            // Each item is nested by splitting its root ID with the roots' prefix,
                            // delimiter and placeholder. The first boolean is true for at most
                            // five roots, so four roots pass true and six pass false.
                            MenuUtils.addMenuAction(menu, new ExpandingMenuItem(action), rootID, roots.getRootPrefix(), rootDelimiter, roots.getPlaceholder(), roots.getChildCount() <= 5, true);
                        }

                        // Now dynamically group the menu under any common prefixes that appear
                        TabbedMenu.recursiveGroup(menu);

                        // fix the enablement
                        MenuUtils.processEnabledStates(menu);
                    } else {
                        // If there are no roots then provide a suitable message to the user
                        menu.setEnabled(true);
                        // With zero roots the menu is left enabled, so the user can open it and
                        // see the disabled "<No roots defined>" item and its tooltip from
                        // SchemaUtils.
                        JMenuItem noRoots = new JMenuItem();
                        noRoots.setText("<No roots defined>");
                        noRoots.setEnabled(false);

                        noRoots.setToolTipText(SchemaUtils.getNoRootsDefinedToolTip(schema));
                        menu.add(noRoots);

                        return menu;
                    }
                }

            }
        }
        
        // the menu is only enabled for root nodes
        menu.setEnabled(MessageFieldNodes.isRoot(node));
        

        // Reached for non-root nodes, for unknown schemas and after roots were listed; enablement
        // then depends only on isRoot, so a root node's listed roots stay reachable.
        return menu;
    }

    /**
     * Build the add menu
     * 
     * @param node
     *            the node
     */
    protected final JMenuItem buildSchemaAddChildMenu(MessageFieldNode node, boolean querySchema) {
        // Add-child menus have no existing child, so null flows through every builder as childNode
        // and leaf enablement uses checkAssocDefEnabled.
        return buildSchemaNodeChildMenu(node, querySchema, NodeActionType.SELECT_SCHEMA_CHILD, null);
    }

    /**
     * Build the add menu
     * 
     * @param node
     *            the node
     * @param type
     *            the type of actions we're going to generate
     */
    protected JMenuItem buildSchemaNodeChildMenu(MessageFieldNode node, boolean querySchema, NodeActionType type, MessageFieldNode childNode) {
        // The title is the action type's toString. The first branch covers nodes whose type code
        // is 12 and that have no field expander properties; any other node goes to the
        // multi-message branch.
        TabbedMenu menu = new TabbedMenu(type.toString()); 
        if (node.getType().getType() == 12 && node.getFieldExpanderProperties() == null) {
            if (querySchema) {
                if (node.getSchemaName() != null) {
                    menu.setEnabled(true);
                    // Items are listed only when the schema exists and the node's AssocDef
                    // references a Definition with at least one child. Any miss falls through to
                    // the end and yields a disabled, empty menu.
                    Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
                    if (schema != null) {
                        Definition def = null;
                        if (node.getAssocDef() != null) {
                            def = node.getAssocDef().getReferencedDefinition();
                        }
                        if (def != null) {
                            if (def.getChildCount() > 0) {
                                for (int i = 0; i < def.getChildCount(); i++) {
                                    AssocDef aD = def.getChild(i);
                                    // An AssocDef with nested children becomes a grouping submenu,
                                    // built by the choice builder when it is an "or" group and by
                                    // the composite builder otherwise. An AssocDef without nested
                                    // children becomes a leaf action.
                                    if (aD.getAssocDefChildrenRO().size() > 0) {
                                        if (aD.orChildren()) {
                                            X_buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
                                        } else {
                                            X_buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
                                        }
                                    } else {
                                        // A leaf's limited flag is true when the definition has
                                        // five or fewer children. For SELECT_TYPE, enablement asks
                                        // whether the existing childNode can change to this
                                        // AssocDef; for adding, it asks whether this AssocDef can
                                        // be added under the node.
                                        NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, aD, type, menu, def.getChildCount() <= 5);
                                        if (NodeActionType.SELECT_TYPE == type) {
                                            if (action != null) {
                                                action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
                                            }
                                        } else {
                                            if (action != null) {
                                                action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
                                            }
                                        }

                                    }
                                }

                                // Now dynamically group the menu under any common prefixes that appear
                                TabbedMenu.recursiveGroup(menu);

                                // fix the enablement
                                MenuUtils.processEnabledStates(menu);
                                
                                // Returns early here, so a populated menu skips the final disable.
                                return menu;
                            } 
                        }
                    }
                }
            }
        } else {
        	
            boolean enabled = false;
            // Outside the first branch, only multi-message capable nodes get an enabled menu,
            // holding one synthetic entry. Every other node gets an empty, disabled menu.
            if (NodeFormatterUtils.isMultiMessageCapableNode(node)) {
            	
            	enabled = true;
                Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
                
                // A Definition built on the fly with one AssocDef named New Message. Its max child
                // of -1 is the value the choice check below treats as unlimited, and its min child
                // is 1.
                Definition def = SchemaElementFactory.createDefinition();
                def.setName( MULTI_MESSAGE_NODE_NAME );
                def.setID( MULTI_MESSAGE_NODE_NAME );
                def.setNameFixed( false );
                def.setMaxChild(-1);
                def.setMinChild(1);
                AssocDef aD = SchemaElementFactory.createAssocDef( null );
                aD.setName( MULTI_MESSAGE_NODE_NAME );
                aD.setID( MULTI_MESSAGE_NODE_NAME );
                aD.setNameFixed(false);
                
                def.addChild(aD);
                
                
                // Passes true as the limited flag and enables the action no matter how many
                // children the node already has.
                NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, aD, type, menu, true);
                action.setEnabled(true);
                
                MenuUtils.processEnabledStates(menu);
            }
            
            menu.setEnabled(enabled);
            return menu;
        }
        // If it's none of the above, disable it for now.
        menu.setEnabled(false);
        return menu;
    }

    private void X_buildAndGroupingMenu(MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, TabbedMenu menu) {
        // A composite group is labelled with its AssocDef's name, or "Composite" when the name is
        // null; an empty name is used as is. The type-change check reads the AssocDef back from
        // the created submenu.
        GroupingMenu childMenu = addGroupingMenu(aD.getName() != null ? aD.getName() : "Composite", node, childNode, schema, def, aD, type, menu, aD); //$NON-NLS-1$
        if (childMenu != null) {
            if (NodeActionType.SELECT_TYPE == type) {
                checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
            } else {
                checkChoiceMenuEnabled(node, childNode, def,childMenu, aD);
            }
        }
    }

    private void X_buildOrGroupingMenu(MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, TabbedMenu menu) {
        // A choice group is labelled "Choice" unless its AssocDef has a non-empty name, and meta
        // info is appended in parentheses. A name "Payment" with meta info "1..2" gives "Payment
        // (1..2)".
        String name = "Choice"; //$NON-NLS-1$
        if (aD.getName() != null && aD.getName().length() > 0) {
            name = aD.getName();
            if (aD.getMetaInfo() != null && aD.getMetaInfo().length() > 0) {
                name = name + " ("+aD.getMetaInfo()+")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        GroupingMenu childMenu = addGroupingMenu(name, node, childNode, schema, def, aD, type, menu, aD);
        if (childMenu != null) {
            if (type == NodeActionType.SELECT_TYPE) {
                checkTypeChoiceMenuEnabled(node, childNode, def, childMenu, childMenu.getAssocDef());
            } else {
                checkChoiceMenuEnabled(node, childNode, def,childMenu, aD);
            }
        }
    }

    /**
     * Private GroupingMenu 
     */
    private class GroupingMenu extends TabbedMenu {
        private AssocDef m_assocDef = null;
        
        public GroupingMenu(AssocDef def, String name){
            super(name);
            setAssocDef(def);
        }
        
        public AssocDef getAssocDef(){
            return m_assocDef;
        }
        public void setAssocDef(AssocDef assocDef){
            m_assocDef = assocDef;
        }
    }
        /**
         * Returns null when aD is null or has no nested children, and both grouping builders check
         * for that. A repeated label is numbered by counting the sibling GroupingMenus whose
         * getName() equals it: if two already match "Choice", the new submenu becomes "Choice 2".
         */
        protected GroupingMenu addGroupingMenu(String name, MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, JMenu parentMenu,
            AssocDef otherMostAssocDef) {
        GroupingMenu menu;
        if (aD != null && aD.getAssocDefChildrenRO().size() > 0) {
            int index = 0;
            for (int i = 0; i < parentMenu.getPopupMenu().getComponentCount(); i++) {
                Component c = parentMenu.getPopupMenu().getComponent(i);
                if (c instanceof GroupingMenu) {
                    if (name.equals(((GroupingMenu) c).getName())) {
                        index++;
                    }
                }
            }
            if (index > 0) {
                name = name + " " + index;
            }
            menu = new GroupingMenu(aD, name);
            parentMenu.add(menu);
            menu.setEnabled(true);
            // Nested groups recurse through the same two builders, so they become nested submenus.
            // Leaf items use this group's size for the limited flag and, when adding, are always
            // enabled, unlike top-level leaves.
            for (AssocDef childAD : aD.getAssocDefChildrenRO()) {
                if (childAD.getAssocDefChildrenRO().size() > 0) {
                    if (childAD.orChildren()) {
                        X_buildOrGroupingMenu(node, childNode, schema, def, childAD, type, menu);
                    } else {
                        X_buildAndGroupingMenu(node, childNode, schema, def, childAD, type, menu);
                    }
                } else {
                    NodeAction action = addSchemaNodeChildAction(node, childNode, schema, def, childAD, type, menu, aD.getAssocDefChildrenRO().size() <= 5);
                    if (action != null) {
                        if (type == NodeActionType.SELECT_TYPE) {
                            action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, childAD, def));
                        } else {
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
     * Type-change groups are always enabled, and the method returns true.
     */
    protected boolean checkTypeChoiceMenuEnabled(MessageFieldNode parentNode, MessageFieldNode childNode, Definition parentDef, GroupingMenu choiceMenu, AssocDef choiceAD){
        boolean enable = true;
        choiceMenu.setEnabled(enable);
        return enable;
    }

    protected boolean checkChoiceMenuEnabled(MessageFieldNode parentNode, MessageFieldNode childNode, Definition parentDef, GroupingMenu choiceMenu, AssocDef choiceAD){
        // Counts the parent's children that have an AssocDef (validChildCount) and those whose
        // AssocDef ID matches any leaf under the choice (assocDefCount).
        int validChildCount = 0;
        int assocDefCount = 0;
        for (int j = 0; j < parentNode.getChildCount(); j++) {
            MessageFieldNode child = (MessageFieldNode) parentNode.getChild(j);
            if (child.getAssocDef() != null) {
                validChildCount++;
                if (checkForAssocDefChoiceMatch(choiceAD, child.getAssocDef())) {
                   assocDefCount++;
                }
            }
        }
        // occurrences counts how many entries in the parent definition's children equal the choice
        // AssocDef, so a choice listed twice allows twice its maxOccurs.
        int occurrences = 0;
        for (AssocDef tmpAD : parentDef.getChildrenRO()) {
            if (tmpAD.equals(choiceAD)) {
                occurrences++;
            }
        }
        // A value of -1 disables each limit. For example, with maxOccurs 2, one occurrence and
        // three children of which two match, 2 >= 2 gives false; with maxChild 5 and four valid
        // children, that limit alone would give true.
        if ((choiceAD.getMaxOccurs() != -1 && assocDefCount >= (choiceAD.getMaxOccurs()*occurrences)) || (parentDef.getMaxChild() != -1 && validChildCount >= parentDef.getMaxChild())) {
            return false;
        }
        return true;
    }

    /**
     * Walks nested AssocDefs depth first, skipping null entries and comparing only leaf IDs.
     * StringUtils.equals treats two null IDs as equal, and the walk returns true at the first
     * match.
     */
    protected boolean checkForAssocDefChoiceMatch(AssocDef choiceAD, AssocDef ad) {
        for (AssocDef tmpAssoc : choiceAD.getAssocDefChildrenRO()) {
            if (tmpAssoc != null) {
                if (tmpAssoc.getAssocDefChildrenRO().size() > 0) {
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

    protected NodeAction addSchemaNodeChildAction(MessageFieldNode node, MessageFieldNode childNode, Schema schema, Definition def, AssocDef aD, NodeActionType type, JMenu menu,
            boolean limitedMenu) {
        // Returns null when aD is missing, when the node is not a root and the AssocDef's group is
        // -2, or for any action type other than the two handled below.
        if (aD == null) {
            return null;
        }
        if (!MessageFieldNodes.isRoot(node) && aD.getGroup() == -2) {
            return null;
        }
        NodeAction action = null;
        switch (type) {
            case SELECT_SCHEMA_CHILD: {
                action = new SchemaChildAction(node.getSchemaName(), aD);
                break;
            }
            case SELECT_TYPE:
                // Here the type action gets a null delimiter, whereas buildSchemaAnyTypeMenu
                // passes the definitions delimiter.
                action = new SchemaTypeAction(node.getSchemaName(), aD, null, JOptionPane.getFrameForComponent(getTree()), m_messageTree);
                break;
            default:
                break;
        }
        if (action != null) {
            // The menu path is the meta info when present, else the ID, and is split by the
            // schema's definitions prefix and delimiter so MenuUtils can nest the item.
            String path = aD.getMetaInfo() != null ? aD.getMetaInfo() : aD.getID();

            Definitions defs = schema.getDefinitionsChild();
            MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, defs.getDefinitionsPrefix(), defs.getDefinitionsDelimiter(), limitedMenu);
            return action;
        }
        return null;
    }

    /**
     * Build the select type menus
     * 
     * @param node
     *            the node
     */
    protected JMenuItem buildSchemaSelectTypeMenu(MessageFieldNode node, boolean querySchema) {
        // Root nodes and nodes without an AssocDef get a disabled menu. Any other node is expected
        // to have a parent, which is dereferenced below.
        if (!MessageFieldNodes.isRoot(node) && node.getAssocDef() != null) {
            String schemaName = node.getSchemaName();
            boolean parentDefHasAny = false;
            MessageFieldNode parent = (MessageFieldNode) node.getParent();
            Definition parentDef = null;
            // parentDef is set only when the node has a schema name, the parent has an AssocDef
            // and the schema exists.
            if (schemaName != null && parent.getAssocDef() != null) {
                Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
                if (schema != null) {
                    parentDef = parent.getAssocDef().getReferencedDefinition();
                }
            }
            if (parentDef != null) {
                for (int j = 0; j < parentDef.getChildCount(); j++) {
                    if (parentDef.getChild(j).isAny()) {
                        parentDefHasAny = true;
                    }
                }
            }
            // && binds tighter than ||, so the regular path is taken when the node is not an Any
            // node, or when parentDef exists and has no Any child. An Any node whose parent
            // definition is missing or has an Any child gets the any-type menu.
            if (parentDef != null && !parentDefHasAny || !node.getAssocDef().isAny()) {
                // The menu is built from the parent with this node as childNode, so its actions
                // change this node's type among its siblings' choices.
                return buildSchemaNodeChildMenu(parent, querySchema, NodeActionType.SELECT_TYPE, node);
            } else {
                return buildSchemaAnyTypeMenu(node, querySchema, NodeActionType.SELECT_TYPE);
            }
        }

        // If it is none of the above then disable this menu.
        JMenu menu = new TabbedMenu(NodeActionType.SELECT_TYPE.toString());
        menu.setEnabled(false);

        return menu;
    }

    /**
     * Build the add/select type menus 
     * 
     * @param node
     *            the node
     * @param type
     *            the type of actions we're going to generate
     */
    protected JMenuItem buildSchemaAnyTypeMenu(MessageFieldNode node, boolean querySchema, NodeActionType type) {
        // The title is always SELECT_TYPE whatever the type argument. The menu lists every
        // definition except one with ID "xml.Element", then the scalars for any-simple-type nodes,
        // then the parent's choices, and finally drops duplicate entries.
        TabbedMenu menu = new TabbedMenu(NodeActionType.SELECT_TYPE.toString()); 
        if (querySchema) {
            if (node.getSchemaName() != null) {
                menu.setEnabled(true);
                Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
                if (schema != null) {
                    Definitions defs = schema.getDefinitionsChild();
                    String delimiter = defs.getDefinitionsDelimiter();
                    String prefix = defs.getDefinitionsPrefix();
                    for (Definition def : defs.getChildrenRO()) {
                        if (!StringUtils.equals(def.getID(), "xml.Element")) {
                            AssocDef aD = def.asAssocDef();
                            NodeAction action = new SchemaTypeAction(node.getSchemaName(), aD, delimiter, JOptionPane.getFrameForComponent(getTree()), m_messageTree);
                            // Evaluated on each pass but constant: true when the schema has five
                            // or fewer definitions.
                            boolean limited = defs.getChildCount() <= 5;
                            String path = aD.getMetaInfo() != null ? aD.getMetaInfo() : aD.getID();
                            MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, prefix, delimiter, limited);
                            action.setEnabled(true);
                        }
                    }
                    // Scalars are offered only when the node's AssocDef is any-simple-type, using
                    // the definitions prefix and delimiter and their own five-or-fewer limit.
                    if (node.getAssocDef().isAnySimpleType()) {
                        Scalars scalars = schema.getScalarsChild();

                        boolean limitedMenu = scalars.getChildCount() <= 5;
                        for (Scalar scalar : scalars.getChildrenRO()) {
                            AssocDef aD = scalar.asAssocDef();
                            NodeAction action = new SchemaTypeAction(node.getSchemaName(), aD, delimiter, JOptionPane.getFrameForComponent(getParentComponent()), m_messageTree);
                            String path = aD.getMetaInfo() != null ? aD.getMetaInfo() : aD.getID();
                            MenuUtils.addMenuAction(menu, new NodeActionMenuItem(action, getNodeActionGroup()), path, prefix, delimiter, limitedMenu);
                            action.setEnabled(true);
                        }
                    }
                    // The parent's choices are added only for any-simple-type nodes with a parent.
                    // Grouping submenus receive this node as the parent, while the leaf actions
                    // below receive parentNode.
                    if (node.getParent() != null && node.getAssocDef().isAnySimpleType()) {
                        MessageFieldNode parentNode = (MessageFieldNode) node.getParent();
                        MessageFieldNode childNode = node;
                        Definition def = null;
                        if (parentNode.getAssocDef() != null) {
                            def = parentNode.getAssocDef().getReferencedDefinition();
                        }
                        if (def != null) {
                            int childCount = def.getChildCount();
                            boolean limited = childCount <= 5;
                            for (AssocDef aD : def.getChildrenRO()) {
                                if (aD.getAssocDefChildrenRO().size() > 0) {
                                    if (aD.orChildren()) {
                                        X_buildOrGroupingMenu(node, childNode, schema, def, aD, type, menu);
                                    } else {
                                        X_buildAndGroupingMenu(node, childNode, schema, def, aD, type, menu);
                                    }
                                } else {
                                    NodeAction action = addSchemaNodeChildAction(parentNode, childNode, schema, def, aD, type, menu, limited);
                                    if (action != null) {
                                        if (NodeActionType.SELECT_TYPE == type) {
                                            action.setEnabled(SchemaNodeUtils.canChangeToAssocDef(childNode, aD, def));
                                        } else {
                                            action.setEnabled(SchemaNodeUtils.checkAssocDefEnabled(node, def, aD, childNode));
                                        }
                                    }
                                }
                            }
                        }
                        // remove earlier duplicate entries with the same text
                        for (int i = menu.getMenuComponentCount() - 1; i > 0; i--) {
                            // Walks from the last item down to the second. For each
                            // NodeActionMenuItem, it removes the nearest earlier one with an equal
                            // toString(), so the later copy stays: [X, Y, X] becomes [Y, X].
                            Component comp = menu.getMenuComponent(i);
                            if (comp instanceof NodeActionMenuItem) {
                                for (int j = i - 1; j >= 0; j--) {
                                    Component menuComp = menu.getMenuComponent(j);
                                    if (menuComp instanceof NodeActionMenuItem) {
                                        if (comp.toString().equals(menuComp.toString())) {
                                            menu.remove(menuComp);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Now dynamically group the menu under any common prefixes that appear
                    TabbedMenu.recursiveGroup(menu);
                    return menu;
                }
            }
        }
        // Reached when no schema can be queried or found for the node; the menu then holds only
        // the placeholder item.
        menu.add(new JMenuItem(NO_DEFINED_CHILDREN));
        return menu;
    }

    /**
     * Without the schema, the root's ID is returned. A named root gets the last dot segment of its
     * rendering string appended in parentheses when that segment differs: name "Order" with
     * rendering "com.x.OrderMsg" gives "Order (OrderMsg)". An unnamed root gets the last
     * delimiter-separated token of its rendering.
     */
    private String X_createRootName(SchemaProvider provider, String schemaName, Root root) {
        Schema schema = provider.getSchema(schemaName);
        if (schema == null) {
            if(root!=null){
                return root.getID();
            } else {
                return "SchemaRootAction - Error"; //$NON-NLS-1$
            }
        }
        String delim = provider.getSchema(schemaName).getRootsChild().getRootDelimiter();
        String rootName = root.getName();
        String rootDisplayString=SchemaRootUtils.getRootRenderingString(root);
        
        if(StringUtils.isNotBlank(rootName)){
            if(StringUtils.isNotBlank(rootDisplayString)){
                // A rendering ending in a dot keeps the whole string as the segment. A rendering
                // with no dot is appended in full unless it equals the name.
                int index = rootDisplayString.lastIndexOf("."); //$NON-NLS-1$
                if(index !=-1){
                    String s = rootDisplayString;
                    if(index < rootDisplayString.length()-1){
                        s = rootDisplayString.substring(index+1);
                    }
                    if(s!=null && s.length()>0 && !s.equals(rootName)){
                        // we should also append the s in the main name, to give the user 
                        // at least some hint about the package and/or internal name of the class
                        // note, we use brackets following the name to disambiguate between 
                        // schemas that have a dot in their schemaname or rootname.
                        return rootName + " (" + s + ")";
                    }
                } else {
                    // if we're an exact match, then don't even bother
                    // otherwise same as before
                    if(!rootDisplayString.equals(rootName)){
                        return rootName + " (" + rootDisplayString + ")";
                    }
                }
            } 
            return rootName;
        } else {
            // Without a root name, the last delimiter-separated token of the rendering is used.
            // The delimiter is matched literally, and trailing empty tokens are dropped.
            if (delim != null) {
                // Trailing empty tokens are dropped, so with delimiter "/" the rendering "a/b/"
                // gives "b". "/" splits to no tokens and falls back to the full rendering.
                String[] tokens = rootDisplayString.split(Pattern.quote(delim));
                if (tokens.length > 0) {
                    String lastToken = tokens[tokens.length - 1];
                    if (lastToken.length() > 0)
                        return lastToken;
                }
            }
            return rootDisplayString;
        }
    }

    /**
     * Add-child variant: its add options are only the child menu, always built with querySchema
     * true, followed by a separator. Wizards and the root, repeating, rule cache and type menus
     * are not added by this hook.
     */
    public static class AddChildMenu extends SchemaRootMenu {
        public AddChildMenu(NodeActionGroup actions, MessageFieldNode node, SchemaType[] schemaTypes, JTree tree, Component parent, SchemaPopupMenuProvider provider, MessageTree messageTree,
                MessageFieldNodeSettings messageFieldNodeSettings) {
            super(actions, node, schemaTypes, tree, parent, provider, messageTree, messageFieldNodeSettings);
        }

        @Override
        protected void buildAddOptions(NodeActionGroup actions, INode node) {
            add(buildSchemaAddChildMenu((MessageFieldNode) node, true));
            addSeparator();
        }
    }

    /**
     * Adds no options at all, leaving only what populateEditOptionsMenu and the superclass
     * contribute.
     */
    public static class NonEditing extends SchemaRootMenu {
        public NonEditing(NodeActionGroup actions, MessageFieldNode node, SchemaType[] schemaTypes, JTree tree, Component parent, SchemaPopupMenuProvider provider, MessageTree messageTree,
                MessageFieldNodeSettings messageFieldNodeSettings) {
            super(actions, node, schemaTypes, tree, parent, provider, messageTree, messageFieldNodeSettings);
        }

        @Override
        protected void buildAddOptions(NodeActionGroup actions, INode node) {}
    }

}
