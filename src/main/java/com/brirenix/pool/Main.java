/*
 * Sets up the game's activity and links the Android lifecycle, the engine's callbacks and the
 * network layer. onCreate loads the saved settings, prepares sounds, registers with NetManager and
 * starts a background connect when a network is up. When the engine is ready it builds the scenes
 * and dialogs. When resources are loaded it posts a switch to the menu. From then on each tick
 * first runs the queued runnables, then the queued server messages and the heartbeat timers, and
 * only then the engine's own tick. Work that must touch views (toasts, orientation, native
 * dialogs, purchases, store links) goes through runOnUiThread, and game-state work from other
 * threads goes through postRunnable.
 */
package com.brirenix.pool;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.belvalix.ZMLStatistics.ZmlMainRedSdk;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TutorialPBallRule;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.scene.DialogBuyCoin;
import com.brirenix.pool.scene.DialogGoogleInvitation;
import com.brirenix.pool.scene.DialogProfile;
import com.brirenix.pool.scene.DialogRating;
import com.brirenix.pool.scene.DialogShop;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.IDialog;
import com.brirenix.pool.scene.LevelScene;
import com.brirenix.pool.scene.MatchingScene;
import com.brirenix.pool.scene.MenuScene;
import com.brirenix.pool.scene.StageScene;
import com.brirenix.pool.stub.Ads;
import com.brirenix.pool.stub.Flurry;
import com.brirenix.pool.stub.GoogleGames;
import com.privalor.basket.GameActivity;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.model.ItemManager;
import com.zentelio.net.AsyncTask;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.net.TcpClient;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The activity: builds the scenes (menu 0, levels 1, matching 2, game 3, lobby 4) and the dialogs
 * once the engine is ready, routes touches and keys to the dialog on top or the current scene,
 * runs posted work and the server's messages on the logic thread, and keeps the player's
 * settings. Outside services (billing, Google games, ads, analytics) are reached from here.
 */
public class Main extends GameActivity implements NetConnect.SocketCallBack {
	/**
	 * Set in onCreate before super.onCreate, so code the base class runs during its own setup can
	 * already reach the activity.
	 */
	public static Main app;

	/** Surface size in pixels. */
	public static float width, height;
	/** Design size of every scene and of the dialog layer. */
	public static final float LAYER_WIDTH = 800, LAYER_HEIGHT = 480;

	/**
	 * Loaded by loadPreference and written back by savePreference; nothing in this class changes
	 * it.
	 */
	public static int gameTimes = 0;
	public static boolean rated = false;
	/**
	 * Holds the result of the last signIn, is cleared by signOut, and is saved after each of them.
	 */
	public static boolean google_logined = false;

	/**
	 * All scene fields stay null until setupScenes runs on the engine's ready callback.
	 */
	public MenuScene menu_scene;
	public LevelScene level_scene;
	public MatchingScene matching_scene;
	public GameScene game_scene;
	public StageScene stage_scene;
	public TutorialRule tutorial_rule;

	public int contest_type = Var.CONTEST_NONE;
	/**
	 * Loaded with the other settings, but written only by saveCount, never by savePreference.
	 */
	public long free_count = 0;
	public boolean guideShowed = false;

	/**
	 * Indexed by the Var.DIALOG_* ids; only five slots are filled, and getDialog returns null for
	 * the rest.
	 */
	private final IDialog[] dialogs = new IDialog[9];
	/**
	 * Stays -1 until the first gotoScene; connectFailed reads it to decide whether the player must
	 * leave an online screen.
	 */
	private int current_scene_id = -1;
	/** Set once every scene and dialog exists; until then tick only runs the engine's part. */
	private volatile boolean scenes_ready = false;

	/**
	 * A lock-free queue, so any thread may add to it while the logic thread drains it in tick.
	 */
	private final ConcurrentLinkedQueue<Runnable> runnables = new ConcurrentLinkedQueue<Runnable>();

	private static final String PREFS_NAME = "MainPreference";

	/** A heartbeat is sent this often (ms) while connected. */
	private static final long HEART_BEAT_INTERVAL = 20 * 1000;
	/**
	 * Milliseconds since the last heartbeat request.
	 */
	private long heart_beat_wait = 0;
	/**
	 * Milliseconds since the last message Main accepted; socketCallBack resets it.
	 */
	private long heart_beat_silence = 0;
	/**
	 * Keeps a second background connect from starting while one is still running; postTask clears
	 * it.
	 */
	private boolean connecting = false;

