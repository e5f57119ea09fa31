package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.FixedCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.Definition;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.xml.XMLUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

import org.apache.commons.lang.StringUtils;

public class XMLFieldExpander extends AbstractCollapsibleFieldExpander {

	public static final boolean DEFAULT_CDATA_TO_TEXT = false;
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final boolean DEFAULT_NORMALISE = true;
    public static final boolean DEFAULT_NULL_VALUES = false;
	public static final boolean DEFAULT_XML_DECL = true;
	public static final boolean DEFAULT_XML_SPACE = false;
	static final String NAMESPACE_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

    public static final String OVERRIDE_ADD_TEXT_NODES = "emptytextnodes.override";
    private static final List<String> SEND_NULL_REMOVAL_TYPES = Arrays.asList(
            "xml.Text",
            "xml.Attribute",
            "xml.Comment");
	public static final String XML_CDATA_TO_TEXT_PREF = "XML.cdata";
	public static final String XML_DEC_PREF = "XML.declaration";
    public static final String XML_ENCODING_PREF = "XML.encoding";
    public static final String XML_FORMAT_PREF = "XML.xmlFormat";
    public static final String XML_MULTI_LINE = GHMessages.XMLFieldExpander_multiLineIndented;
    public static final String XML_NORMAL_PREF = "XML.normalise";
    public static final String XML_NULL_PREF = "XML.nullvalues";
    public static final String XML_SINGLE_LINE = GHMessages.XMLFieldExpander_singleLine;
    public static final String XML_SPACE_PREF = "XML.space";

    private static boolean X_collapseXMLCDataNode(MessageFieldNode node, Writer buffer, String value) throws IOException {
        // CDATA content is written without escaping; a null value writes nothing.
        if (value != null) {
            buffer.append("<![CDATA[");
            buffer.append(value);
            buffer.append("]]>");
        }

        return true;
    }

     private static boolean X_collapseXMLFragment(MessageFieldNode node, Writer buffer, String value) throws IOException {
    	if (StringUtils.isNotEmpty(value)) {
    		buffer.append(value);
    	}
        return true;
    }

    private boolean X_collapseXMLProcessingInstructionNode(MessageFieldNode node, Writer buffer, boolean getValue) throws IOException {
        if (StringUtils.isNotEmpty(node.getName())) {
            String value = X_getValue(node, getValue);
            // A processing instruction with a null value is written only when null values are
            // sent, as an instruction with no data.
            if (m_sendNullValues || value != null) {
                buffer.append("<?").append(node.getName());
                if (value != null) {
                    buffer.append(" ").append(value);
                }
                buffer.append("?>");
            }
        }

        return true;
    }

    private static boolean X_collapseXMLTextNode(MessageFieldNode node, Writer buffer, String value) throws IOException {
    	// Empty or null text writes nothing; non-empty text is escaped before writing.
    	if (StringUtils.isNotEmpty(value)) {
    		buffer.append(XMLUtils.escapeXML(value, false, true));
    	}
        return true;
    }

    /**
     * Returns a visitor that collapses each visited node using the given parameters.
     * @return the visitor to use
     */
    private static Visitor<MessageFieldNode> X_deepCollapse(final boolean processNodes, final boolean getValue) {
        return new Visitor<MessageFieldNode>() {
            @Override
            public void visit(MessageFieldNode node) {
                try {
                // Formatter failures are ignored so the remaining children are still visited.
                FieldExpanderUtils.collapseField(node, new DefaultCollapseSettings( getValue, processNodes, true, false ));
                } catch (FormatterException e) {
                }
            }
        };
    }

    private static String X_defaultSchemaName(String schemaName) {
        if (schemaName == null) {
            return XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text();
        }
        return schemaName;
    }

    private static Visitor<MessageFieldNode> X_getActionToApply(boolean processNodes, boolean getValue, boolean processNestedExpansions) {
        if (processNestedExpansions) {
            return X_deepCollapse(processNodes, getValue);
        } else {
            return X_markAsNested();
        }
    }

