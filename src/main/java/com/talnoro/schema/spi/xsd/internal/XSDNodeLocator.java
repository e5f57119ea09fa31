/*
 * Declares the lookups over loaded schema nodes: resolving a schema by URI, finding a node by name
 * and kind across a list of namespaces, building qualified and output names, and walking
 * substitution groups, complex-type derivations, base types and redefine chains.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ElementXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.net.URI;
import java.util.List;

public interface XSDNodeLocator {

	SchemaXSDNode getSchemaXSDNode(URI uri);

	/**
	 * A missing match is reported by throwing NodeNotFoundException, the only checked failure this
	 * interface declares.
	 */
	XSDNode getNode(List<URI> namespaces, QName name, XSDType type) throws NodeNotFoundException;

	QName getQName(String uriString, XSDNode node, boolean createQName);

	QName getQName(QName qname, XSDNode node);

	String getOutputName(List<URI> namespaces, XSDNode node);

	List<ElementXSDNode> getSubstitutionGroupList(ElementXSDNode node);

	List<ComplexTypeXSDNode> getComplexTypeDerivationList(ComplexTypeXSDNode node);
	
	ComplexTypeXSDNode getBaseTypeOfDerivationType(List<URI> namespaces, ComplexTypeXSDNode node);

	List<XSDNode> getRedefineChain(QName name, XSDType type);
}
