/*
 * Holds at most one pending tooltip, an anchor point and text, set by show and cleared by hide or
 * by the next draw that renders it. draw uses JoglRenderer when that renderer is active and
 * otherwise the plotter's AWT Graphics, taking colors from TooltipController. Logging goes to
 * standard output only when debug is set.
 */
package com.taltarix.timewall;

import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.JoglRenderer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/* A utility for drawing a tooltip when appropriate. */
class TooltipPainter
{
	private static final Font font = new Font("Sans-Serif", Font.PLAIN, 12);
	private boolean pending = false;
	private int anchorX = -1;
	private int anchorY = -1;
	private String text = null;
	private boolean debug = false;

	void draw(Plotter g, int logSequence)
	{
		if ( !pending ) return;

		if ( JoglRenderer.isActive() )
		{
			JoglRenderer.drawTooltip(g, anchorX, anchorY, text, TooltipController.highlightComponents, TooltipController.blackComponents);
		}
		else
		{
			if ( g == null )
			{
				System.out.println("ERROR: tooltipDraw: canvas null");
				return;
			}

	 		Graphics awtGraphic = g.getGraphics();

	 		awtGraphic.setFont(font);

			FontMetrics metrics = awtGraphic.getFontMetrics();
			int pixelWidth = metrics.stringWidth(text);
			// The box is a fixed 12 pixels high with its bottom at anchorY and is 3 pixels wider
			// than the text, so text 40 pixels wide gets a 43 by 12 box.
			int pixelHeight = 12;

			pixelWidth += 3;
			awtGraphic.setColor(TooltipController.highlightColor);
			awtGraphic.fillRect(anchorX, anchorY - pixelHeight, pixelWidth, pixelHeight);
			awtGraphic.setColor(TooltipController.textColor);
			awtGraphic.drawRect(anchorX, anchorY - pixelHeight, pixelWidth, pixelHeight);

			awtGraphic.setColor(Color.black);
	 		// The baseline sits 1 pixel above anchorY and 2 pixels in from the left edge, inside
	 		// the box.
	 		awtGraphic.drawString(text, anchorX + 2, anchorY - 1);
		}

		// Cleared after either drawing path, so one show gives one drawing; the early return for a
		// null canvas leaves the tooltip pending.
		pending = false;
	}

	void show(int x, int y, String s)
	{
		log("tooltipSet:" + s);

		anchorX = x;
		anchorY = y;
		text = s;
		pending = true;
	}

	void hide()
	{
		log("tooltipReset");
		pending = false;
	}

	private void log(String message)
	{
		if ( debug )
		{
			System.out.println("TooltipPainter: " + message);
		}
	}
}
