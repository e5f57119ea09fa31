/*
 * Base class for the nodes of a parsed XML Schema tree. It offers typed child lookups, the
 * abstract flag, annotation handling and the two-step transform into schema model elements. Every
 * child is cast to XSDNode, so each child must be one. An overloaded processAnnotation picks a
 * visitor by the target's runtime class and lends it to each annotation child only for the length
 * of that child's transform. Cache lookups are keyed by both name and XSDType.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.SchemaElementCache;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.DefaultXMLNode;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.util.ArrayList;

public abstract class XSDNode extends DefaultXMLNode {
	static final String W3C_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Each subclass reports its kind; the child filters below compare it with ==, so they need the
	 * same XSDType instance.
	 */
	public abstract XSDType getType();

	/**
	 * Builds a new list in document order, empty when no child matches; a child that is not an
	 * XSDNode makes the cast throw ClassCastException.
	 */
	public ArrayList<XSDNode> getChildrenOfType(XSDType type) {
		ArrayList<XSDNode> ret = new ArrayList<XSDNode>();

		for (XMLNode child : getChildren()) {
			XSDNode childNode = (XSDNode) child;
			
			if (childNode.getType() == type)
				ret.add(childNode);
		}

		return ret;
	}

	/**
	 * True only when the abstract attribute exists and its lowercased value is "true", so "TRUE"
	 * also counts; any other value gives false.
	 */
	public final boolean isAbstract() {
		if (this.hasAttribute(XSDAttributeNames.ABSTRACT))
			return getAttributeValue(XSDAttributeNames.ABSTRACT).toLowerCase().equals("true");
		else
			return false;
	}

	/**
	 * Returns the first match in document order, or null when none matches.
	 */
	public XSDNode getChildOfType(XSDType type) {
		for (XMLNode child : getChildren()) {
			XSDNode childNode = (XSDNode) child;
			
			if (childNode.getType() == type)
				return childNode;
		}
		return null;
	}
	
	public boolean hasChildOfType(XSDType type) {
		for (XMLNode child : getChildren()) {
			XSDNode childNode = (XSDNode) child;
			
			if (childNode.getType() == type)
				return true;
		}
		return false;
	}

	/**
	 * Global means the direct parent is the schema node.
	 */
	public boolean isGlobal() {
		if (((XSDNode) getParent()).getType() == XSDType.SCHEMA)
			return true;
		else
			return false;
	}

	/**
	 * Checks run in order, so an object that is both an AssocDef and a Definition gets the
	 * AssocDef handling; any other type is ignored.
	 */
	void processAnnotation(Object element) {

		if (element instanceof Schema)
			processAnnotation((Schema)element);

		else if (element instanceof AssocDef)
			processAnnotation((AssocDef)element);

		else if(element instanceof Definition) 
			processAnnotation((Definition)element);

	}

	/**
	 * The schema's annotation children are still transformed, but the visitor drops each result.
	 */
	void processAnnotation(Schema element) {
		processAnnotation(new Visitor<Annotation>() {
			public void visit(Annotation visited) {
				//DO NOTHING HERE
			}
		});
	}

	/**
	 * setAnnotation is called once for each annotation child, in document order.
	 */
	void processAnnotation(final AssocDef element) {
		processAnnotation(new Visitor<Annotation>() {
			public void visit (Annotation visited) {
				element.setAnnotation(visited);
			}
		});
	}
	
	void processAnnotation(final Definition element) {
		processAnnotation(new Visitor<Annotation>() {
			public void visit (Annotation visited) {
				element.setAnnotation(visited);
			}
		});
	}

	/**
	 * Installs the visitor, transforms with no schema or context, then clears it so later
	 * transforms of that annotation node do not report to this target.
	 */
	private void processAnnotation(Visitor<Annotation> visitor) {
		for (XSDNode annotation : getChildrenOfType(XSDType.ANNOTATION)) {
			((AnnotationXSDNode)annotation).setVisitor(visitor);
			((AnnotationXSDNode) annotation).transform(null, null, true);
			((AnnotationXSDNode) annotation).setVisitor(null);
		}
	}

	/**
	 * Returns null when nothing is cached under this name for this type.
	 */
	SchemaElement<?, ?> getCached(QName elementName, XSDTransformerContext context, XSDType type) {
		if (context.getSchemaElementCache().isSchemaElementCached(elementName, type))
			return context.getSchemaElementCache().getSchemaElement(elementName, type);
		return null;
	}

	/**
	 * Built-in types are looked up as SIMPLETYPE entries; the caller gets the clone's result, or
	 * null if absent.
	 */
	AssocDef getInBuiltType(QName baseQN, SchemaElementCache cache) {
		if (cache.isSchemaElementCached(baseQN, XSDType.SIMPLETYPE)) {
			return (AssocDef) ((AssocDef)cache.getSchemaElement(baseQN, XSDType.SIMPLETYPE)).clone();
		}
		return null;
	}

	/**
	 * Structural equality: same type, child count and attributes, then children compared pairwise
	 * and recursively in order.
	 */
	@Override
	public boolean equals(Object obj) {
		//same instance?
		if (super.equals(obj)) return true;
		//if obj is an XSDNode
		if (obj instanceof XSDNode) {
			//is the object the same type?
			if (!this.getType().equals(((XSDNode)obj).getType()))
				return false;
			//same number of children?
			if (this.getChildCount() != ((XSDNode)obj).getChildCount())
				return false;
			//same attributes?
			if (!this.getAttributes().equals(((XSDNode)obj).getAttributes()))
				return false;

			//compare children
			for (int i = 0; i < this.getChildCount(); i++) {
				if (!this.getChild(i).equals(((XSDNode)obj).getChild(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Null gives null; anything that is not a Definition is cast to AssocDef, so other types throw
	 * ClassCastException.
	 */
	SchemaElement clone(Object ele) {
		if (ele == null) return null;
		if (ele instanceof Definition) {
			return ((Definition)ele).clone();
		}
		else
			return ((AssocDef)ele).clone();
	}
	
	/**
	 * Defaults isGlobal to false.
	 */
	public SchemaElement transform(Schema schema, XSDTransformerContext context) {
		return transform(schema, context, false);
	}
	
	public abstract SchemaElement transform(Schema schema, XSDTransformerContext context, boolean isGlobal);
}
