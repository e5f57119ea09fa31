/*
 * Validates a field's value against a schema and reports pass, warning or compile results. process
 * first gets the input text, collapsing an expanded message tree when a core type is set. It runs
 * JSON Schema validation when the schema type's text is "JSONSchema"; otherwise it rejects
 * unsupported types and passes non-XML formatted messages to MessageSchemaValidator. Remaining XML
 * is checked against the specified WSDL or XSD sources, or with InlineSchemaValidator when the
 * source is FROM_DOCUMENT. The source, schema type and ordered source IDs are the action's state,
 * copied by cloneAction, saved and restored through Config, and compared by equals and hashCode.
 */
package com.talnoro.fieldactions.validate.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultWriter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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

public class SchemaAction extends ValidateFieldAction {
	private static final String SOURCE = "source";

	/**
	 * Where the schemas come from; FROM_DOCUMENT overrides toString with a localized label, while
	 * SPECIFIED keeps the default enum name.
	 */
	public enum SchemaActionSource implements Config.MigrateToEnum {
		FROM_DOCUMENT {
			@Override
			public Collection<String> representations() {
				return Collections.singleton("fromDocument");
			}

			@Override
			public String toString() {
				return GHMessages.SchemaAction_SchemaSourceType_Document;
			}
		},
		SPECIFIED {
			@Override
			public Collection<String> representations() {
				return Collections.singleton("specified");
			}
		};
	}

    private static final String SCHEMA_NAMES = "schemaNames";
    private static final String SCHEMA_TYPE = "schemaType";
    /**
     * Apache Xerces validator property that returns the DOM node being validated; the WSDL error
     * handler reads it to locate each failing element.
     */
    private static final String VALIDATOR_PROPERTY_CURRENT_ELEMENT = "http://apache.org/xml/properties/dom/current-element-node";

    private SchemaActionSource source = SchemaActionSource.FROM_DOCUMENT;

    /**
     * Keeps insertion order and drops duplicate IDs; order matters because WSDL and JSON
     * validation use only the first resolved schema, and equals compares IDs position by position.
     */
    private final Set<String> specifiedSourceIds = new LinkedHashSet<>();

	private SchemaType specifiedSchemaType = XMLSchemaSourceConstants.XSD_SCHEMA;

	public void setSchemaType(SchemaType schemaType) {
		this.specifiedSchemaType = schemaType;
	}

	public SchemaType getSchemaType() {
		return specifiedSchemaType;
	}

	public SchemaActionSource getSource() {
		return source;
	}

	public void setSource(SchemaActionSource source) {
		this.source = source;
	}

	public String[] getSpecifiedSchemaSourceIds() {
		// Returns a new array on every call, so callers cannot change the set through it.
		return specifiedSourceIds.toArray(new String[specifiedSourceIds.size()]);
	}

	public void setSpecifiedSchemaSourceIds(String[] sourceIds) {
		// Replaces the whole set rather than merging; repeated IDs in the argument collapse to one
		// entry.
		specifiedSourceIds.clear();
        specifiedSourceIds.addAll(Arrays.asList(sourceIds));
	}

