/*
 * Draws a textured ball with simple front lighting, using two render paths that both read a
 * Snapshot filled by commitTo. The GL 1.x path draws a static sphere mesh built once in
 * prepareBuffer as one indexed triangle strip, with the ball's rotation applied to the model
 * matrix. The GL 2.0 path draws a single square, and the fragment shader turns each pixel into a
 * point on a unit sphere, rotates it and looks up the texture. The shader program is shared by
 * every instance and is loaded lazily by checkProgram.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BallSprite extends SpriteBase {
	protected Texture texture;
	public int id;
	/**
	 * BALL_LEVELS counts latitude bands between the poles and BALL_LEVELNUM the segments around
	 * each ring; with both at 6 the mesh has 5 rings of 7 vertices plus 2 poles, 37 in all.
	 */
	public static final int BALL_LEVELS = 6;
	public static final int BALL_LEVELNUM = 6;
	/**
	 * Four corners of the square from -1 to 1 in strip order; the GL 2.0 path draws only this
	 * square and lets the fragment shader carve the ball out of it.
	 */
	protected static ByteBuffer vertexBufferForGL2 = Util.createFloatBuffer(new float[]{-1, -1, -1, 1, 1, -1, 1, 1});
	/**
	 * Created in the static initializer without a GL context; its uniforms are looked up later,
	 * when checkProgram loads it.
	 */
	protected static SpriteShaderProgram program;
	public static ByteBuffer texcoordBuffer;
	public static ByteBuffer vertexBuffer;
	protected static ByteBuffer indexBuffer;
	protected static int pointCount;
	protected static int indexCount;
	/**
	 * Uniform factor applied after the translation in commitTo; the mesh and the square have
	 * radius 1, so it sets the ball radius in parent units.
	 */
	public float scale = 1;

	protected static class SpriteShaderProgram extends ShaderProgram {
		
		private int uniform_texture;
		boolean withTexture;
		private int uniform_vmatrix;
		private int uniform_ballMatrix;
		private int uniform_color;
		
		public SpriteShaderProgram(Location vShaderSrc,
				Location fShaderSrc, String[] attributes, boolean withTexture) {
			super(vShaderSrc, fShaderSrc, attributes);
			this.withTexture = withTexture;
		}


		@Override
		public void load(GLCommon gl) {
			// Uniform locations are queried only after super.load has built the program, and only
			// while shaderId is still 0.
			if (this.shaderId == 0) {
				// only load on a GL 2.0 capable context
				if (gl.glVersion() >= 131072) {
					GL20 gl20 = (GL20) gl;
					super.load(gl);
					if (withTexture) {
						uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
					}
					uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
					uniform_ballMatrix = gl20.glGetUniformLocation(shaderId, "u_ballMatrix");
					uniform_color = gl20.glGetUniformLocation(shaderId, "u_Color");
				}
			}
		}
		
		public void setUniformTexture(Texture texture){
			// Binds the texture to unit 0 and points the sampler at unit 0; does nothing when the
			// program was built without a texture.
			if (withTexture) {
				GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.bind();
				GLHelper.gl20.glUniform1i(uniform_texture, 0);
			}
		}
		
		public void setUniformVertexMatrix(Matrix mat){
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, mat.getBuffer());
		}
		
		public void setUniformBallMatrix(Matrix mat){
			GLHelper.gl20.glUniformMatrix4fv(uniform_ballMatrix, 1, false, mat.getBuffer());
		}

		public void setUniformColor(float red, float green, float blue, float alpha){
			GLHelper.gl20.glUniform4f(uniform_color, red, green, blue, alpha);
		}
	}

	
	private final static String vShaderSrc =
			 "precision mediump float;"
			+ "uniform mat4 u_vmatrix;"
			+ "attribute vec4 a_Position;"
			+ "varying vec2 v_ballPosition;"
			+ "void main()"
			+ "{"
			+ "	gl_Position = u_vmatrix * a_Position;"
			+ "	v_ballPosition = a_Position.xy;"
			+ "}";

	/**
	 * r is the squared distance from the square's center, so fragments beyond radius sqrt(0.9) are
	 * discarded; z is rebuilt on the unit sphere, and light runs from 1.0 at the center to 0.3 at
	 * the rim. After rotation by u_ballMatrix, texcoord.y goes from 0 at y = -1 to 1 at y = 1, and
	 * texcoord.x is the angle over 2π, added to 0.5 when x > 0 and subtracted when x <= 0.
	 */
	private final static String fShaderSrc =
			"precision mediump float;"
			+ "uniform sampler2D u_texture;"
			+ "uniform mat4 u_ballMatrix;"
			+ "uniform vec4 u_Color;"
			+ "varying vec2 v_ballPosition;"
			+ "void main()"
			+ "{"
			+ "	float r = dot(v_ballPosition.xy, v_ballPosition.xy);"
			+ "	if (r > 0.9){"
			+ "		discard;"
			+ "	} else {"
			+ "		vec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);"
			+ "		float lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;"
			+ "		realP = u_ballMatrix * realP;"
			+ "		vec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0)) / 6.283185307179586476925286766559"
			+ "					,acos(-realP.y) / 3.1415926535897932384626433832795);"
			+ "		texcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;"
			+ "		vec4 retColor = texture2D(u_texture, texcoord);"
			+ "		gl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); "
			+ "	}"
			+ "}";

	static {
		prepareBuffer();
		program = new SpriteShaderProgram(new StringCodeLocation(vShaderSrc),
				new StringCodeLocation(fShaderSrc), new String[]{"a_Position"}, true);
	}
	
	private static void prepareBuffer(){
		// two poles plus the inner rings
		pointCount = (BALL_LEVELS - 1) * (BALL_LEVELNUM + 1) + 2;
		float[] vertex = new float[pointCount * 3];
		float[] texcoord = new float[pointCount * 2];
		short[] index = new short[2 * BALL_LEVELS * (BALL_LEVELNUM + 1)];
		
		int vertexPos = 0;
		int texcoordPos = 0;
		float[] sint = new float[BALL_LEVELNUM + 1];
		float[] cost = new float[BALL_LEVELNUM + 1];
		int i;
		// Angles step by 360/6 = 60 degrees; slot 6 repeats slot 0, so each ring closes with a
		// seam vertex whose u is 1 instead of 0.
		for (i = 0; i < BALL_LEVELNUM; i++) {
			float r = 360.0f / BALL_LEVELNUM * i;
			sint[i] = MathUtil.sin(r);
			cost[i] = MathUtil.cos(r);
		}
		sint[BALL_LEVELNUM] = sint[0];
		cost[BALL_LEVELNUM] = cost[0];
		// i = 0 is the south pole (y = -1) and i = 6 the north pole; ring i sits at y = cos(180 -
		// 30i), about -0.866 for i = 1, 0 for i = 3 and 0.866 for i = 5, with radius sqrt(1 -
		// y*y).
		for (i = 0; i <= BALL_LEVELS; i++){
			if (i == 0){
				vertex[vertexPos ++] = 0;
				vertex[vertexPos ++] = -1;
				vertex[vertexPos ++] = 0;
				texcoord[texcoordPos ++] = 0.5f;
				texcoord[texcoordPos ++] = 0.0f;
			} else if (i == BALL_LEVELS){
				vertex[vertexPos ++] = 0;
				vertex[vertexPos ++] = 1;
				vertex[vertexPos ++] = 0;
				texcoord[texcoordPos ++] = 0.5f;
				texcoord[texcoordPos ++] = 1.0f;
			} else {
				float y = MathUtil.cos(180f - 30 * i);
				float r = MathUtil.sqrt(1f - y * y);
				for (int j = 0; j <= BALL_LEVELNUM; j++){
					vertex[vertexPos ++] = -r * sint[j];
					vertex[vertexPos ++] = y;
					vertex[vertexPos ++] = -r * cost[j]; 
					// u steps j/6 around the ring and v steps i/6 up the ball, so the poles get v
					// of 0 and 1.
					texcoord[texcoordPos ++] = (1f / BALL_LEVELS) * j;
					texcoord[texcoordPos ++] = (1f / BALL_LEVELS) * i;
				}
			}
		}
		// Gives 37 after the loops (1 + 5*7 + 1), the same as the first estimate.
		pointCount = vertexPos / 3;
		int indexPos = 0;
		// Each of the 6 bands emits 7 pairs alternating between ring i and ring i+1; band 0
		// repeats south pole 0 as its first entry and band 5 repeats the north pole (pointCount -
		// 1) as its second, giving 84 indices for one strip.
		for (i = 0; i < BALL_LEVELS; i++){
			short topjbase = (short) (i == 0 ? 0 : ((i - 1) * (BALL_LEVELNUM + 1) + 1));
			short downjbase = (short) ((i + 1 == BALL_LEVELS) ? (pointCount - 1) : (i * (BALL_LEVELNUM + 1) + 1));
			for (int j = 0; j <= BALL_LEVELNUM; j++){
				short topj = (short) (i == 0 ? 0 : topjbase + j);
				short downj = (short) ((i + 1 == BALL_LEVELS) ? (pointCount - 1) : (downjbase + j));
				index[indexPos ++] = topj;
				index[indexPos ++] = downj;
			}
		}
		indexCount = indexPos;
		texcoordBuffer = Util.createFloatBuffer(texcoord);
		vertexBuffer = Util.createFloatBuffer(vertex);
		indexBuffer = Util.createShortBuffer(index);
	}
	
	public BallSprite(Texture texture) {
		super();
		setTexture(texture);
	}
	
	public BallSprite() {
		super();
	}

	/**
	 * Compares by reference and marks the sprite for recommit only when the texture changes.
	 */
	public void setTexture(Texture texture){
		if (this.texture != texture){
			this.texture = texture;
			setNeedRecommit();
		}
	}
	
	public Texture getTexture() {
		return texture;
	}

	/**
	 * Per-frame copy of what render needs, filled by commitTo, so drawing reads a fixed state
	 * rather than the live fields.
	 */
	private static class Snapshot{
		Matrix matrix;
		Quaternion quat;
		float red;
		float green;
		float blue;
		float alpha;
		
		Snapshot(){
			matrix = new Matrix();
			quat = new Quaternion();
		}
	}
	
	/**
	 * Rotation of the ball; commitTo copies it into the snapshot, and render applies it to the
	 * mesh or to the texture lookup.
	 */
	Quaternion quat = new Quaternion();
	
	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}



	/**
	 * Scratch values overwritten on every render call; they carry nothing from one call to the
	 * next.
	 */
	Quaternion tmp1 = new Quaternion();
	Quaternion tmp2 = new Quaternion();
	Matrix tmp = new Matrix();
	Matrix tmp3 = new Matrix();
	@Override
	protected boolean commitTo(Engine engine, Object data) {
		// An invisible ball returns false and leaves the snapshot untouched.
		if (!isVisible()) return false;
		
		Snapshot ss = (Snapshot) data;
		// Starts from the engine's current top matrix, then moves to (x, y) and scales; with scale
		// 10, the GL 2.0 disc shows a radius of about 9.5 (sqrt(0.9) * 10).
		engine.getMatrixStack().top().copyTo(ss.matrix);
		ss.matrix.pushTranslate2D(x, y);
		ss.matrix.pushScale2D(scale, scale);
		ss.quat.copyFrom(quat);
		ss.red = red;
		ss.blue = blue;
		ss.green = green;
		ss.alpha = alpha;
		return true;
	}
	
	@Override
	public void render(GL10 gl, Object data) {
		Snapshot ss = (Snapshot) data; 
		// The light direction is taken from the rotation; the turn and the matrix are built in
		// temporaries, so the snapshot stays as committed however often it is drawn.
		tmp1.c = ss.quat.z;
		tmp1.x = -ss.quat.y;
		tmp1.y = ss.quat.x;
		tmp1.z = ss.quat.c;
		tmp1.mulWith(ss.quat);
		// The matrix of the conjugate rotation is appended to a copy of the snapshot matrix in
		// tmp3.
		ss.quat.getConjugate(tmp2);
		tmp2.getMatrix(tmp);
		ss.matrix.copyTo(tmp3);
		tmp3.multiWith(tmp);
		gl.glLoadMatrixf(tmp3.getBuffer());
		texture.bind();
		// A w of 0 makes GL_LIGHT0 a directional light in fixed-function GL.
		gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_POSITION, tmp1.x, tmp1.y, tmp1.z, 0f);
		// Color is premultiplied by alpha, so red 1 at alpha 0.5 is sent as 0.5 with alpha 0.5.
		gl.glColor4f(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		// Draws the whole 84-index strip from the static index buffer.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,indexCount,GL10.GL_UNSIGNED_SHORT,indexBuffer);
	}

	@Override
	public void render(GL20 gl, Object data) {
		// Activates and loads the shared program the first time it is needed.
		checkProgram(gl);
		program.use(gl);
		program.setUniformTexture(texture);
		Snapshot ss = (Snapshot) data; 
		program.setUniformVertexMatrix(ss.matrix);
		// Here the rotation matrix itself, not its conjugate, turns each surface point before the
		// texture lookup.
		ss.quat.getMatrix(tmp);
		program.setUniformBallMatrix(tmp);
		program.setUniformColor(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		// Attribute 0 is a_Position; two floats for each of four corners make the strip cover the
		// square.
		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, vertexBufferForGL2);
		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
	}


	@Override
	protected void checkProgram(GL20 gl) {
		if (!program.isActived()) {
			program.active();
		}
		if (!program.isLoaded()) {
			program.load(gl);
		}
	}
}
