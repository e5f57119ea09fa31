/*
 * Reads a WSDL document through a stream resolver with WSDL4J and turns it into two outputs. The
 * first is a list of GHMessage entries, one per input, output or fault message of each SOAP-bound
 * operation. The second is a list of SchemaProperty entries describing services, ports, bindings
 * and per-operation SOAP details. parse drives everything: it loads the root definition, walks its
 * import graph into a definitions list, builds the messages and then the properties, swallowing
 * property failures so that messages are still returned. Both outputs share the root name form
 * operation___DIRECTION___messageLocalName, so each property category can be matched to a message,
 * and no-namespace schema imports are kept aside per importing definition for
 * getSchemasForDefinition.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.ThrowingStreamHandler;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.HandlingStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.xml.Namespace;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPHeaderFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12HeaderFault;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.xml.sax.InputSource;

/**
 * Instances keep the results of the last parse in fields that parse overwrites without
 * synchronization, and the getters read those fields directly.
 */
public final class WSDLParser {

    /**
     * Root document location handed to the resolver when parse opens it.
     */
    private final URI m_wsdlLocation;
    /**
     * Messages built by the last parse; parse clears and refills this same list and returns it, so
     * a list returned earlier changes on the next parse.
     */
    private final List<GHMessage> m_messages = new ArrayList<GHMessage>();
    /**
     * Lazily built cache for getDefinitionNamespaces; parse resets it to null so that it is
     * rebuilt from the new definitions.
     */
    private List<Namespace> m_definitionNamespaces;
    /**
     * Imports found by walking the root's import graph, in discovery order; imports that only
     * carry no-namespace schemas are left out.
     */
    private final List<Import> m_importList = new ArrayList<Import>();
    private Definition m_wsdlDefinition;
    /**
     * Root definition first, then the definition of each entry in m_importList in that order; null
     * until the first parse gets past loading the root.
     */
    private List<Definition> m_definitions;
    /**
     * Schemas from imported definitions that have neither a QName nor a target namespace, keyed by
     * the definition that imported them.
     */
    private final Map<Definition, List<Schema>> m_oddlyImportedSchemas = new HashMap<Definition, List<Schema>>();
    /**
     * Properties built by the last parse; null until parse has reached the point where it creates
     * this list.
     */
    private List<SchemaProperty> m_wsdlProperties;

    private final StreamResolver m_resolver;

    /**
     * Create a WSDL parser for the wsdl at wsdlLocation. The wsdlLocation is
     * opened through the resolver, which also handles finding included,
     * imported, and otherwise referenced elements.
     *
     * @param wsdlLocation the location of the wsdl.
     * @param resolver a resolver to resolve any schema and wsdl references.
     */
    public WSDLParser(URI wsdlLocation, StreamResolver resolver) {
        // Both arguments are checked here, so a null fails at construction with
        // NullPointerException rather than later during parse.
        m_wsdlLocation = Preconditions.checkNotNull(wsdlLocation);
        m_resolver = Preconditions.checkNotNull(resolver);
    }

    /**
     * Create a WSDL parser for the wsdl at wsdlLocation, using a URI based resolver.
     *
     * @param wsdlLocation the location of the wsdl.
     */
    public WSDLParser(URI wsdlLocation) {
        // Delegates to the main constructor with a new URIStreamResolver.
        this(wsdlLocation, new URIStreamResolver());
    }

    /**
     * Loads the WSDL and returns the messages for its SOAP-bound operations, filling the
     * definitions, imports and properties as side effects. A read or WSDL error becomes a
     * GHException whose text is the parse-error message followed by the cause's message. Errors
     * while building properties are swallowed, which can leave m_wsdlProperties partly filled.
     */
    public List<GHMessage> parse() throws GHException {
        // State from an earlier parse is cleared first, so messages, odd schemas and the namespace
        // cache do not mix across calls.
        m_oddlyImportedSchemas.clear();
        m_messages.clear();
        m_definitionNamespaces = null;
        try {
            // The handling resolver opens the stream through m_resolver and hands it to
            // DEFINITION_HANDLER, which does the actual WSDL4J read.
            m_wsdlDefinition =
                new HandlingStreamResolver(m_resolver).open(m_wsdlLocation, DEFINITION_HANDLER);

        } catch (IOException | WSDLException ioe) {
            // Only the cause's message text is kept; the cause object itself is not attached to
            // the GHException.
            throw new GHException(GHMessages.WSDLParser_parseError + ioe.getMessage());
        }
        // Imports must be collected before the definitions list is built, because that list is
        // made from the import list.
        X_populateImports(getImportList(), m_wsdlDefinition);

        m_wsdlProperties = new ArrayList<>();
        m_definitions = new ArrayList<>();
        // The root goes first, so its operations and services are processed before those of any
        // import.
        m_definitions.add(m_wsdlDefinition);
        // An import that was recorded as a no-namespace schema is not in the import list and so
        // never becomes a definition here.
        for (Import importedWSDL : getImportList()) {
            m_definitions.add(importedWSDL.getDefinition());
        }

        // Messages are built before the properties; the properties step reuses the same root name
        // format but does not read the message list.
        X_createGHMessagesFromWSDLOperations(m_definitions);

        // Any exception here is dropped so that a problem in the binding details never stops the
        // messages from being returned.
        try {
            X_createSchemaPropertiesFromWSDLBindingInformation(m_definitions, m_wsdlProperties);
        } catch (Exception e) {
        }

        return m_messages;
    }

