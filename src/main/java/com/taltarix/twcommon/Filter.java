package com.taltarix.twcommon;

/**
 * The core interface all filters must extend
 */
public interface Filter {

	/**
	 * Get the name of the Filter object
	 * @return String the name of the Filter
	 */
	public String getName();

	/**
	 * Passes in an object containing information which
	 * is being tested for validity. This can represent 
	 * a card, tuple, or anything else that has data assoc,
	 * to it.
	 * 
	 * @param obj the object to check for validity
	 * @return true if the object meets the critera
	 */
	public boolean applyFilter(Object obj);
}
