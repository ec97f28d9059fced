package com.taltarix.ivgl;

import com.taltarix.jogl.JoglMode;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

class ScreenCanvas {

    // Screen graphics context
    private Graphics2D screenGraphics;
    
    // Image buffer graphics context
    private Graphics2D offscreenGraphics;
    
    // Image buffer
    private Image offscreenImage;
    
    // Which graphics context we're currently drawing in
    private Graphics2D graphics;
    
    // True if we're drawing to the offscreen buffer (default)
    private boolean buffered = true;
    
    private Point lastPoint = new Point();
    
    private int textX;
    private int textY;
    
    // Second color of the gradient used for polygon fills; null for solid fills
    private Color fillGradient = null; 
    
    // Rectangles defining the canvas size
    private Rectangle bounds;
    private Rectangle dirtyBounds;
    
    private VectorFont vectorFont = new VectorFont();
    private Color2 textColor = new Color2();
	private Color color = Color.black;
    
    // Reusable arrays for poly-fills/polylines
    private int[] xPoints = new int[100];
    private int[] yPoints = new int[100];
    
    private Container container;
    
//--- Constructor

    ScreenCanvas(Container container) {
        this.container = container;
    }

//--- Package methods

    void lineTo(Point p) {
        // p itself is flipped, while moveTo flips only its own copy.
        flipY(p);
        if (! JoglMode.isEnabled()) graphics.drawLine(lastPoint.x, lastPoint.y, p.x, p.y);
        lastPoint.x = p.x;
        lastPoint.y = p.y;
    }

    void moveTo(Point p) {
        lastPoint.x = p.x;
        lastPoint.y = p.y;
        flipY(lastPoint);
    }
    
    boolean drawPolyline(Point[] points, int n) {
        // n must not exceed 100 or the length of points. As in fillPolygon, the caller's points are
        // flipped in place.
        for (int i = 0; i < n; i++) {
            flipY(points[i]);
            xPoints[i] = points[i].x;
            yPoints[i] = points[i].y;
        }
        if (! JoglMode.isEnabled()) graphics.drawPolyline(xPoints, yPoints, n);
        return true;
    }

    boolean fillPolygon(Point[] points, int n, String markerName) {    	        
        // build up arrays
        for (int i = 0; i < n; i++) {
            // The caller's points are flipped in place, so passing the same array twice flips them
            // back.
            flipY(points[i]);
            xPoints[i] = points[i].x;
            yPoints[i] = points[i].y;
        }
        if (! JoglMode.isEnabled()) {
            Color paintColor = graphics.getColor();
            if ( (fillGradient != null) && (graphics instanceof Graphics2D) ) {  // apply a gradient
                int y1 = yPoints[0];
                int y2 = findFarthestY(yPoints, n);
                // The first vertex's y and the farthest y span the gradient. For "drawFloor" the
                // fill color sits at the larger y and the gradient color at the smaller one;
                // otherwise the order is reversed. markerName must be non-null whenever a gradient
                // is set.
                if ( (markerName.equals("drawFloor") && y1 < y2 )
                     || (!markerName.equals("drawFloor") && y1 > y2 ) ) {
                    int temp = y1;
                    y1 = y2;
                    y2 = temp;
                }
                GradientPaint gradient = new GradientPaint(xPoints[0], y1, paintColor, xPoints[0], y2, fillGradient, false);
                (graphics).setPaint(gradient);
            } else	graphics.setColor(paintColor);
            graphics.fillPolygon(xPoints, yPoints, n);
        }
        return true;
    }
    
    /**
     * Returns the y value farthest from ys[0], not its position, and ties keep the earlier
     * value. n must be at least 1.
     */
    private int findFarthestY(int[] ys, int n) {
        int farthest = ys[0];
        for (int i=1; i<n; i++) {
            if (Math.abs(ys[0] - ys[i]) > Math.abs(ys[0] - farthest)) farthest = ys[i];
        }
        return farthest;
    }
    
