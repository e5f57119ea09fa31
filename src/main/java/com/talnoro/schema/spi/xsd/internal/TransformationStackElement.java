/*
 * An immutable pair of a qualified name and the schema node it stands for, used as one entry of
 * TransformationStack.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.xml.QName;

public class TransformationStackElement {

    private final QName qName;
    private final XSDNode node;

    public TransformationStackElement(final QName qName, final XSDNode node) {
        this.qName = qName;
        this.node = node;
    }

    public QName getQName() {
        return qName;
    }

    /**
     * Prints only the name, so two entries for the same name with different nodes print the same.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(qName);
        return builder.toString();
    }

    public XSDNode getNode() {
        return node;
    }

}
