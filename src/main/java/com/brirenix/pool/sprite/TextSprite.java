/*
 * Lays out a string as one textured quad per character and draws it with either the fixed-function
 * or the shader pipeline. setText fills per-character vertex and texture-coordinate buffers from
 * the font and records the laid-out width and height. commitTo turns position, rotation, scale and
 * anchor into a matrix and copies it with the buffers, colour and count into a SpriteSnapshot.
 * Both render methods then draw that snapshot in batches of up to MAX_SINGLE_DRAW_COUNT quads, all
 * sharing one static index buffer. setText must run before a commit can draw anything.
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

public class TextSprite extends SpriteBase {
	
	public static final int TEXT_ANCHOR_LEFT_TOP = 0;
	public static final int TEXT_ANCHOR_TOP = 1;
	public static final int TEXT_ANCHOR_RIGHT_TOP = 2;
	public static final int TEXT_ANCHOR_CENTER = 5;
	
	protected TileTextureFont font;
	protected Texture texture;
	/**
	 * Each holds 8 floats per character (four corners, x and y each); snapshots receive these same
	 * buffer objects, not copies.
	 */
	protected ByteBuffer vertexBuffer = null, texcoordBuffer = null;
	
	protected float width = 0, height = 0;
	
	/**
	 * Only the TEXT_ANCHOR_* values shift the text; any other value draws it as
	 * TEXT_ANCHOR_LEFT_TOP does.
	 */
	public int anchor = 0;
	/**
	 * Extra horizontal gap inserted before every character after the first.
	 */
	public float distance = 0;
	
	/*
	 * transformations
	 */
	public float angle = 0F;
	public float scalex = 1F, scaley = 1F;
	
	public TextSprite(TileTextureFont _font) {
		setFont(_font);
	}
	
	public void setFont(TileTextureFont _font) {
		font = _font;
		if(font != null) {
			// With a null font the previous texture is kept.
			texture = font.getTexture();
		}
	}
	
	public float getWidth() {
		return width;
	}
	
	public static final int MAX_SINGLE_DRAW_COUNT = 32;
	/**
	 * Six byte indices per quad for 32 quads; every batch reuses it from the start, because each
	 * batch's vertex pointers are moved to that batch's first quad.
	 */
	static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(6 * MAX_SINGLE_DRAW_COUNT);
	static {
		indexBuffer.order(ByteOrder.nativeOrder());
		Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
	}
	
	
	/**
	 * Number of characters laid out by the last setText; -1 until then, which commitTo treats as
	 * nothing to draw.
	 */
	int count = -1;
	public void setText(CharSequence _text) {
		// Capacity is judged against the previous text's length, so a shorter text reuses the
		// existing buffers and only a longer one allocates new ones.
		if(vertexBuffer == null || count < _text.length()) {
			vertexBuffer = Util.createFloatBuffer(_text.length() * 4 * 2);
			texcoordBuffer = Util.createFloatBuffer(_text.length() * 4 * 2);
		}
		
		count = _text.length();
		/*
		 * compute
		 */
		height = 0;
		float pos = 0;
		for(int i = 0; i < count; ++i) {
			// The gap is added even after an unknown character, so "A?B" with distance 2 places B
			// four units after A's right edge.
			if(i > 0) pos += distance;
			
			int index = font.getIndexOf(_text.charAt(i));
			// An unknown character gets a zero-size quad so that slot i still lines up with
			// character i in both buffers.
			if(index < 0) {
				Util.writeRect2D(texcoordBuffer, i * 4 * 2, 0, 0, 0, 0);
				Util.writeRect2D(vertexBuffer, i * 4 * 2, 0, 0, 0, 0);
				continue;
			}
			
			float w = font.getWidth(index);
			float h = font.getHeight(index);
			
			// Copies the glyph's 8 precomputed texture coordinates into this character's slot.
			Util.copyFloatBuffer(texcoordBuffer, (i * 4) * 2, 
					font.getBuffer(index),	0, 4 * 2);

			Util.writeRect2D(vertexBuffer, i * 4 * 2, pos, 0, w, h);
			
			pos += w;
			if(height < h) height = h;
		}
		
		// Example: glyphs 10 and 12 wide with distance 2 sit at x 0 and 12, giving width 24.
		width = pos;
	}
	
	@Override
	protected boolean commitTo(Engine engine, Object _data) {
		// Returning false leaves the snapshot untouched, so an empty text is never rendered.
		if(isVisible() == false || count <= 0) return false;
		/*
		 * setup transform matrix
		 */
		MatrixStack m = engine.getMatrixStack();
		m.push();
		// Translate, then rotate, then scale, so rotation and scaling pivot on (x, y); the anchor
		// shift below is applied in the scaled local space.
		m.top().pushTranslate2D(x, y);
		m.top().pushRotation2D(angle);
		m.top().pushScale2D(scalex, scaley);
		
		switch(anchor) {
		case TEXT_ANCHOR_LEFT_TOP:
			
			break;
		case TEXT_ANCHOR_TOP:
			m.top().pushTranslate2D(-width * 0.5F, 0);
			break;
		case TEXT_ANCHOR_RIGHT_TOP:
			m.top().pushTranslate2D(-width, 0);
			break;
		case TEXT_ANCHOR_CENTER:
			m.top().pushTranslate2D(-width * 0.5F, -height * 0.5F);
			break;
		}
		
		
		// The matrix is copied out before pop so the snapshot keeps it after the stack is
		// restored.
		SpriteSnapshot ss = (SpriteSnapshot) _data;
		if(ss.vertexMatrix == null) ss.vertexMatrix = new Matrix();
		m.top().copyTo(ss.vertexMatrix);
		ss.vertexBuffer = vertexBuffer;
		ss.texcoordBuffer = texcoordBuffer;
		ss.red = red;
		ss.green = green;
		ss.blue = blue;
		ss.alpha = alpha;
		ss.texture = texture;
		ss.count = count;
		
		engine.getMatrixStack().pop();
		
		return true;
	}

	@Override
	public void render(GL10 gl, Object _data) {
		SpriteSnapshot ss = (SpriteSnapshot) _data;
		
		gl.glLoadMatrixf(ss.vertexMatrix.getBuffer());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		ss.texture.bind();
		// GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER / GL_TEXTURE_MAG_FILTER, GL_NEAREST, on the glyph
		// texture just bound
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		// Colour is premultiplied by alpha, e.g. red 1 with alpha 0.5 becomes (0.5, 0, 0, 0.5).
		gl.glColor4f(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		
		// Per-vertex colours are off so the single glColor4f value tints every quad.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		// Example: 70 characters give c = 2 full batches of 32 and r = 6; the last batch starts at
		// quad 64, byte offset 64 * 8 * 4 = 2048, and draws 36 indices.
		int c = ss.count / MAX_SINGLE_DRAW_COUNT;
		int r = ss.count % MAX_SINGLE_DRAW_COUNT;
		int i = 0;
		// offsets are in bytes: 32 bits per float
		for(i = 0; i < c; ++i) {
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, ss.vertexBuffer, 
					(i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer, 
					(i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8);
			
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * MAX_SINGLE_DRAW_COUNT, GL10.GL_UNSIGNED_BYTE, indexBuffer); 
		}
		
		
		if(r > 0) {
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, ss.vertexBuffer, 
					(i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer, 
					(i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8);

			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * r, GL10.GL_UNSIGNED_BYTE, indexBuffer); 
		}
	}

	@Override
	public void render(GL20 _gl, Object _data) {
		SpriteSnapshot ss = (SpriteSnapshot) _data;
		
		// The program is bound before any uniform is set, since uniforms apply to the program in
		// use.
		checkProgram(_gl);
		spriteShaderProgramWithTexture.use(_gl);
		
		spriteShaderProgramWithTexture.setUniformTexture(ss.texture);
		// A snapshot without a matrix is drawn with the identity transform.
		if(ss.vertexMatrix != null) {
			spriteShaderProgramWithTexture.setUniformVertexMatrix(ss.vertexMatrix);
		} else {
			spriteShaderProgramWithTexture.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		spriteShaderProgramWithTexture.setUniformColor(ss.red * ss.alpha, ss.green * ss.alpha, ss.blue * ss.alpha, ss.alpha);
		
		int c = ss.count / MAX_SINGLE_DRAW_COUNT;
		int r = ss.count % MAX_SINGLE_DRAW_COUNT;
		
		/*
		 * prepare vertex buffers
		 */
		_gl.glEnableVertexAttribArray(spriteShaderProgramWithTexture.getAttribLocation(0));
		_gl.glEnableVertexAttribArray(spriteShaderProgramWithTexture.getAttribLocation(1));
		
		int i = 0;
		for(i = 0; i < c; ++i) {
			int tmpoffset = (i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8;
			_gl.glVertexAttribPointerV(spriteShaderProgramWithTexture.getAttribLocation(0), 
					2, GL20.GL_FLOAT, false, 0, ss.vertexBuffer, tmpoffset);
			_gl.glVertexAttribPointerV(spriteShaderProgramWithTexture.getAttribLocation(1), 
					2, GL20.GL_FLOAT, false, 0, ss.texcoordBuffer, tmpoffset);
			
			_gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, 6 * MAX_SINGLE_DRAW_COUNT, GL20.GL_UNSIGNED_BYTE, indexBuffer); 
		}
		
		if(r > 0) {
			int tmpoffset = (i * MAX_SINGLE_DRAW_COUNT * 4 * 2) * 32 / 8;
			_gl.glVertexAttribPointerV(spriteShaderProgramWithTexture.getAttribLocation(0), 
					2, GL20.GL_FLOAT, false, 0, ss.vertexBuffer, tmpoffset);
			_gl.glVertexAttribPointerV(spriteShaderProgramWithTexture.getAttribLocation(1), 
					2, GL20.GL_FLOAT, false, 0, ss.texcoordBuffer, tmpoffset);
			
			_gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, 6 * r, GL20.GL_UNSIGNED_BYTE, indexBuffer); 
		}
	}

}
