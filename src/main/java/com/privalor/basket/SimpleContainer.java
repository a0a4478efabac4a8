/*
 * Draws its children under a translate, rotate and scale transform: precommit pushes a matrix
 * level and appends translation to (x, y), then rotation, then scale, and postcommit pops it.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

public class SimpleContainer extends ContainerBase {

	/**
	 * With the defaults, only the translation changes the children's coordinates.
	 */
	public float scalex = 1.f;
	public float scaley = 1.f;
	public float rotation = 0.f;

	public SimpleContainer(int capacity) {
		super(capacity);
        
	}	
	
	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		
		MatrixStack ms = engine.getMatrixStack();
		ms.push();
		ms.top().pushTranslate2D(x, y);
		ms.top().pushRotation2D(rotation);
        ms.top().pushScale2D(scalex, scaley);
	}
	
	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		
		engine.getMatrixStack().pop();
	}
	
	
	
}
