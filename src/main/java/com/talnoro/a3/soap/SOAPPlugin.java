/*
 * Plugs WSDL schema support and SOAP message handling into the host. getExtensions advertises
 * pairs of an extension point and an ID. The host then passes each ID to getInstance, which builds
 * the matching object. The IDs are a schema source, three formatter and processor pairs
 * (document-literal, RPC-literal, RPC-encoded), a preferences editor, and two preference defaults.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.soap.nodeformatters.DocLitFactory;
import com.talnoro.a3.soap.nodeformatters.DocLitSchemaSupport;
import com.talnoro.a3.soap.nodeformatters.RPCEncodedFactory;
import com.talnoro.a3.soap.nodeformatters.RPCEncodedSchemaSupport;
import com.talnoro.a3.soap.nodeformatters.RPCLiteralFactory;
import com.talnoro.a3.soap.nodeformatters.RPCLiteralSchemaSupport;
import com.talnoro.a3.soap.nodeformatters.SOAPNodeProcessorUIFactory;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.a3.soap.wsdl.gui.WSDLSchemaGUIFactory;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;

public class SOAPPlugin extends A3Plugin{

    /**
     * Shared descriptor for the WSDL schema type. getInstance passes it to the schema source
     * plugin.
     */
    public static final SchemaTypeDescriptor WSDL_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor(
            "WSDL", "com/talnoro/schema/wsdl/book_blue.png", GHMessages.SOAPPlugin_containAllWsdls, SchemaTypeDescriptor.SchemaCategory.Web); //$NON-NLS-1$ //$NON-NLS-2$

    // Formatters
    private final static String FEATURE_ID_RPCLIT = "rpc_lit";
    /**
     * Each formatter feature ID is passed three times to NodeFormatterFeature: as its ID and as
     * two further string arguments.
     */
    private final static String FEATURE_ID_DOCLIT = "doc_lit";

    /*
     * Preference plugins
     */
    private final static String SOAP_VERSION_PREF_PLUGIN = "soap.version.pref.plugin";
    /**
     * IDs of the preference-default extensions. Each must appear both in m_extensions and in a
     * getInstance branch, or the default is never created.
     */
    private final static String SOAP_PREF_PLUGIN = "soap.pref.plugin";

    /*
     * Extension IDs.
     */
    private static final String SOAP_PREF_EDITOR_PLUGIN = "soap.pref.editor.plugin"; //$NON-NLS-1$
    /**
     * Extension IDs for the formatters and processors. getInstance compares against these same
     * constants, so renaming one keeps both sides in step.
     */
    private static final String WSDL_NODEPROCESSOR_RPCENC_PLUGIN = "wsdl.nodeprocessor.rpcenc.plugin";
    private static final String WSDL_NODEFORMATTER_RPCENC_PLUGIN = "wsdl.nodeformatter.rpcenc.plugin";
    private static final String WSDL_NODEPROCESSOR_RPCLIT_PLUGIN = "wsdl.nodeprocessor.rpclit.plugin";
    private static final String WSDL_NODEFORMATTER_RPCLIT_PLUGIN = "wsdl.nodeformatter.rpclit.plugin";
    private static final String WSDL_NODEPROCESSOR_DOCLIT_PLUGIN = "wsdl.nodeprocessor.doclit.plugin";
    private static final String WSDL_NODEFORMATTER_DOCLIT_PLUGIN = "wsdl.nodeformatter.doclit.plugin";

    /**
     * Localized text returned by getDescription.
     */
    private final String DESCRIPTION = GHMessages.SOAPPlugin_supporsoapMsgt;

    /**
     * Each node formatter is listed before its matching node processor, as the inline note asks.
     * The schema source ID is a bare literal that getInstance repeats at its first branch. Both
     * copies must change together.
     */
    private final A3Extension[] m_extensions = new A3Extension[] {
    		new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "wsdl.source.plugin"),
            new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, WSDL_NODEFORMATTER_DOCLIT_PLUGIN),
            new A3Extension(NodeProcessorPlugin.EXTENSION_POINT_ID, WSDL_NODEPROCESSOR_DOCLIT_PLUGIN), // Formatters first
            new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, WSDL_NODEFORMATTER_RPCLIT_PLUGIN),
            new A3Extension(NodeProcessorPlugin.EXTENSION_POINT_ID, WSDL_NODEPROCESSOR_RPCLIT_PLUGIN),
            new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, WSDL_NODEFORMATTER_RPCENC_PLUGIN),
            new A3Extension(NodeProcessorPlugin.EXTENSION_POINT_ID, WSDL_NODEPROCESSOR_RPCENC_PLUGIN),
            new A3Extension(IPreferencesEditorFactory.EXTENSION_POINT_ID, SOAP_PREF_EDITOR_PLUGIN),
            new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, SOAP_PREF_PLUGIN),
            new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, SOAP_VERSION_PREF_PLUGIN)};


    /**
     * Arrays.asList gives a fixed-size view backed by m_extensions. add or remove on it throws
     * UnsupportedOperationException, and set would write through to the array.
     */
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    /**
     * Each call builds a new object rather than reusing one. A null extensionID throws
     * NullPointerException from equals, and an unrecognized ID falls through to null.
     */
    public Object getInstance(final String extensionID) {
        if (extensionID.equals("wsdl.source.plugin")) { //$NON-NLS-1$
            // The same WSDL_SCHEMA value goes to both the plugin and its GUI factory.
            return new SchemaTypePlugin(WSDLSchemaSource.WSDL_SCHEMA, WSDL_SCHEMA_TYPE_DESCRIPTOR, true,
                    new WSDLSchemaGUIFactory(WSDLSchemaSource.WSDL_SCHEMA));
        } else if (extensionID.equals(WSDL_NODEFORMATTER_DOCLIT_PLUGIN)) {
            // The result of setMessageFormat, typed NodeFormatterFeature, is what gets returned.
            final NodeFormatterFeature feature = new NodeFormatterFeature(FEATURE_ID_DOCLIT,
                    new SchemaTypeDescriptor("Document-Literal SOAP", null, null, SchemaTypeDescriptor.SchemaCategory.Web),
                    FEATURE_ID_DOCLIT, FEATURE_ID_DOCLIT, "XML_EXPANDER",
                    null, null, NodeFormatterFeature.RetainDataModifier.CANONICAL,
                    NativeTypes.STRING.getInstance(),
                    NativeTypes.XML.getInstance()).setMessageFormat(WSDLSchemaSource.WSDL_SCHEMA);
            return feature;
        } else if (extensionID.equals(WSDL_NODEFORMATTER_RPCLIT_PLUGIN)) {
            final NodeFormatterFeature feature = new NodeFormatterFeature(FEATURE_ID_RPCLIT,
                    new SchemaTypeDescriptor("RPC-Literal SOAP", null, null, SchemaTypeDescriptor.SchemaCategory.Web),
                    FEATURE_ID_RPCLIT, FEATURE_ID_RPCLIT, "XML_EXPANDER",
                    null, null, NodeFormatterFeature.RetainDataModifier.CANONICAL,
                    NativeTypes.STRING.getInstance(),
                    NativeTypes.XML.getInstance()).setMessageFormat(WSDLSchemaSource.WSDL_SCHEMA);
            return feature;
        } else if (extensionID.equals(WSDL_NODEFORMATTER_RPCENC_PLUGIN)) {
            // Unlike the two literal styles, the RPC-encoded feature uses the literal "rpc" and
            // passes null where the others repeat their ID.
            final NodeFormatterFeature feature = new NodeFormatterFeature("rpc",
                    new SchemaTypeDescriptor("RPC-Encoded SOAP", null, null, SchemaTypeDescriptor.SchemaCategory.Web),
                    "rpc",  null, "XML_EXPANDER",
                    null, null, NodeFormatterFeature.RetainDataModifier.CANONICAL,
                    NativeTypes.STRING.getInstance(),
                    NativeTypes.XML.getInstance()).setMessageFormat(WSDLSchemaSource.WSDL_SCHEMA);
            return feature;
        } else if(extensionID.equals(WSDL_NODEPROCESSOR_DOCLIT_PLUGIN)){
            // Each processor pairs a factory and a schema-support object of the same style with a
            // fresh SOAPNodeProcessorUIFactory. The fourth argument is null for all three.
            final NodeProcessorPlugin doclit = new NodeProcessorPlugin(new DocLitFactory(), new SOAPNodeProcessorUIFactory(), new DocLitSchemaSupport(), null);
            return doclit;
        } else if(extensionID.equals(WSDL_NODEPROCESSOR_RPCLIT_PLUGIN)){
            final NodeProcessorPlugin rpclit = new NodeProcessorPlugin(new RPCLiteralFactory(), new SOAPNodeProcessorUIFactory(), new RPCLiteralSchemaSupport(), null);
            return rpclit;
        }else if(extensionID.equals(WSDL_NODEPROCESSOR_RPCENC_PLUGIN)){
            final NodeProcessorPlugin rpcenc = new NodeProcessorPlugin(new RPCEncodedFactory(), new SOAPNodeProcessorUIFactory(), new RPCEncodedSchemaSupport(), null);
            return rpcenc;
        } else if(extensionID.equals(SOAP_PREF_EDITOR_PLUGIN)){
            return new SOAPPreferencesEditorFactory();
        } else if (extensionID.equals(SOAP_PREF_PLUGIN)){
        	// Default for the key that SOAPPluginManager.getDefaultState reads. The literal must
        	// match there.
        	return new PreferencePlugin("soap.header.enabled", "false");
        } else if (extensionID.equals(SOAP_VERSION_PREF_PLUGIN)){
        	// Default SOAP version is the 1.1 envelope URI, not the display string SOAP_11_STRING.
        	return new PreferencePlugin(SOAPConstants.SOAP_VERSION_PREFERENCE, SOAPConstants.SOAP_11_URI);
        }

        // Reached for any ID not matched above.
        return null;
    }

    /**
     * Get the plugin description.
     */
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }


}
