package com.taltarix.ivcore;

/**
 * Holds the most recently set group.
 */
class ItemHolder {
  protected GroupNode current;

  public ItemHolder() {
    current = null;
  }

  public void setCurrent(GroupNode target) {
    if (target == current) {
      return;
    }
    current = target;
  }
}
