/*
 * Checks that drawPolyline flips y the same way lineTo does. A red line and then a green polyline
 * over the same points go into a 10 by 10 image, and the pixel read back must be green.
 */
package com.taltarix.ivgl;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

public class ScreenCanvasTest {

	@Test
	public void polylineIsFlippedLikeLines() {
		BufferedImage screen = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		ScreenCanvas c = new ScreenCanvas(new JPanel());
		c.setSize(new Rectangle(10, 10));
		c.setGraphics(screen.createGraphics());
		c.createBackBuffer();
		c.setColor(Color.red);
		c.moveTo(new Point(0, 2));
		c.lineTo(new Point(9, 2));
		c.setColor(Color.green);
		c.drawPolyline(new Point[] {new Point(0, 2), new Point(9, 2)}, 2);
		// Pixels are read only after this call, once both draws are done.
		c.flushBuffer();
		// Both land on row 10 - 2 = 8, the polyline over the line.
		assertEquals(Color.green.getRGB(), screen.getRGB(5, 8));
	}
}
