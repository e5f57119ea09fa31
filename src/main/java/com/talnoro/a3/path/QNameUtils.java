/*
 * Turns message field nodes and prefixed names into XPath-style qualified names of the form
 * {namespaceURI}localName, and splits or rebuilds prefixed names. The public getQName(T, ...)
 * entry looks up a resolver by the node's meta type in a table built once in the static block.
 * Element and attribute resolvers call back into getQName(String, T, ...), which maps the prefix
 * to the xmlns attribute that declares it and asks a NamespaceLookupProvider for its value. Text,
 * comment and processing-instruction nodes map to fixed XPath node tests, and any other meta type
 * keeps its plain name.
 */
package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.google.common.base.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import org.apache.commons.lang.StringUtils;

public class QNameUtils {

    /**
     * Convert a NameNode to an XPath QName.
     *
     * @param <T> the type of the node.
     * @param nameNode the pathified name node.
     * @param attributeValueProvider a value provider for a NameNode attribute.
     * @param namespaceLookupProvider a namespace lookup provider which will find namespace URI values for
     *        namespace prefixes.
     * @return the QName.
     */
    public static <T extends NameNode<T>> String getQName(T nameNode, Function<? super T, String> attributeValueProvider,
                                                         NamespaceLookupProvider namespaceLookupProvider) {
        String qName;
        // A null node gives null rather than an exception, and a meta type with no registered
        // resolver falls back to the raw node name, prefix included.
        if (nameNode != null) {
            QNameProvider resolver = nameResolvers.get(nameNode.getMetaType());
            qName = (resolver == null) ? nameNode.getName() : resolver.getName(nameNode, attributeValueProvider, namespaceLookupProvider);
        } else {
            qName = null;
        }
        return qName;
    }

    /**
     * Retrieve the local name part from the given name.
     *
     * @param qNameName the QName, e.g. {example.org}top
     * @return the local name part, e.g. from the above, "top"
     */
    public static String getQNameLocalName(String qNameName) {
        // The brace rule is skipped for any name containing "xmlns", so such names use the text
        // after the last colon instead, e.g. "xmlns:p" gives "p", while "{a:b}c" gives "c".
        int x = qNameName.lastIndexOf('}');
        if (x != -1 && qNameName.indexOf("xmlns") == -1) {
            return qNameName.substring(x + 1);
        }

        x = qNameName.lastIndexOf(':');
        if (x != -1) {
            return qNameName.substring(x + 1);
        }
        return qNameName;
    }

    /**
     * Get the QName of a message field node. If no resolver is registered for the node's meta type, the field
     * node's name is returned (which isn't actually a valid QName due to the fact that it won't have absolute
     * namespace URIs).
     *
     * @param mfn the message field node to be checked.
     * @return the QName, or the node's name if no resolver applies.
     */
    public static final String getQName(MessageFieldNode mfn) {
        // Only the meta types registered in nameResolvers are resolved; the null lookup provider
        // makes the inner call use NamespaceLookupProvider.DEFAULT.
        if (hasQName(mfn)) {
            return getQName(mfn, MessageFieldNodes.EXPRESSION, null);
        }
        return mfn.getName();
    }

    /**
     * @param node
     * @return whether message field node can generate a valid QName for valid namespace prefixes and descendent nodes.
     */
    static boolean hasQName(MessageFieldNode node) {
        // True for exactly the five meta types put into nameResolvers in the static block.
        String metaType = node.getMetaType();
        Set<String> resolvers = nameResolvers.keySet();
        if (resolvers.contains(metaType)) {
            return true;
        }
        return false;
    }

    /**
     * @param namespace
     * @param name
     */
    public static String getQName(String namespace, String name) {
        return "{" + namespace + "}" + name;
    }

