/*
 * Checks the XSD schema source: XSD text is written into a temp folder, a source is created from
 * the file URI and the schema from refresh is examined. The first test loads a main file that
 * includes and imports two sibling files. It checks the qualified root names, occurrence rules,
 * attributes, the imported type, the unnamed choice group and the enumeration facets of the
 * included simple type. Further tests cover re-reading a changed file, a missing file, and several
 * structure cases: nillable xsi handling, a simple-content restriction of a mixed type, an XSD 1.1
 * element, and list or union uses of a shared simple type. The helpers children, rootNames and
 * root read the loaded model, and refresh(dir, xsd) writes and loads a single file.
 */
package com.talnoro.schema.spi.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.ListChildren;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An XSD file with an include and an import, loaded as a schema source: its roots and the message
 * structure of a root.
 */
class XSDSchemaSourceTest {

    /**
     * The include and import use relative locations, so inc.xsd and b.xsd must sit in the same
     * folder as the main file. order repeats item without bound, then offers a choice of cash or
     * card, then has an optional ship of the imported address type, and has a required int
     * attribute id.
     */
    private static final String MAIN = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:b='urn:b' targetNamespace='urn:a' xmlns='urn:a' elementFormDefault='qualified'>"
            + "<xs:include schemaLocation='inc.xsd'/>"
            + "<xs:import namespace='urn:b' schemaLocation='b.xsd'/>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element ref='item' maxOccurs='unbounded'/>"
            + "<xs:choice><xs:element name='cash' type='xs:string'/><xs:element name='card' type='code'/></xs:choice>"
            + "<xs:element name='ship' type='b:address' minOccurs='0'/>"
            + "</xs:sequence><xs:attribute name='id' type='xs:int' use='required'/></xs:complexType></xs:element>"
            + "</xs:schema>";
    /**
     * Shares the target namespace urn:a, so item and code join the main schema. code limits
     * strings to 4 characters and to the values VISA or AMEX.
     */
    private static final String INCLUDED = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:a' elementFormDefault='qualified'>"
            + "<xs:element name='item' type='xs:string'/>"
            + "<xs:simpleType name='code'><xs:restriction base='xs:string'><xs:maxLength value='4'/><xs:enumeration value='VISA'/><xs:enumeration value='AMEX'/></xs:restriction></xs:simpleType>"
            + "</xs:schema>";
    /**
     * A second namespace, urn:b, which the main file reaches through the b prefix.
     */
    private static final String IMPORTED = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:b' elementFormDefault='qualified'>"
            + "<xs:complexType name='address'><xs:sequence><xs:element name='street' type='xs:string'/></xs:sequence></xs:complexType>"
            + "</xs:schema>";

