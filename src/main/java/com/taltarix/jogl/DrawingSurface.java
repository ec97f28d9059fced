/*
 * Declares the output operations a drawing backend provides: setters for color, line width, font,
 * style, title and text, and drawing calls for points, polylines, rectangles, boxes, markers,
 * characters, text, labels and whole scenes. Callers can switch the surface on or off, query its
 * kind, map a pixel back to a point, and get fonts and images from it.
 */
package com.taltarix.jogl;

import com.taltarix.ivcore.Renderer;
import com.taltarix.ivgl.Plotter;
import com.taltarix.timewall.TimeWallModel;

import java.awt.Color;
import java.awt.Component;

/**
 * Output target for drawing calls. NullDrawingSurface implements it with no-ops, so callers must
 * accept null from createComponent, getPoint and loadImage, and -1 from getFontId.
 */
public interface DrawingSurface
{
	boolean isActive();
	void setActive(boolean state);
	void reset();
	/**
	 * Returns the AWT component of the given size that shows this surface's output.
	 */
	Component createComponent(int w, int h, Renderer host);
	double[] getPoint(int px, int py);
	void setFontName(String fontName);
	void setTitle(String title);
	String getKind();
	void setText(String text);
	void setLineWidth(float w);
	void begin();
	void setStyle(String style);
	void setColor(Color color);
	void end();
	void setSource(String text);
	void drawBox(double xstart, double ystart, double zstart, double width, double height, double depth);
	void drawMarker(int index, double frameNo, double yValue, double zValue);
	void setPrefix(String itemData);
	void setSuffix(String itemData);
	void drawRect(double x1, double y1, double x2, double y2);
	void drawChar(int row, char label);
	void drawPoint(double xVal, double yVal, double zVal);
	void drawPolyline(double[] list);
	void fillRect(int x1, int y1, int x2, int y2);
	void drawText(float px, float py, String text, int fontSize, int fontId, boolean bold, Color textColor, double maxWidth);
	void drawScene(Plotter p, LabelStyle card, TimeWallModel model, float scale, int flags, boolean collapsed);
	void drawLabel(Plotter p, double screenX, double screenY, String text, float[] textColor, float[] edgeColor);
	int getFontId(String fontName);
	void setAttribute(String name, boolean state);
	/**
	 * The path is resolved against base; TextureImage.load takes the same pair.
	 */
	TextureImage loadImage(String path, String base);
}
