package com.taltarix.ivcore;

/**
 * Orders {@link SceneNode} objects by ascending depth.
 */
class DepthComparator
        implements java.util.Comparator {
  public int compare(Object p1, Object p2) {
    SceneNode n1 = (SceneNode) p1;
    SceneNode n2 = (SceneNode) p2;

    return (n1.getDepth() == n2.getDepth()) ? 0 :
            (n1.getDepth() < n2.getDepth()) ? -1 : 1;
  }
}
