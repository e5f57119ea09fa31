package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.Annotatable;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.SchemaElementCache;
import com.talnoro.schema.spi.xsd.internal.TransformationStack;
import com.talnoro.schema.spi.xsd.internal.TransformationStackElement;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.DefaultXMLNode;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * {@link XSDNode} instances are used to model {@link Schema}s.  The parser type {@link Parser}
 * creates {@link XSDNode} instances representing the {@link Schema} model it parses.  These 
 * instances are then transformed into component model instances such as {@link Schema},
 *  {@link ElementDef} and {@link Group} etc. by the appropriate XSDNode.
 */
public abstract class XSDNode extends DefaultXMLNode {

	final static String W3C_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	
	public abstract XSDType getType();

	/**
	 * Returns matching children in document order. The list is empty, never null, when nothing
	 * matches or no types are given. Every child must be an XSDNode or the cast throws
	 * ClassCastException.
	 */
	public List<XSDNode> getChildrenOfType(XSDType... types) {
		final List<XSDNode> childrenOfType = new ArrayList<XSDNode>();
		for (XMLNode child : getChildren()) {
			final XSDNode xsdChild = (XSDNode) child;
			if (ArrayUtils.contains(types, xsdChild.getType())) {
				childrenOfType.add(xsdChild);
			}
		}
		return childrenOfType;
	}

	/**
	 * Check if the element is abstract.
	 */
	public final boolean isAbstract() {
		if (hasAttribute(XSDAttributeNames.ABSTRACT)) {
			// Only "true" counts, in any letter case. Any other value, or a missing attribute,
			// gives false.
			return getAttributeValue(XSDAttributeNames.ABSTRACT).toLowerCase().equals("true");
		}
		return false;
	}

	/**
	 * Get the first child of the specified type
	 */
	public final XSDNode getChildOfType(XSDType type) {
		for (XMLNode child : getChildren()) {
			final XSDNode xsdChild = (XSDNode) child;
			if (xsdChild.getType() == type) {
				return xsdChild;
			}
		}
		return null;
	}

