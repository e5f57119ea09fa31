/*
 * Scores how strongly a message field's text looks like a serialised .NET object, as either a
 * binary hex string or XML whose root element names a known type. The node decides which form is
 * tested, and the match decides the returned confidence. The byte-array overload applies the same
 * header test to raw bytes from a transport.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.xml.contenttype.XMLContentRecognition;
import com.talnoro.utils.GeneralUtils;

import org.apache.commons.lang.StringUtils;

public class DotNetObjectContentRecognition implements IContentRecognition {
    
	/**
	 * The expected header as upper-case hex, built once in the static block. HEADER_BYTES holds
	 * the same 17 bytes decoded.
	 */
	private static final String HEADER_HEX;
	private static final byte[] HEADER_BYTES;
	
	static {
		StringBuilder sb = new StringBuilder();
		sb.append("00");
		sb.append("01000000");
		sb.append("FFFFFFFF");
		sb.append("01000000");
		sb.append("00000000");
		HEADER_HEX = sb.toString();
		HEADER_BYTES = GeneralUtils.convertHexStringToBytes(HEADER_HEX);
	}
	
	
	@Override
	public String getID() {
		return DotNetObjectPlugin.CONTENT_RECOGNITION_ID;
	}

	/**
	 * A null node or blank expression scores 0.
	 */
	@Override
	public int getConfidence(MessageFieldNode node) {
		String contents = null;
		if (node != null) {
			contents = node.getExpression();
		}
		if (!StringUtils.isNotBlank(contents)) {
			return 0;
		}
		
		// The binary check runs first, so a node compatible with both forms is only ever scored as
		// binary, giving 10 on a header match and 0 otherwise, never 7.
		if (DotNetSchemaUtils.isBinaryObjectCompatible(node)) {
			return isBinarySerialisedForm(contents) ? 10 : 0;
		} 
		if (DotNetSchemaUtils.isXmlObjectCompatible(node)) {
			return isXmlSerialisedForm(contents) ? 7 : 0;
		} 		
		
		return 0;
	}
	
    /**
     * method to check if a string represents XML serialised .NET object form
     * 
     * @param xmlObject
     * 
     * @return a boolean for whether or not the approximation holds.
     */
	public static boolean isXmlSerialisedForm(String xmlObject) {
		
		if (xmlObject == null || XMLContentRecognition.getXmlConfidence(xmlObject) == 0){
			return false;
		}
		
		// Matches only when the document's root element name resolves to a known root through
		// DotNetSchemaUtils.getRoot.
		String className = DotNetSchemaUtils.getRootElementName(xmlObject);
		
		if (DotNetSchemaUtils.getRoot(className) == null){
			return false;
		}
		
		return true;
	}
	
	
    /**
     * method to check if a string represents a binary serialised .NET object as a hex string
     * 
     * @param serialisedObject
     * 
     * @return a boolean for whether or not the approximation holds.
     */
	public static boolean isBinarySerialisedForm(String serialisedObject) {
		
		if (serialisedObject == null){
			return false;
		}
		
		// The prefix test is case-sensitive against upper-case hex digits. Anything after the
		// header is not examined.
		if (!serialisedObject.startsWith(HEADER_HEX)){
			return false;
		}
				
		return true;
	}
	
    /**
     * method to check if an array of bytes represents a binary serialised .NET object e.g. from an input transport
     * 
     * @param bytesValue
     * 
     * @return a boolean for whether or not the approximation holds.
     */
	public static boolean isBinarySerialisedForm(byte[] bytesValue) {
		
		// Arrays shorter than the 17 header bytes cannot match. Only those leading bytes are
		// compared.
		if (bytesValue == null || bytesValue.length < HEADER_BYTES.length){
			return false;
		}
		
		for(int i = 0; i < HEADER_BYTES.length; i++)
		{
			if (bytesValue[i] != HEADER_BYTES[i])
			{
				return false;
			}
		}
		
		return true;
	}
	
}
