package com.taltarix.timewall;

import com.taltarix.xcbase.NodeIterator;

/**
 * Iterator over time groups.
 */
class ItemList {
    /**
     * Create an empty iterator.
     */
    public ItemList() {
        navigator = new NodeIterator();
    }

    /**
     * Instantiates new iterator over the groups of the series.
     */
    public ItemList(TimeWallSeries series) {
        // Walks the series' groups. getFirst and getNext cast each one, so every group must be a
        // TimeGroup.
        navigator = new NodeIterator(series.getChildren());
    }

    TimeGroup getFirst() {
        return (TimeGroup) navigator.first();
    }

    TimeGroup getNext() {
        return (TimeGroup) navigator.next();
    }

    private NodeIterator navigator;
}
