/*
 * Checks qualified names and the XML writer for node trees. A full name has the form {uri}local,
 * and a null namespace and an empty one give equal names with equal hashes. Each writer test
 * builds a tree of nodes, writes it to text and parses that text with a namespace-aware parser.
 * The parsed tree must have the expected namespaces and unescaped attribute values, even when a
 * default namespace or a prefix is redeclared further down the tree.
 */
package com.talnoro.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XMLNodeWriterTest {

    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    @Test
    void qualifiedNames() {
        // A name in a namespace has the form {uri}local, and one with no namespace is just its
        // local name.
        assertEquals("{" + XS + "}string", new QName(XS, "string").getFullName());
        assertEquals("name", new QName(null, "name").getFullName());
        // A null namespace and an empty one are the same name, and their hashes match as the
        // equals contract requires.
        assertEquals(new QName(null, "name"), new QName("", "name"));
        assertEquals(new QName(null, "name").hashCode(), new QName("", "name").hashCode());
        // A name in a namespace differs from the same local name in no namespace.
        assertNotEquals(new QName(XS, "name"), new QName("", "name"));
    }

    @Test
    void writtenTreeParsesBackWithItsNamespaces() throws Exception {
        DefaultXMLNode schema = new DefaultXMLNode();
        schema.setQName(new QName(XS, "schema"));
        schema.addNamespaceDeclaration(new Namespace("xs", XS));
        // The ampersand, less-than sign and quote must be escaped by the writer for the value to
        // parse back unchanged.
        schema.setAttribute(new QName("", "targetNamespace"), "urn:t&<\"");
        DefaultXMLNode element = new DefaultXMLNode();
        element.setQName(new QName(XS, "element"));
        // No prefix is declared for urn:other, so the written text must bind one for the attribute
        // to keep its namespace.
        element.setAttribute(new QName("urn:other", "flag"), "1");
        schema.addChild(element);

        Element root = parse(schema);

        assertEquals(XS, root.getNamespaceURI());
        assertEquals("schema", root.getLocalName());
        assertEquals("urn:t&<\"", root.getAttribute("targetNamespace"));
        Element child = (Element) root.getElementsByTagNameNS(XS, "element").item(0);
        assertEquals("1", child.getAttributeNS("urn:other", "flag"));
        // getRoot walks up from the child to the top node of the tree.
        assertEquals(schema, element.getRoot());
    }

    /**
     * Makes a node with the given name and adds it to the parent when one is given.
     */
    private static DefaultXMLNode node(XMLNode parent, String uri, String localName) {
        DefaultXMLNode node = new DefaultXMLNode();
        node.setQName(new QName(uri, localName));
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    private static Element parse(XMLNode node) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // Writes the node to text and parses that text, so the checks see what a reader of the
        // output would see.
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(XMLNodeWriter.writeXMLNode(node)))).getDocumentElement();
    }

    @Test
    void anElementInNoNamespaceStaysOutOfAnInheritedDefaultNamespace() throws Exception {
        DefaultXMLNode root = node(null, "urn:a", "root");
        // Declares urn:a as the default namespace at the root, so unprefixed children inherit it.
        root.addNamespaceDeclaration(new Namespace("", "urn:a"));
        // The writer has to take "plain" out of the inherited default namespace, and its child
        // "inner" has to get urn:a back.
        DefaultXMLNode plain = node(root, "", "plain");
        node(plain, "urn:a", "inner");

        Element written = (Element) parse(root).getElementsByTagNameNS("*", "plain").item(0);
        assertNull(written.getNamespaceURI());
        assertEquals("urn:a", ((Element) written.getElementsByTagNameNS("*", "inner").item(0)).getNamespaceURI());
    }

    @Test
    void aPrefixRedeclaredNearerIsNotUsedForTheFarNamespace() throws Exception {
        DefaultXMLNode root = node(null, "urn:a", "root");
        root.addNamespaceDeclaration(new Namespace("p", "urn:a"));
        DefaultXMLNode middle = node(root, "urn:b", "middle");
        // Binds p again to urn:b at the middle node, hiding the root's binding of p to urn:a.
        middle.addNamespaceDeclaration(new Namespace("p", "urn:b"));
        // Inside the middle node p now means urn:b, so the leaf in urn:a must be written without p
        // for its namespace to stay urn:a.
        node(middle, "urn:a", "leaf");

        Element leaf = (Element) parse(root).getElementsByTagNameNS("*", "leaf").item(0);
        assertEquals("urn:a", leaf.getNamespaceURI());
    }
}
