package com.talnoro.a3.a3utils.repeating;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A repeating field whose value names a list tag is repeated once a chunk of the list when the
 * message is processed; the chunk splitter decides where a chunk ends.
 */
class RepeatingNodesTest {

    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    private static MessageFieldNode leaf(String name, String expression) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.STRING.getInstance());
        node.setExpression(expression, NativeTypes.STRING.getInstance());
        return node;
    }

    /** Processes order { id, item=%%items%% (repeating, splitter), total } with the tag items = values. */
    private static List<String> process(ChunkSplitter splitter, Object... values) throws Exception {
        DefaultTagDataStore store = new DefaultTagDataStore();
        store.newValue("items", "", null);
        store.setValue("items", new ArrayList<>(Arrays.asList(values)));

        MessageFieldNode order = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
        order.addChild(leaf("id", "1"));
        MessageFieldNode item = leaf("item", "%%items%%");
        item.setRepeatingChunkSplitter(splitter);
        order.addChild(item);
        order.addChild(leaf("total", "2"));

        DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(store);
        context.setActionFlag(FieldActionCategory.VALUE, true);
        MessageFieldNode result = MessageProcessingUtils.processFieldActions(order, context, new NodeProcessorSession(store, null),
                new ActionResultList());
        List<String> fields = new ArrayList<>();
        for (MessageFieldNode child : result.getChildren()) {
            fields.add(child.getName() + "=" + child.getValue());
        }
        return fields;
    }

    @Test
    void repeatingFieldIsRepeatedOnceAChunkOfItsListTag() throws Exception {
        assertEquals(List.of("id=1", "item=pen", "item=ink", "item=cap", "total=2"), process(ChunkSplitter.NULL_ROW, "pen", "ink", "cap"));
        // a null row continues the chunk before it, a duplicate row does so only for DUPLICATE_ROW
        assertEquals(List.of("id=1", "item=pen", "item=ink", "item=ink", "total=2"), process(ChunkSplitter.NULL_ROW, "pen", null, "ink", "ink"));
        assertEquals(List.of("id=1", "item=pen", "item=ink", "total=2"), process(ChunkSplitter.DUPLICATE_ROW, "pen", "ink", "ink"));
        // an empty list leaves the field out
        assertEquals(List.of("id=1", "total=2"), process(ChunkSplitter.NULL_ROW));
    }
}
