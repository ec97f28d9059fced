package com.taltarix.timewall;

import com.taltarix.ivcore.Animator;
import com.taltarix.ivcore.GroupNode;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.ivcore.Viewport;
import com.taltarix.jogl.GLPicking;
import com.taltarix.misc.Tally;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extensible timewall object model.
 */

public class TimeWall {
   /**
    * Set only by setLicense, and setDataModel does nothing until it is true.
    */
   private boolean licensed = false;
   
   public void setLicense(Component target, String[] emails, String key) throws TWLicenseException {
      // A failed check clears the flag before throwing, so a wall licensed earlier stops accepting
      // models after a later failed attempt.
      LicenseChecker2 checker = new LicenseChecker2(target, "503", null, emails, key, true, true);
      if (!checker.isLicensed()) {
         licensed = false;
         throw new TWLicenseException("Invalid TWJ License: " + checker.getMessage());
      }
      licensed = true;
   }
   
   public void setLicense(Component target, String key, String email) throws TWLicenseException {
      LicenseChecker2 checker = new LicenseChecker2(target, "503", null, email, key, true, true);
      if (!checker.isLicensed()) {
         licensed = false;
         throw new TWLicenseException("Invalid TWJ License: " + checker.getMessage());
      }
      licensed = true;
   }
   
   public void setLicense(Component target, URL licenseKey, URL emails) throws TWLicenseException {
      LicenseChecker2 checker = new LicenseChecker2(target, "503", null, emails, licenseKey, true, true);
      if (!checker.isLicensed()) {
         licensed = false;
         throw new TWLicenseException("Invalid TWJ License: " + checker.getMessage());
      }
      licensed = true;
   }
   
   public void setLicense(Component target) throws TWLicenseException {
      LicenseChecker2 checker = new LicenseChecker2(target, "503");
      if (!checker.isLicensed()) {
         licensed = false;
         throw new TWLicenseException("Invalid TWJ License: " + checker.getMessage());
      }
      licensed = true;
   }
   
   public boolean isLicensed() {
      return licensed;
   }
   
   /**
    * Version and build date.
    */
   public static String getVersion() {
      return "1.3.0.15 3/8/2006";
   }
   
   private TimeWallController engine;
   private TimeWallModel dataModel;
   private ArrayList	cardEntries;
   private TimeWallModelListener modelListener;
   private ArrayList selectionListeners;
   private TimeWallPanel panel;
   
   /**
    * The listener is created here but attached only by setDataModel, so the default model is never
    * listened to.
    */
   public TimeWall() {
      cardEntries = new ArrayList();
      selectionListeners = new ArrayList();

      // the default model, everything must have a model
      dataModel = new DefaultTimeWallModel();
      
      // listener that keeps the wall up to date with the model
      modelListener = new ModelChangeHandler(this);
   }
   
   public void setDataModel(TimeWallModel dataModel) {
      // Returns quietly when unlicensed, so a model set before setLicense is dropped and the
      // default model stays.
      if(!licensed) return;
      
      // Detach from the old model first, so its later events no longer reach this wall.
      if (this.dataModel != null) {
         this.dataModel.removeTimeWallModelListener(modelListener);
      }
      this.dataModel = dataModel;
      // A null model clears the cards but skips resetLayout below.
      if (dataModel != null) {
         // load the data model into the engine
         loadModel(dataModel);
         dataModel.addTimeWallModelListener(modelListener);
      } else {
         // clear out the engine
         clearCards();
      }
      
      // if the timewall is already visible, repaint it with the new model
      if (panel != null && engine != null && dataModel != null) {
         panel.resetLayout();
      }
   }
   
   /**
    * Detaches the listener from the model. This only takes effect when licensed, because
    * setDataModel returns early otherwise.
    */
   protected void finalize() {
      if (dataModel != null) {
         setDataModel(null);
      }
   }
   
   public TimeWallModel getDataModel() {
      return dataModel;
   }
   
