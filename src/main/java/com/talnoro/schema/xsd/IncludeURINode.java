/*
 * Builds a tree of schema locations in which each node's children are the locations it includes.
 * Passing a parent to the constructor links the new node into that parent's child list, so a tree
 * is built top down from a root created with a null parent. Lookups search children depth first,
 * and getRoot climbs parent links until it reaches a node without one.
 */
package com.talnoro.schema.xsd;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores the schemaLocation URIs that are included within a part of a schema,
 * as a tree of include nodes.
 * i.e.
 * SchemaA
 *        includes --&gt; SchemaB
 * ----------------------      includes --&gt; SchemaD
 * ----------------------      includes --&gt; SchemaE
 */
public class IncludeURINode {
  private URI                        m_schemaLocation;
  private IncludeURINode            m_parent;
  private ArrayList<IncludeURINode>    m_children;

  public IncludeURINode(IncludeURINode parent, URI schemaLocation) {
    m_parent = parent;
    if (parent != null) {
      parent.addChild(this);
    }
    m_schemaLocation = schemaLocation;
  }

  public URI getSchemaLocation() {
    return m_schemaLocation;
  }

  public boolean isRoot() {
    if (m_parent == null) {
      return true;
    }
    return false;
  }

  public IncludeURINode getParent() {
    return m_parent;
  }

  public void addChild(IncludeURINode child) {
    getChildren().add(child);
  }

  /**
   * The child list is created on first use, and callers get the live list, not a copy.
   */
  public ArrayList<IncludeURINode> getChildren() {
    if (m_children == null) {
      m_children = new ArrayList<IncludeURINode>();
    }
    return m_children;
  }

  public int getChildCount() {
    return getChildren().size();
  }

  /**
   * Only direct children are checked, not deeper descendants.
   */
  public IncludeURINode getChild(URI schemaLocation) {
    for (IncludeURINode child : getChildren()) {
      if (child.getSchemaLocation().equals(schemaLocation)) {
        return child;
      }
    }

    return null;
  }

  public IncludeURINode getRoot() {
    if (isRoot()) {
      return this;
    }
    return getParent().getRoot();
  }

  /**
   * Each node adds all its children before recursing into them. For example, if A has children B
   * and C and B has child D, the result is [B, C, D].
   */
  public ArrayList<IncludeURINode> getDescendants() {
    ArrayList<IncludeURINode> descendants = new ArrayList<IncludeURINode>();
    X_getDescendants(descendants);
    return descendants;
  }

  public IncludeURINode getDescendant(URI schemaLocation) {
    if (schemaLocation == null) {
      return null;
    }
    return X_getDescendant(schemaLocation, getChildren(), new HashSet<IncludeURINode>());
  }

  public IncludeURINode getDescendantOrSelf(URI schemaLocation) {
    if (schemaLocation == null) {
      return null;
    }
    if (getSchemaLocation().equals(schemaLocation)) {
      return this;
    }
    return getDescendant(schemaLocation);
  }

  /**
   * Searches depth first in child order. The visited set means each node is searched at most once,
   * so a node linked under two parents, or a loop of children, ends the search instead of
   * recursing again.
   */
  private IncludeURINode X_getDescendant(URI schemaLocation, ArrayList<IncludeURINode> children, Set<IncludeURINode> searchedDescendants) {
    for (IncludeURINode child : children) {
      if (!searchedDescendants.contains(child)) {
        if (schemaLocation.equals(child.getSchemaLocation())) {
          return child;
        }
        searchedDescendants.add(child);

        IncludeURINode result = X_getDescendant(schemaLocation, child.getChildren(), searchedDescendants);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  private void X_getDescendants(ArrayList<IncludeURINode> descendants) {
    if (this.getChildCount() > 0) {
      descendants.addAll(getChildren());
      for (IncludeURINode child : getChildren()) {
        child.X_getDescendants(descendants);
      }
    }
  }
}
