/*
 * Checks the DTD schema source in two ways: end to end through refresh, and directly through
 * DTDToXSDTranslator. The first test writes the DTD to a temp file, builds a source from its file
 * URI and checks the roots and field rules of the loaded schema. The second translates the same
 * DTD to XSD text and validates sample documents against it with the standard JAXP validator.
 * Documents the DTD forbids must fail validation. The last test expects refresh to throw on a
 * malformed DTD.
 */
package com.talnoro.schema.spi.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DTD loaded as a schema source, and the DTD to XML Schema translation it rests on.
 */
class DTDSchemaSourceTest {

    /**
     * In note, to must appear one or more times, from is optional, b and c may mix in any number,
     * and body comes last. from has mixed text and b content, b is EMPTY and c is ANY. Attributes:
     * id is a required ID, kind is x or y with default x, and ver is fixed at 1.
     */
    private static final String DTD = "<!ELEMENT note (to+,from?,(b|c)*,body)>\n"
            + "<!ELEMENT to (#PCDATA)>\n<!ELEMENT from (#PCDATA|b)*>\n<!ELEMENT b EMPTY>\n<!ELEMENT c ANY>\n"
            + "<!ELEMENT body (#PCDATA)>\n"
            + "<!ATTLIST note id ID #REQUIRED kind (x|y) 'x' ver CDATA #FIXED '1'>\n";

    /**
     * Encodes the DTD text as UTF-8 bytes and passes a file URI string along with it.
     */
    private static String translate(String dtd) throws Exception {
        return DTDToXSDTranslator.translate(new ByteArrayInputStream(dtd.getBytes(StandardCharsets.UTF_8)), "file:/test.dtd");
    }

    /**
     * Compiles the XSD text with a W3C XML Schema factory and validates the XML against it. An
     * invalid document makes validate throw, which the assertThrows calls below rely on.
     */
    private static void validate(String xsd, String xml) throws Exception {
        SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(new StreamSource(new StringReader(xsd)))
                .newValidator().validate(new StreamSource(new StringReader(xml)));
    }

    @Test
    void aDtdLoadsAsASchemaWithItsElementsAsRoots(@TempDir Path dir) throws Exception {
        File file = dir.resolve("note.dtd").toFile();
        Files.write(file.toPath(), DTD.getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", "note.dtd");
        config.set("locationURI", file.toURI().toString());
        SchemaSource source = new DTDSchemaSourceTemplate().create(config, null, null);

        // Refresh is what reads and parses the file. The config alone does not touch it.
        Schema schema = source.refresh(new SchemaWarningHandler());

        Map<String, Definition> roots = new HashMap<>();
        for (Root root : schema.getRoots().getChildrenRO()) {
            // Roots are keyed by their definition's name, and containsAll below allows roots
            // beyond the six declared elements.
            roots.put(root.getReferencedDefinition().getName(), root.getReferencedDefinition());
        }
        assertTrue(roots.keySet().containsAll(java.util.Set.of("note", "to", "from", "b", "c", "body")), roots.keySet().toString());
        Map<String, AssocDef> fields = new HashMap<>();
        for (AssocDef ad : roots.get("note").getChildrenRO()) {
            fields.put(ad.getName(), ad);
        }
        // The occurrence rules carry over: to+ gives maxOccurs -1 for unbounded, and from? gives
        // minOccurs 0. The id attribute becomes a field with meta type xml.Attribute.
        assertEquals(-1, fields.get("to").getMaxOccurs());
        assertEquals(0, fields.get("from").getMinOccurs());
        assertEquals("xml.Attribute", fields.get("id").getMetaType());
    }

    @Test
    void contentModelsAndAttributesKeepTheirRules() throws Exception {
        String xsd = translate(DTD);
        // A valid note needs only id; kind and ver may be left out because they have a default and
        // a fixed value. c holds an undeclared element and text, which ANY allows, and the (b|c)*
        // group accepts c before b.
        validate(xsd, "<note id='n1'><to>a</to><to>b</to><c><any/>text</c><b/><body>t</body></note>");
        // Mixed content of from accepts text around a b element.
        validate(xsd, "<from>text<b/>more</from>");
        // order, required attribute, enumeration and fixed value are enforced
        assertThrows(Exception.class, () -> validate(xsd, "<note id='n1'><body>t</body><to>a</to></note>"));
        assertThrows(Exception.class, () -> validate(xsd, "<note><to>a</to><body>t</body></note>"));
        assertThrows(Exception.class, () -> validate(xsd, "<note id='n1' kind='z'><to>a</to><body>t</body></note>"));
        assertThrows(Exception.class, () -> validate(xsd, "<note id='n1' ver='2'><to>a</to><body>t</body></note>"));
        // b is declared EMPTY, so any text inside it is rejected.
        assertThrows(Exception.class, () -> validate(xsd, "<b>text</b>"));
    }

    @Test
    void aBrokenDtdFailsTheRefresh(@TempDir Path dir) throws Exception {
        File file = dir.resolve("bad.dtd").toFile();
        // The content model is cut off after "b,", so the DTD cannot be parsed.
        Files.write(file.toPath(), "<!ELEMENT a (b,>".getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", "bad.dtd");
        config.set("locationURI", file.toURI().toString());
        // Creating the source succeeds, and only the refresh must throw.
        SchemaSource source = new DTDSchemaSourceTemplate().create(config, null, null);
        assertThrows(Exception.class, () -> source.refresh(new SchemaWarningHandler()));
    }
}