	public final boolean hasChildOfType(XSDType type) {
		for (XMLNode child : getChildren()) {
			final XSDNode xsdChild = (XSDNode) child;
			if (xsdChild.getType() == type) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A node is global if it is the child of a 'schema' or 'redefine' node
	 */
	public final boolean isGlobal() {
		XSDNode parent = ((XSDNode)getParent());
		// A node with no parent, such as a root schema node, is never global.
		if(parent==null){return false;}
		XSDType type = parent.getType();
		if (type == XSDType.SCHEMA || type == XSDType.REDEFINE) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Only Annotatable results receive annotations. Each annotation child is handed to
	 * setAnnotation in document order.
	 */
	protected void processAnnotation(final XSDTransformerContext context, final Object transform) {
		if (transform instanceof Annotatable) {
			processAnnotation(new Visitor<Annotation>() {

				@Override
				public void visit(Annotation visited) {
					((Annotatable) transform).setAnnotation(visited);

				}

			});
		}
	}

	private void processAnnotation(Visitor<Annotation> visitor) {
		List<XSDNode> childrenOfType = getChildrenOfType(XSDType.ANNOTATION);
		for (XSDNode xsdNode : childrenOfType) {
			final AnnotationXSDNode annotation = ((AnnotationXSDNode) xsdNode);
			// The visitor is attached only for this one transform and cleared afterwards, so a
			// later transform of the same annotation node does not feed an earlier target.
			annotation.setVisitor(visitor);
			try {
				// The schema and context are null here, so annotation transforms must not rely on
				// either.
				annotation.transform(null, null, true);
			} catch (CyclicTransformationException e) {
				// Annotations should not result in a cyclic transformation
			}
			annotation.setVisitor(null);
		}
	}

	final SchemaElement getCached(QName elementName, XSDTransformerContext context, XSDType type) {
		if (context.getSchemaElementCache().isCached(elementName, type)) {
			return context.getSchemaElementCache().get(elementName, type);
		}
		return null;
	}

	/**
	 * Callers get the clone() of the cached simple type rather than the cached instance. Returns
	 * null when nothing is cached under that name.
	 */
	final AssocDef getInBuiltType(QName baseQN, SchemaElementCache schemaElementCache) {
		if (schemaElementCache.isCached(baseQN, XSDType.SIMPLETYPE)) {
			return ((AssocDef) schemaElementCache.get(baseQN, XSDType.SIMPLETYPE)).clone();
		}
		return null;
	}

	/**
	 * Equality is just down to attr children rather than obj refs 
	*/
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof XSDNode) {
			XSDNode n = (XSDNode) obj;

			// type check
			if (!getType().equals(n.getType())) {
				return false;
			}

			// structural checks
			if (getChildCount() != n.getChildCount()) {
				return false;
			}
			if (!getAttributes().equals(n.getAttributes())) {
				return false;
			}

			// so, do our children match?
			for (int i = 0; i < getChildCount(); i++) {
				// Children are compared by position, so the same children in a different order are
				// not equal.
				if (!getChild(i).equals(n.getChild(i))) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Transform this {@link XSDNode} into a {@link Schema} object. This method
	 * can be invoked recursively.
	 * 
	 * @param schema
	 *            the schema on which we are operating. This may be null in the
	 *            case of annotation
	 * @param context
	 *            the transformer's context used within the scope of the current
	 *            transformation operation.
	 * @throws CyclicTransformationException
	 *             If a cyclic tranformation occurs. This exception will be used
	 *             to safely break out of cycle caused by invalid schemas (such
	 *             as self-containing types).
	 */
	public final Object transform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
		// return the result as a clone if we are referencable
		return transform(schema, context, isReferencable());
	}

	public final Object transform(Schema schema, XSDTransformerContext context, boolean shouldClone) throws CyclicTransformationException {
		// Non-global nodes skip the redefinition handling, cycle detection and completion callback
		// below. They are also never cloned, whatever shouldClone says.
		if (!isGlobal()) {
			// if we are not global then forward this on the to specific
			// implementation and proccess any annotation
			Object transform = doTransform(schema, context);
			processAnnotation(context, transform);
			return transform;
		}

		// for a global node, first check for redefinition chains that will
		// allow us to lookup redefined types
		QName qName = XSDTransformUtils.getName(context, this);
		if (XSDTransformUtils.isRedefined(context, qName, getType())) {
			// The first time a redefined global node is reached, the whole transform is handed to
			// the context. Its result is returned as is, without annotation or cloning here.
			if (!context.hasStartedRedefinition(qName, getType())) {
				// we have only just reached the redefinition of this element
				// this is the point we should start the redefinition
				return context.startRedefinitionTransform(schema, this);
			}
		}

		// Do we have a cyclic transformation ?
		if (context.getTransformationStack().containsInstance(this)) {
			throw new CyclicTransformationException(this, context);
		}

		Object transform = transform(schema, context, qName);

		// if this object is annotatable add it's annotation, we do that here
		// on a per transformation to remove the need to clone.
		if (transform instanceof Annotatable) {
			processAnnotation(context, transform);
		}

		// if we are not in the middle of a cyclic transformation then 
		// save the results of this transformation
		if (isReferencable()) {
			if (!context.getTransformationStack().contains(qName, getType())) {
				onTransformComplete(schema, context, transform);
			}
		}

		// Cloning comes after onTransformComplete, so the callback sees the original object and
		// the caller gets a copy.
		return shouldClone ? clone(transform) : transform;
	}
	
	protected abstract Object doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException;

	/**
	 * Callback - invoked on succesful completion of a non-cyclic transformation
	 * if this node is referencable.
	 * 
	 * @param schema
	 * @param context
	 * @param transformed
	 */
	protected void onTransformComplete(Schema schema, XSDTransformerContext context, Object transformed) {
		// do nothing by default
	}

	/**
	 * Specify if the type is referencable
	 */
	protected boolean isReferencable() {
		// Defaults to false. Subclasses override this to take part in caching and cloning.
		return false;
	}

	/**
	 * Some XSDNodes can contain annotation nodes as their first nodes,
	 * subsequent XSD nodes will be located at position 1+ if they do.
	 * This helper methods gives the offset to quickly locate these nodes, it
	 * will be zero where we have no annotations.
	 */
	protected final int getAnnotationOffset() {
		// The offset is at most 1 even when several annotation children exist. It assumes the
		// annotation comes first.
		return hasChildOfType(XSDType.ANNOTATION) ? 1 : 0;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		print(sb, this, 0);
		return sb.toString();
	}

	//--------------------------------------------------------------------------
	// Private support

	private Object transform(Schema schema, XSDTransformerContext context, QName qName) throws CyclicTransformationException  {		
		final TransformationStack stack = context.getTransformationStack();
		
		// The push is paired with a pop in finally, so the stack is restored even when doTransform
		// throws.
		stack.push(new TransformationStackElement(qName, this));
		try {
			return doTransform(schema, context);
		} finally {
			stack.pop();
		}
	}

	/**
	 * Records the lookup failure as a schema warning instead of failing the transform. The schema
	 * must not be null.
	 */
	protected final void processNodeNotFound(Schema schema, XSDTransformerContext context, NodeNotFoundException e) {
		e.setCallingQName(context.getOutputName(this));
		schema.getWarnings().add(e.getMessage());
	}

	private static void print(StringBuilder sb, XMLNode node, int depth) {
		// Two spaces per level, so depth 3 indents by 6 spaces.
		String indent = StringUtils.repeat(" ", depth * 2);
		sb.append(indent);
		sb.append(node.getQName().getLocalName());
		sb.append(node.getAttributes());
		sb.append("\n");
		depth++;
		for (XMLNode child : node.getChildren()) {
			print(sb, child, depth);
		}
	}

	/**
	 * Null stays null. Any value that is not a Definition is cast to AssocDef, so other types
	 * throw ClassCastException.
	 */
	private static final <T> T clone(T ele) {
		if (ele == null) {
			return null;
		}
		if (ele instanceof Definition) {
			return (T) ((Definition) ele).clone();
		}
		return (T) ((AssocDef) ele).clone();
	}

	/**
	 * Returns null when the namespace is null or an identical xmlns attribute already exists.
	 * Otherwise returns the new child.
	 */
	static AssocDef addNsAssocDefForDef(Definition def, String namespaceAttributeValue) {
		if (namespaceAttributeValue == null) {
			return null;
		}
		String def_name = def.getName();

		// If we have a prefix then (depending on embedded meta-data)
		// we need to have a xmlns:prefix ad declared
		// otherwise we will just have a xmlns ad declared
		String xmlnsName = def_name;
		// For a def named "tns:Order" the attribute is "xmlns:tns". For "Order" it is "xmlns".
		int idx = xmlnsName.indexOf(':');
		if (idx != -1) {
			xmlnsName = "xmlns:" + xmlnsName.substring(0, idx);
		} else {
			xmlnsName = "xmlns";
		}

		// We do not want to add duplicate entries
		// so we now check to see if we already have an xmlns for that
		// namespace
		for (Iterator it = def.getChildrenRO().iterator(); it.hasNext();) {
			AssocDef ad = (AssocDef) it.next();
			String adName = ad.getName();
			String adValue = ad.getValue();
			String adMetaInfo = ad.getMetaType();

			// A duplicate must match name, value and meta type. The same xmlns name with a
			// different value is not a duplicate, so a second entry is added.
			if (adName != null && adValue != null && adMetaInfo != null && adName.equals(xmlnsName) && adValue.equals(namespaceAttributeValue)
					&& adMetaInfo.equals("xml.Attribute")) {
				return null;
			}
		}

		AssocDef nsAD = createNSAssocDef(namespaceAttributeValue, xmlnsName);
		// Inserted at index 0 so the declaration precedes the def's other children.
		def.addChild(0, nsAD);
		return nsAD;
	}

	/**
	 * Builds an xml.Attribute entry whose id and name are fixed and whose value stays editable.
	 */
	private static AssocDef createNSAssocDef(String value, String name) {
		AssocDef eAD = SchemaElementFactory.createAssocDef();
		eAD.setID("#String");
		eAD.setIDFixed(true);
		eAD.setNoEmptyNames(true);
		eAD.setMetaType("xml.Attribute");
		eAD.setGroup(-2);
		eAD.setValueFixed(false);
		eAD.setValue(value);
		eAD.setNameFixed(true);
		eAD.setName(name);
		return eAD;
	}
}
