package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Expands one element of a tag's data into a field node, and collapses the node back to text.
 */
public interface ElementExpander {

    /**
     * @param tagId the tag the element belongs to
     * @param factoryNode the node used to create the new node
     * @param data the element's text, or null when absent
     * @return the node holding the element's value.
     */
    MessageFieldNode expand(Integer tagId, MessageFieldNode factoryNode, String data) throws Exception;

    /**
     * @return the element's text for the node's value (or expression when isGetValue is false).
     */
    String collapse(Integer tagId, MessageFieldNode node, boolean isGetValue) throws Exception;

    /**
     * @return the width of the element.
     */
    int getLength();

    /**
     * @return the most characters the element's text may take.
     */
    int getMaxLength();

    /**
     * @return the name of the element, which is the name of its node.
     */
    String getName();

    /**
     * @return true if the element's text is padded to its length.
     */
    boolean isFixedWidth();

    /**
     * @return true if the element may be left out.
     */
    boolean isOptional();

    /**
     * @return true if a delimiter follows any non-blank value of the element.
     */
    boolean isMDLIP();

    /**
     * @return the text of the element when it has no value.
     */
    String createEmptyValue();
}
