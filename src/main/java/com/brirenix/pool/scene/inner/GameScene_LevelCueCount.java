/*
 * Integer display that pulses when its value changes: each setValue starts a grow phase, and tick
 * then grows both axes by 0.1 per tick up to 2.5. After that it shrinks them by 0.1 per tick down
 * to a resting 0.68.
 */
package com.brirenix.pool.scene.inner;

import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.TileTextureFont;

public class GameScene_LevelCueCount extends IntegerSprite {
	private boolean is_scaling = false;
	private GameScene gameScene;
	
	public GameScene_LevelCueCount(GameScene gameScene, String name, TileTextureFont score_font, int count) {
		super(name, score_font, count);
		this.gameScene = gameScene;
	}
	
	public void setValue(int score) {
		super.setValue(score);
		is_scaling = true;
	}

	public void setValue(CharSequence score_str) {
		super.setValue(score_str);
		is_scaling = true;
	}
	
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		if(is_scaling) {
			scalex += 0.1f;
			if(scalex > 2.5f) {
				scalex = 2.5f;
				is_scaling = false;
			}		
			scaley = scalex;
		} else {
			scalex -= 0.1f;
			if(scalex < 0.68) {
				scalex = 0.68f;
			}	
			scaley = scalex;
		}

		// The scale is changed on every tick, including at rest, so the sprite is marked for
		// recommit every time.
		setNeedRecommit();
	}		
}
