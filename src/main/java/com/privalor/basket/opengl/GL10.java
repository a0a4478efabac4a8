package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The ES 1.x wrapper. The ...V pointer calls take a byte offset into the buffer.
 */
public interface GL10 extends GLCommon {
	void glLoadMatrixf(FloatBuffer m);
	void glEnableClientState(int array);
	void glDisableClientState(int array);
	void glTexCoordPointer(int size, int type, int stride, Buffer pointer);
	void glVertexPointer(int size, int type, int stride, Buffer pointer);
	void glNormalPointer(int type, int stride, Buffer pointer);
	void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);
	void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);
	void glColorPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);
	void glColor4f(float red, float green, float blue, float alpha);
	/** glLightfv(light, pname, {a, b, c, d}, 0) */
	void glLightf4(int light, int pname, float a, float b, float c, float d);
	void glCullFace(int mode);
	void glFrontFace(int mode);
}
