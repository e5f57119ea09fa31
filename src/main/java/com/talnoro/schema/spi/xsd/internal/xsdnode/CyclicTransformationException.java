/*
 * Checked exception whose message gives the node's XSD type and its name from
 * XSDTransformUtils.getName, as "Cyclic transformation : TYPE(name)".
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

import java.text.MessageFormat;

public class CyclicTransformationException extends Exception {

    public CyclicTransformationException(final XSDNode node, final XSDTransformerContext context) {
        super(MessageFormat.format("Cyclic transformation : {0}({1})",
                node.getType(),
                XSDTransformUtils.getName(context, node)));
    }
}
