/*
 * Pairs a long value with a label string; both start at their defaults, 0 and null, and are read
 * and written only through the package-private accessors.
 */
package com.taltarix.timewall;

// ===========================================================================
class LabelledValue
// ---------------------------------------------------------------------------
// associate a label with a value
// ===========================================================================
{
	private long value;
	private String label;

	LabelledValue ()
	{
	}

	long getValue ()
	{
		return value;
	}

	void setValue (long value)
	{
		this.value = value;
	}

	String getLabel ()
	{
		return label;
	}

	void setLabel (String label)
	{
		this.label = label;
	}
}
