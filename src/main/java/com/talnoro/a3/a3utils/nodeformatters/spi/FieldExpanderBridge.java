/*
 * The field expander of content contributed through the SPI. The content's schema and root come
 * from the expander properties, else from the expander ID (which may name them), else from the
 * contribution recognising the content. Expansion has the contribution read the content into a
 * message of that root, built as children of the field; collapsing hands the children back to the
 * contribution to write, as text or bytes like the field held before it was expanded.
 */
package com.talnoro.a3.a3utils.nodeformatters.spi;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.ibm.rational.rit.spi.common.schema.Root;
import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.util.UserFeedback;
import com.ibm.rational.rit.spibridge.content.ContributionManager;
import com.ibm.rational.rit.spibridge.content.ContributionManager.Contribution;
import com.ibm.rational.rit.spibridge.content.ContributionManager.Node;

import java.nio.charset.StandardCharsets;

/**
 * Expands and collapses content contributed through the SPI.
 */
public class FieldExpanderBridge extends AbstractCollapsibleFieldExpander {

    private final ContributionManager contentMgr;
    private final String id;

    /**
     * @param contentMgr the manager that knows the contribution
     * @param id the contributed expander ID, which may name a schema and root
     * @param properties the expander's properties
     */
    public FieldExpanderBridge(final ContributionManager contentMgr, final String id, final FieldExpanderProperties properties) {
        super(properties);
        this.contentMgr = contentMgr;
        this.id = id;
    }

    @Override
    protected void doExpandField(final MessageFieldNode node, final ExpandSettings settings) throws Exception {
        final Object content = node.getType().valueOf(node.getExpression());
        final byte[] bytes;
        if (content instanceof byte[]) {
            bytes = (byte[]) content;
        } else {
            bytes = content == null ? new byte[0] : content.toString().getBytes(StandardCharsets.UTF_8);
        }

        final Contribution contribution = contentMgr.getContribution(id);
        Root root = findRoot();
        if (root == null) {
            root = contribution.describe(bytes, getRegistry(), UserFeedback.IGNORE);
        }
        if (!(root instanceof RootBridge)) {
            throw new Exception(GHMessages.FieldExpanderBridge_unknownSchema);
        }

        final Node message = contribution.read(bytes, root, UserFeedback.IGNORE);

        final MessageFieldNode rootNode = node.createNewNode();
        rootNode.setName(root.getName());
        rootNode.setSchemaName(root.getSchema().getId());
        rootNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
        rootNode.setAssocDef(((RootBridge) root).getAssocDef());
        rootNode.setMetaType(((RootBridge) root).getAssocDef().getMetaType());
        addChildren(rootNode, message, settings.isSetValue());
        node.addChild(rootNode);
    }

    @Override
    protected Result collapse(final MessageFieldNode node, final CollapseSettings settings) throws Exception {
        final MessageFieldNode rootNode = node.getChild(0);
        if (rootNode == null) {
            return fail();
        }
        Root root = findRoot();
        if (root == null && rootNode.getSchemaName() != null) {
            final Schema schema = getRegistry().getSchemaById(rootNode.getSchemaName());
            root = schema != null ? schema.getRoot(rootNode.getName()) : null;
        }
        if (root == null) {
            throw new Exception(GHMessages.FieldExpanderBridge_unknownSchema);
        }

        final Node message = toMessage(rootNode, settings.isGetValue());
        final byte[] bytes = contentMgr.getContribution(id).write(message, root, UserFeedback.IGNORE);

        final Type coreType = node.getCoreType();
        if (coreType != null && coreType.getType() == NativeTypes.BYTE_ARRAY.getType()) {
            return success(bytes);
        }
        return success(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * The root that the properties, or else the expander ID, name; null if neither names one.
     *
     * @throws Exception if a root is named but its schema or the root itself cannot be found
     */
    private Root findRoot() throws Exception {
        String schemaId = getProperties().getSchemaName();
        String rootId = getProperties().getRoot();
        if (schemaId == null || rootId == null) {
            schemaId = contentMgr.getSchema(id);
            rootId = contentMgr.getRoot(id);
        }
        if (schemaId == null || rootId == null) {
            return null;
        }
        final Schema schema = getRegistry().getSchemaById(schemaId);
        final Root root = schema != null ? schema.getRoot(rootId) : null;
        if (root == null) {
            throw new Exception(GHMessages.FieldExpanderBridge_failedToFindSchema);
        }
        return root;
    }

    private static SchemaRegistryBridge getRegistry() {
        return NodeFormatterManager.getInstance().getSchemaRegistryBridge();
    }

    /**
     * Adds a field for each child of a message node: a container for a field with children, a
     * string field otherwise.
     */
    private static void addChildren(final MessageFieldNode parent, final Node message, final boolean setValue) {
        for (final Node field : message.getChildren()) {
            final MessageFieldNode child = parent.createNewNode();
            child.setName(field.getName());
            parent.addChild(child);
            if (!field.getChildren().isEmpty()) {
                child.setExpression(null, NativeTypes.MESSAGE.getInstance());
                addChildren(child, field, setValue);
            } else {
                final Type type = NativeTypes.STRING.getInstance();
                child.setExpression(field.getValue(), type);
                if (setValue) {
                    child.setValue(field.getValue(), type);
                }
            }
        }
    }

    /**
     * The message of a field and its children, with the text of each simple field.
     */
    private static Node toMessage(final MessageFieldNode field, final boolean getValue) {
        final boolean complex = field.getChildCount() > 0 || (field.getType() != null && field.getType().isMessage());
        String value = null;
        if (!complex && !field.isNull()) {
            value = getValue ? field.getType().toString(field.getValue()) : field.getExpression();
        }
        final Node node = new Node(field.getName(), value);
        for (final MessageFieldNode child : field.getChildren()) {
            node.getChildren().add(toMessage(child, getValue));
        }
        return node;
    }
}
