package com.taltarix.timewall;

import java.awt.Color;

/**
 * Shared color helpers.
 */
final class ColorUtil
{
/**
 * Static helpers only, so no instances are made.
 */
private ColorUtil()
{

}

/**
 * Returns a float[] array of the normalized
 * red, green, blue and alpha components of the indicated <code>color</code>.
 * Each float is normalized between 0(0x00) and 1(0xff).
 * <br>
 * <br>The 0th index of the array holds the normalized red value
 * <br>The 1st index of the array holds the normalized green value
 * <br>The 2nd index of the array holds the normalized blue value
 * <br>The 3rd index of the array holds the normalized alpha value
 * <br>
 * <br>This simplifies setting the color of a plotter by simply passing the
 * results directly to the plotter
 * <br>
 * 
 * @param color the color to split into components
 * @return float[] red, green, blue, alpha components
 *         normalized between 0-1
 */
public static float[] toRgbComponents(Color color)
{
	// A fresh 4-element array is filled and returned on each call, so callers may keep or change
	// it.
	return color.getRGBComponents(new float[4]);
}
}
