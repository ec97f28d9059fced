/*
 * Holds a camera (eye, center and an up index) together with projection settings and viewport
 * rectangles, and pushes them to the Plotter through apply and applyBounds. The view given at
 * construction is kept in savedEye and savedCenter for restore and saveView. pick renders the
 * Renderer's current RenderPass in pick mode and lets it choose the hit node. isFacing compares a
 * node's vector with the view direction against an angle taken from zoom.
 */
package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.matrix.Matrix4;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.Scale;
import com.taltarix.misc.Tally;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class Viewport {

	public Vector4 eye = new Vector4();
	public Vector4 center = new Vector4();
	public Vector4 savedEye = new Vector4();
	public Vector4 savedCenter = new Vector4();
	public int mode;
	public int viewIndex;
	public int defaultIndex;
	public double fovY;
	public double fovX;
	public double aspect;
	public Rectangle viewport = new Rectangle();
	public Rectangle clipRect = new Rectangle();
	public double radius;
	public double scale;
	public double offset;
	public double tiltAngle;
	public double zoom;
	
	private Plotter context;
	private Vector listeners;

	private Vector4 tmpView = new Vector4();
	private Vector4 zeroMatrixA = new Vector4(0.0, 0.0, 0.0, 0.0);
	private Vector4 zeroMatrixB = new Vector4(0.0, 0.0, 0.0, 0.0);
	private Vector4 zeroMatrixC = new Vector4(0.0, 0.0, 0.0, 0.0);
	private Vector4 viewMatrix = new Vector4();
	private Matrix4 rotation = new Matrix4();
	private Matrix4 projection = new Matrix4();
	private Vector4 tmpModel = new Vector4();
	private Vector4 tmpPoint = new Vector4();
	private Vector4 tmpCenter = new Vector4();
	private Vector4 tmpDiff = new Vector4();

	/**
	 * The rectangles are kept by reference. tiltAngle is 900 plus atan(y/z) of center minus eye in
	 * tenths of a degree: equal y and z give 45°, so 450 and a tiltAngle of 1350. radius is the
	 * distance from eye to center.
	 */
	public Viewport(Plotter context, int mode,
			double fovY, double fovX, double aspect, int i,
			Vector4 eye, Vector4 center, Rectangle viewport,
			Rectangle clipRect) {
		super();
		this.context = context;
		this.mode = mode;
		this.fovY = fovY;
		this.fovX = fovX;
		this.aspect = aspect;
		viewIndex = i;
		defaultIndex = i;
		this.eye.set(eye);
		this.center.set(center);
		savedEye.set(eye);
		savedCenter.set(center);
		this.viewport = viewport;
		this.clipRect = clipRect;
		scale = 1800;
		offset = 0;
		zoom = 50;
		Vector4 initialDiff = this.center.minus(this.eye);
		tiltAngle = 900
				+ (int) ((180 * 10 * Math.atan(initialDiff.getY() / initialDiff.getZ()) / Math.PI));
		radius = initialDiff.length();

		listeners = new Vector();
	}

	/**
	 * The projection goes first and then lookAt, with viewIndex as the last argument.
	 */
	public void apply() {
		context.setProjection(mode, aspect, fovY,
				fovX);
		context.lookAt(eye.getX(), eye.getY(),
				eye.getZ(), center.getX(), center.getY(),
				center.getZ(), viewIndex);
	}

	/**
	 * After applying the new view, each SceneNode in listeners is refreshed fully; a null element
	 * would end that walk early.
	 */
	public void setView(Vector4 eye, Vector4 center, int up) {
		SceneNode currentNode = null;

		this.eye.set(eye);
		this.center.set(center);
		this.viewIndex = up;
		apply();

		Enumeration iter = listeners.elements();
		if (iter.hasMoreElements())
			currentNode = (SceneNode) iter.nextElement();
		while (null != currentNode) {
			currentNode.refresh(false);
			if (iter.hasMoreElements())
				currentNode = (SceneNode) iter.nextElement();
			else
				currentNode = null;
		}
	}

	public void getView(Vector4 eye, Vector4 center) {
		eye.set(this.eye);
		center.set(this.center);
	}

	/**
	 * Only fields change here; the plotter sees the restored view at the next apply, and zoom
	 * keeps its value.
	 */
	public void restore() {
		// tiltAngle and radius follow the saved view that the reset brings back, as in the
		// constructor.
		tmpDiff.set(this.savedCenter.minus(savedEye));

		eye.set(this.savedEye);
		center.set(this.savedCenter);
		this.viewIndex = this.defaultIndex;
		this.scale = 1800;
		this.offset = 0;
		tiltAngle = 900
				+ (int) ((180 * 10 * Math.atan(tmpDiff.getY()
						/ tmpDiff.getZ()) / Math.PI));
		radius = tmpDiff.length();
	}

	/**
	 * Copies the reset location into the given vectors
	 */
	public void saveView(Vector4 eye, Vector4 center) {
		eye.set(this.savedEye);
		center.set(this.savedCenter);
	}

	public void setBounds(Rectangle inClip, Rectangle inViewport) {
		clipRect = inClip;
		viewport = inViewport;
		aspect = (double) (viewport.width - viewport.x)
				/ (viewport.height - viewport.y);

		aspect = 1.6;
		context.setViewport(viewport.x, viewport.width,
				viewport.y, viewport.height);
	}

	/**
	 * The argument order is x, width, y, height.
	 */
	public void applyBounds() {
		context.setViewport(viewport.x, viewport.width,
				viewport.y, viewport.height);
	}

	/**
	 * Renders in pick mode (flag 7) over a 1×1 region into a 1024-int buffer, then lets the root's
	 * pickHit choose among the hits returned by endPick. Returns null when there is no RenderPass
	 * or no hit.
	 */
	public SceneNode pick(Tally event) {
		int[] pickData = new int[1024];
		SceneNode selected = null;
		int maxHits;

		RenderPass root = context.getRenderer().getStack();
		if (null == root)
			return null;

		context.setPickRegion(1, 1);
		context.setSelectBuffer(pickData, pickData.length);
		context.beginPick();
		context.setProjection(mode, aspect, fovY, fovX);
		context.lookAt(eye.getX(), eye.getY(),
				eye.getZ(), center.getX(), center.getY(),
				center.getZ(), viewIndex);
		root.render(context, 7);
		maxHits = context.endPick(pickData);
		if (0 < maxHits) {
			Scale maxZ = new Scale();
			selected = root.pickHit(pickData, maxHits, maxZ);
			// The cast applies before the division, so event.z is the negated integer part: a
			// factor of 12.7 gives -12.
			event.z = (int) maxZ.factor / -1;
		}
		if (null != selected)
			if (selected.isPickable())
				selected = null;
		return selected;
	}

	/**
	 * Builds a matrix from the projection field and lookAt inside a push and pop, turns the view
	 * direction into that space and normalizes it, then tests the absolute dot product with the
	 * node's view vector, so a node facing away also counts. With zoom at 50, a |dot| of 0.7
	 * passes against cos 50° ≈ 0.643.
	 */
	public boolean isFacing(SceneNode sceneNode) {
		double angle;

		tmpModel.set(sceneNode.getViewMatrix());
		tmpView.set(center.minus(eye));

		context.pushMatrix();
		context.setMatrixMode(2);
		context.loadMatrix(projection);
		context.lookAt(eye.getX(), eye.getY(),
				eye.getZ(), center.getX(), center.getY(),
				center.getZ(), viewIndex);
		rotation.set(context.getMatrix());
		context.popMatrix();
		tmpView.set(rotation.transformDirection(tmpView));
		tmpPoint.set(tmpView.normalized());
		angle = Math.abs(tmpModel.dot(tmpPoint));
		if (angle >= Math.cos(context.toRadians(zoom))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unit vector from eye toward center.
	 */
	public Vector4 getViewMatrix() {
		tmpCenter = center.minus(eye);
		return tmpCenter.divide(tmpCenter.length());
	}

	/**
	 * Negates eye.difference(x, y, z) and scales it to unit length, reusing the tmpCenter buffer.
	 */
	public Vector4 transform(double x, double y, double z) {
		tmpCenter.set(eye.difference(x, y, z));
		tmpCenter.negate();
		return tmpCenter.divide(tmpCenter.length());
	}

}
