/*
 * Forwards immediate repaint requests to JoglPanels.requestRepaint, whose body is empty.
 */
package com.taltarix.jogl;

public class Repainter
{
	public static void repaintNow()
	{
		JoglPanels.requestRepaint();
	}
}
