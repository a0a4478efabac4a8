/*
 * Sets up a 2D orthographic projection for the container's children and routes touch-downs to its
 * topmost hit child. precommit pushes a matrix level and postcommit pops it, so the two must
 * always run as a pair.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.util.MatrixStack;

public class Layer extends ContainerBase { 

	public float width;
	public float height;
	public float hwidth;
	public float hheight;
	
	public float centerx = 0;
	public float centery = 0;
	
	public Layer(int capacity) {
		super(capacity);
	}
	public Layer(int capacity, float w, float h) {
		super(capacity);
		setSize(w, h);
	}
	
	/**
	 * hwidth and hheight are cached here, so setting width or height directly leaves them stale.
	 */
	public void setSize(float w, float h) {
		width = w;
		height = h;
		hwidth = width/2;
		hheight = height/2;
	}

	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		MatrixStack ms = engine.getMatrixStack();
		ms.push();
		ms.top().loadOrtho2D(centerx,centery,width,height);
	}
	
	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		engine.getMatrixStack().pop();
	}
	
	/**
	 * Converts the screen point to layer-centred coordinates, e.g. an 800×480 layer with a touch
	 * at (500,100) gives (100,-140). Children are checked from highest index down, skipping null,
	 * invisible and fully transparent ones. Only the first hit starts a motion. The result is true
	 * whether or not anything was hit.
	 */
	public boolean onTouchDown(int index) {
		MotionService.MotionPoint point = MotionService.getPoint(index);
		
		float x = point.x - width/2; 
		float y = point.y - height/2;
		
    	for(int i = arrUsed-1; i >= 0; i--) {
    		if(children[i] != null && children[i].isVisible() && !(children[i].alpha <= 0)) {
    			if(children[i] instanceof Motionable) {
    				Motionable m = (Motionable)children[i];
    				if(m.isInside(x, y)) {
    					// motion coordinates are reported relative to the layer center
    					MotionService.startMotion(index, m,width/2, height/2);
    					return true;
    				}
    			} 
    		}
    	}    	

		return true;
	}
}
