/*
 * Turns an XSD minInclusive facet into a Restriction carrying the node's value attribute. Because
 * getType reports a constraining facet, RestrictionXSDNode transforms it with its sibling facets
 * and replaces any earlier minInclusive on the target with it.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class MinInclusiveXSDNode extends XSDNode {

  public static final String MIN_INCLUSIVE = "minInclusive";

  @Override
  public XSDType getType() {
    return XSDType.CONSTRAININGFACET;
  }

  @Override
  public SchemaElement transform( Schema schema,
                                  XSDTransformerContext context,
                                  boolean shouldClone ) {

    Restriction ret = SchemaElementFactory.createRestriction( ConstrainingFacet.MININCLUSIVE, getAttributeValue(XSDAttributeNames.VALUE ) );
    return ret;

  }

}
