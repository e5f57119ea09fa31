package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

/**
 * Base for recognisers of byte-array fields; subclasses score only the bytes and optional schema
 * name.
 */
public abstract class AbstractByteArrayContentRecognition implements IContentRecognition{

	/**
	 * Inspects the contents of the array and determines the confidence level that the given
	 * schemaName is a match
	 * @param contents the byte array contents
	 * @param schemaName the schema name for this node in the message. NOTE: May be null
	 * @return a confidence
	 */
	protected abstract int getConfidence(byte [] contents, String schemaName);
	
	protected int getRawConfidence(byte [] contents){
		return getConfidence(contents, null);
	}
		
	@Override
	public int getConfidence(MessageFieldNode n) {
		// Any node not typed as a byte array scores zero without inspecting its value.
		if (n == null || n.getType().getType() != NativeTypes.BYTE_ARRAY.getType()){
			return 0;
		}
		
		Object o = n.getValue();
		// An empty array scores zero, so subclasses never see length zero from a stored value.
		if (o instanceof byte [] && ((byte [])o).length > 0){
			// The generic "Bytes" schema carries no format hint, so it is scored as if no schema
			// were given.
			if ("Bytes".equalsIgnoreCase(n.getSchemaName())){
				return getRawConfidence((byte [])o);
			}else{
				return getConfidence((byte [])o, n.getSchemaName());
			}
		}else if (o == null){
			if (GeneralUtils.isHexString(n.getExpression())){
				// No value yet, so check the bytes decoded from the hex expression
				return getConfidence(GeneralUtils.convertHexStringToBytes(n.getExpression()), n.getSchemaName());
			}
		}
		
		return 0;
	}	
}
