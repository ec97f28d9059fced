/*
 * Named group of scene nodes that keeps an expanded flag and its children in a NamedNode.
 * setExpanded copies the new state into the selection of each child and has each child dispatch a
 * null event, while activate selects one item and dispatches the given event to it. Naming follows
 * the Named contract shared with the other containers: null names sort first, and a nameless group
 * equals only itself.
 */
package com.taltarix.ivcore;

public class GroupNode
        implements com.taltarix.xcbase.Named {
  private NamedNode children;
  private String name;
  private boolean expanded;
  private boolean dirty;

  public GroupNode() {
    children = new NamedNode();
    expanded = false;
    dirty = false;
  }

  public GroupNode(String newName) {
    children = new NamedNode();
    this.setName(newName);
    expanded = false;
    dirty = false;
  }

  /**
   * Orders by name with null names first; direction 0 keeps ascending order and any other value
   * reverses it, so "a" against "b" gives a negative result for 0 and a positive one otherwise.
   */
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

    return (direction == 0) ? retval : -retval;
  }

  public boolean sameName(com.taltarix.xcbase.Named th) {
    // Without a name, identity is the only test, so two nameless groups never match.
    return (name == null) ? this == th : name.equals(th.getName());
  }

  public boolean equals(Object th) {

    if (th instanceof com.taltarix.xcbase.Named) {
      return sameName((com.taltarix.xcbase.Named) th);
    }
    return false;
  }

  public int hashCode() {
    // Uses the identity hash when nameless, in step with the identity test in sameName.
    return ((name == null) ? super.hashCode() : name.hashCode());
  }

  public String getName() {
    return name;
  }

  public int setName(String newName) {
    if (newName == null) {
      name = null;

    } else {
      name = newName;
    }
    return 0;
  }

  public int setOrder(int newOrder) {
    return 0;
  }

  public void activate(SceneNode pItem, com.taltarix.misc.Tally e) {
    // A null item is ignored, so nothing is selected or dispatched.
    if (pItem != null) {
      pItem.setSelected(true);
      pItem.dispatchEvent(e);
    }
  }

  /**
   * Sets the expanded state and gives every child the same
   * selection state.
   */
  public void setExpanded(boolean newExpanded) {
    ElementIterator eni = new ElementIterator(children);
    SceneNode pItem = null;
    expanded = newExpanded;

    // Fetches the first child before the loop; with no children only the flag changes.
    if (eni.hasNext()) {
      pItem = eni.next();
    }
    while (pItem != null) {
      pItem.setSelected(newExpanded);
      pItem.dispatchEvent(null);

      if (eni.hasNext()) {
        pItem = eni.next();
      } else {
        pItem = null;
      }
    }

  }

  public boolean isExpanded() {
    return expanded;
  }
}
