/*
 * Callbacks for layout changes from a Renderer and for changes of scale.
 */
package com.taltarix.ivcore;

public interface ViewListener {
  public void onLayoutChanged(Renderer e);

  public void onScale(double f);
}