   /**
    * sometimes called "Scrunchiness".  Controls the positions of vertical
    * lines in the wall.  1.0 means that lines are strung evenly across
    * the scene with 0.10 equal to 10%. The value is clamped to [0.01, 1.0].
    */
   public void setStretch(float stretch) {
      // insure value range
      if (stretch < 0.01f) {
         // Values are clamped, not rejected: 0.0 becomes 0.01 and 1.5 becomes 1.0. The engine must
         // already be set.
         stretch = 0.01f;
      }
      if (stretch > 1.0f) {
         stretch = 1.0f;
      }
      engine.setZoom(stretch);
   }
   
   public float getStretch() {
      return engine.getZoom();
   }
   
   /**
    * Returns an Iterator of Card objects that are presently
    * in the wall.
    */
   public Iterator getSelected() {
      return engine.getSelectedCardIds().iterator();
   }
   
   /**
    * Tells if a particular card is selected.
    */
   public boolean isSelected(Object card) {
      if (engine != null && engine.isCardSelected(card)) {
         return true;
      }
      return false;
   }
   
   /**
    * Similar to setVisible() this method controls the visibility of cards.
    * A selected card should be made visible, whereas a non-selected
    * card might be completely hidden or drawn transparently.  Deselected
    * cards are diminished in one way or another, their interactivity is
    * disabled or absent.  Selecting a card means that is is active/selectable
    * and visible, sort of.
    */
   public void setSelected(Object card, boolean state) {
      // A repeated call with the current state fires no events and does not repaint. With no
      // engine, isSelected is false, so false returns here and true returns at the next check.
      if (state == isSelected(card)) {
         return;	
      }
      if (engine == null) {
         return;	
      }
      
      engine.setCardSelected(card, state);
      
      // fire off events
      ArrayList sel = new ArrayList();
      sel.add(card);
      for (@SuppressWarnings("unchecked") Iterator it = selectionListeners.iterator(); it.hasNext();) {
         TimeWallSelectionListener listener = (TimeWallSelectionListener) it.next();
         listener.valueChanged(this, sel);
      }
      
      refresh();
   }
   
   /**
    * a fast way to remove all previous selections.
    */
   public void clearSelected() {
      // Requires an engine. Listeners receive null instead of a list to mean every selection was
      // cleared.
      engine.clearSelection();
      
      // fire one event to the listeners
      for (@SuppressWarnings("unchecked") Iterator it = selectionListeners.iterator(); it.hasNext();) {
         TimeWallSelectionListener listener = (TimeWallSelectionListener) it.next();
         listener.valueChanged(this, null);
      }
      
      refresh();
   }
   
   /**
    * Returns an Iterator object for all cards with a spotlight effect
    * in the wall.
    */
   public Iterator getSpotlight() {
      return engine.getSpotlitCardIds().iterator();
   }
   
   /**
    * Controls the expansion of a card vertically, perpendicular to
    * all other cards.  Do this to check content visually or highlight
    * the card.
    */
   public void setSpotlight(Object card, boolean state) {
      engine.setCardSpotlit(card, state);
   }
   
   /**
    * clears all spotlighted cards in the timewall.
    */
   public void clearSpotlights() {
      engine.clearSpotlights();
   }
   
   public void setVisible(Object card, boolean state) {
      engine.setCardActive(card, state);
   }
   
   public boolean isVisible(Object card) {
      return engine.isCardActive(card);
   }
   
   public void setVisibleAll(boolean state) {
      engine.setAllActive(state);
   }
   
   /**
    * Scrolls the wall so that the point on the wall represented by
    * xValue is centered in the panel.
    */
   public void animateToCenter(long xValue) {
      engine.scrollTo(xValue);
   }
   
   public void animateToCenter(Object card) {
      engine.scrollToCard(card);
   }
   
   public long getCenter() {
      return engine.getCenterTime();
   }
   
