package com.taltarix.twcommon;

/**
 * Defines an object capable of implenting a core filter
 */
public interface FilterAttribute extends Filter {

	/**
	 * sets the name of the attribute
	 * @param propertyName the name of the attribute
	 */
	public void setName(String propertyName);

	/**
	 * Sets the type of this attribute
	 * @param clazz the type of this attr
	 */
	public void setType(Class clazz);

	/**
	 * gives the attribute the possible values for the filter. 
	 * This gets called iteratly when the filter is first created on start up
	 *
	 * @param attributeVal the value
	 */
	public void addFilterValue(Object attributeVal);
}
