/*
 * Builds a small order message tree in memory and checks two round trips against it. The first
 * test turns the third child into a segment path and a string path, and resolves both back to the
 * same node instance. It then widens the path to a wildcard and narrows it again. The second test
 * saves the tree to a SimpleXMLConfig and parses the saved text into a fresh node. It compares
 * names, types, values, repeat flags and field actions, then saves the loaded tree and expects
 * identical text.
 */
package com.talnoro.a3.a3utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A message tree with fields, values, types and field actions: paths to its nodes and back, and a
 * save to Config that loads back the same.
 */
class MessageModelTest {

    /**
     * Loads the plugin registry once for the whole class, before any node, type or field action is
     * built.
     */
    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    /** order { id=7 (Integer value), item="pen", item="ink" (equality action "ink") } */
    private static MessageFieldNode order() {
        // The root has the message type and no value. Children are appended in order, so their
        // indices are id 0, pen 1 and ink 2.
        MessageFieldNode root = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        root.addChild(MessageFieldNodes.create("id", 7, NativeTypes.INT.getInstance()));
        // Both item leaves share a name, so only their occurrence tells them apart: pen is item[0]
        // and ink is item[1].
        root.addChild(leaf("item", "pen"));
        MessageFieldNode ink = leaf("item", "ink");
        // Only the second item carries the equality action, so the reload test can check that the
        // action stays on the right node.
        ink.getFieldActionGroup().add(new EqualityAction("ink"));
        root.addChild(ink);
        return root;
    }

    /**
     * Creates a string-typed leaf and sets its text as the field's expression, not as a value
     * passed to create.
     */
    private static MessageFieldNode leaf(String name, String expression) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.STRING.getInstance());
        node.setExpression(expression, NativeTypes.STRING.getInstance());
        return node;
    }

    @Test
    void pathsLeadToTheNodeAndBack() {
        MessageFieldNode root = order();
        // Child 2 is the second node named item, so its occurrence index is 1, not 2.
        MessageFieldNode ink = root.getChild(2);

        // The segment path starts with the BODY root segment. Its string form writes that root,
        // then each name with its occurrence index in brackets.
        List<IPathSegment> path = PathBuilder.createPathFromNode(PathRoots.BODY, ink);
        assertEquals("BODY/item[1]", PathBuilder.asString(path));
        assertEquals(path, PathBuilder.valueOf("BODY/item[1]"));
        // getNode takes the path without its root segment and walks down from the given node;
        // assertSame shows it returns the node itself.
        assertSame(ink, MessageProcessingUtils.getNode(root, PathBuilder.withoutRoot(path)));
        // subList(1, 2) drops the root segment. A segment without brackets means the first
        // occurrence, so BODY/item finds pen, child 1.
        assertSame(root.getChild(1), MessageProcessingUtils.getNode(root, PathBuilder.valueOf("BODY/item").subList(1, 2)));
        // Occurrence 2 would be a third item, and there are only two, so the lookup gives null
        // rather than throwing.
        assertNull(MessageProcessingUtils.getNode(root, PathBuilder.valueOf("BODY/item[2]").subList(1, 2)));

        // This string form has no root name, only a leading slash, and getNodeFromPath reads that
        // same form back starting from the root.
        String stringPath = MessageProcessingUtils.getPath(ink, NameProvider.IDENTITY);
        assertEquals("/item[1]", stringPath);
        assertSame(ink, MessageProcessingUtils.getNodeFromPath(stringPath, root));

        // wildcards stand for any occurrence and are given one back
        List<IPathSegment> wild = new PathBuilder(path).allOccurrences().build();
        assertEquals("BODY/item[*]", PathBuilder.asString(wild));
        // replaceWildcards(1) puts occurrence 1 back in place of the star, so the result equals
        // the original path.
        assertEquals(path, new PathBuilder(wild).replaceWildcards(1).build());
    }

    @Test
    void messageSavedToConfigLoadsBackTheSame() throws Exception {
        MessageFieldNode root = order();
        // Marking pen as repeating before the save lets the reload check that this flag survives
        // as well.
        root.getChild(1).setRepeatingNode(true);
        SimpleXMLConfig saved = new SimpleXMLConfig();
        MessageFieldNodeConfigSerializer.saveState(root, saved);

        MessageFieldNode loaded = MessageFieldNodes.create();
        // The saved text is parsed into a new config, so the load works from the serialized form
        // rather than the live object; restoreState fills the empty node.
        MessageFieldNodeConfigSerializer.restoreState(loaded, SimpleXMLConfig.createFromString(saved.saveToString()));

        assertEquals("order", loaded.getName());
        assertTrue(loaded.isMessage());
        assertEquals(3, loaded.getChildCount());
        MessageFieldNode id = loaded.getChild(0);
        // The type read back must equal the shared INT instance.
        assertEquals(NativeTypes.INT.getInstance(), id.getType());
        // the value is saved in its displayed form
        assertEquals("7", String.valueOf(id.getValue()));
        assertTrue(loaded.getChild(1).isRepeatingNode());
        MessageFieldNode ink = loaded.getChild(2);
        assertEquals("ink", ink.getExpression());
        // The action group is iterated rather than indexed, so the check passes wherever the
        // equality action sits among the node's actions. The group's text is used as the failure
        // message.
        boolean equality = false;
        for (FieldAction action : ink.getFieldActionGroup()) {
            equality |= action instanceof EqualityAction && "ink".equals(((EqualityAction) action).getExpression());
        }
        assertTrue(equality, ink.getFieldActionGroup().toString());

        SimpleXMLConfig again = new SimpleXMLConfig();
        MessageFieldNodeConfigSerializer.saveState(loaded, again);
        // Saving the loaded tree must give the same text as the first save, so one load neither
        // loses nor adds anything.
        assertEquals(saved.saveToString(), again.saveToString());
    }
}
