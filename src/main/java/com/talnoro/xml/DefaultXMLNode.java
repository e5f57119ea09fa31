/*
 * Keeps an element's name, parent link, attributes, namespace declarations and children in its own
 * fields. Attributes keep the order in which they were first set. getAttributes and
 * getNamespaceDeclarations hand out the live collections, so edits made through them change the
 * node. getChildren hands out a read-only view, so a child can only be added through addChild,
 * which also sets the child's parent link that isRoot and getRoot follow.
 */
package com.talnoro.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain XMLNode that keeps its name, attributes, namespace declarations and children in fields.
 */
public class DefaultXMLNode implements XMLNode {

    private QName m_qName;
    private XMLNode m_parent;
    /**
     * Keyed by QName, so a null and an empty namespace name the same attribute; setting an
     * existing key replaces its value but keeps its first position.
     */
    private final Map<QName, String> m_attributes = new LinkedHashMap<QName, String>();
    private final List<Namespace> m_namespaces = new ArrayList<Namespace>();
    private final List<XMLNode> m_children = new ArrayList<XMLNode>();

    @Override
    public QName getQName() {
        return m_qName;
    }

    @Override
    public void setQName(QName name) {
        m_qName = name;
    }

    @Override
    public Map<QName, String> getAttributes() {
        return m_attributes;
    }

    @Override
    public String getAttributeValue(QName name) {
        return m_attributes.get(name);
    }

    @Override
    public boolean hasAttribute(QName name) {
        return m_attributes.containsKey(name);
    }

    @Override
    public void setAttribute(QName name, String value) {
        m_attributes.put(name, value);
    }

    @Override
    public void removeAttribute(QName name) {
        m_attributes.remove(name);
    }

    @Override
    public List<Namespace> getNamespaceDeclarations() {
        return m_namespaces;
    }

    @Override
    public void addNamespaceDeclaration(Namespace namespace) {
        m_namespaces.add(namespace);
    }

    @Override
    public List<XMLNode> getChildren() {
        // The view is read-only but tracks later addChild calls, since it wraps the live list.
        return Collections.unmodifiableList(m_children);
    }

    @Override
    public XMLNode getChild(int index) {
        return m_children.get(index);
    }

    @Override
    public int getChildCount() {
        return m_children.size();
    }

    @Override
    public void addChild(XMLNode child) {
        m_children.add(child);
        // This back-link is what getParent, isRoot and getRoot read; the child is appended before
        // the link is set.
        child.setParent(this);
    }

    @Override
    public XMLNode getParent() {
        return m_parent;
    }

    @Override
    public void setParent(XMLNode parent) {
        m_parent = parent;
    }

    @Override
    public boolean isRoot() {
        return m_parent == null;
    }

    @Override
    public XMLNode getRoot() {
        XMLNode node = this;
        // Climbs parent links until it reaches a node with no parent; a node that was never added
        // as a child is its own root.
        while (!node.isRoot()) {
            node = node.getParent();
        }
        return node;
    }
}
