package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The ES 2.0 wrapper.
 */
public interface GL20 extends GLCommon {
	/** Creates, compiles and checks a shader; returns its id, or 0 on failure. */
	int bglCompileShader(int type, String source);
	/** Creates a program from both shaders and links it; returns its id, or 0 on failure. */
	int bglLinkProgram(int vertexShader, int fragmentShader);
	void glUseProgram(int program);
	void glEnableVertexAttribArray(int index);
	void glDisableVertexAttribArray(int index);
	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer);
	void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer pointer, int byteOffset);
	int glGetUniformLocation(int program, String name);
	int glGetAttribLocation(int program, String name);
	void glBindAttribLocation(int program, int index, String name);
	void glLinkProgram(int program);
	void glDeleteProgram(int program);
	void glDeleteShader(int shader);
	void glUniform1i(int location, int x);
	void glUniform4f(int location, float x, float y, float z, float w);
	void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value);
	void glActiveTexture(int texture);
}
