package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;
import com.taltarix.misc.Tally;
import com.taltarix.xcbase.NodeIterator;
import com.taltarix.xcbase.NodeList;

/**
 * Indexes cards by time group and by order added, and keeps the selected cards.
 */
class CardSet {
    // selected cards
    private NodeList items = new NodeList();

    // groups cards by time
    private TimeWallSeries timeIndex;

    // groups cards by order added
    private TimeGroup sequence;

    /**
     * Both indexes start with the same axis, but updateStrategies reconfigures only the time
     * index; the sequence keeps this axis.
     */
    CardSet(AxisScale timeAxis, LabelFormatter labelFormatter) {
        timeIndex = new TimeWallSeries(timeAxis, labelFormatter);
        sequence = new TimeGroup(0, timeAxis);
    }

    /*** Get number of time groups in series */
    int getIndexSize() {
        return timeIndex.size();
    }

    /*** Get number of cards in the sequence */
    int getSequenceSize() {
        return sequence.size();
    }

    /*** Return range of times which data spans */
    TimeRange getTimeIndex() {
        return timeIndex.computeRange();
    }

    /**
     * True if no data is present for the given time.
     */
    boolean isTimeMissing(long x) {
        return timeIndex.findGroup(x) == null;
    }

    Object findItem(SceneNode node) {
        return items.find(node);
    }

    int addItem(SceneNode node) {
        return items.insert(node);
    }

    int removeItem(SceneNode node) {
        return items.remove(node);
    }

    void updateStrategies(AxisScale axisMode, LabelFormatter axisFormatter) {
        timeIndex = new TimeWallSeries(axisMode, axisFormatter);
        SeriesCursor all = iterateSequence();
        for (TimedItem t = all.getFirstState(); t != null; t = all.getNextState())
            timeIndex.addSample(t.getSample());
    }

    /**
     * Every card goes into both the time index and the sequence.
     */
    void addNode(SceneNode node) {
        timeIndex.addSample(node);
        sequence.addSample(node);
    }

    /*** Remove the card from the mapping and from the selection */
    boolean removeNode(SceneNode node) {
        // Nothing changes unless the time index held the node. A selected node is also deselected
        // and dropped from the selection before it leaves the sequence.
        if (timeIndex.removeSample(node)) {
            if (node.isSelected()) {
                NodeIterator iter2 = new NodeIterator(this.items);

                for(SceneNode z = (SceneNode)iter2.first();
                    z != null; z = (SceneNode) iter2.next()) {
                    if (z == node) {
                        node.setSelected(false);
                        items.remove(z);
                        break;
                    }
                }
            }

            sequence.removeSample(node);

            return true;
        }
        return false;
    }

    SeriesCursor iteratorAt(long index) {
        // The long index is narrowed to int.
        return new SeriesCursor(timeIndex, (int) index);
    }

    SeriesCursor iterateSequence() {
        return new SeriesCursor(sequence);
    }

    NodeIterator itemIterator() {
        return new NodeIterator(this.items);
    }

    /**
     * Apply the change in the state of the given item to selection.
     * @return true if the selection was replaced by the item
     */
    public boolean applySelection(SceneNode item, SceneNode object,
        Tally selectionEvent) {

        // Bit 2 toggles this item alone. With neither bit set, the selection is replaced by the
        // item and true is returned. Bit 1 alone changes nothing.
        boolean replaced = false;

        // toggle the item
        if ((selectionEvent.flags & 2L) != 0L) {
            if (findItem( item) != null) {
                item.setSelected(false);
                removeItem(item);
            } else {
                item.setSelected(true);
                addItem( item);
            }
        } else if ((selectionEvent.flags & 1L) == 0L) {
            // a regular selection event, removes existing set
            NodeIterator iterator = itemIterator();

            for(SceneNode p = (SceneNode)iterator.first();
                p != null; p = (SceneNode) iterator.next()) {
                p.setSelected(false);
                removeItem(p);
            }

            item.setSelected(true);
            addItem( item);

            replaced = true;
        }

        return replaced;
    }
}
