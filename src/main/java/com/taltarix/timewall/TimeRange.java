/*
 * Holds the four long bounds the axes must cover, a time span and a value span, all starting at 0.
 * TimeWallSeries.computeRange fills them and sets maxTime beyond the latest end by a fifteenth of
 * the span.
 */
package com.taltarix.timewall;

// ===========================================================================
class TimeRange
// ---------------------------------------------------------------------------
// a range of time and value needed for the axes
// ===========================================================================
{
private long minTime;
private long maxTime;
private long minValue;
private long maxValue;

public TimeRange ()
{
}

long getMinTime ()
{
	return minTime;
}

void setMinTime (long minTime)
{
	this.minTime = minTime;
}

long getMaxTime ()
{
	return maxTime;
}

void setMaxTime (long maxTime)
{
	this.maxTime = maxTime;
}

long getMinValue ()
{
	return minValue;
}

void setMinValue (long minValue)
{
	this.minValue = minValue;
}

long getMaxValue ()
{
	return maxValue;
}

void setMaxValue (long maxValue)
{
	this.maxValue = maxValue;
}
}
