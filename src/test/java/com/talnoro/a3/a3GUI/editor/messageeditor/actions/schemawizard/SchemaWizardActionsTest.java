package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static com.talnoro.a3.a3GUI.MessageEditors.shownValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The schema wizard actions of the message tree: the field action opens the wizard on its field
 * and the tree shows what the wizard applied; the root action passes the root's schema and the
 * schema types to offer, and leaves the tree alone when nothing is applied. The wizard is
 * answered by a runner of the test. Needs a display (Xvfb in CI).
 */
class SchemaWizardActionsTest {

    @Test
    void wizardsOpenOnTheirNodeAndAnApplyShowsInTheTree() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        MessageTree tree = MessageEditors.openPanel().getTree();
        MessageFieldNode root = tree.getMessageModel().getRoot();
        MessageFieldNode id = root.getChild(0).getChild(0);
        List<Object> opened = new ArrayList<>();
        ISchemaWizardRunner runner = new ISchemaWizardRunner() {
            @Override
            public boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode leaf,
                    String schemaId, String rootName, Envelope<MessageFieldNode> message) {
                opened.addAll(Arrays.asList(leaf, schemaId, rootName));
                return applyAction.apply(null, messageTree, null, null, Boolean.FALSE, false);
            }

            @Override
            public boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree messageTree, MessageFieldNode node,
                    String schemaName, String rootId, SchemaType[] schemaTypes) {
                opened.addAll(Arrays.asList(node, schemaName, rootId, schemaTypes.length));
                return false;
            }
        };

        onEdt(() -> {
            new FieldSchemaWizardAction(tree, null, id, runner, (monitor, parent, format, properties, retain, similar) -> {
                id.setExpression("applied", NativeTypes.STRING.getInstance());
                return true;
            }).actionPerformed(null);
            return null;
        });
        assertEquals(Arrays.asList(id, null, null), opened);
        assertEquals("applied", shownValue(tree, id));

        opened.clear();
        root.setSchemaName(XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text());
        onEdt(() -> {
            new RootSchemaWizardAction(tree, root, runner, new SchemaType[0]).run();
            return null;
        });
        assertEquals(Arrays.asList(root, XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text(), null, 0), opened);
        assertEquals("order", root.getChild(0).getName());
    }
}
