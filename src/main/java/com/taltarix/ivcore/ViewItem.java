/*
 * Abstract base for scene items that combines Position with a visibility flag, ViewListener
 * callbacks that do nothing by default, and Named ordering. The name is taken once in the
 * constructor from the inherited string form, and equality and hashing follow that name.
 */
package com.taltarix.ivcore;

/**
 * Base class for items of the scene. Items are named by
 * their default string form.
 */
public abstract class ViewItem
        extends Position
        implements ViewListener, com.taltarix.xcbase.Named {
  protected boolean visible = true;
  private String name;

  public ViewItem() {
    super();
    // The name is taken only here, so it keeps the string form the object had at construction.
    name = super.toString();
  }

  public void setVisible(boolean val) {
    visible = val;
  }

  public boolean isVisible() {
    return visible;
  }

  public abstract void render(com.taltarix.ivgl.Plotter driver, int surfaceFormat);

  public void onLayoutChanged(Renderer e) {

  }

  public void onScale(double f) {

  }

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

    // Null names sort first; direction 0 keeps ascending order and any other value reverses it.
    return (direction == 0) ? retval : -retval;
  }

  public boolean sameName(com.taltarix.xcbase.Named node) {
    // Compares the name taken at construction with the name of the other item.
    return name.equals(node.getName());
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
}