    /**
     * Convert a possibly prefixed name to a QName.
     *
     * @param <T> the type of the node.
     * @param name the name which may have a namespace prefix.
     * @param nameNode the node from which in-scope namespace declarations are looked up.
     * @param attributeValueProvider a value provider for a NameNode attribute.
     * @param searchKey a namespace lookup provider which will find namespace URI values for
     *        namespace prefixes.
     *
     * @return the name in QName form, e.g. prog:name with an in-scope prefix value of prog=example.org becomes
     *         {example.org}name
     */
    public static <T extends NameNode<T>> String getQName(String name, T nameNode,
                                                         Function<? super T, String> attributeValueProvider,
                                                         NamespaceLookupProvider searchKey) {
        // A null provider is replaced with the DEFAULT provider, so callers may pass null.
        if (searchKey == null) {
            searchKey = NamespaceLookupProvider.DEFAULT;
        }

        // The prefix becomes the name of the attribute that declares it: "prog:name" looks up
        // "xmlns:prog", while an unprefixed "name" looks up "xmlns", the default namespace
        // declaration.
        String namespacePrefix = getNamespaceAttributeName(name);
        String namespace = searchKey.getValue(searchKey, nameNode, namespacePrefix, attributeValueProvider);
        // When no declaration is found the input is returned unchanged with its prefix, so the
        // result is not always in {uri}local form.
        if (namespace != null) {
            return getQName(namespace, getLocalName(name));
        }
        return name;
    }

    /**
     * The method is generic, and Java lambdas cannot implement a generic method, so each resolver
     * below is an anonymous class.
     */
    @FunctionalInterface
    private interface QNameProvider {
        public <T extends NameNode<T>> String getName(T nameNode, Function<? super T, String> attributeValueProvider,
                                                      NamespaceLookupProvider namespaceLookupProvider);
    }

