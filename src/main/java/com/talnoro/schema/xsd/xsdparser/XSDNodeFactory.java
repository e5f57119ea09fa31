/*
 * Turns an element's name and SAX attributes into an XSDNode, or null.
 */
package com.talnoro.schema.xsd.xsdparser;

import com.talnoro.schema.xsd.xsdnode.XSDNode;
import com.talnoro.xml.QName;

import org.xml.sax.Attributes;

public interface XSDNodeFactory {
	public XSDNode createXSDNode(QName qname, Attributes attributes);

}
