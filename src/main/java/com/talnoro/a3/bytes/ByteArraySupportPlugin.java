/*
 * Declares the extensions that add byte-array and hex-string support: node formatters, field
 * expanders, a preferences page, three preference defaults and a content recogniser. The host
 * reads the list from getExtensions and then calls getInstance with each extension ID to get the
 * matching object. Every ID in the list must match one of the string comparisons in getInstance,
 * since an ID without a branch yields null. The preference keys given defaults here are the ones
 * the preferences editor reads and writes.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.encoding.NewLineSettings;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;

public class ByteArraySupportPlugin extends A3Plugin {
 	private final String DESCRIPTION = GHMessages.ByteArraySupportPlugin_supportInLineByteArray;

 	/**
 	 * The list is static, so every plugin instance shares it; the static initialiser fills it once
 	 * when the class loads.
 	 */
 	private static ArrayList<A3Extension> m_extensions = null;


	static {
		if (m_extensions == null) {

			m_extensions = new ArrayList<A3Extension>();

			m_extensions.add(new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "bytes.nodeformatter.plugin")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "bytes.fieldexpander.plugin")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(IPreferencesEditorFactory.EXTENSION_POINT_ID, "bytes.pref.editor")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "bytes.encoding.preference")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "bytes.eol.preference")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "bytes.encoding.settings.preference")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, "bytes.contentrecognition.plugin")); //$NON-NLS-1$
			// The two "bytestring" entries declare the hex-string formatter and expander, built by
			// the last two branches of getInstance.
			m_extensions.add(new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "bytestring.nodeformatter.plugin")); //$NON-NLS-1$
			m_extensions.add(new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "bytestring.fieldexpander.plugin")); //$NON-NLS-1$
		}
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	public Iterable<A3Extension> getExtensions() {
		// The shared list itself is returned, so a caller changing it would change it for every
		// instance.
		return m_extensions;
	}

	public Object getInstance(String extensionID) {
    	// extensionID must not be null, since equals is called on it.
    	if (extensionID.equals("bytes.nodeformatter.plugin")) { //$NON-NLS-1$

    		// The byte-array formatter refers to its field expander by ID, so
    		// "byte_array_encoding_fieldexpander" must match the ID used in the expander branch
    		// below.
    		final NodeFormatterFeature builder = new NodeFormatterFeature(
    				"byte_array_encoding_node_formatter", //$NON-NLS-1$
					new SchemaTypeDescriptor(
							GHMessages.ByteArraySupportPlugin_bytes,
							"com/talnoro/a3/a3GUI/messageEditor/images/string.png", //$NON-NLS-1$
							GHMessages.ByteArraySupportPlugin_workWithByteString,
							SchemaTypeDescriptor.SchemaCategory.Encodings),
					NativeTypes.BYTE_ARRAY.getInstance()
            );

            builder.fieldExpanderId("byte_array_encoding_fieldexpander"); //$NON-NLS-1$
            builder.contentRecogniserId("byte_array_content_recog"); //$NON-NLS-1$
            return builder.build();
        }

        if (extensionID.equals("bytes.fieldexpander.plugin")) { //$NON-NLS-1$
            final FieldExpanderPlugin plugin = new FieldExpanderPlugin(
                    "byte_array_encoding_fieldexpander", //$NON-NLS-1$
                    new ByteArrayFieldExpanderFactory(),
                    ByteArrayConstants.INLINE_SCHEMA_TYPE);
            return plugin;
        }

        if (extensionID.equals("bytes.pref.editor")) { //$NON-NLS-1$
            return new ByteArrayPreferencesEditorFactory();
        }

        if (extensionID.equals("bytes.encoding.preference")) { //$NON-NLS-1$
        	// The "UTF-8" default matches the fallback the preferences editor uses for a blank
        	// stored encoding.
        	return new PreferencePlugin("byte_array_encoding_pref", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (extensionID.equals("bytes.eol.preference")) { //$NON-NLS-1$
        	// The default is stored as the Choice's setting string, the same form the editor
        	// writes and parses.
        	return new PreferencePlugin("byte_array_eol_pref", NewLineSettings.getDefault().getSetting()); //$NON-NLS-1$
        }

        if (extensionID.equals("bytes.encoding.settings.preference")) { //$NON-NLS-1$
        	// Encoding settings are enabled by default.
        	return new PreferencePlugin("byte_array_encoding_settings", Boolean.TRUE.toString()); //$NON-NLS-1$
        }

        if (extensionID.equals("bytes.contentrecognition.plugin")) { //$NON-NLS-1$
        	return new ContentRecognitionPlugin(new ByteArrayContentRecognition());
        }

        if (extensionID.equals("bytestring.nodeformatter.plugin")) { //$NON-NLS-1$
        	// The hex-string formatter works on the native string type and links to its expander
        	// through BytesStringConstants.FIELD_EXPANDER_ID; its literal formatter ID matches
        	// BytesStringConstants.NODE_FORMATTER_ID.
        	final NodeFormatterFeature builder =new NodeFormatterFeature(
        			"bytes_string_encoding_node_formatter", //$NON-NLS-1$
                    new SchemaTypeDescriptor(
                    		GHMessages.ByteArraySupportPlugin_hexString,
                    		"com/talnoro/a3/a3GUI/images/classfile.gif", //$NON-NLS-1$
                    		GHMessages.ByteArraySupportPlugin_workWithHexString,
                    		SchemaTypeDescriptor.SchemaCategory.Encodings
                    ),
                    NativeTypes.STRING.getInstance()
            );

            builder.fieldExpanderId(BytesStringConstants.FIELD_EXPANDER_ID);
            return builder.build();
        }

        if (extensionID.equals("bytestring.fieldexpander.plugin")) { //$NON-NLS-1$
            final FieldExpanderPlugin plugin = new FieldExpanderPlugin(BytesStringConstants.FIELD_EXPANDER_ID,
            		new BytesStringFieldExpanderFactory(),
            		BytesStringConstants.INLINE_SCHEMA_TYPE);
            return plugin;
        }
        // Any ID not matched above yields null.
        return null;
	}
}
