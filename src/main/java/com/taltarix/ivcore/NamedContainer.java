/*
 * Named container whose children live in a SortedList; add, remove, size, resort, setComparator
 * and clearChildren hand over to that list and return its results unchanged. Name ordering and
 * equality follow the same rules as the other Named containers.
 */
package com.taltarix.ivcore;

import java.util.Enumeration;

public class NamedContainer
        implements com.taltarix.xcbase.Named {
  protected com.taltarix.xcbase.SortedList children;
  /**
   * Private and assigned nowhere in this class, so it stays null and sameName falls back to
   * identity.
   */
  private String name;

  public NamedContainer() {
    children = new com.taltarix.xcbase.SortedList();
  }

  public Enumeration enumerateChildren() {
    return children.elements();
  }

  public int compareName(com.taltarix.xcbase.Named th, int direction) {
    int retval;
    if (name != null) {

      if (th.getName() != null) {
        retval = name.compareTo(th.getName());
      } else {
        retval = 1;
      }
    } else {
      if (th.getName() != null) {
        retval = -1;
      } else {
        retval = 0;
      }
    }
    // Direction 0 keeps the ascending order with null names first; any other value reverses it.
    return (direction == 0) ? retval : -retval;
  }

  public boolean sameName(com.taltarix.xcbase.Named th) {
    return (name == null) ? this == th : name.equals(th.getName());
  }

  public boolean equals(Object th) {
    if (th instanceof com.taltarix.xcbase.Named) {
      return sameName((com.taltarix.xcbase.Named) th);
    }
    return false;
  }

  public int hashCode() {
    return (name == null) ? super.hashCode() : name.hashCode();
  }

  public String getName() {
    return name;
  }

  public int add(SceneNode node) {
    return children.insert(node);
  }

  public int remove(SceneNode node) {
    return children.remove(node);
  }

  public int size() {
    return children.size();
  }

  public int resort() {
    return children.resort();
  }

  /**
   * After a new comparator, resort puts the children already held into the new order.
   */
  public void setComparator(java.util.Comparator comp) {
    children.setComparator(comp);
  }

  public void clearChildren() {
    children.clear();
  }
}
