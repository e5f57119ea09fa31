/*
 * Represents an XSD redefine node typed as REDEFINE; transform returns null whatever the schema,
 * context or clone flag, so a caller gets nothing to add to its definition.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class RedefineXSDNode extends XSDNode {

  public static final String REDEFINE = "redefine";

  @Override
  public XSDType getType() {
    return XSDType.REDEFINE;
  }

  @Override
  public SchemaElement transform( Schema schema, XSDTransformerContext context, boolean shouldClone ) {
    //Redefines are ignored and produce no schema element
    return null;
  }
}
