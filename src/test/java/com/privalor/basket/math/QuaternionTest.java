package com.privalor.basket.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.FloatBuffer;

public class QuaternionTest {

	/** the 3×3 part of m times v */
	static float[] apply(Matrix m, float x, float y, float z) {
		FloatBuffer b = m.getBuffer();
		float[] r = new float[3];
		for (int i = 0; i < 3; i++) {
			r[i] = b.get(i) * x + b.get(4 + i) * y + b.get(8 + i) * z;
		}
		return r;
	}

	static void assertVec(float x, float y, float z, float[] v) {
		assertEquals(x, v[0], 1e-4f);
		assertEquals(y, v[1], 1e-4f);
		assertEquals(z, v[2], 1e-4f);
	}

	/** the turn q stands for: getMatrix of its conjugate */
	static Matrix turn(Quaternion q) {
		Quaternion p = new Quaternion();
		q.getConjugate(p);
		Matrix m = new Matrix();
		p.getMatrix(m);
		return m;
	}

	@Test
	public void newIsIdentityAndAxisNeedNotBeUnit() {
		Matrix m = new Matrix();
		m.pushTranslate2D(3, 3);
		new Quaternion().getMatrix(m);
		assertVec(1, 2, 3, apply(m, 1, 2, 3));
		assertEquals(0, m.getBuffer().get(12), 0);

		Quaternion q = new Quaternion();
		q.loadWith(90, 0, 0, 5);
		assertEquals(MathUtil.cos(45), q.c, 1e-6f);
		assertEquals(MathUtil.sin(45), q.z, 1e-6f);
	}

	@Test
	public void deltaTimesOldTurnsInWorldAxesAndGetMatrixUndoesIt() {
		// as PoolTable: quat = delta ⊗ quat, first 90° about z, then 90° about x
		Quaternion quat = new Quaternion();
		Quaternion delta = new Quaternion();
		delta.loadWith(90, 0, 0, 1);
		delta.mulWith(quat);
		quat.copyFrom(delta);
		delta.loadWith(90, 1, 0, 0);
		delta.mulWith(quat);
		quat.copyFrom(delta);
		quat.normalize();

		assertVec(0, 0, 1, apply(turn(quat), 1, 0, 0));
		Matrix back = new Matrix();
		quat.getMatrix(back);
		assertVec(1, 0, 0, apply(back, 0, 0, 1));
	}

	@Test
	public void rollingBallFaceMovesWithTheBall() {
		// PoolTable: a ball rolling toward +x has rvx = -vx < 0; the axis is (rvy, -rvx, 0)
		float rvx = -2, rvy = 0;
		Quaternion q = new Quaternion();
		q.loadWith(30, rvy, -rvx, 0);
		float[] face = apply(turn(q), 0, 0, 1);
		assertEquals(MathUtil.sin(30), face[0], 1e-5f);
	}
}
