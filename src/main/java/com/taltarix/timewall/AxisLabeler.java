package com.taltarix.timewall;

import java.text.Format;
import java.util.Date;

/**
 * Time Axis Labeler.
 * This class is responsible for creating chronologically
 * correct time increments and labels based on a timeScale spec.
 */
class AxisLabeler extends AxisScale
{
    /**
     * constructor
     */
    public AxisLabeler()
    {
    }

    /**
     * Add label to time axis: override for label creation.
     * @param time the time in seconds from the epoch (jan 1, 1970).
     * @param label the label text
     * @param parent the calling TimeWallRow instance.
     */
    public void addLabel(long time, String label, TimeWallRow parent)
    {
        // The row is both the destination and the parent argument.
        parent.addLabel(time, label, parent);
    }

    /**
     * how to get the time of an arbitrary node as
     * a long: via cast to TimeWallItem
     */
    public long timeOf(com.taltarix.ivcore.SceneNode node)
    {
        // The node's group must be a TimeWallItem, or the cast throws ClassCastException.
        return ((TimeWallItem)node.getGroup()).getTime();
    }

    /**
     * how to get the end time of an arbitrary node, via cast to TimeWallItem
     */
    public long getEnd(com.taltarix.ivcore.SceneNode node)
    {
        return ((TimeWallItem)node.getGroup()).getEndTime();
    }

    /**
     * Generate labels for a specified time range.
     * @param start range start time
     * @param end range end time
     * @param blockSize automatic size
     * @param labelDest TimeWallRow to place the labels.
     * @param timeWallModel
     * @return true if successful
     */
    public boolean applyRange(long start, long end, int blockSize,
                                 TimeWallRow labelDest, TimeWallModel timeWallModel)
    {
        long range = end-start;

        // An empty or reversed range adds no labels and returns false.
        if (range <= 0)
        {
            return false;
        }

        TimeScale timeScale = TimeScale.forSpan(range, blockSize);

        CalendarTime calTime = CalendarTime.fromEpochSeconds(start);

        calTime.roundUp(timeScale);

        // extend the range by a third of the scale step
        end += timeScale.toSeconds()/3;

        long nextLabelTime=0;
        long approxScaleInverse=timeScale.toSeconds()*10;

        // Label times are epoch seconds. Date takes milliseconds, hence the factor of 1000 below.
        nextLabelTime = CalendarTime.toEpochSeconds(calTime);

        while (nextLabelTime < end)
        {
            String label = null;

            // Label source, in order: the DefaultTimeWallModel axis formatter, then the model's
            // date format, then the calendar's own label.
            Format labelFormatter =
                !(timeWallModel instanceof
                  DefaultTimeWallModel) ? null :
                    ((DefaultTimeWallModel) timeWallModel).
                    getXAxisFormatter(approxScaleInverse);

            if (labelFormatter != null)
            {
                label = labelFormatter.format(
                            new Date(1000*nextLabelTime));
            }

            else if (timeWallModel.getXAxisDateFormat() == null)
                label = calTime.formatLabel(timeScale);
            else
                label = timeWallModel.getXAxisDateFormat().
                    format(new Date(1000L*nextLabelTime));

            addLabel(nextLabelTime,label,labelDest);

            // Stops once the row is full. The method still returns true.
            if (labelDest.isFull())
            {
                System.out.println("too Many Labels");
                break;
            }
            // Steps on the calendar, then converts back to epoch seconds for the loop test.
            calTime.advance(timeScale);
            nextLabelTime = CalendarTime.toEpochSeconds(calTime);
        }

        return true;
    }
}
// end AxisLabeler
