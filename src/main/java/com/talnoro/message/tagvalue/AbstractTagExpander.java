/*
 * Holds a tag's id and description for subclasses and provides getNodeValue, which element
 * expanders call when collapsing a node to text.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;

public abstract class AbstractTagExpander implements TagExpander {

    private final Integer m_tagId;
    private final String m_tagDescription;

    public AbstractTagExpander(Integer tagId, String description) {
        m_tagId = tagId;
        m_tagDescription = description;
    }

    public Integer getTagId() {
        return m_tagId;
    }

    public String getTagDescription() {
        return m_tagDescription;
    }

    /**
     * Prefers the value's toString when isGetValue is set and a value exists, falls back to the
     * expression, and otherwise returns an empty string, never null.
     */
    public static String getNodeValue(MessageFieldNode node, boolean isGetValue) {
        String value = "";
        if (isGetValue && node.getValue() != null) {
            value = node.getValue().toString();
        } else if (node.getExpression() != null) {
            value = node.getExpression();
        }
        return value;
    }
}
