package com.privalor.basket.interfaces;

/**
 * Receives the progress of the resource loading step. May be absent (null).
 */
public interface Loading {

	void onProgress(int done, int total);
}
