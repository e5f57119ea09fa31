/*
 * Validates a field's XML content against schemas and records COMPILE, PASS or WARNING results in
 * the result collection it is given. process first finds the text to check: either a collapsed
 * copy of an expanded message node or the raw VALUE attribute. It skips or delegates message, byte
 * array, object and non-XML formatted inputs, then branches on the configured source and schema
 * type to a WSDL, XSD or DTD path. Each path reports parser problems through an
 * ActionErrorHandler, and that handler's error flag decides whether a PASS result naming the
 * schema URIs follows. The source, schema type and ordered schema source ids make up the
 * configuration, which cloneAction, saveState, restoreState, equals and hashCode all carry.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageTreeSchemaDecorator;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps one SAX parser factory for its lifetime and reuses it for every XSD
 * validation it runs; WSDL and DTD validation build their own factories per call.
 */
public class SchemaAction extends ValidateFieldAction {

	private static final String SOURCE = "source"; //$NON-NLS-1$
	private static final String SCHEMA_NAMES = "schemaNames"; //$NON-NLS-1$

	private static final String SCHEMA_TYPE = "schemaType"; //$NON-NLS-1$
	/**
	 * These are JAXP property names. processXSD must set the language property to W3C_XML_SCHEMA
	 * before it passes schema URIs through the source property.
	 */
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage"; //$NON-NLS-1$
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";  //$NON-NLS-1$
	/**
	 * ensureXMLDeclaration prepends this when the input has no declaration, so that a DOCTYPE can
	 * be placed after it.
	 */
	private static final String DEFAULT_XML_HEADER = "<?xml version=\"1.0\"?>";  //$NON-NLS-1$

	/**
	 * isIgnoredMessage drops parser messages that begin with any of these prefixes, so neither
	 * handler reports them or sets its error flag.
	 */
	private static final List<String> IGNORED_MESSAGE_PREFIXES = Collections.unmodifiableList( Arrays.asList( "sch-props-correct" ) );

	/**
	 * Names where schemas come from. FROM_DOCUMENT validates against whatever the document itself
	 * references; SPECIFIED uses the configured source ids. Each constant supplies its string form
	 * through representations. Only FROM_DOCUMENT overrides toString with a localized label;
	 * SPECIFIED keeps the default enum name.
	 */
	public static enum SchemaActionSource implements Config.MigrateToEnum {
		FROM_DOCUMENT {
			@Override
			public Collection<String> representations() {
				return Collections.singleton("fromDocument"); //$NON-NLS-1$
			}
			
			@Override
			public String toString() {
				return GHMessages.SchemaAction_SchemaSourceType_Document;
			}
		},
		SPECIFIED {
			@Override
			public Collection<String> representations() {
				return Collections.singleton("specified"); //$NON-NLS-1$
			}
		};
	}
	
	/**
	 * The WSDL handler reads this property URI from the validator during error callbacks to get
	 * the DOM node being validated, and turns that node into a slash-separated location.
	 */
	static String VALIDATOR_PROPERTY_CURRENT_ELEMENT = "http://apache.org/xml/properties/dom/current-element-node"; //$NON-NLS-1$
	private SchemaActionSource m_source = SchemaActionSource.FROM_DOCUMENT;
	/**
	 * The set is ordered and holds no duplicates. Order matters: WSDL and DTD validation use only
	 * the first resolved URI, and equals compares ids position by position.
	 */
	private final Set<String> m_specifiedSourceIds = new LinkedHashSet<String>();
	/**
	 * The factory is namespace aware and validating, so once processXSD sets the schema language
	 * the parser checks documents against XML Schema.
	 */
	private final SAXParserFactory m_namespaceAwareFactory;
	/**
	 * Defaults to XSD and is consulted only when the source is SPECIFIED.
	 */
	private SchemaType m_specifiedSchemaType = XMLSchemaSourceConstants.XSD_SCHEMA;

    public static final String NAME = GHMessages.ValidateAction_schema;
  
    public SchemaAction() {
		m_namespaceAwareFactory = SAXParserFactory.newInstance();		
		m_namespaceAwareFactory.setNamespaceAware(true);
		m_namespaceAwareFactory.setValidating(true);	
	}	
    
	/**
	 * Set the schema type to use
	 * 
	 * @param type the schema type
	 */
	public void setSchemaType(SchemaType type) {
		this.m_specifiedSchemaType = type;
	}
	
	public SchemaType getSchemaType() {
		return m_specifiedSchemaType;
	}
	
	public SchemaActionSource getSource() {
		return this.m_source;
	}
	
	public void setSource(SchemaActionSource source) {
		this.m_source = source;
	}
	
	/**
	 * Returns a fresh array in insertion order, so callers can change it without touching the set.
	 */
	public String[] getSpecifiedSchemaSourceIds() {
		return this.m_specifiedSourceIds.toArray(new String[this.m_specifiedSourceIds.size()]);
	}
	
