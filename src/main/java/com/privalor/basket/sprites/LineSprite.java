/*
 * Draws a single line segment between two points given in the engine's current coordinate space.
 * setLinePosition stores the endpoints and marks the sprite stale. commitTo then writes both
 * points into the snapshot's vertex buffer, copies the matrix stack's top without adding a
 * transform of its own, and sets GL_LINES with two vertices and the sprite's color.
 */
package com.privalor.basket.sprites;

import android.opengl.GLES20;

import com.brirenix.pool.ZGLogUtils;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.Util;

public class LineSprite extends SpriteBase {
	protected float x0, y0, x1, y1;
	
	@Override
	protected boolean commitTo(Engine engine, Object data) {
		boolean committed = false;
		// Unlike ImageSprite, alpha is not checked, so a fully transparent line still commits.
		if (!isOnScreen()) {
			committed = false;
		} else {
			SpriteSnapshot snapshot = (SpriteSnapshot)data;
			if (!needRecommit(snapshot)) {
				committed = true;
			} else {
				if (snapshot.vertexMatrix == null)
					snapshot.vertexMatrix = new Matrix();
	
				// The buffer is allocated once per snapshot and rewritten in place on later
				// commits.
				if (snapshot.vertexBuffer == null) {
					snapshot.vertexBuffer = Util.createFloatBuffer(4); // store x, y of both end points
				}
				
				Util.writeLine2D(snapshot.vertexBuffer, 0, x0, y0, x1, y1);
				
				// No translation by x,y is pushed, so the endpoints are used as given.
				engine.getMatrixStack().top().copyTo(snapshot.vertexMatrix);

				snapshot.mode = GLES20.GL_LINES;
				snapshot.start = 0;
				snapshot.count = 2;
				snapshot.red = red;
				snapshot.green = green;
				snapshot.blue = blue;
				snapshot.alpha = alpha;
    
				committed = true;
			}
		}
		return committed;
	}
	
	public void setLinePosition(float x0, float y0, float x1, float y1){
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		setNeedRecommit();
	}
	
	
	public float getX0(){
		return x0;
	}
	public float getY0(){
		return y0;
	}

	public float getX1(){
		return x1;
	}
	public float getY1(){
		return y1;
	}
	/**
	 * Tags log lines with the class name and the calling method's name.
	 */
	private final static void log(final String methodName, final String string){
		ZGLogUtils.log("LineSprite", methodName, string);
	}
}