    /**
     * The config id is the file name and the location is the file URI. The file is read only when
     * refresh is called, so a source can be built for a file that does not exist.
     */
    static SchemaSource source(File file) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", file.getName());
        config.set("locationURI", file.toURI().toString());
        return new XSDSchemaSourceTemplate().create(config, null, null);
    }

    /**
     * Maps children by name. Children with the same name overwrite one another, so only the last
     * one survives. That includes unnamed groups, which all share the empty-string key.
     */
    private static Map<String, AssocDef> children(ListChildren<AssocDef> def) {
        Map<String, AssocDef> byName = new HashMap<>();
        for (AssocDef ad : def.getChildrenRO()) {
            byName.put(ad.getName(), ad);
        }
        return byName;
    }

    /**
     * A sorted, de-duplicated set of root definition names. Set equality ignores order, so it can
     * be compared directly with Set.of.
     */
    private static Set<String> rootNames(Schema schema) {
        Set<String> names = new TreeSet<>();
        for (Root root : schema.getRoots().getChildrenRO()) {
            names.add(root.getReferencedDefinition().getName());
        }
        return names;
    }

    @Test
    void loadsRootsAndTheStructureOfARoot(@TempDir Path dir) throws Exception {
        // All three files are written before the refresh, so the include and the import resolve.
        Files.write(dir.resolve("inc.xsd"), INCLUDED.getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("b.xsd"), IMPORTED.getBytes(StandardCharsets.UTF_8));
        File main = dir.resolve("main.xsd").toFile();
        Files.write(main.toPath(), MAIN.getBytes(StandardCharsets.UTF_8));

        Schema schema = source(main).refresh(new SchemaWarningHandler());

        // names in the target namespace are qualified with the prefix the loader gives it
        assertTrue(rootNames(schema).containsAll(Set.of("tns:order", "tns:item")), rootNames(schema).toString());
        // Keeps the last root named tns:order. If there is none, order stays null and the next
        // line throws.
        Root order = null;
        for (Root root : schema.getRoots().getChildrenRO()) {
            if ("tns:order".equals(root.getReferencedDefinition().getName())) {
                order = root;
            }
        }
        Map<String, AssocDef> fields = children(order.getReferencedDefinition());
        // repeats, optional elements and attributes
        assertEquals(-1, fields.get("tns:item").getMaxOccurs());
        // The attribute key is id with no prefix, while the elements carry tns:. In XSD,
        // elementFormDefault qualified applies to elements only, and attributes stay unqualified
        // by default.
        assertEquals(0, fields.get("tns:ship").getMinOccurs());
        assertEquals("xml.Attribute", fields.get("id").getMetaType());
        // a type from the imported namespace
        assertNotNull(children(fields.get("tns:ship").getReferencedDefinition()).get("b:street"));
        // the choice is an unnamed group holding its options; a facet of the included simple type
        AssocDef choice = null;
        for (AssocDef ad : order.getReferencedDefinition().getChildrenRO()) {
            // The choice is found as a child with an empty name that holds children of its own. If
            // there were several such groups, the last one would be taken.
            if (ad.getName().isEmpty() && !ad.getChildrenRO().isEmpty()) {
                choice = ad;
            }
        }
        Map<String, AssocDef> options = children(choice);
        assertTrue(options.get("tns:cash").isChoiceOption());
        AssocDef card = options.get("tns:card");
        assertTrue(card.isChoiceOption());
        Set<String> codes = new TreeSet<>();
        // the facets sit on the text of the element's definition
        AssocDef cardText = card.getReferencedDefinition().getChildByMetaType("xml.Text");
        // Only enumeration facets are taken, so the maxLength facet of code is left out and the
        // set holds exactly AMEX and VISA.
        for (Restriction r : cardText.getRestrictionsChild().getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION)) {
            codes.add(r.getValue());
        }
        assertEquals(Set.of("AMEX", "VISA"), codes);
    }

    @Test
    void aRefreshPicksUpAChangedFile(@TempDir Path dir) throws Exception {
        // No target namespace, so the root names carry no prefix.
        File file = dir.resolve("one.xsd").toFile();
        String first = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a' type='xs:string'/></xs:schema>";
        Files.write(file.toPath(), first.getBytes(StandardCharsets.UTF_8));
        SchemaSource source = source(file);
        assertEquals(Set.of("a"), rootNames(source.refresh(new SchemaWarningHandler())));

        // Adds element b before the closing tag. The same source object is refreshed again and
        // must now report both a and b, so it cannot be holding on to its first result.
        Files.write(file.toPath(), first.replace("</xs:schema>", "<xs:element name='b' type='xs:int'/></xs:schema>").getBytes(StandardCharsets.UTF_8));
        assertEquals(Set.of("a", "b"), rootNames(source.refresh(new SchemaWarningHandler())));
    }

    @Test
    void aMissingFileFailsTheRefresh(@TempDir Path dir) {
        // Creating the source succeeds for the absent file, and only refresh must throw.
        SchemaSource source = source(dir.resolve("absent.xsd").toFile());
        assertThrows(Exception.class, () -> source.refresh(new SchemaWarningHandler()));
    }

    /** Writes the schema text to a file in the folder and loads it. */
    private static Schema refresh(Path dir, String xsd) throws Exception {
        // Always writes to schema.xsd, so a second call in the same folder replaces the first
        // file.
        File file = dir.resolve("schema.xsd").toFile();
        Files.write(file.toPath(), xsd.getBytes(StandardCharsets.UTF_8));
        return source(file).refresh(new SchemaWarningHandler());
    }

    /**
     * Returns null when no root has that definition name, so callers chaining on the result fail
     * with an exception.
     */
    private static Root root(Schema schema, String name) {
        for (Root root : schema.getRoots().getChildrenRO()) {
            if (name.equals(root.getReferencedDefinition().getName())) {
                return root;
            }
        }
        return null;
    }

    @Test
    void aNillableElementAfterAnotherComplexChildGivesTheRootTheXsiNamespace(@TempDir Path dir) throws Exception {
        // The nillable element n sits inside holder, which is the type of top's second child,
        // after first of the complex type plain. The test asserts that top's definition still
        // gains an xmlns:xsi child.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:complexType name='plain'><xs:sequence><xs:element name='p' type='xs:string'/></xs:sequence></xs:complexType>"
                + "<xs:complexType name='holder'><xs:sequence><xs:element name='n' type='xs:string' nillable='true'/></xs:sequence></xs:complexType>"
                + "<xs:element name='top'><xs:complexType><xs:sequence>"
                + "<xs:element name='first' type='plain'/><xs:element name='second' type='holder'/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "</xs:schema>";
        Schema schema = refresh(dir, xsd);

        assertNotNull(root(schema, "top").getReferencedDefinition().getChildByName("xmlns:xsi"));
    }

    @Test
    void aSimpleContentRestrictionOfAMixedTypeLoads(@TempDir Path dir) throws Exception {
        // sub restricts the mixed type base to simple content with an inline string type and
        // maxLength 3. XML Schema permits this because base's sequence is emptiable (minOccurs 0).
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:complexType name='base' mixed='true'><xs:sequence minOccurs='0'><xs:element name='e' type='xs:string'/></xs:sequence></xs:complexType>"
                + "<xs:complexType name='sub'><xs:simpleContent><xs:restriction base='base'><xs:simpleType><xs:restriction base='xs:string'/></xs:simpleType><xs:maxLength value='3'/></xs:restriction></xs:simpleContent></xs:complexType>"
                + "<xs:element name='top' type='sub'/>"
                + "</xs:schema>";
        // Named types are not roots, so top is the only root.
        assertEquals(Set.of("top"), rootNames(refresh(dir, xsd)));
    }

    @Test
    void anUnknownSchemaElementKeepsTheDeclarationsAfterIt(@TempDir Path dir) throws Exception {
        // xs:assert, an XSD 1.1 element, sits inside a's complex type. b is declared after it and
        // must still become a root.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='a'><xs:complexType><xs:sequence><xs:element name='x' type='xs:int'/></xs:sequence>"
                + "<xs:assert test='x &gt; 0'/></xs:complexType></xs:element>"
                + "<xs:element name='b' type='xs:string'/>"
                + "</xs:schema>";
        assertEquals(Set.of("a", "b"), rootNames(refresh(dir, xsd)));
    }

    @Test
    void aListOrUnionOfASimpleTypeLeavesOtherUsesOfThatTypeAlone(@TempDir Path dir) throws Exception {
        // code is used directly by first, as the item type of a list in codes, as a member of a
        // union in either, and directly again by last, which is declared after the list and the
        // union.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:simpleType name='code'><xs:restriction base='xs:string'><xs:maxLength value='4'/></xs:restriction></xs:simpleType>"
                + "<xs:element name='first' type='code'/>"
                + "<xs:element name='codes'><xs:simpleType><xs:list itemType='code'/></xs:simpleType></xs:element>"
                + "<xs:element name='either'><xs:simpleType><xs:union memberTypes='code xs:int'/></xs:simpleType></xs:element>"
                + "<xs:element name='last' type='code'/>"
                + "</xs:schema>";
        Schema schema = refresh(dir, xsd);

        // The list use marks the text of codes as a list type.
        assertTrue(root(schema, "codes").getReferencedDefinition().getChildByMetaType("xml.Text").isListType());
        AssocDef last = root(schema, "last").getReferencedDefinition().getChildByMetaType("xml.Text");
        assertFalse(last.isListType());
        // last's text is neither a list type nor optional, so handling the list and union left the
        // shared code type as it was.
        assertEquals(1, last.getMinOccurs());
    }
}
