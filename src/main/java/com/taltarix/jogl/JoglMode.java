package com.taltarix.jogl;

/**
 * True while GL draws; ScreenCanvas then draws nothing.
 */
public class JoglMode
{
	public static boolean isEnabled()
	{
		return GLSupport.surface.isActive();
	}
}
