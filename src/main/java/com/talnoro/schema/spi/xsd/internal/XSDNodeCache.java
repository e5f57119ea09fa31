/*
 * Parses schema documents into SchemaXSDNode trees keyed by location and follows include, redefine
 * and import references so that each reachable document is parsed once.
 * addApplicationXSDURItoCache is the entry point: generateCacheForURI parses a document and stores
 * its root, then visits includes, which inherit the includer's target namespace, and imports,
 * which go back through the entry point and each become their own include-tree root. When the
 * stylesheet loads, every input stream first passes through an XSLT transform. URIResolver masks
 * redirect base URIs and namespaces.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.ExternalSchemaCacheDirectory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDAttributeNames;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.schema.spi.xsd.internal.xsdparser.Parser;
import com.talnoro.schema.spi.xsd.internal.xsdparser.XSDParser;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;

/**
 * Internal cache for the XSD importer that parses for XSDNodes.
 *
 * This also manages the parsing of import and include trees down to a specific namespace or instance document.
 */
public final class XSDNodeCache {

    /**
     * Shared by all instances and created once. It is null when the stylesheet cannot be loaded,
     * and then no stream is wrapped.
     */
    private static final Transformer transformer = createWorkaroundTransformer();

    private final List<IncludeURINode> includeTrees = new ArrayList<IncludeURINode>();

    /**
     * Insertion order is kept, so getSchemaXSDNodes and getVocabulary list schemas in the order
     * they were parsed: a root first, then the documents it includes, depth first.
     */
    private final Map<URI, SchemaXSDNode> cache = new LinkedHashMap<URI, SchemaXSDNode>();

    private final Parser parser = new XSDParser();

    private URIResolver resolver = new URIResolver();

    private final StreamResolver streamResolver;

    public XSDNodeCache() {
        this(new URIStreamResolver());
    }

    /**
     * Whether streams are transformed is decided here, once, from whether the static transformer
     * loaded.
     */
    public XSDNodeCache(StreamResolver streamResolver) {
        if (transformer != null) {
            this.streamResolver = xlstWrapper(streamResolver);
        } else {
            this.streamResolver = streamResolver;
        }
    }

    /**
     * Reads and transforms the whole document into memory and hands back the result as a byte
     * stream. If the transform throws, the error is logged and the URI is opened again without
     * transforming it.
     */
    private StreamResolver xlstWrapper(StreamResolver resolver) {
        return uri -> {
            try {
                try (InputStream in = resolver.open(uri);
                        ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                    StreamSource inputXml = new StreamSource(in);
                    StreamResult result = new StreamResult(os);
                    transformer.transform(inputXml, result);
                    return new ByteArrayInputStream(os.toByteArray());
                }
            } catch (TransformerException e) {
                Logger.getLogger(XSDNodeCache.class.getName()).log(Level.WARNING, "Error processing " + uri, e);
                return resolver.open(uri);
            }
        };
    }

