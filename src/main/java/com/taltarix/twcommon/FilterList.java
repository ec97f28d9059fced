package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class implements a list filter for Common. If all
 * values are checked the applyFilter method will always return true.
 * This filter reduces the number of cards by str presented.
 */
public class FilterList implements FilterAttribute
{

	/**
	 * the name of the object
	 */
	private String name;
	//all possible params & whether they should be shown
	private HashMap possibleValues = null;

	public FilterList()
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.taltarix.twcommon.Filter#getName()
	 */
	public String getName()
	{
		return name;
	}

	public void setType(Class clazz)
	{
	}

	/**
	 * Lazy creation. The map exists only after the first value is added.
	 */
	private synchronized void create()
	{
		if (possibleValues == null)
		{
			possibleValues = new HashMap();
		}
	}

	/**
	 * Add a value to the list filter
	 */
	public synchronized void addFilterValue(Object value)
	{
		if (possibleValues == null)
		{
			create();
		}
		// Only the first occurrence of a value registers it, and it starts as selected. Repeated
		// values keep whatever selection they currently have.
		if (possibleValues.get(value) == null)
			possibleValues.put(value, new SelectionValue(true));
	}

	/**
	 * get the names of all available values in this filter
	 * @return Object[] each of the filter values
	 */
	public Object[] getValues()
	{
		return possibleValues.keySet().toArray();
	}

	/**
	 * set if the the value should be displayed on canvas or not
	 * @param selectedValues an array with the new  selection string values
	 */
	public void setSelectedList(Object[] selectedValues)
	{
		//set the ones that aren't seleced first, then add the selected. If there 
		//was a double add occuring, e.g., "array asd is in both lists", 
		//it will end up selected.
		Iterator it = possibleValues.values().iterator();
		// Every known value is cleared first, so any value missing from selectedValues ends up
		// unselected.
		while (it.hasNext())
		{
			SelectionValue sv = (SelectionValue) it.next();
			sv.isSelected = false;
		}

		for (int i = 0; i < selectedValues.length; i++)
		{
			setSelectedItem(selectedValues[i], true);
		}
	}

	/**
	 * set if the items str param should be displayed on canvas or not
	 * @param itemString the string param to change
	 * @param selected true if it should be displayed
	 */
	public void setSelectedItem(Object itemString, boolean selected)
	{
		// itemString must be a value that was already passed to addFilterValue.
		SelectionValue sv = (SelectionValue) possibleValues.get(itemString);
		sv.isSelected = selected;
	}

	/**
	 * Method applyFilter.
	 * <PRE>
	 * 
	 * If all str values are checked the method will always return true.
	 * This filter reduces the number of cards by str
	 * </PRE>
	 * 
	 * @see com.taltarix.twcommon.Filter#applyFilter(Object)
	 * 
	 * @param filterable the card to check for validity
	 * @return whether we should render it or not
	 */
	public boolean applyFilter(Object filterable)
	{
		//this card is not affected by the filter, move on
		if (possibleValues == null)
			return true;
		//if there are no values it will
		//will not be used in the filter
		if (possibleValues.size() == 0)
		{
			return true;
		}

		// The card's value is looked up under this filter's name, and the lookup uses
		// equals/hashCode of that value.
		Object theObject = ((DefaultCard) filterable).getClientAttribute(getName());
		SelectionValue sv = (SelectionValue) possibleValues.get(theObject);
		// A value never seen while the filter was loaded is always filtered out.
		if (sv == null)
		{
			return false;
		}
		return sv.isSelected;
	}

	/**
	 * A mutable holder, so selection can be flipped in place without putting the map entry again.
	 */
	private static class SelectionValue
	{

		boolean isSelected = false;

		SelectionValue(boolean selected)
		{
			isSelected = selected;
		}
	}
}
