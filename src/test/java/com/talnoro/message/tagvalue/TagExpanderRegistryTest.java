/*
 * Builds tag expanders directly or through a registry subclass that fills the lookup itself,
 * expands sample data into MessageFieldNode trees, and collapses the trees back to check that each
 * tag's separator survives the round trip.
 */
package com.talnoro.message.tagvalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.value.formatting.Justification;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A tag id that no expander knows is reported as an unknown tag holding its whole data.
 */
class TagExpanderRegistryTest {

    @Test
    void anUnknownTagIdGetsOneKeptExpanderForItsWholeData() throws Exception {
        TagExpander known = new DefaultTagExpander('*', 1, "Known", new ElementExpander[0]);
        // The anonymous subclass puts only id 1 into the lookup, so every other id takes the
        // unknown-tag path.
        TagExpanderRegistry registry = new TagExpanderRegistry() {
            @Override
            protected void loadExpanders(Map<Integer, TagExpander> lookup) {
                lookup.put(1, known);
            }
        };
        assertSame(known, registry.getTagExpander(1));

        // Id 99 has no entry, so the registry builds an unknown-tag expander; the second call for
        // 99 returns that same instance.
        TagExpander unknown = registry.getTagExpander(99);
        assertEquals(GHMessages.TagExpanderRegistry_unknownTag, ((AbstractTagExpander) unknown).getTagDescription());
        assertSame(unknown, registry.getTagExpander(99));

        // The '*' inside "a*b c" does not split the data: the node is named after the id "99" and
        // has one child.
        MessageFieldNode node = unknown.expand(MessageFieldNodes.create(), "a*b c");
        assertEquals("99", node.getName());
        assertEquals(1, node.getChildren().size());
        assertEquals(GHMessages.TagExpanderRegistry_unknownElement, node.getChildren().get(0).getName());
    }

    @Test
    void aTagCollapsesWithItsOwnSeparator() throws Exception {
        ElementExpanderFactory f = ElementExpanderFactory.getInstance();
        TagExpander expander = new DefaultTagExpander('#', 5, "Hash", new ElementExpander[] {
                f.create("a", ElementExpanderFactory.Type.MandatoryVariable, 10),
                f.create("b", ElementExpanderFactory.Type.MandatoryVariable, 10) });
        MessageFieldNode node = expander.expand(MessageFieldNodes.create(), "ab#cd#");
        // Expanding "ab#cd#" gives the elements ab and cd, and collapsing with the prefix "{5}"
        // puts each '#' back after them.
        assertEquals("{5}ab#cd#", expander.collapse("{5}", node, false));
        // An empty value for the two elements is the prefix followed by the two separators alone.
        assertEquals("{5}##", expander.createEmptyValue(5));
    }

    @Test
    void aFullMandatoryMdlipElementIsFollowedByItsSeparatorOnExpand() throws Exception {
        TagExpander expander = new DefaultTagExpander('*', 6, "Mdlip", new ElementExpander[] {
                new DefaultElementExpander("a", false, true, true, 2, Justification.LEFT, ' '),
                ElementExpanderFactory.getInstance().create("b", ElementExpanderFactory.Type.MandatoryVariable, 10) });
        // "ab" fills the two-character element, the '*' after it is taken as its separator so "cd"
        // starts the second element, and collapsing writes both separators back.
        MessageFieldNode node = expander.expand(MessageFieldNodes.create(), "ab*cd*");
        assertEquals("ab", node.getChildren().get(0).getExpression());
        assertEquals("cd", node.getChildren().get(1).getExpression());
        assertEquals("ab*cd*", expander.collapse("", node, false));
    }
}
