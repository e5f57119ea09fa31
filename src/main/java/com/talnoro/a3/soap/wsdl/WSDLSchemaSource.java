package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.UDDIStreamResolver;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xml.XMLSchemaSource;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;
import com.talnoro.schema.spi.xsd.internal.XSDTransformer;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ImportXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.IncludeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDAttributeNames;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.utils.EncodingTypes;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNodeWriter;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.util.xml.DOM2Writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Import;
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.ValidatorHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * WSDL schema source. Due to the limited WSDL support,
 * most of the work of this class is to convert WSDL to an XSD format
 * then pass on the work to the XSDTransformer
 */
public class WSDLSchemaSource extends ExternalSchemaSource implements AnalyseSchemaSource
{
    /** For custom usage defined assoc def property */
    public static final String WSDL_XSI_ASSOCDEF_PROPERTY = "xsitype";
    public static final String WSDL_PARAM_ASSOCDEF_PROPERTY = "paramName";

    public static final String WSDL_EXTENSION = "wsdl";
    public static final List<String> WSDL_EXTENSION_FILTER = Collections.unmodifiableList(Collections.singletonList(WSDL_EXTENSION));
    public static final SchemaType WSDL_SCHEMA = new SchemaType("WSDL", "WSDL");
    public static final String SOAP_ENCODING_TEMP_SCHEMA_FILENAME = "tmp_soap_enc";
    public static final String SOAP_ENCODING_PART_ID_PREFIX = "SOAP_ENCODING_DEF_";
    public static final String PART_REF_ELEMENT = "element";
    public static final String PART_REF_TYPE = "type";
    public static final String PART_REF_PROPERTY = "ref";

    private final Map<Integer, URI> importURIMap = new HashMap<>();

    /**
     * This map maps from the real namespace to the temporary schema file created
     * for import/include (since schemas with different namespaces cannot be merged,
     * each of these with different namespace prefixes need to be written to its own file
     */
    private final Map<String, URI> testerWSURIToRealNamespaceURI = new HashMap<>();

    //this location is not OS specific - it always expects '/' to be used
    private static final String VALIDATION_LOCATION = "com/talnoro/a3/soap/wsdl/WSDLSchema.xsd";

    public WSDLSchemaSource(final Config storeNode, IdentityProvider idProvider, ProxyExtension.ProxyDefinition proxyDef)
    {
        super(storeNode, idProvider, proxyDef);
    }

    public WSDLSchemaSource(String id)
    {
        super(id);
    }

    @Override
    public SchemaType getType()
    {
        return WSDL_SCHEMA;
    }

    @Override
    public String convertMetaType(String metaType)
    {
        return XMLSchemaSource.sharedConvertMetaInfo(getID(), metaType);
    }

    /**
     * Supports APIM endpoints
     */
    @Override
    public StreamResolver getStreamResolver()
    {
        if (getRegistryHeader1() != null && getRegistryExternalLinkKey() != null &&
            getRegistryExternalLinkKey().startsWith("APIM|"))
        {
            return new UDDIStreamResolver(this);
        }
        return new URIStreamResolver();
    }

    @Override
    protected Schema createSchema(URI uri, SchemaWarningHandler handler, StreamResolver resolver) throws Exception
    {
        WSDLParser parser = new WSDLParser(uri, resolver);
        final List<GHMessage> messageSet = parser.parse();
        final List<SchemaProperty> wsdlProperties = parser.getWsdlProperties();

        Path schemaFile = null;
        Path tempDir = Files.createTempDirectory(null);
        try
        {
            schemaFile = Files.createTempFile(tempDir, null, "");

            String outURL = schemaFile.toString();
            // This must run before the transformer is built and the masks are added, because it
            // fills importURIMap and testerWSURIToRealNamespaceURI.
            Integer insertCount = generateEmbeddedSchemaTemporaryFiles(parser, uri, outURL);
            XSDTransformer transformer = new XSDTransformer(handler, new StreamResolver() {

                private final StreamResolver tempResolver = new URIStreamResolver();
                private final URI base = tempDir.toUri();

                @Override
                public InputStream open(URI uri) throws IOException
                {
                    if (isTempFile(uri))
                    {
                        return tempResolver.open(uri);
                    }

                    return resolver.open(uri);
                }

                private boolean isTempFile(URI uri)
                {
                    // URI.relativize returns the argument unchanged when it is not under the base,
                    // so a changed result means the URI is inside the temp directory.
                    return !base.relativize(uri).equals(uri);
                }
            });

            // Slot 0 is the merged top-level schema. Slots 1..insertCount are the per-schema
            // files, so the bound is inclusive. A slot without a recorded import location resolves
            // relative to the WSDL itself.
            for (int i = 0; i <= insertCount; i++)
            {
                URI importURI = uri;
                if (importURIMap.get(i) != null)
                {
                    importURI = importURIMap.get(i);
                }
                // Masks each temporary ".wsN" file back to its real location, so relative
                // references inside it resolve against the WSDL or the imported WSDL and not
                // against the temp directory.
                transformer.getURIResolver().addResolveMask(new File(outURL + ".ws" + i).toURI(), importURI);
            }

            // Lets a reference by namespace alone be resolved to the temporary file written for
            // that namespace.
            for (Map.Entry<String, URI> entry : testerWSURIToRealNamespaceURI.entrySet())
            {
                String realNamespace = entry.getKey();
                URI testerWSFile = entry.getValue();
                transformer.getURIResolver().addResolveMask(URI.create(realNamespace), testerWSFile);
            }
            File extractedXSDFile = new File(outURL + ".ws0");
            final Schema schema = transformer.transform(extractedXSDFile.toURI(), false);

            // This reads failures recorded by XSLTTransformer during the transform above, so it
            // must run after transform().
            processURLConnectionFailures(handler);

            // Roots and properties produced from the extracted XSD are discarded. They are rebuilt
            // below from the WSDL messages and the WSDL properties.
            schema.getRoots().setRootDelimiter("___");
            schema.getRoots().clearAllChildren();
            schema.clearProperties();
            // A null message list leaves the schema without roots rather than failing.
            if (messageSet != null)
            {
                for (GHMessage message : messageSet)
                {
                    URI schemaDirURI = schemaFile.getParent().toUri();
                    List<Definition> nillDefs = transformer.getNilDefinitionList();
                    processGHMessage(message, schema, nillDefs, schemaDirURI, handler);
                }
            }

            for (SchemaProperty schemaProperty : wsdlProperties)
            {
                schema.addProperty(schemaProperty);
            }

            schema.setTargetNamespace(parser.getDefinition().getTargetNamespace());
            schema.setMetaType("boundWSDLSchema");

            return schema;
        }
        finally
        {
            // The temporary schema files, including tmp_soap_enc, live only for this call. They
            // are removed even when parsing or transformation throws.
            FileUtilities.deleteDirectoryAndContents(tempDir.toFile());
        }
    }

