/*
 * Sprite that draws text as textured quads from a BitmapFont. setText asks the font for per-glyph
 * position and texcoord rectangles and copies them into direct buffers. commitTo builds the
 * transform from position, rotation, scale and anchor into the snapshot, and the GL10 and GL20
 * render paths draw the quads in batches of at most 32, reusing one shared index buffer.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapFontSprite extends SpriteBase {
	public static final int MAX_SINGLE_DRAW_COUNT = 32;
	/**
	 * Shared byte indices for 32 quads, 6 per quad; 32 quads use 128 vertices, which fits unsigned
	 * bytes.
	 */
	static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(MAX_SINGLE_DRAW_COUNT * 2 * 3);

	static {
		indexBuffer.order(ByteOrder.nativeOrder());
		// Native order is set before writing so GL reads the indices correctly.
		Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
	}

	public static final int TEXT_ANCHOR_LEFT_TOP = 0;
	public static final int TEXT_ANCHOR_TOP = 1;
	public static final int TEXT_ANCHOR_RIGHT_TOP = 2;
	public static final int TEXT_ANCHOR_CENTER = 5;

	BitmapFont font;
	protected Texture texture;
	protected ByteBuffer vertexBuffer = null;
	protected ByteBuffer texcoordBuffer = null;
	protected float width = 0, height = 0;
	public int anchor = TEXT_ANCHOR_LEFT_TOP;
	public float distance = 0.0f;
	/**
	 * -1 until text is set; commitTo draws only while this is above zero.
	 */
	int count = -1;
	/**
	 * Capacity of the buffers in glyphs.
	 */
	private int bufferLength = 0;
	public float angle = 0.0f,scalex = 1.0f,scaley = 1.0f;

	public BitmapFontSprite(BitmapFont font) {
		this.setFont(font);
	}

	public void setFont(BitmapFont font) {
		this.font = font;
		if(font != null) {
			this.texture = font.getTexture();
		}
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Null text sets count to 0, which hides the sprite without freeing the buffers.
	 */
	public void setText(CharSequence s) {
		if (s == null) {
			count = 0;
			return;
		}
		int c = 0;
		if (font != null) {
			float[] vdata = font.setText(s);
			c = font.getVerticesCount();
			// The buffers only grow: they are reallocated when a longer text arrives and reused
			// for shorter ones.
			if (vertexBuffer == null || bufferLength < c) {
				vertexBuffer = Util.createFloatBuffer(c * 4 * 2);
				texcoordBuffer = Util.createFloatBuffer(c * 4 * 2);
				bufferLength = c;
			}
			BitmapFont.TextBounds bound = font.getTextBound();
			// With no bounds from the font, width and height keep their previous values, which the
			// anchor offsets use.
			if (bound != null) {
				width = bound.width;
				height = bound.height;
			}
			count = c;
			// Each glyph takes 8 floats in vdata: four for its position rectangle, then four for
			// its texcoord rectangle.
			for (int i = 0; i < count; i++) {
				Util.writeRect2D(texcoordBuffer, i * 4 * 2, vdata[(i * 8) + 4],
						vdata[(i * 8) + 5], vdata[(i * 8) + 6], vdata[(i * 8) + 7]);
				Util.writeRect2D(vertexBuffer, i * 4 * 2, vdata[i * 8],
						vdata[(i * 8) + 1], vdata[(i * 8) + 2], vdata[(i * 8) + 3]);
			}
		}
	}

	@Override
	protected boolean commitTo(Engine engine, Object data) {
		if (isVisible() && count > 0) {
			MatrixStack ms = engine.getMatrixStack();
			ms.push();
			ms.top().pushTranslate2D(x, y);
			ms.top().pushRotation2D(angle);
			ms.top().pushScale2D(scalex, scaley);
			// The anchor shift is pushed after rotation and scale, so it is measured in unscaled
			// text units and turns with the text; LEFT_TOP and unknown values get no shift.
			switch(anchor) {
				case TEXT_ANCHOR_TOP:
					ms.top().pushTranslate2D(-width * 0.5f, 0);
					break;
				case TEXT_ANCHOR_RIGHT_TOP:
					ms.top().pushTranslate2D(-width, 0);
					break;
				case TEXT_ANCHOR_CENTER:
					ms.top().pushTranslate2D(-width * 0.5f, -height * 0.5f);
					break;
			}
			SpriteSnapshot snapshot = (SpriteSnapshot) data;
			if (snapshot.vertexMatrix == null) {
				snapshot.vertexMatrix = new Matrix();
			}
			ms.top().copyTo(snapshot.vertexMatrix);
			
			snapshot.vertexBuffer = vertexBuffer;
			snapshot.texcoordBuffer = texcoordBuffer;
			snapshot.red = red;
			snapshot.green = green;
			snapshot.blue = blue;
			snapshot.alpha = alpha;
			snapshot.texture = texture;
			snapshot.count = count;
			// Popping restores the shared matrix stack for the next sprite.
			engine.getMatrixStack().pop();
			return true;
		}
		return false;
	}

	@Override
	public void render(GL10 gl, Object data) {
		// texture 2D, min/mag filter: nearest
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		SpriteSnapshot snapshot = (SpriteSnapshot) data;
		gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());
		// vertex array, texture 2D, texture coord array
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		snapshot.texture.bind();
		gl.glColor4f(snapshot.red * snapshot.alpha, snapshot.green * snapshot.alpha, 
				snapshot.blue * snapshot.alpha, snapshot.alpha);
		// color array
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// The index buffer covers only 32 quads, so the glyphs are drawn in batches; 70 glyphs
		// give 2 full batches and one of 6.
		int singledraw_count = snapshot.count / MAX_SINGLE_DRAW_COUNT;
		int singledraw_last_count = snapshot.count % MAX_SINGLE_DRAW_COUNT;
		int offset = 0;
		int i;
		// float, triangle strip, unsigned byte indices
		for (i = 0; i < singledraw_count; i++) {
			// Each full batch spans 32 quads × 4 vertices × 2 floats × 4 bytes = 1024 bytes, so
			// the pointers move by that much while the indices stay the same.
			offset = MAX_SINGLE_DRAW_COUNT * 4 * 2 * i * (Float.SIZE/8);
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, snapshot.texcoordBuffer, offset);
			// Six indices per quad.
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6,
						GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
		if (singledraw_last_count > 0) {
			// i equals singledraw_count here, so the remainder starts right after the last full
			// batch.
			offset = MAX_SINGLE_DRAW_COUNT * 4 * 2 * i * (Float.SIZE/8);
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, snapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, singledraw_last_count * 6,
						GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	@Override
	public void render(GL20 gl, Object data) {
		SpriteSnapshot st = (SpriteSnapshot) data;
		checkProgram(gl);
		SpriteShaderProgram p = spriteShaderProgramWithTexture;
		p.use(gl);
		p.setUniformTexture(st.texture);

		// Falls back to the identity transform when no matrix was committed.
		if (st.vertexMatrix != null) {
			p.setUniformVertexMatrix(st.vertexMatrix);
		} else {
			p.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		p.setUniformColor(st.red * st.alpha, st.green * st.alpha, st.blue * st.alpha, st.alpha);

		int singledraw_count = st.count / MAX_SINGLE_DRAW_COUNT;
		int singledraw_last_count = st.count % MAX_SINGLE_DRAW_COUNT;
		int offset = 0;
		int i;
		// attribute 0: position, attribute 1: texcoord
		gl.glEnableVertexAttribArray(p.getAttribLocation(0));
		gl.glEnableVertexAttribArray(p.getAttribLocation(1));
		// Same batching as the GL10 path, with attributes 0 and 1 carrying position and texcoord.
		for (i = 0; i < singledraw_count; i++) {
			offset = MAX_SINGLE_DRAW_COUNT * 4 * 2 * i * (Float.SIZE / 8);
			gl.glVertexAttribPointerV(p.getAttribLocation(0),
					2, GL20.GL_FLOAT, false, 0, st.vertexBuffer, offset);
			gl.glVertexAttribPointerV(p.getAttribLocation(1),
					2, GL20.GL_FLOAT, false, 0, st.texcoordBuffer, offset);
			gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL20.GL_UNSIGNED_BYTE, indexBuffer);
		}
		if (singledraw_last_count > 0) {
			offset = MAX_SINGLE_DRAW_COUNT * 4 * 2 * i * (Float.SIZE / 8);
			gl.glVertexAttribPointerV(p.getAttribLocation(0),
					2, GL20.GL_FLOAT, false, 0, st.vertexBuffer, offset);
			gl.glVertexAttribPointerV(p.getAttribLocation(1),
					2, GL20.GL_FLOAT, false, 0, st.texcoordBuffer, offset);
			gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, singledraw_last_count * 6, GL20.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}
}
