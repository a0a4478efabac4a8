/*
 * Builds a coin shop dialog with six offer tiles in a two-row grid and sends a tap on a tile to
 * the app's shopping call. Each tile shows a coin amount, a coin icon and a price label. The
 * constructor creates every sprite once from one atlas and two bitmap fonts. The pos_x and pos_y
 * arrays hold each tile's centre, and every icon and label is placed at a fixed offset from that
 * centre. Showing the dialog also calls the app's hideFeatureGame.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.PurchaseHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;

public class DialogBuyCoin extends IDialog implements ButtonSprite.Handler {
	private static final int BUTTON_ID_BUY_0 = 0;
	private static final int BUTTON_ID_BUY_1 = 1;
	private static final int BUTTON_ID_BUY_2 = 2;
	private static final int BUTTON_ID_BUY_3 = 3;
	private static final int BUTTON_ID_BUY_4 = 4;
	private static final int BUTTON_ID_BUY_5 = 5;
	private static final int BUTTON_ID_CLOSE = 6;
	private static final int BUTTON_ID_ADDMONEY = 7;
	/**
	 * Dollar part of each tile's price. The label adds ".99", so index 2 shows "$9.99" and index 5
	 * shows "$99.99".
	 */
	private static final int[] price = {1,4,9,19,49,99};
	/**
	 * These three arrays are indexed 0 to 5 by tile, the same numbers as the BUTTON_ID_BUY ids.
	 */
	private ButtonSprite[] buttons = new ButtonSprite[6];
	private BitmapFontSprite[] text_count = new BitmapFontSprite[6];
	private BitmapFontSprite[] text_price = new BitmapFontSprite[6];
	private ButtonSprite button_close;
	private ButtonSprite button_addmoney;
	public DialogBuyCoin() {
		super(40);
		ImageSprite bgx = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		bgx.setSize(600, 320);
		bgx.setPosition(0, 10);
		addChild(bgx);
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("matching.pack");
		{//title
			ImageSprite imgx = new ImageSprite(atlas.findRegion("ttcash"));
			imgx.setPosition(0, -100);
			addChild(imgx);
		}
		{//close or add money
			button_close = Utils.bt(atlas.findRegion("btclose"), 0, 1.4f, 1.2f,3f, this);
			button_close.id = BUTTON_ID_CLOSE;
			button_close.setPosition(270, -120);
			addChild(button_close);
			
			button_addmoney = Utils.bt(atlas.findRegion("btclose"), 0, 1.4f, 1.2f,3f, this);
			button_addmoney.id = BUTTON_ID_ADDMONEY;
			button_addmoney.setPosition(270, 180);
		}
		TextureRegion bgcoin = atlas.findRegion("bgcoin");
		TextureRegion regioncoin = atlas.findRegion("iconcoinb");
		TextureRegion regionadfree = atlas.findRegion("ttadfree");
		// Tile centres in reading order: indices 0 to 2 form the top row at y = -20 and indices 3
		// to 5 the bottom row at y = 90. The columns sit at x = -180, 0 and 180.
		float pos_x[] = new float[]{-180,0,180,-180,0,180};
		float pos_y[] = new float[]{-20,-20,-20,90,90,90};
		{//buttons
			for(int i=0;i<6;i++){
				buttons[i] = new ButtonSprite(bgcoin);
				buttons[i].setPosition(pos_x[i], pos_y[i]);
				buttons[i].handler = this;
				buttons[i].insideScale = 1.1f;
				// BUTTON_ID_BUY_0 is 0, so each button's id equals its tile index, and
				// onButtonClick uses that to find the product.
				buttons[i].id = i+BUTTON_ID_BUY_0;
				addChild(buttons[i]);
			}
		}
		{//regioncoin
			for(int i=0;i<6;i++){
				ImageSprite coin = new ImageSprite(regioncoin);
				coin.setPosition(pos_x[i]+38, pos_y[i]-16);
				coin.setSize(40, 38);
				addChild(coin);
			}
		}
		BitmapFont fontx = new BitmapFont("mistral32.fnt", atlas.findRegion("mistral32"), true);
		BitmapFont fonty = new BitmapFont("mistral22.fnt", atlas.findRegion("mistral22"), true);
		{//a. text count
			for(int i=0;i<6;i++){
				text_count[i] = new BitmapFontSprite(fontx);
				text_count[i].anchor = 5;
				// Coin amounts start at offset 6 in PurchaseHelper.COUNT, so tile i shows COUNT[6
				// + i]. COUNT therefore needs at least 12 entries.
				text_count[i].setText(""+PurchaseHelper.COUNT[6+i]);
				// The first tile's count sits 6 units higher (-17 rather than -11). It is also the
				// only tile that gets no ad-free badge below.
				if(i == 0){
					text_count[i].setPosition(pos_x[i]-25, pos_y[i]-17);
				}else{
					text_count[i].setPosition(pos_x[i]-25, pos_y[i]-11);
				}
				addChild(text_count[i]);
			}
		}
		{//b. text price
			for(int i=0;i<6;i++){
				text_price[i] = new BitmapFontSprite(fonty);
				text_price[i].anchor = 5;
				text_price[i].setText("$"+price[i]+".99");
				text_price[i].setPosition(pos_x[i]+10, pos_y[i]+20);
				text_price[i].setColor(0, 0, 0, 1);
				addChild(text_price[i]);
			}
		}
		{//c text free->from 1-5
			// The loop starts at 1, so tile 0 gets no badge.
			for(int i=1;i<6;i++){
				ImageSprite free = new ImageSprite(regionadfree);
				free.setPosition(pos_x[i]-36, pos_y[i]-35);
				addChild(free);
			}
		}
	}
	@Override
	public void show() {
		super.show();
		// Runs after the base class has shown the dialog.
		Main.app.hideFeatureGame();
	}
	@Override
	public void onButtonClick(int id) {
		// BUTTON_ID_ADDMONEY has no case here, so a tap with that id does nothing.
		switch (id) {
		case BUTTON_ID_CLOSE:{
			dismiss();
			break;
		}
		case BUTTON_ID_BUY_0:
		case BUTTON_ID_BUY_1:
		case BUTTON_ID_BUY_2:
		case BUTTON_ID_BUY_3:
		case BUTTON_ID_BUY_4:
		case BUTTON_ID_BUY_5:{
			// The product code is 100007 plus the tile index, so tile 0 buys 100007 and tile 5
			// buys 100012.
			Main.app.shopping(100007 + id - BUTTON_ID_BUY_0);
			break;
		}
			
		}
	}

}
