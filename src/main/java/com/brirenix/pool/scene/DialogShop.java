/*
 * A shop dialog for pool cues with two tabs: cues for sale and cues the player owns. Each tab is a
 * scrolling list rebuilt from ItemManager state by show(int). Button clicks come back through
 * onButtonClick as numeric ids. Each cue button's id encodes the cue index, so a purchase or a cue
 * change can be sent to NetManager and the list rebuilt. Coin totals reach the dialog through
 * addCoin, because the constructor registers it as an ItemManager change listener.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.ItemSprite;
import com.brirenix.pool.sprite.StickProSprite;
import com.privalor.basket.Layer;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class DialogShop extends IDialog implements ButtonSprite.Handler,
		ItemManager.ChangeListener {

	/**
	 * Each row is 77 high, so the 304-high scroll window shows about four rows (4 * 77 = 308).
	 */
	private static final float ITEM_HEIGHT = 77.0f;
	private static final float ITEM_WIDTH = 710.0f;
	private static final float WINDOW_HEIGHT = 304.0f;


	/**
	 * Tab and control ids are 1 to 5. Each cue button's id is a base plus the cue index: buy is 20
	 * to 54, use is 55 to 89 and owned-use is 100 to 134. For 35 cues these ranges never overlap,
	 * and onButtonClick recovers the index by subtracting the base.
	 */
	private static final int BUTTON_ID_STICK = 1;
	private static final int BUTTON_ID_SELF = 2;
	private static final int BUTTON_ID_BACK = 3;
	private static final int BUTTON_ID_COIN = 4;
	private static final int BUTTON_ID_NEXT = 5;
	private static final int BUTTON_ID_STICK_USE = 55;
	private static final int BUTTON_ID_STICK_BUY = 20;
	private static final int BUTTON_ID_STICK_SELF_USE = 100;



	/**
	 * stick_names, stick_unlock_level and stick_price are parallel arrays indexed by cue index, 35
	 * entries each, which matches the 35 used as a bound in show and onButtonClick.
	 */
	public static String[] stick_names = { "Beginner Cue", "Black Cue",
			"White Cue", "Blue Cue", "Standard Cue", "Camouflage Cue",
			"Candy Cue", "High-tech Cue", "Jewellery Cue", "Carbon Fiber Cue",
			"Blade Cue", "Candy Cane Cue", "Mechine Gun Cue", "Alloy Cue",
			"Pinky Cue", "Zebra Cue", "Sky Blue Cue", "Cow Cue", "Gray Cue",
			"Green Cue", "Light Cue", "Wand Cue", "Golden Cue", "Fashion Cue",
			"Marshmallow Cue", "Posh Cue", "Scepter Cue", "Royal Cue",
			"Sword Cue", "Marble Cue", "Laser Cue", "Master Cue", "Magic Cue",
			"Devil Cue", "Exorcist Cue" };

	public static int[] stick_unlock_level = { 0, 1, 3, 5, 7, 9, 11, 13, 15,
			17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49,
			51, 53, 55, 57, 59, 61, 63, 65, 67 };

	public static int[] stick_price = { 0, 200, 300, 500, 700, 1000, 1500,
			3000, 4500, 6000, 10000, 12000, 15000, 18000, 20000, 22000, 25000,
			28000, 30000, 32000, 35000, 38000, 40000, 42000, 45000, 48000,
			50000, 55000, 60000, 65000, 70000, 75000, 80000, 90000, 100000 };

	/**
	 * An index outside the table counts as locked. For example, index 3 at level 4 is locked
	 * because 5 > 4, and at level 5 it is unlocked.
	 */
	public static boolean isLocked(int index, int level) {
		if (index < 0 || index >= stick_unlock_level.length
				|| stick_unlock_level[index] > level)
			return true;
		return false;
	}

	private ButtonSprite[] buttons;
	private ButtonSprite button_back;
	private TextureRegion itembg;
	private TextureRegion buy_region;
	private TextureRegion use_region;
	private TextureRegion lock_region;
	private TextureRegion pa_region;
	private TextureRegion pb_region;
	private BitmapFont bitmap_font;
	private ScrollVContainer stick_container;
	private ScrollVContainer stick_self_container;
	private ButtonSprite button_next;

	private ButtonSprite button_coin;
	private BitmapFontSprite text_coin;

	public DialogShop(Layer parentLayer) {
		super(30);

		// Two tab buttons: slot 0 gets id 1 (for sale) and slot 1 gets id 2 (owned).
		buttons = new ButtonSprite[2];

		ImageSprite bg = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.bg_carpet));

		addChild(bg);

		ImageSprite bgx = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.bgshop));
		bgx.setSize(700, 370);
		bgx.setPosition(2, 34);
		addChild(bgx);

		TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton2.pack");

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = Utils.bt(atlas.findRegion("btstick" + i), i + 1, 0.5f,
					1, 1, this);
			// Places the tabs at x = -200 and x = 0.
			buttons[i].setPosition(i * 200 - 200, -120);
			addChild(buttons[i]);
		}

		ImageSprite title = new ImageSprite(atlas.findRegion("titlestick"));

		title.setPosition(0, -190);
		addChild(title);

		button_back = Utils.bt(atlas.findRegion("btback"), BUTTON_ID_BACK,
				0.66f, 1.4f, 2, this);

		addChild(button_back);

		itembg = atlas.findRegion("bgitem");
		buy_region = atlas.findRegion("btbuy");
		use_region = atlas.findRegion("btuse");
		lock_region = atlas.findRegion("btlock");
		pa_region = atlas.findRegion("pa");
		pb_region = atlas.findRegion("pb");

		TextureAtlas atlas2 = PoolHelper.loadTextureAtlas("matching.pack");
		bitmap_font = PoolHelper.loadBitmapFont("mistral22.fnt", atlas2.findRegion("mistral22"));
		// Both lists share the same position and window size, so they overlap; show toggles their
		// visibility so only one is seen.
		stick_container = new ScrollVContainer(35, parentLayer);

		stick_container.y = 52.0f;
		stick_container.windowh = WINDOW_HEIGHT;
		stick_container.windoww = ITEM_WIDTH;

		stick_self_container = new ScrollVContainer(35, parentLayer);

		stick_self_container.y = 52.0f;
		stick_self_container.windowh = WINDOW_HEIGHT;
		stick_self_container.windoww = ITEM_WIDTH;

		// The next-page button bobs by itself, counted per tick call and not by timeSpan. It first
		// rises 0.6 per tick until it passes 6, where it is clamped. It then falls 0.15 per tick
		// until it drops below 0, where it resets to 0 and rises at 0.3.
		button_next = new ButtonSprite(atlas.findRegion("btnext")) {
			private static final float max_offset = 6;
			private float y_offset = 0;
			private float y_offset_accel = +0.6f;
			private float base_y = 180;

			@Override
			public void tick(long timeSpan) {
				super.tick(timeSpan);
				y_offset += y_offset_accel;
				if (y_offset_accel < 0) {
					if (y_offset < 0) {
						y_offset_accel = +0.3f;
						y_offset = 0;
					}
				} else if (y_offset_accel > 0) {
					if (y_offset > max_offset) {
						y_offset_accel = -0.15f;
						y_offset = max_offset;
					}
				}
				// The bob overrides any y set elsewhere, so setPosition's 180 only matters through
				// base_y.
				setY(base_y + y_offset);
			}
		};
		button_next.setPosition(0, 180);
		button_next.id = BUTTON_ID_NEXT;
		button_next.insideScale = 1.2f;
		button_next.handler = this;
		button_coin = Utils.bt(atlas.findRegion("btcoin"), BUTTON_ID_COIN,
				1.2f, this);
		button_coin.insideScale = 1.2f;
		text_coin = new BitmapFontSprite(bitmap_font);
		text_coin.anchor = 5;
		
		addChild(button_coin);

		addChild(stick_container);
		addChild(stick_self_container);
		addChild(button_next);
		addChild(text_coin);

		// From here on, coin changes arrive through addCoin.
		ItemManager.getInstance().registerChangeListener(this);
	}

	/**
	 * Builds one list row for cue i at row slot index. buttonBuy, buttonUse, priceSprite and
	 * unlockSprite may be null, and each of their setup blocks is skipped then. Buy and use
	 * buttons get their ids here from cue index i, not from the row slot.
	 */
	private ItemSprite getItemSprite(int index, TextureAtlas atlas, int i,
			TextureRegion itembg,
			ButtonSprite buttonBuy, ButtonSprite buttonUse,
			StickProSprite p_force, StickProSprite p_aim,
			BitmapFontSprite nameSprite, String name,
			BitmapFontSprite priceSprite, String price,
			BitmapFontSprite unlockSprite) {

		final ItemSprite item = new ItemSprite(10, ITEM_WIDTH, ITEM_HEIGHT);

		ImageSprite bg = new ImageSprite(itembg);

		// Cue images come from the atlas passed in, with region "stick" plus the cue index.
		ImageSprite stick = new ImageSprite(atlas.findRegion("stick" + i));

		nameSprite.setText(name);

		nameSprite.anchor = 0;
		nameSprite.setPosition(-310.0f, -26.0f);

		p_force.setPosition(100.0f, -10.0f);
		p_aim.setPosition(100.0f, 10.0f);
		if (priceSprite != null) {
			priceSprite.setText(price);
			priceSprite.anchor = 5;
			priceSprite.setPosition(-50.0f, -15.0f);

		}
		if (buttonBuy != null) {
			buttonBuy.insideAlpha = 1.4f;
			buttonBuy.handler = this;
			buttonBuy.id = BUTTON_ID_STICK_BUY + i;
			buttonBuy.setPosition(250.0f, 0.0f);
		}

		if (buttonUse != null) {
			buttonUse.insideAlpha = 1.4f;
			buttonUse.handler = this;
			buttonUse.id = BUTTON_ID_STICK_USE + i;
			buttonUse.setPosition(250.0f, 0.0f);
		}
		if (unlockSprite != null) {
			unlockSprite.anchor = 5;

			unlockSprite.setPosition(260.0f, 0.0f);
		}

		stick.setPosition(-160.0f, 10.0f);

		item.addChild(bg);
		item.addChild(stick);
		item.addChild(buttonBuy);
		item.addChild(buttonUse);
		item.addChild(p_force);
		item.addChild(p_aim);

		item.addChild(nameSprite);
		item.addChild(priceSprite);
		item.addChild(unlockSprite);

		// Row slot 0 sits at y = 0 * 77 - 152 + 38.5 = -113.5, and each later slot adds 77, so
		// slot 3 is at 117.5.
		item.setPosition(9, index * ITEM_HEIGHT
				- WINDOW_HEIGHT / 2 + ITEM_HEIGHT / 2);

		return item;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		button_coin.setPosition(width / 2 - 100, -height / 2 + 50);
		text_coin.setPosition(width / 2 - 90, -height / 2 + 47);
		button_back.setPosition(-width / 2 + 67, -height / 2 + 50);
	}
	@Override
	public void init() {

		this.onButtonClick(BUTTON_ID_STICK);
		LogUtils.out("============on buttonclick");
	}

	/**
	 * Call Main.app.flurryLogEvent(7);
	 * 
	 * @param id 1 for the sticks on sale, anything else for the owned sticks
	 */
	public void show(int id) {

		Main.app.flurryLogEvent(7);
		// Cue images use this atlas, which is separate from the one holding the constructor's
		// buttons.
		final TextureAtlas atlas = PoolHelper
				.loadTextureAtlas("gameendbutton.pack");
		if (id == 1) {
			int level = ItemManager.getInstance().getLevel();
			// Keeps the scroll offset across the clear and rebuild, so a refresh after a purchase
			// or cue change does not jump back to the top.
			float yy = stick_container.getRelativeY();

			stick_container.setVisible(true);
			stick_self_container.setVisible(false);
			stick_container.clear();

			// i is the cue index and j the row slot. i starts at 1, so cue 0 is never offered, and
			// owned cues are skipped without using up a row.
			for (int i = 1, j = 0; i < 35; i++) {

				if (ItemManager.getInstance().hasStick(i)) {
					continue;
				}

				ButtonSprite button;
				BitmapFontSprite unlock_level = null;
				// When the player's level is below the cue's unlock level, a non-touchable lock
				// button and a "Lv.N" label replace the buy button.
				if (level < stick_unlock_level[i]) {

					button = new ButtonSprite(lock_region);
					button.setTouchable(false, 1);

					unlock_level = new BitmapFontSprite(bitmap_font);
					unlock_level.setText("Lv." + stick_unlock_level[i]);

				} else {
					button = new ButtonSprite(buy_region);
				}

				StickProSprite p_force = new StickProSprite(pa_region,
						pb_region, Var.MAX_FORCE);
				StickProSprite p_aim = new StickProSprite(pa_region, pb_region,
						Var.MAX_AIM);

				p_force.setProgress(Var.stick_force[i]);
				p_aim.setProgress(Var.stick_aim[i]);

				ItemSprite itemS = getItemSprite(j, atlas, i, itembg, button,

				null, p_force, p_aim, new BitmapFontSprite(bitmap_font),
						stick_names[i], new BitmapFontSprite(bitmap_font),
						"" + stick_price[i], unlock_level);

				stick_container.addChild(itemS, ITEM_HEIGHT);
				// The buy id is set again after the row is built, to the same 20 + i that
				// getItemSprite gave it.
				button.id = BUTTON_ID_STICK_BUY + i;

				j++;
			}

			stick_container.setRelativeY(yy);

		} else {
			float yy = stick_self_container.getRelativeY();

			stick_container.setVisible(false);
			stick_self_container.setVisible(true);
			stick_self_container.clear();
			// Owned cues start from index 0, so cue 0 can appear here.
			for (int i = 0, j = 0; i < 35; i++) {

				if (!ItemManager.getInstance().hasStick(i)) {
					continue;
				}

				ButtonSprite button_use = new ButtonSprite(use_region);

				StickProSprite p_force = new StickProSprite(pa_region,
						pb_region, Var.MAX_FORCE);
				StickProSprite p_aim = new StickProSprite(pa_region, pb_region, Var.MAX_AIM);

				p_force.setProgress(Var.stick_force[i]);
				p_aim.setProgress(Var.stick_aim[i]);

				ItemSprite itemS = getItemSprite(j, atlas, i, itembg, null,
						button_use, p_force, p_aim,
						new BitmapFontSprite(bitmap_font), stick_names[i],
						new BitmapFontSprite(bitmap_font), "" + stick_price[i],
						null);
				stick_self_container.addChild(itemS, ITEM_HEIGHT);
				// Overrides the 55 + i id from getItemSprite, so owned rows report through the
				// owned-use range and refresh this tab.
				button_use.id = BUTTON_ID_STICK_SELF_USE + i;

				// The cue currently in use gets no use button.
				if (ItemManager.getInstance().getStickIndex(Var.ID_SELF) == i)
					button_use.setVisible(false);
				j++;

			}

			stick_self_container.setRelativeY(yy);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onButtonClick(BUTTON_ID_BACK);
		}
		return true;
	}

	@Override
	public void onButtonClick(int button_id) {

		LogUtils.out("on button click : " + button_id);
		if (button_id == BUTTON_ID_BACK) {
			if (Main.app.getCurrentSceneId() == Var.SCENE_STAGE) {

				Main.app.showFeatureGame();

			}
			this.dismiss();
		} else if (button_id == BUTTON_ID_COIN) {
			Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
		} else if (button_id == BUTTON_ID_NEXT) {
			// The next-page button scrolls whichever list is visible.
			if (stick_container.isVisible())
				stick_container.scrollDown();
			else if (stick_self_container.isVisible())
				stick_self_container.scrollDown();
		} else if (button_id == BUTTON_ID_STICK) {
			show(1);
			buttons[0].setInside(true);
			buttons[1].setInside(false);
		} else if (button_id == BUTTON_ID_SELF) {
			show(2);
			buttons[0].setInside(false);
			buttons[1].setInside(true);
		} else if (button_id >= BUTTON_ID_STICK_BUY && button_id < BUTTON_ID_STICK_BUY + 35) {

			LogUtils.out("on button click: stick buy:" + button_id);
			// For example, id 27 buys cue 7, which costs 3000.
			int index = button_id - BUTTON_ID_STICK_BUY;

			int price = DialogShop.stick_price[index];

			// A purchase needs network access and enough coins. Otherwise the no-network dialog or
			// the coin-purchase dialog is shown instead.
			if (Main.app.isNetworkAccess()) {
				if (ItemManager.getInstance().getCoin() >= price) {
					NetManager.getInstance().buyStick(index);
					// Touch input is turned off for the whole dialog once the purchase request is
					// sent.
					this.touchable = false;
				} else {
					Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
				}
			} else {
				Main.app.showDialogX(Var.DIALOG_NO_NETWORK, true);
			}

		} else if (button_id >= BUTTON_ID_STICK_USE && button_id < BUTTON_ID_STICK_USE + 35) {
			LogUtils.out("on button click: stick use:" + button_id);
			int index = button_id - BUTTON_ID_STICK_USE;
			// Switches cues, then rebuilds the for-sale tab.
			changeStick(index);
			show(1);
		} else if (button_id >= BUTTON_ID_STICK_SELF_USE && button_id < BUTTON_ID_STICK_SELF_USE + 35) {
			LogUtils.out("on buttonclick : stick use self: " + button_id);
			int index = button_id - BUTTON_ID_STICK_SELF_USE;
			changeStick(index);
			// Rebuilding the owned tab moves the hidden use button to the newly chosen cue.
			this.show(2);
		}

	}

	private void changeStick(int index) {
		// Updates the local selection first, then sends it through NetManager.
		ItemManager.getInstance().setStickIndex(index);
		NetManager.getInstance().changeStickIndex(index);
	}

	@Override
	public void setUserName(String user_name) {

	}

	@Override
	public void setIconIndex(int index) {

	}

	@Override
	public void addCoin(long target_money) {
		if (text_coin != null)
			text_coin.setText("" + target_money);
	}

	@Override
	public void addExp(int level, long exp_current, long exp_to_next, float progress) {

	}

}
