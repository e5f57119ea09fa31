/*
 * Plugin that declares six extensions and builds each one when asked for it by ID. Two parallel
 * chains are set up, one for byte arrays and one for Java objects. In each chain a node formatter
 * feature names a field expander by ID, and that expander wraps a factory for the matching native
 * type under the Java Object schema type. Only the object chain also names a content recogniser,
 * and a schema type plugin registers the Java Object schema type itself.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.javaobject.expander.JavaObjectFieldExpanderFactory;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;

public class JavaObjectPlugin extends A3Plugin {


    /**
     * Shared by both node formatter features and the schema type plugin, so all three carry the
     * same display text and icon in the Objects category.
     */
    public final static SchemaTypeDescriptor JAVA_SCHEMA_TYPE_DESCRIPTOR
    = new SchemaTypeDescriptor(GHMessages.JavaObjectPlugin_javaObj, "com/talnoro/schema/java/cup.png", GHMessages.JavaObjectPlugin_createMsgFromJar, SchemaTypeDescriptor.SchemaCategory.Objects); //$NON-NLS-1$

    private final String DESCRIPTION = GHMessages.JavaObjectPlugin_supportJavaObj;

    /**
     * Extension IDs: each appears once in m_extensions and once in getInstance, and the two must
     * match or getInstance returns null for that extension.
     */
    private static final String BYTE_ARRAY_NODE_FORMATTER_FEATURE = "javaobject.bytearray.nodeformatter";
    private static final String BYTE_ARRAY_FIELD_EXPANDER = "javaobject.bytearray.fieldexpander";
    private static final String OBJECT_ROOT_SELECTION = "javaobject.object.schema.source.plugin";
    private static final String OBJECT_NODE_FORMATTER_FEATURE = "javaobject.object.nodeformatter";
    private static final String OBJECT_FIELD_EXPANDER = "javaobject.object.fieldexpander";
    /**
     * Protected so JavaObjectObjectContentRecognition can return it from getID, which makes the
     * recogniser's ID the one the object node formatter refers to.
     */
    protected static final String OBJECT_CONTENT_RECOGNITION = "javaobject.object.contentrecognition";


    private final A3Extension[] m_extensions = new A3Extension[] {
            new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, BYTE_ARRAY_NODE_FORMATTER_FEATURE),
            new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, BYTE_ARRAY_FIELD_EXPANDER),
            new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, OBJECT_ROOT_SELECTION),
            new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, OBJECT_NODE_FORMATTER_FEATURE),
            new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, OBJECT_FIELD_EXPANDER),
            new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, OBJECT_CONTENT_RECOGNITION),
    };

    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    /**
     * Builds a new object on every call; an ID not among the six yields null.
     */
    public Object getInstance(final String extensionID) {

        if (extensionID.equals(BYTE_ARRAY_NODE_FORMATTER_FEATURE)) {
            final NodeFormatterFeature feature = new NodeFormatterFeature(
                    BYTE_ARRAY_NODE_FORMATTER_FEATURE,
                    JAVA_SCHEMA_TYPE_DESCRIPTOR,
                    null,
                    null,
                    BYTE_ARRAY_FIELD_EXPANDER,
                    null,
                    null,
                    NativeTypes.BYTE_ARRAY.getInstance());
            return feature;
        } else if (extensionID.equals(BYTE_ARRAY_FIELD_EXPANDER)) {
            final FieldExpanderPlugin plugin = new FieldExpanderPlugin(
                    BYTE_ARRAY_FIELD_EXPANDER,
                    new JavaObjectFieldExpanderFactory(NativeTypes.BYTE_ARRAY.getInstance()),
                    JavaObjectSchemaSource.JAVA_OBJECT_SCHEMA);
            return plugin;
        } else if (extensionID.equals(OBJECT_ROOT_SELECTION)) {
            return new SchemaTypePlugin(JavaObjectSchemaSource.JAVA_OBJECT_SCHEMA, JAVA_SCHEMA_TYPE_DESCRIPTOR, true, null);
        } else if (extensionID.equals(OBJECT_NODE_FORMATTER_FEATURE)) {
            // Same shape as the byte array feature, but for the Java object type and with the
            // content recogniser set.
            final NodeFormatterFeature feature = new NodeFormatterFeature(
                    OBJECT_NODE_FORMATTER_FEATURE,
                    JAVA_SCHEMA_TYPE_DESCRIPTOR,
                    null,
                    OBJECT_CONTENT_RECOGNITION,
                    OBJECT_FIELD_EXPANDER,
                    null,
                    null,
                    NativeTypes.JAVA_OBJECT.getInstance());
            return feature;
        } else if (extensionID.equals(OBJECT_FIELD_EXPANDER)) {
            final FieldExpanderPlugin plugin = new FieldExpanderPlugin(
                    OBJECT_FIELD_EXPANDER,
                    new JavaObjectFieldExpanderFactory(NativeTypes.JAVA_OBJECT.getInstance()),
                    JavaObjectSchemaSource.JAVA_OBJECT_SCHEMA);
            return plugin;
        } else if (extensionID.equals(OBJECT_CONTENT_RECOGNITION)) {
            // Wraps a fresh recogniser, whose getID supplies this extension's ID.
            return new ContentRecognitionPlugin(new JavaObjectObjectContentRecognition());
        }
        return null;
    }


    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
