/*
 * Draws the room backdrop for a render pass: a wall quad widened 1000 units past each side, and a
 * floor laid flat at the back depth. Room extents come from the inherited offset, with x as width,
 * y as wall height and z as floor depth. With GL active the floor is a gradient quad with thirty
 * fading lines; otherwise it is a flat fill with a 96-unit grid. The setters copy wall and floor
 * colors into fixed arrays.
 */
package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.GLSupport;
import java.awt.Color;

public class Room extends RenderPass {
	
	protected short[] wallColors = new short[3];
	protected short[] ceilingColors = new short[3];
	protected short[] lineColors = new short[3];
	protected short[] gridColors = new short[3];
	private double [] ambientLight = new double[]{ 0.3,0.3,0.3 };
	private double [] diffuseLight = new double[]{ 0.4,0.4,0.4 };
	private float [] wallColor = new float[]{ 0.1f, 0.05f, 0.7f };
	private float [] floorColor = new float[]{ 0.1f, 0.05f, 0.7f };

	public Room(Plotter plotter, FrameTimer frameInfo) {
		super(plotter);
		setName("IVRoom");
		children2.add(this);
		update(frameInfo);
	}
	
	/**
	 * Copies the first three entries; a null array is ignored and the current color is kept.
	 */
	public void setWallColor(float[] color){
		if(color != null){
			wallColor[0] = color[0];
			wallColor[1] = color[1];
			wallColor[2] = color[2];
		}
	}

	public void setFloorColor(float[] color){
		if(color != null){
			floorColor[0] = color[0];
			floorColor[1] = color[1];
			floorColor[2] = color[2];
		}
	}

	public void renderSelf(Plotter p, int pass) {
		double left = 0;
		double right = offset.getX();
		double bottom = 0;
		double top = offset.getY();
		double front = 0;
		double back = offset.getZ();

		// Passes 7, 1 and 3 draw nothing; every other pass draws both wall and floor.
		if (pass == 7) {
			return;
		}

		if ((pass == 1) || (pass == 3)) {
			return;
		}

		drawWallShaded(left-1000, right+1000, bottom, top, wallColor);
		// The push/pop pair keeps the floor's translate and rotate from affecting later drawing.
		p.pushMatrix("floor");
		p.translate(0, 0, back);
		p.rotate(-900, 'x');
		if (GLSupport.isActive()) {
			// The GL floor extends 1000 units toward the viewer past front.
			drawFloorShaded(left, right, front+1000, back, floorColor);
		} else {
			drawFloor(left, right, front, back, new double[]{ floorColor[0], floorColor[1], floorColor[2] }, diffuseLight, ambientLight, ambientLight, ambientLight);
		}
		p.popMatrix("floor");
	}
	
	// wall quad shaded from the top edge down to the base color
	private void drawWall(double left, double right, double bottom, double top, double[] baseColor, double shading[], double shading2[], double shading3[]) {
		// Top vertices take shading and bottom vertices take baseColor, so with drawWallShaded's
		// arguments the top is the plain color and the bottom is the lightened one. The fill color
		// is baseColor scaled to 0..255 and truncated.
		double[] pt = new double[2];
		java.awt.Color color = new java.awt.Color((int)(baseColor[0] * 255), (int)(baseColor[1] * 255), (int)(baseColor[2] * 255));
		context.setFillColor(color);
		context.beginPolygon("drawWall");

		pt[0] = left; pt[1] = top;
		context.setColor(shading);
		context.vertex(pt);
		pt[0] = right; pt[1] = top;
		context.setColor(shading);
		context.vertex(pt);
		pt[0] = right; pt[1] = bottom;
		context.setColor(baseColor);
		context.vertex(pt);
		context.setColor(baseColor);
		pt[0] = left; pt[1] = bottom;
		context.vertex(pt);
		context.setColor(shading);
		context.endPolygon("drawWall", true);
		context.setFillColor(null);
	}

	void drawWallShaded(double left, double right, double bottom, double top, float[] color) {
		double[] base = new double[3];
		base[0] = color[0];
		base[1] = color[1];
		base[2] = color[2];

		double[] top1 = new double[3];
		// Moves each channel 60% of the way to 1.0, so the default 0.1, 0.05, 0.7 becomes about
		// 0.64, 0.62, 0.88.
		double alpha = 0.6;
		top1[0] = base[0] + (1 - base[0]) * alpha;
		top1[1] = base[1] + (1 - base[1]) * alpha;
		top1[2] = base[2] + (1 - base[2]) * alpha;

		drawWall(left, right, bottom, top, top1, base, base, top1);
	}

