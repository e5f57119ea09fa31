/*
 * Walks a message-field tree from the root's first child downward and turns each node's field
 * actions into XPath-based actions, returned as two lists inside CollapsedActions: one from the
 * nodes' action groups and one from their filter groups. For each node, buildXPathStem climbs
 * parent links to build an absolute path, and the validate, store and leaf-modify collapsers then
 * translate that node's actions against it. Children are visited after their parent, so both lists
 * follow a depth-first pre-order walk. Each instance is used once: a static factory creates it and
 * calls process, and the two lists are the only per-run state. Collapsing leaf modify actions
 * removes them from the node and registers a new tag in the TagDataStore, so a run changes both
 * the tree and the store.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.length.LengthAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.xpath.XPathAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActionsToXPath {

    /**
     * Formatter IDs for which canGenerateXPaths answers true; filled once in the static block and
     * only read afterwards.
     */
    private static final Set<String> xmlFormatters = new HashSet<>();
    
    /**
     * Path step appended to a stem to address the content of an xml.Text node.
     */
    private static final String TEXT = "text()"; //$NON-NLS-1$
    
    static {
        xmlFormatters.add("XML"); //$NON-NLS-1$
        xmlFormatters.add("doc_lit"); //$NON-NLS-1$
    }

    private final TagDataStore tagDataStore;
    private final MessageFieldNode root;
    /**
     * When true, leaf validate and filter actions are translated even if disabled; when false,
     * disabled leaf actions are dropped. Message-node does-exist checks are translated either way.
     */
    private final boolean retainAllActions;
    
    /**
     * Collects translated validate, store and modify actions in walk order; CollapsedActions
     * receives this list once the walk ends.
     */
    private final List<FieldAction> xpathActions = new ArrayList<>();
    /**
     * Collects XPathActions translated from each node's filter action group.
     */
    private final List<FieldAction> filterActions = new ArrayList<>();

    private ActionsToXPath(MessageFieldNode root, TagDataStore tagDataStore, boolean retainAllActions) {
        this.tagDataStore = tagDataStore;
        this.root = root;
        this.retainAllActions = retainAllActions;
    }
    
    /**
     * Disabled actions are kept, and each resulting XPathAction copies its source's enabled flag,
     * so they stay disabled in the output.
     */
    public static CollapsedActions collapseAllActions(MessageFieldNode root, TagDataStore tagDataStore) {
        return new ActionsToXPath(root, tagDataStore, true).process();
    }

    /**
     * Disabled leaf actions produce nothing here, so the result holds only actions that were
     * enabled.
     */
    public static CollapsedActions collapseEnabledActions(MessageFieldNode root, TagDataStore tagDataStore) {
        return new ActionsToXPath(root, tagDataStore, false).process();
    }
    
    public static boolean canGenerateXPaths(MessageFieldNode root) {
        // A null root, or a root without a formatter, never qualifies; otherwise only the two IDs
        // in xmlFormatters do.
        if (root == null || root.getNodeFormatter()==null) {
            return false;
        } else {
            return xmlFormatters.contains(root.getNodeFormatter());
        }
    }

    private CollapsedActions process() {
        // The walk starts at the root's first child, so the root needs at least one child and its
        // own action groups are never read.
        final MessageFieldNode startNode = root.getChild(0);
        buildXPathList(startNode);
        
        return new CollapsedActions(xpathActions, filterActions);        
    }
    
    private void buildXPathList(MessageFieldNode node) {
        // The stem is rebuilt from scratch for every node by climbing to the root.
        final StringBuffer xpathBuffer = new StringBuffer();
        buildXPathStem(node, xpathBuffer);
        final String xpathStem = xpathBuffer.toString();

        // Steps run validate, store, modify, then filter, and that order fixes the order of each
        // node's entries in xpathActions.
        FieldActionGroup validateActions = node.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
        collapseValidateActions(validateActions, xpathStem, node, xpathActions);

        // The whole action group is passed; collapseStoreActions selects StoreAction instances
        // itself instead of using a type number.
        collapseStoreActions(node.getFieldActionGroup(), xpathStem, node, xpathActions);

        // Modify actions are only collapsed for leaf nodes
        FieldActionGroup modifyActions = node.getFieldActionGroup().getActionsOfType(FieldAction.VALUE);
        if (!node.isMessage()) {
            collapseLeafModifyActions(modifyActions, xpathStem, node, xpathActions);
        }

        // Filter actions use the same translation as validate actions but land in filterActions;
        // for non-leaf nodes only type 10 survives.
        collapseValidateActions(node.getFilterActionGroup(), xpathStem, node, filterActions);
        
        // Recursing after the node's own actions gives pre-order; every child must be a
        // MessageFieldNode or the cast fails.
        for (int i = 0; i < node.getChildCount(); i++) { 
            buildXPathList(node.getChild(i));
        }        
    }

    /**
     * Steps are prepended while climbing, so the walk starts at the node and ends near the root
     * yet yields root-first order. Only message nodes add a step; an attribute or text node gets
     * its containing element's path. Climbing stops at the root, at a node with field expander
     * properties, or at a node with a null name, and that node adds nothing.
     */
    private final void buildXPathStem(MessageFieldNode childNode, StringBuffer xpathBuffer) {
        if (!childNode.equals(root) && childNode.getFieldExpanderProperties()==null && childNode.getName()!=null) {

            // For a doc_lit root, the first child's own step is replaced by a fixed Envelope/Body
            // prefix, and the return ends the climb there.
            if (childNode == root.getChild(0) && "doc_lit".equals(root.getNodeFormatter())) { // to get past /defn /SOAP-ENV /body constructs //$NON-NLS-1$
                xpathBuffer.insert(0, "/*[local-name()='Envelope']/*[local-name()='Body']");
                return;
            } else if (childNode.isMessage()) {
                String entry = "/*[local-name()=string('" + childNode.getName().substring(childNode.getName().indexOf(":")+1) + "')]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                
                // if there are children with the same name under any one common parent, they get made into [#] entries
                if (childNode.getParent()!=null && childNode.getName()!=null) {
                    // index is the node's 1-based position among siblings with the same name, and
                    // count is how many such siblings have been seen. For siblings A, B, A where
                    // the node is the second A: the first A sets count to 1, the node sets count
                    // and index to 2, the loop breaks, and the entry gets [2]. A node whose name
                    // is unique gets no predicate.
                    int index = 0;
                    int count = 0;
                    Iterator<MessageFieldNode> it = childNode.getParent().getChildren().iterator();
                    while(it.hasNext()) {
                        MessageFieldNode element = it.next();
                        
                        if (!childNode.getName().equals(element.getName())) {
                            continue;
                        }
                        count++;
                        // Reference identity is used here, so an equal but different sibling never
                        // sets index.
                        if (childNode == element) {
                            index = count;
                        }
                        if (index > 0 && count > 1) {
                            break;
                        }
                    }
                    
                    if (count > 1 && index > 0) {
                        entry = entry + "[" + index + "]"; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                xpathBuffer.insert(0, entry);
            }

            MessageFieldNode node = childNode.getParent();
            if (node != null) {
                buildXPathStem(node, xpathBuffer);
            }
        }
    }

    /**
     * Moves the modify actions of a leaf node into a new tag and replaces them with a value action
     * referring to that tag.
     * @param group
     * @param xpathStem
     * @param childNode
     * @param xpathActions
     */
    private final void collapseLeafModifyActions(FieldActionGroup group, String xpathStem, MessageFieldNode childNode, List<FieldAction> xpathActions) {
        // Returns without changes when the group is empty or holds a single action of type 0; in
        // both cases the node keeps its actions and nothing is added to the list.
        if (group.isEmpty() || (group.size() == 1 && group.get(0).getActionType() == 0)) {
            return;
        }
        
        FieldActionGroup newGroup = new FieldActionGroup();
        // The group is copied by saving it to a SimpleXMLConfig and restoring it into a new group,
        // so the tag gets its own action instances before the originals are taken off the node.
        SimpleXMLConfig config = new SimpleXMLConfig();
        group.saveState(config);
        newGroup.restoreState(config);

        // Each action in the group is removed from the node's full field action group; the
        // ValueAction added below takes their place in the output.
        for(int i=group.size()-1; i>=0; i--) {
            childNode.getFieldActionGroup().remove(group.get(i));
        }
        
        // Reassigning the parameter only changes the tag name; callers keep their own stem.
        xpathStem = generateTagName(xpathStem, childNode);
        // The name returned by the store goes into the expression, not the requested one.
        String name = tagDataStore.newUniqueValue(xpathStem, xpathStem, null, newGroup);
        
        // the node's value becomes a reference to the tag holding the original actions
        ValueAction valAction = new ValueAction();
        // For a tag named "_/a/b/@id" the expression is "%%_/a/b/@id%%".
        valAction.setExpression("%%" + name + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
        
        xpathActions.add(valAction);
        return;
    }

    private final void collapseValidateActions(FieldActionGroup group, String xpathStem, MessageFieldNode childNode, List<FieldAction> xpathActions) {
        // This guard also covers filter groups, because buildXPathList routes them through this
        // method.
        if (childNode.getMetaType().equals("xml.Attribute") && childNode.getName().startsWith("xmlns")) { //$NON-NLS-1$ //$NON-NLS-2$
            return; // don't want to create an XPath to validate a namespace declaration
        }
        
        for (int i = 0; i < group.size(); i++) {
            FieldAction action = group.get(i);

            // Leaf nodes get a translation for each supported action type; non-leaf nodes only get
            // does-exist.
            String xpath = (childNode.isLeaf())
                    ?  generateLeafValidateAction(xpathStem, childNode, action)
                    : generateMessageValidateAction(xpathStem, childNode, action);
            
            // A null means the action type or the node's meta type has no XPath form here, so that
            // action is dropped without notice.
            if (xpath != null) {
                XPathAction xPathAction = new XPathAction();
                xPathAction.setExpression(xpath);
                xPathAction.setEnabled(action.isEnabled());
                xpathActions.add(xPathAction);
            }
        }
    }
    
    /**
     * Dispatches on action type: 0 equality, 1 length, 2 regex, 5 name and 10 does-exist; any
     * other type, or a disabled action when retainAllActions is false, gives null. The true
     * argument makes the attribute's own name appear in the predicate instead of *.
     */
    private String generateLeafValidateAction(String xpathStem, MessageFieldNode childNode, FieldAction action) {
        if (this.retainAllActions || action.isEnabled()) {
            switch(action.getActionType()) {
                case 0:  return generateEqualityXPath(true, xpathStem, action, childNode);
                case 1:  return generateLengthXPath(true, xpathStem, action, childNode);
                case 2:  return generateRegexXPath(true, xpathStem, action, childNode);
                case 5:  return generateNameXPath(xpathStem, action, childNode);
                case 10: return generateDoesExistXPath(xpathStem, childNode);
                default: break;
            }
        }
        return null;
    }
    
    private String generateMessageValidateAction(String xpathStem, MessageFieldNode childNode, FieldAction action) {
        // Only type 10 is translated for message nodes, and neither the enabled flag nor
        // retainAllActions is checked.
        if (action.getActionType() == 10) {
            return generateDoesExistXPath(xpathStem, childNode);
        }
        return null;
    }

    
    /**
     * Builds a tag name from the XPath of the node. Text nodes get the text() path; other nodes get a
     * name, prefixed with an underscore, that is not yet used in the tag data store.
     * 
     * @param xpathStem
     * @param node
     * @return
     */
    private final String generateTagName(String xpathStem, MessageFieldNode node) {
        // Attributes extend the stem with /@name, then get a unique name below; elements use the
        // stem as it is.
        if (node.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
            xpathStem = xpathStem + "/@" + node.getName(); //$NON-NLS-1$
        } else if (node.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
            // Text nodes return stem/text() at once, with no uniqueness check and no underscore
            // prefix.
            return xpathStem+"/" + TEXT; //$NON-NLS-1$
        }
        
        String path = xpathStem;
        int count = 0;
        // append a counter until the name is not used in the tag data store
        while (tagDataStore.contains(xpathStem)) {
            xpathStem = path + count;
            count++;
        }
        
        return "_" + xpathStem; //$NON-NLS-1$
    }
    
    private final void collapseStoreActions(FieldActionGroup group, String xpathStem, MessageFieldNode childNode, List<FieldAction> xpathActions) {
        // Actions of other classes in the group are ignored here.
        for (final FieldAction fa: group) {
            if (fa instanceof StoreAction) {
                collapseStoreAction((StoreAction) fa, xpathStem, childNode, xpathActions);
            }
        }
    }

    /**
     * @param action - the action to transform
     * @param xpathStem - the node this action is acting on
     * @param childNode - the actual node
     * @param xpathActions - the list of XPath actions we want to add this to
     */
    private void collapseStoreAction(StoreAction action, String xpathStem, MessageFieldNode childNode, List<FieldAction> xpathActions) {
        // Set only for meta types that have an XPath form; for any other meta type no store action
        // is produced.
        boolean recAction = false;

        if (childNode.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
            final String name = childNode.getName();
            // A nameless attribute gets no store action.
            if(name != null && name.length()>0) {
                xpathStem = xpathStem + "/@" + name; //$NON-NLS-1$
                recAction = true;
            }
        } else if (childNode.getMetaType().equals("xml.Element")) { //$NON-NLS-1$
            recAction = true;        
        } else if (childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
            // Text nodes are stored from their content, as stem/text().
            xpathStem = xpathStem+"/" + TEXT; //$NON-NLS-1$
            recAction = true;
        }

        if (recAction) {
            XPathStoreAction newAction = new XPathStoreAction();
            newAction.setInstanceNumber("1"); //$NON-NLS-1$
            newAction.setExpression(xpathStem);
            // The expression is set first, and copyOf then takes the settings of the original
            // store action.
            newAction.copyOf(action);
            xpathActions.add(newAction);
        }
    }

    private final String generateRegexXPath(boolean useName, String xpathStem, FieldAction action, MessageFieldNode childNode) {
        // If the action is not a RegexAction, the cast fails and null is returned, so the action
        // is dropped.
        try {
            RegexAction regAction = (RegexAction)action;
            if (regAction == null) {
                return null;
            }
            if (childNode.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
                String expr = regAction.getExpression();
                if (expr == null) {
                    expr = ""; //$NON-NLS-1$
                }
                String name = childNode.getName();
                if (!useName) {
                    name = "*"; //$NON-NLS-1$
                }
                // With stem /a, attribute code and expression [0-9]+, the result is
                // /a[matches(@code,"[0-9]+")]; a null expression becomes an empty pattern.
                return xpathStem + "[matches(@" + name + ",\"" + expr + "\")]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
                String expr = regAction.getExpression();
                if (expr == null) {
                    expr = ""; //$NON-NLS-1$
                }
                return xpathStem + "[matches(" + TEXT + ",\"" + expr + "\")]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                // Element nodes have no regex form.
                return null;
            }

        } catch (ClassCastException e) {
            return null;
        }            
    }

    private final String generateDoesExistXPath(String xpathStem, MessageFieldNode node) {
        // Returns the path to the node itself: /@name for an attribute, the stem for an element,
        // /text() for text; a nameless attribute or another meta type gives null.
        if (node.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
            final String name = node.getName();
            if(name != null && name.length()>0) {
                return xpathStem + "/@" + name; //$NON-NLS-1$
            }
        } else if (node.getMetaType().equals("xml.Element")) { //$NON-NLS-1$
            return xpathStem;
        } else if (node.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
            return xpathStem+"/" + TEXT; //$NON-NLS-1$
        }
        return null;
    }

    private final String generateLengthXPath(boolean useName, String xpathStem, FieldAction action, MessageFieldNode childNode) {
        try {
            LengthAction lenAction = (LengthAction)action;
            if (lenAction == null) {
                return null;
            }
            if (childNode.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
                String name = childNode.getName();
                if (!useName) {
                    name = "*"; //$NON-NLS-1$
                }
                // With stem /a, attribute id, minimum 1 and maximum 5, the result is
                // /a[string-length(@id)>=1 and string-length(@id)<=5]; both bounds are inclusive.
                return xpathStem + "[string-length(@" + name + ")>=" + lenAction.getMinLength() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + " and string-length(@" + name + ")<=" + lenAction.getMaxLength() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
                return xpathStem + "[string-length(" + TEXT + ")>=" + lenAction.getMinLength() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + " and string-length(" + TEXT + ")<=" + lenAction.getMaxLength() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                return null;
            }

        } catch (ClassCastException e) {
            // An action that is not a LengthAction is dropped through the failed cast.
            return null;
        }            
    }

    private final String generateEqualityXPath(boolean useName, String xpathStem, FieldAction action, MessageFieldNode childNode) {
        try {
            EqualityAction eqAction = (EqualityAction)action;
            if (eqAction == null) {
                return null;
            }
            if (childNode.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
                String expr = eqAction.getExpression();
                if (expr == null) {
                    expr = ""; //$NON-NLS-1$
                }
                String name = childNode.getName();
                if (!useName) {
                    name = "*"; //$NON-NLS-1$
                }
                // With stem /a, attribute id and expression 42, the result is /a[@id='42']; a text
                // node gives /a[text()='42'].
                return xpathStem + "[@" + name + "='" + expr + "']"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
                String expr = eqAction.getExpression();
                if (expr == null) {
                    expr = ""; //$NON-NLS-1$
                }
                return xpathStem + "[" + TEXT + "='" + expr + "']"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                return null;
            }

        } catch (ClassCastException e) {
            return null;
        }            
    }

    /**
     * The name action's own settings are not read; only a path to the node is produced, so the
     * check reduces to the node existing.
     */
    private final String generateNameXPath(String xpathStem, FieldAction action, MessageFieldNode childNode) {
        try {
            NameAction nameAction = (NameAction)action;
            if (nameAction == null) {
                return null;
            }
            if (childNode.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
                return xpathStem + "/@" + childNode.getName(); //$NON-NLS-1$
            } else if (childNode.getMetaType().equals("xml.Text")) { //$NON-NLS-1$
                return xpathStem + "/" + TEXT; //$NON-NLS-1$
            } else if (childNode.getMetaType().equals("xml.Element")) { //$NON-NLS-1$
                return xpathStem;
            } else {
                return null;
            }

        } catch (ClassCastException e) {
            return null;
        }            
    }
}
