package com.taltarix.timewall;

import com.taltarix.ivcore.GroupNode;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.xcbase.NodeList;

/**
 * Labels an axis with logarithmic ticks given in kilobytes.
 */
class LogAxisScale extends LabelFormatter {
    public LogAxisScale() {
    }

    /**
     * Get the index of the first tick above the value of the given card.
     */
    public long timeOf(SceneNode node) {
        // Returns a tick index, not a time: the first tick above the card's value, or the last
        // tick when no tick is above it.
        GroupNode child = node.getGroup();
        long childVal = child.setOrder(valueIndex);

        for(int i = 0; i < tickCount; ++i) {
            if (childVal < ticks[i].getValue()) {
                return i;
            }
        }

        return tickCount - 1;
    }

    /**
     * Build the ticks from the range of the given value over the cards.
     * @param cardList the cards to determine range of the axis from
     * @param valueIndex the value within the cards to find min and max of
     */
    public void updateLabels(NodeList cardList, int valueIndex, int pixelRange,
                         String caption) {
        this.valueIndex = valueIndex;

        minValue = Long.MAX_VALUE;
        // maxValue starts at 0, so it never drops below zero.
        maxValue = 0;

        // get the minimum and maximum values of the cards
        for(GroupNode item = (GroupNode)cardList.first(); item != null;
            item = (GroupNode) cardList.next()) {
            long value = item.setOrder(this.valueIndex);

            if (value > maxValue) {
                maxValue = value;
            }

            if (value < minValue) {
                minValue = value;
            }
        }

        // log base 10; a range of 0 counts as 1, since its log would be minus infinity
        tickCount =(int)Math.ceil((Math.log(Math.max(1, maxValue - minValue)) / Math.log(10) + 0.5)) + 1;

        // Example: values 500 to 250000 span 249500; log10 of that is about 5.4, plus 0.5 rounded
        // up is 6, so there are 7 ticks. A minimum at or below 100, and again at or below 10, each
        // drop one more tick.
        if (minValue <= 100 && tickCount > 1) {
            tickCount--;
        }

        if (minValue <= 10 && tickCount > 1) {
            tickCount--;
        }

        ticks =
            new LabelledValue[tickCount];

        long tickLoc = minValue < (1000) ? (1000) :
            (long) Math.pow(10, Math.ceil(Math.log(minValue) / Math.log(10) + 0.5));

        // The compound assignment casts back to long: 1000 becomes 1024, labelled "1KB", then
        // 10240 gives "10KB" and 102400 gives "100KB".
        tickLoc *= 1.024;

        for(int i = 0; i < tickCount; ++i) {
            ticks[i] = new LabelledValue();
            ticks[i].setValue((long) tickLoc);

            ticks[i].setLabel(tickLoc / 1024 + "KB");

            // next tick is ten times the current one
            tickLoc *= 10;
        }
    }

    /**
     * Return the label of the tick at the given position.
     */
    public String formatLabel(int position) {

          // position must be below the tickCount from the last updateLabels.
          return ticks[position].getLabel();

    }

    private LabelledValue[] ticks = null;

    private int tickCount;

    // lowest value in card list
    private long minValue;

    // highest value in card list
    private long maxValue;

    private int valueIndex = 0;
}
