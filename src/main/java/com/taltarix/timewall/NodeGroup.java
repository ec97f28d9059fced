package com.taltarix.timewall;

/**
 * Group of TimeGroup's as part of the NodeTree.
 * NodeGroup is sortable by its key, so that groups can be ordered.
 */
class NodeGroup
    implements com.taltarix.xcbase.Sortable
{
    private com.taltarix.xcbase.SortedList children;
    private String key;

    /**
     * constructor
     */
    public NodeGroup()
    {
        super();
        children = new com.taltarix.xcbase.SortedList();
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
        // Matches any Sortable with an equal key, not only a NodeGroup. hashCode stays consistent
        // because it also uses only the key. Nothing sets the key; a null key matches a null one.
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

    /*
     * insert a specified TimeGroup in order and return its index.
     * @param obj the TimeGroup to add to this node.
     */
    public int insert(TimeGroup obj)
    {
        return children.insert(obj);
    }

    /*
     * remove a specified TimeGroup and return its former index.
     * @param obj the TimeGroup to remove from this node.
     */
    public int remove(TimeGroup obj)
    {
        return children.remove(obj);
    }

    /**
     * return first TimeGroup from this node.
     * @return TimeGroup at first index.
     */
    public TimeGroup first()
    {
        // Every child must be a TimeGroup, or these casts throw ClassCastException.
        return (TimeGroup)children.first();
    }

    /**
     * return next TimeGroup from this node.
     * @return TimeGroup after the last one returned.
     */
    public TimeGroup next()
    {
        return (TimeGroup)children.next();
    }

    /**
     * return last TimeGroup from this node.
     * @return TimeGroup at last index.
     */
    public TimeGroup last()
    {
        return (TimeGroup)children.last();
    }

    /**
     * get size (number of TimeGroups) in this node.
     */
    public int size()
    {
        return children.size();
    }

    /**
     * return the actual container object.
     */
    public com.taltarix.xcbase.SortedList getChildren()
    {
        // Returns the node's own list, so changes made through it change this node.
        return this.children;
    }
}
// end NodeGroup
