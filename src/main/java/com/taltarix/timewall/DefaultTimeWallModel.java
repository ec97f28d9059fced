/*
 * Stores the cards and display settings of a time wall and tells registered listeners about each
 * change. Cards live in a map keyed by their id, while the y-axis row names live in an ordered
 * list that addCard extends when a card names a new row. Setters that affect layout fire
 * modelStructureChanged, setters for colors, fonts and labels fire globalVisualsChanged, and row
 * list edits fire ListDataEvents carrying the affected indexes. Cards hold no model reference, so
 * after changing one a caller has to call cardChanged or cardsChanged itself.
 */
package com.taltarix.timewall;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;

public class DefaultTimeWallModel implements TimeWallModel {

  /**
   * Intended values for imageDisplayOption; setImageDisplayOption stores any int without checking
   * it against these.
   */
  public static final int IMAGE_AND_TEXT = 0;
  public static final int TEXT_ONLY = 1;
  public static final int CARDS_AS_IMAGES = 2;

    // Define the global color defaults.
    private static final Color defaultSkyColor = Color.blue;
    /**
     * Fallbacks: each color setter stores the matching constant when given null, so the color
     * getters never return null.
     */
    private static final Color defaultWallColor = new Color(0xbebebe);
    private static final Color defaultFloorColor = new Color(0xaa4400);
    private static final Color defaultSelectionColor = Color.yellow;
    private static final Color defaultSpotlightColor = Color.yellow;
    private static final Color defaultCardColor = Color.white;
    private static final Color defaultCardTextColor = Color.black;
    private static final Color defaultXAxisLinesColor = Color.black;
    private static final Color defaultYAxisLinesColor = Color.blue;
    private static final Color defaultXAxisTextColor = Color.black;
    private static final Color defaultYAxisTextColor = Color.black;
    private static final Color defaultBorderColor = new Color(0xb5afcf);

  private HashMap cards;
  private boolean defaultCardFontBold = false;
  private String defaultCardFontName = "Serif";
  private String yAxisLabel;
  /**
   * Null until setXAxisDateFormat is called; xAxisToString in this class does not use it.
   */
  private java.text.DateFormat xAxisDateFormat = null;
  private boolean wallAxisFontBold = false;
  private int wallAxisFontSize = 12;
  private String wallAxisFontName = null;
  private Color xAxisTextColor = defaultXAxisTextColor;
  private Color defaultCardTextColorValue = defaultCardTextColor;
  private Color defaultCardColorValue = defaultCardColor;
  private Color spotlightColor = defaultSpotlightColor;
  private Color yAxisLinesColor = defaultYAxisLinesColor;
  private Color xAxisLinesColor = defaultXAxisLinesColor;
  private Color wallColor = defaultWallColor;
  private Color selectionColor = defaultSelectionColor;
  private Color yAxisTextColor = defaultYAxisTextColor;
  /**
   * Starts inverted, minimum above maximum, and stays so until the setters are called; adding
   * cards does not widen the range.
   */
  private long xAxisMaximum = Long.MIN_VALUE;
  private long xAxisMinimum = Long.MAX_VALUE;
  private Color borderColor = defaultBorderColor;
  private Color skyColor = defaultSkyColor;
  private Color floorColor = defaultFloorColor;
  private String baseURL;
  private String tooltipFontName = null;
  private boolean tooltipFontBold = false;
  private int imageDisplayOption = IMAGE_AND_TEXT;
  private int maxYLabels = 40;
  private float overlapAdjust = 0.0f;
  /**
   * Ordered row names; the one-argument addYAxisValue keeps them unique, and list positions are
   * what the ListDataEvents report.
   */
  private ArrayList yAxisValues = new ArrayList();
  /**
   * Attribute name to declared Class, filled by defineClientAttribute.
   */
  private HashMap clientDefinedAttributes = new HashMap();
  private Class xAxisClass = Date.class;
  /**
   * Listeners in registration order, each at most once; every fire loop walks them in that order.
   */
  private ArrayList listeners = new ArrayList();
  private float defaultCardWidth = 4.0f;
  private float defaultCardHeight = 1.0f;

  public DefaultTimeWallModel() {
    // Only the initial map capacity; the map still grows past 100 cards.
    this(100);
  }

  public DefaultTimeWallModel(int initialCapacity) {
    cards = new HashMap(initialCapacity);
  }