    @Override
    public void analyseSource(AnalysisContext context, IProgressMonitor monitor)
    {
        URI locationURI = getURI();
        if (locationURI == null)
        {
            context.getProblemsModel().addProblem(new AnalysisProblem(this, createNullURIErrorString(), 2));
            return;
        }
        // When a relative base is set, the source URI is resolved against it. Otherwise the stored
        // URI is used as is.
        if (StaticSchemaProvider.getRelativeURI() != null)
        {
            locationURI = StaticSchemaProvider.getRelativeURI().resolve(getURI());
            if (locationURI == null)
            {
                context.getProblemsModel().addProblem(new AnalysisProblem(this, MessageFormat.format(GHMessages.WSDLSchemaSource_notResolvedLocation, getExternalReference()), 2));
                return;
            }
        }
        // Validation runs only when support or validity analysis is requested. The earlier URI
        // checks are reported regardless.
        if (!context.isAnalyseSupport() && !context.isAnalyseValidity())
        {
            return;
        }

        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        URL wsdlXSD = GeneralUtils.getResourceURL("com.talnoro.a3", VALIDATION_LOCATION);
        if (wsdlXSD == null)
        {
            context.getProblemsModel().addProblem(new AnalysisProblem(this, GHMessages.WSDLSchemaSource_notFoundWsdlSchema, 2));
            return;
        }

        try
        {
            javax.xml.validation.Schema schema = factory.newSchema(wsdlXSD);

            // Namespace awareness is required for the validator to match WSDL elements against the
            // validation schema.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // do not resolve external entities of the validated document
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            XMLReader reader = spf.newSAXParser().getXMLReader();
            ValidatorHandler vh = schema.newValidatorHandler();

            // Problems are collected through this handler. Validation continues past non-fatal
            // errors instead of stopping at the first one.
            WSDLHandler handler = new WSDLHandler(context);

            vh.setContentHandler(handler);
            vh.setErrorHandler(handler);
            reader.setContentHandler(vh);
            // Every SAX error, fatal error and warning is recorded through WSDLHandler. Any other
            // exception, such as an unreachable URL, is recorded here with its message.
            reader.parse(XMLUtils.createInputSource(locationURI.toURL().openStream()));
        }
        catch (Exception e)
        {
            context.getProblemsModel().addProblem(new AnalysisProblem(this, e.getMessage(), 2));
        }
    }

    /**
     * Reports the URLs that could not be connected to during the transformation
     * to the warning handler.
     *
     * @param handler
     */
    private void processURLConnectionFailures(SchemaWarningHandler handler)
    {
        Map<URI, String> failedConnections = XSLTTransformer.getFailedURLConnections();
        for (Map.Entry<URI, String> entry : failedConnections.entrySet())
        {
            handler.addURLConnectionFailure(entry.getKey(), null);
        }
    }

