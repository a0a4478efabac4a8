/*
 * Builds the menu layer: a main menu plus panels for choosing the opponent, the settings, the
 * table, the stick and the high scores. Each panel is a child container, and a small state machine
 * switches which ones are visible. Touches are moved to center-origin coordinates and routed by
 * the current state, either to a button through MotionService or to the settings hit table. Button
 * presses come back through onButtonClick. changeState only records the target; tick hides the old
 * panel on one frame and shows the new one on the next. Best scores and win/loss counts live in an
 * 18-slot array mirrored to the "Highscore" SharedPreferences file, which also stores the table
 * and stick choices.
 */
package com.brirenix.pool.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.brirenix.pool.zgutils.ZGABTestUtils;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.MoveTo;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class MenuScene extends Layer implements ButtonSprite.Handler {
	/**
	 * Button ids given to ButtonSprites and dispatched in onButtonClick. The main-menu buttons get
	 * ids 1 to 3 from their array position, so their order must match these values.
	 */
	public static final int BUTTON_ID_SINGLE_PLAY = 1;
	public static final int BUTTON_ID_VSAI = 2;
	public static final int BUTTON_ID_ARCADE_MODE = 3;
	public static final int BUTTON_ID_SETTING = 4;
	public static final int BUTTON_ID_HIGHSCORE = 5;
	public static final int BUTTON_ID_PLAY_GOOGLE_FRIENDS = 6;
	
	public static final int BUTTON_ID_BACK = 10;
	public static final int BUTTON_ID_RESETALL = 11;
	public static final int BUTTON_ID_SUBMIT = 12;
	public static final int BUTTON_ID_COIN = 13;
	public static final int BUTTON_ID_SHOP = 14;
	public static final int BUTTON_ID_PROFILE = 15;

	/**
	 * Ids 105 and 106 are assigned as BUTTON_ID_MODE8_VSAI + i to the two vsai_mode buttons.
	 */
	public static final int BUTTON_ID_MODE8_PRACTICE = 101;
	public static final int BUTTON_ID_MODE9_PRACTICE = 102;
	public static final int BUTTON_ID_MODE8 = 103;
	public static final int BUTTON_ID_MODE9 = 104;
	public static final int BUTTON_ID_MODE8_VSAI = 105;
	public static final int BUTTON_ID_MODE9_VSAI = 106;
	public static final int BUTTON_ID_MODE8_2PLAYER = 107;
	public static final int BUTTON_ID_MODE9_2PLAYER = 108;
	public static final int BUTTON_ID_SINGLE_PRE = 200;
	public static final int BUTTON_ID_VSAI_NEXT = 201;

	/**
	 * Consecutive, so onButtonClick turns an id into a 0-based table index by subtracting
	 * BUTTON_ID_TABLE_ONE. The stick ids below work the same way.
	 */
	public static final int BUTTON_ID_TABLE_ONE = 120;
	public static final int BUTTON_ID_TABLE_TWO = 121;
	public static final int BUTTON_ID_TABLE_THREE = 122;
	public static final int BUTTON_ID_TABLE_FOUR = 123;

	public static final int BUTTON_ID_STICK_ONE = 130;
	public static final int BUTTON_ID_STICK_TWO = 131;
	public static final int BUTTON_ID_STICK_THREE = 132;
	public static final int BUTTON_ID_STICK_FOUR = 133;
	public static final int BUTTON_ID_STICK_FIVE = 134;

	Main main;

	/**
	 * Panel states. A value of -1 in state, leavingstate or enteringstate means none.
	 */
	static final public int STATE_MAINMENU = 0;
	static final public int STATE_SINGLE_MODE = 1;
	static final public int STATE_VSAI_MODE = 2;
	static final public int STATE_SETTING = 3;
	static final public int STATE_HIGHSCORE = 4;
	static final public int STATE_TABLE_CHOOSE = 5;
	static final public int STATE_STICK_CHOOSE = 6;
	/**
	 * leavingstate and enteringstate hold a pending transition that tick works off. state stays -1
	 * until the entering step finishes, so onTouchDown finds no button meanwhile.
	 */
	public int leavingstate = -1;
	public int enteringstate = -1;
	public int state = -1;
	public int laststate = -1;

	public boolean isFirstOpen = false;

	@Override
	public void setSize(float w, float h) {
		// Only stores the size; onTouchDown halves it to move the touch origin to the center.
		width = w;
		height = h;
	}

	private static void log(String methodName, String msg) {
		ZGLogUtils.log("MenuScene", methodName, msg);
	}

	@Override
	public boolean onTouchDown(int id) {
		// retrieve the coordinate of finger
		MotionService.MotionPoint mp = MotionService.getPoint(id);
		// Shifts screen coordinates so (0,0) is the layer center, the space all sprites here are
		// placed in. For example, on an 800x480 layer a touch at (400,240) becomes (0,0).
		float x = mp.x - width / 2;
		float y = mp.y - height / 2;

		ButtonSprite child = null;
		switch (state) {
		case STATE_MAINMENU:
			// Only visible main buttons can be grabbed, and the first hit wins.
			for (int i = 0; i < button_main.length; i++) {
				if (button_main[i].isVisible() && button_main[i].isInside(x, y)) {
					child = button_main[i];
					break;
				}
			}
			// hidden touch area that starts the easter egg gesture
			float xoffset = 229 + x;
			float yoffset = y + 147;
			if (Math.abs(xoffset) < 24 && Math.abs(yoffset) < 24) {
				MotionService.startMotion(id, easterEggs, width / 2, height / 2);
				return true;
			}
			break;
		case STATE_SETTING:
			if (button_back.isInside(x, y))
				child = button_back;
			else
				processSettingTouch(x, y);
			break;
		case STATE_SINGLE_MODE:
			if (button_back.isInside(x, y))
				child = button_back;

			break;
		case STATE_HIGHSCORE:
			if (button_back.isInside(x, y))
				child = button_back;
			else if (button_reset.isInside(x, y)) {
				child = button_reset;
			}
			break;
		case STATE_VSAI_MODE:
			if (button_back.isInside(x, y))
				child = button_back;
			else {
				for (int i = 0; i < button_vsai.length; i++) {
					if (button_vsai[i].isInside(x, y)) {
						child = button_vsai[i];
						break;
					}
				}
			}
			break;
		case STATE_TABLE_CHOOSE:
			if (button_back.isInside(x, y))
				child = button_back;
			else {
				for (int i = 0; i < button_table.length; i++) {
					if (button_table[i].isInside(x, y)) {
						child = button_table[i];
						break;
					}
				}
			}
			break;

		case STATE_STICK_CHOOSE:
			if (button_back.isInside(x, y))
				child = button_back;
			else {
				for (int i = 0; i < button_stick.length; i++) {
					if (button_stick[i].isInside(x, y)) {
						child = button_stick[i];
						break;
					}
				}
			}
			break;
		}

		if (child != null) {
			// MotionService gets the same center offset, so the button sees coordinates in the
			// same space.
			MotionService.startMotion(id, child, width / 2, height / 2);
		}

		// Touches are consumed even when nothing is hit.
		return true;
	}

	/**
	 * Receives the finger that started on the hidden spot. When onMotionOver reports it within 30
	 * by 23 units of (159,-143), the vsai panel opens with bIsEasterEggs set. That later makes
	 * BUTTON_ID_MODE8_VSAI start with not_ai_player_count 0 instead of 1.
	 */
	private Motionable easterEggs = new Motionable() {

		public void onMotionCancel(int id) {
		}

		public void onMotionMove(int id, float x, float y) {
		}

		public void onMotionOver(int id, float x, float y) {
			if (Math.abs(x - 159) < 30 && Math.abs(y + 143) < 23) {
				bIsEasterEggs = true;
				changeState(MenuScene.STATE_VSAI_MODE);
				vsai_mode.setVisible(true);
				vsai_mode.setPosition(0, 0);
			}
		}

		public void onMotionBegin(int id, float x, float y) {
		}

		// Has no hit area of its own; it is reached only through startMotion in onTouchDown.
		public boolean isInside(float x, float y) {
			return false;
		}

	};

	@Override
	public void onButtonClick(int id) {
		switch (id) {
		case BUTTON_ID_SINGLE_PLAY:
			// The first main-menu button opens the vsai panel. The panel is shown and re-centred
			// at once, before the transition finishes hiding the main menu.
			changeState(STATE_VSAI_MODE);
			vsai_mode.setVisible(true);
			vsai_mode.setPosition(0, 0);
			break;
		case BUTTON_ID_VSAI:
			main.backToLevelLayer();
			break;
		case BUTTON_ID_ARCADE_MODE:
			changeState(STATE_SETTING);
			break;

		case BUTTON_ID_BACK:
			// Back moves up one level. In the main menu it does nothing.
			switch (state) {
			case STATE_MAINMENU:
				break;
			case STATE_SINGLE_MODE:
				// Stops any running action before sliding the panel back to the origin with an
				// overshoot.
				vsai_mode.clearActions();
				vsai_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));
				changeState(STATE_VSAI_MODE);
				break;
			default:
				// The table, stick and high-score panels are opened from the settings, so Back
				// returns there. The vsai panel and the settings return to the main menu.
				if (state == STATE_TABLE_CHOOSE || state == STATE_STICK_CHOOSE || state == STATE_HIGHSCORE) {
					changeState(STATE_SETTING);
				} else {
					changeState(STATE_MAINMENU);
				}

				break;
			}

			break;
		case BUTTON_ID_RESETALL:
			{
				// Labels 0-5 show best scores as plain numbers. Labels 6-11 show wins/losses taken
				// from values 6-11 and 12-17.
				for (int i = 0; i < 6; i++) {
					scores[i].setText("0");
				}
				for (int i = 6; i < 12; i++) {
					scores[i].setText("0/0");
				}
				for (int i = 0; i < 18; i++) {
					highscoreValue[i] = 0;
				}
				_saveScore();
			}
			break;			

		case BUTTON_ID_MODE8_VSAI: {
			// This assigns the field, so saveScore ignores this game's score. The local rule
			// declared below shadows the field only from its declaration on.
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai8Ball rule = new Vsai8Ball(); 
			rule.difficulty = difficulty;
			// 0 when the panel was opened by the hidden gesture, 1 otherwise.
			VsaiRuleBase.not_ai_player_count = bIsEasterEggs == false ? 1 : 0;
			main.startGame(rule);
		}
			break;
			
		case BUTTON_ID_MODE9_VSAI:
			// Without network access only a toast is shown.
			if (!main.isNetworkAccess()) {
				main.showToast(Var.TOAST_NO_NETWORK_ACCESS, null);
			} 
			else {
			String uid = ItemManager.getInstance().getUniqueId();
           // With a connected NetManager and a uid that Utils.isNull accepts, the stage scene
           // opens; otherwise main.connect(true) is asked to connect first.
           if (NetManager.getInstance().getStatus() == true && !Utils.isNull(uid)) {
              main.gotoScene(Var.SCENE_STAGE);            
           } 
           else {
			   main.connect(true);
           }
		}
			break;
		case BUTTON_ID_COIN:
			main.showDialogX(Var.DIALOG_BUY_COINS, true);
			break;
		case BUTTON_ID_SHOP:
			main.showDialogX(Var.DIALOG_SHOP, true);
			break;
		case BUTTON_ID_PROFILE:
			((DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE)).init(ItemManager.getInstance().getSelf(), true);
			main.showDialogX(Var.DIALOG_PROFILE, true);
			break;

		case BUTTON_ID_TABLE_ONE:
		case BUTTON_ID_TABLE_TWO:
		case BUTTON_ID_TABLE_THREE:
		case BUTTON_ID_TABLE_FOUR:
			// For example, id 122 gives table index 2, which moves the marker to x 65 and stores
			// TABLE=2.
			_setTableChoose(id - BUTTON_ID_TABLE_ONE);
			break;

		case BUTTON_ID_STICK_ONE:
		case BUTTON_ID_STICK_TWO:
		case BUTTON_ID_STICK_THREE:
		case BUTTON_ID_STICK_FOUR:
		case BUTTON_ID_STICK_FIVE:
			// For example, id 133 gives stick index 3, which puts the marker at y 3*52-106 = 50.
			_setStickChoose(id - BUTTON_ID_STICK_ONE);
			break;

		default:
			break;
		}
	}

	ButtonSprite[] button_main; // main menu buttons
	ImageSprite title; // main menu title

	SimpleContainer mainmenu;
	SimpleContainer single_mode;

	SimpleContainer vsai_mode;
	ButtonSprite[] button_vsai;

	SimpleContainer setting;
	/**
	 * Five selection markers on the settings panel (music, sound, difficulty, aim outline, auto
	 * rotation), placed by resetPitchons.
	 */
	ImageSprite[] pitchons;
	/**
	 * Marker x,y pairs in order: music on/off, sound on/off, difficulty 0-2, aim outline on/off,
	 * auto rotation on/off.
	 */
	static float[] pitchonsPos = { 27, 39, 143, 39, 27, -6, 143, -6, -71, -51,
			27, -51, 143, -51, 27, 80, 143, 80, 27, -98, 143, -98 };

	ImageSprite difficultyback;
	/**
	 * Arrow that swings vertically around the y given to setPosition. Each tick call moves it by a
	 * fixed step, regardless of the elapsed span.
	 */
	ImageSprite guide_arrow = new ImageSprite(
			PoolHelper.loadTextureAtlas("guide.pack").findRegion("arrow")) {
		// max_offset is never assigned, so it stays 0 and offset swings between -10 and 0.
		private float max_offset;
		private float offset;
		private float last_y;
		private float offset_speed = 0.2f;

		@Override
		public void setPosition(float x, float y) {
			super.setPosition(x, y);
			// Repositioning makes the new y the base and restarts the swing.
			last_y = y;
			offset = 0;
			offset_speed = 0.2f;
		}

		@Override
		public void tick(long span) {
			offset += offset_speed;
			// The offset moves by +0.2 until it passes max_offset, then by -0.2 down to -10, then
			// by +0.3. One cycle is about 50 ticks out and 34 back.
			if (offset_speed > 0 && offset > max_offset) {
				offset = max_offset;
				offset_speed = -0.2f;
			} else if (offset_speed < 0 && offset < -10) {
				offset = -10;
				offset_speed = 0.3f;
			}
			y = last_y + offset;
			super.tick(span);
			// y is written directly, so the sprite is flagged to be recommitted.
			setNeedRecommit();
		}
	};

	SimpleContainer table_choose;
	ButtonSprite[] button_table;
	ImageSprite pitchon_on_table;

	SimpleContainer stick_choose;
	ButtonSprite[] button_stick;
	ImageSprite pitchon_on_stick;

	SimpleContainer highscore;
	ButtonSprite button_back;
	ButtonSprite button_reset;

	/**
	 * Twelve labels in a 4x3 grid: 0-5 show best scores, 6-11 show win/loss texts.
	 */
	IntegerSprite[] scores;

	ButtonSprite button_vsai_next;
	ButtonSprite button_invitations;
	ButtonSprite button_invite;
	ButtonSprite button_single_pre;
	ButtonSprite[] button_single;

	/**
	 * Set only by the hidden gesture; nothing in this class sets it back to false.
	 */
	boolean bIsEasterEggs = false;
	/**
	 * Rule index used by saveScore, where -1 blocks best-score saving. It starts at 0 and is set
	 * to -1 by the BUTTON_ID_MODE8_VSAI button and by the tutorials.
	 */
	int rule = 0;

	// touch rectangles of the setting screen: left, top, right, bottom
	static float[] touchArea = { 12, 32, 132, 69, 140, 32, 235, 69, 12, -18,
			132, 19, 140, -18, 235, 19, -88, -66, 3, -29, 12, -66, 132, -29,
			140, -66, 235, -29, -279, 112, -90, 200, -90, 112, 99, 200, 99, 112,
			288, 200, 12, 77, 132, 114, 140, 77, 235, 114, 12, -118, 132, -81,
			140, -118, 235, -81, };

	// per touch rectangle: action type and its value
	static int[] touchResult = { 0, 1, 0, 0, 1, 1, 1, 0, 2, 0, 2, 1, 2, 2, 3,
			0, 6, 0, 4, 0, 5, 1, 5, 0, 7, 1, 7, 0 

	};

	/**
	 * Returns the index of the first of the 14 rectangles that strictly contains the point, or -1;
	 * edges count as outside. For example, (50,50) lies in the first rectangle (x 12..132, y
	 * 32..69), giving 0.
	 */
	private int getSettingTouchType(float x, float y) {
		for (int i = 0; i < touchArea.length / 4; i++) {
			if (x > touchArea[i * 4] && x < touchArea[i * 4 + 2]
					&& y > touchArea[i * 4 + 1] && y < touchArea[i * 4 + 3])
				return i;
		}
		return -1;
	}

	private void processSettingTouch(float x, float y) {
		int procType = getSettingTouchType(x, y);
		if (procType != -1) {
			// touchResult holds two ints per rectangle: the action and its value. Rectangle 0 maps
			// to action 0 with value 1, so a touch at (50,50) turns music on.
			switch (touchResult[procType * 2]) {
			case 0:
				SoundManager.setMusicOn(touchResult[procType * 2 + 1] != 0);
				break;
			case 1:
				SoundManager.setSoundOn(touchResult[procType * 2 + 1] != 0);
				break;
			case 2:
				// Only values 0-2 come from the table. resetPitchons reads
				// pitchonsPos[difficulty*2+8], so difficulty must stay in that range.
				difficulty = touchResult[procType * 2 + 1];
				break;
			case 3:
				changeState(MenuScene.STATE_TABLE_CHOOSE);
				break;
			case 4:
				changeState(MenuScene.STATE_STICK_CHOOSE);
				break;
			case 5:
				show_aim_out_line = touchResult[procType * 2 + 1] != 0;
				main.setAimOutLineVisible(show_aim_out_line);

				break;
			case 6:
				changeState(MenuScene.STATE_HIGHSCORE);
				break;
			case 7: {
				// Only a real change is pushed to Main and saved.
				boolean old_auto_rotation = auto_rotation;
				auto_rotation = touchResult[procType * 2 + 1] != 0;
				if(auto_rotation != old_auto_rotation){
					main.setAutoRotation(auto_rotation);
					main.savePreference();
				}
			}
				break;
			default:
				break;
			}
			// Markers are repositioned after every recognised touch, including those that change
			// state.
			resetPitchons();
		}
	}

	/**
	 * Builds every panel once. The order matters where a later step reads an earlier one:
	 * resetPitchons needs the markers, and _loadScore needs the score labels.
	 */
	public MenuScene(Main main) {
		super(80);
		this.main = main;

		{
			ImageSprite background = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
			addChild(background);
		}

		TextureAtlas pack = PoolHelper.loadTextureAtlas("menu_button.pack");

		mainmenu = new SimpleContainer(8);
		mainmenu.setVisible(false);
		addChild(mainmenu);

		title = new ImageSprite(pack.findRegion("title"));
		title.setPosition(0, -144);
		mainmenu.addChild(title);

		button_main = new ButtonSprite[3];
		String[] buttonSrcName = { "btvs", "btarcade", "btsetting" };
		float[] buttonCoordinate = { 176, 72, -176, 72, 352, -202 };
		for (int i = 0; i < button_main.length; ++i) {
			// Ids i+1 make these buttons 1, 2 and 3 in onButtonClick.
			ButtonSprite bs = Utils.bt(pack.findRegion(buttonSrcName[i]), i + 1, 1.4f, 1.2f, 1.0f,
					this);
			bs.setPosition(buttonCoordinate[i * 2], buttonCoordinate[i * 2 + 1]);
			mainmenu.addChild(bs);

			button_main[i] = bs;
		}

		single_mode = new SimpleContainer(10);
		vsai_mode = new SimpleContainer(10);
		addChild(vsai_mode);

		ImageSprite vsaititle = new ImageSprite(pack.findRegion("titlesingle"));
		vsaititle.setPosition(0, -160);
		vsai_mode.addChild(vsaititle);

		button_vsai = new ButtonSprite[2];
		button_vsai[0] = new ButtonSprite(pack.findRegion("btsingle"));
		button_vsai[1] = new ButtonSprite(pack.findRegion("btpvp"));
		for (int i = 0; i < 2; i++) {
			button_vsai[i].insideAlpha = 1.2f;
			button_vsai[i].handler = this;
			button_vsai[i].id = BUTTON_ID_MODE8_VSAI + i;
			vsai_mode.addChild(button_vsai[i]);
		}
		button_vsai[0].setPosition(-177, 44);
		button_vsai[1].setPosition(177, 44);

		vsai_mode.setVisible(false);

		ImageSprite setting_background = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.bg_setting));
		setting_background.setPosition(0, 0);
		setting = new SimpleContainer(6);
		setting.addChild(setting_background);
		setting.setVisible(false);
		addChild(setting);

		pitchons = new ImageSprite[5];
		TextureAtlas.AtlasRegion reg = pack.findRegion("pitchon");
		for (int i = 0; i < 5; i++) {
			pitchons[i] = new ImageSprite(reg);
			setting.addChild(pitchons[i]);
		}
		// Field initialisers have already run, so difficulty and the option flags are at their
		// defaults here.
		resetPitchons();

		guide_arrow.setPosition(-100, -60);
		addChild(guide_arrow);
		guide_arrow.setVisible(false);

		table_choose = new SimpleContainer(7);
		addChild(table_choose);
		table_choose.setVisible(false);
		ImageSprite ts = new ImageSprite(pack.findRegion("titletable"));
		ts.setPosition(15, -140);
		table_choose.addChild(ts);
		button_table = new ButtonSprite[4];
		for (int i = 0; i < 4; i++) {
			ButtonSprite bs = Utils.bt(pack.findRegion("table" + i),
					BUTTON_ID_TABLE_ONE + i, 1.2f, 1.2f, 1.0f, this);
			// Table buttons sit at x -195, -65, 65 and 195. The marker uses the same formula.
			bs.setPosition(i * 130 - 195, 20);
			table_choose.addChild(bs);
			button_table[i] = bs;
		}

		pitchon_on_table = new ImageSprite(pack.findRegion("pitchon"));
		pitchon_on_table.setPosition(_getTableChoosed() * 130 - 195, 20);
		table_choose.addChild(pitchon_on_table);

		stick_choose = new SimpleContainer(12);
		addChild(stick_choose);
		stick_choose.setVisible(false);
		ImageSprite stick_choose_bg = new ImageSprite(
				pack.findRegion("titlestick"));
		stick_choose_bg.setPosition(15, -140);
		
		stick_choose.addChild(stick_choose_bg);

		TextureAtlas.AtlasRegion tablebackground = pack.findRegion("pitch_background");
		
		// Ten entries. Each of the five rows adds a stick picture (index i) and a background
		// (index i+5) that share one id, so tapping either selects that stick.
		button_stick = new ButtonSprite[10];
		TextureAtlas stick_pack = PoolHelper.loadTextureAtlas("gameendbutton.pack");

		for (int i = 0; i < 5; i++) {
			ButtonSprite tablepicture = new ButtonSprite(
					stick_pack.findRegion("stickx"+ i));
			tablepicture.handler = this;
			tablepicture.id = BUTTON_ID_STICK_ONE+i;
			// Rows sit at y -100, -48, 4, 56 and 108.
			tablepicture.setPosition(-85, i * 52 - 100);
			tablepicture.insideScale = 1.2f;
			stick_choose.addChild(tablepicture);

			button_stick[i] = tablepicture; // stick picture

			ButtonSprite resTablebg2 = new ButtonSprite(
					tablebackground);
			resTablebg2.handler = this;
			resTablebg2.id = BUTTON_ID_STICK_ONE+i;
			resTablebg2.setPosition(220, i * 52 - 100);
			stick_choose.addChild(resTablebg2);

			button_stick[i + 5] = resTablebg2; // selection background of the same stick
		}

		pitchon_on_stick = new ImageSprite(pack.findRegion("pitchon"));
		// The marker sits 6 units above its row's y; a stored stick 0 puts it at -106.
		pitchon_on_stick.setPosition(220, _getStickChoosed() * 52 - 106);
		stick_choose.addChild(pitchon_on_stick);

		highscore = new SimpleContainer(16);
		addChild(highscore);
		highscore.setVisible(false);
		{
			ImageSprite highscorebg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_highscore));
			highscorebg.setPosition(0, -9);
			highscore.addChild(highscorebg);
		}
		

		button_reset = Utils.bt(pack.findRegion("btreset"), BUTTON_ID_RESETALL, 1.2f, 1.2f, 2.0f, this);
		button_reset.setPosition(212, -138);
		highscore.addChild(button_reset);

		int tac = 0;
		int cayy = -32;
		{
			float xx = 0;
			float yy = cayy;
			float xstep = 97;
			float ystep = 52;
			scores = new IntegerSprite[12];
			// The label texts set in this class use only digits and '/', the 11 characters this
			// font is built from.
			TileTextureFont font = new TileTextureFont(
					PoolHelper.loadTexture(R.drawable.font_white_letter),
					25, 45, 1, 11,
					"0123456789/");
			for (int i = 0; i < 4; ++i) {
				for (int j = 0; j < 3; ++j) {
					IntegerSprite score = new IntegerSprite("",
							font, 20);
					// Row-major order: index i*3+j, so row 0 holds labels 0-2 at y -32 and row 3
					// holds labels 9-11 at y 124.
					scores[tac++] = score;
					score.x = xx + j * xstep;
					score.y = yy + i * ystep;
					score.anchor = 5;
					score.distance = -8;
					score.setFillZero(false);
					highscore.addChild(score);

				}
			}
		}

		button_back = Utils.bt(pack.findRegion("button_back"),
				BUTTON_ID_BACK, 1.0f, 1.2f, 2.5f, this);
		button_back.setPosition(-352, -202);
		button_back.setVisible(false);

		addChild(button_back);

		// state is still -1, so no leaving step runs and the first tick enters the main menu.
		changeState(STATE_MAINMENU);

		// Runs last because it writes into the score labels.
		_loadScore();
	}

	/**
	 * When the guide has not been shown, the A/B config picks which tutorial starts, checking step
	 * 1 first. rule is set to -1 so tutorial scores are not recorded as best.
	 */
	public void show() {
		// start the tutorial if the guide has not been shown yet
		if (false == main.guideShowed) {
			if (ZGABTestUtils.GameConfig.showGuideStep1()) {
				rule = -1;
				changeState(STATE_MAINMENU);
				RuleImplBase.isPractice = true;

				main.startGame(main.tutorial_rule);

			} else if (ZGABTestUtils.GameConfig.showGuideStep2()) {
				rule = -1;
				changeState(STATE_MAINMENU);
				RuleImplBase.isPractice = true;
				main.game_scene.startLittleAdjustTutorial();
			}
		}
	}

	/**
	 * Only records the transition; tick performs it. If called while another transition is
	 * pending, state is already -1, so no leaving step runs for the panel that was being entered.
	 */
	public void changeState(int mState) {
		leavingstate = state;

		laststate = state;
		enteringstate = mState;
		state = -1;
	}

	@Override
	public void tick(long span) {
		// Runs once, on this layer's first tick.
		if (!isFeatureScreenShowed) {
			isFeatureScreenShowed = true;
			Main.app.showFeatureScreen();
			if (Main.google_logined) {
				Main.app.signIn(false);
			}
		}

		// One phase runs per tick: leaving, then entering on the next tick, then updates. A state
		// change therefore takes two ticks to show.
		if (leavingstate != -1) {
			leavingState(leavingstate, span);
		} else if (enteringstate != -1) {
			enteringState(enteringstate, span);
		} else if (state != -1) {
			updateState(state, span);
		}

		if (guide_arrow.isVisible()) {
			guide_arrow.tick(span);
		}

		super.tick(span);
	}

	/**
	 * Hides the old panel and the back button. bStillLeaving is never set to true, so leaving
	 * completes in the same tick.
	 */
	private void leavingState(int state, long span) {
		boolean bStillLeaving = false;

		switch (state) {
		case STATE_SINGLE_MODE:
			button_back.setVisible(false);
			break;
		case STATE_VSAI_MODE:
			button_back.setVisible(false);

			break;
		case STATE_MAINMENU:
			mainmenu.setVisible(false);
			break;
		case STATE_TABLE_CHOOSE:
			button_back.setVisible(false);
			table_choose.setVisible(false);
			break;
			
		case STATE_STICK_CHOOSE:
			button_back.setVisible(false);
			stick_choose.setVisible(false);
			break;			
		case STATE_SETTING:
			setting.setVisible(false);
			button_back.setVisible(false);

			break;
		case STATE_HIGHSCORE:
			highscore.setVisible(false);
			button_back.setVisible(false);
			break;
		default:
			break;
		}

		if (!bStillLeaving)
			finishLeaving();

	}

	/**
	 * Completes at once; the visibility work is done in finishEntering.
	 */
	private void enteringState(int state, long span) {
		boolean bStillEntering = false;

		if (!bStillEntering)
			finishEntering();

	}

	private void updateState(int state, long span) {
	}

	public void finishLeaving() {
		leavingstate = -1;
	}

	/**
	 * Commits the pending state and shows its panel. Only the main-menu case hides every other
	 * panel.
	 */
	public void finishEntering() {
		state = enteringstate;
		enteringstate = -1;
		switch (state) {
		case STATE_MAINMENU:
			Main.app.hideFeatureGame();

			mainmenu.setVisible(true);
			setting.setVisible(false);
			vsai_mode.setVisible(false);
			single_mode.setVisible(false);
			highscore.setVisible(false);
			table_choose.setVisible(false);
			stick_choose.setVisible(false);
			button_back.setVisible(false);
			break;
		case STATE_SINGLE_MODE:
			button_back.setVisible(true);
			break;
		case STATE_VSAI_MODE:
			Main.app.showFeatureGame();

			button_back.setVisible(true);
			break;
		case STATE_TABLE_CHOOSE:
			Main.app.showFeatureGame();

			button_back.setVisible(true);
			table_choose.setVisible(true);
			break;
		case STATE_STICK_CHOOSE:
			Main.app.showFeatureGame();

			button_back.setVisible(true);
			stick_choose.setVisible(true);
			break;			
		case STATE_SETTING:
			Main.app.hideFeatureGame();

			setting.setVisible(true);
			button_back.setVisible(true);
			break;
		case STATE_HIGHSCORE:
			button_back.setVisible(true);
			highscore.setVisible(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyEvent(int key, KeyEvent e) {

		// Outside the main menu the back key acts as the Back button and is consumed. In the main
		// menu, returning false lets the key pass on.
		if (key == KeyEvent.KEYCODE_BACK && state != STATE_MAINMENU) {
			onButtonClick(BUTTON_ID_BACK);
			return true;
		}
		return false;
	}

	private boolean isFeatureScreenShowed = false;

	/**
	 * One preferences file holds HS0-HS17, TABLE and STICK.
	 */
	static final String PREFS_NAME = "Highscore";

	public int difficulty = 0;
	public boolean show_aim_out_line = false;
	public boolean auto_rotation = false;

	/**
	 * Slots 0-5 hold best scores, 6-11 wins and 12-17 losses, each indexed by rule*3+difficulty.
	 */
	public int[] highscoreValue = new int[18];

	/**
	 * rule must be 0-1 and difficulty 0-2 so the index stays 0-5. For example, rule 1 with
	 * difficulty 2 gives index 5: wins in slot 11, losses in slot 17, shown on label 11.
	 */
	public void onWin(int rule, int difficulty) {
		final int index = rule * 3 + difficulty;
		highscoreValue[index + 6]++;
		scores[index + 6].setText(String.format("%d/%d", highscoreValue[index + 6], highscoreValue[index + 12]));
		_saveScore();
	}

	public void onLose(int rule, int difficulty) {
		final int index = rule * 3 + difficulty;
		highscoreValue[index + 12]++;
		scores[index + 6].setText(String.format("%d/%d", highscoreValue[index + 6], highscoreValue[index + 12]));
		_saveScore();
	}

	/**
	 * Records the score as best for the current rule and difficulty only if it is strictly higher,
	 * and returns true then. rule -1 skips recording; an index outside 0-5 falls back to slot 0.
	 */
	public boolean saveScore(int score) {
		boolean ret = false;
		if (rule >= 0) {
			int index = rule * 3 + difficulty;
			if (index < 0 || index >= 6) {
				index = 0;
			}
			if (score > highscoreValue[index]) {
				highscoreValue[index] = score;
				scores[index].setText("" + score);
				_saveScore();
				ret = true;
			}
		}
		return ret;
	}

	private void _saveScore() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < 18; i++) {
			editor.putInt("HS" + i, highscoreValue[i]);
		}
		// commit writes to storage before returning.
		editor.commit();
	}

	private void _loadScore() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		for (int i = 0; i < 18; i++) {
			// Keys never saved load as 0.
			highscoreValue[i] = settings.getInt("HS" + i, 0);
		}

		for (int i = 0; i < 6; i++) {
			scores[i].setText("" + highscoreValue[i]);
		}
		for (int i = 6; i < 12; i++) {
			scores[i].setText(String.format("%d/%d", highscoreValue[i], highscoreValue[i + 6]));
		}
	}

	public void resetPitchons() {
		if (SoundManager.isMusicOn()) {
			pitchons[0].setPosition(pitchonsPos[0], pitchonsPos[1]);
		} else {
			pitchons[0].setPosition(pitchonsPos[2], pitchonsPos[3]);
		}
		if (SoundManager.isSoundOn()) {
			pitchons[1].setPosition(pitchonsPos[4], pitchonsPos[5]);
		} else {
			pitchons[1].setPosition(pitchonsPos[6], pitchonsPos[7]);
		}
		// For example, difficulty 2 reads entries 12 and 13, giving (143,-51).
		pitchons[2].setPosition(pitchonsPos[difficulty * 2 + 8],
				pitchonsPos[difficulty * 2 + 9]);
		
		if (show_aim_out_line) {
			pitchons[3].setPosition(pitchonsPos[14], pitchonsPos[15]);
		} else {
			pitchons[3].setPosition(pitchonsPos[16], pitchonsPos[17]);
		}
		if (auto_rotation) {
			pitchons[4].setPosition(pitchonsPos[18], pitchonsPos[19]);
		} else {
			pitchons[4].setPosition(pitchonsPos[20], pitchonsPos[21]);
		}
	}

	private int _getTableChoosed() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Stored table index, 0 when none has been chosen.
		return settings.getInt("TABLE", 0);
	}

	private void _setTableChoose(int x) {
		// x is 0-3 from onButtonClick, so the marker lands on one of the table buttons.
		pitchon_on_table.setPosition(x * 130 - 195, 20);

		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("TABLE", x);

		editor.commit();
	}

	private int _getStickChoosed() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getInt("STICK", 0);
	}

	private void _setStickChoose(int x) {
		pitchon_on_stick.setPosition(220, x * 52 - 106);

		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("STICK", x);

		editor.commit();
	}		 
	
	/**
	 * Returns the highest of the six best-score slots, 0 when none are stored.
	 */
	public int getBestScore() {
		int score = highscoreValue[0];
		for (int i = 1; i < 6; i++) {
			if (score < highscoreValue[i]) {
				score = highscoreValue[i];
			}
		}
		return score;
	}

}