    /**
     * Keyed by meta type string and filled only in the static initialiser; nothing in this class
     * changes it afterwards.
     */
    private static final Map<String, QNameProvider> nameResolvers;
    static {
        nameResolvers = new HashMap<>(7);

        // Text, processing-instruction and comment nodes resolve to XPath node tests that ignore
        // the node's own name and namespace.
        nameResolvers.put("xml.Text", new QNameProvider() {
            @Override
            public <T extends NameNode<T>> String getName(T namenode, Function<? super T, String> attributeValueProvider,
                                                          NamespaceLookupProvider namespaceLookupProvider) {
                return "text()";
            }
        });

        nameResolvers.put("xml.Processing Instruction", new QNameProvider() {
            @Override
            public <T extends NameNode<T>> String getName(T namenode, Function<? super T, String> attributeValueProvider,
                                                          NamespaceLookupProvider namespaceLookupProvider) {
                return "processing-instruction()";
            }
        });

        nameResolvers.put("xml.Comment", new QNameProvider() {
            @Override
            public <T extends NameNode<T>> String getName(T namenode, Function<? super T, String> attributeValueProvider,
                                                          NamespaceLookupProvider namespaceLookupProvider) {
                return "comment()";
            }
        });

        nameResolvers.put("xml.Element", new QNameProvider() {
            @Override
            public <T extends NameNode<T>>  String getName(T nameNode, Function<? super T, String> attributeValueProvider,
                                                           NamespaceLookupProvider namespaceLookupProvider) {
                // The prefix is resolved against the element itself, so declarations made on the
                // same element are in scope.
                String name = nameNode.getName();
                if (name == null) {
                    return null;
                }
                return getQName(name, nameNode, attributeValueProvider, namespaceLookupProvider);
            }
        });

        nameResolvers.put("xml.Attribute", new QNameProvider() {
            @Override
            public <T extends NameNode<T>> String getName(T nameNode, Function<? super T, String> attributeValueProvider,
                                                          NamespaceLookupProvider namespaceLookupProvider) {
                String name = nameNode.getName();
                if (name == null) {
                    return null;
                }

                // A default namespace declaration becomes "@{uri}xmlns" using the attribute's
                // value, or "@xmlns" when the value is empty.
                if (XMLConstants.XMLNS_ATTRIBUTE.equals(name)) {
                    String value = attributeValueProvider.apply(nameNode);
                    if (StringUtils.isNotEmpty(value)) {
                        return "@{" + value + "}" + XMLConstants.XMLNS_ATTRIBUTE; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    return "@" + XMLConstants.XMLNS_ATTRIBUTE; //$NON-NLS-1$
                }

                // A prefixed declaration such as xmlns:p="urn:x" becomes "@{urn:x}xmlns"; the
                // prefix is dropped, so the result depends only on the declared URI.
                if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) {
                    String value = attributeValueProvider.apply(nameNode);
                    return "@{" + value + "}" + XMLConstants.XMLNS_ATTRIBUTE; //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Unprefixed attributes are not in any namespace under the XML namespaces rules,
                // so they keep their bare name with an "@".
                if (!name.contains(":")) {
                    return "@" + name;
                }
                // A prefixed attribute is resolved against its parent element's declarations, e.g.
                // "a:id" with xmlns:a="urn:a" on the parent gives "@{urn:a}id".
                return "@" + getQName(name, nameNode.getParent(), attributeValueProvider, namespaceLookupProvider); //$NON-NLS-1$
            }
        });
    }

    /**
     * Three outcomes: "p:x" gives "p", a blank prefix such as ":x" gives null, and a name with no
     * colon gives an empty string.
     */
    public static String getQNamePrefix(String name) {
        int x = name.indexOf(':');
        if (x != -1) {
            String prefix = name.substring(0, x);
            if (StringUtils.isNotBlank(prefix)) {
                return prefix;
            }
            return null;
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Builds the declaring attribute's name from the text before the first colon.
     */
    private static String getNamespaceAttributeName(String name) {
        int indexOfColon = name.indexOf(':');
        String namespaceAttribute;
        if (indexOfColon == -1) {
            namespaceAttribute = XMLConstants.XMLNS_ATTRIBUTE;
        } else {
            namespaceAttribute = XMLConstants.XMLNS_ATTRIBUTE + ":" + name.substring(0, indexOfColon); //$NON-NLS-1$
        }
        return namespaceAttribute;
    }

    /**
     * Splits at the first colon, unlike getQNameLocalName, which uses the last: "a:b:c" gives
     * "b:c" here.
     */
    public static String getLocalName(String name) {
        int x = name.indexOf(':');
        return (x == -1) ? name : name.substring(x + 1);
    }

    /**
     * Returns null when there is no colon but an empty string for ":x", and getElementName
     * rebuilds the original name from the two parts.
     */
    public static String getElementPrefix(String name) {
        String prefix;
        int x = name.indexOf(':');
        if (x == -1) {
            prefix = null;
        } else {
            prefix = name.substring(0, x);
        }
        return prefix;
    }

    public static String getElementName(String prefix, String localName) {
        return (prefix == null) ? localName : (prefix + ":" + localName);
    }

    /**
     * Only "xmlns" and "xmlns:..." are accepted; 6 is the length of "xmlns:", so "xmlns:p" gives
     * "p". Any other name throws, so callers should first check isNamespaceDeclaration.
     */
    public static String getNamespacePrefix(String name) {
        if (XMLConstants.XMLNS_ATTRIBUTE.equals(name)) {
            // default namespace
            return null;
        } else if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) {
            // strip off the prefix and colon
            return name.substring(6);
        }
        throw new IllegalArgumentException();
    }

    public static boolean isNamespaceDeclaration(MessageFieldNode node) {
        String attrName = node.getName();
        // Uses the same name test as the attribute resolver, covering both the default and the
        // prefixed declaration forms.
        return "xml.Attribute".equals(node.getMetaType()) &&
            attrName != null &&
            (XMLConstants.XMLNS_ATTRIBUTE.equals(attrName) || attrName.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":"));
    }
}
