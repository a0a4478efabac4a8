package com.privalor.basket.interfaces;

/**
 * A target of a touch motion. Coordinates are relative to the base given to
 * MotionService.startMotion (the layer centre).
 */
public interface Motionable {

	boolean isInside(float x, float y);

	void onMotionBegin(int motionId, float x, float y);

	void onMotionMove(int motionId, float x, float y);

	void onMotionOver(int motionId, float x, float y);

	void onMotionCancel(int motionId);
}
