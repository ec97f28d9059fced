/*
 * Turns the attributes a reader reports into filter objects and keeps a list of previewable
 * attribute names. addFilterableAttribute asks FilterFactory for a filter built from the
 * attribute's class in the model and skips a fixed set of reserved names. checkCard then passes
 * each card's value for every registered filter to that filter, so each filter gathers its
 * possible values or bounds. Filters must be added before cards are checked, because checkCard
 * only feeds the filters present at that moment.
 */
package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;
import com.taltarix.timewall.io.twc.TWCReaderClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience object to be Used when implementing a filtering common code base
 */
public class CommonReaderClient implements TWCReaderClient
{
	private ArrayList filters;
	private ArrayList previewableAttributes;

	/**
	 * Construct object of CommonReaderClient
	 */
	public CommonReaderClient()
	{
		filters = new ArrayList();
		previewableAttributes = new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.taltarix.timewall.io.twc.TWCReaderClient#addFilterableAttribute(java.lang.String, com.taltarix.timewall.DefaultTimeWallModel)
	 */
	public void addFilterableAttribute(String attName, DefaultTimeWallModel model)
	{
		FilterAttribute f = FilterFactory.createFilter(attName, model.getClientAttributeClass(attName));
		if (f != null)
		{
			// Names are matched without regard to case. A reserved name is only reported on
			// standard output and never reaches the filter list.
			if (f.getName().equalsIgnoreCase("xaxisvalue")
				|| f.getName().equalsIgnoreCase("yaxisvalue")
				|| f.getName().equalsIgnoreCase("label")
				|| f.getName().equalsIgnoreCase("tooltip")
				|| f.getName().equalsIgnoreCase("uri")
				|| f.getName().equalsIgnoreCase("color")
				|| f.getName().equalsIgnoreCase("iconurl"))

				System.out.println( "\"" + f.getName() + " \"filter is a TWC reservable word. This won't be added to Filters");
			else
				filters.add(f);
		}
	}

	/* (non-Javadoc)
	 * @see com.taltarix.timewall.io.twc.TWCReaderClient#addPreviewableAttribute(java.lang.String)
	 */
	public void addPreviewableAttribute(String attName)
	{
		previewableAttributes.add(attName);
	}

	/* (non-Javadoc)
	 * @see com.taltarix.timewall.io.twc.TWCReaderClient#checkCard(com.taltarix.timewall.DefaultCard)
	 */
	public void checkCard(DefaultCard card)
	{
		for (int i = 0; i < filters.size(); i++)
		{
			FilterAttribute f = (FilterAttribute) filters.get(i);
			// The attribute is read by the filter's own name, so the card's value goes only to the
			// filter built for it.
			handleAttrMaxMin(f, card.getClientAttribute(f.getName()));
		}
	}

	private void handleAttrMaxMin(FilterAttribute f, Object value)
	{
		f.addFilterValue(value);
	}

	/* (non-Javadoc)
	 * @see com.taltarix.timewall.io.twc.TWCReaderClient#getFilters()
	 */
	public List getFilters()
	{
		// The internal list itself is returned, so a caller that changes it changes what this
		// client holds.
		return filters;
	}

	public List getPreviewableAttributes()
	{
		return previewableAttributes;
	}
}
