/*
 * Implements every DrawingSurface method without drawing or storing anything: setters and draw
 * calls return at once, and queries return fixed values. It reports itself inactive even after
 * setActive(true), and its kind is "Text".
 */
package com.taltarix.jogl;

import com.taltarix.ivcore.Renderer;
import com.taltarix.ivgl.Plotter;
import com.taltarix.timewall.TimeWallModel;

import java.awt.Color;
import java.awt.Component;

public class NullDrawingSurface implements DrawingSurface
{

	/**
	 * The class has no fields, so every instance behaves the same.
	 */
	public NullDrawingSurface() {
		super();
	}

	public boolean isActive()
	{
		return false;
	}

	public void setActive(boolean state)
	{
		
	}

	public void reset()
	{
		
	}

	/**
	 * No component is created, so nothing is shown on screen for this surface.
	 */
	public Component createComponent(int w, int h, Renderer host)
	{
		return null;
	}

	public double[] getPoint(int px, int py)
	{
		return null;
	}

	public void setFontName(String fontName)
	{
		
	}

	public void setTitle(String title)
	{
		
	}

	public void setStyle(String style)
	{
		
	}

	public void setSource(String text)
	{
		
	}

	public void drawPolyline(double[] list)
	{
		
	}

	public void drawPoint(double xVal, double yVal, double zVal)
	{
		
	}

	public void setSuffix(String itemData)
	{
		
	}

	public void setPrefix(String itemData)
	{
		
	}

	public void drawChar(int row, char label)
	{
		
	}

	public void setColor(Color color)
	{
		
	}

	public void drawRect(double x1, double y1, double x2, double y2)
	{
		
	}

	public void setLineWidth(float w)
	{
		
	}

	public void begin()
	{
		
	}

	public void end()
	{
		
	}

	public void drawText(float px, float py, String text, int fontSize, int fontId, boolean bold, Color textColor, double maxWidth)
	{
		
	}

	public void drawMarker(int index, double frameNo, double yValue, double zValue)
	{
		
	}

	public void drawBox(double xstart, double ystart, double zstart, double width, double height, double depth)
	{
		
	}

	public void fillRect(int x1, int y1, int x2, int y2)
	{
		
	}

	public void setText(String text)
	{
		
	}

	public String getKind()
	{
		// A fixed kind string, so any caller that branches on getKind treats this surface as
		// "Text".
		return "Text";
	}

	/**
	 * None of the arguments are read, so null plotter, style or model values pass without error
	 * here and in the other empty methods.
	 */
	public void drawScene(Plotter p, LabelStyle card, TimeWallModel model, float scale, int flags, boolean collapsed)
	{
		
	}

	/* (non-Javadoc)
	 * @see com.taltarix.jogl.DrawingSurface#drawLabel(com.taltarix.ivgl.Plotter, double, double, java.lang.String, float[], float[])
	 */
	public void drawLabel(Plotter p, double screenX, double screenY, String text, float[] textColor, float[] edgeColor)
	{
		
	}

	/* (non-Javadoc)
	 * @see com.taltarix.jogl.DrawingSurface#getFontId(java.lang.String)
	 */
	public int getFontId(String fontName)
	{
		// -1 means no font.
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.taltarix.jogl.DrawingSurface#setAttribute(java.lang.String, boolean)
	 */
	public void setAttribute(String name, boolean state)
	{
		
	}

	public TextureImage loadImage(String path, String base)
	{
		// No file is opened or read, whatever path and base are given.
		return null;
	}
}
