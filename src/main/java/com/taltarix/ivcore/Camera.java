/*
 * Drives a Viewport toward target model and view vectors: onScale blends the current vectors
 * toward the delta vectors by a fraction and hands the blend to the viewport.
 */
package com.taltarix.ivcore;

import com.taltarix.matrix.Vector4;

public class Camera implements ViewListener {
	public Viewport target;
	public Vector4 modelMatrix = new Vector4();
	public Vector4 modelDelta = new Vector4();
	public Vector4 viewMatrix = new Vector4();
	public Vector4 viewDelta = new Vector4();
	private Vector4 modelScratch = new Vector4();
	private Vector4 viewScratch = new Vector4();

	public Camera() {}

	public Camera(Viewport target) {
		this.target = target;
		this.target.getView(modelMatrix, viewMatrix);
		this.target.saveView(modelDelta, viewDelta);
	}

	public void setModel(Vector4 modelDelta) {
		this.modelDelta.set(modelDelta);
	}

	public void setView(Vector4 viewDelta) {
		this.viewDelta.set(viewDelta);
	}

	/**
	 * With component-wise arithmetic, amount 0 sends the current vectors and 1 sends the deltas;
	 * model x 2, delta x 6 and amount 0.25 give 3. The target must be set first, since the
	 * no-argument constructor leaves it null.
	 */
	public void onScale(double amount) {
		// interpolate from the current values toward the deltas by amount
		modelScratch.set(modelMatrix.plus(modelDelta.minus(modelMatrix).scale(amount)));
		viewScratch.set(viewMatrix.plus(viewDelta.minus(viewMatrix).scale(amount)));
		target.setView(modelScratch, viewScratch, 0);
	}

	public void onLayoutChanged(Renderer target) {}
}
