/*
 * A sprite that takes its look from an Animation. It keeps the per-sprite animation state and
 * advances it in tick unless paused. In commitTo it pushes its position, rotation and size onto
 * the engine's matrix stack, so the animation copies the combined transform into the snapshot. The
 * sprite's own color and alpha are then written into the snapshot.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

public class AnimationSprite extends SpriteBase {
    protected Object state;
    protected Animation animation;
    public float width;
    public float height;
    public int color;
    protected boolean paused;
    public float angle;
    
    public AnimationSprite(){
    	state = null;
    	animation = null;
    	color = 0;
    	paused = false;
    	angle = 0.0f;
    }
    
    public AnimationSprite(Animation animation){
    	state = null;
    	this.animation = null;
    	color = 0;
    	paused = false;
    	angle = 0.0f;
    	setAnimation(animation);
    }
    
    public void setAnimation(Animation animation) {
		this.animation = animation;
		if (animation != null) {
			// The first animation creates the state; later ones reuse it and rewind it to the
			// start through restart.
			if (state == null) {
				state = animation.createState();
			} else {
				animation.restart(state);
			}
		}
	}
    
    public void setPause(boolean pause){
    	paused = pause;
    }
    
	@Override
	public void tick(long timeSpan) {
		// A sprite without an animation has nothing to advance.
		if (!paused && animation != null)
			animation.tickState(state, timeSpan);
	}

    @Override
    protected boolean commitTo(Engine engine, Object data){
		boolean committed = false;
		MatrixStack ms = engine.getMatrixStack();
		// Hidden or fully transparent sprites, or sprites without an animation, commit nothing.
		if (animation == null || !isOnScreen() || alpha <= 0.0f){
			committed = false;
		} else {
			ms.push();
				ms.top().pushTranslate2D(x, y);
				ms.top().pushRotation2D(angle);
				// Width and height scale the animation's unit quad to the sprite's size.
				ms.top().pushScale2D(width, height);
				if (animation.commitWith(engine, state, data)) {
					committed = true;
				}
			// Popping restores the stack, so the next sprite starts from the same transform.
			ms.pop();
			
			// Color is written even when commitWith returned false.
			SpriteSnapshot snapshot = (SpriteSnapshot)data;
			snapshot.red = red;
			snapshot.green = green;
			snapshot.blue = blue;
			snapshot.alpha = alpha;
		}
		return committed;
	}
}
