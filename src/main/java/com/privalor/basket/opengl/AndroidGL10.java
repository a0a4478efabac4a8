/*
 * Forwards each GL10 call to the matching static GLES10 call, so it acts on whatever ES 1.x
 * context is current on the calling thread. The object holds no state, so one instance can serve
 * every frame. Its only logic is in the ...V pointer calls: they pass at() a byte offset and get
 * back a positioned duplicate, because Android's GLES10 pointer calls start reading at the
 * buffer's position. glLightf4 packs its four floats into a fresh array for glLightfv.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL10 over android.opengl.GLES10 (the context current on the calling thread).
 */
public class AndroidGL10 implements GL10 {

	/**
	 * A view of b that starts byteOffset bytes in; b itself is left unchanged.
	 */
	static Buffer at(Buffer b, int byteOffset) {
		// A duplicate shares the contents but has its own position, so the caller's buffer keeps
		// its position. ByteBuffer positions count bytes, so the offset is used as given.
		if (b instanceof ByteBuffer) {
			return ((ByteBuffer) b).duplicate().position(byteOffset);
		} else if (b instanceof FloatBuffer) {
			// FloatBuffer positions count floats, so the offset is divided by 4. For example, byte
			// offset 12 gives position 3.
			return ((FloatBuffer) b).duplicate().position(byteOffset / 4);
		} else if (b instanceof ShortBuffer) {
			// ShortBuffer positions count 2-byte shorts. For example, byte offset 6 gives position
			// 3.
			return ((ShortBuffer) b).duplicate().position(byteOffset / 2);
		}
		// Any other buffer type, such as an IntBuffer, has no conversion here and is rejected.
		throw new IllegalArgumentException("unsupported buffer " + b);
	}

	@Override
	public int glVersion() {
		// This value marks the wrapper as ES 1.x, as GLCommon.glVersion defines.
		return 0x10000;
	}

	@Override
	public void glEnable(int cap) {
		GLES10.glEnable(cap);
	}

	@Override
	public void glDisable(int cap) {
		GLES10.glDisable(cap);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES10.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		GLES10.glViewport(x, y, width, height);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES10.glDrawArrays(mode, first, count);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES10.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glScissor(int x, int y, int width, int height) {
		GLES10.glScissor(x, y, width, height);
	}

	@Override
	public void glLineWidth(float width) {
		GLES10.glLineWidth(width);
	}

	@Override
	public void glGenTextures(int n, int[] textures, int offset) {
		GLES10.glGenTextures(n, textures, offset);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES10.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES10.glTexParameterf(target, pname, param);
	}

	@Override
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		GLES10.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	@Override
	public void glDeleteTextures(int n, int[] textures, int offset) {
		GLES10.glDeleteTextures(n, textures, offset);
	}

	@Override
	public void glLoadMatrixf(FloatBuffer m) {
		GLES10.glLoadMatrixf(m);
	}

	@Override
	public void glEnableClientState(int array) {
		GLES10.glEnableClientState(array);
	}

	@Override
	public void glDisableClientState(int array) {
		GLES10.glDisableClientState(array);
	}

	@Override
	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		GLES10.glTexCoordPointer(size, type, stride, pointer);
	}

	@Override
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		GLES10.glVertexPointer(size, type, stride, pointer);
	}

	@Override
	public void glNormalPointer(int type, int stride, Buffer pointer) {
		GLES10.glNormalPointer(type, stride, pointer);
	}

	@Override
	public void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset) {
		// Interleaved data is read through the same buffer at different byte offsets with a shared
		// stride.
		GLES10.glTexCoordPointer(size, type, stride, at(pointer, byteOffset));
	}

	@Override
	public void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset) {
		GLES10.glVertexPointer(size, type, stride, at(pointer, byteOffset));
	}

	@Override
	public void glColorPointerV(int size, int type, int stride, Buffer pointer, int byteOffset) {
		GLES10.glColorPointer(size, type, stride, at(pointer, byteOffset));
	}

	@Override
	public void glColor4f(float red, float green, float blue, float alpha) {
		GLES10.glColor4f(red, green, blue, alpha);
	}

	@Override
	public void glLightf4(int light, int pname, float a, float b, float c, float d) {
		// A new array is built on each call, and glLightfv reads four values starting at index 0.
		GLES10.glLightfv(light, pname, new float[] {a, b, c, d}, 0);
	}

	@Override
	public void glCullFace(int mode) {
		GLES10.glCullFace(mode);
	}

	@Override
	public void glFrontFace(int mode) {
		GLES10.glFrontFace(mode);
	}
}
