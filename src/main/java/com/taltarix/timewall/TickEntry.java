/*
 * Pairs a tick name with a long value; both start at their defaults, null and 0, and are set
 * through the package-private accessors.
 */
package com.taltarix.timewall;

// ===========================================================================
class TickEntry
// ---------------------------------------------------------------------------
// contains a name and a value
// ===========================================================================
{
private String name;
private long value;

public TickEntry ()
{
}

String getName ()
{
	return name;
}

void setName (String name)
{
	this.name = name;
}

long getValue ()
{
	return value;
}

void setValue (long value)
{
	this.value = value;
}
}
