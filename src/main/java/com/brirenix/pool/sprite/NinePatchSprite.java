/*
 * Draws a stretchable nine-patch image at a chosen width and height, centered on its position and
 * rotated by angle. setWidthAndHeight lets the NinePatch lay its pieces out over that size, then
 * copies each piece's position and texture rectangle into reusable buffers. commitTo captures the
 * transform, color and buffers in a snapshot. The render methods then draw the pieces in batches
 * of up to MAX_SINGLE_DRAW_COUNT rectangles, through either the GL10 fixed-function path or a GL20
 * shader, sharing one static index buffer.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.NinePatch;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchSprite extends SpriteBase 
{
	/**
	 * Rectangles per draw call; the shared index buffer holds 6 byte indices for each of them.
	 */
	public static final int MAX_SINGLE_DRAW_COUNT = 9;
	
	/**
	 * Shared by all instances; byte indices suffice because 9 rectangles use only 36 vertices.
	 */
	static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(MAX_SINGLE_DRAW_COUNT * 6);
	static
	{
		indexBuffer.order(ByteOrder.nativeOrder());
		Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
	}
	
	protected ByteBuffer vertexBuffer = null;
	protected ByteBuffer texcoordBuffer = null;
	
	protected float width = 0;
	protected float height = 0;
	
	/**
	 * Number of rectangles in the buffers; it stays -1 until a size is applied, and commitTo draws
	 * nothing while it isn't positive.
	 */
	int count = -1;
	/**
	 * Buffer capacity in rectangles: buffers are reused and only reallocated when a layout has
	 * more pieces than this.
	 */
	private int bufferLength = 0;
	public float angle = 0;
	
	protected Texture texture;
	private NinePatch patch;
	
	public NinePatchSprite(NinePatch patch,float width,float height)
	{
		super();
		
		texture = patch.getTexture();
		
		this.patch = patch;
		
		setWidthAndHeight(width, height);
	}
	
	public NinePatchSprite(NinePatch patch,float positionx,float positiony,float width,float height)
	{
		super();
		
		texture = patch.getTexture();
		
		this.patch = patch;

		x = positionx;
		y = positiony;
		
		setWidthAndHeight(width, height);
	}
	
	public float getWidth() 
	{
		return width;
	}

	public float getHeight() 
	{
		return height;
	}
	
	public void setWidthAndHeight(float width,float height)
	{
		this.width = width;
		this.height = height;
		if(patch != null)
		{
			patch.setPosition(0, 0, width, height);
			
			float[] vertices = patch.getVertices();
			
			// Each piece is 8 floats: 4 position values and then 4 texture coordinates, hence the
			// slices i*8+0..3 and i*8+4..7 below.
			int verticesCount = vertices.length/8;
			
			if(vertexBuffer == null ||  bufferLength < verticesCount)
			{
				
				vertexBuffer = Util.createFloatBuffer((vertices.length/8) * 4  *2);
				texcoordBuffer = Util.createFloatBuffer((vertices.length/8) * 4  *2);
				bufferLength = verticesCount;
			}
						
			count = verticesCount;
			for(int i=0;i<count;i++)
			{
				// Each rectangle becomes 4 vertices of 2 floats, so piece i starts at float i*8 in
				// both buffers.
				Util.writeRect2D(texcoordBuffer, i*4*2, vertices[i*8+4], vertices[i*8+5], vertices[i*8+6], vertices[i*8+7]);
				Util.writeRect2D(vertexBuffer, i*4*2, vertices[i*8+0], vertices[i*8+1], vertices[i*8+2], vertices[i*8+3]);
			}
			
			
		}
	}
	
	
	@Override
	protected boolean commitTo(Engine engine, Object data)
	{
		if(!isVisible() || count <= 0)
		{
			return false;
		}
		
		MatrixStack ms = engine.getMatrixStack();
		
		ms.push();
		// Together these transforms center the width-by-height layout on x,y, flip it vertically
		// and rotate it by angle.
		ms.top().pushTranslate2D(x, y);
		ms.top().pushRotation2D(angle);
		ms.top().pushScale2D(1, -1);
		ms.top().pushTranslate2D(-width/2, -height/2);
		
		SpriteSnapshot snapshot = (SpriteSnapshot)data;
		
		if(snapshot.vertexMatrix == null)
		{
			snapshot.vertexMatrix = new Matrix();
		}
		
		ms.top().copyTo(snapshot.vertexMatrix);
		
		// The snapshot keeps references to this sprite's buffers, not copies, so a later
		// setWidthAndHeight that reuses them also changes what an already-committed snapshot
		// draws.
		snapshot.vertexBuffer = vertexBuffer;
		snapshot.texcoordBuffer = texcoordBuffer;
		
		snapshot.red = red;
		snapshot.green = green;
		snapshot.blue = blue;
		snapshot.alpha = alpha;
		
		snapshot.texture = texture;
		snapshot.count = count;
		
		engine.getMatrixStack().pop();
		
		return true;
	}
	

	@Override
	public void render(GL10 gl, Object data)
	{
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		
		SpriteSnapshot snapshot = (SpriteSnapshot)data;
		
		gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    
	    snapshot.texture.bind();

	    gl.glColor4f(snapshot.red * snapshot.alpha, 
	    			 snapshot.green * snapshot.alpha,
	    			 snapshot.blue * snapshot.alpha,
	    			 snapshot.alpha);

	    
	    // With the color array off, the single glColor4f value, premultiplied by alpha, applies to
	    // every vertex.
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    
		int drawCount = snapshot.count;
		int offset = 0;
		int i = 0;
		// draw in batches of MAX_SINGLE_DRAW_COUNT rects; offset is in bytes
		for(i=0;i < drawCount/MAX_SINGLE_DRAW_COUNT;i++)
		{
			// Each batch spans 9 rects × 4 vertices × 2 floats × 4 bytes = 288 bytes. For 12
			// rectangles, batch 0 draws 9 from offset 0, then the remainder step draws 3 from
			// offset 288 with 18 indices.
			offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8;
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer,offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0,snapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL10.GL_UNSIGNED_BYTE,indexBuffer);
	    }
		
		// Draws the rectangles left after the full batches; i has stopped at the number of full
		// batches, which gives their offset.
		if(drawCount % MAX_SINGLE_DRAW_COUNT  > 0)
		{
			offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8;
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer,offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0,snapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, (drawCount % MAX_SINGLE_DRAW_COUNT) * 6, GL10.GL_UNSIGNED_BYTE,indexBuffer);
		}
	    
		
	}

	@Override 
	public void render(GL20 gl, Object data)
	{
		SpriteSnapshot snapshot = (SpriteSnapshot)data;
		
		checkProgram(gl);
		
		// Always the textured shader; attribute 0 receives positions and attribute 1 texture
		// coordinates.
		SpriteShaderProgram shader = spriteShaderProgramWithTexture;

		shader.use(gl);
		
		shader.setUniformTexture(snapshot.texture);
		// Falls back to the identity matrix when no transform was committed.
		if(snapshot.vertexMatrix != null)
		{
			shader.setUniformVertexMatrix(snapshot.vertexMatrix);
		}else
		{
			shader.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		
		shader.setUniformColor(snapshot.red * snapshot.alpha, 
				  snapshot.green * snapshot.alpha, 
				  snapshot.blue * snapshot.alpha, 
				  snapshot.alpha);	
		
		
		int drawCount = snapshot.count;
		int offset = 0;
		int i = 0;
		gl.glEnableVertexAttribArray(shader.getAttribLocation(0));
		gl.glEnableVertexAttribArray(shader.getAttribLocation(1));
		for(i=0;i < drawCount/MAX_SINGLE_DRAW_COUNT;i++)
		{
			offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8;
			gl.glVertexAttribPointerV(shader.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, snapshot.vertexBuffer,offset);
			gl.glVertexAttribPointerV(shader.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0,snapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL20.GL_UNSIGNED_BYTE,indexBuffer);
		}
		
		if(drawCount % MAX_SINGLE_DRAW_COUNT  > 0)
		{
			offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8;
			gl.glVertexAttribPointerV(shader.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, snapshot.vertexBuffer,offset);
			gl.glVertexAttribPointerV(shader.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0,snapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL20.GL_TRIANGLE_STRIP, (drawCount % MAX_SINGLE_DRAW_COUNT) * 6, GL20.GL_UNSIGNED_BYTE,indexBuffer);
		}			
	}
}
