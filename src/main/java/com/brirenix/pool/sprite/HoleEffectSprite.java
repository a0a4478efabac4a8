/*
 * Grows an image from zero size when shown, shrinks it back when dismissed, and hides it once it
 * reaches zero, while its alpha keeps oscillating. setEffect swaps the texture and uses the
 * texture's source width as the full square size.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class HoleEffectSprite extends ImageSprite
{
	private boolean showing = false;
	private float scale = 1.0f;
	private float scale_width;
	private int effect_type;
	private float alpha_accel = 0.01f;
	
	public HoleEffectSprite(TextureRegion textureRegion)
	{
		super(textureRegion);
	}
	
	public void setEffect(int effect_type, TextureRegion texture)
	{
		setTextureRegion(texture);
		this.effect_type = effect_type;
		if(texture != null)
		{
			scale_width = texture.getRegionSrcWidth();
		}
		show();
	}
	
	public int getEffectType()
	{
		return effect_type;
	}
	
	public void dismiss()
	{
		showing = false;
	}
	
	public void show()
	{
		if(!showing)
		{
			// Scale restarts from zero only when the sprite isn't already showing, so calling show
			// mid-grow keeps the current size.
			scale = 0.0f;
			showing = true;
			setVisible(true);
		}
	}
	
	@Override
	public void tick(long timeSpan)
	{
		super.tick(timeSpan);
		if(showing)
		{
			// Steps happen per tick, not per elapsed time, so 10 ticks take scale from 0 to 1.
			scale += 0.1f;
			if(scale > 1)
			{
				scale = 1;
			}
		}else
		{
			scale -= 0.1f;
			if(scale < 0)
			{
				scale = 0;
				setVisible(false);
			}
		}
		
		setSize(scale_width*scale, scale_width*scale);
		
		// alpha pulses between 0.8 and 1.3
		alpha += alpha_accel;
		
		// Direction flips only after a bound is crossed, so alpha slightly overshoots 1.3 and 0.8.
		if(alpha_accel > 0 && alpha > 1.3f)
		{
			alpha_accel = -0.01f;
		}else if(alpha_accel < 0 && alpha < 0.8f)
		{
			alpha_accel = 0.01f;
		}
		
		if (effect_type == 5) 
		{
			
		}
		
		setNeedRecommit();
	}
}
