/*
 * Image button that handles touches itself. One motion at a time owns the button: begin shows a
 * pressed look, move switches between pressed and normal as the touch enters or leaves, and
 * release calls handler.onButtonClick only if it ends inside. Disabling greys the image to
 * touch_rgb, and the colour from setColor is kept so it can be restored.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.MotionService;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class ButtonSprite extends ImageSprite implements Motionable {
    public int id;
    public ButtonSprite.Handler handler;
    protected boolean touchable = true;
    /**
     * Grey level used both for the disabled colour and for the pressed tint.
     */
    protected float touch_rgb = 1;
    /**
     * The colour set with setColor; the pressed tint and the disabled grey are shown over it and
     * give it back.
     */
    protected float normal_red = 1, normal_green = 1, normal_blue = 1;

    /**
     * -1 while no motion owns the button.
     */
    int currentMotionId = -1;
    protected boolean isInside = false;
    
    public float insideScale = 1.0f;
    public float insideAlpha = 1.0f;
    public float normalScale = 1.0f;
    public float normalAlpha = 1.0f;
    public float captureScale = 1.0f;
		
	public ButtonSprite(Texture texture) {
		super(texture);
	}

    public ButtonSprite(TextureRegion textureRegion) {
		super(textureRegion);
	}

    /**
     * Disabling greys the image; enabling restores the last colour given to setColor.
     */
    public void setTouchable(boolean touchable, float touch_rgb) {
        this.touchable = touchable;
        this.touch_rgb = touch_rgb;
        if(touchable == false) {
            super.setColor(touch_rgb, touch_rgb, touch_rgb, alpha);
        } else {
            super.setColor(normal_red, normal_green, normal_blue, alpha);
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        normal_red = r;
        normal_green = g;
        normal_blue = b;
        super.setColor(r, g, b, a);
    }

    @Override
    public boolean isInside(float x, float y) {
        if(isVisible()) {
            if(this.touchable) {
                float touchX = x - this.getX();
                float touchY = y - this.getY();
                // The hit box is centred on the position and scaled by captureScale; width 100
                // with captureScale 1.2 accepts |dx| < 60.
                if(Math.abs(touchX) < this.getWidth() / 2 * this.captureScale
                        && Math.abs(touchY) < this.getHeight() / 2 * this.captureScale) return true;
            }
        }
        return false;
    }

    @Override
    public void onMotionBegin(int motionid, float x, float y) {
        if(currentMotionId != -1) {
            // A second touch while one is held is cancelled, so the button tracks only one finger.
            MotionService.cancelMotion(motionid);
        } else {
            currentMotionId = motionid;
            setInside(true);
        }
    }

    /**
     * The given alpha is multiplied by the factor for the current state.
     */
    public void setAlpha(float alpha) {
        if(isInside) {
            super.setAlpha(insideAlpha * alpha);
        } else {
            super.setAlpha(normalAlpha * alpha);
        }
    }

    public void setInside(boolean isInside) {
        if(texture_region != null) {
            // The look is also reapplied when alpha differs from insideAlpha, even if the state is
            // unchanged.
            if(isInside != this.isInside || alpha != insideAlpha) {
                this.isInside = isInside;

                if(isInside) {
                    super.setColor(touch_rgb, touch_rgb, touch_rgb, insideAlpha);
                    // The size follows the region's source size times the state scale, so pressed
                    // buttons can grow or shrink.
                    setSize(texture_region.getRegionSrcWidth() * insideScale, texture_region.getRegionSrcHeight() * insideScale);
                } else {
                    super.setColor(normal_red, normal_green, normal_blue, normalAlpha);
                    setSize(texture_region.getRegionSrcWidth() * normalScale, texture_region.getRegionSrcHeight() * normalScale);
                }
            }
        }
    }

    @Override
    public void onMotionOver(int motionid, float x, float y) {
        if (currentMotionId == motionid) {
            currentMotionId = -1;
            setInside(false);
            // The click needs the release to be inside the hit box, so dragging off before lifting
            // cancels it.
            if (this.isInside(x, y)
                    && this.handler != null) {
                this.handler.onButtonClick(this.id);
            }
        }
    }

    @Override
    public void onMotionMove(int motionid, float x, float y) {
        if (currentMotionId == motionid) {
            if (this.isInside(x, y)) {
                setInside(true);
            } else {
                setInside(false);
            }
        }
    }

    @Override
    public void onMotionCancel(int motionid) {
        // Only the owning motion's cancel resets the button, and it never clicks.
        if (currentMotionId == motionid) {
            currentMotionId = -1;
            setInside(false);
        }
    }

    public static interface Handler {
        void onButtonClick(int id);
    }
}
