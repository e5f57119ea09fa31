package com.talnoro.schema.xsd.xsdparser;

import com.talnoro.schema.xsd.xsdnode.AllXSDNode;
import com.talnoro.schema.xsd.xsdnode.AnnotationXSDNode;
import com.talnoro.schema.xsd.xsdnode.AnyAttributeXSDNode;
import com.talnoro.schema.xsd.xsdnode.AnyXSDNode;
import com.talnoro.schema.xsd.xsdnode.AppInfoXSDNode;
import com.talnoro.schema.xsd.xsdnode.AttributeGroupXSDNode;
import com.talnoro.schema.xsd.xsdnode.AttributeXSDNode;
import com.talnoro.schema.xsd.xsdnode.ChoiceXSDNode;
import com.talnoro.schema.xsd.xsdnode.ComplexContentXSDNode;
import com.talnoro.schema.xsd.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.xsd.xsdnode.DocumentationXSDNode;
import com.talnoro.schema.xsd.xsdnode.ElementXSDNode;
import com.talnoro.schema.xsd.xsdnode.EnumerationXSDNode;
import com.talnoro.schema.xsd.xsdnode.ExtensionXSDNode;
import com.talnoro.schema.xsd.xsdnode.FieldXSDNode;
import com.talnoro.schema.xsd.xsdnode.FractionDigitsXSDNode;
import com.talnoro.schema.xsd.xsdnode.GroupXSDNode;
import com.talnoro.schema.xsd.xsdnode.ImportXSDNode;
import com.talnoro.schema.xsd.xsdnode.IncludeXSDNode;
import com.talnoro.schema.xsd.xsdnode.KeyRefXSDNode;
import com.talnoro.schema.xsd.xsdnode.KeyXSDNode;
import com.talnoro.schema.xsd.xsdnode.LengthXSDNode;
import com.talnoro.schema.xsd.xsdnode.ListXSDNode;
import com.talnoro.schema.xsd.xsdnode.MaxExclusiveXSDNode;
import com.talnoro.schema.xsd.xsdnode.MaxInclusiveXSDNode;
import com.talnoro.schema.xsd.xsdnode.MaxLengthXSDNode;
import com.talnoro.schema.xsd.xsdnode.MinExclusiveXSDNode;
import com.talnoro.schema.xsd.xsdnode.MinInclusiveXSDNode;
import com.talnoro.schema.xsd.xsdnode.MinLengthXSDNode;
import com.talnoro.schema.xsd.xsdnode.NotationXSDNode;
import com.talnoro.schema.xsd.xsdnode.PatternXSDNode;
import com.talnoro.schema.xsd.xsdnode.RedefineXSDNode;
import com.talnoro.schema.xsd.xsdnode.RestrictionXSDNode;
import com.talnoro.schema.xsd.xsdnode.SchemaXSDNode;
import com.talnoro.schema.xsd.xsdnode.SelectorXSDNode;
import com.talnoro.schema.xsd.xsdnode.SequenceXSDNode;
import com.talnoro.schema.xsd.xsdnode.SimpleContentXSDNode;
import com.talnoro.schema.xsd.xsdnode.SimpleTypeXSDNode;
import com.talnoro.schema.xsd.xsdnode.TotalDigitsXSDNode;
import com.talnoro.schema.xsd.xsdnode.UnionXSDNode;
import com.talnoro.schema.xsd.xsdnode.UniqueXSDNode;
import com.talnoro.schema.xsd.xsdnode.WhiteSpaceXSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;

import org.xml.sax.Attributes;

