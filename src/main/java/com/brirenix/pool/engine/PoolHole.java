package com.brirenix.pool.engine;

import com.brirenix.pool.rules.PoolRule;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;

/**
 * A pocket. Its position and size (the diameter) are set by {@link PoolRule#resetHoles}.
 */
public class PoolHole extends ImageSprite {
	/**
	 * -1 normal; level effects: 1 not available, 4 minus a ball, 5 plus a cue.
	 */
	public int effect_type = -1;

	public PoolHole(Texture texture) {
		super(texture);
	}
}
