package com.talnoro.xml;

import java.util.List;
import java.util.Map;

/**
 * An element of an in-memory XML tree: a qualified name, attributes keyed by qualified name, the
 * namespace declarations made on the element, and ordered child elements.
 */
public interface XMLNode {

    /**
     * The element name.
     */
    QName getQName();

    /**
     * Sets the element name.
     */
    void setQName(QName name);

    /**
     * The attributes in the order they were set; changes to the map change the node.
     */
    Map<QName, String> getAttributes();

    /**
     * The value of an attribute, or null when it is not set.
     */
    String getAttributeValue(QName name);

    /**
     * True when the attribute is set.
     */
    boolean hasAttribute(QName name);

    /**
     * Sets an attribute.
     */
    void setAttribute(QName name, String value);

    /**
     * Removes an attribute.
     */
    void removeAttribute(QName name);

    /**
     * The namespace declarations made on this element, in order.
     */
    List<Namespace> getNamespaceDeclarations();

    /**
     * Adds a namespace declaration to this element.
     */
    void addNamespaceDeclaration(Namespace namespace);

    /**
     * The child elements in order.
     */
    List<XMLNode> getChildren();

    /**
     * The child at index.
     */
    XMLNode getChild(int index);

    /**
     * The number of children.
     */
    int getChildCount();

    /**
     * Appends a child and makes this node its parent.
     */
    void addChild(XMLNode child);

    /**
     * The parent element, or null for the root.
     */
    XMLNode getParent();

    /**
     * Sets the parent element.
     */
    void setParent(XMLNode parent);

    /**
     * True when this node has no parent.
     */
    boolean isRoot();

    /**
     * The top node of the tree that holds this node.
     */
    XMLNode getRoot();
}
