/*
 * Renders a sprite from a per-frame SpriteSnapshot through either fixed-function GL10 calls or GL
 * ES 2.0 shaders. Two static shader programs, one textured and one untextured, are shared by every
 * sprite. Each render picks the textured program only when both a texture and texture coordinates
 * are present. Colours are multiplied by alpha before drawing, and a missing vertex matrix falls
 * back to identity.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

import java.nio.ByteBuffer;

public abstract class SpriteBase extends DrawableObject {

	public boolean isOnScreen() {
		return isVisible();
	}
	
	/**
	 * Colour channels default to 1, so an untouched snapshot draws opaque white; mode, start and
	 * count go straight to glDrawArrays, and each vertex is two packed floats.
	 */
	public static class SpriteSnapshot {
		public Texture texture;
		public Matrix vertexMatrix;
		public ByteBuffer vertexBuffer;
		public ByteBuffer texcoordBuffer;
		public float red=1.0f;
		public float green=1.0f;
		public float blue=1.0f;
		public float alpha=1.0f;
		public int mode;
		public int start;
		public int count;
		public int datastamp=-1;
	}

	/**
	 * The object returned here is what later arrives as the data argument of both render methods.
	 */
	@Override
	protected Object createSnapshotData() {
		return new SpriteSnapshot();
	}
	
	
	/**
	 * Called on every GL20 render; load only compiles a program whose shaderId is still 0, so
	 * after the first frame these checks do no GL work.
	 */
	protected void checkProgram(GL20 gl) {
		if(!spriteShaderProgramWithTexture.isActived()) {
			spriteShaderProgramWithTexture.active();
		}
		
		if(!spriteShaderProgramWithTexture.isLoaded()) {
			spriteShaderProgramWithTexture.load(gl);
		}
		
		if(!spriteShaderProgramWithoutTexture.isActived()) {
			spriteShaderProgramWithoutTexture.active();
		}
		
		if(!spriteShaderProgramWithoutTexture.isLoaded()) {
			spriteShaderProgramWithoutTexture.load(gl);
		}

	}
	
	@Override
	public void render(GL10 gl, Object data) {
		SpriteSnapshot snapshot = (SpriteSnapshot) data;

		if(snapshot.vertexMatrix != null) {
			gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());
		} else {
			gl.glLoadMatrixf(Matrix.IdentityMatrix.getBuffer());
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// When there is no texture, texturing and the texcoord array are switched off so state
		// from the previous sprite does not leak in.
		if(snapshot.texture != null && snapshot.texcoordBuffer != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			snapshot.texture.bind();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, snapshot.texcoordBuffer);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		// Premultiplied colour: red=1 with alpha=0.5 is sent as (0.5, g*0.5, b*0.5, 0.5).
		gl.glColor4f(snapshot.red * snapshot.alpha,
					 snapshot.green * snapshot.alpha,
					 snapshot.blue * snapshot.alpha, 
					 snapshot.alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer);

		gl.glDrawArrays(snapshot.mode, snapshot.start, snapshot.count);

	}
	
	public static final String vShaderSrcWithTexture = 
			"precision mediump float;" +
			"uniform mat4 u_vmatrix;" +
			"attribute vec4 a_Position;" +							
			"attribute vec2 a_texcoord;" +
			"varying vec2 v_texcoord;" +
			"void main()" +													
			"{" +
			"\t gl_Position = u_vmatrix * a_Position;" +
			"\t v_texcoord = a_texcoord;" +
			"}";

	private static final String fShaderSrcWithTexture = 	
			"precision mediump float;" +
			"uniform sampler2D u_texture;" +
			"uniform vec4 u_Color;" +
			"varying vec2 v_texcoord;" +
			"void main()" +													
			"{" +
			"\t gl_FragColor = u_Color * texture2D(u_texture, v_texcoord);" +
			"}";
	
	
	private static final String vShaderSrcWithoutTexture = 
			"precision mediump float;" +
			"uniform mat4 u_vmatrix;" +
			"attribute vec4 a_Position;" +							
			"void main()" +													
			"{" +
			"\tgl_Position = u_vmatrix * a_Position;" +
			"}";

	private static final String fShaderSrcWithoutTexture = 	
			"precision mediump float;" +
			"uniform vec4 u_Color;" +
			"void main()" +													
			"{" +
			"\tgl_FragColor = u_Color;" +
			"}";
	
	/**
	 * Attribute order matters: index 0 is position and index 1 is texcoord, matching
	 * getAttribLocation(0) and getAttribLocation(1) in render.
	 */
	protected static SpriteShaderProgram spriteShaderProgramWithTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithTexture),
			new StringCodeLocation(fShaderSrcWithTexture),
			new String[]{"a_Position", "a_texcoord"},
			true);

	protected static SpriteShaderProgram spriteShaderProgramWithoutTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithoutTexture),
			new StringCodeLocation(fShaderSrcWithoutTexture),
			new String[]{"a_Position"},
			false);
	
	/**
	 * Caches uniform locations once the program has been compiled; withTexture decides whether the
	 * sampler uniform is looked up and set.
	 */
	public static class SpriteShaderProgram extends ShaderProgram {
		boolean withTexture = true;
		public SpriteShaderProgram(Location vShaderSrc, Location fShaderSrc, String[] attributes, boolean withTexture) {
			super(vShaderSrc, fShaderSrc, attributes);
			this.withTexture = withTexture;
		}
		private int uniform_texture;
		private int uniform_vmatrix;
		private int uniform_color;
		@Override
		public void load(GLCommon gl) {
			// The program compiles only on a GL20 context; on older contexts the uniform locations
			// stay at their default of 0.
			if(shaderId == 0) {
				// Only loads on a GL ES 2.0 (0x20000) context
				if(gl.glVersion() >= 131072) {
					GL20 gl20 = (GL20) gl;
					super.load(gl);
					if(withTexture) {
						uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
					}
					uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
					uniform_color = gl20.glGetUniformLocation(shaderId, "u_Color");
				}
			}
		}
		/**
		 * Binds the texture to unit 0 and points the sampler at that unit; it does nothing for the
		 * untextured program and reads GLHelper.gl20, which must already be set.
		 */
		public void setUniformTexture(Texture texture) {
			if(withTexture) {
				GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.bind();
				GLHelper.gl20.glUniform1i(uniform_texture, 0);
			}
		}
		
		public void setUniformVertexMatrix(Matrix mat) {
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, mat.getBuffer());
		}
		
		public void setUniformColor(float r, float g, float b, float a) {
			GLHelper.gl20.glUniform4f(uniform_color, r, g, b, a);
		}
	}
	
	/**
	 * use is called before any uniform is set, because glUniform calls apply to whichever program
	 * is current.
	 */
	@Override
	public void render(GL20 gl, Object data) {
		SpriteSnapshot snapshot = (SpriteSnapshot) data;
		SpriteShaderProgram shader; 
		
		checkProgram(gl);
		
		if(snapshot.texture != null && snapshot.texcoordBuffer != null) {
			shader = spriteShaderProgramWithTexture;
			shader.use(gl);
			gl.glEnableVertexAttribArray(shader.getAttribLocation(1));
			gl.glVertexAttribPointer(shader.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, snapshot.texcoordBuffer);
			shader.setUniformTexture(snapshot.texture);
		} else {
			shader = spriteShaderProgramWithoutTexture;
			shader.use(gl);
			gl.glDisableVertexAttribArray(1);
		}

		if(snapshot.vertexMatrix != null) {
			shader.setUniformVertexMatrix(snapshot.vertexMatrix);
		} else {
			shader.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		
		shader.setUniformColor(snapshot.red * snapshot.alpha, 
							   snapshot.green * snapshot.alpha,
							   snapshot.blue * snapshot.alpha, 
							   snapshot.alpha);

		// The position attribute is enabled for both programs, since each of them reads
		// a_Position.
		gl.glEnableVertexAttribArray(shader.getAttribLocation(0));
		gl.glVertexAttribPointer(shader.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, snapshot.vertexBuffer);
		gl.glDrawArrays(snapshot.mode, snapshot.start, snapshot.count);
	}

}
