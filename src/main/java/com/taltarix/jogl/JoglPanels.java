package com.taltarix.jogl;

import com.taltarix.ivcore.Renderer;

import java.awt.Component;

/**
 * The GL canvas of TimeWallPanel. Every call but isAvailable is made only when it is true.
 */
public class JoglPanels
{
	public static boolean isAvailable()
	{
		return GLSupport.surface.isActive();
	}

	public static Component createCanvas(int w, int h, Renderer host)
	{
		return GLSupport.surface.createComponent(w, h, host);
	}

	public static void reshape(String reason)
	{
	}

	public static void initContext(String reason)
	{
	}

	public static void requestRepaint()
	{
	}
}