    private static List<MessageFieldNode> X_getChildrenWithoutNamespaceDeclarations(MessageFieldNode node) {
        List<MessageFieldNode> children = new ArrayList<>();

        for (MessageFieldNode child : node.getChildren()) {
            String metaType = X_processMetaType(child.getMetaType(), child.getSchemaName());
            // Attributes named with the xmlns prefix are namespace declarations and do not count
            // as element content.
            if ("xml.Attribute".equals(metaType) && X_startsWith(child.getName(), "xmlns")) { //$NON-NLS-1$
            	//Ignore
            } else {
                children.add(child);
            }
        }

        return children;
    }

    /**
     * A non-XML schema type with a loaded schema uses schema-driven empty text handling; otherwise
     * the node settings flag, or when those settings are absent the system or context override,
     * decides.
     */
    private static EmptyTextNodeStrategy X_getEmptyTextNodeStrategy(ExpandSettings settings, MessageFieldNodeSettings messageFieldNodeSettings, SchemaType schemaType, Schema schema) {
        if( messageFieldNodeSettings != null) {
            if(schema != null && !XMLSchemaSourceConstants.XML_SCHEMA_TYPE.equals(schemaType)) {
                return new SchemaBasedEmptyTextNodeStrategy(settings.getExpanderHint(), schema);
            } else {
                return new DefaultEmptyTextNodeStrategy(messageFieldNodeSettings.isIncludeTextNodes());
            }
        } else {
            return new DefaultEmptyTextNodeStrategy( X_isIncludeTextNodes(settings.getContextInfo()) );
        }
    }

    /**
     * When collapsing values, a null node gives null and otherwise its value; when collapsing
     * expressions, the expression is taken from the node's field action group.
     */
    private static String X_getValue(MessageFieldNode child, boolean getValue) {
        if (getValue) {
            if (child.isNull()) {
                return null;
            } else {
                return child.getExpression(true);
            }
        } else {
            return child.getExpression(child.getFieldActionGroup());
        }
    }

    /**
     * Collect the unformatted and raw string from the given node.
     * @param node the node to extract it for.
     * @param getValue  choose to get formatted or not.
     * @return the unformatted string or null.
     */
    private static String X_getValueNotEmpty(MessageFieldNode node, boolean getValue) {
        return node.getExpression(getValue);
    }

    /**
     * Determine if the node has children with non null content. This is to catch the use sendNull
     * feature when there are elements with no data.
     * @param elementNode
     * @return
     */
    private static boolean X_hasNonNullChildren(MessageFieldNode elementNode, CollapseSettings settings) {
        // Check the node for some non-null child data
        List<MessageFieldNode> noNSChildren = X_getChildrenWithoutNamespaceDeclarations(elementNode);

        // An element with no children apart from xmlns declarations counts as having content only
        // if the settings report it never had child elements, so such an element is not
        // self-closed and then followed by appended children.
        if (noNSChildren.isEmpty()) {
            // nothing to add, we need to know if the element had children so we don't
            // self close an element and have additional child elements appended.
            return !settings.hadChildElements(elementNode);
        }

        return X_hasNonNullNodes(noNSChildren, settings);
    }

    /**
     * Check if given the child based on their meta data or children.
     * @param noNSChildren
     * @param settings
     * @return
     */
    private static boolean X_hasNonNullNodes(List<MessageFieldNode> noNSChildren, CollapseSettings settings) {
        // Text, attribute and comment children count only when their value is non-null; nested
        // elements are checked recursively; any other meta type is treated as producing output.
        for (MessageFieldNode child : noNSChildren) {
            String metaType = X_processMetaType(child.getMetaType(), child.getSchemaName());
            if (SEND_NULL_REMOVAL_TYPES.contains(metaType)) {
                if ( X_getValue(child, settings.isGetValue()) != null) {
                    return true;
                }
            } else if ("xml.Element".equals(metaType)) {
                if (X_hasNonNullChildren(child,  settings)) {
                    return true;
                }
            } else {
                // this type will add content to the output, so output
                return true;
            }
        }

        return false;
    }

