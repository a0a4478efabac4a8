package com.zentelio.actions.interpolator;

/**
 * Maps the progress of a timed action, from 0 to 1, to an eased progress.
 */
public interface Interpolator {
	float getInterpolation(float t);
}
