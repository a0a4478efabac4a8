/*
 * Clips drawing to a rectangle given by a center and size in the parent layer's coordinates.
 * commitTo converts that rectangle to a pixel scissor box in the snapshot, and render enables the
 * scissor test with it. postcommit adds a second queue entry with null data, and render with null
 * data disables the test again at that point.
 */
package com.brirenix.pool.engine;

import com.brirenix.pool.Main;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public class WindowContainer extends SimpleContainer{
	public Layer parentLayer;
	public float windowx;
	public float windowy;
	public float windoww;
	public float windowh;
	
	public WindowContainer(int renderPath, Layer parentLayer) {
		super(renderPath);
		this.parentLayer = parentLayer;
	}

	public static class Snapshot{
		// scissor rectangle in screen pixels
		public int x;
		public int y;
		public int w;
		public int h;
	}
	
	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}
	
	@Override
	public boolean commitTo(Engine engine, Object data) {
		if (parentLayer == null) return false;
		// x and y are the center, so windowx and windowy are the corner with the smaller
		// coordinates; isInside reads them, so it reflects the last commit.
		windowx = x - windoww / 2;
		windowy = y - windowh / 2;
		
		Snapshot ss = (Snapshot) data;
		// Example: a layer 800 wide centered at 0 on a 1600-pixel screen gives xratio 2 and x0
		// -400, so windowx -100 maps to pixel 600; yratio is negative, so y is counted from the
		// layer's top edge.
		float xratio = Main.width / parentLayer.width;
		float yratio = - Main.height / parentLayer.height;
		float x0 = parentLayer.centerx - parentLayer.width / 2;
		float y0 = parentLayer.centery + parentLayer.height / 2;
		ss.x = (int) ((windowx - x0) * xratio);
		ss.y = (int) ((windowy - y0) * yratio);
		ss.w = (int) (windoww * xratio); 
		ss.h = (int) (windowh * yratio);
		// A negative size from the flipped ratio moves the origin to the other edge and negates
		// the size: y 400 and h -100 become y 300 and h 100.
		if (ss.w < 0) {
			ss.x += ss.w;
			ss.w = -ss.w;
		}
		if (ss.h < 0) {
			ss.y += ss.h;
			ss.h = -ss.h;
		}
		
		// Adds one pixel to each size after the int casts have truncated it.
		ss.w++;ss.h++;
		return true;
	}

	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		super.postcommit(engine, rqm);
		rqm.add(this, null);
	}

	@Override
	public void render(GL10 gl, Object data) {
		if (data == null){
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		} else {
			Snapshot ss = (Snapshot) data;
			gl.glScissor(ss.x, ss.y, ss.w, ss.h);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}

	@Override
	public void render(GL20 gl, Object data) {
		if (data == null){
			gl.glDisable(GL20.GL_SCISSOR_TEST);
		} else {
			Snapshot ss = (Snapshot) data;
			gl.glScissor(ss.x, ss.y, ss.w, ss.h);
			gl.glEnable(GL20.GL_SCISSOR_TEST);
		}
	}

	/**
	 * test if the position (x, y) in the parent layer's coordinates is inside the window
	 */
	public boolean isInside(float x, float y){
		if (!isVisible()) return false;
		x -= windowx;
		y -= windowy;
		// The box is half-open: the left and bottom edges count as inside, but the right and top
		// edges do not.
		if (x < 0 || y < 0) return false;
		if (x >= windoww || y >= windowh) return false;
		return true;
	}
}