    private static Transformer createWorkaroundTransformer() {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            // Turns on secure processing before the stylesheet is compiled.
            factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            StreamSource xslt = new StreamSource(XSDNodeCache.class.getResourceAsStream("/stylesheets/com/talnoro/schema/xsd/workaround.xsl"));
            return factory.newTransformer(xslt);
        } catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
            Logger.getLogger(XSDNodeCache.class.getName()).log(Level.WARNING, null, e);
            return null;
        }
    }

    /**
     * A location already cached is neither parsed nor recorded again. Otherwise the whole
     * reachable tree is parsed before the location is added to includeTrees, so a parse exception
     * leaves no include-tree entry for it.
     */
    void addApplicationXSDURItoCache(final URI schemaLocation, final SchemaWarningHandler handler, final URI sourceURI) throws GHException {
        if (!isSchemaLocationCached(schemaLocation)) {
            generateCacheForURI(null, schemaLocation, handler, sourceURI);
            includeTrees.add(new IncludeURINode(schemaLocation));
        }
    }

    public List<SchemaXSDNode> getSchemaXSDNodes() {
        // Returns a copy, so changes to the returned list do not affect the cache.
        return new ArrayList<SchemaXSDNode>(cache.values());
    }

    public SchemaXSDNode getSchemaXSDNode(final URI schemaLocation) {
        return cache.get(schemaLocation);
    }

    public boolean isSchemaLocationCached(final URI schemaLocation) {
        return cache.containsKey(schemaLocation);
    }

    /**
     * Reset the cache.
     */
    public void clear() {
        // The URIResolver and its masks are not reset.
        cache.clear();
        includeTrees.clear();
    }

    private void generateCacheForURI(final String includeTNS, final URI schemaLocation, final SchemaWarningHandler handler, URI sourceURI) throws GHException {
        // if the schemaLocation has already been added to the cache then do nothing.
        if (isSchemaLocationCached(schemaLocation)) {
            return;
        }

        // Cancellation is checked before each document is parsed, and the GHException it throws
        // passes up through all nested includes.
        if (handler != null) {
            if (handler.isCanceled()) {
                throw new GHException("Schema processing cancelled by user.");
            }
            handler.subTask(schemaLocation.toString());
        }

        // use the mapped source URI if a resolve mask is defined for it.
        if (resolver != null && resolver.getResolveMasks().containsKey(sourceURI)) {
            sourceURI = resolver.getResolveMasks().get(sourceURI);
        }

        final SchemaXSDNode treeRoot = parser.parseSchema(schemaLocation, handler, sourceURI, streamResolver);
        if (treeRoot != null) {
            // A document with no target namespace takes the including document's namespace, which
            // is null for a root or imported document.
            if (treeRoot.getTargetNamespace() == null) {
                treeRoot.setTargetNamespace(includeTNS);
            }
            // The root is stored before its references are followed, so any reference back to this
            // location is skipped as already cached.
            cache.put(schemaLocation, treeRoot);
            processIncludes(treeRoot, schemaLocation, handler);
            processImports(treeRoot, schemaLocation, handler);
            if (handler != null && handler.isCanceled()) {
                throw new GHException("Schema processing cancelled by user.");
            }
        }
    }

    private void processIncludes(final SchemaXSDNode treeRoot, final URI selfLocation, final SchemaWarningHandler handler) throws GHException {
        // Redefine is treated the same as include; only its schemaLocation is read.
        final List<XSDNode> includeNodes = treeRoot.getChildrenOfType(XSDType.INCLUDE, XSDType.REDEFINE);

        if (includeNodes.isEmpty()) {
            return;
        }

        for (XSDNode includeNode : includeNodes) {
            final String schemaLocation = includeNode.getAttributeValue(XSDAttributeNames.SCHEMA_LOCATION);

            // An include with a missing or empty schemaLocation is skipped.
            if (schemaLocation != null && !schemaLocation.equals("") ) {
                final URI includeURI = resolver.resolveURI(selfLocation, schemaLocation);
                // Exceptions from nested includes are not caught, so a failed include stops
                // processing of the document that includes it.
                generateCacheForURI(treeRoot.getTargetNamespace(), includeURI, handler, selfLocation);
            }
        }
    }

    private void processImports(final SchemaXSDNode treeRoot, final URI selfLocation, final SchemaWarningHandler handler) {
        // A failed import is logged at INFO and skipped, so the remaining imports are still
        // processed. Imports resolved to a relative URI are not followed.
        for (XSDNode importNode : treeRoot.getChildrenOfType(XSDType.IMPORT)) {
            final String schemaLocation = importNode.getAttributeValue(XSDAttributeNames.SCHEMA_LOCATION);
            final String namespace = importNode.getAttributeValue(XSDAttributeNames.NAMESPACE);
            URI schemaURI = getImportURI(namespace, schemaLocation, selfLocation);
            if (schemaURI != null) {
                try {
                    if (schemaURI.isAbsolute()) {
                        // Going through the public entry point passes a null includeTNS, so the
                        // imported document keeps its own namespace, and it is recorded as a
                        // separate include-tree root.
                        addApplicationXSDURItoCache(schemaURI, handler, selfLocation);
                    }
                } catch (GHException exception) {
                    LoggerFactory.getLogger(XSDNodeCache.class.getName()).log(com.ibm.greenhat.logging.Level.INFO, exception, schemaURI.toString());
                }
            }
        }
    }

    /**
     * Precedence is: a copy from the external schema cache for the namespace, then the resolved
     * schemaLocation, then the namespace URI itself. For example, an import with namespace urn:x,
     * no schemaLocation and no cached copy returns urn:x, which is absolute and so is passed on to
     * be parsed as a location.
     */
    private URI getImportURI(String namespace, String schemaLocation, URI baseURI) {
        URI schemaLocationURI = null;
        if (StringUtils.isNotBlank(schemaLocation)) {
            // The location is encoded before it is resolved against the base, so masks on the base
            // apply.
            schemaLocationURI = resolver.resolveURI(baseURI, GeneralUtils.encodeURIString(schemaLocation));
        }

        URI namespaceURI = null;
        if (StringUtils.isNotBlank(namespace)) {
            // The XML namespace is replaced by the location of its schema document before the mask
            // and external-cache lookups.
            if ("http://www.w3.org/XML/1998/namespace".equals(namespace)) {
                namespace = "http://www.w3.org/2001/xml.xsd";
            }
            namespaceURI = URI.create(namespace);
            Map<URI, URI> masks = resolver.getResolveMasks();
            if (masks.containsKey(namespaceURI)) {
                namespaceURI = masks.get(namespaceURI);
            }
        }

        //The external schema cache overrides any other value and always takes precedence.
        URI localCopy = ExternalSchemaCacheDirectory.getSchemaForNamespace(namespaceURI);
        if (localCopy != null) {
            return localCopy;
        }

        if (schemaLocationURI != null) {
            return schemaLocationURI;
        }

        if (namespaceURI != null) {
            return namespaceURI;
        }

        return null;
    }

    void setURIResolver(final URIResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the cached locations whose schema target namespace equals the given one. A null
     * namespace matches only schemas that have no target namespace.
     */
    List<URI> getVocabulary(final String namespace) {
        List<URI> uris = new ArrayList<URI>();
        Set<URI> set = cache.keySet();

        for (URI uri : set) {
            SchemaXSDNode schemaNode = getSchemaXSDNode(uri);
            String tns = schemaNode.getTargetNamespace();
            if ((tns == null && namespace == null) || (tns != null && tns.equals(namespace))) {
                uris.add(uri);
            }
        }
        return uris;
    }

    public void addApplicationXSDURItoCache(URI schemaLocation) throws GHException {
        // Uses a default handler built with a null argument and no source URI, so no source mask
        // applies.
        addApplicationXSDURItoCache(schemaLocation, new SchemaWarningHandler(null), null);
    }

    public int size() {
        return cache.size();
    }

    List<IncludeURINode> getIncludeTrees() {
        // Returns the live list, not a copy.
        return includeTrees;
    }
}