    /**
     * Draws the string only if its guessed width fits at the given scale.
     * @param xform Passed on for vector drawing.
     * @param inString The string to draw.
     * @param currentXfomScale The current scale; nothing is drawn if it is not positive.
     * @param fixedWidth If False, the string is drawn with the vector font.
     * @param PenYDown If True, the string starts at the text position; otherwise it ends there.
     */
    void drawTextIfFits(com.taltarix.ivgl.Plotter xform, String inString, double currentXfomScale, boolean fixedWidth, boolean PenYDown) {

		// Nothing is drawn for null or empty text or for a scale that is zero or negative.
		if ( (inString == null) || inString.equals("") || (currentXfomScale <= 0) || (inString.length()==0) ) return;
		
		// Okay, we're going to guess string width -- in user units
		double ourGuess = currentXfomScale * 2.0 / 100.0 * (10 * inString.length());
		// The string length cancels out, so realWidth is always 1.4 times the scale, and the test
		// passes when 10 times the length is below that. For example, at scale 100, strings of up
		// to 13 characters are drawn and longer ones are not.
		double realWidth = ourGuess * (7. / inString.length());
		
		if ((10 * inString.length()) < realWidth) drawText(xform, inString, fixedWidth, PenYDown);
    }

    void drawText(com.taltarix.ivgl.Plotter xform, String text, boolean fixedWidth, boolean PenYDown) {
		if (!fixedWidth) {
			vectorFont.drawString(xform, text, textColor);
		}
		else {
			if (PenYDown) {
				graphics.drawString(text, textX, textY);
			}
			else { // right-align the string so that it ends at textX
				FontMetrics fontInfo = graphics.getFontMetrics();
				double actualWidth = fontInfo.getStringBounds(text, graphics).getWidth();
				graphics.drawString(text, textX - (int)actualWidth, textY);
			}
		}
    }

    void setBuffered(boolean set) {
        // Takes effect only at the next selectGraphics or createBackBuffer.
        buffered = set;
    }

    void setAutoRepaint(boolean set) { }

    void setColor(Color color) {
		// While graphics is null the color is not remembered either.
		if ( (graphics != null) && (color.getRGB() != this.color.getRGB()) ) {
			try {
				if (! JoglMode.isEnabled()) graphics.setColor(color);
			} catch(NullPointerException npe) { System.out.println(npe.getMessage()); }
			// Color(int) ignores alpha, so the stored copy is always opaque.
			this.color = new Color(color.getRGB());
		}
    }

    /**
    * @param fillGradientColor Second color of the gradient for polygon fills, or null for solid fills.
    */
    void setFillGradient(Color fillGradientColor ) {
		this.fillGradient = fillGradientColor;
    }
    
    void setTextPosition(Point p) {
		flipY(p);
		
		textX = p.x;
		textY = p.y; 
    }

    void setScale(double scale) {
    	if (vectorFont != null) vectorFont.setScale(scale);
    }
    
    void setSize(Rectangle rect) {
		bounds = new Rectangle(0, 0, rect.width, rect.height);
		dirtyBounds = new Rectangle(0, 0, rect.width, rect.height);
	}

    void setGraphics(Graphics2D g) {
		this.screenGraphics = g;
	
		// In buffered mode drawing stays on the offscreen image until selectGraphics runs.
		if (! buffered) {
			graphics = screenGraphics;
			graphics.setColor(color);
		}
    }

    void createBackBuffer() {
		if (JoglMode.isEnabled()) return;

		// Releases the old image and its context before they are replaced.
		if (offscreenImage != null) offscreenImage.flush();
		if (offscreenGraphics != null) offscreenGraphics.dispose();

			// At least 1x1, so a zero-sized canvas still gets an image.
			offscreenImage = container.createImage(Math.max(1, bounds.width), Math.max(1, bounds.height));
			// A container that is not displayable makes no image, e.g. a panel painted into an image.
			if (offscreenImage == null) offscreenImage = new java.awt.image.BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height), java.awt.image.BufferedImage.TYPE_INT_RGB);
			offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();
			offscreenGraphics.setColor(color);
			if (buffered) offscreenGraphics.clearRect(dirtyBounds.x, dirtyBounds.y, dirtyBounds.width, dirtyBounds.height);
			else offscreenGraphics.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
			// Points drawing at the new buffer, since the old context was disposed.
			selectGraphics();
    }

    void setTextColor(double red, double green, double blue) {
		textColor.red = red;
		textColor.green = green;
		textColor.blue = blue;
    }

    void setFont(Font font) {
        graphics.setFont(font);
    }

    void flushBuffer() {
        if (buffered && ! JoglMode.isEnabled()) screenGraphics.drawImage(offscreenImage, bounds.x, bounds.y, container);
    }

    void selectGraphics() {
		if (buffered) this.graphics = offscreenGraphics;
		else this.graphics = screenGraphics;
    }

    Graphics2D getGraphics() {
        return this.graphics;
    }

//--- Protected methods

    protected void flipY(Point p) {
        // Needs setSize first. For example, with height 400, y 100 becomes 300.
        p.y = bounds.height - p.y;
    }
    
} // class
