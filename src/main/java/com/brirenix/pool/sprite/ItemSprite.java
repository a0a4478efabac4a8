/*
 * Groups child sprites into one touch target. The start of a motion goes to the first visible
 * Motionable child, in child order, whose area holds the point. That child then gets the moves and
 * the end or cancel of the same gesture, with coordinates made relative to this container.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;

public class ItemSprite extends SimpleContainer implements Motionable
{
	protected float width, height;

	/**
	 * The child capturing the current gesture; it is cleared on over or cancel, and cancelled if a
	 * new gesture begins first.
	 */
	private Motionable last_motion_target = null;
	
	public ItemSprite(int capacity,float width,float height)
	{
		super(capacity);
		
		this.width = width;
		this.height = height;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}
	
	@Override
	public void onMotionBegin(int motionid, float x, float y)
	{
		if(last_motion_target != null)
		{
			last_motion_target.onMotionCancel(motionid);
			last_motion_target = null;
		}
		
		x -= this.x;
		y -= this.y;
		for(int i = 0;i < arrUsed;i++)
		{
			if(children[i] != null)
			{
				if(!children[i].isVisible())
				{
					continue;
				}
				if(children[i] instanceof Motionable)
				{
					Motionable m = (Motionable)children[i];
					if(m.isInside(x, y))
					{
						m.onMotionBegin(motionid, x, y);
						last_motion_target = m;
						// Only the first child hit gets the gesture, so earlier children win where
						// children overlap.
						break;
					}
				}
			}
		}
	}

	@Override
	public void onMotionMove(int motionid, float x, float y)
	{
		if(last_motion_target != null)
		{
			last_motion_target.onMotionMove(motionid, x-this.x, y-this.y);
		}
	}
	
	@Override
	public void onMotionOver(int motionid, float x, float y)
	{
		if(last_motion_target != null)
		{
			last_motion_target.onMotionOver(motionid, x-this.x, y-this.y);
			last_motion_target = null;
		}
	}
	
	@Override
	public void onMotionCancel(int motionid)
	{
		if(last_motion_target != null)
		{
			last_motion_target.onMotionCancel(motionid);
			last_motion_target = null;
		}
	}


	@Override
	public boolean isInside(float x, float y)
	{
		if(isVisible())
		{
			x -= this.x;
			y -= this.y;
			// Hit area is centered on x,y with strict bounds: with width 100, a point 49 to the
			// side is inside and one 50 away is not. Invisible items never hit.
			if(Math.abs(x) < width/2 && Math.abs(y) < height/2)
			{
				return true;
			}
		}

		return false;
	}
}
