package com.privalor.basket.interfaces;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;

/**
 * What drawables and the activity see of a running engine: the matrix stack used while
 * committing, the lifecycle calls, and the hand-off of textures to unload on the render thread.
 */
public interface Engine {

	void setLoading(Loading loading);

	MatrixStack getMatrixStack();

	void pause();

	void resume();

	void destroy();

	/**
	 * May be called from any thread; the texture is freed later on the thread that owns the GL
	 * context.
	 */
	void unLoadTexture(Texture texture);
}