    /**
     * This method writes temporary embedded schema files and returns the number of sub schema files written.
     *
     * @param parser        The WSDLParser object.
     * @param outURL        The url string which we need to compile for temporary schemas.
     * @return The number of sub schema files written.
     * @throws IOException  In case of local file creation error occurred.
     */
    private int generateEmbeddedSchemaTemporaryFiles(WSDLParser parser, URI wsdlLocation, String outURL) throws IOException
    {
        SchemaXSDNode schemaNode = new SchemaXSDNode();
        schemaNode.setTargetNamespace(parser.getDefinition().getTargetNamespace());

        // Builds the top-level ".ws0" schema. It carries every WSDL namespace declaration and one
        // include or import per embedded schema. Those schemas are written to ".ws1", ".ws2", and
        // so on.
        boolean addedSchemaNamespace = false;
        List<String> declaredPrefixes = new ArrayList<>();
        int alternatePrefixCount = 0;
        for (Namespace ns : parser.getDefinitionNamespaces())
        {
            if (ns.getUri().equals("http://www.w3.org/2001/XMLSchema"))
            {
                addedSchemaNamespace = true;
            }

            //we must ensure the prefixes are free for reuse at the schema level - otherwise
            //we risk xsds such as the following:

            //<xs:schema targetNamespace='ABC'  xmlns:tns='ABC'>
            //   <xs:element name='a' type='tns:t'/>
            //</xs:schema>
            //
            //<xs:schema  targetNamespace='XYZ' xmlns:tns='XYZ'>
            //   <xs:complexType name='t'>
            //      <xs:attribute name='x' type='xs:string'/>
            //   </xs:complexType>
            //</xs:schema>
            //
            //The WSDL might only use one of these namespaces (for the type), while
            //there may be ws-ds that reference the other (e.g. for complexTypes with independent elements)

            //We may also have the same namespace referenced by two different prefixes - e.g.
            //we expect xmlns:n1='ABC' xmlns:n4='ABC' - this is a bit strange sure, but it is allowed

            while (declaredPrefixes.contains(ns.getPrefix()))
            {
                ns.setPrefix("ns" + alternatePrefixCount++);//alter the prefix so that duplicate 'other prefix' does not exist with same namespace
            }

            declaredPrefixes.add(ns.getPrefix());
            schemaNode.addNamespaceDeclaration(ns);
        }

        // When the WSDL never declares the XML Schema namespace, a free prefix xs1, xs2, ... is
        // chosen. For example, if "xs1" is already declared, "xs2" is used.
        if (!addedSchemaNamespace)
        {
            String prefix = "";
            int count = 0;
            boolean match = true;
            while (match)
            {
                count++;
                match = false;
                prefix = "xs" + count;
                for (int i = 0; i < schemaNode.getNamespaceDeclarations().size(); i++)
                {
                    if (schemaNode.getNamespaceDeclarations().get(i).getPrefix().equals(prefix))
                    {
                        match = true;
                        break;
                    }
                }
            }
            schemaNode.addNamespaceDeclaration(new Namespace(prefix, "http://www.w3.org/2001/XMLSchema"));
        }
        schemaNode.setQName(new QName("http://www.w3.org/2001/XMLSchema", "schema"));
        // The SOAP encoding import is added once only, so soapenc types referenced by embedded
        // schemas can resolve.
        if (!hasSOAPEncodingNS(schemaNode))
        {
            // Add support to handle soap encoding namespace in XSD:
            // Add <xsd:import namespace="http://schemas.xmlsoap.org/soap/encoding/" />
            ImportXSDNode encodingNode = new ImportXSDNode();
            encodingNode.setQName(new QName("http://www.w3.org/2001/XMLSchema", "import"));
            encodingNode.setAttribute(XSDAttributeNames.NAMESPACE, "http://schemas.xmlsoap.org/soap/encoding/");
            schemaNode.addChild(encodingNode);
        }

        // Starts at 1 because slot 0 is reserved for the top-level file written last.
        Counter insertCount = new Counter(1);
        Map<File, Element> rootElements = new HashMap<>();
        processSchemas(schemaNode, parser, wsdlLocation, outURL, rootElements, insertCount);

        // The per-schema files must exist before the top-level file that includes or imports them
        // is read.
        for (File file : rootElements.keySet())
        {
            String s = DOM2Writer.nodeToString(rootElements.get(file));
            ouputLocalFile(file, s);
        }

        String s = XMLNodeWriter.writeXMLNode(schemaNode);

        // then the top file
        File extractedXSDFile = new File(outURL + ".ws0");
        // Any previous top-level file is removed before writing.
        extractedXSDFile.delete();

        ouputLocalFile(extractedXSDFile, s);

        // returning the inserted import's count, to handle namespace correctly.
        return insertCount.getCounterValue() - 1;
    }

    /**
     * write string to local file.
     *
     * @param  file                       The file where the string should be outputted to.
     * @param  s                          The string to output to a file.
     *
     * @throws FileNotFoundException      In case if a local file not found.
     * @throws UnsupportedEncodingException In case of not supported character set.
     * @throws IOException                In case of an error occurred in accessing local file.
     */
    private void ouputLocalFile(File file, final String s) throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        // The file is written in the encoding named in the XML declaration, so the bytes match
        // what the parser will expect. UTF-8 is used when none is declared.
        String encoding = XMLUtils.getEncoding(s);

        if(encoding == null)
        {
            encoding = EncodingTypes.ENCODING_TYPE_UTF8.getName();
        }