   /**
    * moves the x-axis point of time to the center of the panel without
    * changing the time range of the view.
    * 
    * @param xValue
    *            the long time value
    */
   public void moveToCenter(long xValue) {
      // Needs the panel to be set. The time now under the panel center becomes the second bound of
      // the range.
      moveToPoint(xValue, new Point(panel.getWidth() / 2,
            panel.getHeight() / 2));
   }
   
   /**
    * Moves the x-axis to the specified time value at the specified screen
    * location. This method resets the range of the timewall to fit the desired
    * values.
    *
    * @param t the point in time on the x-axis to be moved
    * @param ct the centerpoint of the view
    */
   public void moveToPoint(long t, Point ct) {
      // If an animation is running this is 0, so the range becomes t to 0.
      long time2 = hitTestXAxisPoint(ct.x, ct.y);
      
      // set the time range separation to these two vaules
      engine.setTimeRange(t, time2);
      refresh();
   }
   
   /**
    * Projects a 2D view coordinate back onto the time Axis and correlates
    * it against the timeline.
    */
   public long hitTestXAxisPoint(int x, int y) {
      // Returns 0 while animating and when nothing usable is hit, so 0 cannot be told apart from a
      // real time of 0.
      if (Animator.isInProgress()) {
         return 0L;
      }
      // Cards are hidden during the pick so it reaches the wall row behind them, then shown again.
      // The card branch below still runs if a card group is hit.
      engine.setAllVisible(false);
      SceneNode root = pickObjectAt(x, y);
      engine.setAllVisible(true);
      if (root != null) {
         GroupNode parent = root.getGroup();
         if (parent instanceof TimeWallItem) {
            TimeWallItem item = (TimeWallItem) parent;
            return item.getTime();
         }
         
         // hit the time row?
         if (root instanceof TimeWallRow) {
            // With GL picking the pixel is unprojected to world coordinates; otherwise the row
            // converts the pixel itself.
            if (GLPicking.isEnabled()) {
               double[] xy = GLPicking.unproject(x, y);
               return ((TimeWallRow) root).timeAt(xy);
            } else {
               return ((TimeWallRow) root).timeAtPixel(x, y);
            }
         }
      }
      return 0L;
   }
   
   SceneNode pickObjectAt(int x, int y) {
      // this code requires an engine
      if (this.engine == null) {
         return null;	
      }
      // The engine's scene must exist; only a missing viewport is checked.
      Viewport v = engine.getScene().getViewport();
      if(v == null) {
         return null;
      }
      // The Tally carries the point in x and y, with flags zeroed.
      // toPickCoordinates converts it in place, so the panel must be set.
      Tally t = new Tally();
      t.flags = 0L;
      t.x = x;
      t.y = y;
      panel.toPickCoordinates(t);
      return v.pick(t);
   }
   
   /**
    * Project from a 2D coordinate onto an object in the scene and return
    * the user provided datum object that is associated with the card there.
    * If there is no card there, return null.
    */
   public Object hitTestCard(int x, int y) {
      if (Animator.isInProgress()) {
         return null;
      }
      // the rectangle is contained inside a GroupNode, so you
      // have to test for it in a special manner
      SceneNode root = pickObjectAt(x, y);	
      
      if (root != null) {
         // A hit on a card's rectangle returns the rectangle itself, so the card is found through
         // its enclosing group.
         GroupNode group = root.getGroup();
         if (group instanceof TimeWallItem) {
            TimeWallItem item = (TimeWallItem) group;
            return item.getData();
         }
      }
      return null;
   }
   
   /**
    * Forces the TimeWall to redraw itself.
    */
   public void refresh() {
      if(panel != null) {
         panel.repaint();
      }
   }

   void setEngine(TimeWallController engine) {
      this.engine = engine;
   }
   
   private void clearCards() {
      cardEntries.clear();
   }
   
   private void addCard(TimeWallItem ce) {
      cardEntries.add(ce);
   }
   
