/*
 * Holds a node's placement (translation, three rotation values, scale and offset) and replays it
 * on a Plotter in apply, in the fixed order translate, rotate about x, y and z, scale, then a
 * mode-3 shift. readFrom and updateFromMatrix go the other way: they take depth from matrix
 * element [3][2] and row 2 into viewMatrix, using tmpMatrix and tmpInverse as shared scratch
 * vectors.
 */
package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.matrix.Matrix4;
import com.taltarix.matrix.Vector4;

public class Position {
	protected int mode;
	protected double depth;
	protected Vector4 translation;
	protected Vector4 offset;
	protected Vector4 scale;
	protected Vector4 position;
	protected Vector4 viewMatrix;
	protected Vector4 tmpMatrix;
	private Vector4 tmpInverse;
	private String name = "IVPosition";
	protected boolean dirty = false;

	public Position() {
		// Scale starts at one on each axis with w 0, so apply scales by 1, 1, 1 until setScale is
		// called.
		double[] identity = new double[]{1, 1, 1, 0 };

		this.translation = new Vector4();
		this.offset = new Vector4();
		this.scale = new Vector4();
		this.scale.set(identity);
		this.position = new Vector4();
		this.viewMatrix = new Vector4();
		this.tmpMatrix = new Vector4();
		this.tmpInverse = new Vector4();
		this.depth = 0;
		this.mode = 0;
	}

	public void setOffset(double x, double y, double z) {
		this.offset.set(x, y, z, 1);
	}

	public Vector4 getOffset() {
		return this.offset;
	}

	public void setTranslation(Vector4 translation) {
		this.translation.set(translation);
	}

	public void translate(double x, double y, double z) {
		this.translation.set(x, y, z, 1);
	}

	public Vector4 getTranslation() {
		return this.translation;
	}

	public void setPosition(Vector4 position) {
		this.position.set(position);
	}

	public Vector4 getPosition() {
		return this.position;
	}

	public void setScale(Vector4 scale) {
		this.scale.set(scale);
	}

	public Vector4 getScale() {
		return this.scale;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public double getDepth() {
		return this.depth;
	}

	public Vector4 getViewMatrix() {
		return this.viewMatrix;
	}

	// calculate modelview matrix from viewport viewmatrix
	public void updateFromMatrix(Matrix4 mat) {
		// get depth from translation component
		this.depth= mat.values[3][2];
		// calc modelview from viewmatrix
		mat.getRow(2, this.tmpMatrix);
		this.viewMatrix.set(this.tmpMatrix);
		mat.getRow(3, this.tmpInverse);
		this.tmpInverse.negate();
		this.tmpMatrix.multiply(this.tmpMatrix.multiply(this.tmpInverse));

	}

	/**
	 * Switches the plotter to matrix mode 2 before reading and leaves it there, so callers that
	 * rely on another mode must restore it.
	 */
	public void readFrom(Plotter plotter) {
		// read the current matrix from the plotter
		plotter.setMatrixMode(2);
		Matrix4 matrix = plotter.getMatrix();

		this.depth= matrix.values[3][2];

		// calc modelview from viewmatrix
		matrix.getRow(2, this.tmpMatrix);
		this.viewMatrix.set(this.tmpMatrix);

		matrix.getRow(3, this.tmpInverse);
		this.tmpInverse.negate();

		this.tmpMatrix.multiply(this.tmpMatrix.multiply(this.tmpInverse));
	}

	public void apply(Plotter plotter) {
		plotter.translate(this.translation.getX(), this.translation.getY(), this.translation.getZ());
		// Rotation values are cast to int, so fractions are dropped: 45.9 rotates by 45.
		plotter.rotate((int)this.position.getX(), 'x');
		plotter.rotate((int)this.position.getY(), 'y');
		plotter.rotate((int)this.position.getZ(), 'z');
		plotter.scale(this.scale.getX(), this.scale.getY(), this.scale.getZ());
		// Only mode 3 adds a step, a shift back along x by the offset's x; it comes after scaling,
		// so it is in scaled units.
		switch (this.mode) {
		case 3:
			plotter.translate(-this.offset.getX(), 0, 0);
			break;
		default:
			break;
		}
	}

	protected void setName(String name) {
		this.name = name;
	}
}
