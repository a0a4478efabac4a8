/*
 * Level-select button that draws several parts over its background: the level number when unlocked
 * or a lock when locked, three stars of which setStarCount shows the first n, and a highlight
 * effect for the last level. setPosition places every part relative to the button from fixed
 * offsets and the offset arrays, so the parts only line up once it has been called.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class LevelButton extends ButtonSprite{
	/**
	 * Indices 0 to 2 place the stars and index 3 the level number, so offset_x and offset_y need
	 * four entries and offset_rotate three.
	 */
	private final float[] offset_x;
	private final float[] offset_y;
	private final float[] offset_rotate;
	private IntegerSprite level_text;
	private ImageSprite lock;
	private ImageSprite[] star_array;
	private boolean isLastLevel = false;
	private ImageSprite select_eff_up;
    private TextureRegion select_bg;
    private TextureRegion select_bg_gray;
    
	private ImageSprite select_eff;
    
	public LevelButton(TextureRegion select_bg,TextureRegion select_bg_gray,
			TextureRegion star,TextureRegion select_lock,
			TextureRegion select_eff,
			float[] offset_x,float[] offset_y,TileTextureFont num,float[] offset_rotate) 
	{
		super(select_bg);
		this.select_bg=select_bg;
		this.select_bg_gray=select_bg_gray;
		this.star_array=new ImageSprite[3];
		for(int i=0;i<3;i++)
		{
			this.star_array[i]=new ImageSprite(star);
		}
		this.select_eff = new ImageSprite(select_eff);
		this.lock=new ImageSprite(select_lock);
		this.level_text=new IntegerSprite("", num, 3);
		this.level_text.anchor=TextSprite.TEXT_ANCHOR_CENTER;
		
		this.offset_x=offset_x;
		this.offset_y=offset_y;
		this.offset_rotate=offset_rotate;
	}
	@Override
	public void commit(Engine engine, RenderQueueManager renderQueueManager) {
		super.commit(engine, renderQueueManager);
		// touchable is the unlocked flag set by setUnlock: unlocked buttons show the number,
		// locked ones the lock instead.
		if(touchable)
		{
			level_text.commit(engine, renderQueueManager);
		}
		else
		{
			// Each child is marked for recommit before being committed, so its state is rebuilt
			// every time the button commits.
			lock.setNeedRecommit();
			lock.commit(engine, renderQueueManager);
		}
		if(isLastLevel)
		{
			select_eff.setNeedRecommit();
			select_eff.commit(engine, renderQueueManager);
		}
		
		// All three stars are committed every time; setStarCount only toggles their visibility.
		star_array[0].setNeedRecommit();
		star_array[0].commit(engine, renderQueueManager);
		
		star_array[1].setNeedRecommit();
		star_array[1].commit(engine, renderQueueManager);
		
		star_array[2].setNeedRecommit();
		star_array[2].commit(engine, renderQueueManager);
	}
	
	
	
	public void setLevel(int level) 
	{
		level_text.setText(""+level);
		level_text.alpha=1.3f;
	}
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		level_text.x = offset_x[3]+x;
		level_text.y = offset_y[3]+y;
		// Lock and effect use fixed offsets from the button position rather than the offset
		// arrays.
		lock.setPosition(x, y-16f);
		for(int i=0;i<3;i++)
		{
			star_array[i].setPosition(offset_x[i]+x, offset_y[i]+y);
			star_array[i].rotate(offset_rotate[i]);
		}
		select_eff.setPosition(x-1f, y-35f);
	}
	public void setStarCount(int starNum)
	{
		// starNum must be 0 to 3; outside that range star_array is indexed out of bounds.
		for(int i=0;i<starNum;i++)
		{
			star_array[i].setVisible(true);
		}
		for(int i =starNum;i<3;i++)
		{
			star_array[i].setVisible(false);
		}
	}
	public void setUnlock(boolean touchable)
	{
		this.touchable = touchable;
		if(touchable)
		{
			// Locked buttons switch to the gray background and show the lock.
			setTextureRegion(select_bg);
		}
		else
		{
			setTextureRegion(select_bg_gray);
		}
		lock.setVisible(!touchable);
	}
	public void setIsLastLevel(boolean b) {
		this.isLastLevel = b;
		if(b){
			select_eff.setVisible(true);
		}else{
			select_eff.setVisible(false);
		}
	}
	
}
