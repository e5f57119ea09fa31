/*
 * Tests loading WSDL text through WSDLSchemaSource. Each test writes a document into a JUnit
 * temporary directory, refreshes a source pointed at it through the load helper, and checks the
 * schema properties or roots the refresh produced. The shared WSDL constant describes one
 * document/literal operation with one binding, service and port. The RPC test derives its document
 * from that constant by string replacement, and the failure test writes text that is not
 * well-formed instead. One test also passes the loaded schema to a SOAPBindingsPanel to see how it
 * treats a binding chosen for an operation.
 */
package com.talnoro.a3.soap.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.a3.soap.wsdl.gui.SOAPBindingsPanel;
import com.talnoro.a3.soap.wsdl.gui.WSDLRootSelection;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaWarningHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A WSDL file as a schema source: its operations become roots and its services, ports and
 * bindings become schema properties that choose the SOAP formatter.
 */
class WSDLSchemaSourceTest {

    /**
     * One portType operation, getQuote, whose input and output messages each have a single part
     * named parameters that points to a schema element. The binding gives the operation document
     * style and literal use, which the first test expects to see as the combined style-and-use
     * property and the doc_lit formatter. The RPC test replaces exact substrings of this text, so
     * if those substrings are edited its replace calls quietly change nothing.
     */
    private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
            + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:quotes' targetNamespace='urn:quotes'>"
            + "<types><xs:schema targetNamespace='urn:quotes' elementFormDefault='qualified'>"
            + "<xs:element name='getQuote'><xs:complexType><xs:sequence><xs:element name='symbol' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name='getQuoteResponse'><xs:complexType><xs:sequence><xs:element name='price' type='xs:double'/></xs:sequence></xs:complexType></xs:element>"
            + "</xs:schema></types>"
            + "<message name='in'><part name='parameters' element='tns:getQuote'/></message>"
            + "<message name='out'><part name='parameters' element='tns:getQuoteResponse'/></message>"
            + "<portType name='Quotes'><operation name='getQuote'><input message='tns:in'/><output message='tns:out'/></operation></portType>"
            + "<binding name='QuotesSoap' type='tns:Quotes'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='getQuote'><soap:operation soapAction='urn:getQuote'/>"
            + "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
            + "<service name='QuoteService'><port name='QuotesPort' binding='tns:QuotesSoap'><soap:address location='http://localhost:8080/quotes'/></port></service>"
            + "</definitions>";

    /**
     * The source config carries only an id, which is the file name, and a location, which is the
     * file's URI string. refresh is the call that reads and parses the file, so any parse failure
     * surfaces from this helper.
     */
    private static Schema load(File file) throws Exception {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", file.getName());
        config.set("locationURI", file.toURI().toString());
        return new WSDLSchemaSource(config, null, null).refresh(new SchemaWarningHandler());
    }

    @Test
    void operationsBecomeRootsAndBindingsChooseTheFormatter(@TempDir Path dir) throws Exception {
        // The document is written as UTF-8 bytes, so the source reads a real file through a file
        // URI.
        File file = dir.resolve("quotes.wsdl").toFile();
        Files.write(file.toPath(), WSDL.getBytes(StandardCharsets.UTF_8));
        Schema schema = load(file);

        // Flattens the properties into a name-to-value map. A repeated name keeps only its last
        // value, which is enough here because the document has one service, one port and one
        // operation.
        Map<String, String> properties = new HashMap<>();
        for (SchemaProperty property : schema.getProperties()) {
            properties.put(property.getName(), property.getValue());
        }
        assertEquals("QuoteService", properties.get("service"));
        assertEquals("http://localhost:8080/quotes", properties.get("port:address"));
        assertEquals("document|literal", properties.get("operation:StyleUseAndEncoding"));
        // the SOAP action is kept quoted, as the SOAPAction HTTP header carries it
        assertEquals("\"urn:getQuote\"", properties.get("operation:SoapAction"));

        // Counts the roots whose ID contains both the operation name and the input marker. Exactly
        // one is expected, so a refresh that drops that root or creates it twice fails the final
        // assertion, whose message lists every root to show what was made.
        int inputs = 0;
        for (Root root : schema.getRoots().getChildrenRO()) {
            if (root.getID().contains("getQuote") && root.getID().contains(WSDLConstants.INPUT)) {
                inputs++;
                // SOAPUtils finds the properties bound to this root. The binding must be
                // QuotesSoap, and because the style is document and the use literal, the formatter
                // must be doc_lit.
                SchemaProperties bound = SOAPUtils.getSchemaProperties(schema, root.getID());
                assertEquals("QuotesSoap", bound.get("binding").getValue());
                assertEquals("doc_lit", SOAPUtils.getFormatter(bound));
            }
        }
        assertEquals(1, inputs, schema.getRoots().getChildrenRO().toString());
    }

