package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

import java.util.ArrayList;

/**
 * The transform stack used while committing. The base entry is identity and is never popped;
 * the matrices are kept for reuse.
 */
public class MatrixStack {

	private final ArrayList<Matrix> matrices = new ArrayList<Matrix>();
	private int top = 0;

	public MatrixStack() {
		matrices.add(new Matrix());
	}

	/**
	 * Pushes a copy of the current top.
	 */
	public void push() {
		if (top + 1 == matrices.size()) {
			matrices.add(new Matrix());
		}
		matrices.get(top).copyTo(matrices.get(top + 1));
		top++;
	}

	public void pop() {
		if (top > 0) {
			top--;
		}
	}

	public Matrix top() {
		return matrices.get(top);
	}
}
