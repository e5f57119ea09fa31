package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Strategy used to include empty textnodes when expanding the input
 * string
 *
 */
public interface EmptyTextNodeStrategy {

    /**
     * Method that indicates whether an empty textnode should be added
     */
    public boolean appendEmptyTextNode(MessageFieldNode node);

}
