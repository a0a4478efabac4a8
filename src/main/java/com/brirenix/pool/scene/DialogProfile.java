/*
 * Shows a player's profile: head icon, level, name, a rank title worked out from the win count, a
 * wins/games line with a percentage, and the name and image of the player's chosen stick. The
 * constructor builds all sprites once with placeholder text, and init must then be called to fill
 * them for a player or clear them. For the local player, the left and right arrows step through
 * head icons via setHeadIcon. setHeadIcon shows either confirm or edit, depending on whether the
 * shown icon matches the saved one. Confirm stores the new icon locally and sends it through
 * NetManager.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.StickProSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.model.Player;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class DialogProfile extends IDialog implements ButtonSprite.Handler {

	private ImageSprite player_head = new ImageSprite(
			PoolHelper.loadTextureAtlas("roleicons.pack").findRegion("icon0"));
	private ImageSprite image_level_bg;
	private BitmapFontSprite player_name;
	private BitmapFontSprite text_level;
	private BitmapFontSprite text_rank;
	private BitmapFontSprite text_wins;
	private BitmapFontSprite text_coins;
	private StickProSprite stick_force;
	private StickProSprite stick_aim;
	private ButtonSprite button_close;
	private ButtonSprite button_confirm;
	private ButtonSprite button_edit;
	private ButtonSprite button_left;
	private ButtonSprite button_right;

	private final static int BUTTON_ID_CLOSE = 1;
	private final static int BUTTON_ID_CONFIRM = 2;
	private final static int BUTTON_ID_EDIT= 3;
	private final static int BUTTON_ID_LEFT = 4;
	private final static int BUTTON_ID_RIGHT = 5;

	private final static float head_offset_x = -4;
	private final static float base_y = -19;

	/**
	 * Set by init. When false, setHeadIcon does not touch the confirm and edit buttons.
	 */
	private boolean is_self;

	/**
	 * Icon index last saved, taken from the player or from a confirm. It is compared with
	 * icon_index to choose between confirm and edit.
	 */
	private int init_index;
	/**
	 * Icon currently shown. The arrow buttons change it, and setHeadIcon pulls it back into range.
	 */
	private int icon_index;
	
	private ImageSprite stick_show;
	
	public DialogProfile() {
		super(20);
		{// background
			ImageSprite bgx = new ImageSprite(
					PoolHelper.loadTexture(R.drawable.bgshop));
			bgx.setSize(590, 300);
			addChild(bgx);
		}
		TextureAtlas atlas = PoolHelper
				.loadTextureAtlas("matching.pack");

		player_head = new ImageSprite(PoolHelper.loadTextureAtlas(
				"roleicons.pack").findRegion("icon0"));
		{// button close
			button_close = Utils.bt(atlas.findRegion("btclose"),
					BUTTON_ID_CLOSE, 1.4f, 1.2f, 3f, this);
			button_close.setPosition(265, -120);
			addChild(button_close);
		}
		{// button confirm
			button_confirm = Utils.bt(atlas.findRegion("btconfirm"),
					BUTTON_ID_CONFIRM, 1, 1.2f, 1.4f, this);
			button_confirm.setPosition(-140, 110);
			addChild(button_confirm);
		}
		{//button edit name
			button_edit = Utils.bt(atlas.findRegion("btedit"),
					BUTTON_ID_EDIT, 1, 1.2f, 1.4f, this);
			// Confirm and edit share one position. For the local player, setHeadIcon makes only
			// one of them visible.
			button_edit.setPosition(-140, 110);
			addChild(button_edit);
		}
		{// player head
			ImageSprite player_head_bg = new ImageSprite(
					atlas.findRegion("iconbg"));
			image_level_bg = new ImageSprite(atlas.findRegion("star"));
			BitmapFont font = new BitmapFont("mistral32.fnt",
					atlas.findRegion("mistral32"), true);
			BitmapFont fontx = new BitmapFont("mistral22.fnt",
					atlas.findRegion("mistral22"), true);
			BitmapFont fontz = new BitmapFont("mistral14.fnt",
					atlas.findRegion("mistral14"), true);
			player_name = new BitmapFontSprite(font);
			player_name.anchor = 5;
			player_name.setText("player0");

			text_level = new BitmapFontSprite(fontz);
			text_level.setColor(0, 0, 0, 1f);
			text_level.anchor = 5;
			text_level.setText("30");

			player_head_bg.setPosition(-140, -20);
			player_head.setPosition(-140, -39);
			player_name.setPosition(-145, 40);
			image_level_bg.setPosition(-202, -92);
			text_level.setPosition(-202, -92);

			text_rank = new BitmapFontSprite(fontx);
			text_wins = new BitmapFontSprite(fontx);
			text_coins = new BitmapFontSprite(fontx);
			text_rank.anchor = 0;
			text_wins.anchor = 0;
			text_coins.anchor = 5;

			text_rank.setText("Junior");
			text_wins.setText("50/100 (50%)");
			text_coins.setText("12312312");

			ImageSprite ttrank = new ImageSprite(atlas.findRegion("ttrank"));
			ImageSprite ttwins = new ImageSprite(atlas.findRegion("ttwins"));
			ImageSprite ttcoins = new ImageSprite(atlas.findRegion("ttcoins"));
			
			TextureAtlas.AtlasRegion region_normal = atlas.findRegion("pb");
			TextureAtlas.AtlasRegion region_light = atlas.findRegion("pa");
			// Both bars take their maximum from Var. init sets their progress to the fixed values
			// 3 and 4.
			stick_force = new StickProSprite(region_light, region_normal,Var.MAX_FORCE);
			stick_aim = new StickProSprite(region_light, region_normal,Var.MAX_AIM);

			ttrank.setPosition(55, -90);
			text_rank.setPosition(30, -70);
			ttwins.setPosition(94, -20);
			text_wins.setPosition(30, 0);
			ttcoins.setPosition(82, 70);
			text_coins.setPosition(190, 69);
			
			stick_force.setPosition(-70, 100);
			stick_aim.setPosition(-70, 120);
			
			addChild(player_head);
			addChild(player_head_bg);
			addChild(image_level_bg);
			addChild(text_level);
			addChild(ttrank);
			addChild(ttwins);
			addChild(ttcoins);
			addChild(player_name);
			addChild(text_rank);
			addChild(text_wins);
			addChild(text_coins);
		}
		{// button left
			button_left = Utils.bt(atlas.findRegion("btll"), BUTTON_ID_LEFT,
					0.5f, 1f, 2f, this);
			button_left.setPosition(-240, -33);
		}
		{// button right
			button_right = Utils.bt(atlas.findRegion("btrr"), BUTTON_ID_RIGHT,
					0.5f, 1f, 2f, this);
			button_right.setPosition(-44, -33);
		}
		addChild(button_left);
		addChild(button_right);
		
		stick_show = new ImageSprite(PoolHelper.loadTextureAtlas("gameendbutton2.pack").findRegion("stick0"));
		stick_show.setPosition(120, 110);
		addChild(stick_show);
	}

	public void init(Player obj, boolean is_self) {
		this.is_self = is_self;
		// A null player clears every text and resets the icon to 0. The stick image then comes
		// from gameendbutton.pack rather than gameendbutton2.pack.
		if (obj == null) {
			init_index = 0;
			icon_index = init_index;
			player_name.setText("");
			text_level.setText("");
			text_rank.setText("");
			text_wins.setText("");
			text_coins.setText("");
			stick_show.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("stick0"));
			setHeadIcon(icon_index);
		}else{
			// The arrow, confirm and edit controls are shown only when the profile is the local
			// player's.
			button_confirm.setVisible(is_self);
			button_edit.setVisible(is_self);
			button_left.setVisible(is_self);
			button_right.setVisible(is_self);
			icon_index = obj.icon_index;
			// Saved and shown icons start out equal, so setHeadIcon below shows edit rather than
			// confirm.
			init_index = icon_index;
			stick_force.setProgress(3);
			stick_aim.setProgress(4);
			text_level.setText(""+obj.level);
			player_name.setText(obj.user_name);
			// Each threshold is an exclusive upper bound: 19 wins gives FreshMan, 20 gives Junior,
			// and 10000 or more gives Godlike.
			if(obj.wins < 20){
				text_rank.setText("FreshMan");
			}else if(obj.wins<50){
				text_rank.setText("Junior");
			}else if(obj.wins<100){
				text_rank.setText("Senior");
			}else if(obj.wins<500){
				text_rank.setText("Graduate");
			}else if(obj.wins<1000){
				text_rank.setText("Bachelor");
			}else if(obj.wins<5000){
				text_rank.setText("Master");
			}else if(obj.wins<10000){
				text_rank.setText("Ph.D");
			}else{
				text_rank.setText("Godlike");
			}
			// The percentage uses integer division and drops the fraction: 7 wins in 9 games gives
			// 700 / 9 = 77, shown as "7/9(77%)". Zero games shows "0%" so there is no division by
			// zero.
			text_wins.setText(obj.wins+"/"+obj.total_game+"("+(obj.total_game==0?"0%":(obj.wins*100/obj.total_game+"%"))+")");
			// This field shows the stick's name, looked up by stick_index in
			// DialogShop.stick_names, so the index must lie inside that array.
			text_coins.setText(DialogShop.stick_names[obj.stick_index]);
			setHeadIcon(icon_index);
			// The region name is "stick" plus the index, for example "stick3".
			stick_show.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton2.pack").findRegion("stick"+obj.stick_index));
		}
	}

	public void setUserName(String name) {
		if (player_name != null)
			player_name.setText(name);
	}

	/**
	 * An index outside 0 to MAX_ICON_INDEX - 1 falls back to 0. The head texture is then swapped
	 * to the region "icon" plus the index.
	 */
	private void setHeadIcon(int index) {
		if (index < 0 || index >= Var.MAX_ICON_INDEX) {
			index = 0;
		}

		icon_index = index;

		TextureAtlas atlas = PoolHelper
				.loadTextureAtlas("roleicons.pack");
		player_head.setTextureRegion(atlas.findRegion("icon" + index));
		if (is_self) {
			LogUtils.out("============= " + icon_index + "  " + init_index);
			// If the shown icon is the saved one, edit is offered; any other icon offers confirm.
			if (icon_index == init_index) {
				button_confirm.setVisible(false);
				button_edit.setVisible(true);
			} else {
				button_confirm.setVisible(true);
				button_edit.setVisible(false);
			}
		}
	}

	@Override
	public void onButtonClick(int id) {
		LogUtils.out("=========onbuttonclick: " + id);
		switch (id) {
		case BUTTON_ID_CLOSE: {
			dismiss();
			break;
		}
		case BUTTON_ID_LEFT: {
			// Going below 0 wraps to 10, and setHeadIcon then turns that into 0 if 10 is not below
			// MAX_ICON_INDEX.
			icon_index --;
			if(icon_index<0){
				icon_index = 10;
			}
			setHeadIcon(icon_index);
			break;
		}
		case BUTTON_ID_RIGHT: {
			// Stepping past the last icon wraps back to 0.
			icon_index ++;
			if(icon_index >= Var.MAX_ICON_INDEX){
				icon_index = 0;
			}
			setHeadIcon(icon_index);
			break;
		}
		case BUTTON_ID_CONFIRM: {
			// Setting init_index before setHeadIcon makes the shown icon the saved one, so confirm
			// hides and edit shows again. The index is then stored in ItemManager and sent through
			// NetManager.
			init_index = icon_index;
			setHeadIcon(icon_index);
			ItemManager.getInstance().setIconIndex(icon_index);
			NetManager.getInstance().changeIconIndex(icon_index);
			break;
		}
		case BUTTON_ID_EDIT:{
			// Renaming is handed to the app's dialog with id DIALOG_ORIGINAL_CHANGE_NAME, and this
			// dialog stays open.
			Main.app.popOriginalDialog(Var.DIALOG_ORIGINAL_CHANGE_NAME);
			break;
		}
		default:{
			
		}
		}
	}
}
