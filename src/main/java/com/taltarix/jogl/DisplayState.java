package com.taltarix.jogl;

class DisplayState
{
	/**
	 * Nothing reads it.
	 */
	static void setDisplaying(boolean displaying)
	{
	}
}
