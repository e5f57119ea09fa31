/*
 * Declares splitting data into a header and body pair, and joining a header and body back.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.utils.PairValue;

public interface TagValueEnvelopeParser {

	PairValue<String, String> getHeaderAndBody(String data, boolean extractPayload) throws Exception;
	
	String wrapData( String header, String body) throws Exception;
                        
}
