package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.XMLTextMessageFormatter;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageFieldNodeProcessor {

  public static MessageFieldNode compileTransform(MessageFieldNode node, boolean getValue, MessageSchema messageSchema)
  throws GHException {
    // The collapse runs only for the XML text formatter and a node that names a schema; any other
    // case returns the input node itself.
    if(messageSchema.getMessageFormatterID().equals(XMLTextMessageFormatter.GH_XML_TEXT) && node.getSchemaName() != null) {
      // use the FieldExpander to collapse the XML to text
      MessageFieldNode root;
      try {
        String schemaName = node.getSchemaName();
        // A schema name with a dot after its first character and no "XSD" or "WSDL" suffix gets
        // "XSD" appended. For example, "shop.order" becomes "shop.orderXSD", while "OrderXSD",
        // "Order" (no dot) and ".x" (dot at index 0) are left as they are; the suffix checks are
        // case-sensitive.
        if(!schemaName.endsWith("XSD") //$NON-NLS-1$
            && !schemaName.endsWith("WSDL") //$NON-NLS-1$
            && schemaName.indexOf(".") > 0) { //$NON-NLS-1$
          schemaName += "XSD";        // default it to XSD //$NON-NLS-1$
        }
        MessageFieldNode parent = MessageFieldNodes.create("xml", NativeTypes.MESSAGE.getInstance()); //$NON-NLS-1$
        parent.setCoreType(NativeTypes.STRING.getInstance());
        // The expander works on a clone, so the caller's node tree is not altered by the collapse.
        parent.addChild(node.cloneNode());
        FieldExpanderProperties properties = FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER"); //$NON-NLS-1$
        properties.setSchemaName(schemaName);
        parent.setNodeFormatter("XML"); //$NON-NLS-1$
        parent.setFieldExpanderProperties(properties);
        // The parent keeps the node's original schema name; only the expander properties get the
        // possibly suffixed one.
        parent.setSchemaName(node.getSchemaName());
        parent.setMetaType(node.getMetaType());

        try {
          FieldExpanderUtils.collapseField(parent, new DefaultCollapseSettings(getValue, false, true, false));
          // After collapsing, the parent's expression (the collapsed text) is stored as its value
          // under the parent's own type.
          parent.setValue(parent.getExpression(), parent.getType());

          // wrap in a root node
          root = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
          root.addChild(parent);

        }
        catch (FormatterException e) {
          throw new GHException(e.getMessage(), e);
        }
      }
      catch (ClassCastException e) {
        throw new GHException("Failed to collapse field '" + MessageFieldNodePath.getDisplayPath(node) + "'. " + //$NON-NLS-1$ //$NON-NLS-2$
            "The schema '" + node.getSchemaName() + "' was not recognised by the formatter '" + //$NON-NLS-1$ //$NON-NLS-2$
            messageSchema.getMessageFormatterID() + "'."); //$NON-NLS-1$
      }
      return root;
    }
    else {
      // do nothing
      return node;
    }
  }

  @SuppressWarnings("unchecked")
  public static void decompileTransform(MessageFieldNode node, boolean setValue, TypeMapper typeMapper, MessageSchema messageSchema)
  throws GHException {
    if(messageSchema.getMessageFormatterID().equals(XMLTextMessageFormatter.GH_XML_TEXT) &&
        messageSchema.getSchemaSourceID() != null && messageSchema.getSchemaSourceID().length() > 0) {
      // use the FieldExpander to convert the text to XML
      String errorMessage = null;
      MessageFieldNode externalNode = null;
      // An empty node leaves externalNode and errorMessage null, so it ends in the plain "Could
      // not expand data" exception.
      if(node.getChildCount() > 0) {
        try {
          externalNode = node.getChild(0);
          FieldExpanderProperties newFieldExpanderProperties = FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER"); //$NON-NLS-1$
          newFieldExpanderProperties.setSchemaName(messageSchema.getSchemaSourceID());
          externalNode.setFieldExpanderProperties(newFieldExpanderProperties);

          if(externalNode.getFieldExpanderProperties() != null) {
            ExpandSettings expandSettings = new ExpandSettings(setValue);
            // A non-null return from expandField is an error message; null means the expand
            // succeeded.
            errorMessage = FieldExpanderUtils.expandField("XML_EXPANDER", newFieldExpanderProperties, externalNode, expandSettings.processNodes(), false); //$NON-NLS-1$
            if(errorMessage != null) {
              externalNode.setFieldExpanderProperties(null);
            }
            else {
              MessageFieldNode mfn = null;
              ArrayList<MessageFieldNode> mfns = new ArrayList<MessageFieldNode>();

              if(externalNode.getChildCount() > 0) {
                // Children are cleared only after an expand that gave a tree, so a failed or empty
                // expand leaves the node's tree intact.
                node.removeAllChildren();

                // The expanded tree's first child is the element that takes the node's place, and
                // it is tagged with the schema source ID before being copied.
                externalNode = externalNode.getChild(0);
                externalNode.setSchemaName(messageSchema.getSchemaSourceID());

                // The grandchildren are gathered first and detached from the expanded element.
                // Then copyOf makes node take that element's own settings, and finally the
                // gathered children are added under node in their original order.
                for(Iterator<MessageFieldNode> iter = externalNode.getChildren().iterator() ; iter.hasNext() ; ) {
                  mfns.add(iter.next());
                }

                externalNode.removeAllChildren();

                node.copyOf(externalNode);
                for(int i = 0 ; i < mfns.size() ; i++)  {
                  mfn = mfns.get(i);
                  node.addChild(mfn);
                }

                // This return is the only way out without an exception: every error, empty input
                // or expand that produced no children falls through to the throw below.
                return;
              }
            }
          }
        }
        catch (Exception e) {
          errorMessage = e.getMessage();
        }
      }
      // The expander properties set on the first child are cleared on every failing path.
      if(externalNode != null) {
        externalNode.setFieldExpanderProperties(null);
      }
      if(errorMessage != null && errorMessage.length() > 0) {
        throw new GHException("Could not expand data: " + errorMessage); //$NON-NLS-1$
      }
      else {
        throw new GHException("Could not expand data"); //$NON-NLS-1$
      }
    }
    else if(typeMapper != null) {
      mapNodeType(node, typeMapper);
    }
  }

  /**
   * Uses the node's core type when set, otherwise its type. A mapped type is applied only if the
   * mapper returns a different instance and the node has a parent, so the tree root keeps its
   * type. With a core type only setCoreType is called; without one, the current value is re-set
   * under the new type. Children are then mapped recursively in order.
   */
  private static void mapNodeType(MessageFieldNode node, TypeMapper typeMapper) {
    Type oldType = node.getCoreType();
    boolean isCoreType = true;
    if(oldType == null) {
      oldType = node.getType();
      isCoreType = false;
    }
    Type newType = typeMapper.mapType(oldType);
    if(newType != oldType && node.getParent() != null) {
      if(isCoreType) {
        node.setCoreType(newType);
      }
      else {
        Object value = node.getValue();
        node.setValue(value, newType);
      }
    }
    for(int i = 0 ; i < node.getChildCount() ;i++) {
      // A ClassCastException from one child's subtree is swallowed so the remaining siblings are
      // still mapped.
      try {
        mapNodeType(node.getChild(i), typeMapper);
      }
      catch(ClassCastException ex) {
        // Do nothing
      }
    }
  }
}
