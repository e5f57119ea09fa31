/*
 * Reports a problem that arose while a schema was being applied to a message field node. It
 * carries a fixed type code and the type text "Applying Schema". The node is wrapped in a private
 * source object whose text is the node's name.
 */
package com.talnoro.a3.a3utils.schema.messageprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

public class SchemaProcessingProblem extends AbstractProblem {
    
    public SchemaProcessingProblem(MessageFieldNode node, int severity, String description) {
        // The superclass takes the source, then the description, then the severity, so this
        // constructor passes its last two arguments in swapped order.
        super(new SelectSchemaProblemSource(node), description, severity);
    }

    public int getType() {
        return 66;
    }

    @Override
    public String getTypeDescription() {
        return "Applying Schema";
    }

    /**
     * Problem source that identifies the message field node where the problem occurred.
     */
    private static class SelectSchemaProblemSource implements ProblemSource {

        private final MessageFieldNode m_node;

        public SelectSchemaProblemSource(MessageFieldNode node) {
            this.m_node = node;
        }

        @Override
        public String toString() {
            // The node given to the constructor must be non-null by the time this runs; a node
            // with a null name is shown as "Unnamed node" instead.
            String nodeName = this.m_node.getName();
            if (nodeName == null) {
                nodeName = "Unnamed node";
            }
            return nodeName;
        }

    }
}
