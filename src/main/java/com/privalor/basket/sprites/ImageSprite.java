/*
 * Draws a texture region as one quad. A shared unit square centred on the origin is scaled to
 * width by height, rotated, moved to x,y through the engine's matrix stack, and paired with this
 * sprite's own texture-coordinate buffer. Setters that change size, scale, angle or region call
 * setNeedRecommit. commitTo rebuilds the SpriteSnapshot only when needRecommit reports it is stale
 * and otherwise keeps what the snapshot holds. Width and height become oriWidth/oriHeight times
 * scale whenever the region or the scale changes, while setSize, setWidth and setHeight set them
 * directly.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class ImageSprite extends SpriteBase {
	/**
	 * Shared unit quad with corners at ±0.5 in triangle-strip order; TileAnimation uses it too.
	 */
	public static ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[]
    {
            -0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f
    });
	protected TextureRegion texture_region;
	protected float angle;
	protected float scale;
	protected ByteBuffer texcoordBuffer;
	protected float width;
	protected float height;
	protected float oriWidth;
	protected float oriHeight;
	
	public ImageSprite(Texture texture) {
		// 8 floats hold four corners, each with u and v.
		texcoordBuffer = Util.createFloatBuffer(8);
		angle = 0.0f;
		scale = 1.0f;
		// setTexture already sizes the sprite through setTextureRegion; the block below sets the
		// same image size again.
		setTexture(texture);
		if (texture != null) {
			width = texture.getImageWidth();
			height = texture.getImageHeight();
			oriWidth = width;
			oriHeight = height;
		}
	}
	
	public ImageSprite(TextureRegion texture) {
		texcoordBuffer = Util.createFloatBuffer(8);
		angle = 0.0f;
		scale = 1.0f;
		setTextureRegion(texture);
		if (texture != null) {
			width = texture.getRegionSrcWidth();
			height = texture.getRegionSrcHeight();
			oriWidth = width;
			oriHeight = height;
		}
	}
	
	public void setTextureRegion(TextureRegion texture){
		// Passing the region already held returns without rewriting coordinates or requesting a
		// recommit.
		if (texture_region == texture) return;
		texture_region = texture;
		if (texture != null) {
			// The float view shares its content with texcoordBuffer, so the puts below fill the
			// sprite's own buffer.
			FloatBuffer tb = texcoordBuffer.asFloatBuffer();
			float u = texture.getU(), v = texture.getV(), 
	                u2 = texture.getU2(), v2 = texture.getV2();

			// Corner order matches vertexBuffer, so (u,v) maps to (-0.5,-0.5) and (u2,v2) maps to
			// (0.5,0.5).
			tb.put(u); tb.put(v);
			tb.put(u); tb.put(v2);
			tb.put(u2); tb.put(v);
			tb.put(u2); tb.put(v2);
			((Buffer) tb).position(0);
			
			// The current scale is kept; a 64 by 32 region at scale 2 gives width 128 and height
			// 64.
			oriWidth = texture.getRegionSrcWidth();
			oriHeight = texture.getRegionSrcHeight();
			width = oriWidth * scale;
			height = oriHeight * scale;
		}
		// A null region still requests a recommit, after which commitTo commits nothing.
		setNeedRecommit();
	}
	
	public void setTexture(Texture texture) {
        if (texture == null) {
        	// Clearing the region leaves width and height unchanged.
        	texture_region = null;
            return;
        }
        setTextureRegion(new TextureRegion(texture));
	}
	
	public void setTexcoordBuffer(ByteBuffer frame){
		// Copies the first 8 floats of frame into the sprite's own buffer; snapshots hold a
		// reference to that same buffer object.
		Util.copyFloatBuffer(texcoordBuffer, 0, frame, 0, 8);
	}
	
    @Override
	protected boolean commitTo(Engine engine, Object data){
		boolean committed = false;
		if (texture_region == null || !isOnScreen() || alpha <= 0.0f){
			committed = false;
		} else {
			SpriteSnapshot snapshot = (SpriteSnapshot)data;
			// An unchanged sprite reuses the snapshot's existing content.
			if (!needRecommit(snapshot)) {
				committed = true;
			} else {
				MatrixStack ms = engine.getMatrixStack();
				
				if (snapshot.vertexMatrix == null)
					snapshot.vertexMatrix = new Matrix();
				ms.push();
					ms.top().pushTranslate2D(x, y);
					// Rotation is applied only for angles outside ±0.01.
					if (angle > 0.01f || angle < -0.01f)
						ms.top().pushRotation2D(angle);
					ms.top().pushScale2D(width, height);

					// The matrix is copied before the pop discards it.
					ms.top().copyTo(snapshot.vertexMatrix);
				ms.pop();
                snapshot.vertexBuffer = vertexBuffer;
                snapshot.texcoordBuffer = texcoordBuffer;
                snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
                snapshot.texture = texture_region.getTexture();
                snapshot.start = 0;
                snapshot.count = 4;  
                snapshot.red = red;
                snapshot.green = green;
                snapshot.blue = blue;
                snapshot.alpha = alpha;
				committed = true;
			}
		}
		return committed;
	}
	
	public void setSize(float width, float height){
		this.width = width;
		this.height = height;
		setNeedRecommit();
	}
	
	public void setWidth(float width){
		this.width = width;
		setNeedRecommit();
	}
	
	public void setHeight(float height){
		this.height = height;
		setNeedRecommit();
	}
	
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
		width = oriWidth * scale;
		height = oriHeight * scale;

		setNeedRecommit();
	}
	
	public void setAngle(float angle){
		this.angle = angle;
		setNeedRecommit();
	}
	
	public void rotate(float angle) {
		this.angle += angle;
		// The angle is wrapped into [0, 360) only once it leaves the range -360 to 720. For
		// example, 730 becomes 730 - 2*360 = 10, and -370 becomes -370 + 2*360 = 350.
		if (this.angle > 720 || this.angle < -360) {
			this.angle = (float) (this.angle - Math.floor(this.angle / 360)*360);
		}
		setNeedRecommit();
	}
	
	public float getWidth(){
		return width;
	}
	
	public float getHeight(){
		return height;
	}
	
	/**
	 * The quad is centred on x,y, so the top edge is half the height above y; y 100 with height 40
	 * gives 80.
	 */
	public float getTop(){
		return y - height / 2f;
	}
	
	public float getLeft(){
		return x - width / 2f;
	}
	
	public Texture getTexture(){
		return (texture_region == null) ? null : texture_region.getTexture();
	}
	
	public float getAlpha(){
		return alpha;
	}

	public float getAngle() {
		return angle;
	}
}
