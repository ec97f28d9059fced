package com.taltarix.matrix;

/**
 * A 4x4 matrix, identity when new. values[i][j] holds OpenGL's element 4*i+j, so vectors are rows
 * (v' = v * values) and the translation is row 3. Operations return new objects.
 */
public class Matrix4 {
	public double[][] values = new double[4][4];

	public Matrix4() {
		for (int i = 0; i < 4; i++)
			values[i][i] = 1;
	}

	public void set(Matrix4 m) {
		for (int i = 0; i < 4; i++)
			values[i] = m.values[i].clone();
	}

	public void getRow(int row, Vector4 out) {
		out.set(values[row]);
	}

	public Matrix4 multiply(Matrix4 m) {
		Matrix4 r = new Matrix4();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				r.values[i][j] = 0;
				for (int k = 0; k < 4; k++)
					r.values[i][j] += values[i][k] * m.values[k][j];
			}
		return r;
	}

	/** Gauss-Jordan elimination with partial pivoting. */
	public Matrix4 inverse() {
		Matrix4 a = new Matrix4(), r = new Matrix4();
		a.set(this);
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int i = c + 1; i < 4; i++)
				if (Math.abs(a.values[i][c]) > Math.abs(a.values[p][c]))
					p = i;
			double[] t = a.values[c]; a.values[c] = a.values[p]; a.values[p] = t;
			t = r.values[c]; r.values[c] = r.values[p]; r.values[p] = t;
			double d = a.values[c][c];
			for (int j = 0; j < 4; j++) {
				a.values[c][j] /= d;
				r.values[c][j] /= d;
			}
			for (int i = 0; i < 4; i++) {
				double f = a.values[i][c];
				if (i != c)
					for (int j = 0; j < 4; j++) {
						a.values[i][j] -= f * a.values[c][j];
						r.values[i][j] -= f * r.values[c][j];
					}
			}
		}
		return r;
	}

	public Vector4 transform(Vector4 v) {
		return transform(v.getX(), v.getY(), v.getZ(), v.getW());
	}

	/** Transforms v with w = 0, so the translation is left out. */
	public Vector4 transformDirection(Vector4 v) {
		return transform(v.getX(), v.getY(), v.getZ(), 0);
	}

	private Vector4 transform(double x, double y, double z, double w) {
		double[] r = new double[4];
		for (int j = 0; j < 4; j++)
			r[j] = x * values[0][j] + y * values[1][j] + z * values[2][j] + w * values[3][j];
		return new Vector4(r[0], r[1], r[2], r[3]);
	}
}
