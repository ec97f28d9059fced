package com.taltarix.timewall;

interface IndexListener
{
	/**
	 * Receives a single int index.
	 */
	void indexChanged (int index);
}
