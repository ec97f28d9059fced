/*
 * Serves as the row vector that Matrix4.transform takes and returns, and as plain component
 * storage that callers set and read.
 */
package com.taltarix.matrix;

/**
 * Four doubles x, y, z, w; a point by default (w = 1). Arithmetic returns new vectors and leaves
 * the receiver unchanged; length, dot and difference use x, y and z only.
 */
public class Vector4 {
	/**
	 * The no-argument constructor therefore gives the origin point (0, 0, 0, 1).
	 */
	private double x, y, z, w = 1;

	public Vector4() {
	}

	public Vector4(double x, double y, double z, double w) {
		set(x, y, z, w);
	}

	public void set(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public void set(Vector4 v) {
		set(v.x, v.y, v.z, v.w);
	}

	public void set(double[] v) {
		set(v[0], v[1], v[2], v[3]);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getW() {
		return w;
	}

	public Vector4 plus(Vector4 v) {
		return new Vector4(x + v.x, y + v.y, z + v.z, w + v.w);
	}

	public Vector4 minus(Vector4 v) {
		return new Vector4(x - v.x, y - v.y, z - v.z, w - v.w);
	}

	/**
	 * Keeps the receiver's w unchanged.
	 */
	public Vector4 difference(double x, double y, double z) {
		return new Vector4(this.x - x, this.y - y, this.z - z, w);
	}

	public Vector4 multiply(Vector4 v) {
		return new Vector4(x * v.x, y * v.y, z * v.z, w * v.w);
	}

	public Vector4 scale(double f) {
		return new Vector4(x * f, y * f, z * f, w * f);
	}

	public Vector4 divide(double f) {
		return new Vector4(x / f, y / f, z / f, w / f);
	}

	/**
	 * w is divided too: (3, 4, 0, 1) has length 5 and gives (0.6, 0.8, 0, 0.2). A zero-length
	 * vector gives NaN components.
	 */
	public Vector4 normalized() {
		return divide(length());
	}

	public double dot(Vector4 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public double length() {
		return Math.sqrt(dot(this));
	}

	/**
	 * Changes the receiver in place, including w.
	 */
	public void negate() {
		set(-x, -y, -z, -w);
	}

	/**
	 * Compares all four components exactly, w included, unlike dot and length.
	 */
	public boolean differs(Vector4 v) {
		return x != v.x || y != v.y || z != v.z || w != v.w;
	}
}
