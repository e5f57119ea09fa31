/*
 * Turns an XSD pattern facet into a Restriction built from the node's value attribute.
 * RestrictionXSDNode adds each pattern restriction next to earlier ones, so several patterns can
 * build up on one target, unlike facets such as minLength.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class PatternXSDNode extends XSDNode {

  public static final String PATTERN = "pattern";

  @Override
  public XSDType getType() {
    return XSDType.CONSTRAININGFACET;
  }
  @Override
  public SchemaElement transform( Schema schema, XSDTransformerContext context, boolean shouldClone ) {
    Restriction ret = SchemaElementFactory.createRestriction(ConstrainingFacet.PATTERN, getAttributeValue( XSDAttributeNames.VALUE ) );
    return ret;
  }

}
