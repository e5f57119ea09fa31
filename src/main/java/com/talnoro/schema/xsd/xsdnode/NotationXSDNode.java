/*
 * Represents an XSD notation node, typed as NOTATION, whose transform returns null for every
 * input, so any caller transforming it gets no schema element and must handle the null.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class NotationXSDNode extends XSDNode {

  public static final String NOTATION = "notation";

  @Override
  public XSDType getType() {
    return XSDType.NOTATION;
  }

  @Override
  public SchemaElement transform( Schema schema, XSDTransformerContext context, boolean shouldClone ) {
    //Notations are not expressed in the logical structure

    return null;
  }

}
