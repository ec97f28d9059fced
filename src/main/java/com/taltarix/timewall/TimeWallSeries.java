package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;

// ===========================================================================
class TimeWallSeries extends NodeGroup
// ===========================================================================
{
/**
 * Both fields stay null after the no-argument constructor. addSample and computeRange dereference
 * them.
 */
private AxisScale			spanSource;		//	translates a node to a time
private LabelFormatter		mapping;		//	translates a node to a value

public TimeWallSeries ()
{
}

public TimeWallSeries (AxisScale spanSource, LabelFormatter mapping)
{
	this.spanSource = spanSource;
	this.mapping = mapping;
}

/**
 * Files the sample under the group for its mapped value, creating the group on first use.
 */
void addSample (SceneNode n)
{
	//	locate the matching time group for this sample
	TimeGroup			g = findGroup(mapping.timeOf(n));

	//	if it doesn't exist yet, create it
	if ( g == null )
	{
		// Cast to int because TimeGroup stores its value as an int.
		g = new TimeGroup((int) mapping.timeOf(n), spanSource);
		insert(g);
	}

	//	add the item to the matching time group
	g.insert(new TimedItem(n, spanSource.timeOf(n)));
}

// ---------------------------------------------------------------------------
public boolean removeSample (SceneNode n)
// ---------------------------------------------------------------------------
// remove this object from the data set if it exists.
//	parms:	- object to remove
//	returns:- true if the object was found and removed
// ---------------------------------------------------------------------------
{
	// Looks up by the same mapped value used when the sample was added.
	TimeGroup			g = findGroup(mapping.timeOf(n));

	if ( g == null ) return false;

	boolean				ret;

	// A group is removed only after a successful removal leaves it empty, so no empty group
	// remains.
	if ( (ret = g.removeSample(n)) && g.size() == 0 ) remove(g);
	return ret;
}

// ---------------------------------------------------------------------------
public TimeRange computeRange ()
// ---------------------------------------------------------------------------
//	compute the range of time and value that must be supported by the axes
// ---------------------------------------------------------------------------
{
	//	allocate a new range.
	TimeRange		r = new TimeRange();

	//	for all time groups
	DataCursor		cursor = new DataCursor(this);
	// Min fields start at Long.MAX_VALUE and max fields at 0, so the first sample replaces them.
	SceneNode		sample = cursor.firstSample();

	r.setMinTime(Long.MAX_VALUE);
	r.setMaxTime(0);
	r.setMinValue(Long.MAX_VALUE);
	r.setMaxValue(0);
	// With no samples the range collapses to 0..0 before the extension.
	if ( sample == null )
	{
		r.setMinTime(0);
		r.setMinValue(0);
	}
	else
	{
		for (;sample != null; sample = cursor.nextSample())
		{
			long			begin = spanSource.timeOf(sample);
			long			end = spanSource.getEnd(sample);
			long			val = mapping.timeOf(sample);

			// The start sets the minimum and the later of start and end the maximum, so the time
			// range tracks end times.
			if (begin < r.getMinTime()) r.setMinTime(begin);
			if (end > begin) begin = end;
			if (begin > r.getMaxTime()) r.setMaxTime(begin);
			if (val < r.getMinValue()) r.setMinValue(val);
			if (val > r.getMaxValue()) r.setMaxValue(val);
		}
	}

	// Covers at least size() - 1 even when the samples map lower.
	r.setMaxValue(Math.max(r.getMaxValue(), this.size() - 1));

	//	extend the time range by a fifteenth
	long			d = r.getMaxTime() - r.getMinTime();
	// Extends by a fifteenth, e.g. d = 150 gives n = 160, so the max becomes min + 160.
	long			n = d * 16L / 15L;

	//	protect against overflows.
	if (signsDiffer(d, n)) r.setMaxTime(Long.MAX_VALUE - Math.abs(r.getMinTime()));
	else if (signsDiffer(r.getMinTime() + n, r.getMaxTime()))
	{
		r.setMaxTime(Long.MAX_VALUE - Math.abs(r.getMinTime()));
	}
	else r.setMaxTime(r.getMinTime() + n);

	return r;
}

/**
 * Zero counts as non-positive, so 0 and -5 do not differ.
 */
private boolean signsDiffer (long first, long second)
{
	return (first > 0) != (second > 0);
}

public void configure (AxisScale spanSource, LabelFormatter mapping)
{
}

/**
 * Linear scan that returns the first match, or null. It uses the first/next iteration
 * state.
 */
public TimeGroup findGroup (long value)
// ---------------------------------------------------------------------------
//	search the groups for the one with the indicated value
// ---------------------------------------------------------------------------
{
	TimeGroup			ret = null;

	for ( TimeGroup r = first(); r != null; r = next() )
	{
		if ( r.getTime() == value )
		{
			ret = r;
			break;
		}
	}

	return ret;
}
}
