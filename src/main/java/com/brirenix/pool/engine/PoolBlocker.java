package com.brirenix.pool.engine;

import com.privalor.basket.sprites.LineSprite;

/**
 * A cushion segment, laid out by the rule's resetBlockers.
 */
public class PoolBlocker extends LineSprite {
	/**
	 * Caps the spin a ball keeps when it hits this cushion.
	 */
	public float force;
}