	/**
	 * The xml.addemptytextnode system property takes precedence over the context override flag; if
	 * neither is set, empty text nodes are not added.
	 */
	private static boolean X_isIncludeTextNodes( ObservableMap contextInfo )
	{
		// allows users to locally override a configured story preference
		final String addTextProperty = System.getProperty( "xml.addemptytextnode" );
		if( addTextProperty != null )
		{
			return Boolean.valueOf( addTextProperty ).booleanValue();
		}
		
		if( contextInfo != null )
		{
			Object attribute = contextInfo.get( OVERRIDE_ADD_TEXT_NODES );
			if( attribute instanceof Boolean )
			{
				return ((Boolean)attribute).booleanValue();
			}
		}
		
		return false;
	}

    /**
     * Will mark an {@link MessageFieldNode} as nested and not attempt to expand.
     *
     * @return
     */
    private static Visitor<MessageFieldNode> X_markAsNested() {
        return new Visitor<MessageFieldNode>() {
                @Override
                public void visit(MessageFieldNode node) {
                    node.setExpression("##nestedXMLContent##", node.getType());
                }
            };
    }

    /**
     * A null meta type is treated as an element, and xml.* types are returned as they stand. Any
     * other value is looked up as a definition in the named schema and resolved recursively
     * through its meta type. An unknown ID becomes xml.Element. A lookup failure is logged and the
     * unresolved value returned, which then matches no known type.
     */
    private static String X_processMetaType(String metaInfo, String schemaName) {
		if (metaInfo == null) {
			return "xml.Element";
		}
		if (isXMLNode(metaInfo)) {
			return metaInfo;
		}

        try {
        	Definition def = null;
            Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
            if (schema != null) {
            	def = schema.getDefinitions().getChildByIDThenByName(metaInfo);
            }
            if (def != null) {
                return X_processMetaType(def.getMetaType(), schemaName);
            } else {
                metaInfo = "xml.Element";
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(XMLFieldExpander.class.getName()).log(Level.INFO, e, null);
        }
        return metaInfo;
    }

	private static boolean X_startsWith(String value, String token) {
		if (value != null && value.startsWith(token)) {
			return true;
		}
		return false;
	}

    /**
     * Returns a visitor that does the given action on all display children that are expanded.
     * Recurses down any unexpanded display children until it finds an expanded child and does
     * the action on that.
     *
     * @return visitable  the action to invoke
     */
    private static Visitor<MessageFieldNode> X_withExpandedChildren(final Visitor<MessageFieldNode> action) {
        return new Visitor<MessageFieldNode>() {
            @Override
			public void visit(MessageFieldNode node) {
                // Recursion stops at the first expanded descendant on each branch; the action is
                // applied to it, not to its children.
                for (MessageFieldNode child : node.getChildren()) {
                    if (MessageFieldNodes.isExpanded(child)) {
                        action.visit(child);
                    }
                    else {
                        visit(child);
                    }
                }
            }
        };
    }
	private static void X_writeDocType(MessageFieldNode node, boolean getValue, Writer buffer) throws IOException {
        if (StringUtils.isNotEmpty(node.getName())) {
            String value = X_getValueNotEmpty(node, getValue);
            if (StringUtils.isNotEmpty(value)) {
                buffer.append("<!DOCTYPE ").append(node.getName());
                buffer.append(" ").append(value).append(">");
            }
        }
    }

	private final boolean m_coalescing;

	private final String m_format;

	private final boolean m_normalise;

	private final String m_rootID;
	private final String m_schemaName;
	private final boolean m_sendNullValues;
	private final boolean m_xmlSpaceDefault;

	public XMLFieldExpander(String schema, String root, String format, boolean normalise, boolean sendNullValues, boolean coalescing, boolean xmlSpace) {
		this(createProperties(schema, root, format, normalise, sendNullValues, coalescing, xmlSpace));
	}

	private static FieldExpanderProperties createProperties(String schema, String root, String format, boolean normalise,
			boolean sendNullValues, boolean coalescing, boolean xmlSpace) {
		FieldExpanderProperties properties = new FieldExpanderProperties(null, "XML_EXPANDER");
		properties.setSchemaName(schema);
		properties.setRoot(root);
		properties.put(XML_FORMAT_PREF, format);
		properties.put(XML_NORMAL_PREF, Boolean.toString(normalise));
		properties.put(XML_NULL_PREF, Boolean.toString(sendNullValues));
		properties.put(XML_CDATA_TO_TEXT_PREF, Boolean.toString(coalescing));
		properties.put(XML_SPACE_PREF, Boolean.toString(xmlSpace));
		properties.put(XML_DEC_PREF, Boolean.toString(true));
		return properties;
	}

	public XMLFieldExpander(FieldExpanderProperties properties) {
		super(properties);
		// A missing schema name falls back to the generic XML schema type name.
		m_schemaName = X_defaultSchemaName(properties.getSchemaName());
		m_rootID = properties.getRoot();
		m_format = properties.get(XML_FORMAT_PREF);
		m_normalise = Boolean.valueOf(properties.get(XML_NORMAL_PREF));
		m_sendNullValues = XMLFieldExpander.isNullValues(properties);
		m_coalescing = Boolean.valueOf(properties.get(XML_CDATA_TO_TEXT_PREF));
		m_xmlSpaceDefault = Boolean.valueOf(properties.get(XML_SPACE_PREF));
	}

	@Override
	protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings settings) {
		// include the schemaxsi:* attributes at collapse time.
		MessageActionProcessor.addAllXSIAttributes(settings.getInclusion(), node, settings.isGetValue());

		// Nested expansions are either collapsed in place or replaced by a marker before this
		// node's own children are written, so their collapsed text is what gets serialised.
		X_withExpandedChildren(X_getActionToApply(settings.isProcessNodes(), settings.isGetValue(), settings.isProcessNestedExpansions())).visit(node);
		StringWriter writer = new StringWriter();
		if (!X_collapseNode(writer, node, settings)) {
			return fail();
		}

        String value = writer.toString();
        writer = null;
        if (settings.isGetValue() || settings.isProcessNodes()) {
            try {
                // Formatting and the single-line/normalise options are applied only when
                // collapsing real values or processing nodes; a DataFormatException leaves the raw
                // concatenated XML as the result.
                value = XMLUtils.formatContents(value, X_isCondensed(), X_getEncodingProperty(), X_isXmlDeclationRequired()).trim();
                if (!m_normalise) {
                    value = XMLUtils.splitForm(value);
                }
            } catch (DataFormatException err) {
            }
        }
        return success(value);
	}

