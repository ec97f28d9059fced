package com.taltarix.timewall;

import java.util.List;

import javax.swing.event.ListDataListener;

/*
 * Listener interface for objects tracking changes to a TimeWallModel.
 */
public interface TimeWallModelListener extends ListDataListener {
   
   /**
    * The id is the card id, as accepted by TimeWallModel.getCard.
    */
   public void cardAdded(TimeWallModel model, Object id);
   
   public void cardRemoved(TimeWallModel model, Object id);
   
   public void cardsAdded(TimeWallModel model, List ids);
   
   public void cardsRemoved(TimeWallModel model, List ids);
   
   /**
    * A card's visual information has changed.  e.g. font.
    * (Actually, any change to the CardData dispatches this
    * method.)
    */
   public void cardChanged(TimeWallModel model, Object id);
   
   /**
    * A derived class may dispatch this event if multiple cards need to be
    * updated if a global property of the model is changed.
    */
   public void cardsChanged(TimeWallModel model, List ids);
   
   /**
    * Something fundamental to the model has changed that affects
    * multiple cards and the view.
    */
   public void globalVisualsChanged(TimeWallModel model);
   
   /**
    * Something fundamental to data has changed, that is,
    * the index, cardid, color.
    */
   public void modelStructureChanged(TimeWallModel model);
}
