package com.taltarix.timewall;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Source of cards and styling for a TimeWall. The wall reads all cards again on every load and
 * listens for changes.
 */
public interface TimeWallModel {
   /**
    * Returns the CardData object that is associated with the passed
    * in card object, or null if it cannot be found.
    */
   public CardData getCardData(Object card);
   
   /**
    * Returns an iterator for all cards in the model
    */
   public Iterator getCards();
   
   /**
    * Returns the total number of cards in the model.
    */
   public int getCardCount();
   
   /**
    * Get a card from the wall based on the card id.
    */
   public Object getCard(Object id);
   
   /**
    * Returns the id of the given card.
    */
   public Object getId(Object card);
   
   /**
    * The class of the objects used to position the timewall cards.  This does
    * not have to be necessarily related to time or a date, but in fact will
    * be a comparable object in how it is positioned.
    */
   public Class getXAxisClass();
   
   /**
    * Returns a string for the long xaxis value.
    */
   public String xAxisToString(long xaxisLong);
   
   /**
    * a date format associated with the x-axes.
    */
   public DateFormat getXAxisDateFormat();
   
   /**
    * Gets the long x axis min and max val's.  
    *  The values can be Long.MAX_VALUE and Long.MIN_VALUE, indicating
    *  the model does not have a limit, and should be driven by the card
    *  contents.
    */
   public long getXAxisMaximum();
   
   /**
    * Long.MAX_VALUE means no lower bound; cards starting before a real bound are not loaded.
    */
   public long getXAxisMinimum();
   
   /**
    * Returns the values of the y-axis.
    */
   public List getYAxisValues();
   
   /**
    * Returns the label of the y-axis.
    */
   public String getYAxisLabel();
   
   /**
    * The color to be used on new cards or cards where a color hasn't been
    * assigned by the CardData object.
    */
   public Color getDefaultCardColor();
   
   /**
    * The text color to be used on new cards or cards where a color hasn't been
    * assigned by the CardData object.
    */
   public Color getDefaultCardTextColor();
   
   /**
    * The font to be used on cards in the timewall.
    */
   public String getDefaultCardFontName();
   
   /**
    * A flag, which, when true, indicates that card text should be bold.
    */
   public boolean isDefaultCardFontBold();
   
   /**
    * A prefix of a URL that is attached to the passed in URI name on hyperlinks
    * in the TimeWall.
    */
   public String getBaseURL();

   /**
    * The color of the scene floor.
    */
   public Color getFloorColor();
   
   /**
    * The color of the sky in the scene.
    */
   public Color getSkyColor();
   
   /**
    * The color of the walls in the scene.
    */
   public Color getWallColor();
   
   /**
    * The color of the card borders.
    */
   public Color getBorderColor();
   
   /**
    * The color of the vertical lines on the wall
    * showing the x-axis divisions.
    */
   public Color getXAxisLinesColor();
   
   /**
    * The color of the horizontal lines on the wall
    * showing the y-axis divisions.
    */
   public Color getYAxisLinesColor();
   
   /**
    * The color of the text labeling lines along the
    * x-axis.
    */
   public Color getXAxisTextColor();
   
   /**
    * The color of the text labeling lines along the
    * y-axis.
    */
   public Color getYAxisTextColor();
   
   /**
    * The color of the spotlighted card.
    */
   public Color getSpotlightColor();
   
   /**
    * The color of the paper under the selected cards.
    */
   public Color getSelectionColor();
   
   public String getWallAxisFontName();
   
   public int getWallAxisFontSize();
   
   public boolean isWallAxisFontBold();
   
   public void addTimeWallModelListener(TimeWallModelListener listener);
   
   public void removeTimeWallModelListener(TimeWallModelListener listener);
}
