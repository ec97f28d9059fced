package com.taltarix.jogl;

public class TextMetrics
{
	/**
	 * Height of the tallest VectorFont glyph at scale 1.
	 */
	public static double getMaxHeight()
	{
		return 14.0;
	}
}