	public static final String NAME = GHMessages.ValidateAction_schema;

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.SCHEMA_TYPE;
	}

	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet,
			FieldActionObject sourceObject, FieldActionObject inputObject) {
		final ActionResultWriter results = new ActionResultWriter(resultSet, sourceObject, inputObject, this);
		// A null document, as from a failed collapse, ends processing with no result; a non-String
		// value yields "" and continues.
		if (getInputDoc(sourceObject, inputObject) == null) {
			return;
		}

		try {
			// True means the JSON path handled the value completely, so the XML steps below are
			// skipped.
			if (processJsonSchemaValidation(resultSet, sourceObject, inputObject, results)) {
				return;
			}
		} catch (Exception ex) {
			// Any JSON failure, such as unparsable input, an unloadable schema or no resolved
			// schema, becomes one warning carrying the exception message.
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ex, null);

			results.warning(MessageFormat.format(GHMessages.SchemaAction_parseError, GHMessages.SchemaAction_json,
					ex.getMessage(), ""));
			return;
		}

		Type type = getType(inputObject);
		// Message, byte array and object types cannot be validated here; they get a compile-level
		// notice and stop.
		if (validationNotSupported(type)) {
			logTypeError(results, type);
			return;
		}

		// From here both objects must be MessageFieldNode instances; these casts are outside any
		// try block.
		MessageFieldNode inputNode = (MessageFieldNode) inputObject;
		MessageFieldNode sourceNode = (MessageFieldNode) sourceObject;

		// The formatter only decides the route when the source node is a message; other source
		// types go straight to XML validation.
		if (sourceNode.getType().getType() == NativeTypes.MESSAGE.getType()) {
			final String inputFormatter = inputNode.getNodeFormatter();
			final String sourceFormatter = sourceNode.getNodeFormatter();

			if (inputFormatter != null) {
				// XML and doc_lit formatters fall through to the XML path; any other formatter is
				// validated on the field tree, with errors reported per node.
				if (sourceFormatter.equals("XML") || sourceFormatter.equals("doc_lit")) {
					// Process below as xml, do nothing here
				} else {
					MessageSchemaValidator.validate(inputNode, StaticSchemaProvider.getSchemaProvider());
					if (!inputNode.isMatchesSchema()) {
						reportAllSchemaErrors(inputNode, results, "");
					}
					return;
				}

			} else if (sourceFormatter.equals("XML") || sourceFormatter.equals("doc_lit")) {
				//proceed as xml
			} else {
				// A non-XML source message with no input formatter is left unvalidated and
				// produces no result.
				return;
			}
		}

		final String inputXML = getInputDoc(sourceObject, inputObject);
		try {
			boolean passed = false;
			// Stays empty for FROM_DOCUMENT, so reportSuccess then uses the generic success
			// message.
			List<SchemaResolver> sources = new ArrayList<SchemaResolver>();
			if (getSource().equals(SchemaActionSource.SPECIFIED)) {
                sources = getSpecifiedSchemas();
                if (XMLSchemaSourceConstants.WSDL_SCHEMA.equals(getSchemaType())) {
					// WSDL validation uses only the first resolved schema; an empty list throws
					// IndexOutOfBoundsException, which the catch below turns into a warning.
					passed = processWSDL(inputXML, results, sources.get(0));
                } else if (XMLSchemaSourceConstants.XSD_SCHEMA.equals(getSchemaType())) {
					SpecifiedSchemaValidator specValidator = new SpecifiedSchemaValidator(sources);
					passed = specValidator.validate(inputXML, results);
				} else {
					results.warning(MessageFormat.format(GHMessages.SchemaAction_parseError, GHMessages.SchemaAction_xml,
							GHMessages.SchemaAction_selectUnrecognizeType, ""));
					return;
				}
			} else {
				// FROM_DOCUMENT passes the text to InlineSchemaValidator with no specified schema.
				InlineSchemaValidator inlineValidator = new InlineSchemaValidator(null);
				passed = inlineValidator.validate(inputXML, results);
			}


			// A pass is written only when validation succeeded and the result set accepts PASS
			// entries.
			if (passed && results.isStatusSupportted(ResultLevel.PASS)) {
				reportSuccess(results, sources);
			}
		} catch (Exception ex) {
			// Parse, load or validation exceptions on the XML path all become a single XML parse
			// warning.
			LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, ex, null);

			results.warning(MessageFormat.format(GHMessages.SchemaAction_parseError, GHMessages.SchemaAction_xml,
					ex.getMessage(), ""));
		}
	}

	private boolean processJsonSchemaValidation(ActionResultCollection resultSet, FieldActionObject sourceObject,
			FieldActionObject inputObject, ActionResultWriter results) throws Exception {
		// Returns false only for non-JSON schema types; every other exit returns true, meaning the
		// call fully handled the value.
		if (!"JSONSchema".equals(getSchemaType().toString())) {
			return false;
		}
		// JSON validation needs an explicitly specified schema; FROM_DOCUMENT only gets a warning.
		if (getSource().equals(SchemaActionSource.FROM_DOCUMENT)) {
			results.warning(
					MessageFormat.format(GHMessages.SchemaAction_parseError, GHMessages.SchemaAction_json,
							GHMessages.JSONSchema_Validation_Support, ""));
			return true;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode jsonNode = mapper.readTree(getInputDoc(sourceObject, inputObject));

			// Process schema
			JsonSchema jsonSchema = null;
			// The schema is loaded from the URI of the first resolved specified source.
			jsonSchema = JsonSchemaFactory.byDefault().getJsonSchema(getSpecifiedSchemas().get(0).getURI().toString());

			ProcessingReport pr = jsonSchema.validate(jsonNode);
			if (!pr.isSuccess()) {
				String errorMsg = "";
				String schemaContent = "";
				// Messages are numbered from 1 and joined with commas, e.g. "1.first, 2.second".
				int i = 1;
				for (Iterator<ProcessingMessage> itr = pr.iterator(); itr.hasNext();) {
					ProcessingMessage pm = itr.next();
					if (i > 1) {
						errorMsg += ", ";
					}
					errorMsg += (i++) + "." + pm.asJson().get("message").asText();
					schemaContent += pm.asJson().get("schema").asText();
				}
				// The concatenated schema field text is cut to 20 characters, so a 35-character
				// string keeps its first 20.
				schemaContent = schemaContent.length() > 20 ? schemaContent.substring(0, 20) : schemaContent;
				results.warning(MessageFormat.format(GHMessages.SchemaAction_parseError, GHMessages.SchemaAction_json,
						errorMsg, schemaContent));
				return true;
			}

			// Success names every resolved specified schema, not only the first one used for
			// validation.
			reportSuccess(results, getSpecifiedSchemas());
		}
		return true;
	}

	private void logTypeError(ActionResultWriter results, Type type) {
		// Written only at COMPILE level; the name gets the native type appended when it differs,
		// e.g. "Custom (String)".
		if (results.isStatusSupportted(ResultLevel.COMPILE)) {
			Type primType = TypeManager.INSTANCE.getNativeType(type);
			String name = type.getName();
			if (!primType.getName().equals(type.getName())) {
				name += " (" + primType.getName() + ")";
			}

			results.compile(MessageFormat.format(GHMessages.SchemaAction_notAppliedValidation, name));
		}
	}

	private boolean validationNotSupported(Type type) {
		return type.isMessage() || type.getType() == NativeTypes.BYTE_ARRAY.getType() || type.getType() == NativeTypes.OBJECT.getType();
	}

	private Type getType(FieldActionObject inputObject) {
		// Prefer the core type, falling back to the plain type
		Type type = (Type) inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
		if (type == null) {
			type = (Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE);
		}
		return type;
	}

	private void reportSuccess(ActionResultWriter results, List<SchemaResolver> schemas) {
		// No schemas gives the generic message, one gives schemaIs1 with its decoded URI, and more
		// give the schemaIs2 prefix followed by URIs joined by ", ", e.g. "a.xsd, b.xsd".
		if (schemas.isEmpty()) {
			results.pass(GHMessages.SchemaAction_validSuccess);
			return;
		}
		if (schemas.size() == 1) {

			results.pass(MessageFormat.format(GHMessages.SchemaAction_schemaIs1, schemas.get(0).getDecodedURIString()));
		} else {
			StringBuilder sb = new StringBuilder(GHMessages.SchemaAction_schemaIs2);
			for (Iterator<SchemaResolver> uris = schemas.listIterator(); uris.hasNext();) {
				sb.append(uris.next().getDecodedURIString());
				if (uris.hasNext()) {
					sb.append(", ");
				}
			}

			results.pass(sb.toString());
		}
	}

	private String getInputDoc(FieldActionObject sourceObject, FieldActionObject inputObject) {
		// With a core type set the tree is collapsed to text, which may be null; otherwise the raw
		// VALUE is used, and a non-String value yields "".
		if (inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE) != null) {
			return getCollapsedFieldValue(inputObject, sourceObject);
		}

		try {
			return (String) inputObject.getAttribute(FieldActionObjectAttribute.VALUE);
		} catch (ClassCastException cce) {
			return "";
		}
	}

	private boolean processWSDL(String inputXML, ActionResultWriter results,
			SchemaResolver schema) throws SAXException, ParserConfigurationException, GHException, IOException {
		Validator validator;
		try {
			// Any IOException while loading the WSDL or its imports is wrapped in a GHException
			// naming the schema URI.
			validator = newWsdlValidator(schema);
		} catch (IOException e) {
			throw new GHException(
					MessageFormat.format(
							GHMessages.SchemaAction_failedToLoadSchema, schema.getURI(), e),
					e);
		}

		ActionDefaultHandler handler = createHandlerForWSDLProcessing(inputXML, results, schema, validator);
		// The handler must be attached before validate so errors set its error flag instead of
		// being lost.
		validator.setErrorHandler(handler);
		Document d = newDocumentBuilder().parse(new InputSource(new StringReader(inputXML)));
		// Only the payload element is validated, not the whole document.
		Node payload = getFirstBodyElement(d);

		validator.validate(new DOMSource(payload));
		// Passed when the handler recorded no error.
		return !handler.isError();
	}

	private ActionDefaultHandler createHandlerForWSDLProcessing(final String inputXML, final ActionResultWriter results,
			SchemaResolver schema, Validator validator) {
		return new ActionDefaultHandler(inputXML, results, schema.getResolver()) {
			@Override
			public void error(SAXParseException e) {
				// When warnings are not accepted, errors are neither reported nor flagged, so
				// processWSDL returns true.
				if(!results.isStatusSupportted(ResultLevel.WARNING)){
					return;
				}
				try {
					// Read inside the callback, so the node is the one being validated when the
					// error was raised.
					Object element = validator.getProperty(VALIDATOR_PROPERTY_CURRENT_ELEMENT);
					if (!isIgnoredMessage(e.getMessage())) {
						String path = getPath((Node) element);
						MessageFieldNode locus = createLocus(results, element);
						// Attaches the warning to the matching tree node, used as both source and
						// input so it appears at that field.
						results.source(locus).input(locus).warning(
								MessageFormat.format(
										GHMessages.SchemaAction_WSDLValidationFailed,
										path, e.getMessage()));
						setError(true);
					}
				} catch (SAXException e1) {
					// SAXException cannot pass through this override, so a failure to read the
					// property is rethrown unchecked.
					throw new RuntimeException(e1);
				}
			}

			private MessageFieldNode createLocus(final ActionResultWriter results, Object element) {
				MessageFieldNode inputObject = (MessageFieldNode) results.getInputObject();
				// An expanded input is walked from its first child to the node matching the DOM
				// element; an unexpanded one is reported on a clone of the whole input.
				return inputObject.isExpanded() ? getNodeForPath(inputObject.getChild(0),
						(Node) element) : inputObject.cloneNode();
			}

			private String getPath(Node element) {
				if (element == null) {
 return null;
}
				StringBuilder sb = new StringBuilder();
				// Builds the path from the element up to the document, prefixing each step; an
				// index is added only above 1, e.g.
				// "/soapenv:Envelope/soapenv:Body/order/item[2]".
				while (element != null && element.getNodeType() != Node.DOCUMENT_NODE) {
					int index = getNodeIndex(element);
					sb.insert(0, '/');
					sb.insert(1, element.getNodeName() + (index > 1 ? "[" + index + "]" : ""));
					element = element.getParentNode();
				}
				return sb.toString();
			}
		};
	}

	/**
	 * Gives a 1-based occurrence number by counting every preceding sibling with the same node
	 * name, so a third <item> after two others gets 3.
	 */
	private static int getNodeIndex(Node element) {
		int index = 1;
		Node current = element;
		while (current.getPreviousSibling() != null) {
			if (element.getNodeName().equals(current.getPreviousSibling().getNodeName())) {
				index++;
			}
			current = current.getPreviousSibling();
		}
		return index;
	}

	private static MessageFieldNode getNodeForPath(MessageFieldNode root, Node element) {
		// The DOM ancestor chain is cut at the element named like the tree root's first child,
		// then followed down the tree by name and occurrence.
		Collection<Node> elementPath = getElementPath(root.getChild(0).getName(), element);
		MessageFieldNode leaf = root;
		for (Node pathElement : elementPath) {
			leaf = getNamedChildAtIndex(leaf, pathElement.getNodeName(), getNodeIndex(pathElement));
		}
		return leaf;
	}

	private static MessageFieldNode getNamedChildAtIndex(MessageFieldNode parent, String name, int index) {
		List<MessageFieldNode> namedChildren = new ArrayList<>();
		for (MessageFieldNode messageFieldNode : parent.getChildren()) {
			if (messageFieldNode.getName().equals(name)) {
				namedChildren.add(messageFieldNode);
			}
		}
		// An index beyond the matches stays at the parent, so the walk stops at the deepest node
		// it could match; e.g. index 3 with two matches returns parent.
		return index > namedChildren.size() ? parent : namedChildren.get(index - 1);
	}

	private static Collection<Node> getElementPath(String name, Node element) {
		return recurseElementPath(name, element, new LinkedList<>());
	}

	private static Deque<Node> recurseElementPath(String name, Node element, Deque<Node> elementPath) {
		// Pushes at the head so iteration runs from the outermost ancestor down; the climb stops
		// at the named ancestor or at a node with no parent, which is then included.
		elementPath.push(element);
		return (element.getNodeName().equals(name) || element.getParentNode() == null) ? elementPath
				: recurseElementPath(name, element.getParentNode(), elementPath);
	}

	private static Node getFirstBodyElement(Document d) {
		Node rootElement = null;
		NodeList iList = d.getChildNodes();
		// Only the document element is examined because of the break below; any earlier
		// non-element children are skipped.
		for (int i = 0, iMax = iList.getLength(); i < iMax; i++) {
			final Node iItem = iList.item(i);
			if (Node.ELEMENT_NODE != iItem.getNodeType()) {
				continue;
			}
			// For a SOAP 1.1 Envelope the payload is the first element inside Body, and the last
			// Body wins if there are several; otherwise it is the root's first child element, so
			// the root itself is never chosen.
			if ("http://schemas.xmlsoap.org/soap/envelope/".equals(iItem.getNamespaceURI()) && "Envelope".equals(iItem.getLocalName())) { //$NON-NLS-1$
				NodeList jList = iItem.getChildNodes();
				for (int j = 0, jMax = jList.getLength(); j < jMax; j++) {
					Node jItem = jList.item(j);
					if (Node.ELEMENT_NODE == jItem.getNodeType()
							&& "http://schemas.xmlsoap.org/soap/envelope/".equals(jItem.getNamespaceURI())
							&& "Body".equals(jItem.getLocalName())) { //$NON-NLS-1$
						rootElement = getFirstElement(jItem.getChildNodes());
					}
				}
			} else {
				rootElement = getFirstElement(iItem.getChildNodes());
			}
			break;
		}
		// Null when the chosen parent has no child element.
		return rootElement;
	}

	private static Node getFirstElement(NodeList list) {
		for (int i = 0, iMax = list.getLength(); i < iMax; i++) {
			Node item = list.item(i);
			if (Node.ELEMENT_NODE == item.getNodeType()) {
				return item;
			}
		}
		return null;
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for the getNamespaceURI, getLocalName and
		// getElementsByTagNameNS checks used on these documents.
		dbf.setNamespaceAware(true);
		// Do not resolve external entities in parsed documents
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder();
	}

	private Validator newWsdlValidator(SchemaResolver source)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilder builder = newDocumentBuilder();
		Collection<Source> schemas = new ArrayList<>();

		addAllSchemaElements(builder, schemas, new HashSet<URI>(), source.getURI(), source.getResolver());

		// An empty schema list is only logged; the validator is still built from it.
		if (schemas.isEmpty()) {
			Logger.getLogger(getClass().getName())
					.warning(MessageFormat.format("No schemas found in {0} to validate payload against",
							source.getDecodedURIString()));
		}

		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = schemaFactory.newSchema(schemas.toArray(new Source[schemas.size()]));
		return schema.newValidator();
	}

	private static void addAllSchemaElements(DocumentBuilder builder, Collection<? super Source> schemas,
			Set<URI> visitedLocations, URI uri, StreamResolver resolver) throws SAXException, IOException {
		// Each URI is parsed once, which stops import cycles and duplicate schemas.
		if (!visitedLocations.add(uri)) {
			return;
		}

		// The URI is passed as system ID, giving the document the base URI that its relative
		// imports resolve against.
		final Document d = builder.parse(resolver.open(uri), uri.toString());
		addSchemaElements(schemas, d);

		final NodeList nodes = d.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "import"); //$NON-NLS-1$ //$NON-NLS-2$
		if (nodes.getLength() == 0) {
 return;
}

		final URI base = URI.create(d.getBaseURI());

		// Imports are followed depth-first after the current document's schemas; an import with no
		// location attribute is skipped.
		for (int i = 0, max = nodes.getLength(); i < max; ++i) {
			final Node node = nodes.item(i).getAttributes().getNamedItem("location"); //$NON-NLS-1$
			if (node != null) {
				// The location is encoded before resolution, so "dir/main.wsdl" importing
				// "types.wsdl" resolves to "dir/types.wsdl".
				String path = GeneralUtils.encodeURIString(node.getNodeValue());

				addAllSchemaElements(builder, schemas, visitedLocations, base.resolve(path), resolver);
			}
		}
	}

	private static void addSchemaElements(Collection<? super Source> schemas, Document d) {
		NodeList schemaNodes = d.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema");

		int nrSchemas = schemaNodes.getLength();
		for (int i = 0; i < nrSchemas; ++i) {
			Node item = schemaNodes.item(i);
			DOMSource source = new DOMSource(item);
			// Each schema keeps its document's base URI as system ID so relative references inside
			// it resolve from that document.
			source.setSystemId(item.getBaseURI());
			schemas.add(source);
		}
	}

	/**
	 * Goes through all the nodes in the tree, working out full names from parent
	 * nodes
	 *
	 * @param node
	 *            The node to recurse on
	 * @param results
	 *            The reporting mechanism
	 * @param path
	 *            The path to the current node up to (and including) and parent node
	 *            name
	 */
	private void reportAllSchemaErrors(MessageFieldNode node, ActionResultWriter results, String path) {
		// Only failing nodes with an error string are reported; a non-greedy pattern strips
		// angle-bracket tags, e.g. "<b>bad</b>" becomes "bad".
		if (!node.isMatchesSchema() && node.getErrorString() != null) {
			results.warning(MessageFormat.format(GHMessages.SchemaAction_errorPath, path + ": ",
					node.getErrorString().replaceAll("<(.|\n)+?>", "")));
		}

		// Numbering counts only consecutive children with the same name: a first occurrence has no
		// suffix, then [1], [2], e.g. item, item, item gives /item, /item[1], /item[2]; a
		// different name in between restarts it.
		String lastName = "";
		int index = 0;

		for (MessageFieldNode child : node.getChildren()) {
			String descendentPath = path + "/" + child.getName();

			// Count the number of occurrence of the same name.
			if (child.getName().equals(lastName)) {
				++index;
				descendentPath += "[" + index + "]";
			} else {
				lastName = child.getName();
				index = 0;
			}

			reportAllSchemaErrors(child, results, descendentPath);
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new SchemaAction());
	}

	private SchemaAction copyTo(SchemaAction cloned) {
		// The base class copies its own state first; this class then copies its three fields
		// through the setters.
		super.copyTo(cloned);
		cloned.setSpecifiedSchemaSourceIds(getSpecifiedSchemaSourceIds());
		cloned.setSchemaType(getSchemaType());
		cloned.setSource(getSource());

		return cloned;
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		Config child = config.getChild("fieldAction");

		// Nothing is saved when the config has no "fieldAction" child.
		if (child != null) {
			child.set(SOURCE, source);
			// IDs are joined in set order with ';', so {a, b} is stored as "a;b".
			child.set(SCHEMA_NAMES, StringUtils.join(specifiedSourceIds, ';'));
			child.set(SCHEMA_TYPE, getSchemaType() != null ? getSchemaType().text() : null);
		}
	}

	@Override
	public boolean equals(Object object) {
		if (super.equals(object)) {
			try {
				// Schema type, source and each ID position must all match; an argument that is not
				// a SchemaAction makes a cast throw, which returns false.
				if (getSchemaType().equals(((SchemaAction) object).getSchemaType())
						&& getSource().equals(((SchemaAction) object).getSource())
						&& getSpecifiedSchemaSourceIds().length == ((SchemaAction) object)
								.getSpecifiedSchemaSourceIds().length) {
					for (int i = 0; i < getSpecifiedSchemaSourceIds().length; i++) {
						if (!getSpecifiedSchemaSourceIds()[i]
								.equals(((SchemaAction) object).getSpecifiedSchemaSourceIds()[i])) {
							return false;
						}
					}
					return true;
				}
				return false;
			} catch (ClassCastException cce) {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals with a multiplier of 37, skipping a null type or
		// source; IDs are mixed in order, so a reordered set hashes differently.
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

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		Config child = config.getChild("fieldAction");

		if (child != null) {
			// A missing source defaults to FROM_DOCUMENT.
			this.source = child.getEnum(SchemaActionSource.class, SOURCE,
					SchemaActionSource.FROM_DOCUMENT);
			String ids = child.getString(SCHEMA_NAMES, "");

			// An empty string gives no IDs rather than a single empty ID; "a;b" restores [a, b].
			setSpecifiedSchemaSourceIds(StringUtils.isNotEmpty(ids) ? ids.split(";") : new String[0]);
			// The schema type is rebuilt from its stored text, defaulting to the XSD text.
			setSchemaType(new SchemaType(child.getString(SCHEMA_TYPE, XMLSchemaSourceConstants.XSD_SCHEMA.text()),
					null));
		}
	}

	private static String getCollapsedFieldValue(FieldActionObject inputNode, FieldActionObject sourceObject) {
		// Returns null on any unmet precondition or exception; process treats null as "nothing to
		// validate".
		if (inputNode.getAttribute(FieldActionObjectAttribute.CORE_TYPE) == null) {
            return null;
        }
		if (!(inputNode instanceof MessageFieldNode)) {
            return null;
        }

		try {

			FieldExpanderProperties props = (FieldExpanderProperties) sourceObject
					.getAttribute(FieldActionObjectAttribute.FIELD_EXPANDER_PROPERTIES);
			String schemaName = props != null ? props.getSchemaName() : null;
			// Collapsing needs the expander's schema name; without it there is nothing to collapse
			// against.
			if (schemaName == null) {
				return null;
			}

			MessageFieldNode node = (MessageFieldNode) inputNode;
			// Only a node with exactly one child is collapsed.
			if (node.getChildCount() != 1) {
                return null;
            }

			// The collapse runs on a new host node holding a clone of the only child, rather than
			// on the input node itself.
			MessageFieldNode collapseHost = node.createNewNode();
			collapseHost.setAttribute(FieldActionObjectAttribute.NAME, "xml");
			collapseHost.setAttribute(FieldActionObjectAttribute.TYPE, NativeTypes.MESSAGE.getInstance());
			collapseHost.setAttribute(FieldActionObjectAttribute.CORE_TYPE, NativeTypes.STRING.getInstance());
			collapseHost.setAttribute(FieldActionObjectAttribute.META_TYPE, "xml.Element");
			collapseHost.setAttribute(FieldActionObjectAttribute.FIELD_EXPANDER_PROPERTIES, props);

			String formatterID = (String) inputNode.getAttribute(FieldActionObjectAttribute.NODE_FORMATTER);
			collapseHost.setAttribute(FieldActionObjectAttribute.NODE_FORMATTER, formatterID);

			MessageFieldNode collapseCopy = node.getChild(0).createCloneObject();
			if (collapseCopy == null) {
                return null;
            }

			collapseCopy.setAttribute(FieldActionObjectAttribute.SCHEMA_NAME, schemaName);
			collapseHost.addChild(collapseCopy);

			// Collapsing stores the resulting text in the host's EXPRESSION attribute, which is
			// read next.
			FieldExpanderUtils.collapseField(collapseHost, new DefaultCollapseSettings(true, false, true, false));
			Object obj = collapseHost.getAttribute(FieldActionObjectAttribute.EXPRESSION);
			if (obj == null) {
                return null;
            }
			return obj.toString();
		} catch (Exception e) {
			return null;
		}
	}



	private List<SchemaResolver> getSpecifiedSchemas() {
        List<SchemaResolver> schemas = new ArrayList<SchemaResolver>();
        // IDs resolve in set order; a source that is not a StreamSchemaSource is logged and
        // skipped, so the list can be shorter than the IDs or empty.
        for (String sourceId : specifiedSourceIds) {

            SchemaSource schemaSource = StaticSchemaProvider.getSchemaProvider().getSource(sourceId);
            if (schemaSource instanceof StreamSchemaSource) {
                schemas.add(new SchemaResolver((StreamSchemaSource) schemaSource));
            } else {
                LoggerFactory.getLogger(getClass().getName()).log(Level.WARNING, "Failed to load Schema : " + sourceId);
            }
        }
        return schemas;
    }

	@Override
	public String toString() {
		// SPECIFIED shows the schema type; FROM_DOCUMENT shows its localized label.
		return MessageFormat.format(GHMessages.SchemaAction_schemaSource,
				getSource().equals(SchemaActionSource.SPECIFIED) ? getSchemaType() : getSource().toString());
	}
}
