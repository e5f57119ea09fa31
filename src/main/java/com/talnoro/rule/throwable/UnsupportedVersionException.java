/*
 * Unchecked exception thrown when a resource cannot be loaded because of its version; the message
 * is formatted from the resource name, version key and version.
 */
package com.talnoro.rule.throwable;

import com.talnoro.a3.nls.GHMessages;

import java.text.MessageFormat;

public class UnsupportedVersionException extends RuntimeException {

	public UnsupportedVersionException(final String resourceName, final String m_versionKey, final String version) {
		super(MessageFormat.format(GHMessages.UnsupportedVersionException_notLoadFile, resourceName, m_versionKey, version));
	}
}
