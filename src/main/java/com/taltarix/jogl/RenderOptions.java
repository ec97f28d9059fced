package com.taltarix.jogl;

public class RenderOptions
{
	/**
	 * True when drawing goes through native GL.
	 */
	public static boolean isNative()
	{
		return GLSupport.surface.isActive();
	}

	/**
	 * "Image", "Text" or "Icon".
	 */
	public static void setImageDisplay(String mode)
	{
		GLSupport.surface.setStyle(mode);
	}

	public static void setTooltipFont(String fontName, boolean bold)
	{
		GLSupport.surface.setAttribute(fontName, bold);
	}
}
