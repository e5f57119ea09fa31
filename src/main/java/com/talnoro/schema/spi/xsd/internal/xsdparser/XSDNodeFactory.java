package com.talnoro.schema.spi.xsd.internal.xsdparser;

import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.xml.QName;

import org.xml.sax.Attributes;

/**
 * Maps one XML element and its SAX attributes to an XSDNode. Null means the element is not
 * recognised and no node is made.
 */
interface XSDNodeFactory {

	/**
	 * Get an instance of the supplied {@link QName}, use the supplied
	 * attributes to assign values.
	 * 
	 * @param qname
	 *            - a qualified element
	 * @param attributes
	 *            - all of the attr on the current node
	 * @return - {@code null} if this node type is unknown
	 */
	public XSDNode createXSDNode(QName qname, Attributes attributes);

}
