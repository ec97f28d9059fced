package com.taltarix.jogl;

import com.taltarix.ivgl.Plotter;
import com.taltarix.timewall.TimeWallModel;

import java.awt.Color;

/**
 * Static access to the current DrawingSurface. Only NullDrawingSurface exists, so GL is never
 * active and every caller takes its Java2D path.
 */
public class GLSupport
{
	static DrawingSurface surface = new NullDrawingSurface();

	public static boolean isActive()
	{
		return surface.isActive();
	}

	/**
	 * True when cards are drawn by the surface (drawCard) instead of through the Plotter.
	 */
	public static boolean isDetailMode()
	{
		return surface.isActive();
	}

	/**
	 * "Image", "Text" or "Icon".
	 */
	public static String getMode()
	{
		return surface.getKind();
	}

	/**
	 * Sets the display mode.
	 */
	public static void showMessage(String mode)
	{
		surface.setStyle(mode);
	}

	public static TextureImage loadImage(String iconURL, String baseURL)
	{
		return surface.loadImage(iconURL, baseURL);
	}

	public static void drawCard(Plotter p, LabelStyle card, TimeWallModel model, float scale, int flags, boolean collapsed)
	{
		surface.drawScene(p, card, model, scale, flags, collapsed);
	}

	public static void drawString(float x, float y, String text, int fontSize, int fontId, boolean bold, Color color, double maxWidth)
	{
		surface.drawText(x, y, text, fontSize, fontId, bold, color, maxWidth);
	}

	public static void setLineWidth(float w)
	{
		surface.setLineWidth(w);
	}

	/**
	 * -1 means no font.
	 */
	public static int getFontId(String fontName)
	{
		return surface.getFontId(fontName);
	}

	public static void reset()
	{
		surface.reset();
	}

	/**
	 * The reason is only a label.
	 */
	public static void release(String reason)
	{
		surface.end();
	}

	public static void acquire(String reason)
	{
		surface.begin();
	}
}
