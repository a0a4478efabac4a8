/*
 * Compiles and links a GLSL program from a vertex and a fragment source, then binds the given
 * attribute names to locations 0..n-1 and caches the locations GL reports for them. load must
 * succeed before use, because use throws while shaderId is still 0. load registers the program
 * with HWResourceManager. active hands the program to HWResourceManager.activeResource only until
 * onDeactive clears the flag. setUnloaded only forgets the id, while unload deletes the GL
 * program.
 */
package com.privalor.basket.resources;

import android.opengl.GLES20;

import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

/**
 *	<p>GLSL二进制程序</p>
 */
public class ShaderProgram implements HWResource {
	protected String[] attributes;
	protected int[] attributesIndex;
	
	protected int shaderId;
	protected Location vShaderSrc;
	protected Location fShaderSrc;
	
	boolean isActived;
	public ShaderProgram(Location vShader, Location fShader, String[] attribs){
		shaderId = 0;
		vShaderSrc = vShader;
		fShaderSrc = fShader;
		attributes = attribs;
		// One cached location per attribute name, so attribs must not be null.
		attributesIndex = new int[attribs.length];
	}
	
	@Override
	public boolean isLoaded(){
		return shaderId != 0;
	}
	
	@Override
	public void setUnloaded(){
		shaderId = 0;
	}

	@Override
	public void load(GLCommon gl) {
		// A program that is already linked is kept, so repeated load calls do no GL work.
		if (shaderId != 0) return;
		// requires GL version 2.0
		if (gl.glVersion() < 131072) return; 
		GL20 gl20 = (GL20)gl;
		int vshader = gl20.bglCompileShader(GLES20.GL_VERTEX_SHADER, vShaderSrc.content());
		int fshader = gl20.bglCompileShader(GLES20.GL_FRAGMENT_SHADER, fShaderSrc.content());
		shaderId = gl20.bglLinkProgram(vshader, fshader);
		// Deleting after linking only flags the shaders; GL frees them once they are detached from
		// the program.
		gl20.glDeleteShader(vshader);
		gl20.glDeleteShader(fshader);
		
		// Attribute i is bound to location i, following the array order.
		for (int index = 0; index < attributes.length; ++index)
			gl20.glBindAttribLocation(shaderId, index, attributes[index]);
		// Bound locations take effect at the next link, so the program is linked again.
		gl20.glLinkProgram(shaderId);
		// Reads the locations back; GL reports -1 for a name that is not an active attribute.
		for (int index = 0; index < attributes.length; ++index)
			attributesIndex[index] = gl20.glGetAttribLocation(
					shaderId, attributes[index]);
		HWResourceManager.registerResource(this);
	}

	@Override
	public void unload(GLCommon gl) {
		if (shaderId == 0) return;
		if (gl.glVersion() < 131072) return;
		GL20 gl20 = (GL20)gl;
		gl20.glDeleteProgram(shaderId);
	}
	
	public void use(GL20 gl){
		if (!isLoaded())
			throw new RuntimeException("must load before use!");
		gl.glUseProgram(shaderId);
	}

	@Override
	public boolean isActived() {
		return isActived;
	}

	@Override
	public void active() {
		if (isActived) return;
		HWResourceManager.activeResource(this);
		isActived = true;
	}

	@Override
	public void onDeactive() {
		isActived = false;
	}
	
	/**
	 * Asks GL on every call through the shared GLHelper.gl20 instead of using the cache.
	 */
	public int getAttribLocation(String attrib){
		return GLHelper.gl20.glGetAttribLocation(shaderId, attrib);
	}
	
	/**
	 * Returns the cached location; attribIndex must be below attributes.length.
	 */
	public int getAttribLocation(int attribIndex){
		return attributesIndex[attribIndex];
	}
}
