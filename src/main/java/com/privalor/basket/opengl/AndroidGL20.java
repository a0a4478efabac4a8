/*
 * Forwards each GL20 call to the matching static GLES20 call, on the ES 2.0 context current on the
 * calling thread, and holds no state. bglCompileShader and bglLinkProgram bundle the create, build
 * and status-check steps. On failure they log the GL info log through LogUtils, delete the object
 * and return 0, so callers test a single int. glVertexAttribPointerV reuses AndroidGL10.at to turn
 * a byte offset into a buffer position.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;

import com.zentelio.utils.LogUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * GL20 over android.opengl.GLES20 (the context current on the calling thread).
 */
public class AndroidGL20 implements GL20 {

	@Override
	public int glVersion() {
		// This value marks the wrapper as ES 2.0, and callers compare it with the ES 1.x value.
		return 0x20000;
	}

	@Override
	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	@Override
	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glScissor(int x, int y, int width, int height) {
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}

	@Override
	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	@Override
	public void glDeleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	@Override
	public int bglCompileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		// glCreateShader returns 0 when no shader can be made, for example for a bad type. The
		// method then stops before any further GL call on that id.
		if (shader == 0) {
			LogUtils.out("glCreateShader failed, type " + type);
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		// This one-element array is the out parameter that glGetShaderiv writes the status into.
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A compile status of 0 means the compile failed. The info log is read first because it is
		// gone once the shader is deleted.
		if (status[0] == 0) {
			LogUtils.out("shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
			// Deleting the shader frees the failed object, and the caller only ever sees 0.
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	@Override
	public int bglLinkProgram(int vertexShader, int fragmentShader) {
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			LogUtils.out("glCreateProgram failed");
			return 0;
		}
		// Both shaders are left attached and are not deleted here, so the caller still owns them
		// after linking.
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// The log is read before glDeleteProgram, because deleting the program discards it.
		if (status[0] == 0) {
			LogUtils.out("program link failed: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	@Override
	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	@Override
	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	@Override
	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	@Override
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer pointer, int byteOffset) {
		// A byte offset into an interleaved buffer becomes a positioned view, just as in the ES
		// 1.x pointer calls.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, AndroidGL10.at(pointer, byteOffset));
	}

	@Override
	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	@Override
	public void glBindAttribLocation(int program, int index, String name) {
		// Under GL rules an attribute binding takes effect only at the next link. That is why a
		// separate glLinkProgram is offered.
		GLES20.glBindAttribLocation(program, index, name);
	}

	@Override
	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
	}

	@Override
	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	@Override
	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	@Override
	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	@Override
	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	@Override
	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value);
	}

	@Override
	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}
}
