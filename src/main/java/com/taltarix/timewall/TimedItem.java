package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;

/**
 * Timewall Utility class.
 * <P>Sortable wrapper pairing a scene node with a time;
 * items are ordered by their time.
 */
class TimedItem extends ComparableEntry
{
    private long time;

    /**
     * constructor: initialize object.
     */
    public TimedItem()
    {
        super();
    }

    /**
     * constructor: initialize object added at time.
     */
    public TimedItem(SceneNode node, long time)
    {
        super(node);

        this.time = time;
    }

    /**
     * Compare with another TimedItem:
     * direction==0 => forward
     */
    public int compare(com.taltarix.xcbase.Sortable target, int sortDirection)
    {
        // The target must be a TimedItem, or the cast throws ClassCastException.
        TimedItem targetItem=(TimedItem)target;
        int result;

        // Compares instead of subtracting, because a long difference may not fit the int result.
        // Equal times give 0, and a nonzero sortDirection reverses the order.
        if (getTime() < targetItem.getTime())
            result = -1;
        else if (getTime() == targetItem.getTime())
            result = 0;
        else
            result = 1;

        if (sortDirection == 0)
           return result;
        else
           return -result;
    }

    /**
     * return the value of time property
     */
    public long getTime()
    {
        return time;
    }
}
// end TimedItem
