/*
 * Groups the TimedItems of samples that share one integer value, tagging each item with the time
 * spanSource gives its node. Groups order against each other by that value through compare, and
 * removeSample finds an item by node identity.
 */
package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;
import com.taltarix.xcbase.Sortable;
import java.util.Enumeration;

// ===========================================================================
class TimeGroup extends TimedItemGroup
// ---------------------------------------------------------------------------
// a group containing the samples that share one value
// ===========================================================================
{
private int time;							//	value shared by the samples
private AxisScale spanSource;

public TimeGroup ()
{
}

public TimeGroup (int time, AxisScale spanSource)
{
	this.time = time;
	this.spanSource = spanSource;
}

public void addSample (SceneNode n)
{
	//	insert a new item under this group
	insert(new TimedItem(n, spanSource.timeOf(n)));
}

public boolean removeSample (SceneNode n)
// ---------------------------------------------------------------------------
//	remove the indicated sample from this time group
// ---------------------------------------------------------------------------
{
	boolean			removed = false;
	Enumeration		items = elements();

	while (items.hasMoreElements())
	{
		TimedItem			item = (TimedItem) items.nextElement();

		// Matches by reference, not equals, and removes only the first item that wraps n.
		if (item.getSample() == n) 
		{
			remove(item);
			removed = true;
			break;
		}
	}

	return removed;
}

public int compare (Sortable k, int direction)
{
	int			ret;

	TimeGroup		other = (TimeGroup) k;

	if (this.getTime() < other.getTime()) ret = -1;
	else if (this.getTime() == other.getTime()) ret = 0;
	else ret = 1;
	// Direction 0 is ascending and any other value reverses: values 3 and 5 give -1 ascending and
	// 1 otherwise.
	return direction == 0 ? ret : -ret;
}

public long getTime ()
{
	return time;
}
}
