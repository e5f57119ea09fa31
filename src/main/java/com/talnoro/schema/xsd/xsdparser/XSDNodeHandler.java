/*
 * Builds an in-memory XSD node tree from SAX events for a schema document. startElement asks the
 * node factory for a node for each element and pushes it on a stack. endElement pops that node,
 * checks that the end tag matches it, and attaches it to the node below, or keeps it as the root
 * when the stack empties. Elements and text nested inside documentation or appinfo are not turned
 * into nodes; they are written back out as markup into a buffer, which is stored on the enclosing
 * node as an attribute when that node closes. getRootXSDNode returns a value only after the
 * outermost element has ended.
 */
package com.talnoro.schema.xsd.xsdparser;

import com.talnoro.schema.xsd.xsdnode.SchemaXSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDAttributeNames;
import com.talnoro.schema.xsd.xsdnode.XSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.utils.systemproperties.GreenHatWorkingDirectory;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.xml.QName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XSDNodeHandler extends DefaultHandler {

	public static final String DEFAULT_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
	/**
	 * These are the values of m_lastCallBack, the last event written into a documentation or
	 * appinfo buffer. They decide whether a start tag left open needs '>' or '/>'.
	 */
	private static final int START	= 0;
	private static final int CHARS	= 1;
	private static final int END	= 2;

	private XSDNodeFactory m_nodeFactory = null;
	private SchemaXSDNode m_rootXSDNode;
	/**
	 * Holds the open elements, innermost on top. A node is attached to its parent only when its
	 * own end tag arrives, so each child is complete when it is added.
	 */
	private final Stack<XSDNode> m_stack = new Stack<XSDNode>();
	/**
	 * Both buffers are created lazily. Each holds the markup for the documentation or appinfo
	 * element currently open and is emptied when that element ends.
	 */
	private StringBuffer m_appInfoContents = null;
	private StringBuffer m_docContents = null;
	/**
	 * Starts at -1 and is only updated by events inside documentation or appinfo; nothing resets
	 * it between elements.
	 */
	private int	m_lastCallBack = -1;

	public XSDNodeHandler(XSDNodeFactory factory) {
		setNodeFactory(factory);
	}

	public XSDNodeHandler() {
		this( new DefaultXSDNodeFactory() );
	}

	// ###########################################################
	// default handler methods overridden
	// ###########################################################
	public void characters(char ch[], int start, int length) throws SAXException {
		// Text is kept only while a documentation or appinfo node is on top. Other text, such as
		// whitespace between schema elements, goes to the base handler, which does nothing with
		// it.
		if ( !m_stack.isEmpty() && ((XSDNode)m_stack.peek()).getType() == XSDType.DOCUMENTATION ) {
			X_appendChars(X_getDocContents(), ch, start, length);
			m_lastCallBack = CHARS;

		} else if ( !m_stack.isEmpty() && ((XSDNode)m_stack.peek()).getType() == XSDType.APPINFO ) {
			X_appendChars(X_getAppinfoContents(), ch, start, length);
			m_lastCallBack = CHARS;
		}

		super.characters( ch, start, length );
	}

	public void startElement(String uri,
							 String localName,
							 String qName,
							 Attributes attributes ) throws SAXException {

		// The name is the qualified name minus any prefix, so "xs:element" becomes "element". An
		// empty namespace URI is treated as the XML Schema namespace.
		String name = localName;
		String namespace = uri;
		if (qName != null) {
			int index = qName.indexOf(":");
			if (index >= 0) {
				name = qName.substring(index + 1);
			} else {
				name = qName;
			}

			if ( namespace == null || namespace.length() == 0)
				namespace = DEFAULT_SCHEMA_URI;
		}

		XSDNode node = null;
		// Inside documentation or appinfo, a nested element becomes text such as "<b class="x"" in
		// the buffer instead of a node, and nothing is pushed.
		if ( !m_stack.isEmpty() && (((XSDNode)m_stack.peek()).getType() == XSDType.APPINFO ||
			 ((XSDNode)m_stack.peek()).getType() == XSDType.DOCUMENTATION) ) {

			if ( ((XSDNode)m_stack.peek()).getType() == XSDType.DOCUMENTATION ){
				X_appendStartTag(name, X_getDocContents(), attributes);
				m_lastCallBack = START;

			} else if ( ((XSDNode)m_stack.peek()).getType() == XSDType.APPINFO ) {
				X_appendStartTag(name, X_getAppinfoContents(), attributes);
				m_lastCallBack = START;
			}

		} else {
			node = getNodeFactory().createXSDNode(new QName(namespace, name), attributes);
		}

		// If the factory returns null, nothing is pushed for this element.
		if (node != null) {
			m_stack.push(node);
		}
	}

	public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException {
		super.ignorableWhitespace( ch, start, length );
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ( m_stack.isEmpty() ) {
			return;
		}

		String name = localName;
		if (qName != null) {
			int index = qName.indexOf(":");
			if (index >= 0) {
				name = qName.substring(index + 1);
			} else {
				name = qName;
			}
		}

		// End tags of elements nested in documentation or appinfo are written into the buffer and
		// the stack is left alone. Only the closing documentation or appinfo tag itself goes on to
		// pop its node.
		if ( ((XSDNode)m_stack.peek()).getType() == XSDType.DOCUMENTATION && !name.equals("documentation") ) {
			X_appendEndTag(name, X_getDocContents());
			m_lastCallBack = END;
			return;

		} else if ( ((XSDNode)m_stack.peek()).getType() == XSDType.APPINFO && !name.equals("appinfo") ) {
			X_appendEndTag(name, X_getAppinfoContents());
			m_lastCallBack = END;
			return;
		}

		// Zero length namespace implies use of "default" namespace.
		String namespace = uri;
		if (namespace == null || namespace.length() == 0) {
			namespace = DEFAULT_SCHEMA_URI;
		}

		// The collected markup is copied onto the node, then the buffer is cleared so the next
		// documentation or appinfo element starts empty. A node with no collected content gets no
		// contents attribute.
		XSDNode node = (XSDNode)m_stack.pop();

		// Populate the documentation or appinfo contents if we have some
		if ( node.getType() == XSDType.DOCUMENTATION && X_getDocContents().length() != 0 ) {
			String doc = X_getDocContents().toString();
			node.setAttribute(XSDAttributeNames.DOCUMENTATION_CONTENTS, doc);
			X_getDocContents().delete(0, X_getDocContents().length());

		} else if ( node.getType() == XSDType.APPINFO && X_getAppinfoContents().length() != 0 ) {
			String doc = X_getAppinfoContents().toString();
			node.setAttribute(XSDAttributeNames.APPINFO_CONTENTS, doc);
			X_getAppinfoContents().delete(0, X_getAppinfoContents().length());
		}

		// The end tag must match the popped node's namespace and local name; otherwise parsing
		// stops with a SAXException.
		QName actualQName = new QName(namespace, name);
		if (!node.getQName().equals(actualQName)) {
			throw new SAXException("Error building XSD tree: " +
						   "Incorrect end tag, expected '" + node.getQName() +
						   "' found '" + actualQName + "'");
		}

		// An empty stack means the outermost element has ended. It becomes the root only if the
		// factory produced a SchemaXSDNode; otherwise a RuntimeException ends the parse.
		if (m_stack.empty()) {
			if (node instanceof SchemaXSDNode) {
				setRootXSDNode((SchemaXSDNode)node);
			} else {
				throw new RuntimeException("Error building XSD tree: "
				   + "The document doesn't appear to contain an xs:schema element.");
			}
		} else {
			((XSDNode)m_stack.peek()).addChild(node);
		}
	}

	/**
	 * Loads the schema or datatypes DTD from the bin folder of the working directory, but only
	 * when both the public ID and the ending of the system ID match. If a matching DTD file is
	 * absent, the stream constructor throws FileNotFoundException out of this method.
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {

		InputSource source = null;

		if("-//W3C//DTD XMLSCHEMA 200102//EN".equalsIgnoreCase(publicId)) {

			if(systemId.endsWith("XMLSchema.dtd")) {

					source = XMLUtils.createInputSource(new FileInputStream( new File( GreenHatWorkingDirectory.getDirectory(), "bin/XMLSchema.dtd")));

			}

		} else if("GH_XMLSCHEMA_DATATYPES".equalsIgnoreCase(publicId)) {

			if(systemId.endsWith("datatypes.dtd")) {

					source = XMLUtils.createInputSource(new FileInputStream( new File( GreenHatWorkingDirectory.getDirectory(), "bin/datatypes.dtd")));

			}
		}

		if(source == null) {
			// Only the bundled schema DTDs are loaded; any other external entity or DTD resolves to empty content
			return new InputSource(new StringReader(""));
		} else {
			return source;
		}
	}
	
	public XSDNodeFactory getNodeFactory() {
		return m_nodeFactory;
	}

	public void setNodeFactory(XSDNodeFactory nodeFactory) {
		m_nodeFactory = nodeFactory;
	}
	
	public SchemaXSDNode getRootXSDNode() {
		return m_rootXSDNode;
	}

	protected void setRootXSDNode(SchemaXSDNode rootXSDNode) {
		m_rootXSDNode = rootXSDNode;
	}
	
	/**
	 * Creates the buffer on first use, so callers never receive null.
	 */
	private StringBuffer X_getDocContents() {
		if ( m_docContents == null ) {
			m_docContents = new StringBuffer();
		}
		return m_docContents;
	}

	private StringBuffer X_getAppinfoContents() {
		if ( m_appInfoContents == null ) {
			m_appInfoContents = new StringBuffer();
		}
		return m_appInfoContents;
	}

	/**
	 * Writes "<name" and each attribute but leaves the tag open. A tag still open from an earlier
	 * START is closed with '>' first. Attribute names fall back to the qualified name when the
	 * parser reports an empty local name.
	 */
	private void X_appendStartTag(String name, StringBuffer buff, Attributes attributes ) {
		if (m_lastCallBack == START) {
			buff.append(">");
		}
		
		buff.append('<');
		buff.append(name);
		for (int i=0;i<attributes.getLength();i++) {
			String attName = attributes.getLocalName(i);
			if(attName.equals("")) {
				attName = attributes.getQName(i);
			}
			String value = attributes.getValue(i);
			buff.append(' '+attName+"=\""+value+"\"");
		}
	}

	private void X_appendChars(StringBuffer buff, char[] ch, int start, int length) {
		if (m_lastCallBack == START) {
			buff.append(">");
		}
		buff.append(new String(ch, start, length));
	}

	/**
	 * Trace: <b>x</b> gives "<b", then ">x", then "</b>". <b/> gives "<b" and then "/>", because
	 * the last event was still START.
	 */
	private void X_appendEndTag(String name, StringBuffer buff) {
		if (m_lastCallBack == CHARS || m_lastCallBack == END) {
			buff.append("</"+name+">");
		} else if (m_lastCallBack == START) {
			buff.append("/>");
		}
	}
}