   Iterator getCardEntries() {
      return cardEntries.iterator();
   }
   
   /**
    * Loads all cards of the given model whose x-axis values lie within the
    * model's x-axis range, plus the internal cards that span the axes.
    */
   void loadModel(TimeWallModel model) {
      // Rebuilds cardEntries from scratch. Every id from the model must have non-null card data.
      Iterator iterator = model.getCards();
      clearCards();
      
      // reset the min/max time for engine initialization
      long minTime;
      long maxTime;;
      
      // Get the TimeWall X-Axis Max and Min (not card max and min).
      long dlXAxisMin = model.getXAxisMinimum();
      // Long.MAX_VALUE as minimum and Long.MIN_VALUE as maximum mean no bound. The range then
      // comes from the cards alone.
      long dlXAxisMax = model.getXAxisMaximum();
      
      // We'll init these to the XAxis Max and Min,
      // but as we iterate the cards, they may change.
      minTime = dlXAxisMin;
      maxTime = dlXAxisMax;
      
      Object id;
      CardData cd;
      
      // the first y-axis value labels the internal axis cards
      String yAxisLabel = "";
      List yAxisValues = model.getYAxisValues();
      if (yAxisValues.size() > 0) {
         yAxisLabel = (String) yAxisValues.get(0);
      }
      
      // go through each card in the data model and add it to the view
      while (iterator.hasNext()) {
         id = iterator.next();
         cd = model.getCardData(id);
         
         long xAxis = cd.getXAxisLong();
         long xAxisMax = xAxis;
         if (cd instanceof DefaultCard) {
            // A span end earlier than the card's start is raised to the start.
            Object span = ((DefaultCard) cd).getXAxisSpan(); 
            if (span != null) {
               xAxisMax = ((DefaultCard) cd).getXAxisSpanLong();
               if (xAxisMax < xAxis) {
                  xAxisMax = xAxis;
               }
            }
         }
         
         // only load cards that have x-axis values between the min and max
         if ((dlXAxisMin != Long.MAX_VALUE && xAxis < dlXAxisMin)
               || (dlXAxisMax != Long.MIN_VALUE && xAxis > dlXAxisMax)) {
            continue;
         }
         
         // add this card
         addCardData(cd, model, false);
         
         // update the min/max of the model
         if (xAxis < minTime) {
            minTime = xAxis;
         }
         if (xAxisMax > maxTime) {
            maxTime = xAxisMax;
         }
      }
      
      // Without cards, the default range width is 100000. For example, a maximum of 500000 gives a
      // minimum of 400000.
      final long offset = 100000L;

      // MAX_VALUE here means no card was loaded and the model gives no lower bound.
      if (minTime == Long.MAX_VALUE) { // No cards had xAxisLongs
         
         // OR there were no cards to load.
         if (maxTime == Long.MIN_VALUE) {
            minTime = 0;
            maxTime = offset;
         } else if (maxTime < Long.MIN_VALUE + offset) {
            // avoid underflow when subtracting the offset
            minTime = Long.MIN_VALUE + 1;
         } else { // No cards had xAxisLongs, but some had XAxisMax.
            minTime = maxTime - offset; // beginning minTime.
         }
      } else { 
         
         // some cards had xAxisLongs
         // pad the min time
         minTime -= (maxTime - minTime) / 100 / 2;
      }

      // The first card is not an actual card from the model.
      // It only holds the min of the x-axis and the first y-axis value.
      final String yValue = yAxisLabel;
      // The hidden cards pin the wall's extent and give each row a card. They are added after the
      // model cards and are never shown.
      TimeWallItem ce2 = new TimeWallItem(yValue, minTime, // Holds the min of the xaxis
            yValue,
            null,
            null);
      ce2.setVisible(false);
      addCard(ce2);
      
      String yValue2;
      TimeWallItem ce;
      // one hidden card per y-axis value for scaling purposes
      for (Iterator it = model.getYAxisValues().iterator(); it.hasNext();) {
         yValue2 = (String) it.next();
         ce = new TimeWallItem(yValue2, minTime, // Holds the min of the xaxis
               yValue2,
               null,
               null);
         
         ce.setVisible(false);
         addCard(ce);
      }
      
      // Repeat the first card at the max time to close the timewall.
      if (maxTime != Long.MIN_VALUE) {
         // When the model has no maximum and no card raised maxTime, no closing card is added.
         TimeWallItem ce3 = new TimeWallItem(yValue, maxTime, yValue, null, null);
         ce3.setVisible(false);
         addCard(ce3);
      }
      
      // Without an engine, the entries wait until one is set; nothing is rebuilt here.
      if (engine != null) {
         engine.rebuild();
      }
   }
   
