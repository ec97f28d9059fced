package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;

// ===========================================================================
class DataCursor
// ----------------------------------------------------------------------------
// iterate over all children in all time groups
// ===========================================================================
{
/**
 * Stays null when the series has no groups.
 */
private SeriesCursor	series;
private ItemList		groups;

/**
 * Positions on the first sample of the first group, if any group exists.
 */
public DataCursor (TimeWallSeries s)
// ---------------------------------------------------------------------------
//	initialize the cursor and move to the first child
// ---------------------------------------------------------------------------
{
	groups = new ItemList(s);
	series = null;

	TimeGroup				g = groups.getFirst();

	if ( g != null )
	{
		series = new SeriesCursor(g);
		if ( series != null ) series.getFirstState();
	}
}

/**
 * Walks the current group, then moves to the first sample of the next group. Returns null after
 * the last group. Requires at least one group, since series is read without a check.
 */
public SceneNode nextSample ()
// ---------------------------------------------------------------------------
//	return the next sample in the iteration
// ---------------------------------------------------------------------------
{
	SceneNode		s = null;

	if ( series.getForwardState() != null ) s = series.getNextState().getSample();
	if ( s == null )
	{
		TimeGroup				g = groups.getNext();

		if ( g != null )
		{
			series = new SeriesCursor(g);
			TimedItem			t = series.getFirstState();

			if ( t != null ) s = t.getSample();
		}
	}

	return s;
}

/**
 * Returns null when the series has no groups.
 */
public SceneNode firstSample ()
// ---------------------------------------------------------------------------
//	return the first sample in the iteration after resetting the state
// ---------------------------------------------------------------------------
{
	rewind();
	if ( series == null ) return null;
	return series.getFirstState().getSample();
}

/**
 * With no groups, the existing series cursor is left as it was.
 */
public void rewind ()
// ---------------------------------------------------------------------------
//	rewind back to the first sample group
// ---------------------------------------------------------------------------
{
	TimeGroup			g = groups.getFirst();

	if ( g != null )
	{
		series = new SeriesCursor(g);
		if ( series != null ) series.getFirstState();
	}
}
}
