package com.taltarix.jogl;

public class GLPicking
{
	public static boolean isEnabled()
	{
		return GLSupport.surface.isActive();
	}

	/**
	 * World coordinates under a window pixel, or null.
	 */
	public static double[] unproject(int x, int y)
	{
		return GLSupport.surface.getPoint(x, y);
	}
}
