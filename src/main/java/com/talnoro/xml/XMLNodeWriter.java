package com.talnoro.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes an XMLNode tree as XML text. Each element and attribute in a namespace gets the prefix
 * declared for that namespace on the node or its ancestors; a namespace with no declaration in
 * scope is declared on the element with a new prefix.
 */
public final class XMLNodeWriter {

    private XMLNodeWriter() {
    }

    /**
     * The node and its descendants as indented XML text, without an XML declaration.
     */
    public static String writeXMLNode(XMLNode node) {
        StringBuilder b = new StringBuilder();
        write(node, b, 0);
        return b.toString();
    }

    private static void write(XMLNode node, StringBuilder b, int depth) {
        for (int i = 0; i < depth; i++) {
            b.append("  "); //$NON-NLS-1$
        }
        List<Namespace> declared = new ArrayList<Namespace>(node.getNamespaceDeclarations());
        String name = name(node, node.getQName(), false, declared);
        StringBuilder attributes = new StringBuilder();
        for (Map.Entry<QName, String> e : node.getAttributes().entrySet()) {
            attributes.append(' ').append(name(node, e.getKey(), true, declared)).append("=\""); //$NON-NLS-1$
            escape(e.getValue(), attributes);
            attributes.append('"');
        }
        b.append('<').append(name);
        for (Namespace ns : declared) {
            b.append(' ').append(ns.getPrefix() == null || ns.getPrefix().isEmpty() ? "xmlns" : "xmlns:" + ns.getPrefix()) //$NON-NLS-1$ //$NON-NLS-2$
                    .append("=\""); //$NON-NLS-1$
            escape(ns.getUri(), b);
            b.append('"');
        }
        b.append(attributes);
        if (node.getChildCount() == 0) {
            b.append("/>\n"); //$NON-NLS-1$
            return;
        }
        b.append(">\n"); //$NON-NLS-1$
        for (XMLNode child : node.getChildren()) {
            write(child, b, depth + 1);
        }
        for (int i = 0; i < depth; i++) {
            b.append("  "); //$NON-NLS-1$
        }
        b.append("</").append(name).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The written form of a name, adding a declaration to declared when its namespace has none in
     * scope.
     */
    private static String name(XMLNode node, QName qName, boolean attribute, List<Namespace> declared) {
        String uri = qName.getNamespace();
        if (uri == null || uri.isEmpty()) {
            if (!attribute && boundUri(declared, "") == null) { //$NON-NLS-1$
                String defaultUri = inScope(node, declared, ""); //$NON-NLS-1$
                if (defaultUri != null && !defaultUri.isEmpty()) {
                    declared.add(new Namespace("", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return qName.getLocalName();
        }
        String prefix = prefix(declared, uri, attribute);
        for (XMLNode n = node.getParent(); prefix == null && n != null; n = n.getParent()) {
            prefix = prefix(n.getNamespaceDeclarations(), uri, attribute);
            if (prefix != null && !uri.equals(inScope(node, declared, prefix))) {
                prefix = null;
            }
        }
        if (prefix == null) {
            int i = 0;
            while (isDeclared(node, declared, "ns" + i)) { //$NON-NLS-1$
                i++;
            }
            prefix = "ns" + i; //$NON-NLS-1$
            declared.add(new Namespace(prefix, uri));
        }
        return prefix.isEmpty() ? qName.getLocalName() : prefix + ":" + qName.getLocalName(); //$NON-NLS-1$
    }

    private static String prefix(List<Namespace> namespaces, String uri, boolean attribute) {
        for (Namespace ns : namespaces) {
            String prefix = ns.getPrefix() == null ? "" : ns.getPrefix(); //$NON-NLS-1$
            // An attribute is in no namespace unless it is prefixed.
            if (uri.equals(ns.getUri()) && !(attribute && prefix.isEmpty())) {
                return prefix;
            }
        }
        return null;
    }

    private static String boundUri(List<Namespace> namespaces, String prefix) {
        for (Namespace ns : namespaces) {
            if (prefix.equals(ns.getPrefix() == null ? "" : ns.getPrefix())) { //$NON-NLS-1$
                return ns.getUri() == null ? "" : ns.getUri(); //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * The namespace the prefix resolves to on the node as written, or null when it is unbound.
     */
    private static String inScope(XMLNode node, List<Namespace> declared, String prefix) {
        String uri = boundUri(declared, prefix);
        for (XMLNode n = node.getParent(); uri == null && n != null; n = n.getParent()) {
            uri = boundUri(n.getNamespaceDeclarations(), prefix);
            if (uri == null && prefix.isEmpty()) {
                String ns = n.getQName().getNamespace();
                if (ns == null || ns.isEmpty()) {
                    uri = ""; //$NON-NLS-1$
                }
            }
        }
        return uri;
    }

    private static boolean isDeclared(XMLNode node, List<Namespace> declared, String prefix) {
        for (Namespace ns : declared) {
            if (prefix.equals(ns.getPrefix())) {
                return true;
            }
        }
        for (XMLNode n = node.getParent(); n != null; n = n.getParent()) {
            for (Namespace ns : n.getNamespaceDeclarations()) {
                if (prefix.equals(ns.getPrefix())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void escape(String s, StringBuilder b) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                b.append("&amp;"); //$NON-NLS-1$
                break;
            case '<':
                b.append("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                b.append("&gt;"); //$NON-NLS-1$
                break;
            case '"':
                b.append("&quot;"); //$NON-NLS-1$
                break;
            case '\n':
                b.append("&#10;"); //$NON-NLS-1$
                break;
            case '\r':
                b.append("&#13;"); //$NON-NLS-1$
                break;
            case '\t':
                b.append("&#9;"); //$NON-NLS-1$
                break;
            default:
                b.append(c);
            }
        }
    }
}
