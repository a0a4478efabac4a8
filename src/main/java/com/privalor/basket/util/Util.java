package com.privalor.basket.util;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Vertex buffer helpers. Every buffer is a direct, native-order ByteBuffer; offsets and counts
 * given here are in floats, and writes are absolute, so buffer positions stay at 0.
 */
public class Util {

	/**
	 * The activity, set when an engine attaches; used by the texture and atlas loaders.
	 */
	public static Context context;

	public static ByteBuffer createFloatBuffer(int floatCount) {
		return ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder());
	}

	public static ByteBuffer createFloatBuffer(float[] data) {
		ByteBuffer b = createFloatBuffer(data.length);
		b.asFloatBuffer().put(data);
		return b;
	}

	public static ByteBuffer createShortBuffer(short[] data) {
		ByteBuffer b = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder());
		b.asShortBuffer().put(data);
		return b;
	}

	public static void copyFloatBuffer(ByteBuffer dst, int dstOffset, ByteBuffer src, int srcOffset, int count) {
		for (int i = 0; i < count; i++) {
			dst.putFloat((dstOffset + i) * 4, src.getFloat((srcOffset + i) * 4));
		}
	}

	/**
	 * Two end points: (x0, y0), (x1, y1).
	 */
	public static void writeLine2D(ByteBuffer b, int offset, float x0, float y0, float x1, float y1) {
		int p = offset * 4;
		b.putFloat(p, x0);
		b.putFloat(p + 4, y0);
		b.putFloat(p + 8, x1);
		b.putFloat(p + 12, y1);
	}

	/**
	 * The rectangle at (x, y) of size w×h as four strip corners: (x,y), (x,y+h), (x+w,y),
	 * (x+w,y+h).
	 */
	public static void writeRect2D(ByteBuffer b, int offset, float x, float y, float w, float h) {
		int p = offset * 4;
		b.putFloat(p, x);
		b.putFloat(p + 4, y);
		b.putFloat(p + 8, x);
		b.putFloat(p + 12, y + h);
		b.putFloat(p + 16, x + w);
		b.putFloat(p + 20, y);
		b.putFloat(p + 24, x + w);
		b.putFloat(p + 28, y + h);
	}

	/**
	 * Byte indices drawing count rectangles as one GL_TRIANGLE_STRIP: each rectangle's 4
	 * vertices, with its first and last repeated so the degenerate triangles join the strips
	 * (base, base, base+1, base+2, base+3, base+3). At most 64 rectangles fit in byte indices.
	 */
	public static void writeRectsIndexBuffer(ByteBuffer b, int count) {
		for (int i = 0; i < count; i++) {
			int base = i * 4;
			int p = i * 6;
			b.put(p, (byte) base);
			b.put(p + 1, (byte) base);
			b.put(p + 2, (byte) (base + 1));
			b.put(p + 3, (byte) (base + 2));
			b.put(p + 4, (byte) (base + 3));
			b.put(p + 5, (byte) (base + 3));
		}
	}
}
