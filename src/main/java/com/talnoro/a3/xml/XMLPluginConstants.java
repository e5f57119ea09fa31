/*
 * Holds the IDs shared by XMLPlugin's expander and node formatter, plus the display labels and
 * HTML tooltip text for the XML preferences, most taken from GHMessages. As interface fields they
 * are implicitly public static final. The GHMessages-based values are read when the interface is
 * initialised, so later changes to those message fields are not seen here.
 */
package com.talnoro.a3.xml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;

/**
 * XML_EXPANDER_ID is the key that links the FieldExpanderPlugin and the NodeFormatterFeature built
 * in XMLPlugin, and XML_NODE_FORMAT_ID names that formatter. The formatting tooltip builds its
 * rows from XMLFieldExpander's multi-line and single-line names, the same values the format
 * preference takes, with multi-line as its default.
 */
public interface XMLPluginConstants {

    /** The ID of the XML expander */
    String XML_EXPANDER_ID = "XML_EXPANDER";
    /** The ID of the node formatter that manages the XML expander */
	String XML_NODE_FORMAT_ID = "XML";
	/** Name of some important settings for the xml support */
    String FORMATTING = GHMessages.XMLPluginConstants_formatting;
    /** HTML fragment to display as the tooltip help for formatting  */
	final String FORMATTING_HTML_FRAGMENT_TOOLTIP = "<table>" +
			"<tr>" +
				"<td><b>" + XMLFieldExpander.XML_MULTI_LINE + GHMessages.XMLPluginConstants_xmlWithNewLineHtml +
			"<tr>" +
				"<td><b>" + XMLFieldExpander.XML_SINGLE_LINE + GHMessages.XMLPluginConstants_xmlSingleLine;
	/** Preference for sending null nodes */
	String SEND_NULL_VALUES = GHMessages.XMLPluginConstants_sendNull;
	/** HTML fragment to display as the tooltip help for sending null nodes */
	String SEND_NULL_VALUES_HTML_FRAGMENT_TOOLTIP = GHMessages.XMLPluginConstants_includeXmlElementHtml;
    /** Preference for normalising the DOM */
	String NORMALISE_EMPTY_TEXT_NODES = GHMessages.XMLPluginConstants_normalizeDoc;
	/** HTML fragment to display as the tooltip help for normalisation */
	String NORMALISE_EMPTY_TEXT_NODES_HTML_FRAGMENT_TOOLTIP = GHMessages.XMLPluginConstants_normalizeTxtNodeHtml;
    /** Preference for including the xml declaration */
	String INCLUDE_XML_DECLARATION = GHMessages.XMLPluginConstants_includeXmlDeclaration;
	/** HTML fragment to display as the tooltip help for including the xml declaration */
	String INCLUDE_XML_DECLARATION_HTML_FRAGMENT_TOOLTIP = GHMessages.XMLPluginConstants_treatXmlDocHtml + GHMessages.XMLPluginConstants_treatXmlDocDescriptHtml;
	/** Preference for CDATA as TEXT */
	String CDATA_TO_TEXT = GHMessages.XMLPluginConstants_cdataAsTxt;
	/** HTML fragment to display as the tooltip help for CDATA as TEXT */
	String CDATA_TO_TEXT_HTML_FRAGMENT_TOOLTIP = GHMessages.XMLPluginConstants_convertCdataToTxtHtml + GHMessages.XMLPluginConstants_transferToCdataNodeHtml;
	/** Preference for the encoding */
	String ENCODING = GHMessages.XMLPluginConstants_encoding;
	/** HTML fragment to display as the tooltip help for the encoding */
	String ENCODING_TOOLTIP = GHMessages.XMLPluginConstants_encodingUsed;
	/** Preference for the default xml:space handling */
    String XMLSPACE = GHMessages.XMLPluginConstants_defaultXmlSpace;
    /** HTML fragment to display as the tooltip help for the xml:space handling */
    String XMLSPACE_TOOLTIP = GHMessages.XMLPluginConstants_xmlSpaceHtml;

}
