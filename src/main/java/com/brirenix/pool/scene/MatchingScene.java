/*
 * Runs one screen in two modes chosen by the static scene_current: matching, and the result of a
 * finished game. In matching mode it spins an opponent icon wheel and a timer, asks NetManager for
 * a match, lands the wheel on the matched icon, slides the player panels, animates the stakes and
 * a growing "vs" sprite, then starts the PVP game. In result mode it shows the winner, the reward,
 * XP and a rematch or accept/reject flow. socketCallBack, tick, startGame and the back button all
 * check the shared match_response field, and show must run before each use to reset the layout.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.ProgressSprite;
import com.brirenix.pool.sprite.Wheel;
import com.privalor.basket.Layer;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.Action;
import com.zentelio.actions.Delay;
import com.zentelio.actions.FadeIn;
import com.zentelio.actions.FadeOut;
import com.zentelio.actions.MoveBy;
import com.zentelio.actions.MoveTo;
import com.zentelio.actions.Parallel;
import com.zentelio.actions.RunnableAction;
import com.zentelio.actions.Sequence;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.actions.interpolator.BounceInterpolator;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

import java.util.Random;

/**
 * Registers itself as a socket callback and as an item change listener in the constructor, so
 * network replies and coin, level, name or icon changes reach this layer while it exists.
 */
public class MatchingScene extends Layer implements ButtonSprite.Handler,NetConnect.SocketCallBack,ItemManager.ChangeListener{
	/**
	 * Button ids handed to onButtonClick; each button that can be pressed needs a distinct value,
	 * and the coin, shop and profile buttons get theirs by assigning id after creation.
	 */
	private static final int BUTTON_ID_BACK 	= 1;
	private static final int BUTTON_ID_REGAME 	= 2;
	private static final int BUTTON_ID_ACCEPT 	= 3;
	private static final int BUTTON_ID_REJECT 	= 4;
	private static final int BUTTON_ID_COIN 	= 5;
	private static final int BUTTON_ID_SHOP 	= 6;
	private static final int BUTTON_ID_PROFILE	= 7;
	
	/**
	 * Public, static and never assigned in this class, so the mode is whatever other code sets
	 * before show; show and tick branch on it, and show sends any value other than SCENE_MATCHING
	 * to the result path.
	 */
	public static final int SCENE_MATCHING 		= 0;
	public static final int SCENE_GAMERESULT 		= 1;
	public static int scene_current 				= SCENE_GAMERESULT;
	
	private static final float info_offset_y 		= 0.0f;
	private static final float X_ICON 				= 170;
	private static final float Y_COIN				= 165;
	private static final float head_offset_x 		= -4;
	private static final float base_y 				= -19;

	/**
	 * Matching timeout in milliseconds, 58 * 1000 = 58000; startMatching loads it into
	 * time_matching and tick counts it down.
	 */
	public static final long TIME_MAX_MATCHING		= (60-2)*1000;
	
	private Main main;
	private PoolProto.CCMatchResponse match_response;
	
	private ImageSprite winner_bg;
	
	//icons on the screen middle
	private SimpleContainer info_left;
	private SimpleContainer info_right;
	private Wheel icon_oppo;
	private ImageSprite icon_mine;
	private ImageSprite image_level_bg_mine;
	private BitmapFontSprite text_level_mine;
	private BitmapFontSprite text_name_mine;
	private ImageSprite image_level_bg_oppo;
	private BitmapFontSprite text_level_oppo;
	private BitmapFontSprite text_name_oppo;
	
	//the containers for left & right money
	private SimpleContainer container_left;
	private SimpleContainer container_right;
	private SimpleContainer container_center;
	private BitmapFontSprite text_coin_left;
	private BitmapFontSprite text_coin_right;
	private ImageSprite coin_center_bg;
	private ImageSprite coin_center;
	private BitmapFontSprite text_coin_center;
	/**
	 * Stake each player pays, shown on the left and right coin panels, and the reward shown in the
	 * center panel; show sets both from Main.app.contest_type and uses 0 for an unrecognized type.
	 */
	private int contest_money 						= 0;
	private int contest_money_reward 				= 0;
	
	//the time counting for how long has elapsed 
	private BitmapFontSprite text_time_counting;
	private BitmapFontSprite text_expr;
	/**
	 * time_elapsed counts up in milliseconds for the on-screen timer, while time_matching counts
	 * down toward the timeout.
	 */
	private int time_elapsed = 0;
	private long time_matching = 0;
	private ImageSprite winner_text;
	
	//buttons at the bottom
	private ButtonSprite button_regame;
	private ButtonSprite button_accept;
	private ButtonSprite button_reject;
	private ImageSprite text_rematch;
	private ImageSprite text_reject;
	
	//the current coins of myself
	private ButtonSprite button_coin;
	private ButtonSprite button_shop;
	private ButtonSprite button_back;
	private BitmapFontSprite text_coin;
	/**
	 * tick steps current_coin toward target_coin to animate the coin counter; -1 marks "never
	 * set", which makes addCoin jump straight to the new value.
	 */
	private long current_coin 						= 0;
	private long target_coin 						= -1;
	
	//user info & level progress
	private ImageSprite player_head;
	private ImageSprite player_level_bg;
	private ButtonSprite button_profile;
	private BitmapFontSprite player_name;
	private BitmapFontSprite player_level;
	private ProgressSprite player_level_progress;

