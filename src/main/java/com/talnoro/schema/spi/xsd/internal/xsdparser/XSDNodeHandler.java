/*
 * Builds a tree of XSD nodes from SAX events using a stack of open nodes. Each start element
 * outside annotation content becomes a factory-made node and is pushed. Each matching end element
 * pops that node and attaches it to the new top, or records it as the root once the stack empties.
 * Elements nested inside documentation or appinfo nodes never become nodes. Their tags and text
 * are written back as markup into a shared buffer, which is stored on the annotation node when it
 * closes. The kind of the last buffer write is tracked so that a still-open start tag gets ">" or
 * "/>" at the right moment.
 */
package com.talnoro.schema.spi.xsd.internal.xsdparser;

import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDAttributeNames;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler object that builds XSDNode objects from the contents of an XSD
 * schema file. The tree built by the handler mirrors the tree structure
 * described in the XSD so that nodes know what their parents and children are.
 * The returned object is a SchemaXSDNode that represents the "schema" element
 * of the XSD.
 */
class XSDNodeHandler extends DefaultHandler {

	private static final String DEFAULT_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";

    /**
     * Nodes whose end tag has not yet arrived. The top is the current parent, and its type decides
     * whether incoming content becomes a node or text in a buffer.
     */
    private final Stack<XSDNode> m_stack = new Stack<XSDNode>();
    // stack sizes at which elements without a node were opened, so their end tags pop nothing
    private final Stack<Integer> m_skippedDepths = new Stack<Integer>();
    private SchemaXSDNode m_rootXSDNode;
    private final XSDNodeFactory m_nodeFactory;

    // the contents so far of the current appinfo merge-able tag
    private StringBuilder m_appInfoContents = null;
    // the contents so far of the current documentation merge-able tag
    private StringBuilder m_docContents = null;

    /**
     * Codes for the last buffer write. START means a tag was written as "<name attrs" without its
     * closing bracket, so the next write must decide how to finish it.
     */
    private static final int START = 0;
    private static final int CHARS = 1;
    private static final int END   = 2;

    // keeps track of the last SAX callback function that was called.
    private int m_lastCallBack = -1;

	/**
	 * NB: This exists to allow for easier unit testing
	 *
	 * @param factory
	 */
	private XSDNodeHandler(XSDNodeFactory factory) {
		this.m_nodeFactory = factory;
	}

    public XSDNodeHandler()
    {
        this( new DefaultXSDNodeFactory());
    }

    /**
     * Any reported prefix mapping aborts the parse with an unchecked exception, so a parse only
     * completes when the SAX parser reports no mappings.
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        // prefix mappings are not supported
        throw new IllegalStateException();
    }

    /*
     * methods to handle XSAnnotation objects
     */

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text is kept only while the innermost open node is documentation or appinfo; text
        // anywhere else is dropped. Text between nested tags inside an annotation still lands
        // here, because those tags are never pushed.
        if(m_stack.isEmpty() == false && m_stack.peek().getType() == XSDType.DOCUMENTATION)
        {
            X_appendChars(X_getDocContents(), ch, start, length);
            m_lastCallBack = CHARS;
        }
        else if( m_stack.isEmpty() == false && m_stack.peek().getType() == XSDType.APPINFO)
        {
            X_appendChars(X_getAppinfoContents(), ch, start, length);
            m_lastCallBack = CHARS;
        }
        super.characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Every node gets this namespace whatever uri SAX reports, so "xsd:element" and
        // "xs:element" produce the same QName.
        final String namespace = DEFAULT_SCHEMA_URI;

        // attempt to strip off namespace information, if any
        String name;
        // The prefix is cut at the first colon, so "xs:complexType" gives "complexType"; a name
        // without a colon is used as is.
        int index = qName.indexOf( ":" );
        if ( index >= 0 )
            name = qName.substring( index + 1 );
        else
        	name = qName;

        // for the moment, just create the XSDNode without any chidren in this method.
        XSDNode node = null;

        // Inside an annotation, child elements become text rather than nodes, so node stays null
        // and nothing is pushed. endElement depends on this to tell nested end tags apart from the
        // annotation's own end tag.
        if ( !m_stack.isEmpty()
        		&& ( m_stack.peek().getType() == XSDType.APPINFO || m_stack.peek().getType() == XSDType.DOCUMENTATION ) )
        {
            //this element is inside a documentation tag
            if(m_stack.peek().getType() == XSDType.DOCUMENTATION)
            {
                X_appendStartTag(name, X_getDocContents(), attributes);
                m_lastCallBack = START;
            }
            else if(m_stack.peek().getType() == XSDType.APPINFO)
            {
                X_appendStartTag(name, X_getAppinfoContents(), attributes);
                m_lastCallBack = START;
            }
        }
        else
        {
            node = m_nodeFactory.createXSDNode(new QName(namespace, name), attributes);
            if(node == null)
            {
                m_skippedDepths.push(m_stack.size());
            }
        }
        if(node != null)
		{
			m_stack.push(node);
		}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // End tags that arrive with nothing open are ignored.
        if ( m_stack.isEmpty() )
        	return;