	/**
	 * Replaces the whole set. Duplicates in the argument collapse to one entry that keeps its
	 * first position.
	 */
	public void setSpecifiedSchemaSourceIds(String[] sourceIds) {
		this.m_specifiedSourceIds.clear();
		this.m_specifiedSourceIds.addAll(Arrays.asList(sourceIds));
	}
	
	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return 4;
	}

	/**
	 * Message, byte array and object types are never validated here; they get at most a COMPILE
	 * note naming the type, with the native type in brackets when the names differ. For example, a
	 * type named Order whose native type is String gives "Order (String)". Otherwise the XML text
	 * is obtained and non-XML message inputs go to MessageTreeSchemaDecorator. All other inputs go
	 * through the schema-type branch. Exceptions become WARNING results and are not propagated.
	 */
	@Override
	public void process(final FieldActionProcessingContext context, ActionResultCollection resultSet, final FieldActionObject sourceObject, final FieldActionObject inputObject) {		
		// CORE_TYPE is preferred and TYPE is the fallback; one of the two must be set.
		Type type = (Type)inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
		if (type == null) {
			type = (Type)inputObject.getAttribute(FieldActionObjectAttribute.TYPE);
		}
		if (type.isMessage() || type.getType() == NativeTypes.BYTE_ARRAY.getType() || type.getType() == NativeTypes.OBJECT.getType()) {	
			if (resultSet.isStatusSupportted( ResultLevel.COMPILE)) {			
				Type primType = TypeManager.INSTANCE.getNativeType(type);
				String name = type.getName();
				if (!primType.getName().equals(type.getName())) {
					name += " (" + primType.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.COMPILE,
						MessageFormat.format(GHMessages.SchemaAction_notAppliedValidation, name)));
			}				
			return;
		}
		
		// A CORE_TYPE means the node is expanded, so its XML is rebuilt by collapsing a copy.
		// Otherwise the VALUE attribute is used when it is a String; a non-String value leaves the
		// empty string.
		String inputXML = ""; //$NON-NLS-1$
		if (inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE) != null) {
			inputXML = getCollapsedFieldValue(inputObject, sourceObject);
		} else {
			try {
				inputXML = (String) inputObject.getAttribute(FieldActionObjectAttribute.VALUE);
			} catch (ClassCastException e) {
			
			}
		}
		// Both objects are cast to MessageFieldNode here, so callers must pass message field
		// nodes.
		MessageFieldNode input = (MessageFieldNode) inputObject;
		MessageFieldNode source = (MessageFieldNode) sourceObject;
		String inputFormatter = input.getNodeFormatter();
		String sourceFormatter = source.getNodeFormatter();
		// For message-typed sources, an input with its own formatter continues only when the
		// source formatter is XML or doc_lit. Otherwise MessageTreeSchemaDecorator checks the
		// tree, and every failing node is reported from the root down with an empty path prefix.
		// Without an input formatter, non-XML sources return with no result at all.
		if(source.getType().getType() == NativeTypes.MESSAGE.getType()) {
			if (inputFormatter != null) {
				if (sourceFormatter.equals("XML") || sourceFormatter.equals("doc_lit")) {
					// We should continue.
				} else {
					MessageTreeSchemaDecorator.validate(input, null);
					if (!input.isMatchesSchema()) {
						reportAllSchemaErrors(input, resultSet, sourceObject, inputObject, ""); 
					}
					return;
				}
			} else if (sourceFormatter.equals("XML") || sourceFormatter.equals("doc_lit")) {
				// We should continue. 
			} else {
				return;
			}
		}
		try {
			String schemas[];
			ActionErrorHandler eh;
			// SPECIFIED resolves the configured ids to absolute URIs and then dispatches on schema
			// type. An unrecognised type yields a WARNING and no PASS.
			if (getSource().equals(SchemaActionSource.SPECIFIED)) {
				schemas = getStringUrisOfSpecifiedSchemas(this.m_specifiedSourceIds, context.getTagDataStore());
				
				if (XMLSchemaSourceConstants.WSDL_SCHEMA.equals(getSchemaType())) {
					// The WSDL path returns its own handler subclass, which reports element paths
					// instead of line numbers.
					eh = processWSDL(inputXML, resultSet, source, input, schemas, context.getTagDataStore());
				} else if (XMLSchemaSourceConstants.XSD_SCHEMA.equals(getSchemaType())) {
					eh = new ActionErrorHandler(inputXML, resultSet, sourceObject, inputObject);
					processXSD(inputXML, resultSet, sourceObject, inputObject, schemas, eh);
				} else if (XMLSchemaSourceConstants.DTD_SCHEMA.equals(getSchemaType())) {
					eh = new ActionErrorHandler(inputXML, resultSet, sourceObject, inputObject);
					processDTD(inputXML, resultSet, sourceObject, inputObject, context, eh);
				} else {
					if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
						resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING,
								GHMessages.SchemaAction_selectUnrecognizeType));
					}
					return;
				}
				
			} else {
				// FROM_DOCUMENT passes an empty schema array, so processXSD sets no schema source
				// and the parser uses what the document itself references.
				schemas = new String[0];
				eh = new ActionErrorHandler(inputXML, resultSet, sourceObject, inputObject);
				processXSD(inputXML, resultSet, sourceObject, inputObject, schemas, eh);
			}
			
			// A PASS is added only if no handler callback set the error flag. With one URI, the
			// URI is appended to the single-schema text. With several, they are joined with a
			// comma and space, so a.xsd and b.xsd give the plural text followed by "a.xsd, b.xsd".
			// With none, the generic success text is used.
			if (!eh.isError() && resultSet.isStatusSupportted(ResultLevel.PASS)) {
				String msg;
				if (schemas.length == 1) {
					msg = GHMessages.SchemaAction_schemaIs1 + schemas[0];
				} else if (schemas.length > 1) {
					StringBuilder sb = new StringBuilder(GHMessages.SchemaAction_schemaIs2);
					sb.append(schemas[0]);
					
					for (int i=1; i<schemas.length; i++) {
						sb.append(", ");
						sb.append(schemas[i]);
					}
					
					msg = sb.toString();
				} else {
					msg = GHMessages.SchemaAction_validSuccess;
				}
				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.PASS, msg));
			}
		} catch(IllegalArgumentException ex) {
			// IllegalArgumentException is reported with the parse-error text and any other
			// exception with the general error text, in both cases only when WARNING results are
			// supported.
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseError, ex.getMessage())));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_errorMsg, ex.getMessage())));
			}
		}		
	}

	/**
	 * Builds a validator from the schemas embedded in the first specified WSDL, so at least one
	 * resolved URI is required. It then parses the input into a DOM and validates only its first
	 * body element: the payload inside a SOAP Envelope's Body, or the first child element of any
	 * other root. A WSDL that cannot be read is wrapped in GHException naming its URI. The
	 * returned handler's flag tells process whether to add a PASS.
	 */
	private ActionErrorHandler processWSDL(final String inputXML,
			final ActionResultCollection resultSet, 
			final MessageFieldNode sourceObject, 
			final MessageFieldNode inputObject, 
			final String[] schemas,
			TagDataStore tagDataStore) throws Exception {
		
		Validator v;
		try {
			v = newValidator(schemas[0]);
		} catch (IOException e1) {
			throw new GHException(MessageFormat.format(GHMessages.SchemaAction_failedToLoadSchema, schemas[0], e1), e1);
		}

		// This subclass overrides error so that each problem is attached to the matching node of
		// the message tree, located through the validator's current DOM element. Warnings still
		// use the inherited reporting. fatalError reaches this override, because the base
		// fatalError calls error.
		ActionErrorHandler eh = new ActionErrorHandler(inputXML, resultSet, sourceObject, inputObject) {                        
			@Override
			public void error(SAXParseException e) {
				if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
					Object element;
					try {
						element = v.getProperty(VALIDATOR_PROPERTY_CURRENT_ELEMENT);
						String path = getPath((Node) element);
						MessageFieldNode inputCopy = inputObject.cloneNode();
						// For an expanded input, the locus is found by walking from its first
						// child along the DOM path; otherwise a clone of the input node serves as
						// the locus.
						MessageFieldNode locus = inputObject.isExpanded() ? 
								getNodeForPath((MessageFieldNode) inputObject.getChild(0), (Node) element) : inputCopy;
						if(!isIgnoredMessage(e.getMessage())) {
							resultSet.add( 
								new ActionResultImpl(locus, locus, SchemaAction.this, 
									ResultLevel.WARNING, 
									MessageFormat.format(GHMessages.SchemaAction_WSDLValidationFailed, path, e.getMessage())));
							setError(true);
						}
					} catch (SAXException e1) {
						// A failure to read the validator property is rethrown unchecked out of
						// the callback.
						throw new RuntimeException(e1);
					}
				}
			}

			// Walks from the element up to, but not including, the document node, inserting each
			// step at the front. A bracketed index appears only from the second same-named sibling
			// on. For example, a root a whose second b child holds c gives /a/b[2]/c. A null
			// element gives null.
			private String getPath(Node element) {
				if (element == null) {
					return null;
				}
				StringBuilder sb = new StringBuilder();
				for (; element != null && element.getNodeType() != Node.DOCUMENT_NODE ; element = element.getParentNode() ) {
					int index = getNodeIndex(element);
					sb.insert(0, '/');
					sb.insert(1, element.getNodeName() + (index > 1 ? "[" + index + "]" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return sb.toString();
			}
		};
		
		v.setErrorHandler(eh);
		
		Document d = newDocumentBuilder().parse(new InputSource(new StringReader(inputXML)));
		Node payload = getFirstBodyElement(d);
		v.validate(new DOMSource(payload));
		
		return eh;
	}
	
	/**
	 * Returns the element's 1-based position among earlier siblings with the same node name. It
	 * walks back through all previous siblings, including text nodes, which never share an
	 * element's name. For siblings x, y, x the last x gets 2.
	 */
	private static int getNodeIndex(Node element) {
		int index = 1;
		for (Node current = element; current.getPreviousSibling() != null; current = current.getPreviousSibling() ) {
			if(element.getNodeName().equals(current.getPreviousSibling().getNodeName())) {
				index++;
			}
		}
		return index;
	}
	


	/**
	 * Maps a DOM element to the tree node at the same position. DOM ancestors are collected up to
	 * the one whose name equals root's first child's name, then each step descends to the
	 * same-named child at the same index. A step whose index exceeds the matching children stays
	 * on the current node, and later steps continue from there.
	 */
	private static MessageFieldNode getNodeForPath( MessageFieldNode root, Node element) {
		Collection<Node> elementPath = getElementPath(((MessageFieldNode)root.getChild(0)).getName(), element);
		MessageFieldNode leaf = root;
		
		for (Node pathElement : elementPath) {
			leaf = getNamedChildAtIndex(leaf, pathElement.getNodeName(), getNodeIndex(pathElement));
		}
		
		return leaf;
	}
	
	/**
	 * Collects the children called name in order and returns the one at the 1-based index. An
	 * index beyond them returns parent itself.
	 */
	private static MessageFieldNode getNamedChildAtIndex( MessageFieldNode parent, String name, int index ) {
		List<MessageFieldNode> namedChildren = new ArrayList<MessageFieldNode>();
		for (MessageFieldNode child : parent.getChildrenRO()) {
			if( child.getName().equals( name)) {
				namedChildren.add( child);
			}
		}
		
		return index > namedChildren.size() ? parent : namedChildren.get( index - 1);
	}

	private static Collection<Node> getElementPath(String name, Node element) {
		return recurseElementPath(name, element, new LinkedList<Node>());
	}
	
	/**
	 * Pushing onto the front leaves the deque ordered from the topmost collected ancestor down to
	 * the element. Climbing stops at the node named name, which is included, or at a node without
	 * a parent. If no ancestor matches, the path runs up to the document node.
	 */
	private static Deque<Node> recurseElementPath(String name, Node element, Deque<Node> elementPath) {
		
		// addFirst
		elementPath.push(element);
		
		return !element.getNodeName().equals(name) && (element.getParentNode() != null )? 
				recurseElementPath(name,element.getParentNode(), elementPath) : elementPath;
	}
	
	/**
	 * Only the document's first element child, the root, is examined. A SOAP 1.1 Envelope root
	 * yields the first element child of its Body; every Body in the envelope namespace is scanned,
	 * so the last one wins. Any other root yields its own first child element. The result is null
	 * for an empty Body, an Envelope without a Body, or a root without child elements.
	 */
	private static Node getFirstBodyElement(Document d) {
		Node rootElement = null;
		NodeList iList = d.getChildNodes();
		int iMax = iList.getLength();
		for (int i = 0; i < iMax; i++) {
			Node iItem = iList.item(i);
			if (Node.ELEMENT_NODE != iItem.getNodeType()) {
				continue;
			}
			if ("http://schemas.xmlsoap.org/soap/envelope/".equals(iItem.getNamespaceURI()) //$NON-NLS-1$
			        && "Envelope".equals(iItem.getLocalName())) { //$NON-NLS-1$
				NodeList jList = iItem.getChildNodes();
				int jMax = jList.getLength();
				for (int j = 0; j < jMax; j++) {
					Node jItem = jList.item(j);
					if (Node.ELEMENT_NODE != jItem.getNodeType()
							|| !"http://schemas.xmlsoap.org/soap/envelope/".equals(jItem.getNamespaceURI())) { //$NON-NLS-1$
						continue;
					}
					if ("Body".equals(jItem.getLocalName())) { //$NON-NLS-1$
						rootElement = getFirstElement(jItem.getChildNodes());
					}
				}
				break;
			} else {
				rootElement = getFirstElement(iItem.getChildNodes());
				break;
			}
		}
		return rootElement;
	}

	/**
	 * Skips text, comments and other non-element nodes; returns null when there are none.
	 */
	private static Node getFirstElement(NodeList list) {
		int iMax = list.getLength();
		for (int i = 0; i < iMax; i++) {
			Node item = list.item(i);
			if (Node.ELEMENT_NODE == item.getNodeType()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Namespace awareness is required because newValidator finds schemas by namespace and
	 * getFirstBodyElement compares namespace URIs and local names.
	 */
	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// External entities are not resolved while reading documents
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		return dbf.newDocumentBuilder();
	}

	/**
	 * Parses the WSDL at the URI and wraps every xs:schema element in it, at any depth, as one DOM
	 * source. All of these sources are compiled together into a single Schema, and the validator
	 * comes from that Schema.
	 */
	private static Validator  newValidator(String wsdlUri)  throws IOException, SAXException, ParserConfigurationException {
		final Document d = newDocumentBuilder().parse(wsdlUri);
		NodeList schemaNodes = d.getElementsByTagNameNS( W3C_XML_SCHEMA, "schema"); //$NON-NLS-1$
		
		int nrSchemas = schemaNodes.getLength();
		Source[] schemas = new Source[nrSchemas];
		for( int i=0; i<nrSchemas; i++) {
			schemas[i] = new DOMSource( schemaNodes.item( i));
		}
		
		SchemaFactory schemaFactory = SchemaFactory.newInstance( W3C_XML_SCHEMA);
		Schema schema = schemaFactory.newSchema( schemas);
		return schema.newValidator();
	}
	
	/**
	 * Each call takes a fresh parser from the shared factory and reports every warning and error
	 * through eh. With a null or empty array no schema source is set. A fatal SAXParseException
	 * goes to eh.error only when nothing was recorded yet, so it is not reported twice. A
	 * configuration error becomes a WARNING against the source object. IOException and other
	 * SAXExceptions propagate to process.
	 */
	private void processXSD(String inputXML, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject, Object[] schemas, ActionErrorHandler eh) throws SAXException, IOException {
		try {
			SAXParser parser = m_namespaceAwareFactory.newSAXParser();
			// External entities in the validated document are not resolved
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	
			if(schemas != null && schemas.length > 0)
				parser.setProperty(JAXP_SCHEMA_SOURCE, schemas);
			
			parser.parse(new InputSource(new StringReader(inputXML)), eh);			
		} catch(SAXParseException spe) {
			// this is fatal for the parser; fatalError has normally recorded it already
			if (!eh.isError()) {
				eh.error(spe);
			}
		} catch(ParserConfigurationException ex1) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(sourceObject, sourceObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseConfigError, ex1.getMessage())));
			}
		}
	}

	/**
	 * Walks the tree depth first and adds one WARNING for each node that fails its schema and
	 * carries an error string, with markup tags stripped from that string. A run of consecutive
	 * same-named children is numbered from the second one, starting at 1: children a, a, b, a give
	 * /a, /a[1], /b, /a. A repeat that is not consecutive restarts the count.
	 */
	private void reportAllSchemaErrors(MessageFieldNode node, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject, String path) {
		if (!node.isMatchesSchema() && node.getErrorString() != null) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_errorPath, path + ": ", node.getErrorString().replaceAll("<(.|\n)+?>", "")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
		}
		String lastName = "";
		int index = 0;
		for (MessageFieldNode child : node.getChildren()) {
			String descendentPath = path + "/" + child.getName();
			if (child.getName().equals(lastName)) {
				index++;
				descendentPath += "[" + index + "]";
			} else {
				lastName = child.getName();
				index = 0;
			}
			reportAllSchemaErrors(child, resultSet, sourceObject, inputObject, descendentPath);
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new SchemaAction());
	}
	
	/**
	 * Copies this class's settings after the superclass's. The id array is a fresh copy, so the
	 * target's set is independent of this one.
	 */
	protected SchemaAction copyTo(SchemaAction target) {
		super.copyTo(target);
		
		target.setSpecifiedSchemaSourceIds(getSpecifiedSchemaSourceIds());
		target.setSchemaType(getSchemaType());
		target.setSource( getSource());
		
		return target;
	}

	/**
	 * Writes only into an existing fieldAction child; if that child is absent, these settings are
	 * not saved. Ids are joined with ';', so ids must not contain ';' if they are to survive a
	 * save and restore.
	 */
	@Override
	public void saveState(Config config) {
		super.saveState(config);
		
		Config child = config.getChild("fieldAction"); //$NON-NLS-1$
		if (child != null) {
			child.set(SOURCE, this.m_source);
			child.set(SCHEMA_NAMES, StringUtils.join( this.m_specifiedSourceIds, ';'));
			child.set(SCHEMA_TYPE, getSchemaType() != null ? getSchemaType().text() : null);
		}
	}

	/**
	 * Compares superclass state, then schema type, source and the ids in order. An object that the
	 * superclass finds equal but that is not a SchemaAction falls into the ClassCastException
	 * catch and compares unequal.
	 */
	@Override
	public boolean equals(Object object) {
		if (super.equals(object)) {
			try {
				if (getSchemaType().equals(((SchemaAction) object).getSchemaType())
						&& getSource().equals(((SchemaAction) object).getSource())
						&& getSpecifiedSchemaSourceIds().length == ((SchemaAction) object).getSpecifiedSchemaSourceIds().length) {
					
					for (int i = 0; i < getSpecifiedSchemaSourceIds().length; i++) {
						if (!getSpecifiedSchemaSourceIds()[i].equals(((SchemaAction) object).getSpecifiedSchemaSourceIds()[i])) {
							return false;
						}
					}
					return true;
				}
			} catch(ClassCastException e) {
			}
		}
		
		return false;
	}
	
	/**
	 * Folds schema type, source and each id into the superclass hash with multiplier 37, skipping
	 * a null type or source. Id order affects the result, matching equals.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		if (getSchemaType() != null) {
			result = 37 * result + getSchemaType().hashCode();
		}
		if (getSource() != null) {
			result = 37 * result + getSource().hashCode();
		}
		for (int i = 0; i < getSpecifiedSchemaSourceIds().length; i++) {
			result = 37 * result + getSpecifiedSchemaSourceIds()[i].hashCode();
		}
		return result;
	}

	/**
	 * Missing keys fall back to FROM_DOCUMENT, no ids and the XSD type text. An empty id string
	 * gives an empty array rather than the single empty id that split would return. The schema
	 * type is rebuilt from its saved text.
	 */
	@Override
	public void restoreState(Config config) {
		super.restoreState(config);
		
		Config child = config.getChild("fieldAction"); //$NON-NLS-1$
		if (child != null) {
			this.m_source =  child.getEnum(SchemaActionSource.class, SOURCE, SchemaActionSource.FROM_DOCUMENT); 
			String ids = child.getString(SCHEMA_NAMES, "");
			this.setSpecifiedSchemaSourceIds(StringUtils.isNotEmpty(ids) ? ids.split(";") : new String[0]);
			//set the schema type
			setSchemaType(new SchemaType(child.getString(SCHEMA_TYPE, XMLSchemaSourceConstants.XSD_SCHEMA.text()), null));				
		}
	}
	
	/**
	 * Rebuilds XML text by collapsing a clone of the node's single child under a temporary host.
	 * The host is typed as a message with string core type and xml.Element meta type, and carries
	 * the source's expander properties and the input's formatter, so the original tree is
	 * untouched. It returns null if: there is no core type; the input is not a MessageFieldNode;
	 * the source has no schema name; the node has other than one child; the clone is null; the
	 * collapse leaves no contents; or anything throws.
	 */
	private static String getCollapsedFieldValue(FieldActionObject inputObject, FieldActionObject sourceObject) {
		// Before we get the collapsed value, let's bail out if we can't
		// collapse it for some reason
		if (inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE) == null) {
			return null;
		}

		if (!(inputObject instanceof MessageFieldNode)) {
			return null;
		}

		try {
			FieldExpanderProperties props = (FieldExpanderProperties)sourceObject.getAttribute(FieldActionObjectAttribute.FIELD_EXPANDER_PROPERTIES);

			String schemaName = props != null ? props.getSchemaName() : null;

			// If the schema name is null on the source object then we can't
			// collapse it
			if (schemaName == null) {
				return null;
			}

			MessageFieldNode node = (MessageFieldNode) inputObject;

			// If we've got more than one child then we can't collapse that
			if (node.getChildCount() != 1) {
				return null;
			}

			MessageFieldNode collapseHost = (MessageFieldNode) node.createNewNode();
			collapseHost.setAttribute(FieldActionObjectAttribute.NAME, "xml");
			collapseHost.setAttribute(FieldActionObjectAttribute.TYPE, NativeTypes.MESSAGE.getInstance());
			collapseHost.setAttribute(FieldActionObjectAttribute.CORE_TYPE,
					NativeTypes.STRING.getInstance());
			collapseHost.setAttribute(FieldActionObjectAttribute.META_TYPE, "xml.Element");
			collapseHost.setAttribute(FieldActionObjectAttribute.FIELD_EXPANDER_PROPERTIES, props);
			String formatterID = (String) inputObject.getAttribute(FieldActionObjectAttribute.NODE_FORMATTER);
			collapseHost.setAttribute(FieldActionObjectAttribute.NODE_FORMATTER, formatterID);

			// We need to import a copy of the child node as we don't want
			// the collapse to destroy the original
			MessageFieldNode collapseCopy = ((MessageFieldNode) node.getChild(0)).createCloneObject();

			// The clone might be null
			if (collapseCopy == null) {
				return null;
			}

			collapseCopy.setAttribute(FieldActionObjectAttribute.SCHEMA_NAME,
					schemaName);
			collapseHost.addChild(collapseCopy);

			// Collapse the field
			FieldExpanderUtils.collapseField(collapseHost, new DefaultCollapseSettings(true, false, true, false));

			// Get the result
			Object obj = collapseHost.getAttribute(FieldActionObjectAttribute.NODE_CONTENTS);
			if (obj == null) {
				return null;
			}

			return obj.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With specified schemas, the input is rewritten to declare the first resolved URI as its
	 * external DTD. For example, <order/> becomes <?xml version="1.0"?><!DOCTYPE order SYSTEM
	 * "uri"><order/>. A new validating factory without namespace awareness then parses the result,
	 * and each exception type becomes its own WARNING. Fatal errors have already set the handler's
	 * flag through fatalError before the exception arrives here.
	 */
	private void processDTD(String inputXML,
			ActionResultCollection resultSet, 
			FieldActionObject sourceObject, 
			FieldActionObject inputObject,
			FieldActionProcessingContext context,
			ActionErrorHandler eh) {
		Object[] schemas = getStringUrisOfSpecifiedSchemas(this.m_specifiedSourceIds, context.getTagDataStore());
		
		if(schemas.length > 0) {
			StringBuilder inputBuffer = new StringBuilder(inputXML);
			ensureXMLDeclaration(inputBuffer);
			
			int tmpIndex;
			int index = inputBuffer.indexOf("<!DOCTYPE"); //$NON-NLS-1$
			if (index >= 0) { //strip out the existing DOCTYPE declaration and insert the new one in its place
				// The old declaration is cut from its '<' through its first '>', which leaves
				// index at the spot where the new one is inserted.
				tmpIndex = indexAtEndOf(inputBuffer, ">", index); //$NON-NLS-1$
				inputBuffer = inputBuffer.replace(index, tmpIndex, ""); //$NON-NLS-1$
			} else {
				tmpIndex = indexAtEndOf(inputBuffer, "<?xml", 0); //$NON-NLS-1$
				// Without a DOCTYPE, the insertion point is the first '<' after '<?xml'.
				// getRootElementName then skips past any '<!' or '<?' to name the actual root.
				index = inputBuffer.indexOf("<", tmpIndex); //get the first element //$NON-NLS-1$
			}
			
			if (index >= 0) {
				String rootName = getRootElementName(inputBuffer, index);
				if (rootName == null) {
					if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
						resultSet.add(new ActionResultImpl(sourceObject, inputObject, this,
								ActionResultCollection.ResultLevel.WARNING, GHMessages.SchemaAction_noRootElement));
					}
					return;
				}
				
				StringBuilder docType = new StringBuilder();
				docType.append("<!DOCTYPE "); //$NON-NLS-1$
				docType.append(rootName + " SYSTEM \""); //$NON-NLS-1$
				docType.append(schemas[0]);
				docType.append("\">"); //$NON-NLS-1$
				inputBuffer.insert(index, docType.toString());		
				inputXML = inputBuffer.toString();
			} else {
				if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
					resultSet.add(new ActionResultImpl(sourceObject, inputObject, this,
							ActionResultCollection.ResultLevel.WARNING, GHMessages.SchemaAction_badXmlFormat));
				}
				return;
			}
		}
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		
		try {
			SAXParser saxParser = factory.newSAXParser();
			// External entities in the validated document are not resolved
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			saxParser.parse(new InputSource(new StringReader(inputXML)), eh);
		} catch (SAXParseException spe) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseError1, spe.getMessage())));
			}
		} catch (SAXException sxe) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseError2, sxe.getMessage())));
			}
		} catch (ParserConfigurationException pce) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseError3, pce.getMessage())));
			}
		} catch (IOException ioe) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {				
				resultSet.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_parseError4, ioe.getMessage())));
			}
		}
    }
	
	/**
	 * Returns the index just past the first match at or after start, or -1 when there is no match.
	 */
	private static int indexAtEndOf(StringBuilder buffer, String subString, int start) {
		int indexOf = buffer.indexOf(subString, start);
		if (indexOf == -1) {
			return -1;
		}
		return indexOf + subString.length();
	}
	
	/**
	 * Looks for '<?xml' anywhere in the text, not only at its start.
	 */
	private static void ensureXMLDeclaration(StringBuilder buffer) {
		int index = buffer.indexOf("<?xml"); //$NON-NLS-1$
		
		if ( index < 0 ) {
			//the XML declaration was not found so add it
			buffer.insert(0, DEFAULT_XML_HEADER);
		}
	}
	
	/**
	 * Takes the text between the first '<' at or after startIndex that is not followed by '!' or
	 * '?' and the earliest of '>', '/>' or a space. For example, <order id="1"> gives order.
	 * Returns null when no such '<' exists, when no '>' follows it, or when the name would be
	 * empty.
	 */
	private static String getRootElementName(StringBuilder buffer, int startIndex) {
		int rootIndex = buffer.indexOf("<", startIndex); //$NON-NLS-1$
		while ((rootIndex + 1) < buffer.length() && ((buffer.charAt(rootIndex + 1) == '!') || (buffer.charAt(rootIndex + 1) == '?'))) {
			rootIndex = buffer.indexOf("<", rootIndex + 1); //$NON-NLS-1$
		}
		if (rootIndex != -1) {
			int rootEndElement = buffer.indexOf(">", rootIndex); //$NON-NLS-1$
			int rootEndSlashElement = buffer.indexOf("/>", rootIndex); //$NON-NLS-1$
			int rootEndSpace = buffer.indexOf(" ", rootIndex); //$NON-NLS-1$
			
			int rootEndIndex = rootEndElement;
			
			if (rootEndSlashElement != -1 && (rootEndSlashElement < rootEndIndex)) {
				rootEndIndex = rootEndSlashElement;
			}
			if (rootEndSpace != -1 && (rootEndSpace < rootEndIndex)) {
				rootEndIndex = rootEndSpace;
			}
			if (rootEndIndex > rootIndex) {
				return buffer.substring(rootIndex + 1, rootEndIndex);
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves each id through the static schema provider against its relative root URI, keeping
	 * id order. Unknown ids are logged and dropped, so the result can be shorter than the input or
	 * empty.
	 */
	private String[] getStringUrisOfSpecifiedSchemas(Collection<String> sourceIds, TagDataStore tagDataStore) {
		List<String> paths = new ArrayList<String>();
		
        SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();
        for (String sourceId : sourceIds) {
            SchemaSource source = sp.getSource(sourceId);
            if (source != null) {
            	URI rootURI = StaticSchemaProvider.getRelativeURI();
                paths.add(rootURI.resolve(source.getURI()).toString());
            } else {
                LoggerFactory.getLogger(getClass().getName()).log(Level.WARNING, new StringBuilder("Failed to load Schema : ").append(sourceId).toString()); //$NON-NLS-1$
            }
        }

		return paths.toArray(new String[paths.size()]);
	}
	
	/**
	 * This method retrieves the line containing the error based on the parse exception
	 * @param e the parse exception
	 * @param xml XML to search.
	 * @return the text of the line containing the error
	 */
	static String getTextOfLineContainingError(SAXParseException e, String xml) {
		// StringTokenizer merges consecutive newlines, so blank lines are not counted. A line
		// number past the end returns the last line. A line number of zero or less, including an
		// exception without one, returns the empty string.
		StringTokenizer st = new StringTokenizer(xml, "\n"); //$NON-NLS-1$

		String strLine = ""; //$NON-NLS-1$
		for (int lineNumber = e.getLineNumber(); st.hasMoreTokens() && lineNumber > 0; lineNumber--) {
			strLine = st.nextToken();
		}
		
		return strLine;
	}	
	
	@Override
	public String toString() {
		// Shows the schema type for SPECIFIED and the source's own text otherwise.
		return MessageFormat.format(GHMessages.SchemaAction_schemaSource, getSource().equals(SchemaActionSource.SPECIFIED) ? getSchemaType() : getSource().toString());
	}
	
	/**
	 * Turns SAX callbacks into WARNING results for one validation run and remembers whether any
	 * error counted. Warnings never set the flag, and messages with an ignored prefix neither
	 * report nor set it. The flag is set only when WARNING results are supported.
	 */
	private class ActionErrorHandler extends DefaultHandler {
		private final ActionResultCollection m_resultSet;
		private final FieldActionObject m_input;
		private final FieldActionObject m_source;
		private final String m_xml;
		private boolean m_isError = false;

		public ActionErrorHandler(final String xml, ActionResultCollection resultSet, FieldActionObject sourceObject, FieldActionObject inputObject) {
			m_input = inputObject;
			m_resultSet = resultSet;
			m_source = sourceObject;
			m_xml = xml;
		}

		@Override
		public void warning(SAXParseException exception) {           
            if (m_resultSet.isStatusSupportted(ResultLevel.WARNING)) {
                if(!isIgnoredMessage(exception.getMessage())) {
                    m_resultSet.add(new ActionResultImpl(m_source, m_input, SchemaAction.this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_warning, exception.getMessage())));
                }
            }
        }

		@Override
		public void error(SAXParseException e) {
            if (m_resultSet.isStatusSupportted(ResultLevel.WARNING)) {
            	if(!isIgnoredMessage(e.getMessage())) {
            		// The message carries line, column, parser text and the full text of that
            		// line, taken from the input kept in m_xml.
            		m_resultSet.add(new ActionResultImpl(m_source, m_input, SchemaAction.this, ResultLevel.WARNING, MessageFormat.format(GHMessages.SchemaAction_errorInLine, e.getLineNumber(), e.getColumnNumber(), e.getMessage(), getTextOfLineContainingError(e, m_xml))));
            		setError(true);
            	}
            }
        }

	
	    @Override
		public void fatalError(SAXParseException e)  throws SAXException {
            // Reports through error first, which may be the WSDL override, and then lets
            // DefaultHandler throw so that parsing stops; processXSD and processDTD catch the
            // resulting exception.
            error(e);
            super.fatalError(e);
        }

		public boolean isError() {
			return m_isError;
		}

		public void setError(boolean isError) {
			m_isError = isError;
		}
	}

	/**
	 * Whether the parser message starts with one of the prefixes that are not reported.
	 * @param message the parser message
	 * @return true if the message is ignored
	 */
	static boolean isIgnoredMessage( String message) {
		// Matching is by prefix only, so any parser message that begins with a listed prefix,
		// whatever follows it, is dropped.
		for (String m : IGNORED_MESSAGE_PREFIXES) {
			if(message.startsWith( m)) {
				return true;
			}
		}
		return false;
	}
}