    /**
     * Returns null before the first parse, and afterwards the live list filled by the last one.
     */
    public List<SchemaProperty> getWsdlProperties() {
        return m_wsdlProperties;
    }

    /**
     * Stream handler that turns an opened stream into a WSDL4J Definition; when a URI is present,
     * its string is given to the reader as the document's base URI.
     */
    public static final ThrowingStreamHandler<Definition, WSDLException> DEFINITION_HANDLER = new ThrowingStreamHandler<Definition, WSDLException>() {

        @Override
        public Definition read(URI uri, InputStream inputStream, StreamResolver streamResolver) throws IOException, WSDLException {
            // A new factory and reader are created on each call, so the handler keeps no state
            // between reads.
            Definition def = WSDLFactory.newInstance().newWSDLReader().readWSDL(uri == null ? null : uri.toString(), new InputSource(inputStream));
            return def;
        }

    };

    /**
     * Collects the prefix and namespace pairs declared on every definition in order, keeping only
     * the first prefix seen for each namespace URI. The list is cached until the next parse, and a
     * call made before any parse yields and caches an empty list. Example: the root declares tns
     * for urn:a and an import declares a for urn:a, so only tns with urn:a is kept.
     */
    public List<Namespace>getDefinitionNamespaces(){
        if (m_definitionNamespaces == null) {
            m_definitionNamespaces = new ArrayList<Namespace>();
            // iterate thru the Definitions, as the wsdl might import other wsdls.
            for (Definition def :  X_getDefinitions()) {
                // WSDL4J returns a raw map from prefix to namespace URI, hence the casts below.
                Map namespaces = def.getNamespaces();
                Iterator iter = namespaces.keySet().iterator();
                while (iter.hasNext()) {
                    String prefix = (String)iter.next();
                    String uri = (String)namespaces.get(prefix);
                    // do not add duplicate namespace uri.
                    if (!X_containsNamespaceURI(uri)) {
                        m_definitionNamespaces.add(new Namespace(prefix, uri));
                    }
                }
            }
        }
        return m_definitionNamespaces;
    }

    /**
     * @return the wsdlDefinition
     */
    public Definition getDefinition() {
        return m_wsdlDefinition;
    }

    /**
     * @return the importList
     */
    public List<Import> getImportList() {
        return this.m_importList;
    }

    /**
     * Returns the Schema elements found in the definition's types section, followed by any
     * no-namespace schemas recorded for it during import handling. Non-schema extensibility
     * elements in types are skipped. A definition with no types and no recorded schemas gives an
     * empty list.
     */
    public List<Schema> getSchemasForDefinition( Definition wsdlDef ){
        List<Schema> schemas = new ArrayList<Schema>();
        Types types = wsdlDef.getTypes();
        if( types != null ){
            List extenElements = types.getExtensibilityElements();
            for (int i = 0; i < extenElements.size(); i++) {
                if( extenElements.get(i) instanceof Schema ){
                    schemas.add((Schema) extenElements.get(i));
                }
            }
        }

        // Sometimes, people do weird things with their WSDLs, like importing schemas that exist in no namespace
        // into their WSDL Definitions. Add these imported schemas as well
        if( m_oddlyImportedSchemas.containsKey( wsdlDef ) ){
            // These are the schemas that handleXmlSchema recorded against this definition during
            // the last parse.
            schemas.addAll( m_oddlyImportedSchemas.get(wsdlDef) );
        }

        return schemas;
    }

