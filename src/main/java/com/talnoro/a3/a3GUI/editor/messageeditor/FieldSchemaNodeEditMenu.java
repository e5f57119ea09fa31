/*
 * Builds the edit popup for a message field node in the editor tree by adding tagging,
 * field-action, field-launcher and XML entries to the contents submenu that NodeEditMenu creates.
 * The constructor takes the schema types from the handler, or else from the node's schema family.
 * populateEditOptionsMenu runs when the base class builds its edit section. The XML submenu
 * enables its validate, import and export entries from the node's position and type. The validate
 * submenu lists each registered XSD source, sorted and grouped by schema type.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.node.INode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionMenuItem;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypes;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.menu.MenuUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

public abstract class FieldSchemaNodeEditMenu extends NodeEditMenu {
    /**
     * Schema types whose registered sources appear under the validate submenu; a source is listed
     * only if its type equals one of these.
     */
    public static final SchemaType[] VALIDATE_TYPES = new SchemaType[] {
            XMLSchemaSourceConstants.XSD_SCHEMA };
    /**
     * Minimal XML document used by canExpand to test whether a field's type can hold an XML value.
     */
    public static final String XML_FRAGMENT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><test/>";



    //node can not be null
    public FieldSchemaNodeEditMenu(SchemaActionHandler handler, MessageFieldNode node) {
        // The handler's schema types win when non-null. isBasic is passed as false, so the field
        // action submenu is shown unless setBasic(true) is called later.
        super(handler.getNodeActionGroup(), node,
                X_getSchemaTypesOrCompatibleSchemas(node, handler.getSchemaTypes()),
                handler.getTree(), false, handler.getParent());
    }

    /**
     * Returns the given types unchanged when non-null; otherwise, for an "any" association, it
     * finds the source registered under the node's schema name and returns that type's family. Any
     * other case gives null.
     */
    private static SchemaType[] X_getSchemaTypesOrCompatibleSchemas(MessageFieldNode node, SchemaType[] schemaTypes) {
        if (schemaTypes != null) {
            return schemaTypes;
        }

        AssocDef ad = node.getAssocDef();
        if (ad != null && ad.isAny()) {
            return SchemaTypes.getSchemaFamilyTypes(
                           StaticSchemaProvider.getSchemaProvider().getSourceBySchema(
                               node.getSchemaName()).
                           getType());
        }

        return null;
    }

    @Override
    protected void populateEditOptionsMenu(JMenu contentsMenu, NodeActionGroup actions, INode node) {
        // The base class adds the EDIT action first, so the entries below always follow it.
        super.populateEditOptionsMenu(contentsMenu, actions, node);

        if (node instanceof MessageFieldNode) {
            // s_canTag is static, so this check applies to every edit menu built after it changes.
            if (s_canTag ){
                addNodeAction(contentsMenu, actions.getAction(NodeActionType.QUICK_TAG));
                addNodeAction(contentsMenu, actions.getAction(NodeActionType.QUICK_TAG_FULL));
            }
            buildFieldActionEditOptions(contentsMenu);
            contentsMenu.add(buildXMLMenu((MessageFieldNode)node));
        }
    }

    protected void buildFieldActionEditOptions(JMenu contentsMenu) {

        // With no selection getSelectionPaths gives null, which becomes an empty array. Every
        // selected path must end in a MessageFieldNode or the cast below throws
        // ClassCastException.
        TreePath[]                  paths = getTree().getSelectionPaths();
        MessageFieldNode[]                selectedNodes = paths == null ?
                new MessageFieldNode[0] :
                new MessageFieldNode[paths.length];
        for (int i = 0; i < selectedNodes.length; i++) {
            selectedNodes[i] = (MessageFieldNode) paths[i].getLastPathComponent();
        }

        if (!isBasic()) {
            FieldActionMenu menu = FieldActionMenu.create(selectedNodes, mfn -> ((MessageModel) getTree().getModel()).nodeUpdated(mfn));
            contentsMenu.add(menu);
        }

        List<FieldLauncherValueProvider> list = new ArrayList<FieldLauncherValueProvider>();

        // Whole-message nodes get no launcher provider; only their field nodes do.
        for (int i = 0; i < selectedNodes.length; i++) {
            if (selectedNodes[i].isMessage()) {
                continue;
            }

            list.add(new MessageFieldNodeFieldLauncherProvider(selectedNodes[i], getTree()));
        }

        // The launch and edit launcher menus appear only if at least one selected node is not a
        // message.
        if (list.size() > 0) {
            contentsMenu.add(FieldLauncher.getLaunchMenu(list, getParentComponent()));
            contentsMenu.add(FieldLauncher.getEditMenu(list, getParentComponent()));
        }

    }
    private JMenu buildXMLMenu(MessageFieldNode node) {
        JMenu xmlMenu = new JMenu("XML");
        xmlMenu.add( buildValidateSchemaMenu(node) );
        xmlMenu.addSeparator();
        addNodeAction(xmlMenu, buildImportXMLMenuItem(node));
        addNodeAction(xmlMenu, buildExportXMLMenuItem(node));

        // The XML menu is enabled only if some popup entry is an enabled JMenuItem; the separator
        // is a JSeparator, so it never counts.
        if (xmlMenu.getPopupMenu() != null) {
            boolean enable = false;
            for (int i = 0; i < xmlMenu.getPopupMenu().getComponentCount(); i++) {
                Component item1 = xmlMenu.getPopupMenu().getComponentAtIndex(i);
                if (item1 instanceof JMenuItem && item1.isEnabled()) {
                    enable = true;
                    break;
                }
            }
            xmlMenu.setEnabled(enable);
            return xmlMenu;
        }

        return xmlMenu;
    }

    /**
     * True only if the field expander accepts the node and the node's type parses XML_FRAGMENT
     * without a ParseException.
     */
    private static final boolean canExpand(MessageFieldNode node) {
        boolean canExpand = FieldExpanderUtils.canExpandField(node);
        if (canExpand){
            try {
                node.getType().valueOf(XML_FRAGMENT);
                canExpand = true;
            } catch(ParseException e) {
                canExpand = false;
            }
        }

        return canExpand;
    }

    private static NodeAction buildExportXMLMenuItem(MessageFieldNode node) {
        ExportXMLAction action = new ExportXMLAction();
        // Export is offered only for a root node that is XML.
        action.setEnabled(MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node));
        return action;
    }


    private static NodeAction buildImportXMLMenuItem(MessageFieldNode node) {
        ImportXMLAction action = new ImportXMLAction();
        // Import is also offered for a string leaf that has no field expander properties yet.
        action.setEnabled((MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node)) ||
                ( node.isLeaf() && node.getFieldExpanderProperties() == null && node.getType().getType() == NativeTypes.STRING.getType()));
        return action;
    }


    private JMenu buildValidateSchemaMenu(MessageFieldNode node) {
        TabbedMenu menu = new TabbedMenu(NodeActionType.VALIDATE_SCHEMA.toString());

        // The whole submenu is disabled unless the node is expandable or is a root XML node.
        if (!canExpand(node) && !(MessageFieldNodes.isRoot(node) && XMLFieldExpander.isXMLNode(node))) {
            menu.setEnabled(false);
            return menu;
        }

        // The first entry validates with a null source.
        ValidateSchemaAction docAction = new ValidateSchemaAction((SchemaSource)null);
        docAction.setEnabled(true);
        addNodeAction(menu, docAction);

        List<SchemaSource> bucket = new ArrayList<SchemaSource>();

        // Each source is checked against every type in VALIDATE_TYPES, so the order of the sources
        // does not matter.
        for (SchemaSource source : StaticSchemaProvider.getSchemaProvider().getSources()) {
            for (SchemaType element : VALIDATE_TYPES) {
                if (source.getType().equals(element)) {
                    addSourceToBucket(bucket, source);
                }
            }
        }

        JMenu tmpMenu = null;
        for (int i = 0; i < bucket.size(); i++) {
            final SchemaSource source = bucket.get(i);

            ValidateSchemaAction action = new ValidateSchemaAction(source);
            action.setEnabled(true);

            // A new type submenu starts whenever the type text changes. This works because
            // addSourceToBucket keeps sources of the same type next to each other.
            if (tmpMenu == null || !tmpMenu.getText().equals(source.getType().text())) {
                tmpMenu = new TabbedMenu(source.getType().text());
                menu.add(tmpMenu);
            }

            // The source's grouping path is split on "/". The last argument is true only when the
            // bucket holds five or fewer sources.
            MenuUtils.addMenuAction(
                        tmpMenu,
                        new NodeActionMenuItem(action, getNodeActionGroup()),
                        source.getGroupingPath(), null, "/", bucket.size() <= 5);
        }

        TabbedMenu.recursiveGroup(menu);
        return menu;
    }

    // Inserts the source so that the bucket stays ordered by schema type.
    private static final void addSourceToBucket(List<SchemaSource> bucket, SchemaSource source) {
        if (bucket == null || source == null) {
            return;
        }

        // Each source goes before the first entry whose type is greater, so equal types keep their
        // arrival order. For example, inserting B into [A, C] fails the test at A, passes at C,
        // and gives [A, B, C].
        for (int i = 0; i < bucket.size(); i++) {
            try {
                // A comparison that throws ClassCastException or NullPointerException is skipped,
                // and the scan moves on to the next entry.
                if (source.getType().compareTo(bucket.get(i).getType()) < 0) {
                    bucket.add(i, source);
                    return;
                }
            } catch (ClassCastException _ex) {
            } catch (NullPointerException _ex) {
            }
        }

        // Reached when no entry has a greater type, or the bucket is empty.
        bucket.add(source);
    }

}
