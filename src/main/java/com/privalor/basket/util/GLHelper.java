package com.privalor.basket.util;

import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;

/**
 * The GL wrapper of the current context, for code that is given none (texture binding, texture
 * unloading, shader uniforms). Set by the engine when the surface is created or changed.
 */
public class GLHelper {

	public static GLCommon gl;

	/**
	 * The same wrapper when it is an ES 2.0 one, otherwise null.
	 */
	public static GL20 gl20;

	public static void setGL(GLCommon gl) {
		GLHelper.gl = gl;
		GLHelper.gl20 = gl instanceof GL20 ? (GL20) gl : null;
	}
}
