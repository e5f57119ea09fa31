/*
 * Holds, in push order, the schema nodes currently being transformed, each paired with its
 * qualified name, so callers can check whether a name or node is already on the current path.
 * Callers push an entry when they enter a node and pop it when they leave. contains matches by
 * name and node type, while containsInstance matches by object identity.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.List;

public class TransformationStack {

    private final List<TransformationStackElement> elements = new ArrayList<>();

    /**
     * Check to see if the 'QName' is present in the stack.
     *
     * @param name the qname constructed from the targetNamespace and name.
     * @return true if the stack contains the passed in QName and XSDType.
     */
    public boolean contains(final QName name, final XSDType type) {
        for (TransformationStackElement element : elements) {
            // name.equals runs first, so a null name throws instead of returning false. An entry
            // matches only if both the name and its node's type are equal.
            if (name.equals(element.getQName()) && type == element.getNode().getType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check to see if this exact node instance is present in the stack.
     */
    public boolean containsInstance(final XSDNode node) {
        for (TransformationStackElement element : elements) {
            // This compares references, not equals, so an equal but separate node object elsewhere
            // in the stack does not match.
            if (element.getNode() == node) {
                return true;
            }
        }

        return false;
    }

    /**
     * Add a new element to the stack.
     *
     * @param element the element to be added to the stack.
     */
    public void push(final TransformationStackElement element) {
        elements.add(element);
    }

    /**
     * Remove the last element from the stack.
     */
    public void pop() {
        // Popping an empty stack does nothing, so an extra pop never throws.
        if (elements.size() == 0) {
            return;
        }

        // Removes the most recently pushed entry, which is the end of the list.
        elements.remove(elements.size() - 1);
    }

    /**
     * The number of elements in the stack.
     *
     * @return the number of elements in the stack.
     */
    public int size() {
        return elements.size();
    }
}
