/*
 * Checks Matrix and MatrixStack through apply, which reads the buffer column by column (entries 12
 * and 13 hold the translation) to map a 2D point. The tests cover four things: loadOrtho2D
 * replaces earlier pushes, pushed transforms compose in order, multiWith gives the same entries,
 * and the stack copies on push but keeps its base.
 */
package com.privalor.basket.math;

import static org.junit.Assert.assertEquals;

import com.privalor.basket.util.MatrixStack;

import org.junit.Test;

import java.nio.FloatBuffer;

public class MatrixTest {

	/** m × (x, y, 0, 1), first two components. */
	static float[] apply(Matrix m, float x, float y) {
		FloatBuffer b = m.getBuffer();
		return new float[] { b.get(0) * x + b.get(4) * y + b.get(12), b.get(1) * x + b.get(5) * y + b.get(13) };
	}

	static void assertPoint(float ex, float ey, float[] p) {
		assertEquals(ex, p[0], 1e-4f);
		assertEquals(ey, p[1], 1e-4f);
	}

	@Test
	public void ortho2DMapsTheLayerWithYDown() {
		Matrix m = new Matrix();
		m.pushTranslate2D(5, 5);
		// The earlier translate must not move the result. Here (100, 50) maps to the centre, and
		// points 400 by 240 away reach the edges, with y growing downward.
		m.loadOrtho2D(100, 50, 800, 480);
		assertPoint(-1, 1, apply(m, 100 - 400, 50 - 240));
		assertPoint(1, -1, apply(m, 100 + 400, 50 + 240));
		assertPoint(0, 0, apply(m, 100, 50));
	}

	@Test
	public void pushesComposeTranslateRotateScaleAsContainersDo() {
		Matrix m = new Matrix();
		m.pushTranslate2D(10, 20);
		m.pushRotation2D(90);
		m.pushScale2D(2, 3);
		// (1,0) scaled to (2,0), turned 90° to (0,2), moved to (10,22); (0,1) -> (0,3) -> (-3,0)
		assertPoint(10, 22, apply(m, 1, 0));
		assertPoint(7, 20, apply(m, 0, 1));

		Matrix a = new Matrix();
		a.pushTranslate2D(10, 20);
		Matrix b = new Matrix();
		b.pushRotation2D(90);
		b.pushScale2D(2, 3);
		// Translate times (rotate then scale) must equal the three pushes made in turn, checked
		// entry by entry.
		a.multiWith(b);
		for (int i = 0; i < 16; i++) {
			assertEquals(m.getBuffer().get(i), a.getBuffer().get(i), 1e-5f);
		}
	}

	@Test
	public void stackPushesCopiesAndNeverPopsTheBase() {
		MatrixStack ms = new MatrixStack();
		ms.top().pushTranslate2D(1, 2);
		ms.push();
		assertPoint(1, 2, apply(ms.top(), 0, 0));
		ms.top().pushTranslate2D(10, 10);
		ms.push();
		ms.top().pushScale2D(5, 5);
		// With the scale popped, (1, 1) passes through both translates only: (1 + 10 + 1, 1 + 10 +
		// 2) = (12, 13).
		ms.pop();
		assertPoint(12, 13, apply(ms.top(), 1, 1));
		ms.pop();
		// This third pop meets the base, which stays. The first translate is still in place, and a
		// later push copies it.
		ms.pop();
		assertPoint(1, 2, apply(ms.top(), 0, 0));
		ms.push();
		assertPoint(1, 2, apply(ms.top(), 0, 0));
	}
}
