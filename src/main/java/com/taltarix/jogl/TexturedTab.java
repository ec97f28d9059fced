/*
 * Draws a flat textured quad at a fixed depth in GL immediate mode, with an optional arrow off its
 * left side and an optional outline. The constructor widens the content by the margin on every
 * side, and draw trims margins per mode: MODE_LEFT and MODE_RIGHT drop one side's margin,
 * MODE_BOTH drops both, and the texture's u range is cut to uvScale at the matching end. Colors,
 * depth, mode, texture id and the arrow flag are held as state and read on the next draw.
 */
package com.taltarix.jogl;

import java.awt.Color;

import net.java.games.jogl.GL;

public class TexturedTab
{
	public static final int MODE_NONE = 0;
	public static final int MODE_LEFT = 1;
	public static final int MODE_RIGHT = 2;
	public static final int MODE_BOTH = 3;
	
	private int mode;
	private float margin;
	private float originX;
	private float originY;
	private float contentWidth;
	private float height;
	private float uvScale = 1;
	private boolean showArrow = false;
	private int textureId = -1;
	private float color[] = new float[3];
	private float[] edgeColor = null;
	/**
	 * Stays black unless setArrowColor is called.
	 */
	private float arrowColor[] = new float[3];
	private float depth;
	
	public TexturedTab(float width, float height, float uvScale, float margin)
	{
		this.uvScale = uvScale;
		this.margin = margin;
		originX = -margin;
		// Width is scaled by uvScale and a margin added on each side: width 2, uvScale 0.5 and
		// margin 0.1 give contentWidth 1.2 starting at x -0.1.
		contentWidth = width*uvScale+2*margin;
		originY = -margin;
		this.height = height + 2*margin;
	}
	
	public void setDepth(float depth)
	{
		this.depth = depth;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setTextureId(int textureId)
	{
		this.textureId = textureId;
	}

	/**
	 * Sets the showArrow.
	 * @param showArrow The showArrow to set
	 */
	public void setShowArrow(boolean showArrow)
	{
		this.showArrow = showArrow;
	}
	
	public void setColor(float[] fsRGB)
	{
		color[0] = fsRGB[0];
		color[1] = fsRGB[1];
		color[2] = fsRGB[2];
	}

	public void setColor(Color color)
	{
		this.color[0] = color.getRed()/255.0f;
		this.color[1] = color.getGreen()/255.0f;
		this.color[2] = color.getBlue()/255.0f;
	}

	public void draw(GL gl)
	{
		float x1;
		float x2 = 0.0f;
		float y1 = 0.0f;
		float y2 = 0.0f;
		float u1 = 0.0f;
		float u2 = 1.0f;
		float v1 = 1.0f;
		float v2 = 0.0f;
		float x3;
		float y3;
		float x4;
		float y4;
		float y5;
		float margin2 = 0.0f;
		float xb = 0.0f;
		
		if (mode == MODE_RIGHT) {
			margin2 = -margin;
			u2 = uvScale;
		}

		if (mode == MODE_LEFT) {
			margin2 = -margin;
			xb = margin;
			u1 = 1-uvScale;
		}

		if (mode == MODE_BOTH) {
			margin2 = -2*margin;
			xb = margin;
			u1 = 1-uvScale;
		}
		
		// With the numbers above, MODE_NONE spans x -0.1 to 1.1, MODE_RIGHT -0.1 to 1.0, MODE_LEFT
		// 0.0 to 1.1 and MODE_BOTH 0.0 to 1.0.
		x1 = originX + xb;
		y1 = originY;
		x2 = originX + xb + contentWidth + margin2;
		y2 = y1;
		x3 = x2;
		y3 = originY + height;
		x4 = x1;
		y4 = y3;
		
		
		// A negative id skips binding, and texture 0 is bound after the quad either way, so the
		// tab never leaves its texture bound.
		if (textureId >= 0) {
			gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		}
		gl.glBegin(GL.GL_QUADS);
		gl.glColor3fv(color);
		gl.glTexCoord2f(u1, 0.0f);
		gl.glVertex3f(x1, y1, depth);
		gl.glTexCoord2f(u2, 0.0f);
		gl.glVertex3f(x2, y2, depth);
		gl.glTexCoord2f(u2, 1.0f);
		gl.glVertex3f(x3, y3, depth);
		gl.glTexCoord2f(u1, 1.0f);
		gl.glVertex3f(x4, y4, depth);
		gl.glEnd();
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

		// draw the arrow
		if (showArrow && mode != MODE_LEFT && mode != MODE_BOTH) {
			// Half the tab height; the arrow's tip sits this far left of the left edge, at
			// mid-height.
			y5 = (y4 - y1) / 2;
			gl.glBegin(GL.GL_TRIANGLES);
			gl.glColor3fv(arrowColor);
			gl.glVertex3f(x1 - .02f, y1, depth);
			gl.glVertex3f(x4 - .02f, y4, depth);
			gl.glVertex3f(x1 - y5, y1 + y5, depth);
			gl.glEnd();
		}

		if (edgeColor != null) {
			// edge
			gl.glColor3fv(edgeColor);
			// GL_LINES joins vertices in pairs, so the first four give the bottom and top edges;
			// the left side is added for MODE_RIGHT, the right side for MODE_LEFT, both for
			// MODE_NONE and neither for MODE_BOTH.
			gl.glBegin(GL.GL_LINES);
			gl.glVertex4f(x1, y1, depth, 1.0f);
			gl.glVertex4f(x2, y2, depth, 1.0f);
			gl.glVertex4f(x3, y3, depth, 1.0f);
			gl.glVertex4f(x4, y4, depth, 1.0f);
			if (mode == MODE_RIGHT) {
				gl.glVertex4f(x4, y4, depth, 1.0f);
				gl.glVertex4f(x1, y1, depth, 1.0f);
			} else if (mode == MODE_LEFT) {
				gl.glVertex4f(x2, y2, depth, 1.0f);
				gl.glVertex4f(x3, y3, depth, 1.0f);
			} else if (mode == MODE_NONE) {
				gl.glVertex4f(x4, y4, depth, 1.0f);
				gl.glVertex4f(x1, y1, depth, 1.0f);
				gl.glVertex4f(x2, y2, depth, 1.0f);
				gl.glVertex4f(x3, y3, depth, 1.0f);
			}
			gl.glEnd();
		}
	}

	public void setOutlineColor(float[] fsRGB)
	{
		// The array is kept by reference, so later changes to it show in the next draw; null turns
		// the outline off.
		edgeColor = fsRGB;
	}

	public void setArrowColor(Color color)
	{
		arrowColor[0] = color.getRed()/255.0f;
		arrowColor[1] = color.getGreen()/255.0f;
		arrowColor[2] = color.getBlue()/255.0f;
	}
}
