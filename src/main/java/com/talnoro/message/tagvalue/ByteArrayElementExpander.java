/*
 * Expands element data as a byte array node, reusing the default element behaviour but typing the
 * child node as a byte array.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.value.formatting.Justification;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * Byte Array elements do not support string operations such as padding etc.
 * 
 */
public class ByteArrayElementExpander extends DefaultElementExpander {

	ByteArrayElementExpander(final String name, final boolean optional, final boolean fixedWidth, final int length, final Justification justification, final char paddingChar) {
		// The justification and padding character arguments are ignored; LEFT and a space are
		// always passed up.
		super(name, optional, fixedWidth, length, Justification.LEFT, ' ');
	}

	public MessageFieldNode expand(Integer tagId, MessageFieldNode factoryNode, byte[] data) throws Exception {
		return createChildNode(factoryNode, getName(), data );
	}

	@Override
	protected Type getNodeType() {
		return NativeTypes.BYTE_ARRAY.getInstance();
	}
}
