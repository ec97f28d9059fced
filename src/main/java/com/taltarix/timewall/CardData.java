package com.taltarix.timewall;

import java.awt.Color;

/**
 * 	Provides the data of a single timewall card.
 */
public interface CardData {

	public Object getId();

	public Object getXAxis();

	/**
	 * Numeric form of the x-axis value, kept alongside getXAxis().
	 */
	public long getXAxisLong();

	public String getYAxis();

  	public String getLabel();

  	public String getTooltip();

  	public String getURI();

  	public Color getCardColor();

  	public String getIconURL();

}
