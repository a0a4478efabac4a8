package com.privalor.basket.math;

import java.nio.FloatBuffer;

/**
 * A 4x4 float matrix stored column-major, as GL reads it: element (row r, column c) is m[c*4+r].
 * The push* methods post-multiply, so the last one pushed applies to vertices first.
 */
public class Matrix {

	/**
	 * Shared identity; never modify it.
	 */
	public static final Matrix IdentityMatrix = new Matrix();

	private final float[] m = new float[16];
	private final FloatBuffer buffer = FloatBuffer.wrap(m);

	public Matrix() {
		m[0] = m[5] = m[10] = m[15] = 1;
	}

	/**
	 * The 16 floats, column-major, at position 0.
	 */
	public FloatBuffer getBuffer() {
		buffer.position(0);
		return buffer;
	}

	public void copyTo(Matrix dst) {
		System.arraycopy(m, 0, dst.m, 0, 16);
	}

	/**
	 * this = this × b
	 */
	public void multiWith(Matrix b) {
		float[] a = m;
		float[] o = b.m;
		float a0, a1, a2, a3;
		for (int r = 0; r < 4; r++) {
			a0 = a[r];
			a1 = a[4 + r];
			a2 = a[8 + r];
			a3 = a[12 + r];
			for (int c = 0; c < 4; c++) {
				tmpRow[c] = a0 * o[c * 4] + a1 * o[c * 4 + 1] + a2 * o[c * 4 + 2] + a3 * o[c * 4 + 3];
			}
			a[r] = tmpRow[0];
			a[4 + r] = tmpRow[1];
			a[8 + r] = tmpRow[2];
			a[12 + r] = tmpRow[3];
		}
	}

	private final float[] tmpRow = new float[4];

	/**
	 * Replaces the matrix with a 2D orthographic projection of the w×h area centred at (cx, cy),
	 * y pointing down: x from cx-w/2 to cx+w/2 maps to -1..1, y from cy-h/2 to cy+h/2 maps to
	 * 1..-1. z is kept.
	 */
	public void loadOrtho2D(float cx, float cy, float w, float h) {
		for (int i = 0; i < 16; i++) {
			m[i] = 0;
		}
		m[0] = 2 / w;
		m[5] = -2 / h;
		m[10] = 1;
		m[12] = -2 * cx / w;
		m[13] = 2 * cy / h;
		m[15] = 1;
	}

	/**
	 * this = this × T(x, y, 0)
	 */
	public void pushTranslate2D(float x, float y) {
		for (int r = 0; r < 4; r++) {
			m[12 + r] += m[r] * x + m[4 + r] * y;
		}
	}

	/**
	 * this = this × Rz(deg); in y-down space a positive angle turns clockwise on screen.
	 */
	public void pushRotation2D(float deg) {
		float c = MathUtil.cos(deg);
		float s = MathUtil.sin(deg);
		for (int r = 0; r < 4; r++) {
			float c0 = m[r];
			float c1 = m[4 + r];
			m[r] = c * c0 + s * c1;
			m[4 + r] = -s * c0 + c * c1;
		}
	}

	/**
	 * this = this × S(sx, sy, 1)
	 */
	public void pushScale2D(float sx, float sy) {
		for (int r = 0; r < 4; r++) {
			m[r] *= sx;
			m[4 + r] *= sy;
		}
	}

	/**
	 * Sets element (row, column); used by Quaternion.getMatrix.
	 */
	void set(int row, int column, float v) {
		m[column * 4 + row] = v;
	}
}
