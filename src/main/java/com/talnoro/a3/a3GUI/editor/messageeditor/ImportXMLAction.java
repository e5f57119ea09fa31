/*
 * Replaces a message field node's content with XML read from a file the user picks. importXML asks
 * before overwriting a node that already has children. It then gets a file URI through
 * createBrowser, openURIBrowser and processFileChooser, and loads the text. The text is wrapped in
 * a root message node and run through the XML text formatter's type mapper and schema. The
 * resulting fields are moved onto the target node, which is then remapped onto the schema;
 * failures come back as a message string rather than as an exception.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3core.XMLTextMessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.TypeManager;
import com.talnoro.type.TypeMapper;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.XSLTTransformer;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImportXMLAction extends NodeAction
{
    public ImportXMLAction()
    {
        super(NodeActionType.IMPORT_XML);
    }

    /**
     * Returns null when node is null, when the user declines or picks no file, and on success;
     * otherwise returns an error message. parent owns the dialogs and supplies node settings, and
     * info is passed to the expander as context.
     */
    public String importXML(MessageFieldNode node,
                            MessageTree parent,
                            ObservableMap info)
    {
        if(node != null)
        {
            try
            {
                boolean replaceNode = true;

                // Only a node that already has children triggers the prompt; an empty node is
                // overwritten without asking.
                if(node.getChildCount() > 0)
                {
                    int reply = JOptionPane.showConfirmDialog(parent, GHMessages.ImportXMLAction_alreadyContainValidContentConfirmDialog, GHMessages.ImportXMLAction_importXML, JOptionPane.YES_NO_OPTION);

                    if(reply == JOptionPane.NO_OPTION || reply == JOptionPane.CANCEL_OPTION)
                    {
                        replaceNode = false;
                    }
                }

                if(replaceNode)
                {
                    // A cancelled chooser or a failed selection gives null, which leaves the node
                    // untouched and the method returning null.
                    URI selectedURI = openURIBrowser(parent);

                    if(selectedURI != null)
                    {
                        String xmlString = XSLTTransformer.load(selectedURI.toURL());

                        MessageFieldNode textNode = node.createNewNode();
                        MessageFieldNode parentNode = node.createNewNode();

                        // Need to wrap the schema into a root wrapper as
                        // the actual message node. A root with no field
                        // name and a type of Message
                        parentNode.setName("");
                        parentNode.setExpression(null, NativeTypes.MESSAGE.getInstance());

                        textNode.setName("");
                        textNode.setExpression(xmlString, NativeTypes.STRING.getInstance());

                        // The raw XML becomes the wrapper's only child, as a string field under a
                        // message-typed root.
                        parentNode.addChild(textNode);

                        TypeMapper mapper = TypeManager.getTypeMapper(XMLTextMessageFormatter.GH_XML_TEXT);
                        MessageSchema schema =
                                MessageFormatterManager.getMessageSchema(XMLTextMessageFormatter.GH_XML_TEXT);

                        // The transform uses the mapper and schema registered for the XML text
                        // formatter; afterwards the wrapper's children are the fields that get
                        // moved onto the target below.
                        MessageFieldNodeProcessor.decompileTransform(parentNode, false, mapper, schema);

                        // By default the parsed fields replace the node's own children.
                        MessageFieldNode replacedNode = node;

                        // Use expander if node is of type string only
                        if(node.isLeaf() &&
                           node.getFieldExpanderProperties() == null &&
                           (node.getType().getType() == NativeTypes.STRING.getType()))
                        {
                            FieldExpanderProperties props =
                                    FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER");

                            // A non-empty error from the expander is returned as the result, and
                            // the child-replacement steps below are skipped.
                            String error =
                                    FieldExpanderUtils.expandField("XML_EXPANDER",
                                                                   props,
                                                                   node,
                                                                   new ExpandSettings(false, parent.getMessageFieldNodeSettings()).context(info).processNodes(),
                                                                   false);

                            if(error != null && error.length() > 0)
                            {
                                return error;
                            }

                            // After expansion the expanded node's first child becomes the target,
                            // so the imported fields land beneath the expander rather than on the
                            // string leaf itself.
                            replacedNode = node.getChild(0);
                        }

                        // Captured before copyOf and set back afterwards, so the target keeps its
                        // schema name whatever the copy brings across.
                        String schemaName = replacedNode.getSchemaName();

                        // The children are held in a separate list so they survive being detached
                        // from the wrapper and can then be attached to the target.
                        List<MessageFieldNode> children = new ArrayList<MessageFieldNode>();

                        for(MessageFieldNode child : parentNode.getChildren())
                        {
                            children.add(child);
                        }

                        // Both nodes are emptied before the copy, so the target ends up with only
                        // the children re-added in the loop below.
                        parentNode.removeAllChildren();
                        replacedNode.removeAllChildren();
                        replacedNode.copyOf(parentNode);

                        for(int i = 0; i < children.size(); ++i)
                        {
                            replacedNode.addChild(children.get(i));
                        }

                        replacedNode.setSchemaName(schemaName);

                        // Need to remap the nodes onto the schema!!
                        MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), replacedNode);
                    }
                }
            }
            catch(Exception e)
            {
                return e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : e.toString();
            }
        }

        return null;
    }

    /**
     * Create a file browser that lets you select an XML file
     *
     * @return The created GHFileChooser
     */
    public static GHFileChooser createBrowser()
    {
        // The chooser starts at the schema provider's relative URI when one is set, and otherwise
        // has no starting location.
        URI locationURI = null;
        String extension = "xml";

        if(StaticSchemaProvider.getRelativeURI() != null)
        {
            locationURI = StaticSchemaProvider.getRelativeURI();
        }

        GHFileChooser fileChooser = null;

        if(locationURI != null)
        {
            File f = null;

            try
            {
                // File(URI) throws IllegalArgumentException for a URI that is not a usable file
                // URI; that is swallowed, and f stays null, as in the else branch.
                f = new File(locationURI);
            }
            catch(Exception e)
            {
            }

            fileChooser = new GHFileChooser(f, extension);
        }
        else
        {
            fileChooser = new GHFileChooser(null, extension);
        }

        return fileChooser;
    }
    /**
     * Shows the XML chooser over parentComponent and returns the chosen file's URI, or null for
     * any result other than APPROVE_OPTION.
     */
    protected URI openURIBrowser(Component parentComponent)
    {
        GHFileChooser fileChooser = createBrowser();
        int res = fileChooser.showOpenDialog(parentComponent);

        if(res == JFileChooser.APPROVE_OPTION)
        {
            return processFileChooser(fileChooser);
        }

        return null;
    }
    /**
     * Process the file chooser results and return the URI. Returns null if
     * anything fails
     *
     * @param fileChooser The GHFileChooser used to select the URI.
     *
     * @return The URI of the selected file.
     */
    public static URI processFileChooser(GHFileChooser fileChooser)
    {
        // Any exception while reading the selection also produces null, so callers only need a
        // null check.
        URI locationURI = null;

        try
        {
            File file = fileChooser.getSelectedFile();

            if(file != null)
            {
                locationURI = file.toURI();
            }
        }
        catch(Exception e)
        {
            locationURI = null;
        }

        return locationURI;
    }
}
