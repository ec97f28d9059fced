package com.taltarix.ivcore;

/**
 * Carries data concerning events that originate in or near
 * IVGL's event loop.
 */
public class Event {
  private String name;
  private Object data;

  public String getName() {
    return name;
  }

  public Event(String nameIn, Object dataIn) {
    name = nameIn;
    data = dataIn;
  }

  public Object getData() {
    return data;
  }

  public String toString() {
    return "id:" + name + ",data:" + data;
  }
}