	// //////////////////////////////////////////////////////////////
	// lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else, because GamePreferences and ResourceFileManager reach the
		// context through Main.app.
		app = this;
		super.onCreate(savedInstanceState);
		LogUtils.out("Main onCreate");

		ZmlMainRedSdk.init(this);
		// Must come before setAutoRotation, so the saved auto_rotation flag is applied rather than
		// the field's default.
		loadPreference();

		prepareSounds();
		setAutoRotation(auto_rotation);

		// ItemManager registers itself for its responses on first use.
		ItemManager.getInstance();
		// With Main in the listener set, pollNetwork hands it the login and heartbeat answers.
		NetManager.getInstance().addRecvMsgListener(this);
		// Incoming messages are taken from NetManager's queue in pollNetwork, so this per-message
		// hook does nothing. A lost connection goes through connectFailed, which moves the
		// handling onto the logic thread.
		NetManager.getInstance().setCallBackListener(new TcpClient.TcpCallBack() {
			@Override
			public void onMessageReceived(int api, byte[] msg) {
			}

			@Override
			public void onConnectionLost() {
				connectFailed();
			}
		});
		// Without an active network no attempt is made; the call is not interactive, so a failed
		// connect shows no toast.
		if (isNetworkAccess()) {
			connect(false);
		}
	}

	/**
	 * The first argument is the slot number other code plays a sound by; slots 6, 9 and 15 to 19
	 * get nothing here.
	 */
	private void prepareSounds() {
		SoundManager.prepareSound(0, this, R.raw.ball_hit_ball);
		SoundManager.prepareSound(1, this, R.raw.ball_hit_cushion);
		SoundManager.prepareSound(2, this, R.raw.ball_pot);
		SoundManager.prepareSound(3, this, R.raw.cue_hit);
		SoundManager.prepareSound(4, this, R.raw.level_win);
		SoundManager.prepareSound(5, this, R.raw.new_best);
		SoundManager.prepareSound(7, this, R.raw.little_adjust);
		SoundManager.prepareSound(8, this, R.raw.scratch);
		SoundManager.prepareSound(10, this, R.raw.combo3);
		SoundManager.prepareSound(11, this, R.raw.combo4);
		SoundManager.prepareSound(12, this, R.raw.combo5);
		SoundManager.prepareSound(13, this, R.raw.combo6);
		SoundManager.prepareSound(14, this, R.raw.combo7);
		SoundManager.prepareSound(20, this, R.raw.level_fail);
		SoundManager.setBgMusic(this, R.raw.bg_music);
	}

	@Override
	public void onPause() {
		LogUtils.out("Main onPause");
		// engine can be null if the activity pauses before the base class has made it.
		if (engine != null) {
			engine.pause();
		}
		ZmlMainRedSdk.onPause();
		// Settings are written on every pause, which happens before the process can be killed.
		savePreference();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.out("Main onResume");
		if (engine != null) {
			engine.resume();
		}
		SoundManager.onResume();
		ZmlMainRedSdk.onResume();
	}

	@Override
	public void onDestroy() {
		LogUtils.out("Main onDestroy");
		// The shared managers are released here; anything that uses them after this point needs a
		// new instance.
		NetManager.dispose();
		ItemManager.dispose();
		SoundManager.dispose();
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////
	// engine callbacks

	@Override
	public void onEngineReady(GL10 gl) {
		// Both GL variants of the callback take the same path.
		setupScenes();
	}

	@Override
	public void onEngineReady(GL20 gl) {
		setupScenes();
	}

	/**
	 * Every scene, the tutorial rule and the dialogs are made once, here, so their textures are in
	 * the first load. The constructors register listeners with ItemManager and NetManager.
	 */
	private void setupScenes() {
		LogUtils.out("Main setup scenes");
		menu_scene = new MenuScene(this);
		level_scene = new LevelScene(this);
		matching_scene = new MatchingScene(this);
		game_scene = new GameScene(this);
		stage_scene = new StageScene();
		tutorial_rule = new TutorialRule();

		// Each dialog goes into the slot named by its Var id, so getDialog(Var.DIALOG_SHOP)
		// returns the shop.
		dialogs[Var.DIALOG_PROFILE] = new DialogProfile();
		dialogs[Var.DIALOG_BUY_COINS] = new DialogBuyCoin();
		dialogs[Var.DIALOG_SHOP] = new DialogShop(dialogStage);
		dialogs[Var.DIALOG_RATING] = new DialogRating();
		dialogs[Var.DIALOG_GOOGLE_INVITE] = new DialogGoogleInvitation();
		// Each filled slot learns its own index, which is the id it is later looked up by.
		for (int i = 0; i < dialogs.length; i++) {
			if (dialogs[i] != null) {
				dialogs[i].setDialogId(i);
			}
		}

		// The menu keeps these settings in public fields and does not save them itself.
		menu_scene.difficulty = difficulty;
		menu_scene.show_aim_out_line = show_aim_out_line;
		menu_scene.auto_rotation = auto_rotation;
		menu_scene.resetPitchons();

		// Written last and volatile, so when tick on the logic thread sees true, every scene and
		// dialog field is already assigned.
		scenes_ready = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		resize(w, h);
	}

	@Override
	public void onSurfaceChanged(GL20 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		resize(w, h);
	}

	/**
	 * Scenes work in 800x480 units; touches in pixels are scaled to them.
	 */
	private void resize(int w, int h) {
		// Example: a 1600x960 surface gives scales of 0.5 and 0.5, so a touch at pixel (800, 480)
		// becomes (400, 240). A 1920x1080 surface gives 0.4167 and 0.4444, so the two axes stretch
		// differently.
		LogUtils.out("Main surface " + w + "x" + h);
		width = w;
		height = h;
		MotionService.xScale = LAYER_WIDTH / w;
		MotionService.yScale = LAYER_HEIGHT / h;
		// The game scene's size is set at each game start: its setSize scales the table to the
		// rule, and there is none before the first game.
		Layer[] layers = { menu_scene, level_scene, matching_scene, stage_scene, dialogStage };
		// Layers that setupScenes has not made yet are still null and are skipped.
		for (Layer l : layers) {
			if (l != null) {
				l.setSize(LAYER_WIDTH, LAYER_HEIGHT);
			}
		}
	}

	@Override
	public void onResourceLoaded(GL10 gl) {
		firstScene();
	}

	@Override
	public void onResourceLoaded(GL20 gl) {
		firstScene();
	}

	/**
	 * After a surface re-creation the current scene stays.
	 */
	private void firstScene() {
		// currentDrawable is null only before the first scene is chosen.
		if (currentDrawable == null) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					// Checked again because the runnable runs later on the logic thread, and by
					// then a scene may already be set; this keeps a re-created surface from
					// resetting the player to the menu.
					if (currentDrawable == null) {
						gotoScene(Var.SCENE_MENU);
					}
				}
			});
		}
	}

	// //////////////////////////////////////////////////////////////
	// logic thread

	@Override
	public void tick(long timeSpan) {
		// Until the scenes exist, posted runnables and server messages wait in their queues and
		// are not dropped.
		if (scenes_ready) {
			Runnable r;
			// The loop polls until the queue is empty, so a runnable posted by another runnable
			// during this tick also runs now.
			while ((r = runnables.poll()) != null) {
				r.run();
			}
			// Runs after the runnables, so a scene change posted this tick is already in effect
			// when the messages arrive.
			pollNetwork(timeSpan);
		}
		super.tick(timeSpan);
	}

	/**
	 * Thread-safe: the runnable runs at the start of the next logic tick.
	 */
	public void postRunnable(Runnable r) {
		runnables.add(r);
	}

	/**
	 * Hands every queued server message to the listeners that accept it (Main itself takes login
	 * and heartbeat), treats the failure marker -1 as a lost connection, and keeps the heartbeat.
	 */
	private void pollNetwork(long timeSpan) {
		NetManager net = NetManager.getInstance();
		NetConnect.ResponseMessage msg;
		while ((msg = net.On_Message()) != null) {
			// -1 is the failure marker and is not handed to any listener; the loop goes on with
			// the rest of the queue.
			if (msg.api == -1) {
				connectFailed();
				continue;
			}
			LogUtils.out("server message: " + msg.api);
			// One message can reach several listeners, since each listener whose accept returns
			// true for the api gets it; no request is attached.
			for (NetConnect.SocketCallBack l : net.getRecvListeners().keySet()) {
				if (l.accept(msg.api)) {
					// Errors are caught per listener, so one bad parse neither skips the other
					// listeners nor stops the tick.
					try {
						l.socketCallBack(null, msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The silence check comes first, so a tick that hits the timeout closes the connection
		// instead of sending one more request. Example: at 20 s heart_beat_wait reaches
		// HEART_BEAT_INTERVAL and a request goes out; if no accepted answer then arrives before
		// heart_beat_silence exceeds Var.TIME_HEART_BEAT_NOT_RESPONSE, connectFailed runs.
		if (net.getStatus()) {
			heart_beat_wait += timeSpan;
			heart_beat_silence += timeSpan;
			if (heart_beat_silence > Var.TIME_HEART_BEAT_NOT_RESPONSE) {
				LogUtils.out("no heartbeat for " + heart_beat_silence + " ms");
				heart_beat_silence = 0;
				connectFailed();
			} else if (heart_beat_wait >= HEART_BEAT_INTERVAL) {
				heart_beat_wait = 0;
				net.heartBeatRequest(this);
			}
		} else {
			// Both timers restart from zero while disconnected, so a new connection is not judged
			// by time spent offline.
			heart_beat_wait = 0;
			heart_beat_silence = 0;
		}
	}

	@Override
	public boolean accept(int api) {
		// 101 is the login answer and 123 the heartbeat answer; every other api is left to the
		// other listeners.
		return api == 101 || api == 123;
	}

	@Override
	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response)
			throws Exception {
		// Any accepted message, including a refused login, counts as a sign of life for the
		// heartbeat timeout.
		heart_beat_silence = 0;
		if (response.api == 101) {
			PoolProto.CCLoginResponse res = PoolProto.CCLoginResponse.parseFrom(response.content);
			// A status of 0 means refused: the player sees the version-mismatch toast and the
			// player info is not updated.
			if (res.getStatus().getStatus() == 0) {
				LogUtils.out("login refused: " + res.getStatus().getErrorReason());
				showToast(Var.TOAST_SYSTEM_NOT_MATCH, null);
				return;
			}
			LogUtils.out("logged in");
			ItemManager.getInstance().updatePlayerInfo(1, res.getPlayer(), res.getServerTime());
		}
	}

	@Override
	public void onTouchDown(int index) {
		// The dialog layer gets the touch first; the scene gets it only when the dialog layer
		// returns false.
		if (!dialogStage.onTouchDown(index) && currentDrawable != null) {
			currentDrawable.onTouchDown(index);
		}
	}

	@Override
	public void onTouchUp(int index) {
		if (!dialogStage.onTouchUp(index) && currentDrawable != null) {
			currentDrawable.onTouchUp(index);
		}
	}

	/**
	 * BACK goes to the logic thread: the dialog on top, else the current scene. When neither takes
	 * it (the root menu), the app leaves.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only BACK is handled here; every other key goes to the base activity.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Posted so that the dialogs and scene are read on the logic thread, the same thread that
		// changes them.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				if (dialogStage.onKeyEvent(keyCode, event)) {
					return;
				}
				if (currentDrawable != null && currentDrawable.onKeyEvent(keyCode, event)) {
					return;
				}
				LogUtils.out("leave the app");
				// finish is an activity call, so it goes back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		// Returning true consumes BACK at once, so the system never closes the activity by itself;
		// leaving happens only through the runnable above.
		return true;
	}

	// //////////////////////////////////////////////////////////////
	// scenes and games

	public void gotoScene(int id) {
		LogUtils.out("goto scene: " + id);
		// Recorded even for an id with no case below; such an id keeps the current drawable but
		// changes what getCurrentSceneId reports.
		current_scene_id = id;
		switch (id) {
		case Var.SCENE_MENU:
			setCurrentDrawable(menu_scene);
			menu_scene.show();
			break;
		case Var.SCENE_LEVEL:
			setCurrentDrawable(level_scene);
			break;
		case Var.SCENE_MATCHING:
			setCurrentDrawable(matching_scene);
			// The matching scene is told whether the last game was won, using ItemManager's flag.
			matching_scene.show(ItemManager.getInstance().is_win);
			break;
		case Var.SCENE_GAME:
			setCurrentDrawable(game_scene);
			break;
		case Var.SCENE_STAGE:
			setCurrentDrawable(stage_scene);
			stage_scene.show();
			break;
		default:
			break;
		}
	}

	public int getCurrentSceneId() {
		return current_scene_id;
	}

	/**
	 * The rule is set first (it resets the table), then the table, the level label and the
	 * per-game state, then the scene changes.
	 */
	public void startGame(PoolRule rule) {
		LogUtils.out("start game: " + rule.getClass().getSimpleName());
		game_scene.setRule(rule);
		game_scene.setSize(LAYER_WIDTH, LAYER_HEIGHT);
		if (rule instanceof LevelRule) {
			LevelRule lr = (LevelRule) rule;
			// The label shows the overall level number from LevelManager, and the table picks from
			// the stage, e.g. stage 5 gives table 5 % 4 = 1.
			int level = LevelManager.translateLevelFromStageLevel(lr.arcade_stage, lr.arcade_level);
			game_scene.setTables(lr.arcade_stage % 4);
			game_scene.setLevelNum(level);
			ZmlMainRedSdk.Temp_Statistic_20170302.Level.start(level);
			ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.EnterGame.level);
			ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.Level.enterLevelTimes);
		} else {
			// Games that are not levels get -1 for both the table and the level label.
			game_scene.setTables(-1);
			game_scene.setLevelNum(-1);
			if (rule instanceof TutorialRule) {
				ZmlMainRedSdk.Temp_Statistic_20170302.Tutorial.start(1);
			} else if (rule instanceof TutorialPBallRule) {
				ZmlMainRedSdk.Temp_Statistic_20170302.Tutorial.start(2);
			} else if (rule instanceof PVP8Ball) {
				ZmlMainRedSdk.Temp_Statistic_20170302.Pvp.start();
				ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.EnterGame.pvp);
			} else if (rule instanceof Vsai8Ball) {
				ZmlMainRedSdk.Temp_Statistic_20170302.VsAI8.start();
				ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.EnterGame.vsAi8);
			}
		}
		// The scene starts after all of its setup, and the scene switch comes last, so the first
		// drawn frame already shows the new game.
		game_scene.start();
		ZmlMainRedSdk.LevelInfo.onLevelStart(game_scene);
		hideFeatureGame();
		gotoScene(Var.SCENE_GAME);
	}

	/**
	 * level is 1-based within the stage.
	 */
	public void startGameInArcadeMode(int stage, int level) {
		LogUtils.out("start level: stage " + stage + " level " + level);
		// A static flag that all rules share; the PVP start clears it as well.
		RuleImplBase.isPractice = false;
		LevelRule rule = new LevelRule(stage, level);
		// The rule must report to the game scene before startGame runs game_scene.start().
		rule.setEventListener(game_scene);
		startGame(rule);
	}

	public void startPVPGame(boolean isFirst, List<PoolProto.CCBall> balls, int initState, int initCamp) {
		LogUtils.out("start pvp game: first " + isFirst + " state " + initState + " camp " + initCamp);
		PVP8Ball rule = new PVP8Ball();
		// The starting state and camp are set before initBallPos, which receives the balls and
		// isFirst.
		rule.init_state = initState;
		rule.init_camp = initCamp;
		rule.initBallPos(balls, isFirst);
		RuleImplBase.isPractice = false;
		startGame(rule);
	}

	public void backToLevelLayer() {
		// The level list is reset to its first panel before it is shown.
		level_scene.initTable();
		level_scene.initLevelPanel(0);
		gotoScene(Var.SCENE_LEVEL);
	}

	/**
	 * The level after the one just won; after a stage's last level, the next stage's first. After
	 * the last level of all, back to the level list.
	 */
	public void nextLevel() {
		// Only valid after a level game; any other rule makes this cast throw ClassCastException.
		LevelRule lr = (LevelRule) game_scene.rule;
		int stage = lr.arcade_stage;
		int level = lr.arcade_level + 1;
		// Example: after the last level of stage 2, level becomes LEVELS_PER_STAGE + 1, which
		// wraps to stage 3, level 1.
		if (level > LevelManager.LEVELS_PER_STAGE) {
			stage++;
			level = 1;
		}
		// A stage at or above LevelScene.MAX_TABLE has no levels, so the player goes back to the
		// list instead.
		if (stage >= LevelScene.MAX_TABLE) {
			backToLevelLayer();
			return;
		}
		startGameInArcadeMode(stage, level);
	}

	/**
	 * Stores a won level's score and returns its stars, 1 to 3.
	 */
	public int saveScore(int score) {
		// Same precondition as nextLevel: the current rule must be a LevelRule.
		LevelRule lr = (LevelRule) game_scene.rule;
		int stars = lr.getStars(score);
		LogUtils.out("level score " + score + ", stars " + stars);
		// arcade_level is 1-based, and the level scene stores it at index arcade_level - 1, e.g.
		// level 1 at index 0.
		level_scene.saveScore(lr.arcade_stage, lr.arcade_level - 1, score, stars);
		return stars;
	}

	// //////////////////////////////////////////////////////////////
	// preferences

	private int difficulty = 0;
	private boolean show_aim_out_line = false;
	private boolean auto_rotation = false;

	private void loadPreference() {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		guideShowed = sp.getBoolean("guideShowed", false);
		rated = sp.getBoolean("rated", false);
		google_logined = sp.getBoolean("google_logined", false);
		gameTimes = sp.getInt("gameTimes", 0);
		free_count = sp.getLong("free_count", 0);
		difficulty = sp.getInt("difficulty", 0);
		show_aim_out_line = sp.getBoolean("show_aim_out_line", false);
		auto_rotation = sp.getBoolean("auto_rotation", false);
		// A key not yet saved keeps whatever SoundManager already has, instead of forcing a
		// default.
		SoundManager.setMusicOn(sp.getBoolean("music", SoundManager.isMusicOn()));
		SoundManager.setSoundOn(sp.getBoolean("sound", SoundManager.isSoundOn()));
	}

	/**
	 * Writes Main's flags and the settings the menu changes.
	 */
	public void savePreference() {
		// Before setupScenes the menu is null, and the values loaded at start are written back
		// unchanged.
		if (menu_scene != null) {
			difficulty = menu_scene.difficulty;
			show_aim_out_line = menu_scene.show_aim_out_line;
			auto_rotation = menu_scene.auto_rotation;
		}
		// commit writes synchronously, so the values are on disk before onPause returns.
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("guideShowed", guideShowed)
				.putBoolean("rated", rated)
				.putBoolean("google_logined", google_logined)
				.putInt("gameTimes", gameTimes)
				.putInt("difficulty", difficulty)
				.putBoolean("show_aim_out_line", show_aim_out_line)
				.putBoolean("auto_rotation", auto_rotation)
				.putBoolean("music", SoundManager.isMusicOn())
				.putBoolean("sound", SoundManager.isSoundOn())
				.commit();
	}

	public void saveCount(long count) {
		free_count = count;
		// Written on its own so the count is stored without waiting for the next savePreference.
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("free_count", count).commit();
	}

	public void setAutoRotation(final boolean on) {
		LogUtils.out("auto rotation: " + on);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With auto rotation the screen follows the sensor between both landscape
				// directions; without it, it stays in one fixed landscape.
				setRequestedOrientation(on ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
	}

	/**
	 * The game scene reads the menu's setting at each game start; it only needs saving.
	 */
	public void setAimOutLineVisible(boolean on) {
		LogUtils.out("aim out line: " + on);
		savePreference();
	}

	// //////////////////////////////////////////////////////////////
	// dialogs and messages

	@Override
	public IDialog getDialog(int dialog_id) {
		// Out-of-range ids give null instead of an ArrayIndexOutOfBoundsException.
		if (dialog_id < 0 || dialog_id >= dialogs.length) {
			return null;
		}
		return dialogs[dialog_id];
	}

	/**
	 * The native rename box (id 8): OK hands the new name to ItemManager on the logic thread.
	 */
	public void popOriginalDialog(int id) {
		// id is only logged; the same rename box is shown for every id.
		LogUtils.out("pop original dialog: " + id);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(Main.this);
				input.setText(ItemManager.getInstance().getUserName());
				new AlertDialog.Builder(Main.this).setTitle("Change name").setView(input)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Leading and trailing spaces are dropped, so a name of only
								// spaces becomes empty and is ignored below.
								final String name = input.getText().toString().trim();
								// The rename goes back to the logic thread, where ItemManager's
								// other work runs.
								postRunnable(new Runnable() {
									@Override
									public void run() {
										if (name.length() > 0) {
											ItemManager.getInstance().changeUserName(name);
										}
									}
								});
							}
						}).setNegativeButton("Cancel", null).show();
			}
		});
	}

	/**
	 * With extra text, the text is appended after a space, e.g. TOAST_RECONNECT with "2" gives
	 * "Connection lost, reconnecting 2". The two cases that return early use the text directly and
	 * never append it.
	 */
	private static String toastMessage(int id, String text) {
		String msg;
		switch (id) {
		case Var.TOAST_ACCEPT_ERROR:
			msg = "Could not accept the challenge";
			break;
		case Var.TOAST_MATCH_FAILED:
			msg = "No opponent found, please try again";
			break;
		case Var.TOAST_SHOOT_NOT_ACCEPTED:
			msg = "Your shot was not accepted";
			break;
		case Var.TOAST_YOU_ARE_BREAKINGOFF:
			msg = "You break off";
			break;
		case Var.TOAST_OPPO_ARE_BREAKINGOFF:
			return text + " breaks off";
		case Var.TOAST_CONNECTION_IS_SLOW:
			msg = "The connection is slow, please wait";
			break;
		case Var.TOAST_FOULED_REASON:
			return text;
		case Var.TOAST_NO_NETWORK_ACCESS:
			msg = "No network connection";
			break;
		case Var.TOAST_OPPO_LEFT_ROOM:
			msg = "Your opponent has left the room";
			break;
		case Var.TOAST_OPPO_LEFT_ROOM_AFTER_GAME:
			msg = "Your opponent has left";
			break;
		case Var.TOAST_OPPO_LEFT_ROOM_IN_GAME:
			msg = "Your opponent has left, you win";
			break;
		case Var.TOAST_PURCHASE_NOT_SUPPORTED:
			msg = "Purchase not available";
			break;
		case Var.TOAST_BONUS_NOT_READY:
			msg = "Free coins are not ready yet";
			break;
		case Var.TOAST_BUY_STICK_ERROR:
			msg = "Could not buy the cue";
			break;
		case Var.TOAST_SYSTEM_NOT_MATCH:
			msg = "This version does not match the server, please update";
			break;
		case Var.TOAST_RECONNECT:
			msg = "Connection lost, reconnecting";
			break;
		default:
			msg = "";
			break;
		}
		return text == null ? msg : msg + " " + text;
	}

	public void showToast(int id, String text) {
		// The message is built on the caller's thread; only the Toast itself has to be made on the
		// UI thread.
		final String msg = toastMessage(id, text);
		LogUtils.out("toast " + id + ": " + msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Main.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToastDelay(final int id, final String text, long delay) {
		// The delay is in milliseconds and is counted on the main looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showToast(id, text);
			}
		}, delay);
	}

	// //////////////////////////////////////////////////////////////
	// network

	/**
	 * Connects in the background (which also sends the login). If it fails and the player asked
	 * for it, toast 9. Already connected (the login not answered yet), the login is sent again.
	 */
	public void connect(final boolean interactive) {
		// A running attempt wins: a second call neither waits for it nor retries.
		if (connecting) {
			return;
		}
		// Already connected means only the login is re-sent, with no callback attached.
		if (NetManager.getInstance().getStatus()) {
			NetManager.getInstance().login(null);
			return;
		}
		connecting = true;
		LogUtils.out("connect, interactive: " + interactive);
		new AsyncTask() {
			@Override
			protected Object preTask(Object param) {
				return param;
			}

			@Override
			protected Object processTask(Object param) {
				boolean ok = false;
				// Up to Var.MAX_CONNECT_TIMES attempts, stopping at the first success.
				for (int i = 0; i < Var.MAX_CONNECT_TIMES && !ok; i++) {
					ok = NetManager.getInstance().Connect();
				}
				return ok;
			}

			@Override
			protected void postTask(Object result) {
				// The flag is cleared whether the connect worked or failed, so a later call can
				// try again.
				connecting = false;
				LogUtils.out("connected: " + result);
				// A failure that the player did not start, such as the one from onCreate, stays
				// silent.
				if (!Boolean.TRUE.equals(result) && interactive) {
					showToast(Var.TOAST_NO_NETWORK_ACCESS, null);
				}
			}
		}.execute();
	}

	/**
	 * May come from any thread. The connection is closed without a further callback; a player in
	 * the matching scene or a server game goes back to the menu.
	 */
	public void connectFailed() {
		// Posted so that the close and the scene check happen on the logic thread, whatever thread
		// reported the failure.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				LogUtils.out("connection failed");
				NetManager.getInstance().Close_Connection(true);
				// Online means the matching screen, or a game scene whose rule is PVP and not a
				// Google real-time game. Level, tutorial and AI games stay where they are.
				boolean online = current_scene_id == Var.SCENE_MATCHING
						|| (current_scene_id == Var.SCENE_GAME && game_scene.rule != null
								&& game_scene.rule.isPVPMode() && !NetManager.isGooglePlusPlaying);
				if (online) {
					gotoScene(Var.SCENE_MENU);
					showToast(Var.TOAST_NO_NETWORK_ACCESS, null);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public boolean isNetworkAccess() {
		// A missing connectivity service or no active network both count as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// //////////////////////////////////////////////////////////////
	// outside services

	/**
	 * An in-app purchase of a coin pack (100007..100012).
	 */
	public void shopping(final int productId) {
		LogUtils.out("shopping: " + productId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The purchase runs on the UI thread; when it returns false, the player is told
				// the purchase is not available.
				if (!PurchaseHelper.purchase(Main.this, productId)) {
					showToast(Var.TOAST_PURCHASE_NOT_SUPPORTED, null);
				}
			}
		});
	}

	public void signIn(boolean userInitiated) {
		LogUtils.out("google sign in, user initiated: " + userInitiated);
		// The flag keeps the result of the attempt and is saved at once.
		google_logined = GoogleGames.signIn(userInitiated);
		savePreference();
	}

	public void signOut() {
		LogUtils.out("google sign out");
		GoogleGames.signOut();
		google_logined = false;
		savePreference();
	}

	public void invitePlayers() {
		GoogleGames.invitePlayers();
	}

	public void showInvitations() {
		GoogleGames.showInvitations();
	}

	// Google friend games: the moves go to the peer of the real-time room.
	public void camp(int camp) {
		// Each move is sent as one space-separated line of text, starting with the move's name.
		GoogleGames.sendToPeer("camp " + camp);
	}

	public void pvp(int syncType, int roundState, float aimPx, float aimPy, float strength, float aimAngle,
			PoolBall[] balls) {
		// Only the six numbers are sent, e.g. "pvp 1 2 100.0 200.0 0.5 1.57"; the balls argument
		// is not sent.
		GoogleGames.sendToPeer("pvp " + syncType + " " + roundState + " " + aimPx + " " + aimPy + " " + strength
				+ " " + aimAngle);
	}

	public void shoot(int roundState, float aimPx, float aimPy, float strength, float aimAngle, PoolBall[] balls) {
		// The balls argument is not sent either; the peer receives only the shot values.
		GoogleGames.sendToPeer("shoot " + roundState + " " + aimPx + " " + aimPy + " " + strength + " " + aimAngle);
	}

	public void exchangeTurn(boolean isExchange, PoolBall[] balls) {
		GoogleGames.sendToPeer("exchangeTurn " + isExchange);
	}

	public void leaveGame(int reason) {
		GoogleGames.sendToPeer("leaveGame " + reason);
	}

	public void chat(int chatId) {
		GoogleGames.sendToPeer("chat " + chatId);
	}

	public void showFeatureGame() {
		Ads.showFeatureGame();
	}

	public void hideFeatureGame() {
		Ads.hideFeatureGame();
	}

	public void showFeatureScreen() {
		Ads.showFeatureScreen();
	}

	public void showFeatureScreen(long delay) {
		// The delay is in milliseconds, counted on the main looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showFeatureScreen();
			}
		}, delay);
	}

	/**
	 * 1/2/3: a lobby stage entered; 5: a server game left; 6: free coins collected; 7: the cue
	 * shop opened.
	 */
	public void flurryLogEvent(int code) {
		String name;
		// Codes without a case below are logged under a generic name, e.g. 4 becomes "event_4".
		switch (code) {
		case 1:
			name = "enter_stage_junior";
			break;
		case 2:
			name = "enter_stage_medium";
			break;
		case 3:
			name = "enter_stage_senior";
			break;
		case 5:
			name = "leave_pvp_game";
			break;
		case 6:
			name = "collect_free_coins";
			break;
		case 7:
			name = "open_stick_shop";
			break;
		default:
			name = "event_" + code;
			break;
		}
		Flurry.logEvent(name, null);
	}

	public static void onEvent(String name, Map<String, String> params) {
		// A pass-through with no code mapping; the name and params go to Flurry as given.
		Flurry.logEvent(name, params);
	}

	/**
	 * The store page of this app.
	 */
	public void ratingGame() {
		LogUtils.out("rating game");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The store page is found by this app's own package name.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					LogUtils.out("no store app: " + e);
				}
			}
		});
	}
}
