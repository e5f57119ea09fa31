/*
 * Adds and removes xsi:type attributes across a tree of MessageFieldNode objects, where XML
 * attributes and text are child nodes with meta types "xml.Attribute" and "xml.Text".
 * addAllXSIAttributes walks the tree parent-first and gives qualifying compound nodes an xsi:type,
 * declaring any missing namespaces on the parent. removeAllXSIAttributes walks the same way and
 * deletes each xsi:type found under the prefix declared for the schema-instance namespace. Before
 * deleting, it carries the named type back onto the text child, or into the node name inside
 * SOAP-encoded arrays. Namespace lookups scan the attribute children of each ancestor, starting at
 * the parent.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.spi.xsd.internal.XSDTYPE;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SOAPIXSIInclusion implements IXSIInclusion {

	private static final String XML_SCHEMA_PREFIX = "xsd"; //$NON-NLS-1$
	private static final String XML_SOAP_ENCODING_PREFIX = "soapenc"; //$NON-NLS-1$
	private static final String XMLNS_XSI = "xmlns:xsi"; //$NON-NLS-1$

	/**
	 * Returns true only for message-typed nodes. A soapenc:arrayType attribute child, or an
	 * unnamed attribute, rules the node out even when a text child is present. Otherwise a text
	 * child is enough, and a node without one still qualifies if it is an xml.Element whose parent
	 * is not expanded.
	 */
	private boolean X_shouldAppendXSITypeAttribute(MessageFieldNode node) {

		if (node.getType().isMessage()) {

			// first check to see if we have a simple content element.
			// simple content element = element with a xml.Text type child and
			// no children element
			boolean	textChild = false, soapEncodedArray = false;
			int childCount = node.getChildCount();
			if (childCount != 0) {

				for (int i = 0; i < childCount; i++) {

					MessageFieldNode	child = node.getChild(i);
					String	childName = child.getName(),
							metaType = child.getMetaType();
					if ((childName == null || childName.equals("")) && (metaType != null && metaType.equals("xml.Text"))) { //$NON-NLS-1$ //$NON-NLS-2$
						textChild = true;
					}
					else if ((childName == null || childName.equals("soapenc:arrayType")) && (metaType != null && metaType.equals("xml.Attribute"))) //$NON-NLS-1$ //$NON-NLS-2$
						soapEncodedArray = true;
				}
			}
			if (soapEncodedArray)
				return false;
			else if (textChild)
				return true;
			else {

				// not simple content. but if it's an element that isn't wrapped
				// it needs a xsitype attribute attached anyway because
				// we don't expect to set up a namespace schema for it.
				if ("xml.Element".equals(node.getMetaType()) && (FieldExpanderUtils.isParentExpanded(node) == false)) //$NON-NLS-1$
					return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the prefix bound to the schema-instance namespace above this node, then checks the
	 * node's own attribute children for that prefix plus "type". For example, xmlns:xsi gives
	 * "xsi:type", while a bare xmlns declaration gives prefix "" and the name "type". If no
	 * declaration is found, the result is false.
	 */
	private boolean X_shouldRemoveXSITypeAttribute(MessageFieldNode node, boolean getValue) {

		Iterator<MessageFieldNode>	children = node.getChildren().iterator();
		String 	prefix = X_getNamespacePrefix(node, "http://www.w3.org/2001/XMLSchema-instance", getValue); //$NON-NLS-1$
		if (prefix != null) {

			while(children.hasNext()) {

				MessageFieldNode	child = children.next();
				String metaType = child.getMetaType(),
				name = child.getName(),
				targetName = new StringBuilder(String.valueOf(prefix)).append("type").toString(); //$NON-NLS-1$
				if ((name != null && name.equals(targetName)) &&
						(metaType != null && metaType.equals("xml.Attribute"))) //$NON-NLS-1$
					return true;
			}
		}
		return false;
	}


	/**
	 * Builds the value as "soapenc:" or "xsd:" plus a type name. The type comes from the first
	 * unnamed text child or, if there is none, from the node name and the assoc def's "xsitype"
	 * property. The attribute is always named "xsi:type", which matches the xmlns:xsi declaration
	 * ensured first. Inserting at index 0 puts it before the node's other children.
	 */
	private void X_applyXSITypeAttribute(MessageFieldNode node) {

		// make sure the namespace declarations are present.
		X_ensureContainsXSIXSDNSAttributes(node);

		AssocDef ad = node.getAssocDef();
		String nsPrefix = null;

		if(ad != null && ad.getID() != null && ad.getID().startsWith("SOAP_ENCODING_DEF_")) //$NON-NLS-1$
			nsPrefix = XML_SOAP_ENCODING_PREFIX + ":"; //$NON-NLS-1$
		else
			nsPrefix = XML_SCHEMA_PREFIX + ":"; //$NON-NLS-1$

		String xsiTypeValue = null;
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {

			MessageFieldNode	child = node.getChild(i);
			String	childName = child.getName(),
					metaType = child.getMetaType();
			if ((childName == null || childName.equals("")) && //$NON-NLS-1$
					(metaType != null && metaType.equals("xml.Text"))) { //$NON-NLS-1$

				xsiTypeValue = nsPrefix + (XSDTYPE.getXSDTypeForMessageFieldType(child.getType()));
				break;
			}
		}

		if (xsiTypeValue == null && ad != null && ad.getName() != null) {

			// we know the namespace and thus the type.
			String	name = node.getName(),
					property = ad.getProperty("xsitype"); //$NON-NLS-1$
			xsiTypeValue = X_assignXSIValue(name,property);
		}

		if (xsiTypeValue != null) {

			MessageFieldNode	xsiAttributeChild = node.createNewNode();
			xsiAttributeChild.setName("xsi:type"); //$NON-NLS-1$
			xsiAttributeChild.setMetaType("xml.Attribute"); //$NON-NLS-1$
			xsiAttributeChild.setValue(xsiTypeValue, NativeTypes.QNAME.getInstance());
			node.addChild(xsiAttributeChild, 0);
		}
	}

	/**
	 * Finds the first text child and the attribute named xsi-prefix plus "type"; if there are
	 * several, the last one is used. With a text child, the bare type name is mapped through
	 * XSDUtils and AssocDef to a primitive Type, falling back to STRING, and that Type is applied
	 * to the text node's value and type, and also to its expression unless getValue is set.
	 * Without a text child, the node is renamed to the type only if its parent has a
	 * soapenc:arrayType child and the type has neither the xsd nor soapenc prefix. For example,
	 * "tns:Person" renames the node to "tns:Person". Either way the attribute is then removed.
	 */
	private void X_removeXSITypeAttribute(MessageFieldNode node, boolean getValue) {

		String 	xsiPrefix = X_getNamespacePrefix(node, "http://www.w3.org/2001/XMLSchema-instance", getValue), //$NON-NLS-1$
				xsdPrefix = X_getNamespacePrefix(node, "http://www.w3.org/2001/XMLSchema", getValue); //$NON-NLS-1$
		
		MessageFieldNode	textNode = null,
							attributeNode = null;
		
		Iterator<MessageFieldNode>	children = node.getChildren().iterator();
		
		while(children.hasNext()) {
		
			MessageFieldNode	child = children.next();
			if (textNode == null && child.getMetaType().equals("xml.Text")) //$NON-NLS-1$
				textNode = child;
			else if (child.getMetaType().equals("xml.Attribute")) { //$NON-NLS-1$
			
				if (child.getName().equals(new StringBuilder(String.valueOf(xsiPrefix)).append("type").toString())) //$NON-NLS-1$
					attributeNode = child;
			}
		}
		
		if (attributeNode != null) {
		
			if (textNode != null) {
			
				String	typeSting = attributeNode.getExpression(getValue);
				// Strips the xsd prefix and soapenc: to get a bare type name, for example
				// "xsd:int" becomes "int". A null xsdPrefix is skipped.
				if (xsdPrefix != null)
					typeSting = typeSting.replace(xsdPrefix,""); //$NON-NLS-1$
				typeSting = typeSting.replaceAll("soapenc:",""); //$NON-NLS-1$ //$NON-NLS-2$
				
				String typeID = XSDUtils.getAssocDefIDFromXSDType(typeSting);
				
				Type type = AssocDef.convertSchemaTypeToPrimitive(typeID);
				if (type == null)
					type = NativeTypes.STRING.getInstance();
				
				textNode.setValue(textNode.getValue(), type);
				if (!getValue)
					textNode.setExpression(textNode.getExpression(), type);
				textNode.setType(type);
			} else {
				// If the element that we are removing the xsi namespace from is part of a Soap Array the 
				// node name is the type that the child elements should be.
				MessageFieldNode parent = node.getParent();
				
				String type = attributeNode.getExpression();
				if (getValue) {
					type = (String) attributeNode.getValue();
				}
				
				if (parent != null) {
					boolean isArrayType = false;
					for (MessageFieldNode child : parent.getChildren()) {
						if ("soapenc:arrayType".equals(child.getName())) { //$NON-NLS-1$
							isArrayType = true;
							break;
						}
					}
					
					// If the parent is an array and the the type is set for the namespace then set the node name to be the type.
					if (isArrayType && type != null && (xsdPrefix == null || !type.contains(xsdPrefix)) && 
							!type.contains("soapenc:") && !"soapenc:Array".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
						node.setName(type);
					}
				}
				
			}
			attributeNode.remove();
		}
	}
	
	/**
	 * Declares xmlns:soapenc or xmlns:xsd, chosen by the same SOAP_ENCODING_DEF_ test as the value
	 * prefix, plus xmlns:xsi. Each is added at index 0 of the parent only if no ancestor level has
	 * an attribute of that exact name, so another prefix bound to the same URI does not count. The
	 * node must have a parent.
	 */
	private void X_ensureContainsXSIXSDNSAttributes(MessageFieldNode node) {

		AssocDef ad = node.getAssocDef();
		String	nsDec = null;
		boolean isSoapEncNS = ad != null && ad.getID() != null && ad.getID().startsWith("SOAP_ENCODING_DEF_"); //$NON-NLS-1$
		if (isSoapEncNS)
			nsDec = "xmlns:" + XML_SOAP_ENCODING_PREFIX; //$NON-NLS-1$
		else
			nsDec = "xmlns:" + XML_SCHEMA_PREFIX; //$NON-NLS-1$

		boolean hasNsAttribute = X_doesAscendentsContainAttribute(node,nsDec);
		if (!hasNsAttribute) {

			MessageFieldNode	xsiNs = node.createNewNode();
			String uriValue = null;
			if (isSoapEncNS)
				uriValue = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
			else
				uriValue = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

			xsiNs.setName(nsDec);
			xsiNs.setMetaType("xml.Attribute"); //$NON-NLS-1$
			xsiNs.setValue(uriValue, NativeTypes.STRING.getInstance());
			node.getParent().addChild(xsiNs, 0);
		}

		boolean	hasXSIAttribute = X_doesAscendentsContainAttribute(node,XMLNS_XSI);
		if (!hasXSIAttribute) {

			MessageFieldNode	xsiNs = node.createNewNode();

			xsiNs.setName(XMLNS_XSI);
			xsiNs.setMetaType("xml.Attribute"); //$NON-NLS-1$
			xsiNs.setValue("http://www.w3.org/2001/XMLSchema-instance", NativeTypes.STRING.getInstance()); //$NON-NLS-1$
			node.getParent().addChild(xsiNs, 0);
		}
	}

	/**
	 * Checks the parent's attribute children for an xmlns declaration whose value equals nspace.
	 * It returns the text after the last colon plus ":", or "" for a bare xmlns; for example,
	 * xmlns:xsi gives "xsi:". If nothing matches, it recurses to the next ancestor and returns
	 * null past the root, so the nearest level wins.
	 */
	private String X_getNamespacePrefix(MessageFieldNode node, String nspace, boolean getValue)  {

		MessageFieldNode parent = node.getParent();
		String	prefix = null;
		if (parent != null) {

			Iterator<MessageFieldNode>	children = parent.getChildren().iterator();
			while (children.hasNext()) {

				MessageFieldNode	child = children.next();
				String 	metaType = child.getMetaType();
				if (metaType != null && metaType.equals("xml.Attribute")) { //$NON-NLS-1$
					String	name = child.getName(),
							value = child.getExpression(getValue);
					if (name.startsWith("xmlns") && nspace.equals(value)) {//$NON-NLS-1$

						int	index = name.lastIndexOf(':');
						if (index != -1)
							prefix = name.substring(index+1) + ":";//$NON-NLS-1$
						else
							prefix = ""; //$NON-NLS-1$
						break;
					}
				}
			}
			if (prefix != null)
				return prefix;
			else
				return X_getNamespacePrefix(parent, nspace, getValue);
		}
		return null;
	}

	/**
	 * Does the same upward scan as X_getNamespacePrefix, but matches an attribute by exact name
	 * and returns true at the first level that has one.
	 */
	private boolean X_doesAscendentsContainAttribute(MessageFieldNode node, String attributeName) {

		MessageFieldNode parent = node.getParent();
		if (parent != null) {

			Iterator<MessageFieldNode>	children = parent.getChildren().iterator();
			while (children.hasNext()) {

				MessageFieldNode	child = children.next();
				String 	metaType = child.getMetaType();
				if (metaType != null && metaType.equals("xml.Attribute")) { //$NON-NLS-1$
					if (child.getName().equals(attributeName))
					return true;
				}
			}
			return X_doesAscendentsContainAttribute(parent, attributeName);
		}
		return false;
	}

	/**
	 * Returns property unless both strings are prefixed names with the same local part and
	 * different prefixes, in which case name is kept. For example, "tns:Order" with "ns1:Order"
	 * gives "tns:Order", and "Order" with "xsd:string" gives "xsd:string". A null property returns
	 * name.
	 */
	private String X_assignXSIValue(String name, String property) {
		
		if (property != null) {

			String[] nParts = name.split(":"); //$NON-NLS-1$
			String[] pParts = property.split(":"); //$NON-NLS-1$

			boolean twoParts = (nParts.length == 2) && (pParts.length == 2);
			boolean diffPrefixes = twoParts && (!StringUtils.equals(nParts[0], pParts[0]));
			boolean sameLocalName = twoParts && (StringUtils.equals(nParts[1], pParts[1]));

			if (twoParts && diffPrefixes && sameLocalName)
				return name;
			
			return property;	
		}

		return name;

	}
	
	/**
	 * Each node is decided and changed before recursion, so a parent's xsi:type is in place before
	 * its children are visited.
	 */
	@Override
	public void addAllXSIAttributes(MessageFieldNode node, boolean getValue)	{
		
		if (X_shouldAppendXSITypeAttribute(node))
			X_applyXSITypeAttribute(node);
		
		for (MessageFieldNode child: node.getChildren()) {
			addAllXSIAttributes(child, getValue);
		}
	}
	
	/**
	 * The node's xsi:type is removed before descending, so the children are visited after that
	 * removal.
	 */
	@Override
	public void removeAllXSIAttributes(MessageFieldNode node, boolean getValue) {
		
		if (X_shouldRemoveXSITypeAttribute(node, getValue))
			X_removeXSITypeAttribute(node, getValue);
		
		List<MessageFieldNode> children = node.getChildren();
		for (MessageFieldNode child : children) {
			removeAllXSIAttributes(child, getValue);
		}
	}
}
