/*
 * A filter node whose action factory starts new validation actions disabled. Copying from another
 * filter node is a plain copy, and copying from any other node runs through the filter strategy
 * built for that source.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;

public class FilterMessageFieldNode extends SubscriberMessageFieldNode{
    public FilterMessageFieldNode() {}

    public FilterMessageFieldNode(String p_name, Type p_type) {
        super(p_name, p_type);
    }

    /**
     * Keeps the tree context so copies made through createNew stay in the same tree.
     */
    private FilterMessageFieldNode(HeterogeneousContainer context) {
        super(context);
    }

    @Override
    public FieldActionFactory getFieldActionFactory() {
        return InboundFieldActionFactory.DEFAULT_VALIDATION_DISABLED;
    }

    @Override
    protected MessageFieldNode createNew() {
        return new FilterMessageFieldNode(getTreeContext());
    }

    @Override
    public void copyOf(MessageFieldNode source) {
        if(source instanceof FilterMessageFieldNode) {
            super.copyOf(source);
        } else {
            copyOf(source, FilterMessageFieldNodes.createFilterStrategy(source));
        }
    }
}
