/*
 * Holds the data of one wall card: the x position as both an object and a precomputed long, the
 * y-axis row name, label, tooltip, URI, color, icon, span, size, and a map of client attributes.
 * Each constructed or cloned card takes a fresh Integer id from a counter shared by all instances.
 * Setters only store values and notify no one.
 */
package com.taltarix.timewall;

import java.awt.Color;
import java.util.HashMap;

/**
 *	This class is the default implementation of the CardData interface.
 *  Cloning a card copies its client attribute map; the attribute values
 *  themselves are shared.
 *
 */
public class DefaultCard implements CardData, Cloneable {

  /**
   * Shared by every instance, so ids run 0, 1, 2 and so on across all cards in the program; past
   * Integer.MAX_VALUE the counter wraps to negative values.
   */
  private static final Object idLock = new Object();
  private static int idCounter = 0;

  // A unique identifier used to identify this card.
  private Object cardId;

  // The object used to map the card to the x axis
  private Object xAxis;

  // the calculated long representation of the object used to map the card to the x axis
  private long xAxisLong;

  // The object used to map the card to the y axis.
  private String yAxis;

  private String label;
  private String iconUrl;
  private Color cardColor;
  private String uri;
  private String tooltip;

  //Specifies a card's duration in time.
  private Object xAxisSpan;

  /**
   * Kept separately from xAxisSpan; setting one never updates the other, and the same holds for
   * xAxis and xAxisLong.
   */
  private long xAxisSpanLong;

  /**
   * Both start at 1.0 and their setters reject zero or negative values, so they stay above zero.
   */
  private float cardHeight = 1.0f;
  private float cardWidth = 1.0f;

  /**
   * Names to values; setClientAttribute refuses null names and values, so neither is stored here.
   */
  private HashMap clientAttributes;

  public DefaultCard(Object xAxis,
      long xAxisLong,
      String yAxis,
      String label,
      String tooltip,
      String uri,
      Color color,
      String iconUrl) {
    // Runs the no-arg constructor first so the attribute map and id exist before the fields are
    // filled.
    this();
    this.xAxis = xAxis;
    this.xAxisLong = xAxisLong;
    this. yAxis = yAxis;
    this.label = label;
    this.tooltip = tooltip;
    this.uri = uri;
    this.cardColor = color;
    this.iconUrl = iconUrl;
  }

  public DefaultCard() {
    clientAttributes = new HashMap();
    cardId = nextId();
  }

  /**
   * The lock makes the read-and-increment of the shared counter atomic, so two threads cannot get
   * the same id.
   */
  private static Object nextId() {
    Integer nextId;
    synchronized (idLock) {
      nextId = new Integer(idCounter++);
    }
    return nextId;
  }

  public final Object getId() {
    return cardId;
  }

  public Object getXAxis() {
    return xAxis;
  }

  public  void setXAxis(Object xAxis) {
    this.xAxis = xAxis;
  }

  public long getXAxisLong() {
    return xAxisLong;
  }

  public void setXAxisLong(long xAxisLong) {
    this.xAxisLong = xAxisLong;
  }

  public String getYAxis() {
    return yAxis;
  }

  public Object getXAxisSpan() {
    return xAxisSpan;
  }

  public void setXAxisSpan(Object xAxisSpan) {
    this.xAxisSpan = xAxisSpan;
  }

  public long getXAxisSpanLong() {
    return xAxisSpanLong;
  }

  public void setXAxisSpanLong(long xAxisSpanLong) {
    this.xAxisSpanLong = xAxisSpanLong;
  }

  public void setYAxis(String yAxis) {
    this.yAxis = yAxis;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  public String getURI() {
    return uri;
  }

  public void setURI(String uri) {
    this.uri = uri;
  }

  public Color getCardColor() {
    return cardColor;
  }

  public void setCardColor(Color cardColor) {
    this.cardColor = cardColor;
  }

  public String getIconURL() {
    return iconUrl;
  }

  public void setIconURL(String url) {
    iconUrl = url;
  }

  public float getCardWidth() {
    return cardWidth;
  }

  public void setCardWidth(float value) {
    if (value <= 0.0f) {
      throw new IllegalArgumentException("card width must be > 0.");
    } else {
      cardWidth = value;
    }
  }

  public float getCardHeight() {
    return cardHeight;
  }

  public void setCardHeight(float value) {
    if (value <= 0.0f) {
      throw new IllegalArgumentException("card height must be > 0.");
    } else {
      cardHeight = value;
    }
  }

  /**
   * The field copy is shallow, so the attribute map is copied to keep the two cards' attribute
   * changes apart. The copy then takes a new id so it can sit in a model beside the original. The
   * catch cannot run because the class implements Cloneable.
   */
  public Object clone() {
    DefaultCard copy = null;
    try {
      copy = (DefaultCard)super.clone();
      copy.clientAttributes = (HashMap)clientAttributes.clone();
      copy.cardId = nextId();
    } catch (CloneNotSupportedException ex) { assert false; }
    return copy;
  }

  /**
   * Returns the label, which may be null.
   */
  public String toString() {
    return getLabel();
  }

  /**
   * Returns false instead of storing a null name or value; an existing name is overwritten.
   */
  public boolean setClientAttribute(String name, Object value) {
    if (name == null || value == null) {
      return false;
    } else {
      clientAttributes.put(name, value);
      return true;
    }
  }

  public Object getClientAttribute(String name) {
    if (name == null) {
      return null;
    } else {
      return clientAttributes.get(name);
    }
  }

}
