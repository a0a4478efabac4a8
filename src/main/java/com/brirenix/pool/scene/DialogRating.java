/*
 * Shows a rating prompt with a title, five star images and two buttons. "Later" only dismisses the
 * dialog. "Confirm" calls the app's ratingGame and then dismisses. The stars are images only and
 * take no input.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;

public class DialogRating extends IDialog implements ButtonSprite.Handler {
	private final int BUTTON_ID_CLOSE = 0;
	private final int BUTTON_ID_CONFIRM = 1;
	public DialogRating() {
		super(20);
		{// background
			ImageSprite bgx = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
			bgx.setSize(432, 283);
			bgx.setPosition(0, 5);
			addChild(bgx);
		}
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("menu_button.pack");
		{
			//title
			ImageSprite imgx = new ImageSprite(atlas.findRegion("btratetitle"));
			imgx.setPosition(0, -107);
			addChild(imgx);
		}
		{
			//stars
			TextureRegion star = atlas.findRegion("starx");
			for(int i=0;i<5;i++){
				ImageSprite xx = new ImageSprite(star);
				// Stars are 70 units apart starting at x = -143, so they sit at -143, -73, -3, 67
				// and 137.
				xx.setPosition(i*70-143, -8);
				addChild(xx);
			}
		}
		{
			//bottom
			{
			    ButtonSprite later = Utils.bt(atlas.findRegion("btratelater"), BUTTON_ID_CLOSE, this);
				// Both buttons get their scales set after Utils.bt returns, with the same values:
				// 1.5 for capture and 1.2 for inside.
				later.captureScale = 1.5f;
				later.insideScale = 1.2f;
				later.setPosition(-102, 93);
				addChild(later);
				
				ButtonSprite confirm = Utils.bt(atlas.findRegion("btrateok"), BUTTON_ID_CONFIRM, this);
				confirm.captureScale = 1.5f;
				confirm.insideScale = 1.2f;
				confirm.setPosition(102, 93);
				addChild(confirm);
			}
		}
		
	}
	@Override
	public void onButtonClick(int id) {
		switch (id) {
		case BUTTON_ID_CLOSE: {
			dismiss();
			break;
		}
		case BUTTON_ID_CONFIRM: {
			// ratingGame is called before dismiss, so the dialog closes after the app has been
			// asked to handle the rating.
			Main.app.ratingGame();
			dismiss();
			break;
		}
		default: {
			break;
		}
		}
	}
}