   /**
    * Adds a datum point into the internal data structure of the TimeWallItems.
    * If forYAxis is set to true, it adds the yAxis to the YAxis Values list in
    * the TimeWallController and add the Card to the scene.
    * Cards without an x-axis or y-axis value are skipped.
    */
   void addCardData(CardData cd, TimeWallModel model, boolean forYAxis) {
      Object xAxisVal = cd.getXAxis();
      String yAxisVal = cd.getYAxis();
      // A card missing either axis value is skipped silently and never reaches the wall.
      if (xAxisVal == null) {
         return;
      }
      
      if (yAxisVal == null) {
         return;
      }
      
      // we can't handle a null label, so handle it here
      String label;
      if (cd.getLabel() == null) {
         // set a default title
         label = "";
      } else {
         label = cd.getLabel();
      }
      
      // check for an assigned color on the card
      Color cardColor = cd.getCardColor();
      
      TimeWallItem ce = new TimeWallItem(label, cd.getXAxisLong(), yAxisVal,
            cd.getURI(), cardColor);
      
      // span may be implemented.
      if (cd instanceof DefaultCard) {
         if (((DefaultCard) cd).getXAxisSpan() != null) {
            ce.setEndTime(((DefaultCard) cd).getXAxisSpanLong());
         }
      }
      
      ce.setData(cd); // Extra (optional) data for the card.
      addCard(ce);
      
      // for new cards
      if (engine != null && forYAxis) {
         // Only single additions rebuild the engine; bulk loads rebuild once in loadModel.
         engine.addCardForYAxis(ce, model.getYAxisValues());
         engine.rebuild();
      }
   }
   
   void removeCard(Object id) {
      TimeWallItem found = null;
      // iterate through the card entries and find the one with the same id
      
      for (Iterator it = getCardEntries(); it.hasNext();) {
         TimeWallItem ce = (TimeWallItem) it.next();
         Object card = ce.getData();
         if (card != null && dataModel.getId(card).equals(id)) {
            found = ce;
            break;
         }
      }
      // If no entry matched, the list is unchanged, but the engine is still asked to remove the
      // id.
      cardEntries.remove(found);
      
      if(engine != null) {
         engine.removeCard(id);
      }
   }
   
   public void addTimeWallSelectionListener(TimeWallSelectionListener listener) {
      // Null listeners are ignored, and a listener is stored at most once.
      if (listener == null) {
         return;
      }
      if (!selectionListeners.contains(listener)) {
         selectionListeners.add(listener);
      }
   }
   
   public void removeTimeWallSelectionListener(TimeWallSelectionListener listener) {
      if (listener == null) {
         return;
      }
      if (selectionListeners.contains(listener)) {
         selectionListeners.remove(listener);
      }
   }
   
   /**
    * used by the TimeWallPanel to inform the TimeWall which panel it is
    * associated with. This is essential for many things relative to controlling
    * the TimeWall.
    */
   void setPanel(TimeWallPanel panel) {
      this.panel = panel;
   }
   
   void repaintPanel() {
      // Requires the panel to be set.
      panel.resetLayout();
   }
   
   TimeWallController getEngine() {
      return engine;
   }
}
