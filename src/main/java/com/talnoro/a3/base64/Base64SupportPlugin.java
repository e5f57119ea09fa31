/*
 * Plug-in entry point for Base64 support. The extension list is built once in a static initializer
 * and shared by every instance, and getInstance turns each listed id into a new object on every
 * call. The node formatter is tied to the field expander through "base64_fieldexpander", the same
 * id the field expander plugin is created with, and to content recognition through
 * "base64_content_recog".
 */
package com.talnoro.a3.base64;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;

/**
 * Registers three extensions, a node formatter, a field expander and a content recogniser, and
 * builds each one on demand from its extension id.
 */
public class Base64SupportPlugin extends A3Plugin {
    private final String DESCRIPTION = GHMessages.Base64SupportPlugin_supportBase64Codec;

    private static final String NODE_FORMATTER_PLUGIN_ID = "base64.nodeformatter.plugin"; //$NON-NLS-1$
    private static final String EXPANDER_PLUGIN_ID = "base64.fieldexpander.plugin"; //$NON-NLS-1$
    private static final String CONTENT_RECOGNITION_PLUGIN_ID = "base64.contentrecognition.plugin"; //$NON-NLS-1$


    /**
     * Filled once when the class loads; getExtensions hands out this list itself, not a copy.
     */
    private static ArrayList<A3Extension> m_extensions = null;


    static {
        if (m_extensions == null) {
            m_extensions = new ArrayList<A3Extension>();
            m_extensions.add(new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, NODE_FORMATTER_PLUGIN_ID));
            m_extensions.add(new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, EXPANDER_PLUGIN_ID));
            m_extensions.add(new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, CONTENT_RECOGNITION_PLUGIN_ID));
        }
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public Iterable<A3Extension> getExtensions() {
        return m_extensions;
    }

    /**
     * Returns null for any id other than the three registered here.
     */
    public Object getInstance(String extensionID) {
        // Because equals is called on the argument, a null id throws NullPointerException instead
        // of returning null.
        if (extensionID.equals(NODE_FORMATTER_PLUGIN_ID)) {
            NodeFormatterFeature builder = new NodeFormatterFeature("base64_node_formatter", new SchemaTypeDescriptor(
                    "Base64", "com/talnoro/a3/a3GUI/messageEditor/images/string.png", //$NON-NLS-1$ //$NON-NLS-2$
                    GHMessages.Base64SupportPlugin_workWithBase64, SchemaTypeDescriptor.SchemaCategory.Encodings), NativeTypes.STRING.getInstance() );
            // These ids link the formatter to the expander and the recogniser; the first must stay
            // equal to the id passed to FieldExpanderPlugin below.
            builder.fieldExpanderId( "base64_fieldexpander" );
            builder.contentRecogniserId( "base64_content_recog" );

            return builder.build();
        }

        if (extensionID.equals(EXPANDER_PLUGIN_ID)) {
            // Registers under the id the node formatter refers to, with the Base64Inline schema
            // type from Base64InlineSchemaSource.
            FieldExpanderPlugin plugin =
                    new FieldExpanderPlugin("base64_fieldexpander", new Base64FieldExpanderFactory(), Base64InlineSchemaSource.SCHEMA_TYPE);
            return plugin;
        }

        if (extensionID.equals(CONTENT_RECOGNITION_PLUGIN_ID)) {
            return new ContentRecognitionPlugin(new Base64ContentRecognition());
        }

        return null;
    }
}
