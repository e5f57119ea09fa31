/*
 * Groups a message field node, a list of association definitions and a schema into one object with
 * final fields; the list reference is kept as given, not copied.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;

import java.util.List;

class MatchContext {

    private final List<AssocDef> assocDefs;
    private final MessageFieldNode node;
    private final Schema schema;

    MatchContext(MessageFieldNode node, List<AssocDef> assocDefs, Schema schema) {
        this.node = node;
        this.assocDefs = assocDefs;
        this.schema = schema;
    }

    public List<AssocDef> getAssocDefs() {
        return assocDefs;
    }

    public MessageFieldNode getNode() {
        return node;
    }

    public Schema getSchema() {
        return schema;
    }
}
