/*
 * Element expander that keeps all default string parsing and padding but types created child nodes
 * as INT.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.fieldactions.value.formatting.Justification;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public class IntegerElementExpander extends DefaultElementExpander {

	IntegerElementExpander(final String name, final boolean optional, final boolean fixedWidth, final boolean mdlip, final int length, final int maxLines, final Justification justification, final char paddingChar) {
		super(name, optional, fixedWidth, mdlip, length, justification, paddingChar);
	}

	/**
	 * This shorter form sets MDLIP to false.
	 */
	IntegerElementExpander(final String name, final boolean optional, final boolean fixedWidth, final int length, final int maxLines, final Justification justification, final char paddingChar) {
		super(name, optional, fixedWidth, false, length, justification, paddingChar);
	}

	@Override
	protected Type getNodeType() {
		// Both the value and the expression of each created child get this type.
		return NativeTypes.INT.getInstance();
	}
}
