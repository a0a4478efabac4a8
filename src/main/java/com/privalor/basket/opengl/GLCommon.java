package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The calls and constants shared by the ES 1.x wrapper (GL10) and the ES 2.0 wrapper (GL20).
 * Constants have the standard GL values, so GL10.X and GL20.X are the same number.
 */
public interface GLCommon {
	int GL_ONE = 1;
	int GL_TRIANGLE_STRIP = 5;
	int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	int GL_CULL_FACE = 0x0B44;
	int GL_BLEND = 0x0BE2;
	int GL_SCISSOR_TEST = 0x0C11;
	int GL_TEXTURE_2D = 0x0DE1;
	int GL_UNSIGNED_BYTE = 0x1401;
	int GL_UNSIGNED_SHORT = 0x1403;
	int GL_FLOAT = 0x1406;
	int GL_POSITION = 0x1203;
	int GL_RGBA = 0x1908;
	int GL_NEAREST = 0x2600;
	int GL_LINEAR = 0x2601;
	int GL_TEXTURE_MAG_FILTER = 0x2800;
	int GL_TEXTURE_MIN_FILTER = 0x2801;
	int GL_TEXTURE_WRAP_S = 0x2802;
	int GL_TEXTURE_WRAP_T = 0x2803;
	int GL_LIGHT0 = 0x4000;
	int GL_VERTEX_ARRAY = 0x8074;
	int GL_COLOR_ARRAY = 0x8076;
	int GL_TEXTURE_COORD_ARRAY = 0x8078;
	int GL_CLAMP_TO_EDGE = 0x812F;
	int GL_TEXTURE0 = 0x84C0;

	/** 0x20000 for an ES 2.0 wrapper (which implements GL20), 0x10000 for ES 1.x. */
	int glVersion();

	void glEnable(int cap);
	void glDisable(int cap);
	void glBlendFunc(int sfactor, int dfactor);
	void glViewport(int x, int y, int width, int height);
	void glDrawArrays(int mode, int first, int count);
	void glDrawElements(int mode, int count, int type, Buffer indices);
	void glScissor(int x, int y, int width, int height);
	void glLineWidth(float width);

	// textures (used by Texture)
	void glGenTextures(int n, int[] textures, int offset);
	void glBindTexture(int target, int texture);
	void glTexParameterf(int target, int pname, float param);
	void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels);
	void glDeleteTextures(int n, int[] textures, int offset);
}
