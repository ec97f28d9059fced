package com.taltarix.twcommon;

import java.util.Date;

/**
 * Picks the filter for an attribute from its type.
 */
public class FilterFactory
{
	/**
	 * Returns null for no type (the standard "$" attributes), a FilterRange for Number and Date
	 * types, and a FilterList otherwise.
	 */
	public static FilterAttribute createFilter(String name, Class type)
	{
		if (type == null)
			return null;
		if (Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type))
			return new FilterRange(name, type);
		FilterList list = new FilterList();
		list.setName(name);
		return list;
	}
}
