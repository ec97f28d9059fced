/*
 * Read-only accessors describing a label's look: text, color, font, spacing, margin, rotation,
 * opacity and visibility.
 */
package com.taltarix.jogl;

import java.awt.Color;

public interface LabelStyle
{
	double getOffset2();
	boolean isVisible2();
	double getScale2();
	String getText();
	Color getColor();
	float getLineWidth();
	double getMargin();
	boolean isItalic();
	double getRotation();
	String getFontName();
	double getLineSpacing();
	double getOpacity();
}