	public void drawGrid(double left, double right, double bottom, double top, double color[], int grid, int ptrn) {
		double[] pt = new double[2];
		// Line counts are truncated: width 500 with grid 96 gives 5 lines at offsets 0 through 384
		// and none at the right edge, where the outline supplies it.
		short vcols = (short)((right - left) / grid);
		short hcols = (short)((top - bottom) / grid);
		double vx = left;
		double vy = bottom;

		context.setColor(color);
		context.beginLine();
		pt[0] = left; pt[1] = bottom;
		context.vertex(pt);
		pt[0] = left; pt[1] = top;
		context.vertex(pt);
		pt[0] = right; pt[1] = top;
		context.vertex(pt);
		pt[0] = right; pt[1] = bottom;
		context.vertex(pt);
		context.endLine();

		// ptrn 1 draws vertical lines, 0 horizontal lines and 2 both; 4 draws the diagonals plus
		// the center lines; any other value leaves only the outline.
		if ((ptrn == 1) || (ptrn == 2)) {
			for (int i=0; i<vcols; i++) {
				context.beginLine();
				pt[0] = vx; pt[1] = bottom;
				context.vertex(pt);
				pt[0] = vx; pt[1] = top;
				context.vertex(pt);
				context.endLine();
				vx += grid;
			}
		}

		if ((ptrn == 0) || (ptrn == 2)) {
			for (int i=0; i<hcols; i++) {
				context.beginLine();
				pt[0] = left; pt[1] = vy;
				context.vertex(pt);
				pt[0] = right; pt[1] = vy;
				context.vertex(pt);
				context.endLine();
				vy += grid;				
			}
		}

		if (ptrn == 4) {
			double hmid = left + (right - left) / 2;
			double vmid = bottom + (top - bottom) / 2;
			context.beginLine();
			pt[0] = left; pt[1] = bottom;
			context.vertex(pt);
			pt[0] = right; pt[1] = top;
			context.vertex(pt);
			context.endLine();

			context.beginLine();
			pt[0] = left; pt[1] = top;
			context.vertex(pt);
			pt[0] = right; pt[1] = bottom;
			context.vertex(pt);
			context.endLine();

			context.beginLine();
			pt[0] = left; pt[1] = vmid;
			context.vertex(pt);
			pt[0] = right; pt[1] = vmid;
			context.vertex(pt);
			context.endLine();

			context.beginLine();
			pt[0] = hmid; pt[1] = bottom;
			context.vertex(pt);
			pt[0] = hmid; pt[1] = top;
			context.vertex(pt);
			context.endLine();
		}			
	}

	private void drawFloor(double left, double right, double front, double back, double base[], double baseColor[], double backdropColor[], double gridColor1[], double gridColor2[]) {
		double[] pt = new double[2];
		double[] rgba = new double[3];
		rgba[0] = base[0];
		rgba[1] = base[1];
		rgba[2] = base[2];

		// The fill is half the base color in 0..255: channel 0.7 gives 0.35 × 255 = 89.25,
		// truncated to 89.
		rgba[0] = ((rgba[0] / 2) * 255);
		rgba[1] = ((rgba[1] / 2) * 255);
		rgba[2] = ((rgba[2] / 2) * 255);

		java.awt.Color clr = new java.awt.Color((int)rgba[0], (int)rgba[1], (int)rgba[2]);
		context.setFillColor(clr);
		context.beginPolygon("drawFloor");
		context.setColor(base);

		pt[0] = left; pt[1] = front;
		context.vertex(pt);
		pt[0] = right; pt[1] = front;
		context.vertex(pt);

		pt[0] = right; pt[1] = back;
		context.vertex(pt);
		pt[0] = left; pt[1] = back;
		context.vertex(pt);
		context.endPolygon("drawFloor", false);

		context.setFillColor(null);
		// The grid uses baseColor, which renderSelf passes as the diffuse light gray, and draws
		// vertical lines only, every 96 units.
		drawGrid(left, right, front, back, baseColor, 96, 1);
	}

	public void drawFloorShaded(double left, double right, double front, double back, float[] color) {
		double[] base = new double[3];
		base[0] = color[0];
		base[1] = color[1];
		base[2] = color[2];

		double[] black = new double[3];
		black[0] = black[1] = black[2] = 0;

		// The front corners get base and both back corners get black, so the floor darkens toward
		// the back.
		drawFloorPattern(left, right, front, back, base, black, black, base);
	}

	public void drawFloorPattern(double left, double right, double front, double back, double base[], double baseColor[], double paintColor[], double backdropColor[]) {
		double[] pt = new double[2];

		context.beginPolygon("drawFloor");
		context.setColor(base);

		pt[0] = left; pt[1] = front;
		context.vertex(pt);
		pt[0] = right; 
		context.setColor(backdropColor);
		context.vertex(pt);

		pt[1] = back;
		context.setColor(paintColor);
		context.vertex(pt);
		context.setColor(baseColor);
		pt[0] = left; 
		context.vertex(pt);
		context.endPolygon("drawFloor", false);

		int vcols = 30;
		double vx = left;
		int grid = 100;
		double[] backdropColor2 = new double[]{ base[0] * 0.8, base[1] * 0.8, base[2] * 0.8 };
		for (int i=0; i<vcols; i++) {
			context.beginLine();
			pt[0] = vx; pt[1] = front;
			context.setColor(backdropColor2);
			context.vertex(pt);
			pt[0] = vx; pt[1] = back-100;
			context.setColor(new double[]{0.0, 0.0, 0.0});
			context.vertex(pt);
			context.endLine();
			vx += grid;

		}
	}
}
