/*
 * Content recogniser for byte arrays that scores 0 or 1. The score comes from the schema's
 * registered encoding helper, or else from whether the bytes read as printable text.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractByteArrayContentRecognition;

import java.nio.charset.Charset;
import java.util.List;

public class ByteArrayContentRecognition extends AbstractByteArrayContentRecognition {

	@Override
	public String getID() {
		return ByteArrayConstants.CONTENT_RECOGNITION_ID;
	}

	@Override
	protected int getConfidence(byte[] contents, String schemaId) {
		String enc = null;
		// When a helper for the schema names an encoding, the score depends only on whether the
		// JVM supports that charset, not on the bytes. Otherwise the first candidate encoding that
		// makes the bytes printable gives 1.
		if ((enc = ByteArrayEncodingPluginManager.getInstance().getEncodingForContents(contents, schemaId)) != null) {
			return ((enc != null) && Charset.isSupported(enc)) ? 1 : 0;
		} else {
			final List<String> possibleEncodingForByteArray = ByteArrayFieldExpanderUtils.getPossibleEncodingForByteArray(contents);
            for (final String enc2 : possibleEncodingForByteArray) {
	            if (ByteArrayFieldExpanderUtils.isBytesPrintable(contents, enc2)) {
	            	return 1;
	            }
            }
		}
		return 0;
	}

	@Override
	protected int getRawConfidence(byte[] contents) {
		if (ByteArrayFieldExpanderUtils.isBytesPrintable(contents, ByteArrayConstants.UFT8)) {
			return 1;
		}
		return 0;
	}

}