        try ( OutputStreamWriter out = new OutputStreamWriter( new FileOutputStream( file ), encoding ) )
        {
            out.write(s);
        }
    }

    /**
     * check if xsd node supports SOAP Encoding namespace or not.
     * @param schemaNode
     * @return true for xsd with soap encoding namespace support, otherwise false.
     */
    private boolean hasSOAPEncodingNS(SchemaXSDNode schemaNode)
    {
        List<XSDNode> importNodeList = schemaNode.getChildrenOfType(XSDType.IMPORT);
        for( XSDNode imports : importNodeList )
        {
            if ("http://schemas.xmlsoap.org/soap/encoding/".equals(imports.getAttributeValue(XSDAttributeNames.NAMESPACE)))
            {
                return true;
            }
        }

        return false;
    }

    private void processSchemas(SchemaXSDNode schemaNode, WSDLParser parser, URI wsdlLocation, String outURL, Map<File, Element> rootElements, Counter insertCount)
    {
        javax.wsdl.Definition wsdlDef = parser.getDefinition();
        List<javax.wsdl.extensions.schema.Schema> schemas = parser.getSchemasForDefinition(wsdlDef);
        processSchema(schemaNode, parser, outURL, rootElements, schemas, insertCount, null);

        // Schemas from imported WSDLs get their own slots, with the import location resolved
        // against the WSDL location. References inside them then resolve relative to the imported
        // WSDL.
        for (Import importedWSDL : parser.getImportList())
        {
            URI currentImportLocation = wsdlLocation.resolve(GeneralUtils.encodeURIString(importedWSDL.getLocationURI()));
            List<javax.wsdl.extensions.schema.Schema> importedSchemas = parser.getSchemasForDefinition(importedWSDL.getDefinition());
            processSchema(schemaNode, parser, outURL, rootElements, importedSchemas, insertCount, currentImportLocation);
        }
    }


    private void processSchema(SchemaXSDNode schemaNode, WSDLParser parser, String outURL, Map<File, Element> rootElements, List<javax.wsdl.extensions.schema.Schema> schemas, Counter insertCount, URI currentImportLocation)
    {
        for (javax.wsdl.extensions.schema.Schema schema : schemas)
        {
            File includeXSDFile = new File(outURL + ".ws" + insertCount.getCounterValue());

            // A null import location means the schema is embedded in the main WSDL. Its document
            // base URI is then used as the resolve target for this slot.
            importURIMap.put(new Integer(insertCount.getCounterValue()), currentImportLocation == null ? URI.create(GeneralUtils.encodeURIString(schema.getDocumentBaseURI())) : currentImportLocation);

            Element element = schema.getElement();
            NamedNodeMap attributeMap = element.getAttributes();

            String targetNSURI = null;
            Node targetNSNode = attributeMap.getNamedItem("targetNamespace");
            if (targetNSNode != null)
            {
                targetNSURI = targetNSNode.getNodeValue();
            }

            boolean foundTNSMapping = false;
            if (targetNSURI != null)
            {
                for (int i = 0; i < attributeMap.getLength(); i++)
                {
                    Node node = attributeMap.item(i);
                    String nodeName = node.getNodeName();
                    if (nodeName.startsWith("xmlns") && targetNSURI.equals(node.getNodeValue()))
                    {
                        foundTNSMapping = true;
                        break;
                    }
                }
            }

            // The default namespace is treated as reserved when the schema has no targetNamespace,
            // or when no xmlns attribute maps it. Redeclaring "xmlns" could then change how
            // unprefixed names resolve.
            boolean defaultNSReserved = (targetNSNode == null || foundTNSMapping == false);
            String prefix = element.getPrefix();

            // add the namespace declarations from WSDL def into the schema
            for (Namespace wsdlNS : parser.getDefinitionNamespaces())
            {
                String wsdlNSPrefix = wsdlNS.getPrefix();
                if (prefix != null && prefix.equals(wsdlNSPrefix))
                {
                    //it is possible that the wsdl def and root element
                    //share the same namespace prefix - in these cases we do not
                    //declare the namespace for the wsdl def - because the namespace declaration
                    //will already be in the element
                    continue;
                }

                String nsDeclaration = null;
                if ("".equals(wsdlNSPrefix))
                {
                    nsDeclaration = "xmlns";
                }
                else
                {
                    nsDeclaration = "xmlns:" + wsdlNSPrefix;
                }
                // Existing declarations on the schema element always win. A WSDL default namespace
                // is only copied when the default is not reserved.
                if (!element.hasAttribute(nsDeclaration) && (!"".equals(wsdlNSPrefix) || !defaultNSReserved))
                {
                    element.setAttribute(nsDeclaration, wsdlNS.getUri());
                }
            }

            // add namespace declarations and namespace import references
            XSDNode tmpNode = null;
            String localName = "";

            // Namespaces of WSDLs imported under this schema's target namespace are also declared.
            // A prefix already bound to the same URI is skipped.
            List<Import> imports = parser.getDefinition().getImports(targetNSURI);
            if (imports != null)
            {
                for (Iterator<Import> it = imports.iterator(); it.hasNext();)
                {
                    javax.wsdl.Definition def = it.next().getDefinition();

                    Map<String, String> importedNamespaces = def.getNamespaces();
                    for (Map.Entry<String, String> entry : importedNamespaces.entrySet())
                    {
                        if (prefix != null && prefix.equals(entry.getKey()))
                        {
                            //it is possible that the wsdl def and root element
                            //share the same namespace prefix - in these cases we do not
                            //declare the namespace for the wsdl def - because the namespace declaration
                            //will already be in the element
                            continue;
                        }

                        String nsDeclaration = "".equals(entry.getKey()) ? "xmlns" : "xmlns:" + entry.getKey();
                        String existing = element.getAttribute(nsDeclaration);
                        if (existing != null && existing.equals(entry.getValue()))
                        {
                            // we already have this prefix mapped to the correct namespace
                            continue;
                        }
                        if ("".equals(entry.getKey()) && defaultNSReserved)
                        {
                            // the default namespace is reserved, do not redeclare it
                            continue;
                        }

                        element.setAttribute(nsDeclaration, entry.getValue());
                    }
                }
            }

            String schemaTNS = schemaNode.getTargetNamespace();
            boolean equalTNS = (schemaTNS == null && targetNSURI == null) || (schemaTNS != null && schemaTNS.equals(targetNSURI));

            // A schema with the same target namespace as the WSDL, or with none, is included. Any
            // other namespace needs an import. An included schema takes the WSDL's target
            // namespace.
            if (equalTNS || targetNSURI == null || targetNSURI.equals(""))
            {
                tmpNode = new IncludeXSDNode();
                localName = "include";
                targetNSURI = schemaNode.getTargetNamespace();
            }
            else
            {
                tmpNode = new ImportXSDNode();
                localName = "import";
            }

            tmpNode.setQName(new QName("http://www.w3.org/2001/XMLSchema", localName));
            tmpNode.setAttribute(XSDAttributeNames.NAMESPACE, targetNSURI);
            tmpNode.setAttribute(XSDAttributeNames.SCHEMA_LOCATION, includeXSDFile.toURI().toString());
            // Later schemas with the same target namespace overwrite earlier ones in this map.
            // Only the last file is reached through the namespace mask.
            testerWSURIToRealNamespaceURI.put(targetNSURI, includeXSDFile.toURI());

            // The counter advances once per schema, keeping file names, importURIMap keys and the
            // returned count in step.
            insertCount.setCounterValue(insertCount.getCounterValue() + 1);

            rootElements.put(includeXSDFile, element);
            schemaNode.addChild(tmpNode);
        }
    }

    /**
     * @param message
     * @param inputSchema
     * @param schemaFileLocationURI this provides the execution context location so that we can export imported WSDL reference XSD (tmp_soap_enc)
     * @param handler - warning handler for XSD transformations.
     */
    private void processGHMessage(GHMessage message, Schema inputSchema, List<Definition> nillDefList, URI schemaFileLocationURI, SchemaWarningHandler handler)
    {
        // A message whose ID already has a definition reuses it, so repeated messages do not
        // duplicate definitions.
        Definition def = createRootAndGetID(message, inputSchema, message.getMessageID(), schemaFileLocationURI, handler);

        Root root = SchemaElementFactory.createRoot(def.getID());
        XSDTransformer.processNilDef(def, inputSchema.getDefinitions(), nillDefList);
        inputSchema.getRoots().addChild(root);
    }

    /**
     *
     * @param message
     * @param inputSchema
     * @param id
     * @param schemaFileLocationURI this provides the execution context location so that we can export imported WSDL reference XSD (tmp_soap_enc)
     * @param handler - warning handler for XSD transformations.
     * @return
     */
    @SuppressWarnings("unchecked")
    private Definition createRootAndGetID(GHMessage message, Schema inputSchema, String id, URI schemaFileLocationURI, SchemaWarningHandler handler)
    {
        // Check for the existence of the schema definition
        Definition existingDefintion = inputSchema.getDefinitions().getChild(id);

        if(existingDefintion != null)
        {
            return existingDefintion;
        }

        final Definition def = SchemaElementFactory.createDefinition( );
        def.setMetaType("xml.Element");

        // Parts must be added before the ID is set and before namespaces are shifted, because
        // shiftNamespacesToRoot walks these children.
        for (Iterator<?> it = message.getParts().iterator(); it.hasNext();)
    	{
    		PartImpl element = (PartImpl) it.next();
    		addPart(element, inputSchema.getDefinitions().getChildrenRO(), message, inputSchema, def, schemaFileLocationURI, handler);
    	}

        def.setID( id );

        setMinMaxChildrenForARoot(def, message.getParts());

        shiftNamespacesToRoot(def);

        // The definition is added before fault wrapping, because wrapping derives new IDs from it
        // and empties its children.
        inputSchema.getDefinitions().addChild(def);

        // after we added the def to the inputSchema do some SOAP wrapping if necessary
        String directionType = message.getDirectionType();
        if (directionType != null && directionType.equals("FAULT"))
        {
        	wrapSOAP11FaultDefinition(def, inputSchema);
        }

        return def;
    }

    private void setMinMaxChildrenForARoot(Definition def, List<?> parts)
    {
        // zero children for 'parts' then min children is 0
        // for anything else it is 1
        int minChild = 1;
        // A message with no parts may have an empty root. Otherwise at least one child is
        // required, with no upper bound.
        if (parts.isEmpty() == true)
        {
            minChild = 0;
        }
        def.setMinChild(minChild);
        def.setMaxChild(-1);
    }

    /**
     * Creates an element from the entry from the parts list in the wsdl.
     * This could be either a SOAP-encoded type, element or type defined elsewhere
     * within the wsdl document by definition or import.
     * @param element -- A part of type javax.wsdl.extension.PartImpl
     * @param defList -- the root 'parts' list with all the defined elements in the wsdl.
     * @param inputSchema
     * @param def
     * @param schemaFileLocationURI this provides the execution context location so that we can export imported WSDL reference XSD (tmp_soap_enc)
     * @param handler - warning handler for XSD transformations.
     */
    @SuppressWarnings("unchecked")
    private void addPart(PartImpl element, Collection<Definition> defList, GHMessage message, Schema inputSchema, Definition def, URI schemaFileLocationURI, SchemaWarningHandler handler)
    {
        AssocDef aD = SchemaElementFactory.createAssocDef();
        String adName = null;
        javax.xml.namespace.QName elementName = element.getElementName();
        // A part that uses type= with a non-XML-Schema namespace is treated like an element
        // reference. The association keeps the part's own name.
        if (elementName == null && element.getTypeName() != null &&
            element.getTypeName().getNamespaceURI() != null &&
            (!element.getTypeName().getNamespaceURI().startsWith("http://www.w3.org/") || !element.getTypeName().getNamespaceURI().endsWith("XMLSchema")))
        {
            elementName = element.getTypeName();
            adName = element.getName();
        }

        boolean typeFound = false;
        if (elementName != null)
        {
            String inputId = elementName.getLocalPart();
            String namespaceURI = elementName.getNamespaceURI();
            boolean isScalar = false;
            // Namespaces starting with the W3C prefix and ending in XMLSchema count as built-in
            // scalar types.
            if (namespaceURI.startsWith("http://www.w3.org/") && namespaceURI.endsWith("XMLSchema"))
            {
                isScalar = true;
            }
            else
            {
                if ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespaceURI))
                {
                    // for SOAP-ENC namespace, we create a temporary schema to import it from
                    // and then the definition is created, the definition from the temporary schema is then copied to the
                    // main schema.
                    // def ID becomes SOAP_ENCODING_DEF_ followed by the part definition ID
                    String partName = element.getName();
                    Schema sch = createTempSOAPSchema(partName, inputId, schemaFileLocationURI, handler);
                    // The part has no definition when its soapenc type could not be resolved.
                    Definition partDef = sch == null ? null : sch.getDefinitions().getChildByIDThenByName(partName);
                    if (partDef != null)
                    {
                        partDef.setID(SOAP_ENCODING_PART_ID_PREFIX + partDef.getID());
                        inputSchema.getDefinitions().addChild(partDef);
                        aD.setID( partDef.getID() );
                        aD.setIDFixed(true);
                        aD.setNameFixed(true);
                        def.addChild(aD);
                    }
                    else
                    {
                        inputSchema.getWarnings().add(MessageFormat.format(GHMessages.WSDLSchemaSource_unableProcess, partName));
                    }
                    return;
                }
            }
            // Scalar types that XSDUtils can map need no definition lookup.
            if (isScalar == false || XSDUtils.getAssocDefIDFromXSDType(inputId) == null)
            {
                // check if there is a definition whose name is the same as the input ID
                for (Iterator<Definition> it = defList.iterator(); it.hasNext();)
                {
                    Definition definition = it.next();
                    String defId = definition.getID();
                    if (defId != null && defId.length() > 0)
                    {
                        // check if the local part and the namespace are both the same
                        int index = defId.indexOf(":");
                        if (index >= 0 && defId.substring(index + 1).equals(inputId))
                        {
                            // look for a matching namespace
                            for (Iterator<AssocDef> it2 = definition.getChildrenRO().iterator(); it2.hasNext();)
                            {
                                AssocDef tempAD = it2.next();
                                if ("xml.Attribute".equals(tempAD.getMetaType()) && tempAD.getName() != null && tempAD.getName().startsWith("xmlns"))
                                {
                                    String xmlns = tempAD.getName();
                                    int tmpIndex = xmlns.indexOf(":");
                                    if (tmpIndex > 0)
                                    {
                                        xmlns = xmlns.substring(tmpIndex + 1);
                                        if (defId.substring(0, index).equals(xmlns) && (elementName.getNamespaceURI() != null && elementName.getNamespaceURI().equals(tempAD.getValue())))
                                        {
                                            defId = defId.substring(index + 1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Matches either an unprefixed ID or a prefixed ID whose prefix checked
                        // out above. The full original ID is then kept as the reference.
                        if (defId.equals(inputId))
                        {
                            inputId = definition.getID();
                            typeFound = true;
                            break;
                        }
                    }
                }
            }
            // Element parts always get a reference. A type part gets one only when a definition
            // matched.
            if (typeFound || element.getTypeName() == null)
            {
                aD.setName(adName == null ? inputId : adName);
                aD.setID( inputId );
                aD.setProperty(WSDL_PARAM_ASSOCDEF_PROPERTY, element.getName());
                aD.setProperty(WSDL_XSI_ASSOCDEF_PROPERTY, inputId);
                aD.setProperty(PART_REF_PROPERTY, element.getElementName() == null ?PART_REF_TYPE : PART_REF_ELEMENT);
            }
        }

        // An unmatched typed part gets its own definition, named after the part, holding one
        // optional text child of the mapped scalar type.
        if (typeFound == false && element.getTypeName() != null)
        {
            aD.setID(element.getName());
            aD.setIDFixed(true);
            aD.setMetaType("xml.Element");
            aD.setName(element.getName());
            Definition def2 = SchemaElementFactory.createDefinition();
            def2.setID(element.getName());
            def2.setMetaType("xml.Element");
            def2.setName(element.getName());
            def2.setNameFixed(true);
            AssocDef ad = SchemaElementFactory.createAssocDef();
            ad.setID(XSDUtils.getAssocDefIDFromXSDType(element.getTypeName().getLocalPart()));
            ad.setIDFixed(true);
            ad.setNameFixed(true);
            ad.setName("");
            ad.setMetaType("xml.Text");
            ad.setMinOccurs(0);
            def2.setMinChild(0);
            def2.addChild(ad);
            inputSchema.getDefinitions().addChild(def2);
        }

        // With more than one part, each part becomes optional and occurs once by default.
        if (message.getParts().size() > 1)
        {
            // with several parts each part is optional
            aD.setMinOccurs(0);
            aD.setDefaultOccurs(1);
            aD.setMaxOccurs(1);
        }

        aD.setIDFixed(true);
        aD.setNameFixed(true);
        def.addChild( aD );
    }

    /**
     * Create a temporary SOAP encoding schema using SoapEnc reference.
     *
     * @param partName
     * @param type
     * @param schemaFileLocationURI this provides the execution context location so that we can export imported WSDL reference XSD (tmp_soap_enc)
     * @param handler - warning handler for XSD transformations.
     * @return the transformed schema, or null if it could not be created
     */
    private Schema createTempSOAPSchema(String partName, String type, URI schemaFileLocationURI, SchemaWarningHandler handler)
    {
        // The fixed name is reused for each soapenc part, and the file is deleted in finally.
        // Calls must therefore not overlap within one directory.
        Path tempFile = Paths.get(schemaFileLocationURI).resolve(SOAP_ENCODING_TEMP_SCHEMA_FILENAME);
        String contents = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><xsd:import namespace=\"http://schemas.xmlsoap.org/soap/encoding/\"/><xsd:element name=\""
                + partName
                + "\" type=\"soapenc:" + type
                + "\"/></xsd:schema>";
        try
        {
            Files.write(tempFile, contents.getBytes(StandardCharsets.UTF_8));
            return new XSDTransformer(handler, new URIStreamResolver()).transform(tempFile.toUri());
        }
        catch (IOException | GHException e)
        {
            // ignoring malformed SOAP encoding messages
            return null;
        }
        finally
        {
            try
            {
                Files.deleteIfExists(tempFile);
            }
            catch (IOException e)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            }
        }
    }


    /**
     * Move all namespace prefix declarations to the root definition.
     *
     * @param def
     */
    private void shiftNamespacesToRoot(Definition def)
    {
    	@SuppressWarnings("unchecked")
		Iterator<AssocDef> childAdIter =  def.getChildrenRO().iterator();

    	while ( childAdIter.hasNext() )
    	{
    		AssocDef childAd = childAdIter.next();
    		// Children mapped to scalar types have no referenced definition to pull declarations
    		// from.
    		if (XSDUtils.getAssocDefIDFromXSDType(childAd.getID()) != null)
            {
                continue;
            }
            Definition childDef = childAd.getReferencedDefinition();
            if (childDef != null)
            {
                for (int j = 0; j < childDef.getChildrenRO().size(); j++)
                {
                    addUniqueNamespaceAD(childDef.getChild(j), def);
                }
            }
    	}
    }

    /**
     * Adds the assoc def uniquely if it is namespace definition which is not already in definition.
     *
     * @param ad    The assoc def to add.
     * @param def   The definition that adds on.
     * @return returns true if assoc def added, otherwise false.
     */
    private boolean addUniqueNamespaceAD(AssocDef ad, Definition def)
    {
        if (ad == null || !"xml.Attribute".equals(ad.getMetaType()) ||
            (ad.getName() == null || !ad.getName().startsWith("xmlns")))
        {
            return false;
        }

        // Relies on AssocDef equality, so an equal declaration already on the root is not added
        // twice.
        if (def.getChildrenRO().contains(ad))
        {
            return false;
        }

        def.addChild(ad);
        return true;
    }

    /**
     * Wraps the parts of a fault message in a "soap11.Fault" definition:
     * the parts are moved into a "detail" definition which is added to a copy
     * of the fault template, and the message definition is left with a single
     * assoc def referencing that fault.
     *
     * @param faultDetailTemplate the definition representing a message's parts
     * @param inputSchema the schema the new definitions are added to
     */
    private void wrapSOAP11FaultDefinition(Definition faultDetailTemplate, Schema inputSchema)
    {
    	Definition fault = getSOAP11FaultTemplate(inputSchema);
    	// IDs are derived from the message definition's ID, so each fault message gets its own
    	// Fault and Detail definitions. For example, for "M" they are soap11.Fault.M and
    	// soap11.Fault.Detail.M.
    	fault.setID("soap11.Fault" + "." + faultDetailTemplate.getID());

        inputSchema.getDefinitions().addChild(fault);

        // Create soap11.Fault.Detail. This is going to contain the parts of the fault message as children.
        Definition faultDetail = SchemaElementFactory.createDefinition();
        faultDetail.setName("detail");
        faultDetail.setNameFixed(true);
        faultDetail.setID("soap11.Fault" + ".Detail" + "." + faultDetailTemplate.getID());
        faultDetail.setMetaType("xml.Element");
        // Detail can hold at most as many children as the message has parts.
        faultDetail.setMaxChild(faultDetailTemplate.getChildrenRO().size());
        for (AssocDef a : faultDetailTemplate.getChildrenRO())
        {
            faultDetail.addChild(a);
        }
        inputSchema.getDefinitions().addChild(faultDetail);



        AssocDef detailAD  = SchemaElementFactory.createAssocDef();
        detailAD.setID(faultDetail.getID());
        detailAD.setIDFixed (true);
        detailAD.setMinOccurs(1);
        detailAD.setMaxOccurs(1);
        // Group 4 places detail after faultcode, faultstring and faultactor, which use groups 1 to
        // 3.
        detailAD.setGroup(4);
        fault.addChild(detailAD);


        AssocDef faultAD  = SchemaElementFactory.createAssocDef();
        faultAD.setID(fault.getID());
        faultAD.setIDFixed (true);
        faultAD.setMinOccurs(1);
        faultAD.setMaxOccurs(1);
        // The message definition ends up holding only the wrapped fault. Its parts now live under
        // detail.
        faultDetailTemplate.clearAllChildren();
        faultDetailTemplate.addChild(faultAD);
    }

    /**
     * Returns a copy of the "soap11.Fault.Template" definition, creating the
     * template and its faultcode, faultstring and faultactor definitions in the
     * schema if it is not there yet.
     * <p>
     * @result
     * <code> <pre>
     *  soap11.Fault.Template
     *   [1,1] group=1 assocdef: faultcode
     *   ID: soap11.Fault.faultcode, fixed id
     *   [1,1] group=2  assocdef: faultstring
     *   ID: soap11.Fault.faultstring, fixed id
     *   [0,1] group=3  assocdef: faultactor
     *   ID: soap11.Fault.faultactor, fixed id
     * </pre> </code>
     */
    private Definition getSOAP11FaultTemplate(Schema schema )
    {
    	final String ID = "soap11.Fault.Template";
    	Definition soap11FaultTemplate = schema.getDefinitions().getChildByIDThenByName(ID);

    	if ( soap11FaultTemplate == null )   // Create one if it is not there.
    	{
	        AssocDef manualTextAD = SchemaElementFactory.createAssocDef();
	        manualTextAD.setID("#String");
	        manualTextAD.setIDFixed(true);
	        manualTextAD.setName("");
	        manualTextAD.setNameFixed(true);
	        manualTextAD.setValue(null);
	        manualTextAD.setValueFixed(false);
	        manualTextAD.setMinOccurs(0);
	        manualTextAD.setMaxOccurs(-1);
	        manualTextAD.setMetaType("xml.Text");
	        manualTextAD.setGroup(-1);
	        // One text association is shared by faultcode, faultstring and faultactor.
	        manualTextAD.setMinChild(1);
	        manualTextAD.setMaxChild(1);

	        soap11FaultTemplate = SchemaElementFactory.createDefinition();
	        soap11FaultTemplate.setName("Fault");
	        soap11FaultTemplate.setNameFixed(true);
	        soap11FaultTemplate.setID(ID);
	        soap11FaultTemplate.setMetaType("xml.Element");
	        // Three to four children cover faultcode and faultstring, optional faultactor, and the
	        // detail added per fault.
	        soap11FaultTemplate.setMinChild(3);
	        soap11FaultTemplate.setMaxChild(4);


	        final Definition faultcode = SchemaElementFactory.createDefinition();
	        faultcode.setName("faultcode");
	        faultcode.setNameFixed(true);
	        faultcode.setID(ID.replace("Template", "faultcode"));
	        faultcode.setMetaType("xml.Element");
	        faultcode.addChild(manualTextAD);
	        faultcode.setMinChild(1);
	        faultcode.setMaxChild(1);
	        schema.getDefinitions().addChild(faultcode);


	        final Definition faultstring = SchemaElementFactory.createDefinition();
	        faultstring.setName("faultstring");
	        faultstring.setNameFixed(true);
	        faultstring.setID(ID.replace("Template", "faultstring"));
	        faultstring.setMetaType("xml.Element");
	        faultstring.addChild(manualTextAD);
	        faultstring.setMinChild(1);
	        faultstring.setMaxChild(1);
	        schema.getDefinitions().addChild(faultstring);


	        final Definition faultactor = SchemaElementFactory.createDefinition();
	        faultactor.setName("faultactor");
	        faultactor.setNameFixed(true);
	        faultactor.setID(ID.replace("Template", "faultactor"));
	        faultactor.setMetaType("xml.Element");
	        faultactor.addChild(manualTextAD);
	        faultactor.setMinChild(1);
	        faultactor.setMaxChild(1);
	        schema.getDefinitions().addChild(faultactor);


	        AssocDef faultcodeAD  = SchemaElementFactory.createAssocDef();
	        faultcodeAD.setID(faultcode.getID());
	        faultcodeAD.setIDFixed (true);
	        faultcodeAD.setMinOccurs(1);
	        faultcodeAD.setMaxOccurs(1);
	        faultcodeAD.setGroup(1);
	        soap11FaultTemplate.addChild(faultcodeAD);


	        AssocDef faultstringAD  = SchemaElementFactory.createAssocDef();

	        faultstringAD.setID(faultstring.getID());
	        faultstringAD.setIDFixed (true);
	        faultstringAD.setMinOccurs(1);
	        faultstringAD.setMaxOccurs(1);
	        faultstringAD.setGroup(2);
	        soap11FaultTemplate.addChild(faultstringAD);



	        AssocDef faultactorAD  = SchemaElementFactory.createAssocDef();
	        faultactorAD.setID(faultactor.getID());
	        faultactorAD.setIDFixed (true);
	        faultactorAD.setMinOccurs(0);
	        faultactorAD.setDefaultOccurs(1);
	        faultactorAD.setMaxOccurs(1);
	        faultactorAD.setGroup(3);
	        soap11FaultTemplate.addChild(faultactorAD);

	        schema.getDefinitions().addChild(soap11FaultTemplate);
    	}
    	// Return a copy so that different operations using the fault definition
    	// do not modify the template itself.

        final Definition newFault = SchemaElementFactory.createDefinition();
        newFault.setName(soap11FaultTemplate.getName());
        newFault.setMaxChild(soap11FaultTemplate.getMaxChild());
        newFault.setMinChild(soap11FaultTemplate.getMinChild());
        newFault.setMetaType(soap11FaultTemplate.getMetaType());
        newFault.setNameFixed(soap11FaultTemplate.isNameFixed());

        for(AssocDef a: soap11FaultTemplate.getChildrenRO())
        {
        	newFault.addChild(a);
        }
        return newFault;
    }

    /**
     * A mutable int holder, so processSchema can advance the file index across calls.
     */
    private class Counter
    {
        private int m_counterValue;

        public Counter(int intialValue)
        {
            m_counterValue = intialValue;
        }

        public int getCounterValue()
        {
            return m_counterValue;
        }

        public void setCounterValue(int counterValue)
        {
            m_counterValue = counterValue;
        }
    }

    /**
     * SAX errors, fatal errors and warnings are all reported as problems of the same severity.
     */
    private class WSDLHandler extends DefaultHandler
    {
        private final AnalysisContext m_analysisContext;

        public WSDLHandler(final AnalysisContext analysisContext)
        {
            m_analysisContext = analysisContext;
        }

        @Override
        public void error(SAXParseException e) throws SAXException
        {
            m_analysisContext.getProblemsModel().addProblem(new AnalysisProblem(WSDLSchemaSource.this, e.getMessage(), 2));
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException
        {
            m_analysisContext.getProblemsModel().addProblem(new AnalysisProblem(WSDLSchemaSource.this, e.getMessage(), 2));
        }

        @Override
        public void warning(SAXParseException e) throws SAXException
        {
            m_analysisContext.getProblemsModel().addProblem(new AnalysisProblem(WSDLSchemaSource.this, e.getMessage(), 2));
        }
    }

}
