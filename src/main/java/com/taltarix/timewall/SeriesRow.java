/*
 * Holds one row's index, its color (null until set), the corners (x0, y0) and (x1, y1) of its
 * bounds, and its label text with the label's measured size.
 */
package com.taltarix.timewall;

import java.awt.Color;

class SeriesRow
{
	private int index;
	private Color color = null;
	private double x0, y0, x1, y1;
	/**
	 * setLabelSize passes width and height to setRange on this one ValueRange, and the getters
	 * read them back through getMin and getMax.
	 */
	private ValueRange labelMetrics = new ValueRange();

	SeriesRow()
	{
	}

	int getIndex()
	{
		return index;
	}

	void setIndex(int index)
	{
		this.index = index;
	}

	Color getColor()
	{
		return color;
	}

	void setColor(Color color)
	{
		this.color = color;
	}

	void setBounds(double x0, double y0, double x1, double y1)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	double getX0()
	{
		return x0;
	}

	double getY0()
	{
		return y0;
	}

	double getX1()
	{
		return x1;
	}

	double getY1()
	{
		return y1;
	}

	String getLabel()
	{
		return labelMetrics.getName();
	}

	void setLabel(String name)
	{
		labelMetrics.setName(name);
	}

	double getLabelWidth()
	{
		return labelMetrics.getMin();
	}

	double getLabelHeight()
	{
		return labelMetrics.getMax();
	}

	void setLabelSize(double width, double height)
	{
		labelMetrics.setRange(width, height);
	}
}
