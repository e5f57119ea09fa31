package com.talnoro.message.tagvalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A tag id that no expander knows is reported as an unknown tag holding its whole data.
 */
class TagExpanderRegistryTest {

    @Test
    void anUnknownTagIdGetsOneKeptExpanderForItsWholeData() throws Exception {
        TagExpander known = new DefaultTagExpander('*', 1, "Known", new ElementExpander[0]);
        TagExpanderRegistry registry = new TagExpanderRegistry() {
            @Override
            protected void loadExpanders(Map<Integer, TagExpander> lookup) {
                lookup.put(1, known);
            }
        };
        assertSame(known, registry.getTagExpander(1));

        TagExpander unknown = registry.getTagExpander(99);
        assertEquals(GHMessages.TagExpanderRegistry_unknownTag, ((AbstractTagExpander) unknown).getTagDescription());
        assertSame(unknown, registry.getTagExpander(99));

        MessageFieldNode node = unknown.expand(MessageFieldNodes.create(), "a*b c");
        assertEquals("99", node.getName());
        assertEquals(1, node.getChildren().size());
        assertEquals(GHMessages.TagExpanderRegistry_unknownElement, node.getChildren().get(0).getName());
    }
}
