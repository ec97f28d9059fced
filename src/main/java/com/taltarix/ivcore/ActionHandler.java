package com.taltarix.ivcore;

/**
 * Callback that receives a single data object.
 */
public interface ActionHandler {
  /**
   * data may be any object. Implementations cast it as they need.
   */
  public void handle(Object data);
}
