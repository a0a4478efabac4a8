package com.privalor.basket.interfaces;

/**
 * An animation shared by several sprites. Each sprite keeps its own playback state, an opaque
 * object made by createState.
 */
public interface Animation {

	Object createState();

	void setRepeat(Object state, boolean repeat);

	/**
	 * Advances the state by timeSpan ms. Returns false once a non-repeating animation has ended.
	 */
	boolean tickState(Object state, long timeSpan);

	void restart(Object state);

	/**
	 * Fills target (a SpriteBase.SpriteSnapshot) with the current frame. Returns false when there
	 * is no frame to draw.
	 */
	boolean commitWith(Engine engine, Object state, Object target);

	boolean commitWith(Engine engine, int frame, Object target);
}