	private ImageSprite vs_shaker;
	private float vs_shaker_width;
	private float vs_shaker_height;
	/**
	 * True while waiting for the wheel to finish on a match; tick clears it when it calls
	 * prepareGame, so that call happens once per match, and the timeout only fires while it is
	 * still true.
	 */
	private boolean is_matched 						= true;
	
	/**
	 * time_bounce is the seconds of the bounce slide-in in startMatching; time_delay is the pause
	 * before the panels slide to their result places in prepareGame.
	 */
	private float time_bounce 						= 1.5f;
	private float time_delay 						= 0.4f;
	
	private Random random 							= new Random();
	
	StaticImageParticle particle;
	/**
	 * Set false once a match reply arrives so onTouchDown swallows touches during the hand-off to
	 * the game; show sets it true again.
	 */
	private boolean touchable 						= true;
	public MatchingScene(Main mainG) {
		super(30);
		main = mainG;
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));
		
		TextureAtlas system_atlas = PoolHelper.loadTextureAtlas("matching.pack");
		TextureAtlas roleicons_atlas = PoolHelper.loadTextureAtlas("roleicons.pack");

		BitmapFont font_mos22 = PoolHelper.loadBitmapFont("mistral22.fnt", system_atlas.findRegion("mistral22"));
		BitmapFont font_mos32 = PoolHelper.loadBitmapFont("mistral32.fnt", system_atlas.findRegion("mistral32"));
		BitmapFont font_mos14 = PoolHelper.loadBitmapFont("mistral14.fnt", system_atlas.findRegion("mistral14"));
		
		winner_bg = new ImageSprite(system_atlas.findRegion("iconbgx"));

		info_left = new SimpleContainer(5);
		info_right = new SimpleContainer(5);
		info_left.y = info_offset_y;
		info_right.y = info_offset_y;
		// Loads eleven icon regions, icon0 to icon10, which become both the opponent wheel's faces
		// and the source for the player icons.
		TextureRegion[] regions = new TextureRegion[11];
		for(int i = 0;i < 11;i++){
			regions[i] = roleicons_atlas.findRegion("icon"+(i));
		}
		
		// The wheel length is ten card heights; for example a 100 pixel icon gives CARD_LENGTH 100
		// and WHEEL_LENGTH 1000, and relative_y becomes 100 - (-19) = 119.
		int card_height = regions[0].getRegionSrcHeight();
		Var.CARD_LENGTH = card_height;
		Var.WHEEL_LENGTH = card_height * 10;
		icon_oppo = new Wheel(11, this, regions);
		icon_oppo.windoww = regions[0].getRegionSrcWidth();
		icon_oppo.windowh = card_height;
		icon_oppo.relative_y = card_height-base_y;
		addChild(icon_oppo);
		
		addChild(info_left);
		addChild(info_right);

		ImageSprite iconbg_mine = new ImageSprite(system_atlas.findRegion("iconbg"));
		icon_mine = new ImageSprite(roleicons_atlas.findRegion("icon0"));
		icon_mine.setPosition(0, base_y-2);
		
		image_level_bg_mine = new ImageSprite(system_atlas.findRegion("star"));
		text_level_mine = new BitmapFontSprite(font_mos14);
		text_level_mine.setColor(0, 0, 0, 1);
		text_level_mine.anchor = 5;
		text_level_mine.setText("30");
		
		text_name_mine = new BitmapFontSprite(font_mos32);
		text_name_mine.anchor = 5;
		text_name_mine.setText("player0");
		text_name_mine.setPosition(-5, 67);

		// The level star and its number share one position so the number sits on the star; the
		// opponent panel below uses the same offsets.
		image_level_bg_mine.setPosition(-62,-72);
		text_level_mine.setPosition(-62,-72);

		info_left.addChild(icon_mine);
		info_left.addChild(iconbg_mine);
		info_left.addChild(image_level_bg_mine);
		info_left.addChild(text_name_mine);
		info_left.addChild(text_level_mine);

		ImageSprite iconbg_oppo = new ImageSprite(system_atlas.findRegion("iconbg"));
		image_level_bg_oppo = new ImageSprite(system_atlas.findRegion("star"));
		text_level_oppo = new BitmapFontSprite(font_mos14);
		text_level_oppo.setColor(0, 0, 0, 1);
		text_level_oppo.anchor = 5;
		text_level_oppo.setText("30");

		text_name_oppo = new BitmapFontSprite(font_mos22);
		text_name_oppo.anchor = 5;
		text_name_oppo.setText("player1");
		text_name_oppo.setPosition(-5,67);
		
		image_level_bg_oppo.setPosition(-62,-72);
		text_level_oppo.setPosition(-62,-72);
		info_right.addChild(iconbg_oppo);
		info_right.addChild(image_level_bg_oppo);
		info_right.addChild(text_name_oppo);
		info_right.addChild(text_level_oppo);
		
		container_left = new SimpleContainer(3);
		container_right = new SimpleContainer(3);
		container_center = new SimpleContainer(3);
		addChild(container_left);
		addChild(container_right);
		addChild(container_center);
		// Starting positions only; startShowMoney and showResult place these containers again
		// before they become visible.
		container_left.setPosition(-X_ICON, 145);
		container_right.setPosition(X_ICON, 145);
		container_center.setPosition(0, 30);
		
		ImageSprite bg_left = new ImageSprite(system_atlas.findRegion("bgrect0"));
		ImageSprite coinicon_left = new ImageSprite(system_atlas.findRegion("iconcoinb"));
		text_coin_left = new BitmapFontSprite(font_mos22);
		text_coin_left.anchor = 5;
		text_coin_left.setText("100");
		text_coin_left.setPosition(0, 27);
		coinicon_left.setPosition(0, -8);
		container_left.addChild(bg_left);
		container_left.addChild(coinicon_left);
		container_left.addChild(text_coin_left);
		
		ImageSprite bg_right = new ImageSprite(system_atlas.findRegion("bgrect0"));
		ImageSprite coinicon_right = new ImageSprite(system_atlas.findRegion("iconcoinb"));
		text_coin_right = new BitmapFontSprite(font_mos22);
		text_coin_right.anchor = 5;
		text_coin_right.setText("100");
		text_coin_right.setPosition(0, 27);
		coinicon_right.setPosition(0, -8);
		container_right.addChild(bg_right);
		container_right.addChild(coinicon_right);
		container_right.addChild(text_coin_right);

		coin_center_bg = new ImageSprite(system_atlas.findRegion("bgrect0"));
		coin_center = new ImageSprite(system_atlas.findRegion("iconcoinb"));
		text_coin_center = new BitmapFontSprite(font_mos22);
		text_coin_center.anchor = 5;
		text_coin_center.setText("200");
		text_coin_center.setPosition(0, 27);
		coin_center.setPosition(0, -8);
		container_center.addChild(coin_center_bg);
		container_center.addChild(coin_center);
		container_center.addChild(text_coin_center);
		
		//prepare the matching text
		text_time_counting = new BitmapFontSprite(font_mos32);
		text_time_counting.anchor = 5;
		text_time_counting.setText("");
		
		text_time_counting.setPosition(0, 165);
		addChild(text_time_counting);

		text_expr = new BitmapFontSprite(font_mos32);
		text_expr.anchor = 5;
		text_expr.setText("+10XP");
		
		text_expr.setPosition(-320, 100);
		addChild(text_expr);
		
		winner_text = new ImageSprite(system_atlas.findRegion("winner"));
		addChild(winner_text);
		
		button_regame = Utils.bt(system_atlas.findRegion("btregame"), BUTTON_ID_REGAME, 2, this);
		button_regame.insideScale = 1.2f;
		addChild(button_regame);
		
		button_accept = Utils.bt(system_atlas.findRegion("btaccept"), BUTTON_ID_ACCEPT, 1.5f, this);
		button_accept.insideScale = 1.2f;
		addChild(button_accept);
		
		button_reject = Utils.bt(system_atlas.findRegion("btreject"), BUTTON_ID_REJECT, 1.5f, this);
		button_reject.insideScale = 1.2f;
		addChild(button_reject);
		
		text_rematch = new ImageSprite(system_atlas.findRegion("textmatch"));
		text_rematch.setPosition(200, 100);
		addChild(text_rematch);
		
		text_reject = new ImageSprite(system_atlas.findRegion("textreject"));
		text_reject.setPosition(200, 100);
		addChild(text_reject);

		// Created with id 0 and then given their real id, which is what onButtonClick switches on.
		button_coin = Utils.bt(system_atlas.findRegion("btcoin"), 0, 1f, 1.2f,1.2f, this);
		button_coin.id = BUTTON_ID_COIN;
		addChild(button_coin);
		
		button_shop = Utils.bt(system_atlas.findRegion("btshop"), 0, 1f, 1.2f,1.2f,this);
		button_shop.id = BUTTON_ID_SHOP;
		addChild(button_shop);
		
		TextureAtlas menu_button_atlas = PoolHelper.loadTextureAtlas("menu_button.pack");
		button_back = Utils.bt(menu_button_atlas.findRegion("button_back"), -1, 2, this);
		addChild(button_back);
		button_back.id = BUTTON_ID_BACK;
		button_back.setPosition(-320-5,197+9);
		button_back.insideScale = 1.2f;
		text_coin = new BitmapFontSprite(font_mos22);
		text_coin.anchor = 5;
		text_coin.setText("1234123");
		addChild(text_coin);
	
		player_head = new ImageSprite(roleicons_atlas.findRegion("icon0"));
		player_head.setSize(Var.ICON_HEAD_SIZE, Var.ICON_HEAD_SIZE);
		player_level_bg = new ImageSprite(system_atlas.findRegion("star"));
		button_profile = Utils.bt(system_atlas.findRegion("btprofile"), 0, 1.4f, 1,2, this);
		button_profile.id = BUTTON_ID_PROFILE;
		player_name = new BitmapFontSprite(font_mos22);
		player_name.anchor = 5;
		player_name.setText("text_name");
		
		player_level = new BitmapFontSprite(font_mos14);
		player_level.setColor(0, 0, 0, 1);
		player_level.anchor = 5;
		player_level.setText("30");
		player_level_progress = new ProgressSprite(system_atlas.findRegion("pro"));
		player_level_progress.setProgress(1.0f);
		
		addChild(player_head);
		addChild(button_profile);
		addChild(player_level_progress);
		addChild(player_level_bg);
		addChild(player_name);
		addChild(player_level);

		TextureRegion vs_region = system_atlas.findRegion("vs");
		vs_shaker = new ImageSprite(vs_region);
		vs_shaker_width = vs_region.getRegionSrcWidth();
		vs_shaker_height = vs_region.getRegionSrcHeight();
		addChild(vs_shaker);
		
		// Spark pool for the burst effects; showParticles asks it for 30 sprites per burst and
		// stops early once alloc returns null.
		particle = new StaticImageParticle(50,PoolHelper.loadTexture(R.drawable.spark));
		particle.update = true;
		addChild(particle);
		
		// Registration is the last step of the constructor, so every field the listener callbacks
		// touch has already been assigned.
		ItemManager.getInstance().registerChangeListener(this);
		NetManager.getInstance().addRecvMsgListener(this);
	}
	
	/**
	 * Resets the screen for a new search: timer at 00:00, result pieces hidden, opponent wheel and
	 * right panel placed just off the right edge and the left panel off the left, then bounced in
	 * over time_bounce. With width 800 the wheel starts at x 510 and lands at 96. The wheel starts
	 * spinning before the match request goes out, so the 102 reply can call setResult on a running
	 * wheel.
	 */
	private void startMatching(){
		is_matched = true;
		time_elapsed = 0;
		text_time_counting.clearActions();
		text_time_counting.setText("00:00");
		text_time_counting.setVisible(true);
		text_time_counting.setAlpha(1);
		vs_shaker.setVisible(false);
		winner_text.setVisible(false);
		winner_bg.setVisible(false);
		container_center.setVisible(false);
		container_left.setVisible(false);
		container_right.setVisible(false);
		
		icon_oppo.x = width/2+100+10;
		icon_oppo.clearActions();
		icon_oppo.action(MoveTo.$(96, base_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		info_right.x = width/2+100;
		info_right.clearActions();
		info_right.action(MoveTo.$(100, info_offset_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		info_left.x = -width/2-100;
		info_left.clearActions();
		info_left.action(MoveTo.$(-100, info_offset_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		text_name_mine.setText(ItemManager.getInstance().getUserName());
		// Clears the opponent name; prepareGame fills it once a match is known.
		text_name_oppo.setText(null);
		text_level_oppo.setVisible(false);
		image_level_bg_oppo.setVisible(false);
		
		//start matching
		time_matching = TIME_MAX_MATCHING;
		icon_oppo.init();
		icon_oppo.start(Var.CARD_LENGTH*10000*100, 2, 2);
		NetManager.getInstance().match(Main.app.contest_type);
	}
	/**
	 * Returns true just for api codes 102, 107 and 108, the three that socketCallBack handles.
	 */
	public boolean accept(int response_apicode){
		switch (response_apicode) {
			case 102:
			case 108:
			case 107:
				return true;
			default:
				break;
		}
		return false;
	}
	/**
	 * Code 102 carries a match result, 107 an opponent's rematch request and 108 a rematch
	 * refusal; an error status is logged and the rest of that case is skipped.
	 */
	@Override
	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response)
			throws Exception {
		switch (response.api) {
        case 102:{
			PoolProto.CCMatchResponse match_res = PoolProto.CCMatchResponse.parseFrom(response.content);
			PoolProto.CCStatus status = match_res.getStatus();
			int status_code = status.getStatus();
			if(status_code == Var.STATUS_ERROR){
				String err_reason = status.getErrorReason();
				LogUtils.out("===matching scene get match response error!" + err_reason);
				break;
			}
			// Stores the contest type and own info first, so later steps such as the stake lookup
			// in show and the coin checks in onButtonClick use the server's values.
			Main.app.contest_type = match_res.getContestType();
			if(match_res.hasSelfInfo())
				ItemManager.getInstance().updatePlayerInfo(-1, match_res.getSelfInfo() , -1L);
			if(match_res.hasOpponentInfo()){
				ItemManager.is_oppo_left = false;
				ItemManager.getInstance().setOppoInfo(match_res.getOpponentInfo());
        		// In matching mode the wheel is told the opponent's icon and the game starts later
        		// from tick after the animations; in result mode, where this reply answers a
        		// rematch, the game starts at once; in the game scene the reply is ignored; on any
        		// other scene the game starts directly from the reply.
        		int sceneId = main.getCurrentSceneId();
				switch (sceneId) {
				case Var.SCENE_MATCHING:
					if(scene_current == SCENE_MATCHING){
						button_back.setVisible(false);
						touchable = false;
						match_response = match_res;
						icon_oppo.setResult(match_res.getOpponentInfo().getIconIndex());
						return;
					}else{
						touchable = false;
						match_response = match_res;
						startGame();
					}
					break;
				case Var.SCENE_GAME:
					break;
				default:
					main.startPVPGame(match_res.getIsFirst(), match_res.getBallPosList(), match_res.getInitState(), match_res.getInitCamp());
					break;
				}
			}else
				LogUtils.out("no oppo found!");
		break;}
        case 107:{
			PoolProto.CCReMatchResponse rematch_res = PoolProto.CCReMatchResponse.parseFrom(response.content);
			PoolProto.CCStatus status = rematch_res.getStatus();
			int status_code = status.getStatus();
			LogUtils.out("receive rematch request: "+status_code+"  "+scene_current);
			if(status_code == Var.STATUS_ERROR){
				String err_reason = status.getErrorReason();
				LogUtils.out("===matching scene get rematch error!" + err_reason);
				text_reject.setVisible(true);
				button_back.setVisible(true);
				break;
			}
			// Offers accept/reject only while this scene is showing a result; anywhere else the
			// challenge is declined automatically.
			int sceneId = main.getCurrentSceneId();
			if(sceneId == Var.SCENE_MATCHING && scene_current == SCENE_GAMERESULT){
				showButton(BUTTON_ID_ACCEPT);
			}else{
				NetManager.getInstance().acceptChallenge(false);
			}
		break;}
        // Shows the refusal text and the back button so the player can leave.
        case 108:{//oppo refuse to start a new game, then stay here
        	text_reject.setVisible(true);
			button_back.setVisible(true);
        break;
        }
		}
	}
	
	/**
	 * Lays out the bottom bar from the layer size: with hwidth 400 and hheight 240, xx = -260 and
	 * yy = -190, and the head, name, star and progress bar are offset from that point. It then
	 * hides the rematch controls and coin panels, picks stake and reward for the contest type, and
	 * enters the current mode.
	 */
	public void show(boolean win){
		touchable = true;
		particle.clearAll();
		text_time_counting.setVisible(false);
		
		text_expr.setVisible(false);
		
		button_coin.setPosition(width/2-100, -height/2+50);
		text_coin.setPosition(width/2-90, -height/2+47);
		button_shop.setPosition(width/2-260, -height/2+50);
		float xx = -hwidth+140, yy = -hheight+50;
		button_profile.setPosition(xx, yy);
		player_head.setPosition(xx-70, yy-2);
		player_name.setPosition(xx+15, yy+5);
		player_level_bg.setPosition(xx-38, yy-10);
		player_level.setPosition(xx-38, yy-10);
		player_level_progress.setPosition(xx-37, yy-14);
		button_back.setVisible(true);
		button_regame.setVisible(false);
		button_reject.setVisible(false);
		button_accept.setVisible(false);
		text_rematch.setVisible(false);
		text_reject.setVisible(false);
		container_center.setVisible(false);
		container_left.setVisible(false);
		container_right.setVisible(false);
		// Dropping any leftover reply keeps an old match from starting a game or blocking the back
		// button.
		match_response = null;
		
		if(Main.app.contest_type == Var.CONTEST_JUNIOR){
			contest_money = Var.CHIP_JUNIOR;
			contest_money_reward = Var.CHIP_JUNIOR_REWARD;
		}else if(Main.app.contest_type == Var.CONTEST_MEDIUM){
			contest_money = Var.CHIP_MEDIUM;
			contest_money_reward = Var.CHIP_MEDIUM_REWARD;
		}else if(Main.app.contest_type == Var.CONTEST_SENIOR){
			contest_money = Var.CHIP_SENIOR;
			contest_money_reward = Var.CHIP_SENIOR_REWARD;
		}else{
			contest_money = 0;
			contest_money_reward = 0;
		}
		switch (scene_current) {
		default:
			showResult(win);
			break;
		case SCENE_MATCHING:
			is_matched = true;
			startMatching();
			break;
		}
	}
	/**
	 * Shows the wheel standing still on the opponent's icon and both panels at ±X_ICON. Your panel
	 * is on the left, so a win puts the winner badge at x -173 and the winner text at -170, and a
	 * loss mirrors that on the right. The text drops from below the screen to y -135 in 0.5 s.
	 * Without isGooglePlusPlaying it then moves the reward panel to the winner, bursts sparks
	 * there, floats the XP text up 250 units over 3 s and offers a rematch.
	 */
	private void showResult(final boolean win){
		icon_oppo.init();
		icon_oppo.setCurrentShowIcon(ItemManager.getInstance().getIconIndex(Var.ID_OPPO));
		icon_oppo.clearActions();
		info_left.clearActions();
		info_right.clearActions();
		icon_oppo.setPosition(X_ICON-4, base_y);
		info_right.setX(X_ICON);
		info_left.setX(-X_ICON);
		container_left.setVisible(false);
		container_right.setVisible(false);
		if(NetManager.isGooglePlusPlaying){
			container_center.setVisible(false);
		}else{
			container_center.setVisible(true);
			container_center.clearActions();
			container_center.setAlpha(1);
			container_center.setPosition(0, 165);
		}
		text_name_mine.setText(ItemManager.getInstance().getUserName());
		text_name_oppo.setText(ItemManager.getInstance().getOppoUserName());
		text_level_oppo.setText(""+ItemManager.getInstance().getOppoLevel());
		text_level_mine.setText(""+ItemManager.getInstance().getLevel());
		text_coin_center.setText(""+contest_money_reward);

		vs_shaker.setVisible(true);
		winner_bg.setVisible(true);
		winner_text.setVisible(true);
		winner_text.clearActions();
		Action winner_move;
		if(win){
			winner_bg.setPosition(-X_ICON-3, 0);
			winner_text.setPosition(-X_ICON, -height);
			winner_move = MoveTo.$(-X_ICON, -135, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f));
		}else{
			winner_bg.setPosition(X_ICON-3, 0);
			winner_text.setPosition(X_ICON, -height);
			winner_move = MoveTo.$(X_ICON, -135, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f));
		}
		if(NetManager.isGooglePlusPlaying){
			winner_text.action(winner_move);
			text_expr.setVisible(false);
		}else{
			winner_text.action(Sequence.$(
							winner_move,
							RunnableAction.$(new Runnable() {
							public void run() {
								if(win)
									container_center.action(
											Sequence.$(MoveTo.$(-X_ICON, 165, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f)),
													RunnableAction.$(new Runnable() {
														public void run() {
															showParticles(-X_ICON, 165);
														}
													})));
								else
									container_center.action(
										Sequence.$(MoveTo.$(X_ICON, 165, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f)),
												RunnableAction.$(new Runnable() {
													public void run() {
														showParticles(X_ICON, 165);
													}
												})));
								text_expr.setText("+"+ItemManager.getInstance().getRewardExp()+"XP");
								text_expr.setVisible(true);
								text_expr.setAlpha(0);
								text_expr.setPosition(-320-10, 100);
								text_expr.action(Sequence.$(
												Delay.$(0.5f),
												FadeIn.$(0.3f),
												Parallel.$(
														MoveBy.$(0, -250, 3),
														FadeOut.$(3))));
								// Offers rematch only if the opponent is still here and neither
								// button is up already; a 107 reply may have shown accept/reject
								// before this animation finished.
								if(!ItemManager.is_oppo_left && !button_accept.isVisible() && !button_regame.isVisible())
									showButton(BUTTON_ID_REGAME);
							}
						})
					));
		}
		// Once rated, every second result shows the feature screen after 1000 ms: gameTimes 1
		// becomes 2, the screen is shown and the counter drops back to 0. On the first result with
		// rated false this block is skipped, and the block below marks rated, saves it and shows
		// the rating dialog.
		if(Main.rated){
			Main.gameTimes++;
			if(Main.gameTimes >= 2){
				Main.gameTimes -= 2;
				Main.app.showFeatureScreen(1*1000L);
			}
		}
		if(!Main.rated){
			Main.rated = true;
			Main.app.savePreference();
			Main.app.showDialogX(Var.DIALOG_RATING, true);
		}
	}
	/**
	 * Emits up to 30 sparks at (vx, vy) with velocity components in [-1.5, 1.5), radius 15 to 20,
	 * dismiss 0.2 to 0.8 and color channels 0.4 to 1.2.
	 */
	private void showParticles(float vx, float vy){
		for(int i = 0;i < 30;i++){
		StaticImageParticle.ParticleSprite o = particle.alloc();
		if(o == null)
			return;
		o.x = vx;
		o.y = vy;
		o.vx = (random.nextFloat()-0.5f)*3;
		o.vy = (random.nextFloat()-0.5f)*3;
		o.angle = random.nextFloat()*360;
		o.radiusy = o.radiusx = 5*random.nextFloat()+15;
		o.dismiss = random.nextFloat()*0.6f+0.2f;
		o.alpha = 1;
		o.red = random.nextFloat()*0.8f+0.4f;
		o.blue = random.nextFloat()*0.8f+0.4f;
		o.green = random.nextFloat()*0.8f+0.4f;
		}
	}
	/**
	 * REGAME drops the button from the bottom edge to y 150 after 0.2 s. ACCEPT fades out the
	 * reward panel, swaps the regame button for the accept and reject buttons and slides them to x
	 * 120 and 220.
	 */
	private void showButton(int button_id){
		if(button_id == BUTTON_ID_REGAME){
			button_regame.setVisible(true);
			button_regame.setPosition(0, height);
			button_regame.action(Sequence.$(Delay.$(0.2f),
										MoveTo.$(0, 150, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f))));
		}else if(button_id == BUTTON_ID_ACCEPT){
			container_center.action(FadeOut.$(0.2f));
			button_regame.setVisible(false);
			button_accept.setVisible(true);
			button_reject.setVisible(true);
			button_accept.setPosition(100, height);
			button_reject.setPosition(200, height);
			text_rematch.setVisible(true);
			button_accept.action(MoveTo.$(120, 150, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f)));
			button_reject.action(MoveTo.$(220, 150, 0.5f).setInterpolator(BackInterpolator.$(1, 1.0f)));
		}
	}
	/**
	 * Runs once the wheel has landed: it fills the opponent's name and level, fades the timer and,
	 * after time_delay, slides wheel and panels to their result places. All three moves share the
	 * same delay and 0.5 s duration, so only the left panel's runnable needs to continue the chain
	 * into startShowMoney.
	 */
	private void prepareGame(){
		text_name_oppo.setText(ItemManager.getInstance().getOppoUserName());
		text_level_oppo.setText(""+ItemManager.getInstance().getOppoLevel());
		image_level_bg_oppo.setVisible(true);
		text_level_oppo.setVisible(true);
		text_time_counting.clearActions();
		text_time_counting.action(FadeOut.$(0.5f));
		icon_oppo.clearActions();
		icon_oppo.action(Sequence.$(Delay.$(time_delay), MoveTo.$(X_ICON-4, base_y, 0.5f)));

		info_right.clearActions();
		info_right.action(Sequence.$(Delay.$(time_delay), MoveTo.$(X_ICON, info_offset_y, 0.5f)));
		info_left.clearActions();
		info_left.action(Sequence.$(Delay.$(time_delay), MoveTo.$(-X_ICON, info_offset_y, 0.5f),
												RunnableAction.$(new Runnable() {
													public void run() {
														text_time_counting.setVisible(false);
														startShowMoney();
													}
												})));
	}
	/**
	 * Each stake panel fades in at ±X_ICON, moves to the center and fades out, taking 0.5 + 0.5 +
	 * 0.5 s. The center reward waits 1 s, so it fades in while the stakes fade out, then starts
	 * the vs sprite.
	 */
	private void startShowMoney(){
		container_center.setVisible(true);
		container_left.setVisible(true);
		container_right.setVisible(true);

		container_center.clearActions();
		container_left.clearActions();
		container_right.clearActions();
		container_center.setPosition(0, Y_COIN);
		container_left.setPosition(-X_ICON, Y_COIN);
		container_right.setPosition(X_ICON, Y_COIN);
		container_center.setAlpha(0);
		container_left.setAlpha(0);
		container_right.setAlpha(0);
		
		text_coin_left.setText(""+contest_money);
		text_coin_right.setText(""+contest_money);
		text_coin_center.setText(""+contest_money_reward);

		container_left.action(Sequence.$(
								FadeIn.$(0.5f),
								MoveTo.$(0, Y_COIN, 0.5f),
								FadeOut.$(0.5f)));
		container_right.action(Sequence.$(
									FadeIn.$(0.5f),
									MoveTo.$(0, Y_COIN, 0.5f),
									FadeOut.$(0.5f)));
		container_center.action(Sequence.$(
										Delay.$(1),
										FadeIn.$(0.5f),
										RunnableAction.$(new Runnable() {
											public void run() {
												 startVSShaker();
											}
										})));
	}
	/**
	 * Starts the vs sprite only if it is hidden, at four times its size and alpha 0.25. tick then
	 * grows alpha and sets the size to base / alpha, so 0.25 gives 4x and 0.5 gives 2x.
	 */
	private void startVSShaker(){
		if(!vs_shaker.isVisible()){
			vs_shaker.setVisible(true);
			vs_shaker.setWidth(vs_shaker_width*4);
			vs_shaker.setHeight(vs_shaker_height*4);
			vs_shaker.setAlpha(0.25f);
		}

	}
	/**
	 * Starts the game at most once per reply, because the reply is cleared right after; with no
	 * stored reply it does nothing.
	 */
	private void startGame(){
        if(match_response != null){
			main.startPVPGame(match_response.getIsFirst(), match_response.getBallPosList(), match_response.getInitState(), match_response.getInitCamp());
			match_response = null;
        }
	}

	private float shakeStrength = 5;
	private float shakeTime = 0;
	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		particle.tick(timeSpan);
		// Steps the counter toward the target: halve the gap while it exceeds 100, then move 1 per
		// tick. From 0 to 1000 the shown value goes 500, 750, 875, 937, then counts up by one for
		// 63 ticks.
		if(current_coin != target_coin){
			long xx = target_coin - current_coin;
			if(Math.abs(xx) > 100)
				xx = xx / 2;
			else if(xx > 0)
				xx = 1;
			else
				xx = -1;
			current_coin += xx;
			text_coin.setText(""+current_coin);
		}
		switch (scene_current) {
		case SCENE_MATCHING:
			// The timeout only ends the search while no reply is stored; once a match is in, the
			// countdown is ignored and the animations finish.
			time_matching -= timeSpan;
			if(time_matching < 0 && is_matched && match_response == null){
				main.showToast(Var.TOAST_MATCH_FAILED, null);
				main.gotoScene(Var.SCENE_STAGE);
			}else{
				if(text_time_counting.isVisible()){
					time_elapsed += timeSpan;
					text_time_counting.setText(Utils.formatTime(time_elapsed/1000));
				}
				if(icon_oppo.getState() == Wheel.STATE_DONE && is_matched && match_response != null){
					is_matched  = false;
					prepareGame();
				}
				// The vs stage has three phases. Alpha rises 0.002 per ms, about 350 ms from 0.25
				// to 0.95, then snaps to 1 with a sound and a center burst, and sets strength 8
				// with shakeTime 0. Next the view center shakes while strength falls 0.02 per ms,
				// for about 400 ms, in which shakeTime grows to about 1000. Last, shakeTime grows
				// 1 per ms and the game starts past 2500, about 1500 ms later.
				if(vs_shaker.isVisible()){
					float alpha = vs_shaker.getAlpha();
					if(alpha < 1){
						alpha += timeSpan * 0.002f;
						if(alpha >= 0.95f){
							alpha = 1;
							SoundManager.getInstance().playSound(5);
							showParticles(0, 0);
						}
						vs_shaker.setAlpha(alpha);
						vs_shaker.setWidth(vs_shaker_width / alpha);
						vs_shaker.setHeight(vs_shaker_height / alpha);
						shakeTime = 0;
						shakeStrength = 8;
					}else if(shakeStrength > 0){
						shakeTime += timeSpan*2.5f;
						centerx = shakeStrength * MathUtil.sin(shakeTime*1.5707964f);
						centery = shakeStrength * MathUtil.sin(shakeTime);
						shakeStrength -= timeSpan * 0.02f;
						// Moving centerx and centery alone doesn't move any sprite, so this flag
						// forces sprites to be committed again each shaking frame.
						SpriteBase.forceNeedRecommit = true;
					}else{
						shakeTime += timeSpan;
						centerx = centery = 0;
						if(shakeTime > 2500)
							startGame();
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onButtonClick(BUTTON_ID_BACK);
		}
		return true;
	}

	@Override
	public void onButtonClick(int id) {
		switch (id) {
		case BUTTON_ID_BACK:
			// Back is ignored while its button is hidden or while a match reply is waiting to
			// start a game. In result mode it leaves the room; in matching mode it quits the
			// search.
			if(button_back == null || !button_back.isVisible())
				return;
			if(match_response != null)
				return;
			
			if(scene_current == SCENE_GAMERESULT)
				NetManager.getInstance().leave(Var.LEAVE_AFTER_GAME);
			else
				NetManager.getInstance().matchQuit(Main.app.contest_type);
			if(NetManager.isGooglePlusPlaying)
				main.gotoScene(Var.SCENE_MENU);
			else
				main.gotoScene(Var.SCENE_STAGE);
			break;
		case BUTTON_ID_REGAME:{
			if(ItemManager.is_oppo_left)
				Main.app.showToast(Var.TOAST_OPPO_LEFT_ROOM, null);
			else{
				// The stake check uses 0 for an unknown contest type, so the coin test then always
				// passes; if the player is short of coins the buy-coins dialog opens instead.
				int money = 0;
				if(Main.app.contest_type == Var.CONTEST_JUNIOR)
					money = Var.CHIP_JUNIOR;
				else if(Main.app.contest_type == Var.CONTEST_MEDIUM)
					money = Var.CHIP_MEDIUM;
				else if(Main.app.contest_type == Var.CONTEST_SENIOR)
					money = Var.CHIP_SENIOR;
				if(ItemManager.getInstance().getCoin() >= money){
					button_regame.setVisible(false);
					NetManager.getInstance().rematch();
				}else
					Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
			}
			break;}
		case BUTTON_ID_ACCEPT:{
			int money = 0;
			if(Main.app.contest_type == Var.CONTEST_JUNIOR)
				money = Var.CHIP_JUNIOR;
			else if(Main.app.contest_type == Var.CONTEST_MEDIUM)
				money = Var.CHIP_MEDIUM;
			else if(Main.app.contest_type == Var.CONTEST_SENIOR)
				money = Var.CHIP_SENIOR;
			if(ItemManager.getInstance().getCoin() >= money){
				button_accept.setVisible(false);
				button_reject.setVisible(false);
				NetManager.getInstance().acceptChallenge(true);
			}else
				Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
			break;}
		// Declining also leaves for the menu, unlike a refusal from the opponent, which keeps this
		// screen open.
		case BUTTON_ID_REJECT:
			button_accept.setVisible(false);
			button_reject.setVisible(false);
			NetManager.getInstance().acceptChallenge(false);
			main.gotoScene(Var.SCENE_MENU);
			break;
		case BUTTON_ID_COIN:
			Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
			break;
		case BUTTON_ID_SHOP:
			Main.app.showDialogX(Var.DIALOG_SHOP, true);
			break;
		case BUTTON_ID_PROFILE:{
			DialogProfile dialog = (DialogProfile)Main.app.getDialog(Var.DIALOG_PROFILE);
			dialog.init(ItemManager.getInstance().getSelf(),true);
			Main.app.showDialogX(Var.DIALOG_PROFILE, true);
			break;}
		}
	}

	@Override
	public boolean onTouchDown(int index) {
		// Returns true without dispatching, so touches are consumed and no button reacts while a
		// match is being handed off.
		if(!touchable)
			return true;
		return super.onTouchDown(index);
	}

	@Override
	public void addCoin(long target_money) {
        // Jumps straight to the new value when no target has been set, the target is 0, or another
        // scene is showing; otherwise it only moves the target and tick animates the counter. For
        // example, a target of 500 set while this scene shows makes the counter climb from its
        // current value.
        if(target_coin == -1 || target_coin == 0 || Main.app.getCurrentSceneId() != Var.SCENE_MATCHING){
        	current_coin = target_money;
        	target_coin = target_money;
            if(text_coin != null)
            	text_coin.setText(""+target_money);
        }else
        	target_coin = target_money;
	}

	@Override
	public void addExp(int level, long exp_current, long exp_to_next,float progress) {
    	if(player_level != null)
    		player_level.setText(""+level);
    	if(text_level_mine != null)
    		text_level_mine.setText(""+level);
    	if(player_level_progress != null)
    		player_level_progress.setProgress(progress);
	}

	@Override
	public void setUserName(String user_name) {
    	if(player_name != null)
    		player_name.setText(user_name);
	}

	@Override
	public void setIconIndex(int icon_index) {
		// An out-of-range index falls back to icon0; only your own head and panel icon change, and
		// the opponent wheel keeps its icon.
		if(icon_index >= Var.MAX_ICON_INDEX || icon_index<0)
			icon_index = 0;
		
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("roleicons.pack");
		if(player_head != null){
			player_head.setTextureRegion(atlas.findRegion("icon"+(icon_index)));
			player_head.setSize(Var.ICON_HEAD_SIZE, Var.ICON_HEAD_SIZE);
		}
		if(icon_mine != null)
			icon_mine.setTextureRegion(atlas.findRegion("icon"+(icon_index)));
	}
}
