/*
 * Builds the node tree's building blocks from SAX element events by mapping each element name and
 * its attributes to an XSDNode subclass. createXSDNode accepts an element only when its namespace
 * is absent or looks like a W3C XMLSchema namespace, then picks a node class by local name, trying
 * facet names last. For a recognised element it records the qname and copies the attributes
 * through processAttributes. Namespace declarations become node namespace declarations, a
 * non-empty targetNamespace on a schema node becomes its target namespace, and other named
 * attributes become qualified attributes.
 */
package com.talnoro.schema.spi.xsd.internal.xsdparser;

import com.talnoro.schema.spi.xsd.internal.xsdnode.AllXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AnnotationXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AnyAttributeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AnyXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AppInfoXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AttributeGroupXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.AttributeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ChoiceXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ComplexContentXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacetXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.DocumentationXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ElementXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ExtensionXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.FieldXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.GroupXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ImportXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.IncludeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.KeyRefXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.KeyXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ListXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.NotationXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.RedefineXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.RestrictionXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SelectorXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SequenceXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SimpleContentXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SimpleTypeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.UnionXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.UniqueXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;

import org.xml.sax.Attributes;

/**
 * Creates instances of {@link XSDNode} based on an XML element/attr/ns
 */
public class DefaultXSDNodeFactory implements XSDNodeFactory {

	@Override
	public XSDNode createXSDNode(QName qname, Attributes attributes) {
		// Stays null when no branch matches, which gives the null return that the interface
		// defines for unknown node types.
		XSDNode node = null;
		String uri = null;
		if (qname.getNamespace() != null) {
			uri = qname.getNamespace().toString();
		}

		if (uri == null || (uri.startsWith("http://www.w3.org/") && uri.endsWith("XMLSchema"))) {
			// Names are compared ignoring case, so "ComplexType" still maps to ComplexTypeXSDNode.
			// The first matching branch wins.
			if (qname.getLocalName().equalsIgnoreCase("element")) {
				node = new ElementXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("attribute")) {
				node = new AttributeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("complexType")) {
				node = new ComplexTypeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("simpleType")) {
				node = new SimpleTypeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("complexContent")) {
				node = new ComplexContentXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("simpleContent")) {
				node = new SimpleContentXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("restriction")) {
				node = new RestrictionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("extension")) {
				node = new ExtensionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("schema")) {
				node = new SchemaXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("include")) {
				node = new IncludeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("import")) {
				node = new ImportXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("sequence")) {
				node = new SequenceXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("choice")) {
				node = new ChoiceXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("group")) {
				node = new GroupXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("all")) {
				node = new AllXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("any")) {
				node = new AnyXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("annotation")) {
				node = new AnnotationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("anyAttribute")) {
				node = new AnyAttributeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("appinfo")) {
				node = new AppInfoXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("attributeGroup")) {
				node = new AttributeGroupXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("list")) {
				node = new ListXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("redefine")) {
				node = new RedefineXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("documentation")) {
				node = new DocumentationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("notation")) {
				node = new NotationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("selector")) {
				node = new SelectorXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("union")) {
				node = new UnionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("unique")) {
				node = new UniqueXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("field")) {
				node = new FieldXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("key")) {
				node = new KeyXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("keyref")) {
				node = new KeyRefXSDNode();
			} else if (ConstrainingFacetXSDNode.isFacetTypeNode(qname.getLocalName())) {
				node = ConstrainingFacetXSDNode.createXSDNode(qname.getLocalName());
			}
		}
		if (node != null) {
			// Only recognised nodes get a qname and attributes. Unknown elements return null
			// without their attributes being read.
			node.setQName(qname);
			processAttributes(node, attributes);
		}
		// Callers must handle a null result for elements outside the accepted namespaces or names.
		return node;
	}


	/**
	 * A null attribute set leaves the node with no attributes or namespace declarations.
	 */
	private void processAttributes(XSDNode node, Attributes attributes) {
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); ++i) {
				String attName = attributes.getLocalName(i);
				// When the SAX parser reports an empty local name, the qualified name is used
				// instead, so a raw "xmlns:tns" still reaches the namespace check below.
				if (attName.equals("")) {
					attName = attributes.getQName(i);
				}
				String attURIString = attributes.getURI(i);
				String value = attributes.getValue(i);

				// For "xmlns:tns" the colon is at index 5, giving prefix "tns". A plain "xmlns"
				// has no colon, so the prefix stays "" for the default namespace. Declarations are
				// kept apart from ordinary attributes.
				if (attName.startsWith("xmlns:") || attName.equals("xmlns")) {
					String prefix = "";
					int index = attName.indexOf(":");
					if (index >= 0) {
						prefix = attName.substring(index + 1);
					}
					node.addNamespaceDeclaration(new Namespace(prefix, value));
				} else if (attName.equals("targetNamespace") && node.getType() == XSDType.SCHEMA && !value.equals("")) {
					((SchemaXSDNode) node).setTargetNamespace(value);
				} else if (!attName.equals("")) {
					// Reached for every other attribute, including a targetNamespace that is empty
					// or that sits on a non-schema node; those are stored as plain attributes. An
					// attribute whose name is still empty after the fallback is dropped.
					node.setAttribute(new QName(attURIString, attName), value);
				}
			}
		}
	}

}