    @Test
    void anIgnoreOrCustomBindingChoiceIsKeptWhenTheOperationIsChosenAgain(@TempDir Path dir) throws Exception {
        File file = dir.resolve("quotes.wsdl").toFile();
        Files.write(file.toPath(), WSDL.getBytes(StandardCharsets.UTF_8));
        Schema schema = load(file);
        // Keeps the value of the last property named operation. If there is none it stays null,
        // and setRoot receives that null.
        String operation = null;
        for (SchemaProperty property : schema.getProperties()) {
            operation = property.getName().equals("operation") ? property.getValue() : operation;
        }
        // The first setRoot fills in the binding the WSDL declares for the operation.
        SOAPBindingsPanel panel = new SOAPBindingsPanel(schema);
        panel.setRoot(operation);
        assertEquals("QuotesSoap", panel.getSchemaProperties().get("binding").getValue());
        // Each pass sets properties that hold only a binding with the special choice and an empty
        // third argument, then selects the same operation again. The assertion requires the panel
        // to keep that choice instead of resetting it to QuotesSoap.
        for (String choice : new String[] { WSDLRootSelection.IGNORE, WSDLRootSelection.CUSTOM }) {
            SchemaProperties chosen = new SchemaProperties();
            chosen.add(new SchemaProperty("binding", choice, ""));
            panel.setSchemaProperties(chosen);
            panel.setRoot(operation);
            assertEquals(choice, panel.getSchemaProperties().get("binding").getValue());
        }
    }

    @Test
    void aFileThatIsNotAWsdlFailsTheRefresh(@TempDir Path dir) throws Exception {
        File file = dir.resolve("bad.wsdl").toFile();
        // An unterminated opening tag is not well-formed XML, so refresh must throw; the test
        // accepts any Exception type.
        Files.write(file.toPath(), "<definitions".getBytes(StandardCharsets.UTF_8));
        assertThrows(Exception.class, () -> load(file));
    }

    @Test
    void rpcPartsDeclaredByTypeKeepTheBindingProperties(@TempDir Path dir) throws Exception {
        // Builds an RPC variant: both message parts are declared by type instead of element, the
        // style becomes rpc, and only the input body names its parts. The test checks that this
        // parts attribute still reaches the operation properties.
        String wsdl = WSDL.replace("element='tns:getQuote'", "type='xs:string'").replace("element='tns:getQuoteResponse'", "type='xs:double'")
                .replace("style='document'", "style='rpc'").replace("<input><soap:body use='literal'/>", "<input><soap:body use='literal' parts='parameters'/>");
        File file = dir.resolve("rpc.wsdl").toFile();
        Files.write(file.toPath(), wsdl.getBytes(StandardCharsets.UTF_8));
        Map<String, String> properties = new HashMap<>();
        for (SchemaProperty property : load(file).getProperties()) {
            properties.put(property.getName(), property.getValue());
        }
        assertEquals("parameters", properties.get("operation:parts"));
    }
}
