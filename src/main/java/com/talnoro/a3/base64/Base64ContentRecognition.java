/*
 * Scores 1 when every byte is printable ASCII, carriage return or line feed, and 0 otherwise; an
 * empty array scores 1.
 */
package com.talnoro.a3.base64;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractByteArrayContentRecognition;

public class Base64ContentRecognition extends AbstractByteArrayContentRecognition {

	@Override
	public String getID() {
		return Base64Constants.CONTENT_RECOGNITION_ID;
	}

	@Override
	protected int getConfidence(byte[] contents, String schemaId) {
		for( int i = 0; i < contents.length; i++ ) {
			if( contents[i] < 32 &&  contents[i] != 10 && contents[i] != 13) return 0;
			if( contents[i] > 127 ) return 0;
		}
		return 1;
	}
	

}