public class DefaultXSDNodeFactory implements XSDNodeFactory {

	
	
    
	/**
	 * Returns null for unrecognised elements, so callers must handle a missing node.
	 */
	public XSDNode createXSDNode(QName qname, Attributes attributes) {

		XSDNode ret = null;

		String namespace = null;
		
		// A QName without a namespace leaves this null, which the next check accepts.
		if (qname.getNamespace() != null)
			namespace = qname.getNamespace().toString();

		if (namespace == null || (namespace.startsWith("http://www.w3.org/") && namespace.endsWith("XMLSchema"))) {
			// equalsIgnoreCase makes "ELEMENT" or "Element" map here as well; each branch tests a
			// distinct full name, so "key" never captures "keyref".
			if (qname.getLocalName().equalsIgnoreCase("element")) {
				ret = new ElementXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("attribute")) {
				ret = new AttributeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("complexType")) {
				ret = new ComplexTypeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("simpleType")) {
				ret = new SimpleTypeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("complexContent")) {
				ret = new ComplexContentXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("simpleContent")) {
				ret = new SimpleContentXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("restriction")) {
				ret = new RestrictionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("extension")) {
				ret = new ExtensionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("schema")) {
				ret = new SchemaXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("include")) {
				ret = new IncludeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("import")) {
				ret = new ImportXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("sequence")) {
				ret = new SequenceXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("choice")) {
				ret = new ChoiceXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("group")) {
				ret = new GroupXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("all")) {
				ret = new AllXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("any")) {
				ret = new AnyXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("annotation")) {
				ret = new AnnotationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("anyAttribute")) {
				ret = new AnyAttributeXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("appinfo")) {
				ret = new AppInfoXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("attributeGroup")) {
				ret = new AttributeGroupXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("list")) {
				ret = new ListXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("redefine")) {
				ret = new RedefineXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("documentation")) {
				ret = new DocumentationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("notation")) {
				ret = new NotationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("selector")) {
				ret = new SelectorXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("union")) {
				ret = new UnionXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("unique")) {
				ret = new UniqueXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("field")) {
				ret = new FieldXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("key")) {
				ret = new KeyXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("keyref")) {
				ret = new KeyRefXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("length")) {
				ret = new LengthXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("minLength")) {
				ret = new MinLengthXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("maxLength")) {
				ret = new MaxLengthXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("totalDigits")) {
				ret = new TotalDigitsXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("fractionDigits")) {
				ret = new FractionDigitsXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("pattern")) {
				ret = new PatternXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("whiteSpace")) {
				ret = new WhiteSpaceXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("enumeration")) {
				ret = new EnumerationXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("maxInclusive")) {
				ret = new MaxInclusiveXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("maxExclusive")) {
				ret = new MaxExclusiveXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("minInclusive")) {
				ret = new MinInclusiveXSDNode();
			} else if (qname.getLocalName().equalsIgnoreCase("minExclusive")) {
				ret = new MinExclusiveXSDNode();
			}
		}

		// Attributes are applied only when a node was created.
		if (ret != null) {
			// The name is set before attributes so the node is complete before its declarations
			// and values are added.
			ret.setQName(qname);
			processAttributes(ret, attributes);	
		}
		return ret;
	}

	/**
	 * Null attributes leave the node unchanged; an empty list adds nothing.
	 */
	protected void processAttributes(XSDNode node, Attributes attributes) {
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				// The local name is empty when the parser does not report namespaces, so the
				// qualified name such as "xmlns:xs" is used instead.
				String attName = attributes.getLocalName(i);
				if (attName.equals(""))
					attName = attributes.getQName(i);
				
				// Empty for attributes without a namespace.
				String attURIString = attributes.getURI(i);
				
				String value = attributes.getValue(i);
				
				// Namespace declarations go to the node's declaration list, not its attribute map.
				if (attName.startsWith("xmlns:") || attName.equals("xmlns")) {
					String prefix = "";
					// For example, "xmlns:xs" gives prefix "xs", while a bare "xmlns" has no colon
					// and keeps the empty prefix for the default namespace.
					int index = attName.indexOf(":");
					if (index >= 0)
						prefix = attName.substring(index + 1);
					
					node.addNamespaceDeclaration(new Namespace(prefix, value));
				}
				else 
				{
					// A non-empty targetNamespace on the schema node goes to setTargetNamespace
					// and is not stored as an attribute. An empty one, or one on any other node,
					// falls through and is stored like any other attribute.
					if (attName.equals("targetNamespace") && node.getType() == XSDType.SCHEMA && !value.equals("")) {
						((SchemaXSDNode)node).setTargetNamespace(value);
					}
					else if (!attName.equals("")) 
					{
						// Keyed by URI and name together, so attributes with the same name in
						// different namespaces stay separate.
						node.setAttribute(new QName(attURIString, attName), value);
					}
				}
			}
		}
	}
}
