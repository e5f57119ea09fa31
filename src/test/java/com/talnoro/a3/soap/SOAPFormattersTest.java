/*
 * Loads plugin.xml, then builds SOAP formatters by factory id (doc_lit, rpc_lit, rpc), compiles
 * payload XML into envelopes and, for doc_lit, reads one back. configuration creates a factory
 * configuration whose soap.message extension is set to SOAP 1.1; a test may change it further, and
 * compile then creates a fresh processor from it with a new tag data store and an empty root node.
 * Errors collect in a list the caller passes in.
 */
package com.talnoro.a3.soap;

import com.talnoro.tags.PluginXmlRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three SOAP formatters, loaded from the real plugin.xml, build and read SOAP envelopes.
 */
class SOAPFormattersTest {

    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        PluginXmlRegistry.load();
    }

    /**
     * Fails with the id as message if plugin.xml registers no factory under it.
     */
    private static INodeProcessorConfiguration configuration(String id) {
        INodeProcessorFactory factory = NodeProcessorManager.getInstance().getNodeProcessorFactory(id);
        assertNotNull(factory, id);
        INodeProcessorConfiguration config = factory.createNodeProcessorConfiguration();
        // The soapVersion parameter set here in the soap.message extension's saved state is what
        // the last test removes to get an error.
        config.getExtension("soap.message").saveState().set("soapVersion", SOAPConstants.SOAP_11_URI);
        return config;
    }

    private static String compile(INodeProcessorConfiguration config, String payload, List<String> errors) {
        // The processor is created here from the config, so extensions added or enabled after
        // configuration returned are in effect.
        INodeProcessor processor = NodeProcessorManager.getInstance().getNodeProcessorFactory(config.getID()).createNodeFormatterInstance(config);
        // Errors are appended to the caller's list; as the last test shows, a failed compile
        // returns null.
        return processor.compileNodeContents(payload, MessageFieldNodes.create(), new NodeProcessorSession(new DefaultTagDataStore(), null), errors);
    }

    @Test
    void docLiteralPutsThePayloadInTheBodyAndReadsItBack() {
        List<String> errors = new ArrayList<>();
        INodeProcessorConfiguration config = configuration("doc_lit");
        // The q prefix is declared on Root, and the envelope must still contain the q:order
        // element exactly as written.
        String soap = compile(config, "<Root xmlns:q='urn:q'><q:order><q:id>7</q:id></q:order></Root>", errors);
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(soap.contains("Envelope") && soap.contains("<q:order><q:id>7</q:id></q:order>"), soap);

        MessageFieldNode expected = MessageFieldNodes.create();
        // The node the envelope is read back against is named Root, like the compiled payload's
        // root element.
        expected.setName("Root");
        INodeProcessor processor = NodeProcessorManager.getInstance().getNodeProcessorFactory("doc_lit").createNodeFormatterInstance(config);
        String payload = processor.decompileNodeContents(soap, NodeDecompileContext.NONE, expected, errors, new DefaultTagDataStore());
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(payload.contains("<q:id>7</q:id>"), payload);
    }

    @Test
    void rpcStylesWrapThePartsInTheOperationAndEncodedMarksTheEncoding() {
        List<String> errors = new ArrayList<>();
        // No error check follows this compile; the errors list is shared, so an error here fails
        // the check after the encoded compile below.
        String literal = compile(configuration("rpc_lit"), "<getQuote___INPUT xmlns='urn:q'><symbol>X</symbol></getQuote___INPUT>", errors);
        assertTrue(literal.contains("q1:getQuote") && literal.contains("<symbol>X</symbol>"), literal);
        assertTrue(!literal.contains("encodingStyle"), literal);

        INodeProcessorConfiguration encodedConfig = configuration("rpc");
        // With this one-parameter list the encoded output must show the value X under symbol,
        // although the payload element is named string.
        NodeProcessorExtension params = new NodeProcessorExtension("operationParams");
        // createNew makes the param child and addChild attaches it, so getChild("param") then
        // returns that child for the two set calls.
        params.saveState().addChild(params.saveState().createNew("param"));
        params.saveState().getChild("param").set("type", "string");
        params.saveState().getChild("param").set("name", "symbol");
        encodedConfig.addNodeProcessorExtension(params);
        String encoded = compile(encodedConfig, "<getQuote___INPUT xmlns='urn:q'><string>X</string></getQuote___INPUT>", errors);
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(encoded.contains("encodingStyle=\"" + SOAPConstants.ENCODING_URI + "\""), encoded);
        assertTrue(encoded.contains("<symbol>X</symbol>"), encoded);
    }

    @Test
    void anEnabledSoapHeaderExtensionAddsItsEntriesToTheHeader() {
        INodeProcessorConfiguration config = configuration("doc_lit");
        MessageFieldNode header = MessageFieldNodes.create();
        header.setName("Header");
        // The header node is a MESSAGE typed with schema XML, whose text child holds the XML whose
        // elements must appear in the SOAP header.
        header.setType(NativeTypes.MESSAGE.getInstance());
        header.setSchemaName("XML");
        MessageFieldNode content = header.createNewNode();
        content.setName("text");
        content.setExpression("<Root xmlns:h='urn:h'><h:Trace>abc</h:Trace></Root>", NativeTypes.STRING.getInstance());
        header.addChild(content);
        NodeProcessorExtension extension = config.getExtension("soap.headers");
        // The header extension is enabled and the header node saved into its state before compile,
        // which builds the processor from this config.
        extension.setEnabled(true);
        MessageFieldNodeConfigSerializer.saveState(header, extension.saveState());

        List<String> errors = new ArrayList<>();
        String soap = compile(config, "<Root><a>1</a></Root>", errors);
        assertTrue(errors.isEmpty(), errors.toString());
        // Assumes "Header" appears before the first "Body" in the envelope; if either were
        // missing, indexOf would give -1 and substring would throw.
        String headerPart = soap.substring(soap.indexOf("Header"), soap.indexOf("Body"));
        assertTrue(headerPart.contains("Trace") && headerPart.contains("abc"), soap);
    }

    @Test
    void aMessageWithoutSoapConfigurationIsAnError() {
        INodeProcessorConfiguration config = configuration("doc_lit");
        // With soapVersion removed, compile must return null and report exactly one error.
        config.getExtension("soap.message").saveState().removeParameter("soapVersion");
        List<String> errors = new ArrayList<>();
        assertNull(compile(config, "<Root/>", errors));
        assertEquals(1, errors.size());
    }
}
