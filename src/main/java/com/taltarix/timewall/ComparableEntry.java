package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;
import com.taltarix.xcbase.Sortable;

// ===========================================================================
class ComparableEntry implements Sortable
// ---------------------------------------------------------------------------
// wrap a node for sorting
// ===========================================================================
{
private SceneNode			sample;
private String				key;

/**
 * Leaves sample null.
 */
public ComparableEntry ()
{
	sample = null;
}

public ComparableEntry (SceneNode n)
{
	sample = n;
}

public SceneNode getSample ()
{
	return sample;
}

public String getKey ()
{
	return key;
}

//	sort by the depth of the samples; direction 0 is ascending
public int compare (Sortable k, int direction)
{
	// k must be a ComparableEntry. Direction 0 is ascending; any other value reverses the order.
	int		ret;

	if (sample.getDepth() < ((ComparableEntry) k).getSample().getDepth()) ret = -1;
	else if (sample.getDepth() == ((ComparableEntry) k).getSample().getDepth()) ret = 0;
	else ret = 1;
	return direction == 0 ? ret : -ret;
}

//	entries are the same when they wrap the same node
public boolean sameKey (Sortable k)
{
	// Compares by node identity, not by equals.
	return sample == ((ComparableEntry) k).sample;
}

/**
 * Identity hash, consistent with the reference comparison in sameKey.
 */
public int hashCode ()
{
	return System.identityHashCode(sample);
}

public boolean equals (Object k)
{
	// Any Sortable that is not a ComparableEntry makes the cast in sameKey throw.
	if ( k instanceof Sortable ) return sameKey((Sortable) k);
	else return false;
}
}
