/*
 * Registers four message formatter extensions under the MessageFormatter extension point and
 * creates a new formatter for each known id on request.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;

import java.util.Arrays;

public class CoreFormattersPlugin extends A3Plugin {
	private final String DESCRIPTION = GHMessages.CoreFormattersPlugin_SupportForGHCoreMsgFormatter;

	/**
	 * The ids here must match the strings tested in getInstance, or the extension is advertised
	 * but yields null.
	 */
	private final A3Extension m_extensions[] =
		new A3Extension[]{
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.MapMessageFormatter"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.TextMessageFormatter"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.XMLTextMessageFormatter"),
            new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.RawByteArrayMessageFormatter"),
		};

	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList( m_extensions );
	}

	public Object getInstance(String extensionID) {
		// A null id throws NullPointerException, and an unknown id falls through to null.
		if( extensionID.equals( "com.talnoro.a3.MapMessageFormatter" ) )
			return new MapMessageFormatter();
		if( extensionID.equals( "com.talnoro.a3.TextMessageFormatter" ) )
			return new TextMessageFormatter();
		if( extensionID.equals( "com.talnoro.a3.XMLTextMessageFormatter" ) )
			return new XMLTextMessageFormatter();
        if( extensionID.equals( "com.talnoro.a3.RawByteArrayMessageFormatter" ) )
        	return new RawByteArrayMessageFormatter();
		return null;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

}
