package com.taltarix.timewall;

import com.taltarix.ivcore.GroupNode;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.xcbase.NodeList;
import java.util.List;

class CategoryAxis extends LabelFormatter
// ----------------------------------------------------------------------------
//	a category axis maintains up to 'maxLabels' different data values,
// representing the y-axis.
//	each label consists of a key/value pair, so the actual Long values into the
// category array represent an index into the array itself where a label can
// be found.
// ----------------------------------------------------------------------------
{
	/**
	 * Null until updateLabels builds labels with a count above 0.
	 */
	private AxisLabel[] labels;		//	current up to 'maxLabels' categories
	private int count;				//	the number of labels currently active
	private int maxLabels;			//	the maximum number of labels wanted
	private TimeWallModel model;

	public CategoryAxis (TimeWall wall)
	{
		model = wall.getDataModel();
		labels = null;
		// Models other than DefaultTimeWallModel get 40.
		maxLabels = model instanceof DefaultTimeWallModel
			? ((DefaultTimeWallModel) model).getMaxYLabels(): 40;
	}

	/**
	 * Returns the index of the label whose key equals the item's category; a null category matches
	 * a null key. An unmatched category maps to 0, the "Other" slot when the list is limited.
	 * Before updateLabels, count is 0, so this returns 0, or -1 for a node with no group.
	 */
	public long timeOf (SceneNode s)
	{
		String			name = null;
		TimeWallItem	item = (TimeWallItem) s.getGroup();

		if ( item == null )
			return count - 1;
		else
			name = item.getSuffix();

		for (int i = 0; i < count; i++)
		{
			String			key = labels[i].getKey();

			if ( name == null )
			{
				if ( key == null ) return i;
			}
			else if ( key != null && key.equals(name) )
				return i;
		}

		return 0;
	}

	/**
	 * Returns null for any index at or past count.
	 */
	public String formatLabel (int x)
	{
		if ( x >= count ) return null;
		else
			return labels[x].getDisplay();
	}

	/**
	 * Keeps up to count - 1 entries with the highest counts, leaving one slot for "Other". A
	 * newcomer replaces the minimum only when strictly greater, so earlier entries win ties.
	 */
	private NodeList keepMostFrequent (NodeList mergedValues)
// ---------------------------------------------------------------------------
//	keep only the most frequent labels, up to count - 1
// ---------------------------------------------------------------------------
	{
		NodeList	newList = new NodeList();
		CountedName	newValue = null, value;

		for (newValue = (CountedName) mergedValues.first();
			newValue != null; newValue = (CountedName) mergedValues.next())
		{
			if ( newList.size() < count - 1  )
			{
				newList.add(newValue);
				continue;
			}

			//	find the xMin item in the list
			CountedName	xMin = (CountedName) 
				(value = (CountedName) newList.first());
			long		xMinVal = value.getCount();

			while ( value != null )
			{
				if ( value.getCount() < xMinVal )
				{
					xMin = value;
					xMinVal = value.getCount();
				}

				value = (CountedName) newList.next();
			}

			//	if this one is greater than the min value, remove the min item and insert this one
			if ( newValue.getCount() > xMinVal )
			{
				newList.remove(xMin);
				newList.add(newValue);
			}
		}

		return newList;
	}

	private void mergeCategories (NodeList categories, NodeList events)
// ----------------------------------------------------------------------------
//	iterate over the dataset and count the unique categories
// present in that dataset
// ----------------------------------------------------------------------------
	{
		for (GroupNode n = (GroupNode) events.first(); n != null; n = (GroupNode) events.next())
		{
			String			name = ((TimeWallItem) n).getSuffix();

			// Empty categories are neither counted nor labelled.
			if ( name != null && name.length() == 0 ) continue;

			boolean			foundInList = false;
			CountedName		value = (CountedName) categories.first();

			while ( value != null && !foundInList )
			{
				String				valName = value.getName();

				if ( name == null )
				{
					if ( valName == null )
						foundInList = true;
					else
						value = (CountedName) categories.next();
				}
				else if ( valName != null && valName.equals(name) )
					foundInList = true;
				else
					value = (CountedName) categories.next();
			}

			if ( foundInList )
				value.increment();
			else
			{
				//	allocate a counted name and insert it into the list
				CountedName			newCategory = new CountedName(name, 1L);

				// The list is positioned at its head before inserting.
				categories.first();
				categories.insert(newCategory);
			}
		}
	}

	/**
	 * When limited, "Other" takes index 0. Categories fill the rest in reverse list order. With
	 * count 4 limited, ix = 4, so the three categories land at 3, 2 and 1. Unlimited with count 3,
	 * ix = 2, so they land at 2, 1 and 0.
	 */
	private AxisLabel[] buildLabels (boolean limited, int count, NodeList categories)
	{
		AxisLabel[]		ret = new AxisLabel[count];
		int	i = 0;

		//	when limited, the first label stands for all the others
		if ( limited )
		{
			ret[i] = new AxisLabel();
			ret[i].setKey("Other");
			ret[i].setDisplay("Other");
			i++;
		}

		int		ix = i + count - 1;
		CountedName		value = (CountedName) categories.first();

		for (; value != null; value = (CountedName) categories.next(), i++)
		{
			String			name = value.getName();

			ret[ix - i] = new AxisLabel();
			if ( name == null )
			{
				// A null name gets a null key and "." as display, matching the null case in
				// timeOf.
				ret[ix - i].setKey(null);
				ret[ix - i].setDisplay(".");
			}
			else
			{
				ret[ix - i].setKey(value.getName());
				ret[ix - i].setDisplay(value.getName());
			}
		}

		return ret;
	}

	/**
	 * Seeds the y-axis values at count 0 and merges the event categories. Past maxLabels, keeps
	 * the maxLabels - 1 most frequent plus "Other". With no categories, the previous labels stay.
	 */
	public void updateLabels (NodeList events, int wid, int hi,
		String cursorVal)
// ---------------------------------------------------------------------------
// make up a new list of axis labels for the graph
//	parms:		- the events whose categories are counted
// ---------------------------------------------------------------------------
	{
		//	prepopulate the category list with all possible values
		NodeList		categoryList = new NodeList();
		List	yaxis = model.getYAxisValues();

		for ( int index = 0; index < yaxis.size(); index++ ) 
		{
			String			name = (String) yaxis.get(index);

			// Empty y-axis names are skipped.
			if ( name.length() == 0 ) continue;

			//	allocate a counted name and add it to the list
			CountedName		newCategory = new CountedName(name, 0L);
			categoryList.add(newCategory);
		}

		mergeCategories(categoryList, events);

		boolean				limited = false;

		if ( categoryList.size() > maxLabels )
		{
			// count is assigned before keepMostFrequent because that method reads this field to size its
			// list.
			count = maxLabels;
			limited = true;
			categoryList = keepMostFrequent(categoryList);
		}
		else
			count = categoryList.size();

		if ( count > 0 )
			labels = buildLabels(limited, count, categoryList);
	}

	public int getCount ()
	{
		return count;
	}

	int getMaxLabels ()
	{
		return maxLabels;
	}
}
