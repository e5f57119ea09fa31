/*
 * Represents the root schema node of an XSD. It keeps the targetNamespace attribute and adds a
 * prefix declaration for that namespace when no prefix is bound to it yet. It also turns its
 * top-level children into parts of the Schema in a fixed order: includes, imports and redefines
 * first, then elements, attributes, attribute groups, simple types, complex types and groups. The
 * node yields no element of its own, so transform returns null and all of its effect comes from
 * the children's transform calls.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;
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
    /**
     * Unqualified attribute name, with a null namespace, that the targetNamespace getter and
     * setter below read and write.
     */
    public static final QName TARGET_NAMESPACE_QNAME = new QName(null, TARGET_NAMESPACE);

    public static final String SCHEMA = "schema";

    public SchemaXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.SCHEMA;
    }

    public void setTargetNamespace(String tns) {
        // Null and "" are treated alike: the attribute is removed instead of being stored with an
        // empty value.
        if (tns == null || tns.equals("")) {
            removeAttribute(TARGET_NAMESPACE_QNAME);
        } else {
            setAttribute(TARGET_NAMESPACE_QNAME, tns);
        }
    }

    public String getTargetNamespace() {
        return getAttributeValue(TARGET_NAMESPACE_QNAME);
    }

    /**
     * Get the namespaces declared at this node, including any targetNamespace.
     *
     * @return the declared namespaces, preceded by a prefix for the
     *         targetNamespace when no existing prefix is bound to it
     */
    @Override
    public List<Namespace> getNamespaceDeclarations() {
        List<Namespace> ns = super.getNamespaceDeclarations();

        // With no target namespace there is nothing to add, so the base declarations are returned
        // as they are.
        if (StringUtils.isEmpty(getTargetNamespace())) {
            return ns;
        }

        // If the XSD defines a target namespace then we want to use it
        // in the tree.
        // If a prefix is already bound to it then no extra declaration
        // is needed.

        Set<String> used = new HashSet<String>();

        for (Namespace n : ns) {
            // Only a match with a non-empty prefix counts, so a default (empty-prefix) binding to
            // the target namespace still leads to an added tns prefix; the early return means used
            // is only complete when the loop runs to the end.
            if (ObjectUtils.equals(n.getUri(), getTargetNamespace()) && StringUtils.isNotEmpty(n.getPrefix())) {
                return ns;
            }

            used.add(n.getPrefix());
        }

        // We have to extend the provided list with the additional tns
        // namespace declaration.

        final Namespace prefix = new Namespace(findUnused(used, "tns"), getTargetNamespace());

        // Returns a read-only view instead of a copy: index 0 is the new prefix and index i maps
        // to ns.get(i - 1), so the size is one more than the base list; add and set throw
        // UnsupportedOperationException, as AbstractList defines.
        return  new AbstractList<Namespace>() {
            @Override
            public Namespace get(int index) {
                if (index == 0) return prefix;
                return ns.get(index - 1);
            }

            @Override
            public int size() {
                return ns.size() + 1;
            }
        };
    }

    /**
     * Returns prefix itself when it is free; otherwise it tries prefix0, prefix1 and so on, and
     * returns the first one not in used.
     */
    private String findUnused(Set<String> used, String prefix) {
        if (!used.contains(prefix)) return prefix;
        int i;
        for (i = 0; used.contains(prefix + i); ++i);
        return prefix + i;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        // The schema-level annotation is applied only when the context's transformed schema list
        // holds exactly one entry.
        if (context.getTransformedSchemaList().size() == 1) {
            processAnnotation(schema);
        }

        // Includes and imports use the two-argument transform, and redefines use process=false;
        // all three run before any of the declarations below.
        for (XMLNode child : getChildrenOfType(XSDType.INCLUDE)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context);
        }

        for (XMLNode child : getChildrenOfType(XSDType.IMPORT)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context);
        }

        for (XMLNode child : getChildrenOfType(XSDType.REDEFINE)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }

        // Top-level declarations go through transform with process=false, one type at a time in
        // the order shown, and within each type in child order.
        for (XMLNode child : getChildrenOfType(XSDType.ELEMENT)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        for (XMLNode child : getChildrenOfType(XSDType.ATTRIBUTE)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        for (XMLNode child : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        for (XMLNode child : getChildrenOfType(XSDType.SIMPLETYPE)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        for (XMLNode child : getChildrenOfType(XSDType.COMPLEXTYPE)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        for (XMLNode child : getChildrenOfType(XSDType.GROUP)) {
            XSDNode childXSD = (XSDNode) child;
            childXSD.transform(schema, context, false);
        }
        return null;
    }
}
