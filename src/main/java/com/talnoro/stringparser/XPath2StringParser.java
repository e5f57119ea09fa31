package com.talnoro.stringparser;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Evaluates XPath queries against an XML text. The text is parsed on the first query. The
 * expressions are run by Saxon's javax.xml.xpath implementation, which takes XPath 2.0 and later.
 */
public class XPath2StringParser {

    private String m_text;
    private final ErrorHandler m_errorHandler;
    private Document m_document;

    /**
     * Creates a parser over an XML text.
     */
    public XPath2StringParser(String text) {
        this(text, null);
    }

    /**
     * Creates a parser over an XML text; errorHandler, when not null, receives the errors and
     * warnings of parsing the text.
     */
    public XPath2StringParser(String text, ErrorHandler errorHandler) {
        m_text = text;
        m_errorHandler = errorHandler;
    }

    /**
     * Replaces the XML text that is queried.
     */
    public void setContents(String text) {
        m_text = text;
        m_document = null;
    }

    /**
     * True when the query selects at least one node, or, for a query that gives no nodes, when its
     * value is true as a boolean.
     *
     * @throws ParseException if the text is not XML or the query is not valid
     */
    public boolean matches(String expression) throws ParseException {
        XPathExpression x = compile(expression);
        Document document = document();
        try {
            return ((NodeList) x.evaluate(document, XPathConstants.NODESET)).getLength() > 0;
        } catch (XPathExpressionException e) {
            // not a node set: judged by its boolean value
        }
        try {
            return ((Boolean) x.evaluate(document, XPathConstants.BOOLEAN)).booleanValue();
        } catch (XPathExpressionException e) {
            throw toParseException(e);
        }
    }

    /**
     * The string value of the instance-th node selected by the query (1 for the first; 0 or less
     * also gives the first); for a query that gives no nodes, its string value.
     *
     * @throws ParseException if the text is not XML or the query is not valid
     */
    public Result parse(String expression, int instance) throws ParseException {
        XPathExpression x = compile(expression);
        Document document = document();
        NodeList nodes = null;
        try {
            nodes = (NodeList) x.evaluate(document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // not a node set: its string value is the result
        }
        if (nodes != null) {
            int index = Math.max(instance, 1) - 1;
            if (index >= nodes.getLength()) {
                return Result.noMatch();
            }
            Node node = nodes.item(index);
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                node = ((Document) node).getDocumentElement();
            }
            return Result.of(node.getTextContent() != null ? node.getTextContent() : node.getNodeValue());
        }
        if (instance > 1) {
            return Result.noMatch();
        }
        try {
            return Result.of((String) x.evaluate(document, XPathConstants.STRING));
        } catch (XPathExpressionException e) {
            throw toParseException(e);
        }
    }

    static XPathExpression compile(String expression) throws ParseException {
        if (expression == null) {
            throw new ParseException("No XPath expression", 0); //$NON-NLS-1$
        }
        XPath xpath = new net.sf.saxon.xpath.XPathFactoryImpl().newXPath();
        try {
            return xpath.compile(expression);
        } catch (XPathExpressionException e) {
            throw toParseException(e);
        }
    }

    private Document document() throws ParseException {
        if (m_document == null) {
            if (m_text == null) {
                throw new ParseException("No XML to query", 0); //$NON-NLS-1$
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                factory.setXIncludeAware(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setErrorHandler(m_errorHandler);
                m_document = builder.parse(new InputSource(new StringReader(m_text)));
            } catch (SAXException | IOException | ParserConfigurationException e) {
                throw new ParseException(e.getMessage(), 0);
            }
        }
        return m_document;
    }

    private static ParseException toParseException(XPathExpressionException e) {
        String message = e.getMessage() != null ? e.getMessage()
                : e.getCause() != null ? e.getCause().getMessage() : e.toString();
        ParseException p = new ParseException(message, 0);
        p.initCause(e);
        return p;
    }
}
