/*
 * Named holder of a NodeList of children, used by GroupNode as its child store. Name ordering and
 * equality follow the shared Named rules, and enumerateChildren gives package code direct access
 * to the list's elements.
 */
package com.taltarix.ivcore;

import java.util.Enumeration;

/**
 * Named holder of a list of children.
 */
class NamedNode
        implements com.taltarix.xcbase.Named {
  protected com.taltarix.xcbase.NodeList children;
  /**
   * Assigned nowhere in this class, so it stays null and equality falls back to identity.
   */
  private String name;

  //
  //	constructor
  //
  public NamedNode() {
    children = new com.taltarix.xcbase.NodeList();
  }

  //
  //	comparison methods
  //
  public int compareName(com.taltarix.xcbase.Named node, int direction) {
    int retval;

    if (name != null) {

      if (node.getName() != null) {
        retval = name.compareTo(node.getName());
      } else {
        retval = 1;
      }
    } else {
      if (node.getName() != null) {
        retval = -1;
      } else {
        retval = 0;
      }
    }

    // A null name sorts before any named node; a nonzero direction reverses the result.
    return (direction == 0) ? retval : -retval;
  }

  public boolean sameName(com.taltarix.xcbase.Named node) {
    return (name == null) ? this == node : name.equals(node.getName());
  }

  public boolean equals(Object obj) {
    if (obj instanceof com.taltarix.xcbase.Named) {
      return sameName((com.taltarix.xcbase.Named) obj);
    }
    return false;
  }

  public int hashCode() {
    return ((name == null) ? super.hashCode() : name.hashCode());
  }

  public String getName() {
    return name;
  }

  /**
   * Direct access to the enumeration of children.
   */
  Enumeration enumerateChildren() {
    return children.elements();
  }
}
