/*
 * Represents an XSD unique node; its transform returns null, so sequence processing, which skips
 * null results, adds nothing for it.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class UniqueXSDNode extends XSDNode {

	public static final String UNIQUE = "unique";

	@Override
	public XSDType getType() {
		return XSDType.UNIQUE;
	}

	@Override
	public Object doTransform(final Schema schema, final XSDTransformerContext context) {
		//TODO: Handle unique children
		return null;
	}
}
