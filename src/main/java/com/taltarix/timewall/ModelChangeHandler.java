package com.taltarix.timewall;

import java.util.List;

import javax.swing.event.ListDataEvent;

/**
 * This class interposes a layer of indirection between a
 * timewall model and a timewall component.  It is used by
 * the  timewall component to listen for model changes.
 */
class ModelChangeHandler implements TimeWallModelListener
{
    private TimeWall timeWall;

    /**
     * constructor: called by timewall component.
     * @param timeWall passed in as parameter
     */
    ModelChangeHandler(TimeWall timeWall)
    {
        this.timeWall = timeWall;
    }

    /**
     * A new tile has been added to the timewall
     */
    public void cardAdded(TimeWallModel model,Object userData)
    {
        // A single add passes true. A bulk add passes false for each card and rebuilds the engine
        // once after the loop.
        timeWall.addCardData(model.getCardData(model.getCard(userData)),model,true);
        timeWall.refresh();
    }

    /**
     * A tile has been removed from the timewall.
     */
    public void cardRemoved(TimeWallModel model,Object userData)
    {
        timeWall.removeCard(userData);
        timeWall.refresh();
    }

    /**
     * Multiple tiles have been added to the timewall
     */
    public void cardsAdded(TimeWallModel model,List userData)
    {
        java.util.Iterator ii = userData.iterator();
        Object next;

        while (ii.hasNext())
        {
            next = ii.next();
            // Passing false here defers the work to the single engine rebuild below.
            timeWall.addCardData(model.getCardData(model.getCard(next)),model,false);
        }

        timeWall.getEngine().rebuild();

        timeWall.refresh();
    }

    /**
     * Multiple tiles have been removed from the timewall
     */
    public void cardsRemoved(TimeWallModel model,List cards)
    {
        java.util.Iterator ii = cards.iterator();
        Object next;

        while (ii.hasNext())
        {
            next = ii.next();
            // Bulk removal goes straight to the engine, while a single removal goes through
            // timeWall.removeCard.
            timeWall.getEngine().removeCard(next);
        }
        timeWall.refresh();
    }

    /**
     * An existing tile has changed.
     */
    public void cardChanged(TimeWallModel model,Object userData)
    {
        updateCard(model,userData);
        timeWall.refresh();
    }

    private void updateCard(TimeWallModel model,Object userData)
    {
        // Cards the model no longer knows are skipped entirely. Nothing is removed for them.
        if (model.getCard(userData) == null) return;

        // Selection is cleared before removal and restored after the card is re-added, so a
        // changed card stays selected.
        boolean selected = timeWall.isSelected(userData);
        if (selected)
            timeWall.setSelected(userData,false);
        timeWall.removeCard(userData);
        timeWall.addCardData(model.getCardData(model.getCard(userData)),model,true);
        if (selected)
            timeWall.setSelected(userData,true);
    }

    /**
     * Multiple existing tiles have changed.
     */
    public void cardsChanged(TimeWallModel model,List changedCards)
    {
        java.util.Iterator ii = changedCards.iterator();
        Object userData = null;

        while(ii.hasNext())
        {
            userData = ii.next();
            updateCard(model,userData);
        }
        timeWall.refresh();
    }

    /**
     * Global Current Card Visuals changed
     */
    public void globalVisualsChanged(TimeWallModel timeWallModel)
    {
        // Only visuals changed: the engine is refreshed and no card is rebuilt.
        timeWall.getEngine().refresh();
        timeWall.refresh();
    }

    /**
     * Structural Changes to the
     * Model require a completely new
     * layout.
     */
    public void modelStructureChanged(TimeWallModel model)
    {
        // Structural changes reload the whole model and repaint the panel instead of the lighter
        // refresh.
        timeWall.loadModel(model);
        timeWall.repaintPanel();
    }

    /**
     * Contents of the underlying model changed:
     * reload the whole model.
     */
    public void contentsChanged(ListDataEvent e)
    {
        // The event's index range is ignored. Any list change reloads the timewall's current
        // model.
        timeWall.loadModel(timeWall.getDataModel());
        timeWall.repaintPanel();
    }

    /**
     * Interval added in the underlying model:
     * reload the whole model.
     */
    public void intervalAdded(ListDataEvent e)
    {
        timeWall.loadModel(timeWall.getDataModel());
        timeWall.repaintPanel();
    }

    /**
     * Interval removed in the underlying model:
     * reload the whole model.
     */
    public void intervalRemoved(ListDataEvent e)
    {
        timeWall.loadModel(timeWall.getDataModel());
        timeWall.repaintPanel();
    }
}
// end ModelChangeHandler
