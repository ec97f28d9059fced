/*
 * Holds one axis label as a key, which CategoryAxis matches against item categories, and a display
 * string; both start null and are set through plain accessors.
 */
package com.taltarix.timewall;

// ===========================================================================
class AxisLabel
// ---------------------------------------------------------------------------
// association between a key and an axis label
// ===========================================================================
{
private String key;
private String display;

AxisLabel ()
{
}

String getKey ()
{
	return key;
}

void setKey (String key)
{
	this.key = key;
}

String getDisplay ()
{
	return display;
}

void setDisplay (String display)
{
	this.display = display;
}
}
