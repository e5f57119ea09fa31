/*
 * Converts a hex-string field to and from a child structure that holds the decoded bytes.
 * Expanding decodes the node's hex expression and builds a root node from the "HexString" root of
 * the inline schema, with a single "data" child that receives the bytes. Collapsing reads that
 * data node back, as the first child of the first child, and encodes it again as hex. Collapse
 * therefore relies on the exact shape that expansion creates.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

public class BytesStringFieldExpander extends AbstractCollapsibleFieldExpander {

    public BytesStringFieldExpander(final FieldExpanderProperties properties) {
        super(properties);
    }

    @Override
    protected AbstractFieldExpander.Result collapse(final MessageFieldNode node, final CollapseSettings settings) throws Exception {
        // bytes stays null when the expression contains tags, and then the result is an empty
        // string.
        byte[] bytes = null;
        if (settings.isGetValue()) {
            // In value mode the data may already be a byte array or may still be hex text; any
            // other type fails the String cast with a ClassCastException.
            final Object value = node.getChild(0).getChild(0).getValue();
            if (value instanceof byte[]) {
                bytes = (byte[]) value;
            } else {
                bytes = GeneralUtils.convertHexStringToBytes((String)value);
            }
        }
        else {
            final String nodeContents = node.getChild(0).getChild(0).getExpression();
            // Expressions that contain tags are not decoded, because their text is not plain hex.
            if (nodeContents != null && !TagUtils.containsTags(nodeContents)) {
                bytes = GeneralUtils.convertHexStringToBytes(nodeContents);
            }
        }

        final String hexString = bytes != null ? GeneralUtils.convertBytesToHexString(bytes) : ""; //$NON-NLS-1$

        return success(hexString);
    }

    @Override
    protected void doExpandField(final MessageFieldNode node, final ExpandSettings ctx) {
        // Trim the expression before hex decoding it.
        String hexString = node.getExpression();
        // Trimming applies only when expressions are expanded; when values are set, the text is
        // decoded as it stands.
        if (!ctx.isSetValue() && hexString != null) {
            hexString = hexString.trim();
        }
        // A null expression gives an empty byte array instead of failing.
        final byte[] bytes = hexString != null ? GeneralUtils.convertHexStringToBytes(hexString) : new byte[0];

        final MessageFieldNode target = createDefaultStructure(node, ctx);

        if (ctx.isSetValue()) {
            // The decoded bytes are stored as the value only when the settings ask for values.
            target.setValue(bytes, NativeTypes.BYTE_ARRAY.getInstance());
        }

        // Always generate expressions.
        target.setExpression(bytes, NativeTypes.BYTE_ARRAY.getInstance());
    }

	/**
	 * Builds the root node named after the schema root's associated definition, gives it one
	 * "data" child, maps it to the schema and attaches it under node. It returns the data child so
	 * that the caller can fill it.
	 */
	private MessageFieldNode createDefaultStructure(final MessageFieldNode node, final ExpandSettings ctx) {
        final Schema schema = getProperties().getSchemaProvider().getSchema(BytesStringConstants.INLINE_SCHEMA_NAME);
        // This assumes the schema's roots are a MapChildren that contains the "HexString" root.
        final Root selectedRoot = (Root) ((MapChildren) schema.getRoots()).getChild(BytesStringConstants.INLINE_SCHEMA_DEFAULT_ROOT_ID);
        final Definition rootDef = selectedRoot.getReferencedDefinition();
        final AssocDef rootAD = rootDef.asAssocDef();

        final MessageFieldNode rootNode = node.createNewNode();
        rootNode.setName(rootAD.getName());

        final MessageFieldNode dataNode = rootNode.createNewNode();
        dataNode.setName("data"); //$NON-NLS-1$
        dataNode.setSchemaName(schema.getName());
        dataNode.setCoreType(null);
        rootNode.addChild(dataNode);

        rootNode.setSchemaName(schema.getName());
        rootNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
        rootNode.setValue(null, NativeTypes.MESSAGE.getInstance());
        rootNode.setMetaType(rootDef.getMetaType());
        rootNode.setAssocDef(rootAD);
        rootNode.setCoreType(null);
        // Mapping runs after the root's fields and data child are set and before the root is
        // attached to node.
        MessageSchemaMapper.mapToSchema(getProperties().getSchemaProvider(), rootNode);

        node.addChild(rootNode);

        return dataNode;
    }
}
