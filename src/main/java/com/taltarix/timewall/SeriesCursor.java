/*
 * Walks the samples of one TimeGroup by pushing that group's children onto the inherited
 * CardHistory state, from which callers read with getFirstState and getNextState.
 */
package com.taltarix.timewall;

import com.taltarix.xcbase.NodeList;

// ===========================================================================
class SeriesCursor extends CardHistory
// ---------------------------------------------------------------------------
// enumerate over all samples in a time group
// ===========================================================================
{
public SeriesCursor (TimeGroup g)
{
	push(g.getChildren());
}

public SeriesCursor (SeriesCursor c)
{
	push(c.getCurrentState());
	copyFrom(c);
}

public SeriesCursor (TimeWallSeries s, int t)
{
	TimeGroup			g;

	if ( (g = s.findGroup(t)) != null )
	{
		push(g.getChildren());
	}
	else
	{
		// No group has value t, so a null list is pushed.
		push((NodeList) null);
	}
}
}