	public boolean collapseXMLNode(MessageFieldNode node, Writer buffer, boolean processNodes, boolean getValue) throws IOException {
	    return collapseXMLNode(node, buffer, new FixedCollapseSettings(processNodes, getValue, false, false));
	}

    /**
     * collapseXMLNode - Collapses fields if action present and writes to <i>buffer</i>.
     * <p>
     * This method required that the buffer is reset after use to prevent future reuse
     * <p>
     * <p>
     * <b>Be Warned the buffer belongs to the called and can be dissolved or reused on the next call</b>
     * </p>
     *
     * @param node - The node that is to be collapsed.
     * @param buffer - the buffer the XML is written to
     * @param settings - Settings for the collapse.
     * @return boolean, true if successful
     */
	public boolean collapseXMLNode(MessageFieldNode node, Writer buffer, CollapseSettings settings) throws IOException {

        String metaType = X_processMetaType(node.getMetaType(), node.getSchemaName());
        final boolean getValue = settings.isGetValue();

        if ("xml.Element".equals(metaType)) {

            // ignore this element if we are not sending null values
			// and the element doesn't contain any characters
            boolean contentExists = X_sendNull(getValue) || X_hasNonNullChildren(node, settings);
            // With null sending off, an element whose subtree yields only null text, attributes or
            // comments is dropped entirely; a root element is still written as an empty
            // self-closed tag so the document keeps a root.
            if (!contentExists) {
                if (MessageFieldNodes.isRoot(node)) {
                    if (StringUtils.isNotEmpty(node.getName())) {
                    	buffer.append(new StringBuilder("<").append(node.getName()).append("/>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                return true;
            } else {
            	// The resolved meta type is written back so later passes over this node see a
            	// plain xml.* type rather than a schema definition ID.
            	node.setMetaType(metaType);
            	return X_collapseXMLElementNode(node, buffer, settings);
            }
    	} else if ("xml.Comment".equals(metaType)) {

    		return X_collapseXMLCommentNode(node, buffer, getValue);

    	} else if ("xml.Text".equals(metaType)) {

    		return X_collapseXMLTextNode(node, buffer, X_getValueNotEmpty(node, getValue));
    	} else if ("xml.CData".equals(metaType)) {
            if (m_coalescing) {
                return X_collapseXMLTextNode( node, buffer, X_getValueNotEmpty(node, getValue));
            }
            else {
                return X_collapseXMLCDataNode(node, buffer, X_getValueNotEmpty(node, getValue));
            }
    	} else if ("xml.Processing Instruction".equals(metaType)) {

    		return X_collapseXMLProcessingInstructionNode(node, buffer, getValue);

    	} else if ("xml.Fragment".equals(metaType)) {

    		return X_collapseXMLFragment(node, buffer, X_getValueNotEmpty(node, getValue));

    	} else {

    		if (metaType != null) {
				LoggerFactory.getLogger(XMLFieldExpander.class.getName()).log(Level.ERROR, "Unknown Metatype: " + metaType); //$NON-NLS-1$
    		}

            // the caller will do the original non-copy error handling
    		return false;
        }
	}

	@Override
	protected void doExpandField( MessageFieldNode node, ExpandSettings settings ) throws Exception  {

	    SchemaProvider provider = getProperties().getSchemaProvider();
		Schema schema = provider.getSchema( m_schemaName );
		SchemaSource source = provider.getSourceBySchema( m_schemaName );

		SchemaType schemaType = null;
		if( source != null ) {
		    schemaType = source.getType();
		}

		EmptyTextNodeStrategy strategy = X_getEmptyTextNodeStrategy(settings, settings.getMessageFieldNodeSettings(), schemaType, schema);

		String value = node.getExpression();
		if( StringUtils.isNotEmpty( value ) )
		{

			// fix for HTML entities
			if(value.indexOf("&lt;") == 0 ) //$NON-NLS-1$
			{
				value = XMLFieldExpanderUtils.replaceHTMLCharacterEntities( value );
			}

			// The declaration, format and encoding seen in the input are stored on the properties
			// so that a later collapse reproduces them; the encoding defaults to UTF-8 when none
			// is declared.
			boolean xmlDecl = (value.indexOf("<?xml") != -1); //$NON-NLS-1$
			boolean multiLine = (value.indexOf('\n') != -1);

            String formatPref;

			if (multiLine ) {
                formatPref = XML_MULTI_LINE;
			} else {
                formatPref = XML_SINGLE_LINE;
			}

			// A one-element array lets the extractor report back whether it found null markers;
			// the null-values preference is only ever switched on here, never off.
			boolean[] sendNull = new boolean[1];
            XMLFieldExtractor extractor = new XMLFieldExtractor( schema, value, node, node.getValidateEnabledDefault(), settings.isSetValue(), strategy, m_coalescing, m_xmlSpaceDefault, sendNull );
            extractor.process();			// Wait for xml field extractor to finish processing

			if (extractor.getError() != null) {
				throw new Exception( extractor.getError());
			}

			MessageFieldNode returnNode = extractor.getRootNode();
			FieldExpanderProperties properties = getProperties();
			// update the properties on the FieldExpander with assumed defaults...
			String encoding = XMLUtils.getEncoding(value);
			if (encoding == null) {
				encoding = DEFAULT_ENCODING;
			}
			properties.put(XML_MULTI_LINE, formatPref);
			properties.put(XML_ENCODING_PREF, encoding);
			properties.put(XML_DEC_PREF, Boolean.toString(xmlDecl));
			properties.put(XML_FORMAT_PREF, formatPref);
			if (sendNull[0]) {
				properties.put(XML_NULL_PREF, Boolean.toString(sendNull[0]));
			}

			// add the full structure under the value node.
			node.addChild( returnNode );
		}
		else
		{
			createDefaultStructure( node, settings, schema );
		}

        // apply the field actions (inline)
		if (settings.isProcessNodes()) {
            // now inject all inlined field actions back into the message field node structure
            XMLFieldActionInliner.inline(node, settings.getDataStore());
		}
	}

	/**
	 * Method to create the StructureNode display data structure for the given message and message root
	 * @param node The message node being created.
	 * @param settings
	 * @throws Exception
	 */
	private void createDefaultStructure( MessageFieldNode node, ExpandSettings settings, Schema schema) throws Exception {

			// With no schema, or no roots in the schema, nothing is built. Otherwise the configured root ID is
			// used, falling back to the first root when that ID is absent.
			if (schema == null || schema.getRoots().getChildrenRO().size() == 0) {
				LoggerFactory.getLogger(XMLFieldExpander.class.getName()).log(Level.INFO, null);
				return;
			} else {
				Root root = (Root) ((MapChildren) schema.getRoots()).getChild(m_rootID);
				if (root == null) {
					root = schema.getRoots().getChild(0);
				}
				// now add the child to the message node.
				addChild(node, schema, root, settings.getMessageFieldNodeSettings(), settings.getContextInfo() );
			}
	}

	private void X_addAttribute(Writer buffer, String name, String value) throws IOException {

		//append the attribute name
		buffer.append(new StringBuilder(" ").append(name).append("=\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		//append the attribute value
		if (value != null) {
			value = XMLUtils.escapeXML(value, false, true);
			buffer.append(value);
		}
		buffer.append("\""); //$NON-NLS-1$
	}

	/**
	 * Collapses the given fields node to XML.
	 * @param writer  the writer to store the XML in
	 * @param node  the parent node
	 * @return boolean, true if successful
	 */
	private boolean X_collapseNode(Writer writer, MessageFieldNode node, CollapseSettings settings) {

		try {
			// Children are removed after a successful collapse; if any child fails, false is
			// returned before removal, so the tree is left unchanged.
			if (node.getChildCount() > 0) {
				for (int i = 0; i < node.getChildCount(); i++) {
					// collapse the node down to xml via the collapseXMLNode method
					if (!collapseXMLNode(node.getChild(i), writer, settings )) {
						return false;
					}
				}

				node.removeAllChildren();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}

		// A parentless node is attached to a temporary parent that carries the same schema name,
		// so it always has a parent afterwards.
		if (node.getParent() == null) {
			// This is a stack created by create stack to turn into an unnamed root thus not in a parentless hierachy ..
			MessageFieldNode tmpParent = MessageFieldNodes.create();
			tmpParent.setSchemaName(node.getSchemaName());
			tmpParent.addChild(node);
		}

		return true;
	}

	private boolean X_collapseXMLCommentNode(MessageFieldNode node, Writer buffer, boolean getValue) throws IOException {
        String value = X_getValue(node, getValue);

        if (X_sendNull(getValue) || value != null) {
            buffer.append("<!--"); //$NON-NLS-1$

            if (value != null) {
                buffer.append(value);
            }

            buffer.append("-->"); //$NON-NLS-1$
        }

        return true;
    }

    private boolean X_collapseXMLElementNode(MessageFieldNode node, Writer buffer, CollapseSettings settings) throws IOException {

		MessageFieldNode child;

		boolean close = true;

		if (StringUtils.isNotEmpty(node.getName())) {
            close = X_writeElementNodeStart(node, buffer, settings.isGetValue());
		}
		// Attributes were already written into the start tag, so they are skipped here; all
		// children are removed once written.
		if (node.getChildCount() > 0) {
			for (Iterator<MessageFieldNode> childIter = node.getChildren().iterator(); childIter.hasNext();) {
				child = childIter.next();
                String childMetaType = X_processMetaType(child.getMetaType(), child.getSchemaName());
				if ("xml.Attribute".equals(childMetaType)) {
					continue; // do nothing
                }
				if (!collapseXMLNode(child, buffer, settings)) {
					return false;
                }
			}

			node.removeAllChildren();
		}

		// No closing tag is written when the start tag was self-closed, because it returned false.
		if (StringUtils.isNotEmpty(node.getName()) && close) {
			buffer.append(new StringBuilder("</").append(node.getName()).append(">").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return true;
	}

	private String X_getEncodingProperty() {
		return getProperties().get(XML_ENCODING_PREF);
	}

	private boolean X_isCondensed() {
		return XML_SINGLE_LINE.equals(m_format);
	}

	private Boolean X_isXmlDeclationRequired() {
		return Boolean.valueOf(getProperties().get(XML_DEC_PREF));
	}

    /**
     * When collapsing values, a text child whose value is null counts as nil. When collapsing
     * expressions, a text child whose primary action is a null-equality or null-value action
     * counts as nil.
     */
    private boolean X_isXsiNil(MessageFieldNode xsiNil, boolean getValue, MessageFieldNode child, String childMetaType) {
        if (xsiNil == null && "xml.Text".equals(childMetaType)) {
            if (getValue) {
                // Are we null
                if (X_getValue(child, true) == null) {
                    return true;
                }
            } else if (child.getPrimaryAction() instanceof IsNullEqualityAction
                    || child.getPrimaryAction() instanceof NullValueAction) {
                return true;
            }
        }

        return false;
    }

    private boolean X_writeElementNodeStart(MessageFieldNode node, Writer buffer, boolean getValue) throws IOException {
        // A doc type that is the first child is written before the start tag and detached so the
        // attribute and content loop never sees it.
        if (node.getChildCount() > 0) {
            MessageFieldNode firstChild = node.getChild(0);
            if ("xml.Doc Type".equals(firstChild.getMetaType())) { //$NON-NLS-1$
                // write the doc type ahead of the element
                X_writeDocType(firstChild, getValue, buffer);
                firstChild.remove();
            }

        }

		buffer.append(new StringBuilder("<").append(node.getName()).toString()); //$NON-NLS-1$

        MessageFieldNode xsiNil = null;
        Map<String, String> namespaces = new HashMap<>();
        Set<String> prefixes = new HashSet<>();
        // Every prefix already used by the element or its attributes is collected so that a
        // generated xsi prefix cannot clash with any of them.
        prefixes.add(QNameUtils.getElementPrefix(node.getName()));

        boolean hasChildren = false;
        // write out the attributes
		for (Iterator<MessageFieldNode> it = node.getChildren().iterator(); it.hasNext();) {
			MessageFieldNode child = it.next();
			String childName = null;

			// if the metatype is an attribute, write it
            String childMetaType = X_processMetaType(child.getMetaType(), child.getSchemaName());
			if ("xml.Attribute".equals(childMetaType)) {
				childName = child.getName();
				if (StringUtils.isNotEmpty(childName)) {
                    String value = X_getValue(child, getValue);
                    // if the value is null and sendNullValues is false, don't include
                    // the attribute
                    if (X_sendNull(getValue) || value != null) {
					X_addAttribute(buffer, childName, value);
                        if (childName.startsWith("xmlns")) { //$NON-NLS-1$
                            // Maps namespace URI to declared prefix, so an existing declaration of
                            // the schema-instance namespace is reused for xsi:nil.
                            namespaces.put(value, QNameUtils.getNamespacePrefix(childName));
                        }
                        prefixes.add(QNameUtils.getElementPrefix(childName));
                    }
                }
            } else if (childMetaType != null) {
                // Only the first null text child becomes the xsi:nil marker; it is skipped here
                // and does not count as content.
                if (X_isXsiNil(xsiNil, getValue, child, childMetaType)) {
                    xsiNil = child;
                    continue;
                }
                hasChildren = true;
			}
		}

        // With no content and no xsi:nil the element self-closes and false tells the caller not to
        // write a closing tag. With xsi:nil the tag is opened normally, and the nil text node is
        // detached.
        if (!hasChildren && !X_writeXsiNil(buffer, xsiNil, namespaces, prefixes)) {
            buffer.append("/>"); //$NON-NLS-1$
            return false;
		}

		buffer.append(">"); //$NON-NLS-1$
        return true;
	}

    private boolean X_writeXsiNil(Writer buffer, MessageFieldNode xsiNil, Map<String, String> namespaces, Set<String> prefixes) throws IOException {
        if (xsiNil != null) {
            xsiNil.remove();

            // When no prefix is declared for the schema-instance namespace, a unique one based on
            // "xsi" is generated and declared on this element before nil="true" is written.
            String prefix = namespaces.get(NAMESPACE_XML_SCHEMA_INSTANCE);
            if (prefix == null) {
                // lets find a free prefix for xsi we can use if no existing alternate XSI has been defined
                prefix = GeneralUtils.uniqueId("xsi", prefixes); //$NON-NLS-1$
                X_addAttribute(buffer, new StringBuilder("xmlns:").append(prefix).toString(), NAMESPACE_XML_SCHEMA_INSTANCE); //$NON-NLS-1$
            }

            X_addAttribute(buffer, new StringBuilder(String.valueOf(prefix)).append(":nil").toString(), "true"); //$NON-NLS-1$ //$NON-NLS-2$

            return true;
        }

        return false;
    }


    /**
     * Nulls are suppressed only when collapsing actual values with null sending off; when
     * collapsing field expressions, null placeholders are always emitted.
     */
    private boolean X_sendNull(final boolean getValue) {

        if (getValue && !m_sendNullValues) {
            return false;
        } else {
            return true;
        }

    }

	@Override
    public boolean isCollapsibleOnSerialisation(MessageFieldNode node, FieldAction fieldAction, FieldAction sympathicCopy) {
		if ("xml.Text".equals(node.getMetaType())) {
			String value = X_getValue(fieldAction);

			// An empty tag expression of the same outer type as the node's primary action is not
			// collapsed on serialisation.
			if (node.getPrimaryActionCategory().getOuterType() == fieldAction.getOuterType() && "".equals(value)) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	public static boolean isElement( Definition definition )
	{
		if( definition == null )
		{
			return false;
		}
		else
		{
			return "xml.Element".equals( definition.getMetaType() );
		}
	}

	public static String getNamespaceUri( final String prefix, final String value ) {
		// An empty value with no prefix means the default namespace is undeclared, so null is
		// returned; for example (null, "") gives null, while ("p", "") gives "".
		return prefix == null && value != null && value.length() == 0 ? null : value;
	}

	public static String getNamespaceUri( final String prefix, final MessageFieldNode node ) {
		return getNamespaceUri( prefix, MessageFieldNodes.getPreciseExpression( node ) );
	}

    /**
     * Is this from the XML schema or is it an extension .. PI
     */
	public static boolean isXMLNode( String metaType )
	{
		if( metaType == null ) 	{ return false; }
		if( metaType.startsWith( "xml." ) ) 	{ return true; }
		return false;
	}

    /**
     * Is this from the XML schema or is it an extension .. PI
     */
	public static boolean isXMLNode( MessageFieldNode node )
	{
		// A node without a schema name or meta type is never an XML node; short names such as
		// "Element" count, as well as xml.* types.
		if (node.getSchemaName() == null || node.getSchemaName().length() <= 0) {
			return false;
		}
		if (node.getMetaType() == null || node.getMetaType().length() <= 0) {
			return false;
		}
		String metaInfo = SchemaNodeUtils.convertMetaType(node);

		if ( metaInfo != null && (metaInfo.startsWith( "xml." ) || //$NON-NLS-1$
			 metaInfo.equals("Attribute") || metaInfo.equals("Element") || //$NON-NLS-1$ //$NON-NLS-2$
			 metaInfo.equals("Text") || metaInfo.equals("Comment") || //$NON-NLS-1$ //$NON-NLS-2$
			 metaInfo.equals("Processing Instruction"))) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	private static String X_getValue(FieldAction action) {
		if (action instanceof TagExpressionAction) {
			return ((TagExpressionAction) action).getExpression();
		}
		return null;
	}

    public static boolean isXmlFieldExpander( FieldExpanderProperties s )
    {
        if( s != null && "XML_EXPANDER".equals( s.getId() ) ) {
            return true;
        }
        return false;
    }

    public static boolean isNullValues( FieldExpanderProperties s ) {
        // True only for properties with the XML_EXPANDER ID whose null-values preference is set;
        // it defaults to false.
        if( isXmlFieldExpander( s ) && s.get( XML_NULL_PREF, false ) ) {
            return true;
        }
        return false;
    }

}
