package com.taltarix.timewall;

import java.util.Enumeration;

/**
 * Group of TimedItem's as part of the TimeWallEngine.
 */
class TimedItemGroup
    implements com.taltarix.xcbase.Sortable
{
    private com.taltarix.xcbase.SortedList children;
    private String key;

    /**
     * constructor
     */
    public TimedItemGroup()
    {
        super();
        children = new com.taltarix.xcbase.SortedList();
    }

    /**
     * enumeration of TimedItems in the TimedItemGroup.
     */
    public Enumeration elements()
    {
        return children.elements();
    }

    /*(non-Javadoc)
     * @see com.taltarix.xcbase.Sortable#compare(com.taltarix.xcbase.Sortable, int)
     */
    public int compare(com.taltarix.xcbase.Sortable target, int sortDirection)
    {
        // Order: a null key comes first, then keys in String order. sortDirection 0 is ascending,
        // and any other value reverses it.
        int result;

        // a null key sorts before any non-null key
        if (key != null)
        {
            if (target.getKey() != null)
                result = key.compareTo(target.getKey());
            else
                result = 1;     // source not null
        }
        else
        {
            if (target.getKey() != null) result = -1;
            else result = 0;
        }

        if (sortDirection == 0)
            return result;
        else
           return -result;
    }

    /*(non-Javadoc)
     * @see com.taltarix.xcbase.Sortable#sameKey(com.taltarix.xcbase.Sortable)
     */
    public boolean sameKey(com.taltarix.xcbase.Sortable anotherComparable)
    {
        // Matches any Sortable with an equal key, not only a TimedItemGroup. hashCode stays
        // consistent because it also uses only the key. Nothing sets the key; a null key matches a
        // null one.
        return java.util.Objects.equals(key, anotherComparable.getKey());
    }

    /**
     * hashCode: the hashed version of the key string, 0 for a null key.
     */
    public int hashCode()
    {
        return java.util.Objects.hashCode(key);
    }

    /**
     * Return true if the object passed in
     * is an instance of Sortable with the same
     * key.
     */
    public boolean equals(Object objCompare)
    {
        if (objCompare instanceof com.taltarix.xcbase.Sortable)
            return sameKey((com.taltarix.xcbase.Sortable) objCompare);
        else
            return false;
    }

    /**
     * return the key value.
     */
    public String getKey()
    {
        return key;
    }

    public int insert(TimedItem item)
    {
        return children.insert(item);
    }

    public int remove(TimedItem item)
    {
        return children.remove(item);
    }

    public int size()
    {
        return children.size();
    }

    /**
     * return the actual container object.
     */
    public com.taltarix.xcbase.SortedList getChildren()
    {
        // Returns the group's own list, so changes made through it change this group.
        return this.children;
    }
}

// end TimedItemGroup