    /**
     * Builds GHMessages for each definition in turn. For every port type, the bindings that
     * reference it decide which operations count. Each counted operation adds an INPUT entry, an
     * OUTPUT entry and one FAULT entry per fault, skipping any direction that is absent.
     */
    private void X_createGHMessagesFromWSDLOperations(List<Definition> definitions) {
        for (Definition def : definitions) {

            // getPortTypes is a raw map keyed by QName; only its keys are used, and each port type
            // is fetched again by key below.
            for (QName portType : (java.util.Set<QName>) def.getPortTypes().keySet()) {
                // Interrogate the bindings on the port types
                // if this doesn't contain a SOAP binding, we won't
                // create any entries for the operations
                List<Binding> bindings = X_getBindingsForPortType(def, portType);

                // Iterate through each operation that the port type defines
                Operation operation;
                Fault fault;
                String faultName;
                // Operations are visited in the port type's order; a port type with no operations
                // adds nothing.
                for (Iterator iterator2 = def.getPortType(portType).getOperations().iterator(); iterator2.hasNext();) {
                    operation = (Operation) iterator2.next();
                    // check that the operation is a supported operation
                    // if the bindings list is empty, assume the definitions
                    // describe a binding elsewhere
                    if (X_isSupportedOperation(bindings, operation.getName())) {

                        // Create a new entry in the operators table
                        Input input = operation.getInput();
                        if (input != null) {
                            // The direction text becomes part of the message name, so it must stay
                            // in step with the strings used by the property builders.
                            X_processOperation(operation, input.getMessage(), "INPUT");
                        }

                        Output output = operation.getOutput();
                        if (output != null) {
                            X_processOperation(operation, output.getMessage(), "OUTPUT");
                        }

                        Map faults = operation.getFaults();
                        // A null or empty fault map adds no FAULT entries; otherwise each named
                        // fault is looked up and processed.
                        if (faults != null && faults.size() > 0) {
                            for (Iterator iterator = faults.keySet().iterator(); iterator.hasNext();) {
                                faultName = (String) iterator.next();
                                fault = operation.getFault(faultName);
                                // A fault without a message is skipped by X_processOperation.
                                X_processOperation(operation, fault.getMessage(), "FAULT");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether an operation gets messages. It returns true as soon as any binding has an
     * operation of the same name that carries a soap:operation or soap12:operation element. With
     * no bindings at all it also returns true; with bindings but no such match it returns false.
     * Example: a port type bound only by a non-SOAP binding yields false for every operation.
     */
    private boolean X_isSupportedOperation(List<Binding> bindings, String name) {
        for (Binding binding : bindings) {
            for (BindingOperation operation : (List<BindingOperation>) binding.getBindingOperations()) {
                // Matching is by name only, so overloaded operations that share a name are treated
                // alike.
                if (StringUtils.equals(operation.getName(), name)) {
                    Iterable<ExtensibilityElement> elements = operation.getExtensibilityElements();

                    for (ExtensibilityElement bindingElement : elements) {
                        if (bindingElement instanceof SOAPOperation || bindingElement instanceof SOAP12Operation) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when no SOAP match was found, so the result depends solely on whether any
        // binding was found.
        return bindings.isEmpty();
    }

    /**
     * Collects this definition's bindings whose port type QName equals the given one; bindings
     * without a port type are skipped, and a null bindings map gives an empty list.
     */
    private List<Binding> X_getBindingsForPortType(Definition def, QName portType) {
        List<Binding> associatedBindings = new ArrayList<Binding>();

        // now iterate through the bindings, looking for binding with an
        // associated port type
        Map<QName, Binding> bindings = (Map<QName, Binding>) def.getBindings();
        if (bindings != null) {
            Binding binding;
            for (Iterator iterator = bindings.values().iterator(); iterator.hasNext();) {
                binding = (Binding) iterator.next();
                PortType pt = binding.getPortType();
                if (pt != null && pt.getQName().equals(portType)) {
                    associatedBindings.add(binding);
                }
            }
            return associatedBindings;
        }

        return associatedBindings;
    }

    /**
     * Adds one GHMessage named by X_getRootName, holding a copy of the message's parts in the
     * map's value order; a null message adds nothing.
     */
    private void X_processOperation(Operation operation, Message message, String dirType) {

        String messageName = X_getRootName(operation, message, dirType);
        if (messageName == null)
            return;

        GHMessage ghMessage = new GHMessage(operation.getName(), messageName, dirType, new ArrayList<Part>(message.getParts().values()));
        m_messages.add(ghMessage);
    }

    /**
     * Builds the shared root name operation___DIRECTION___messageLocalName, or returns null when
     * the message is missing. Example: operation getQuote with input message tns:GetQuoteRequest
     * gives getQuote___INPUT___GetQuoteRequest.
     */
    private String X_getRootName(Operation operation, Message message, String directionType) {

        if (message == null)
            return null;

        return operation.getName() + "___" + directionType + "___" + message.getQName().getLocalPart();
    }

    /**
     * For each definition, first adds one service property per service with the port properties
     * beneath it, then the binding properties. Failures are contained per port and per binding, so
     * one bad entry drops only its own properties; a port failure is silent, while a binding
     * failure prints its stack trace.
     */
    private void X_createSchemaPropertiesFromWSDLBindingInformation(List<Definition> definitions, List<SchemaProperty> properties) throws Exception {
        // seed the wsdl:service properties for each service defined
        for (Definition def : definitions) {
            Map<QName, Service> allServices = WSDLUtils.getAllServices(def);
            for (QName serviceQName : allServices.keySet()) {
                Service service = allServices.get(serviceQName);
                String serviceName = serviceQName.getLocalPart();
                // Services are top-level entries, so their category is the empty string.
                properties.add(new SchemaProperty("service", serviceName, ""));

                Map<String, Port> ports = service.getPorts();
                // Ports are visited in the map's key order, and each one is processed
                // independently.
                for (String portName : ports.keySet()) {
                    Port port = ports.get(portName);

                    try {
                        X_processPort(def, serviceName, port, properties);
                    } catch (Exception e) {
                        // Swallow this
                    }
                }
            }

            Map<QName, Binding> allBindings = WSDLUtils.getAllBindings(def);
            for (QName bindingName : allBindings.keySet()) {
                Binding binding = allBindings.get(bindingName);
                try {
                    X_processBinding(def, binding, properties);
                } catch (Exception e) {
                    //swallow the exception.  This is ok
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Process a WSDL port to populate additional properties on the schema
     * element. This includes the port, port portBinding and port address
     *
     * @param serviceName - the name of the service element in which the port is defined
     * @param port        - the soap port
     * @param properties  - the set of schema properties to add to
     * @throws Exception
     */
    private void X_processPort(Definition def, String serviceName, Port port, List<SchemaProperty> properties) throws Exception {
        // Only the first SOAP 1.1 or 1.2 address on the port is used; a port without one adds no
        // properties.
        Iterable<?> elements = port.getExtensibilityElements();

        for (ExtensibilityElement bindingElement : (List<ExtensibilityElement>) elements) {

            if (bindingElement instanceof SOAPAddress || bindingElement instanceof SOAP12Address) {
                // The port name is recorded under its service name, and the other three entries
                // use the path service:port as their category. Example: service StockService and
                // port StockPort give the category StockService:StockPort.
                properties.add(new SchemaProperty("service:portName", port.getName(), serviceName));

                String path = serviceName + ":" + port.getName();
                properties.add(new SchemaProperty("port", port.getName(), path));
                // Only the binding's local name is kept, which is the same name X_processBinding
                // uses as the category for binding details.
                properties.add(new SchemaProperty("port:portBinding", port.getBinding().getQName().getLocalPart(), path));

                String locationURI = "";
                if (bindingElement instanceof SOAPAddress) {
                    locationURI = ((SOAPAddress) bindingElement).getLocationURI();
                } else if (bindingElement instanceof SOAP12Address) {
                    locationURI = ((SOAP12Address) bindingElement).getLocationURI();
                }

                properties.add(new SchemaProperty("port:address", locationURI, path));

                // only the first soap address is used
                break;
            }
        }
    }

    /**
     * Process a WSDL portBinding to extract the soap specific properties from
     * the portBinding, and create soap specific SchemaProperty objects. These
     * represent the wsdl:soapBinding
     *
     * @param binding    - the wsdl:portBinding element
     * @param properties - The set of SchemaProperty to add to.
     */
    private void X_processBinding(Definition def, Binding binding, List<SchemaProperty> properties) throws Exception {
        // Adds binding-level properties from the first SOAP 1.1 or 1.2 binding element, then
        // properties for every bound operation. The binding's style is remembered as the default
        // for operations that set none. Without a SOAP binding element the style stays null and no
        // binding-level entries are added, yet the operations are still examined. A binding with
        // no port type throws on the next lines, and the caller catches it.
        String portBindingName = binding.getQName().getLocalPart();
        String soapBindingStyle = null;
        // Add a property to the binding stating the portType that is being bound
        String portType = binding.getPortType().getQName().getLocalPart();

        // Add some properties to specify the soap:binding attributes
        Iterable extensibilityElements = binding.getExtensibilityElements();
        for (Object object : extensibilityElements) {
            ExtensibilityElement element = (ExtensibilityElement) object;
            if (element instanceof SOAPBinding || element instanceof SOAP12Binding) {
                // add the WSDL binding, to signal that this is a SOAP binding
                properties.add(new SchemaProperty("binding", portBindingName, ""));
                properties.add(new SchemaProperty("binding:portType", portType, portBindingName));

                String transportURI = "";
                if (element instanceof SOAPBinding) {
                    transportURI = ((SOAPBinding) element).getTransportURI();
                    soapBindingStyle = ((SOAPBinding) element).getStyle();
                } else if (element instanceof SOAP12Binding) {
                    transportURI = ((SOAP12Binding) element).getTransportURI();
                    soapBindingStyle = ((SOAP12Binding) element).getStyle();
                }
                properties.add(new SchemaProperty("binding:transport", transportURI, portBindingName));

                // there should only be one of these
                break;
            }
        }

        // Add nodes for each of the operations bound by the soap binding
        List<BindingOperation> bindingOperations = binding.getBindingOperations();
        // Every bound operation is examined, even when the binding had no SOAP element.
        for (BindingOperation bindingOperation : bindingOperations) {
            String operationName = bindingOperation.getName();
            String inputName = null;
            if (bindingOperation.getBindingInput() != null) {
                inputName = bindingOperation.getBindingInput().getName();
            }
            String outputName = null;
            if (bindingOperation.getBindingOutput() != null) {
                outputName = bindingOperation.getBindingOutput().getName();
            }
            // Input and output names are passed so that WSDL4J can pick the right operation among
            // several that share a name.
            Operation abstractOperation = binding.getPortType().getOperation(operationName, inputName, outputName);

            try {
                // Errors are caught per operation so that one failing operation does not cost the
                // rest of the binding.
                X_processBindingOperation(def, portBindingName, soapBindingStyle, bindingOperation, abstractOperation, properties);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Process a WSDL Operation in order to aggregate the WSDL properties
     *
     * @param path             - the string location of the operation in the ghproperties file
     * @param soapBindingStyle
     * @param bindingOperation - the soap operation indicating the WSDL details
     * @param abstractOperation - the abstract operation to which this soap operation is bound
     * @param properties       - the set of properties to add the aggregated operation details to
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private void X_processBindingOperation(Definition def, String path, String soapBindingStyle, BindingOperation bindingOperation, Operation abstractOperation, List<SchemaProperty> properties) throws Exception {

        // Add the first soapOperation for the binding operation
        Iterable<?> elements = bindingOperation.getExtensibilityElements();

        // Only the first soap:operation or soap12:operation element is used; a binding operation
        // without one adds nothing.
        for ( ExtensibilityElement bindingElement : (List<ExtensibilityElement>)elements) {
            if (bindingElement instanceof SOAPOperation || bindingElement instanceof SOAP12Operation) {
                X_processSOAPOperation(path, soapBindingStyle, bindingOperation, abstractOperation, properties, bindingElement, def);
                break;
            }
        }
    }

    /**
     * Gathers the SOAP action, the style and, for SOAP 1.2, the action-required flag from the
     * operation element, then adds input, output and fault properties in that order. The
     * operation's style overrides the binding's, and when both are absent the style is null. The
     * action is passed through StringUtils.quoteString before use.
     */
    @SuppressWarnings("unchecked")
    private void X_processSOAPOperation(String path, String soapBindingStyle, BindingOperation bindingOperation, Operation abstractOperation, List<SchemaProperty> properties, ExtensibilityElement bindingElement, Definition def) {
        String action = "";
        String style = "";
        // SOAP 1.1 operations keep TRUE; for SOAP 1.2 the element's value replaces it and may be
        // null.
        Boolean soapActionRequired = Boolean.TRUE;

        if (bindingElement instanceof SOAPOperation) {
            SOAPOperation soapOperation = (SOAPOperation) bindingElement;
            action = soapOperation.getSoapActionURI();
            style = soapOperation.getStyle();
        } else if (bindingElement instanceof SOAP12Operation) {
            SOAP12Operation soap12Operation = (SOAP12Operation) bindingElement;
            action = soap12Operation.getSoapActionURI();
            style = soap12Operation.getStyle();
            soapActionRequired = soap12Operation.getSoapActionRequired();
        }

        action = StringUtils.quoteString(action);

        // Falls back to the style recorded from soap:binding, which may itself be null.
        if (style == null) {
            style = soapBindingStyle;
        }

        BindingInput bindingInput = bindingOperation.getBindingInput();
        soapActionRequired = X_processBindingInput(path, abstractOperation, properties, bindingElement, action, style, soapActionRequired, bindingInput, def);

        // Add all the output parts
        BindingOutput bindingOutput = bindingOperation.getBindingOutput();
        X_processBindingOutput(path, abstractOperation, properties, bindingElement, style, bindingOutput, def);

        // Add all the fault parts
        Map bindingFaults = bindingOperation.getBindingFaults();
        X_processBindingFault(path, abstractOperation, properties, bindingElement, style, bindingFaults);
    }

    /**
     * Adds input properties only when the binding input exists and carries extensibility elements.
     * A null required flag is first turned into FALSE, so a SOAP 1.2 operation without the
     * attribute reports false. The message parts come from the abstract operation's input, named
     * with the same root name as the INPUT GHMessage.
     */
    private Boolean X_processBindingInput(String path, Operation abstractOperation, List<SchemaProperty> properties, ExtensibilityElement bindingElement, final String action, final String style, Boolean soapActionRequired, BindingInput bindingInput, Definition def) {
        if (bindingInput == null)
            return soapActionRequired;
        if (soapActionRequired == null) {
            soapActionRequired = Boolean.FALSE;
        }

        List<ExtensibilityElement> inputExtElements = bindingInput.getExtensibilityElements();

        // A binding input with no extensibility elements adds no properties at all.
        if (inputExtElements.size() > 0) {
            // Add all the input parts
            String rootName = X_getRootName(abstractOperation, abstractOperation.getInput().getMessage(), "INPUT");
            X_processSOAPElements(abstractOperation.getInput().getMessage().getParts(), path, properties, bindingElement, action, style, soapActionRequired, inputExtElements, rootName, def);
        }
        return soapActionRequired;
    }

    /**
     * Adds output properties for a binding output that is present. Action and required flag are
     * passed as null, so output categories never get SoapAction or SOAPActionRequired entries.
     */
    private void X_processBindingOutput(String path, Operation abstractOperation, List<SchemaProperty> properties, ExtensibilityElement bindingElement, final String style, BindingOutput bindingOutput, Definition def) {
        if (bindingOutput == null)
            return;
        List<ExtensibilityElement> outputExtElements = bindingOutput.getExtensibilityElements();
        String rootName = X_getRootName(abstractOperation, abstractOperation.getOutput().getMessage(), "OUTPUT");
        X_processSOAPElements(abstractOperation.getOutput().getMessage().getParts(), path, properties, bindingElement, null, style, null, outputExtElements, rootName, def);
    }

    /**
     * Emits properties for one direction under the category path:rootName, one group per
     * recognised extensibility element. Example: binding StockBinding and root
     * getQuote___INPUT___GetQuoteRequest give StockBinding:getQuote___INPUT___GetQuoteRequest. A
     * soap body yields operation, version, style and use, content type, namespace URI, optional
     * action entries and parts; a header yields only a SoapHeader entry; MIME content yields the
     * body group without the namespace URI. Several body or MIME elements each add a full group.
     */
    private void X_processSOAPElements(Map parts, String path, List<SchemaProperty> properties, ExtensibilityElement bindingElement, final String action, final String style, Boolean soapActionRequired, List<ExtensibilityElement> extElements, String rootName, Definition def) {
        String sourceCategory = path + ":" + rootName;

        for (ExtensibilityElement bindingChild : extElements) {
            if (bindingChild instanceof SOAPBody || bindingChild instanceof SOAP12Body) {
                // rootName could be the message name + part or the operation
                // name + direction
                properties.add(X_getOperationProp(sourceCategory, rootName));
                properties.add(X_getSOAPVersionProp(sourceCategory, bindingElement));
                properties.add(X_getStyleAndUseProp(sourceCategory, style, bindingChild));
                properties.add(X_getContentTypeProp(sourceCategory, bindingChild));
                properties.add(X_getBodyNamespaceURI(sourceCategory, bindingChild));

                // A null action marks output processing, where no SoapAction entry is added.
                if (action != null) {
                    properties.add(X_getSOAPActionProp(sourceCategory, action));
                }
                if (soapActionRequired != null) {
                    // The required flag is only reported for SOAP 1.2 operations, even though SOAP
                    // 1.1 operations carry TRUE.
                    if (bindingElement instanceof SOAP12Operation) {
                        properties.add(X_getSOAP12ActionProp(sourceCategory, soapActionRequired));
                    }
                }

                SchemaProperty p = X_getBodyPartsProp(parts, sourceCategory, bindingChild);
                // No parts entry is added when the body names no parts.
                if (p != null) {
                    properties.add(p);
                }
            } else if (bindingChild instanceof SOAPHeader || bindingChild instanceof SOAP12Header) {

                SchemaProperty prop = X_getSOAPHeaderProp(sourceCategory, def, bindingChild);
                // Headers whose message or part cannot be found in this definition are skipped.
                if (prop != null) {
                    properties.add(prop);
                }
            } else if (bindingChild instanceof MIMEMultipartRelated || bindingChild instanceof MIMEContent) {
                // rootName could be the message name + part or the operation
                // name + direction
                properties.add(X_getOperationProp(sourceCategory, rootName));
                properties.add(X_getSOAPVersionProp(sourceCategory, bindingElement));
                properties.add(X_getStyleAndUseProp(sourceCategory, style, bindingChild));
                properties.add(X_getContentTypeProp(sourceCategory, bindingChild));

                if (action != null) {
                    properties.add(X_getSOAPActionProp(sourceCategory, action));
                }
                if (soapActionRequired != null) {
                    if (bindingElement instanceof SOAP12Operation) {
                        properties.add(X_getSOAP12ActionProp(sourceCategory, soapActionRequired));
                    }
                }

                SchemaProperty p = X_getBodyPartsProp(parts, sourceCategory, bindingChild);
                if (p != null) {
                    properties.add(p);
                }
            }
        }
    }

    /**
     * Builds operation:parts from the body's parts attribute as a space-separated list, or returns
     * null when nothing is listed. For multipart related content it delegates to the first soap
     * body found inside its MIME parts. A plain MIME content element, or a body without a parts
     * attribute, gives null.
     */
    private SchemaProperty X_getBodyPartsProp(Map parts, String sourceCategory, ExtensibilityElement bindingChild) {
        StringBuilder sb = new StringBuilder();
        if (bindingChild instanceof SOAPBody) {
            SOAPBody soapBody = (SOAPBody) bindingChild;

            List bodyParts = soapBody.getParts();
            if (bodyParts != null) {
                X_processParts(parts, sb, bodyParts.iterator());
            }
        } else if (bindingChild instanceof SOAP12Body) {
            SOAP12Body soap12Body = (SOAP12Body) bindingChild;

            List bodyParts = soap12Body.getParts();

            if (bodyParts != null) {
                X_processParts(parts, sb, bodyParts.iterator());
            }
        } else if (bindingChild instanceof MIMEMultipartRelated) {
            // For multipart related content, the soap body part element is
            //   nested within the mime part element
            MIMEMultipartRelated multipart = (MIMEMultipartRelated) bindingChild;
            // MIME parts are searched in order, and the first SOAP body in any of them decides the
            // result.
            List<MIMEPart> listOfParts = multipart.getMIMEParts();
            for (MIMEPart part : listOfParts) {
                List partExts = part.getExtensibilityElements();
                for (Object extObject : partExts) {
                    if (extObject instanceof SOAPBody || extObject instanceof SOAP12Body) {
                        return X_getBodyPartsProp(parts, sourceCategory, (ExtensibilityElement) extObject);
                    }
                }
            }
        }

        if (sb.length() != 0) {
            return new SchemaProperty("operation:parts", sb.toString(), sourceCategory);
        }

        return null;
    }

    /**
     * Appends one value per listed part name that exists in the message map. The value is the
     * element's local name, prefixed with its namespace URI and a colon when that URI is
     * non-empty, or the part name for type-based parts; unknown names are skipped. Example: part
     * body with element {urn:stock}GetQuote followed by a type-based part id gives
     * urn:stock:GetQuote id.
     */
    private void X_processParts(Map parts, StringBuilder sb, Iterator<String> it) {
        while (it.hasNext()) {
            Part part = (Part) parts.get(it.next());
            if (part != null) {
                QName elementName = part.getElementName();
                String partValue = elementName != null ? elementName.getLocalPart() : part.getName();

                if (elementName != null && elementName.getNamespaceURI() != null && !elementName.getNamespaceURI().isEmpty()) {
                    partValue = elementName.getNamespaceURI() + ":" + partValue;
                }
                sb.append(partValue);

                if (it.hasNext()) {
                    sb.append(" ");
                }
            }
        }
    }

    /**
     * The Boolean is unboxed here, which is why the caller checks it for null first; the value is
     * written as true or false.
     */
    private SchemaProperty X_getSOAP12ActionProp(String sourceCategory, Boolean _12ActionOn) {
        return new SchemaProperty("operation:SOAPActionRequired", Boolean.toString(_12ActionOn), sourceCategory);
    }

    private SchemaProperty X_getOperationProp(String sourceCategory, String rootName) {
        return new SchemaProperty("operation", rootName, sourceCategory);
    }

    private SchemaProperty X_getSOAPActionProp(String sourceCategory, String action) {
        return new SchemaProperty("operation:SoapAction", action, sourceCategory);
    }

    /**
     * The value is the envelope namespace, SOAP 1.1 unless the operation element is a
     * soap12:operation.
     */
    private SchemaProperty X_getSOAPVersionProp(String sourceCategory, ExtensibilityElement bindingElement) {
        String soapVersion = "http://schemas.xmlsoap.org/soap/envelope/";
        if (bindingElement instanceof SOAP12Operation) {
            soapVersion = "http://www.w3.org/2003/05/soap-envelope";
        }
        return new SchemaProperty("operation:SOAP Version", soapVersion, sourceCategory);
    }

    /**
     * Chooses the content type: text/xml for a SOAP 1.1 body, application/soap+xml for a SOAP 1.2
     * body, and a MIME content's own type, or text/xml when that type is blank. For multipart
     * related content it takes the result for the first MIME content or SOAP body met in its
     * parts. Anything else, including a multipart with neither, gives an empty value.
     */
    private SchemaProperty X_getContentTypeProp(String sourceCategory, ExtensibilityElement bindingChild) {
        String encoding = "";
        if (bindingChild instanceof SOAPBody) {
            encoding = "text/xml";
        } else if (bindingChild instanceof SOAP12Body) {
            encoding = "application/soap+xml";
        } else if (bindingChild instanceof MIMEContent) {
            encoding = ((MIMEContent) bindingChild).getType();

            if ((encoding == null) || ("".equals(encoding))) {
                encoding = "text/xml";
            }
        } else if (bindingChild instanceof MIMEMultipartRelated) {
            // for multipart related, the SOAPBody and MIMEContent
            //   elements are nested with the MIMEPart element
            MIMEMultipartRelated multipart = (MIMEMultipartRelated) bindingChild;
            List<MIMEPart> listOfParts = multipart.getMIMEParts();
            for (MIMEPart part : listOfParts) {
                List partExts = part.getExtensibilityElements();
                for (Object extObject : partExts) {
                    if (extObject instanceof MIMEContent) {
                        return X_getContentTypeProp(sourceCategory, (ExtensibilityElement) extObject);
                    } else if (extObject instanceof SOAPBody || extObject instanceof SOAP12Body) {
                        return X_getContentTypeProp(sourceCategory, (ExtensibilityElement) extObject);
                    }
                }
            }
        }

        return new SchemaProperty("operation:Content-Type", encoding, sourceCategory);
    }

    /**
     * The value is style|use, for example document|literal. Use comes from the body, or from the
     * first SOAP body inside a multipart, and is empty for other elements. A null style or use
     * appears as the text null, because string concatenation renders null that way.
     */
    private SchemaProperty X_getStyleAndUseProp(String sourceCategory, String style, ExtensibilityElement bindingChild) {
        String use = "";
        if (bindingChild instanceof SOAPBody) {
            SOAPBody soapBody = (SOAPBody) bindingChild;
            use = soapBody.getUse();
        } else if (bindingChild instanceof SOAP12Body) {
            SOAP12Body soap12Body = (SOAP12Body) bindingChild;
            use = soap12Body.getUse();
        } else if (bindingChild instanceof MIMEMultipartRelated) {
            // for multipart related, the SOAPBody and MIMEContent
            //   elements are nested with the MIMEPart element
            MIMEMultipartRelated multipart = (MIMEMultipartRelated) bindingChild;
            List<MIMEPart> listOfParts = multipart.getMIMEParts();
            for (MIMEPart part : listOfParts) {
                List partExts = part.getExtensibilityElements();
                for (Object extObject : partExts) {
                    if (extObject instanceof SOAPBody || extObject instanceof SOAP12Body) {
                        return X_getStyleAndUseProp(sourceCategory, style, (ExtensibilityElement) extObject);
                    }
                }
            }
        }

        return new SchemaProperty("operation:StyleUseAndEncoding", style + "|" + use, sourceCategory);
    }

    /**
     * Creates the property holding the namespace URI of a SOAP 1.1 body.
     *
     * @param sourceCategory
     * @param bindingChild
     * @return
     */
    private SchemaProperty X_getBodyNamespaceURI(String sourceCategory, ExtensibilityElement bindingChild) {
        // A SOAP 1.2 body or a MIME element gets an empty value.
        String utflabel = "";
        if (bindingChild instanceof SOAPBody) {
            SOAPBody soapBody = (SOAPBody) bindingChild;
            utflabel = soapBody.getNamespaceURI();
        }

        return new SchemaProperty("operation:namespaceURI", utflabel, sourceCategory);
    }

    /**
     * Adds a SoapHeader entry whose value is the header part's element name formatted by
     * QNameUtils.getQName, or returns null when X_getHeaderPart finds no part.
     */
    private SchemaProperty X_getSOAPHeaderProp(String sourceCategory, Definition def, ExtensibilityElement bindingChild) {
        Part headerPart = X_getHeaderPart(def, bindingChild);
        SchemaProperty headerProp = null;
        if (headerPart != null) {
            String uri = headerPart.getElementName().getNamespaceURI();
            String local = headerPart.getElementName().getLocalPart();
            String qname = QNameUtils.getQName(uri, local);
            headerProp = new SchemaProperty("operation:SoapHeader", qname, sourceCategory);
        }
        return headerProp;
    }

    /**
     * Looks up the header's message in the given definition and returns its named part; returns
     * null when the element is not a header or the message is not found there.
     */
    private Part X_getHeaderPart(Definition def, ExtensibilityElement bindingChild) {
        if (bindingChild instanceof SOAPHeader) {
            Message message = def.getMessage(((SOAPHeader) bindingChild).getMessage());
            if (message != null) {
                return message.getPart(((SOAPHeader) bindingChild).getPart());
            }

        } else if (bindingChild instanceof SOAP12Header) {
            Message message = def.getMessage(((SOAP12Header) bindingChild).getMessage());
            if (message != null) {
                return message.getPart(((SOAP12Header) bindingChild).getPart());
            }
        }
        return null;
    }

    /**
     * For each binding fault, builds the root name from the abstract operation's fault of the same
     * name and adds properties under path:rootName. A soap fault element adds operation, version,
     * style and use, and content type entries, like a body but without parts, namespace or action.
     * A header fault adds a SoapHeader entry formed as namespace:localName of its message QName;
     * for example, message {urn:stock}StockFault gives urn:stock:StockFault.
     */
    private void X_processBindingFault(String path, Operation abstractOperation, List<SchemaProperty> properties, ExtensibilityElement bindingElement, final String style, Map bindingFaults) {
        if (bindingFaults == null)
            return;
        Iterator it = bindingFaults.values().iterator();
        while (it.hasNext()) {
            BindingFault fault = (BindingFault) it.next();
            List<ExtensibilityElement> faultExtElements = fault.getExtensibilityElements();
            // The root name matches that of the FAULT GHMessage built for the same fault.
            String rootName = X_getRootName(abstractOperation, abstractOperation.getFault(fault.getName()).getMessage(), "FAULT");
            for (ExtensibilityElement bindingChild : faultExtElements) {
                if (bindingChild instanceof SOAPFault || bindingChild instanceof SOAP12Fault) {
                    // The category takes the same path:rootName form that X_processSOAPElements
                    // builds for input and output.
                    properties.add(new SchemaProperty("operation", rootName, path + ":" + rootName));

                    String soapVersion = "http://schemas.xmlsoap.org/soap/envelope/";
                    if (bindingElement instanceof SOAP12Operation) {
                        soapVersion = "http://www.w3.org/2003/05/soap-envelope";
                    }

                    properties.add(new SchemaProperty("operation:SOAP Version", soapVersion, path + ":" + rootName));

                    String use = "";
                    String encoding = "";
                    if (bindingChild instanceof SOAPFault) {
                        SOAPFault soapFault = (SOAPFault) bindingChild;
                        use = soapFault.getUse();
                        // Content types mirror X_getContentTypeProp: text/xml for SOAP 1.1 and
                        // application/soap+xml for SOAP 1.2.
                        encoding = "text/xml";
                    } else if (bindingChild instanceof SOAP12Fault) {
                        SOAP12Fault soapFault = (SOAP12Fault) bindingChild;
                        use = soapFault.getUse();
                        encoding = "application/soap+xml";
                    }

                    properties.add(new SchemaProperty("operation:StyleUseAndEncoding", style + "|" + use, path + ":" + rootName));
                    properties.add(new SchemaProperty("operation:Content-Type", encoding, path + ":" + rootName));
                } else if (bindingChild instanceof SOAPHeaderFault || bindingChild instanceof SOAP12HeaderFault) {
                    String headerRoot = "";
                    String URINamespace = "";
                    if (bindingChild instanceof SOAPHeaderFault) {
                        SOAPHeaderFault soapHeaderFault = (SOAPHeaderFault) bindingChild;
                        headerRoot = soapHeaderFault.getMessage().getLocalPart();
                        URINamespace = soapHeaderFault.getMessage().getNamespaceURI();
                    } else if (bindingChild instanceof SOAP12HeaderFault) {
                        SOAP12HeaderFault soap12HeaderFault = (SOAP12HeaderFault) bindingChild;
                        headerRoot = soap12HeaderFault.getMessage().getLocalPart();
                        URINamespace = soap12HeaderFault.getMessage().getNamespaceURI();
                    }

                    properties.add(new SchemaProperty("operation:SoapHeader", URINamespace + ":" + headerRoot, path + ":" + rootName));

                }
            }
        }
    }

    /**
     * Walks the import graph depth first, adding each Import not already in the list and then the
     * imports of its definition, so the list ends up in discovery order. An Import already in the
     * list is neither added again nor descended into.
     */
    private void X_populateImports(Collection<? super Import> importList, Definition definition) {

        if (definition.getImports() != null) {
            // Each map value is itself a collection of Import objects, hence the nested loop
            // below.
            Map importMap = definition.getImports();

            for (Iterator iterator = importMap.values().iterator(); iterator.hasNext();) {
                for (Import imported : (Iterable<Import>) iterator.next()) {
                    Definition importedDef = imported.getDefinition();
                    // imports that only carry schemas in no namespace are
                    // recorded against the importing definition instead of
                    // being added to the import list
                    if (handleXmlSchema(definition, importedDef)) {
                        continue;
                    }

                    if (!importList.contains(imported)) {
                        importList.add(imported);
                        // Recursion happens only for imported definitions that have imports of
                        // their own.
                        if (importedDef.getImports() != null && !importedDef.getImports().isEmpty()) {
                            X_populateImports(importList, importedDef);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true after recording a schema when the imported definition has a types section,
     * neither a QName nor a target namespace, and at least one Schema element. The first such
     * Schema is recorded under the importing definition. Every other case returns false, and the
     * import is then treated as a normal one.
     */
    private boolean handleXmlSchema(Definition base, Definition importedDef) {
        Types types = importedDef.getTypes();
        if (types != null) {
            QName qn = importedDef.getQName();
            String tns = importedDef.getTargetNamespace();
            if (qn != null || tns != null)
                return false;
            List /* <ExtensibiltyElement> */schemas = types.getExtensibilityElements();
            // record the first schema of the imported definition
            if (schemas != null) {
                for (Object schema : schemas) {
                    if (schema instanceof Schema) {
                        List<Schema> oddlyImportedSchema = m_oddlyImportedSchemas.get(base);
                        if (null == oddlyImportedSchema) {
                            oddlyImportedSchema = new ArrayList<Schema>();
                            m_oddlyImportedSchemas.put(base, oddlyImportedSchema);
                        }
                        oddlyImportedSchema.add((Schema) schema);
                        // Returning here records just one schema per imported definition.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lets getDefinitionNamespaces run before parse by giving an empty list while no definitions
     * exist yet.
     */
    private List<Definition> X_getDefinitions() {
        if (m_definitions != null) {
            return m_definitions;
        }
        return new ArrayList<Definition>();
    }

    /**
     * Linear scan of the namespaces collected so far, comparing by URI only.
     */
    private boolean X_containsNamespaceURI(String uri) {
        for (Namespace ns : m_definitionNamespaces) {
            if (uri.equals(ns.getUri())) {
                return true;
            }
        }
        return false;
    }
}
