/*
 * Registers XML support in two steps. getExtensions lists pairs of extension point and local ID,
 * and getInstance builds the object behind each local ID on request. Those objects are the field
 * preview factory, the field expander, content recognition, a node formatter that ties recognition
 * and expander together by ID, a preferences editor and ten preference defaults. The two methods
 * are linked only by the literal IDs, so an ID that is listed in the array but has no branch in
 * getInstance yields null.
 */
package com.talnoro.a3.xml;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPreviewFactory;
import com.talnoro.a3.a3utils.nodeformatters.XMLPostFormatAction;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.xml.contenttype.XMLContentRecognition;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpanderFactory;
import com.talnoro.a3.xml.fieldexpander.XMLPreviewFactory;
import com.talnoro.a3.xml.preferences.XMLPreferenceEditorFactory;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;

/**
 * Plugin Entry point for the xml plugin.
 *
 */
public final class XMLPlugin extends A3Plugin {

	// Description for this plugin.
	private final String DESCRIPTION = GHMessages.XMLPlugin_xmlSupport;

	// A3 phase extensions specific to this plugin
	private final A3Extension[] m_extensions = {
		new A3Extension(IFieldExpanderPreviewFactory.EXTENSION_POINT_ID, "xml.fieldpreview.plugin"),
		new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, "xml.fieldexpander.plugin"),
		new A3Extension(ContentRecognitionPlugin.EXTENSION_POINT_ID, "xml.content.recognition" ),
		new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID, "xml.nodeformatter"),
		new A3Extension(IPreferencesEditorFactory.EXTENSION_POINT_ID, "xml.pref.editor"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.fieldpreview.depth"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.fieldpreview.length"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.null.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.cdata.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.declaration.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.normalisation.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.encoding.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.space.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.format.preference"),
		new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "xml.qname.validation")

	};

	/**
	 * Constructor.
	 *
	 * Default constructor.
	 */
	public XMLPlugin() {
		super();
	}

	public Iterable<A3Extension> getExtensions() {
		// Order follows the array; all the preferences share one extension point and are told
		// apart only by their local IDs.
		return Arrays.asList(m_extensions);
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Compares the ID against each local ID in turn and builds a new object on every call, so
	 * nothing is cached between requests; a null ID throws NullPointerException at the first
	 * equals.
	 */
	public Object getInstance(String extensionID) {
		if (extensionID.equals("xml.fieldpreview.plugin")) {
			return new XMLPreviewFactory();
		} else if(extensionID.equals("xml.nodeformatter")) {
			// The formatter names "xml.content.recognition", the same ID that
			// XMLContentRecognition reports, as its recogniser. It also names XML_EXPANDER_ID, the
			// ID the field expander below registers under, so changing either string needs the
			// matching change in the other place.
			final NodeFormatterFeature feature = new NodeFormatterFeature(XMLPluginConstants.XML_NODE_FORMAT_ID, new SchemaTypeDescriptor("XML", "com/talnoro/a3/xml/preferences/xml.gif", GHMessages.XMLPlugin_createXmlNoSchema,SchemaTypeDescriptor.SchemaCategory.Web), null, "xml.content.recognition", XMLPluginConstants.XML_EXPANDER_ID, new XMLPostFormatAction(), null, NodeFormatterFeature.RetainDataModifier.CANONICAL, NativeTypes.STRING.getInstance(), NativeTypes.XML.getInstance());
			return feature;
		} else if(extensionID.equals("xml.content.recognition")){
			return new ContentRecognitionPlugin(new XMLContentRecognition());
		} else if(extensionID.equals("xml.fieldexpander.plugin")) {
			// Registered under XML_EXPANDER_ID with the XML schema type; the node formatter above
			// names the same expander ID.
			return new FieldExpanderPlugin(XMLPluginConstants.XML_EXPANDER_ID, new XMLFieldExpanderFactory(), XMLSchemaSourceConstants.XML_SCHEMA_TYPE, "xml.previewfactory");
		} else if(extensionID.equals("xml.pref.editor")){
			return new XMLPreferenceEditorFactory();
		} else if(extensionID.equals("xml.fieldpreview.depth")){
			// Preference defaults are held as strings, so numbers and booleans go through
			// toString; here the preview depth defaults to 2.
			return new PreferencePlugin("XML.xmlPreviewDepth", Integer.toString(XMLPreviewFactory.DEFAULT_MAX_DEPTH));
		} else if(extensionID.equals("xml.fieldpreview.length")){
			return new PreferencePlugin("XML.xmlPreviewValueLength", Integer.toString(XMLPreviewFactory.DEFAULT_MAX_TEXT_LENGTH));
		} else if(extensionID.equals("xml.null.preference")){
			return new PreferencePlugin("XML.nullvalues", Boolean.toString(false));
		} else if(extensionID.equals("xml.cdata.preference")){
			return new PreferencePlugin("XML.cdata", Boolean.toString(false));
		} else if(extensionID.equals("xml.space.preference")){
			return new PreferencePlugin("XML.space", Boolean.toString(false));
		} else if(extensionID.equals("xml.declaration.preference")){
			return new PreferencePlugin("XML.declaration", Boolean.toString(true));
		} else if(extensionID.equals("xml.normalisation.preference")){
			return new PreferencePlugin("XML.normalise", Boolean.toString(true));
		} else if(extensionID.equals("xml.format.preference")){
			// The default format is XMLFieldExpander's multi-line constant, one of the two values
			// the formatting tooltip in XMLPluginConstants lists.
			return new PreferencePlugin("XML.xmlFormat", XMLFieldExpander.XML_MULTI_LINE);
		} else if(extensionID.equals("xml.encoding.preference")){
			return new PreferencePlugin("XML.encoding", "UTF-8");
		} else if(extensionID.equals("xml.qname.validation")){
			// This preference key is lower case, unlike the "XML."-prefixed keys above.
			return new PreferencePlugin("xml.qname.matching", Boolean.toString(true));
		}

		// Any ID without a branch above gets null.
		return null;
	}
}
