/*
 * Passes the activity check and tooltip drawing straight to GLSupport's current surface.
 */
package com.taltarix.jogl;

import com.taltarix.ivgl.Plotter;

public class JoglRenderer
{
	public static boolean isActive()
	{
		return GLSupport.surface.isActive();
	}

	public static void drawTooltip(Plotter p, int x, int y, String text, float[] textColor, float[] edgeColor)
	{
		GLSupport.surface.drawLabel(p, x, y, text, textColor, edgeColor);
	}
}