        // End tag of an element that produced no node: nothing was pushed, so nothing is popped.
        if ( !m_skippedDepths.isEmpty() && m_skippedDepths.peek() == m_stack.size() )
        {
            m_skippedDepths.pop();
            return;
        }

        // attempt to strip off namespace information, if any
        String name;
        int index = qName.indexOf( ":" );
        if ( index >= 0 )
            name = qName.substring( index + 1 );
        else
        	name = qName;

        // While a documentation node is on top, any end tag whose local name is not
        // "documentation" belongs to nested markup and goes to the buffer. The appinfo check below
        // works the same way.
        if( m_stack.peek().getType() == XSDType.DOCUMENTATION && !"documentation".equals(name) )
        {
            X_appendEndTag(name, X_getDocContents());
            m_lastCallBack = END;
            return;
        }

        if( m_stack.peek().getType() == XSDType.APPINFO && !"appinfo".equals(name))
        {
            X_appendEndTag(name, X_getAppinfoContents());
            m_lastCallBack = END;
            return;
        }

        //if we get this far then we are at the closing tag of the node on top of the stack

        XSDNode node;
		// Reaching here means the end tag closes the top node. A non-empty buffer is copied onto
		// the node and then cleared, so the next annotation starts empty; an empty buffer sets no
		// attribute.
		node = m_stack.pop();
        if(node.getType() == XSDType.DOCUMENTATION && X_getDocContents().length() != 0)
        {
            String doc = X_getDocContents().toString();
            node.setAttribute(XSDAttributeNames.DOCUMENTATION_CONTENTS, doc);
            X_getDocContents().delete(0, X_getDocContents().length());
        }
        else if(node.getType() == XSDType.APPINFO && X_getAppinfoContents().length() != 0)
        {
            String doc = X_getAppinfoContents().toString();
            node.setAttribute(XSDAttributeNames.APPINFO_CONTENTS, doc);
            X_getAppinfoContents().delete(0, X_getAppinfoContents().length());
        }

        // The node popped with nothing beneath it must be the schema element. Any other type
        // throws, which ends the parse.
        if( m_stack.empty() )
        {
            if(node instanceof SchemaXSDNode){
                setRootXSDNode((SchemaXSDNode) node);
            }else{
                throw new RuntimeException("Error building XSD tree: The document doesn't appear to contain an xs:schema element.");
            }
        }
        else
		{
			// Children are attached at their own end tag in document order, so a parent's child
			// list is complete only once its end tag has been handled.
			m_stack.peek().addChild(node);
		}
    }

    /**
     * @return The root {@link XSDNode} XSDNode of the parsed XSDNode tree, or
     *         null if it has not yet been defined. It would be null during an
     *         parse in progress or if the parse failed.
     */
    public SchemaXSDNode getRootXSDNode() {
		return m_rootXSDNode;
	}

    private void setRootXSDNode(SchemaXSDNode rootNode)
    {
        m_rootXSDNode = rootNode;
    }

    /*
     * X prefixed methods are generally helper functions.
     */

    private StringBuilder X_getDocContents()
    {
        // Buffers are created on first use, then reused and cleared rather than replaced.
        if(m_docContents == null)
            m_docContents = new StringBuilder();
        return m_docContents;
    }

    private StringBuilder X_getAppinfoContents()
    {
        if(m_appInfoContents == null)
            m_appInfoContents = new StringBuilder();
        return m_appInfoContents;
    }

    private void X_appendStartTag(String name, StringBuilder buff, Attributes attributes)
    {
        // A preceding START means the parent tag is still open. For "<documentation><b><i/></b>"
        // the buffer grows "<b", then ">" and "<i", then "/>", then "</b>", giving "<b><i/></b>".
        if(m_lastCallBack == START)
        {
            buff.append(">");
        }

        buff.append('<');
        buff.append(name);

        for(int i = 0; i < attributes.getLength(); i++)
        {
            // SAX gives an empty local name when namespace processing is off, so the qualified
            // name is used then.
            String attName = attributes.getLocalName(i);
            if(attName.equals(""))
                attName = attributes.getQName(i);

            String value = attributes.getValue(i);
            // Each value is written between double quotes exactly as the parser returned it.
            buff.append(" " + attName + "=\"" + value + "\"");
        }
    }

    private void X_appendChars(StringBuilder buff, char[] ch, int start, int length)
    {
        if(m_lastCallBack == START)
        {
            buff.append(">");
        }

        buff.append(new String(ch, start, length));
    }

    private void X_appendEndTag(String name, StringBuilder buff)
    {
        // After text or another end tag, a full end tag is written. Straight after a START, the
        // element had no content and is closed as "/>". With no recorded write yet (-1), nothing
        // is appended.
        if(m_lastCallBack == CHARS || m_lastCallBack == END)
        {
            buff.append("</" + name + ">");
        }
        else if(m_lastCallBack == START)
        {
            buff.append("/>");
        }
    }

}
