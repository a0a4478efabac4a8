/*
 * Moves a pool of image particles from a base point to a target point along a bowed path, fading
 * each one in and out, and removes each particle once its travel time ends. tick counts down each
 * sprite's delay and then updates its alpha and position. commitTo writes the remaining sprites
 * into the snapshot's vertex and color buffers under one matrix that holds the center and scale.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;
import com.zentelio.utils.LogUtils;

public class CoinImageParticle extends StaticImageParticle
{	
	/**
	 * Length in seconds of both the fade-in at the start and the fade-out at the end of each
	 * sprite's travel.
	 */
	private float time_show = 0.2f;
	
	/**
	 * Per-sprite path state in seconds: time_delay counts down first, and time_now only advances
	 * once it reaches zero.
	 */
	public static class XParticleSprite extends StaticImageParticle.ParticleSprite
	{
		public float x_base,y_base;
		public float x_target,y_target;
		public float x_offset,y_offset;
		public float x_offset_max,y_offset_max;
		public float time_now = 0;
		public float time_total = 2.0f;
		public float time_delay = 1.0f;
	}
	
	public CoinImageParticle(int sprite_max,Texture texture)
	{
		super(sprite_max,texture);
	}
	
	@Override
	protected ParticleSprite create()
	{
		return new XParticleSprite();
	}

	@Override
	public void tick(long timeSpan)
	{
		// A 16 ms frame becomes 0.016, matching the second-based timers.
		final float time_span = timeSpan * 0.001f;
		
		for(int i = 0;i < spriteCount;i++)
		{
			XParticleSprite sprite = (XParticleSprite)sprites[i];
			
			sprite.time_delay -= time_span;
			if(sprite.time_delay > 0)
			{
				continue;
			}
			sprite.time_now += time_span;
			float ratio = sprite.time_now / sprite.time_total;
			// With time_total 2.0 and time_show 0.2, alpha is 0.5 at 0.1 s and again at 1.9 s.
			// Between 0.2 and 1.8 s alpha keeps its last value. Past 2.0 s it is set negative,
			// which marks the sprite for removal.
			if(sprite.time_now < time_show)
			{
				sprite.alpha = sprite.time_now / time_show;
			}else if(sprite.time_now > sprite.time_total)
			{
				sprite.alpha = -0.1f;
			}else if(sprite.time_now > sprite.time_total - time_show)
			{
				sprite.alpha = (sprite.time_total-sprite.time_now) / time_show;
			}
			
			// offset peaks halfway along the path and is zero at both ends
			sprite.x_offset = (1-Math.abs(ratio-0.5f)/0.5f) * sprite.x_offset_max;
			sprite.y_offset = (1-Math.abs(ratio-0.5f)/0.5f) * sprite.y_offset_max;
			
			
			// Linear interpolation by ratio, plus the arc offset: at ratio 0.25 the sprite is a
			// quarter of the way along, with half the maximum offset.
			sprite.x = sprite.x_offset + sprite.x_base + (sprite.x_target - sprite.x_base) * ratio;
			sprite.y = sprite.y_offset + sprite.y_base + (sprite.y_target - sprite.y_base) * ratio;
			
			LogUtils.out("========particle: "+sprite.x+"  " + sprite.x_base+"  " + sprite.x_target+"  " + ratio+"  "+sprite.alpha);
			
			
			if(sprite.alpha < 0)
			{
				deleteAt(i);
				// Stepping i back makes the loop examine index i again after the removal.
				i--;
			}
		}
		
	}
	
	@Override
	protected boolean commitTo(Engine engine, Object data)
	{
		if(spriteCount == 0)
		{
			return false;
		}
		
		MatrixStack ms = engine.getMatrixStack();
		SpriteSnapshot snap = (SpriteSnapshot)data;
		
		if(snap.vertexBuffer == null)
		{
			// Allocated once per snapshot. It is sized for cap sprites at 4 vertices of 2 floats
			// each, and the color buffer holds 4 RGBA floats per vertex.
			snap.vertexBuffer = Util.createFloatBuffer(4 * 2 * cap);
		}
		
		if(snap.colorBuffer == null)
		{
			snap.colorBuffer = Util.createFloatBuffer(4 * 4 * cap);
		}
		
		ms.push();
		
		ms.top().pushTranslate2D(centerx, centery);
		ms.top().pushScale2D(scalex, scaley);
		ms.top().copyTo(snap.vertexMatrix);
		
		ms.pop();
		
		for(int i = 0;i < spriteCount && i < cap;i++)
		{
			ParticleSprite sprite = sprites[i];
			nativeWriteVertexBuffer(snap.vertexBuffer, i,
					sprite.x, sprite.y,
					sprite.radiusx, sprite.radiusy,
					sprite.angle);
			
			// Color is premultiplied by alpha.
			nativeWriteColorBuffer(snap.colorBuffer, i, sprite.red * sprite.alpha, sprite.green * sprite.alpha, sprite.blue * sprite.alpha, sprite.alpha);			
		}
		
		snap.count = spriteCount;
		
		return true;
	}
	

}
