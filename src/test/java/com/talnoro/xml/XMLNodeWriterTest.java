package com.talnoro.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XMLNodeWriterTest {

    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    @Test
    void qualifiedNames() {
        assertEquals("{" + XS + "}string", new QName(XS, "string").getFullName());
        assertEquals("name", new QName(null, "name").getFullName());
        assertEquals(new QName(null, "name"), new QName("", "name"));
        assertEquals(new QName(null, "name").hashCode(), new QName("", "name").hashCode());
        assertNotEquals(new QName(XS, "name"), new QName("", "name"));
    }

    @Test
    void writtenTreeParsesBackWithItsNamespaces() throws Exception {
        DefaultXMLNode schema = new DefaultXMLNode();
        schema.setQName(new QName(XS, "schema"));
        schema.addNamespaceDeclaration(new Namespace("xs", XS));
        schema.setAttribute(new QName("", "targetNamespace"), "urn:t&<\"");
        DefaultXMLNode element = new DefaultXMLNode();
        element.setQName(new QName(XS, "element"));
        element.setAttribute(new QName("urn:other", "flag"), "1");
        schema.addChild(element);

        String xml = XMLNodeWriter.writeXMLNode(schema);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();

        assertEquals(XS, root.getNamespaceURI());
        assertEquals("schema", root.getLocalName());
        assertEquals("urn:t&<\"", root.getAttribute("targetNamespace"));
        Element child = (Element) root.getElementsByTagNameNS(XS, "element").item(0);
        assertEquals("1", child.getAttributeNS("urn:other", "flag"));
        assertEquals(schema, element.getRoot());
    }
}
