/*
 * Adapts a tag replacer to a Guava Function that maps a message field node to its expression, with
 * tags replaced.
 */
package com.talnoro.type.spi;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.google.common.base.Function;

/**
 * A {@link Function} that can resolve values from the tag data store
 */
public final class TagResolvingFunction implements Function<MessageFieldNode, String> {
    private final TagDataStoreTagReplacer replacer;

    public TagResolvingFunction(TagDataStoreTagReplacer replacer) {
        this.replacer = replacer;
    }

    @Override
    public String apply(MessageFieldNode from) {
        Object value = replacer.processTaggedString(from.getExpression());
        // A null replacement stays null. Any other value is converted through String.valueOf.
        return value == null ? null : String.valueOf(value);
    }
}
