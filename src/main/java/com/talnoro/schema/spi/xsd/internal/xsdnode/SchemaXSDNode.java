/*
 * Represents the root schema element and keeps its target namespace as an attribute. It ensures
 * that a prefixed declaration for that namespace appears among the namespace declarations. It
 * transforms the top-level children in a fixed order: includes, imports, redefines, elements,
 * attributes, attribute groups, simple types, complex types and groups. Once the transformation
 * stack is empty, the context is told to transform any nodes left untransformed.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.util.AbstractList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class SchemaXSDNode extends XSDNode {

    public static final String TARGET_NAMESPACE = "targetNamespace";

    private static final QName TARGET_NAMESPACE_QNAME = new QName(null, TARGET_NAMESPACE);

	public static final String SCHEMA = "schema";

    @Override
    public XSDType getType() {
        return XSDType.SCHEMA;
    }

    public void setTargetNamespace(String tns) {
        // A null or empty value removes the attribute instead of storing an empty namespace.
        if (tns != null && !tns.equals("")) {
        	setAttribute(TARGET_NAMESPACE_QNAME, tns);
		} else {
			removeAttribute(TARGET_NAMESPACE_QNAME);
		}
	}

    public String getTargetNamespace() {
        return getAttributeValue(TARGET_NAMESPACE_QNAME);
    }

    @Override
    public List<Namespace> getNamespaceDeclarations() {
        // The declarations are returned unchanged when there is no target namespace or when a
        // non-empty prefix already binds it; a default declaration with an empty prefix does not
        // count. Otherwise a list view is returned with a new declaration at index 0 and the
        // inherited ones shifted by one.
        final List<Namespace> ns = super.getNamespaceDeclarations();

        if (StringUtils.isEmpty(getTargetNamespace())) {
            return ns;
        }

        Set<String> used = new HashSet<String>();

        for (Namespace n : ns) {
            if (ObjectUtils.equals(n.getUri(), getTargetNamespace()) &&
                StringUtils.isNotEmpty(n.getPrefix())) {
                return ns;
            }
            used.add(n.getPrefix());
        }

        final Namespace prefix = new Namespace(findUnused(used, "tns"), getTargetNamespace());

        return new AbstractList<Namespace>() {

            @Override
            public Namespace get(int index) {
                if (index == 0) {
                    return prefix;
                }
                return ns.get(index - 1);
            }

            @Override
            public int size() {
                return ns.size() + 1;
            }
        };
    }

    /**
     * Appends a counter starting at 0 until the name is free: with {tns, tns0} used, the result is
     * "tns1".
     */
    private String findUnused(Set<String> used, String prefix) {
        if (!used.contains(prefix)) {
            return prefix;
        }

        int i;
        for (i = 0; used.contains(prefix + i); ++i);

        return prefix + i;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Void doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // Includes and imports use the two-argument transform, while every later group passes
        // false as the third argument.
        for (XMLNode child : getChildrenOfType(XSDType.INCLUDE)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context);
        }

        for (XMLNode child : getChildrenOfType(XSDType.IMPORT)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context);
        }

        for (XMLNode child : getChildrenOfType(XSDType.REDEFINE)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.ELEMENT)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.ATTRIBUTE)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.SIMPLETYPE)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.COMPLEXTYPE)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        for (XMLNode child : getChildrenOfType(XSDType.GROUP)) {
            XSDNode childXSD = ((XSDNode) child);
            childXSD.transform(schema, context, false);
        }

        // Schemas reached while other transformations are still on the stack skip this step, so
        // only the outermost run sweeps the remaining nodes.
        if (context.getTransformationStack().size() == 0) {
            context.transformUntransformed(schema);
        }

        return null;
    }

    @Override
    protected void processAnnotation(XSDTransformerContext context, Object transform) {
        // Annotations are processed only while exactly one schema has been transformed.
        if (context.getTransformedSchemas().size() == 1) {
            super.processAnnotation(context, transform);
        }
    }
}