  /**
   * The row name is added before the card is stored, so listeners get intervalAdded for a new row
   * ahead of cardAdded. A null row name is skipped rather than passed to addYAxisValue, which
   * would throw. If the id is already present the old card is replaced and cardAdded still fires.
   */
  public void addCard(DefaultCard card) {
    if (!yAxisValues.contains(card.getYAxis()) && card.getYAxis() != null) {
      addYAxisValue(card.getYAxis());
    }
    cards.put(card.getId(), card);
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      TimeWallModelListener listener = (TimeWallModelListener)iter.next();
      listener.cardAdded(this, card.getId());
    }
  }

  /**
   * Listeners hear of the removal only when a card with that id was present; its row name stays in
   * the y-axis list.
   */
  public DefaultCard removeCard(Object id) {
    DefaultCard removed = (DefaultCard)cards.remove(id);
    if (removed != null) {
      Iterator iter = listeners.iterator();
      while (iter.hasNext()) {
        TimeWallModelListener listener = (TimeWallModelListener)iter.next();
        listener.cardRemoved(this, id);
      }
    }
    return removed;
  }

  public Object getCard(Object id) {
    return getTWCard(id);
  }

  /**
   * Throws ClassCastException for anything that is not a DefaultCard.
   */
  public Object getId(Object card) {
    return ((DefaultCard)card).getId();
  }

  public DefaultCard getTWCard(Object cardId) {
    return (DefaultCard)cards.get(cardId);
  }

  /**
   * Live view over the map; adding or removing cards while iterating makes the HashMap iterator
   * throw ConcurrentModificationException.
   */
  public Iterator getCards() {
    return cards.values().iterator();
  }

  /**
   * Snapshot copy that can be held while cards are added or removed.
   */
  public Collection getCardsCollection() {
    return new ArrayList(cards.values());
  }

  public int getCardCount() {
    return cards.size();
  }

  public CardData getCardData(Object card) {
    return (DefaultCard)card;
  }

  public String getBaseURL(){
    return baseURL;
  }

  public void setBaseURL(String baseURL){
    this.baseURL = baseURL;
  }

  public Color getFloorColor() {
    return floorColor;
  }

  /**
   * Null restores the default; listeners are notified even when the color did not change.
   */
  public void setFloorColor(Color color) {
    floorColor = color==null?defaultFloorColor:color;
    fireVisualsChanged();
  }

  public Color getSkyColor() {
    return skyColor;
  }

  public void setSkyColor(Color color) {
    skyColor = color==null?defaultSkyColor:color;
    fireVisualsChanged();
  }

  public Color getWallColor() {
    return wallColor;
  }

  public void setWallColor(Color color) {
    wallColor = color==null?defaultWallColor:color;
    fireVisualsChanged();
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color color) {
    borderColor = color==null?defaultBorderColor:color;
    fireVisualsChanged();
  }

  public Color getXAxisLinesColor() {
    return xAxisLinesColor;
  }

  public void setXAxisLinesColor(Color color) {
    xAxisLinesColor = color==null?defaultXAxisLinesColor:color;
    fireVisualsChanged();
  }

  public Color getYAxisLinesColor() {
    return yAxisLinesColor;
  }

  public void setYAxisLinesColor(Color color) {
    yAxisLinesColor = color==null?defaultYAxisLinesColor:color;
    fireVisualsChanged();
  }

  public Color getSpotlightColor() {
    return spotlightColor;
  }

  public void setSpotlightColor(Color color) {
    spotlightColor = color==null?defaultSpotlightColor:color;
    fireVisualsChanged();
  }

  public Color getSelectionColor() {
    return selectionColor;
  }

  public void setSelectionColor(Color color) {
    selectionColor = color==null?defaultSelectionColor:color;
    fireVisualsChanged();
  }

  public Color getDefaultCardColor() {
    return defaultCardColorValue;
  }

  public void setDefaultCardColor(Color color) {
    defaultCardColorValue = color==null?defaultCardColor:color;
    fireVisualsChanged();
  }

  public Color getDefaultCardTextColor() {
    return defaultCardTextColorValue;
  }

  public void setDefaultCardTextColor(Color color) {
    defaultCardTextColorValue = color==null?defaultCardTextColor:color;
    fireVisualsChanged();
  }

  public float getDefaultCardWidth() {
    return defaultCardWidth;
  }

  /**
   * Card size feeds layout, so this fires a structure change rather than a visuals change; zero or
   * negative values throw and leave the old size.
   */
  public void setDefaultCardWidth(float value) {
    if (value <= 0.0f) {
      throw new IllegalArgumentException("default card width must be > 0.");
    } else {
      defaultCardWidth = value;
      fireStructureChanged();
    }
  }

  public float getDefaultCardHeight() {
    return defaultCardHeight;
  }

  public void setDefaultCardHeight(float value) {
    if (value <=  0.0f) {
      throw new IllegalArgumentException("default card height must be > 0.");
    } else {
        defaultCardHeight = value;
      fireStructureChanged();
    }
  }

  public Color getXAxisTextColor() {
    return xAxisTextColor;
  }

  public void setXAxisTextColor(Color color) {
    xAxisTextColor = color==null?defaultXAxisTextColor:color;
    fireVisualsChanged();
  }

  public Color getYAxisTextColor() {
    return yAxisTextColor;
  }

  public void setYAxisTextColor(Color color) {
    yAxisTextColor = color==null?defaultYAxisTextColor:color;
    fireVisualsChanged();
  }

  public String getWallAxisFontName() {
    return wallAxisFontName;
  }

  public void setWallAxisFontName(String fontName) {
    wallAxisFontName = fontName;
    fireVisualsChanged();
  }

  public int getWallAxisFontSize() {
    return wallAxisFontSize;
  }

  public void setWallAxisFontSize(int size) {
    wallAxisFontSize = size;
    fireVisualsChanged();
  }

  public boolean isWallAxisFontBold() {
    return wallAxisFontBold;
  }

  public void setWallAxisFontBold(boolean bold) {
    wallAxisFontBold = bold;
    fireVisualsChanged();
  }

  public String getTooltipFontName() {
    return tooltipFontName;
  }

  public void setTooltipFontName(String fontName) {
    // Null is stored as an empty string, so after any call the getter no longer returns null;
    // before the first call it does.
    tooltipFontName = fontName==null?"":fontName;
    fireVisualsChanged();
  }

  public boolean isTooltipFontBold() {
    return tooltipFontBold;
  }

  public void setTooltipFontBold(boolean bold) {
    tooltipFontBold = bold;
    fireVisualsChanged();
  }

  public int getImageDisplayOption() {
    return imageDisplayOption;
  }

  public void setImageDisplayOption(int option) {
    imageDisplayOption = option;
    fireVisualsChanged();
  }

  public float getOverlapAdjust() {
    return overlapAdjust;
  }

  /**
   * Negative values throw before anything is stored. Listeners fire only when the value differs,
   * so setting 0.5 when it is already 0.5 sends nothing.
   */
  public void setOverlapAdjust(float value) {
    if (value < 0) {
      throw new IllegalArgumentException("The adjustment must be equal to or greater than zero.");
    }
    boolean changed = value != overlapAdjust;
    overlapAdjust = value;
    if (changed) {
      fireStructureChanged();
    }
  }

  public java.text.DateFormat getXAxisDateFormat() {
    return xAxisDateFormat;
  }

  public void setXAxisDateFormat(java.text.DateFormat format) {
    xAxisDateFormat = format;
    fireStructureChanged();
  }

  public Class getXAxisClass() {
    return xAxisClass;
  }

  public void setXAxisClass(Class xAxisClass) {
    this.xAxisClass = xAxisClass;
    fireStructureChanged();
  }

    /** Convert the xAxisValue passed in milliseconds to text. */
  public String xAxisToString(long milliseconds) {
    return Long.toString(milliseconds);
  }

  /**
   * Returns null for every value.
   */
  public java.text.Format getXAxisFormatter(long xAxisValue) {
    return null;
  }

  public long getXAxisMaximum() {
    return xAxisMaximum;
  }

  public void setXAxisMaximum(long xAxisMaximum) {
    this.xAxisMaximum = xAxisMaximum;
    fireStructureChanged();
  }

  public long getXAxisMinimum() {
    return xAxisMinimum;
  }

  public void setXAxisMinimum(long xAxisMinimum) {
    this.xAxisMinimum = xAxisMinimum;
    fireStructureChanged();
  }

  public String getYAxisLabel() {
    return yAxisLabel;
  }

  public void setYAxisLabel(String label) {
    yAxisLabel = label;
    fireVisualsChanged();
  }

  /**
   * Returns a copy, so changing it does not touch the model or fire events.
   */
  public java.util.List getYAxisValues() {
    return new ArrayList(yAxisValues);
  }

  /**
   * Only unseen names are appended, so a repeat is ignored and fires nothing. The event index is
   * the new last position: with 3 names already present it reports index 3.
   */
  public void addYAxisValue(String yAxisValue) {
    if (yAxisValue == null) {
      throw new IllegalArgumentException("yAxisValue must not be null.");
    } else {
        if (!yAxisValues.contains(yAxisValue)) {
        yAxisValues.add(yAxisValue);
        fireIntervalAdded(yAxisValue);
      }
    }
  }

  /**
   * Replaces the whole list, then sends one CONTENTS_CHANGED event spanning 0 to size-1; for an
   * empty input that range is 0 to -1. Duplicates in the input are kept as given. A non-String
   * element throws after the list has been cleared and partly refilled, and no event is sent.
   */
  public void setYAxisValues(java.util.List newYAxisValues) {
    if (newYAxisValues == null) {
      throw new IllegalArgumentException("yAxisValues must not be null.");
    } else {
        yAxisValues.clear();
      Iterator iter = newYAxisValues.iterator();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof String) {
          yAxisValues.add(obj);
        } else {
          throw new IllegalArgumentException("Each yAxisValue must be a String.");
        }
      }
      ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, yAxisValues.size()-1);
      iter = listeners.iterator();
      while (iter.hasNext()) {
        ((TimeWallModelListener)iter.next()).contentsChanged(event);
      }
    }
  }

  /**
   * Inserts at the given position and shifts later names up; an out-of-range index throws
   * IndexOutOfBoundsException from the list. Example: [A, B] with C at 1 gives [A, C, B] and an
   * event for index 1.
   */
  public void addYAxisValue(int index, String yAxisValue) {
    if (!yAxisValues.contains(yAxisValue)) {
      yAxisValues.add(index, yAxisValue);
      fireIntervalAdded(yAxisValue);
    }
  }


  /**
   * The index is read before removal so the INTERVAL_REMOVED event reports where the name was;
   * later names shift down by one. Cards still using the name are left unchanged.
   */
  public void removeYAxisValue(String yAxisValue) {
    int index = yAxisValues.indexOf(yAxisValue);
    if (index != -1) {
      yAxisValues.remove(yAxisValue);
      ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index);
      Iterator iter = listeners.iterator();
      while (iter.hasNext()) {
        ((TimeWallModelListener)iter.next()).intervalRemoved(event);
      }
    }
  }

  public int getYAxisValueCount() {
    return yAxisValues.size();
  }

  public int getMaxYLabels() {
    return maxYLabels;
  }

  /**
   * Stored without validation and announced as a structure change.
   */
  public void setMaxYLabels(int max) {
    maxYLabels = max;
    fireStructureChanged();
  }

  public String getDefaultCardFontName() {
    return defaultCardFontName;
  }

  public void setDefaultCardFontName(String fontName) {
    defaultCardFontName = fontName;
    fireVisualsChanged();
  }

  public boolean isDefaultCardFontBold() {
    return defaultCardFontBold;
  }

  public void setDefaultCardFontBold(boolean bold) {
    defaultCardFontBold = bold;
    fireVisualsChanged();
  }

  /**
   * A name starting with $ throws; a null name throws NullPointerException from startsWith.
   * Redefining a name replaces its class.
   */
  public void defineClientAttribute(String name, Class type) {
    if (name.startsWith("$")) {
      throw new IllegalArgumentException("Client defined attributes may not begin with '$'");
    } else {
        clientDefinedAttributes.put(name, type);
    }
  }

  public Iterator getClientDefinedAttributes() {
    return clientDefinedAttributes.keySet().iterator();
  }

  public Class getClientAttributeClass(String name) {
    return (Class)clientDefinedAttributes.get(name);
  }

  /**
   * Duplicate registration is ignored, so each listener hears every event once.
   */
  public void addTimeWallModelListener(TimeWallModelListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeTimeWallModelListener(TimeWallModelListener listener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  /**
   * Only forwards the notice; the model does not check that the id is present.
   */
  public void cardChanged(Object cardId) {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      ((TimeWallModelListener)iter.next()).cardChanged(this, cardId);
    }
  }

  public void cardsChanged(java.util.List cardIds) {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      ((TimeWallModelListener)iter.next()).cardsChanged(this, cardIds);
    }
  }

  /**
   * Fired by setters that change card sizes, overlap, x-axis range, type or format, and the
   * y-label limit.
   */
  private void fireStructureChanged() {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      TimeWallModelListener listener = (TimeWallModelListener)iter.next();
      listener.modelStructureChanged(this);
    }
  }

  /**
   * Fired by setters for colors, fonts, the y-axis label and the image option.
   */
  private void fireVisualsChanged() {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      TimeWallModelListener listener = (TimeWallModelListener)iter.next();
      listener.globalVisualsChanged(this);
    }
  }

  /**
   * Looks up the position after insertion, so it must run after the value is added; a value not in
   * the list would give index -1.
   */
  private void fireIntervalAdded(String yAxisValue) {
    int index = yAxisValues.indexOf(yAxisValue);
    ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index);
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      TimeWallModelListener listener = (TimeWallModelListener)iter.next();
      listener.intervalAdded(event);
    }
  }
}
