/*
 * Parses an XSD schema from a resolved URI, a DOM document or a reader into a schema node tree.
 * Every entry point funnels into the private InputSource overload. That overload runs a SAX parse
 * with a fresh XSDNodeHandler and returns the root that the handler built. Checked I/O,
 * parser-configuration and SAX failures are converted into GHException so callers handle a single
 * checked type.
 */
package com.talnoro.schema.spi.xsd.internal.xsdparser;

import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;
import com.ibm.wsdl.util.xml.DOM2Writer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class that handles the parsing of a XSD document using SAX. Parsing using
 * an event-based approach avoids the need for a DOM tree.
 */
public class XSDParser implements Parser {

    /**
     * Opens the schema through the stream resolver and parses it. It will not
     * validate the schema, only parse it.
     *
     * @param baseURI The base URI for the schema.
     * @param warningHandler An optional SchemaWarningHandler object that logs
     *            errors to the user. This can be null.
     * @return The root {@link XSDNode} XSDNode of the parsed schema.
     * @throws GHException
     */
    @Override
    public SchemaXSDNode parseSchema(URI baseURI, SchemaWarningHandler warningHandler, URI resourceURI, StreamResolver streams)
    throws GHException
    {
        try {
        	// Bytes come from the stream resolver rather than from opening baseURI directly.
        	// resourceURI is used only in the failure report.
        	InputSource inputSource = XMLUtils.createUnicodeInputSource(streams.open(baseURI));


            return XSDParser.parseSchema(inputSource);
        }
        catch (IOException ex) {
            // Only the open step can reach this catch, because I/O errors during parsing are
            // already wrapped by the inner overload. A null handler simply skips the report.
            if (warningHandler != null) {
                warningHandler.addURLConnectionFailure(baseURI, resourceURI);
            }
            throw new GHException("Error opening stream on URI: " + baseURI.toString(), ex);
        } catch (IllegalArgumentException e) {
        	// The exception is rethrown with the base URI appended to its message and the original
        	// kept as cause, so the failing schema can be identified.
        	throw new IllegalArgumentException(e.getMessage() + " : " + baseURI.toString(), e);
        }
    }

    /**
     * Parses the schema read from the passed in {@link InputSource}.
     */
    private static SchemaXSDNode parseSchema(InputSource inputSource) throws GHException {
        try {
            SAXParser xmlParser = XSLTTransformer.newSAXParser();
            // A new handler per call keeps its stack and buffers from carrying over between
            // parses.
            XSDNodeHandler handler = new XSDNodeHandler();
            xmlParser.parse(inputSource, handler);
            // Unchecked exceptions from the handler, such as a non-schema root, are not among the
            // caught types and reach the caller unwrapped.
            return handler.getRootXSDNode();
        } catch (IOException ex) {
            throw new GHException("Error executing XSD parser: " + ex.toString(), ex);
        } catch (ParserConfigurationException ex) {
            throw new GHException("Error configuring XSD parser: " + ex.toString(), ex);
        } catch (SAXException ex) {
            throw new GHException("Error executing XSD parser: " + ex.toString(), ex);
        }
    }

    /**
     * Parse the passed in XSD Schema and return the root XSDNode of the parsed
     * schema.
     *
     * @param xsdSchema The xs:schema element document.
     * @return The root {@link XSDNode} XSDNode of the parsed schema.
     * @throws GHException
     */
    public static SchemaXSDNode parseSchema(Document xsdSchema) throws GHException
    {
        // The DOM is serialised to text and reparsed, so it goes through the same handler as a
        // file.
        return parseSchema(new StringReader(DOM2Writer.nodeToString(xsdSchema)));
    }

    /**
     * Parse the passed in XSD Schema and return the root XSDNode of the parsed
     * schema.
     *
     * @param reader The reader supplying the xs:schema element document.
     * @return The root {@link XSDNode} XSDNode of the parsed schema.
     * @throws GHException
     */
    public static SchemaXSDNode parseSchema(Reader reader) throws GHException {
    	// The reader is wrapped but not closed here; closing stays with the caller.
    	return parseSchema(new InputSource(reader));
    }

}
