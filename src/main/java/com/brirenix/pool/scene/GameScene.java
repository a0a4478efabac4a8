/*
 * Runs one pool match scene: the constructor builds every board, sprite, menu and overlay once.
 * setRule picks the mode and which boards show, and start clears per-game visuals; both must run
 * before tick, touches or network replies, which all read rule and table.roundstate. Each frame,
 * tick drains posted runnables, advances effects and the reward queue, then plays either the end
 * sequence or live play. Touches go to motion handlers for the stick, strength bar, spin, fine
 * adjust and free placement. In PVP, socketCallBack mirrors the opponent's aim, turn changes,
 * camps, shot receipts, chat and the result. last_shoot_request_id, touchable and timeCountingDown
 * tie the local and network paths together.
 */
package com.brirenix.pool.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.opengl.GLES10;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brirenix.pool.LevelManager;
import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ResourceFileManager;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.BallSprite;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TimeRuleBase;
import com.brirenix.pool.rules.TutorialPBallRule;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.scene.effect.BallIntoHoleSprite;
import com.brirenix.pool.scene.effect.ComboEffectSprite;
import com.brirenix.pool.scene.guide.LittleAdjustGuide;
import com.brirenix.pool.scene.guide.StickGuide;
import com.brirenix.pool.scene.inner.GameScene_LevelCueCount;
import com.brirenix.pool.scene.inner.GameScene_PBallHandler;
import com.brirenix.pool.scene.inner.GameScene_TickRunOnUiThread;
import com.brirenix.pool.sprite.AimLine;
import com.brirenix.pool.sprite.BitmapFont;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.HoleEffectSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.NinePatchSprite;
import com.brirenix.pool.sprite.PoolStick;
import com.brirenix.pool.sprite.ProgressCircleSprite;
import com.brirenix.pool.sprite.SaleButton;
import com.brirenix.pool.sprite.StrengthBar;
import com.brirenix.pool.sprite.TextRegionFontSprite;
import com.brirenix.pool.sprite.TextSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.brirenix.pool.zgutils.ZGABTestUtils;
import com.brirenix.pool.zgutils.ZGDataUtils;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.Delay;
import com.zentelio.actions.FadeIn;
import com.zentelio.actions.FadeOut;
import com.zentelio.actions.RunnableAction;
import com.zentelio.actions.Sequence;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;
import com.belvalix.ZMLStatistics.ZmlMainRedSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Listens to rule events through LevelRule.EventListener, takes clicks from every ButtonSprite
 * whose handler it is, and gets socket replies for the api codes that accept() lets through.
 */
public class GameScene extends Layer implements LevelRule.EventListener,ButtonSprite.Handler,NetConnect.SocketCallBack
{
	
	 /**
	  * Passed to showDialog, which builds the same leave dialog whatever id it receives.
	  */
	 private static final int DIALOG_LEAVE_GAME = 0;
	 Main main;
	 /**
	  * Set only by pause() and cleared by resume(); while true, tick leaves gameAll unticked and
	  * onTouchDown sends touches only to the pause menu buttons.
	  */
	 private boolean paused=false;
	 
	 private ImageSprite bg;
	 private ImageSprite strengthBarBg;
	 //for little adjust tutorial
	 private ImageSprite pic_level_bg;
	 private TextSprite   level_text;
	 /**
	  * Highlight panels that LittleAdjustHandler shows on the side being held and hides when the
	  * touch ends.
	  */
	 public ImageSprite btAimHighlightLeft, btAimHighlightRight;
	 private  ImageSprite  spritePBall;
	 /**
	  * Indexed by the TEXTURE_* constants; tick picks from it by queued reward type, and not
	  * always at the type's own index.
	  */
	 public TextureRegion[] reward_texture;
	 TileTextureFont reward_font;
	 
	 TileTextureFont score_font;
	 SimpleContainer  score_board;
	 IntegerSprite timeMinute, timeSecond;
	 IntegerSprite score;
	 
	 SimpleContainer level_board;
	 IntegerSprite level_cue_count;
	 IntegerSprite level_score;
	 
	 SimpleContainer vs_board;
	 ImageSprite player_bg_right;
	 ImageSprite player_bg_left;
	 
	 /**
	  * Index 0 and 1 are the human icons for the left and right seats; index 2 replaces either one
	  * in setRule when that seat's player type is not 0.
	  */
	 public TextureRegion []playericons;
	 ButtonSprite player_icon_left;
	 ButtonSprite  player_icon_right;
	  
	 ButtonSprite button_chat;
	 private ImageSprite progress_bg_left;
	 private ImageSprite progress_bg_right;
	 private ProgressCircleSprite  progress_left;
	 private ProgressCircleSprite  progress_right;
	 ImageSprite  flashleft;
	 ImageSprite  flashright;
	 /**
	  * Rows of BallSprite added by onPotBall; both sit between enableLight and disableLight in
	  * vs_board, so they are drawn with lighting on.
	  */
	 SimpleContainer  potballleft;
	 SimpleContainer  potballright;
	 
	 /**
	  * Its visibility also switches the PVP watchdog in tick: time_shoot_response grows only while
	  * it shows, and past 60000 ms the scene leaves and reconnects.
	  */
	 private ImageSprite image_connection_is_slow;
	 private ImageSprite coin_center_bg;
	 private ImageSprite coin_center;
	 private BitmapFontSprite text_coin_center;
	 private SimpleContainer coin_center_container;
	 
	 
	 private static final int BUTTON_ID_PAUSE = 1;
	 private static final int BUTTON_ID_CONTINUE = 2;
	 private static final int BUTTON_ID_BACKTOMENU = 3;
	 private static final int BUTTON_ID_REPLAY = 4;
	 private static final int BUTTON_ID_BACKTOMENU1 = 5;
	 private static final int BUTTON_ID_GUIDE = 6;
	 private static final int BUTTON_ID_END_CONTINUE = 8;
	 private static final int BUTTON_SALE_0 = 100;
	 private static final int BUTTON_SALE_1 = 101;
	 private static final int BUTTON_SALE_2 = 102;
	 private static final int BUTTON_SALE_3 = 103;
	 private static final int BUTTON_SALE_4 = 104;
	 private static final int BUTTON_SALE_5 = 105;
	 private static final int BUTTON_ID_ICON_LEFT=13;
	 private static final int BUTTON_ID_ICON_RIGHT=14;
	 private static final int BUTTON_ID_CHATGAME = 15;
	 private static final int BUTTON_ID_YES=11;
	 private static final int BUTTON_ID_NO=12;
	 private static final int BUTTON_ID_CHAT=500;
	 ButtonSprite button_pause;
	 public SimpleContainer gameAll;
	 public PoolTable table;
	 StrengthBar strengthbar;
	 
	 PoolStick stickShadow; 
	 PoolStick stick;
	 AimLine aimLine;
	 AimLine guideAimLine;
	 AimLine outLine;
	 ImageSprite aimBall;	
	 ImageSprite aimBall_fork;
	 public ImageSprite freeball,freeball_na;
	 ImageSprite aimPosition;
	 public ImageSprite bigPBall;
	 public ImageSprite bigPPosition;
	 public Texture[] honorsTexture;
	 public ImageSprite honor;
	 private ImageSprite result_win;
	 private float  result_win_width;
	 private float  result_win_height;
	 private  SimpleContainer reward_container;
	 private SimpleContainer effect_container;
	 private SimpleContainer combo_effect_container;
	 private ScrollVContainer  chat_container;
	 private Lucky  lucky;

	public SimpleContainer pauseMenu;
	 ButtonSprite[] button_game_pause;
	 
	 public SimpleContainer gameEndMenu;
	 ImageSprite time_up_title;
	 IntegerSprite game_over_score;
	 private float width_newbest;
	 private float height_newbest;
	 public ImageSprite newbest;
	 TextureRegion continue_a,continue_b;
	 ImageSprite you_win_title;
	 ImageSprite you_lose_title;
	 ImageSprite  player_1_win_title;
	 ImageSprite  player_2_win_title;
	 ImageSprite level_failed_title;
	 ButtonSprite[] button_game_end; //0: replay, 1: back to menu, 2: continue, 3: play again
	 ImageSprite level_score_bg;
	 StaticImageParticle particle;
	 private TextRegionFontSprite free_count;
	 private SimpleContainer panel_shop;
	 private SaleButton[] button_sale=new SaleButton[6];
	 ImageSprite[] star_got=new ImageSprite[3];
	 private  boolean touchable=true;
	 /**
	  * Shared by tick, the fine-adjust handler and showGameEnd to drive the hold sound and the
	  * button hint animation.
	  */
	 public LittleAdjust littleAdjust= new LittleAdjust();
	 ImageSprite poulerbg;
	 private ImageSprite sprite_guide_eff_novice_big_circle;
	 private ImageSprite sprite_guide_finger_arrow;
	 private ImageSprite sprite_hand;
	 ImageSprite[] pouler=new ImageSprite[7];

	 /**
	  * -1 when calcAimTarget found no lucky angle; otherwise the value from
	  * lucky.calculationLucky, which shoot can use as the aim angle in level mode. Values of 500
	  * or more carry a hole index (value minus 500) and are reset to -1 after use.
	  */
	 private  float  should=-1;
	 public boolean show_aim_out_line=false;
	 private int brokenLineBallStatus=0;
	 /**
	  * Stars won in the finished level; -1 before any game and 0 after setRule. In level mode tick
	  * reveals stars one by one while honortype is below it.
	  */
	 private int star_count=-1;
	 /**
	  * Screen shake state for the win and new-best effects; shakeStrength drops by 0.02 per
	  * millisecond, so a strength of 20 settles in one second.
	  */
	 float shakeTime=0; 
	 float shakeStrength=5;
	 /**
	  * Alpha of the active player's flash panel; dalpha flips between 1 and -1 so the alpha swings
	  * between 0 and 1, taking 500 ms each way.
	  */
	 float lastAlpha=0;
	 float dalpha=1;

	 /**
	  * Final star positions on the end menu; the reveal in tick flies each star from the origin
	  * towards these points.
	  */
	 private float[] star_got_x= new float[] {-81,0,81};
	 private float[] star_got_y= new float[] {-93,-91,-93};
		
	 /**
	  * Milliseconds since the last reward popup; tick releases one queued reward when it passes
	  * 500.
	  */
	 private long pending_time=0;
    private  float timeFadeIn=0.3f;
    private  float timeFadeOut=0.3f;
	 private int lastTableIndex=0;
	 TextureRegion region_a;
	 TextureRegion region_b;
	 TextureRegion region_c;
	 ImageSprite upper_words;
	 /**
	  * Milliseconds left in the current PVP turn, counted down by timeCountDown and reset to
	  * TIME_OUT on every turn change, shot and round start.
	  */
	 private  long  timeCountingDown=0;
	 private  long  timeCountingDownTotal=TIME_OUT;
	 /**
	  * Milliseconds waited for a shot receipt while the slow-connection image is visible; cleared
	  * by every shot, turn or PVP reply.
	  */
	 private long  time_shoot_response=0;
	 private boolean touch_screened=false;
	 /**
	  * -1 when no turn change is waiting; the 106 reply stores 0 or 1 here while balls are still
	  * moving, and roundOverAndMyTurn applies it when the round ends.
	  */
	 private int turn=-1;
	 private int stick_current_index=-1;
	 /**
	  * Drained at the start of every tick, so work passed to postRunnable from another thread runs
	  * on the thread that ticks the scene; ConcurrentLinkedQueue allows the add and poll to meet
	  * safely across threads.
	  */
	 private  ConcurrentLinkedQueue  runnableList = new ConcurrentLinkedQueue();
	 private  boolean  aim_stable_for_time=false;
	 public ImageSprite guideback;
	 public ButtonSprite button_guide;
	 
	 /**
	  * Current cue direction, fed to MathUtil.cos/sin in calcAimTarget and sent to the server in
	  * PVP.
	  */
	 private float aimAngle;
	 private float guideHandAngle;
	 private float  aim_angle_accel=-0.2f;
	 /**
	  * Spin contact point on the cue ball: the small marker sits at (-26.5+16*aimPx,
	  * 214.5+16*aimPy) and the big overlay dot at (aimPx*100, aimPy*100). shoot clears both after
	  * each shot.
	  */
	 private float  aimPx=0;
	 private float  aimPy=0;
	 private float  aimStrength=0;
	 public float aimTargetX=0;
	 public float aimTargetY=0;
	 /**
	  * Times of the last angle and strength uploads; setAimAngle and setAimStrength send at most
	  * one update per TIME_UPLOAD milliseconds.
	  */
	 private long lastAdjustAngleTime=0;
	 private long lastAdjustStrengthTime=0;
	 
	 /**
	  * -1 when no spin drag is active; onTouchDown starts no second pBallHandler motion while it
	  * holds another id.
	  */
	 public int currentBallMotionId=-1;
	 public Motionable pBallHandler = new GameScene_PBallHandler(this);
	 /**
	  * Angle step for each fine-adjust move: isInAdjust sets it to plus or minus 0.01 by button
	  * side, and the handlers grow it by 10% per move while its size is below 0.1.
	  */
	 public float dAngle=0;
	 public Motionable adjustHandler=new LittleAdjustHandler(this);
	 /**
	  * True only when the touch began within 2.5 cue-ball radii of the ball (6.25 is 2.5 squared)
	  * and the ball has not been dragged since; only then does lifting the finger place the ball.
	  */
	 public boolean freeballconfirming=false;
	 public PoolBall freeballtarget;
	 Motionable freeBallMotionHandler=new FreeBallMotionHandler(this) ;
	 /**
	  * Free-ball step in table units per move event; reset to 5 near the finger, then grown by 10%
	  * per move until it reaches 20.
	  */
	 public float dv;
	 /**
	  * Transaction id of the local shot the server has not confirmed yet, or -1. While set,
	  * strength changes are refused, and the 110 reply must carry this id to unlock input.
	  */
	 private long last_shoot_request_id=-1;
	 
	 private Dialog dialogLeaveInGame;
	 public PoolRule last_rule;
	 private LittleAdjustGuide littleAdjustGuide;
	 private StickGuide stickGuide;
	 /**
	  * Ids potted by player 0 only; onPotBall adds to it for the left row.
	  */
	 private List ballsPotList=new ArrayList();
	 public ImageSprite[] btAimLeft=new ImageSprite[7];
	 public ImageSprite[] btAimRight=new ImageSprite[7];
	 /**
	  * Index 0 is the local player's bubble on the left, index 1 the opponent's on the right;
	  * showChat picks by side.
	  */
	 private NinePatchSprite[] chat_bg=new NinePatchSprite[2];
	 private BitmapFontSprite[] chat_text=new BitmapFontSprite[2];
	 
	 /**
	  * Seconds a chat bubble stays fully shown between its fade in and fade out.
	  */
	 private static final float time_delay=1.6f;
	 public static final int MODE_TIME=1;
	 public static final int MODE_VS=2;
	 public static final int MODE_LEVEL=3;
	 public static final int MODE_TUTORIAL=4;
	 public static final int MODE_PBALL_TUTORIAL=5;
	 /**
	  * One of the MODE_* values, chosen by setRule from the rule's class; 0 until the first
	  * setRule.
	  */
	 public int mode=0;
	 /**
	  * Ball positions and camp from a 106 reply that came in while balls were moving;
	  * roundOverAndMyTurn applies them and clears ballPos.
	  */
	 private List ballPos;
	 private int camp;
	 
	/**
	 * Largest reward_container size; new popups and the queue release are skipped at this count.
	 */
	public static final int MAX_REWARD_CONTAINER_CAPACITY=30;

	/**
	 * Texture slots and also the reward types queued by onRoundOver and decoded in tick.
	 */
	public final static int TEXTURE_FOUL=0;
	public final static int TEXTURE_CUE = 1;
	public final static int TEXTURE_NICE = 2;
	public final static int TEXTURE_GREAT = 3;
	public final static int TEXTURE_EXCELLENT = 4;
	public final static int TEXTURE_COMBO = 5;
	public final static int TEXTURE_BALL = 6;
	public final static int TEXTURE_LOSE = 7;
	public final static int TEXTURE_CAMP_SOLIDS = 8;
	public final static int TEXTURE_CAMP_STRIPES = 9;
	
	public final static int REWARD_SLOW=0;
	public final static int REWARD_FAST=1;
	public final static int REWARD_LONG=2;
	
	/**
	 * Chat list layout: rows are ITEM_HEIGHT apart inside a window ITEM_WIDTH wide and
	 * WINDOW_HEIGHT high; bubble heights also derive from ITEM_HEIGHT.
	 */
	private final static int ITEM_WIDTH=250;
	private final static int ITEM_HEIGHT=50;
	private final static int WINDOW_HEIGHT=300;
	
	private static final float color_dark = 0.7f;
	/**
	 * Per-side FIFO of chat indexes waiting to show, with pending_chat_top as the count;
	 * LENGTH_PENDING is a static constant, so its later declaration is fine here.
	 */
	private  int[][] pending_chat= new int[2][LENGTH_PENDING];
	private  int[] pending_chat_top= new int[2];
	private static final int LENGTH_PENDING = 10;


	/**
	 * Milliseconds allowed per PVP turn; also the denominator of the progress ring.
	 */
	private final static long TIME_OUT = 25000;
	
	private static final long TIME_UPLOAD = 50;

	 /**
	  * Shared index: in timed mode it is the medal tier being animated, set to -1 once its score
	  * is added; in level mode resetStars sets it to 0 and it counts stars already revealed.
	  */
	 int honortype;
	 long honortime;
	 /**
	  * Button id to click on the next tick, or -1; showConfirmDialog sets it so the leave action
	  * runs on the scene's tick.
	  */
	 int  lastButtonId=-1;
	 
	 private Random random=new Random();
	 /**
	  * One effect sprite per hole, positioned once on the first resetHoles call.
	  */
	 private HoleEffectSprite[] hole_effect=new HoleEffectSprite[6];
	 private TextureRegion[] hole_effect_texture=new TextureRegion[3];
	 /**
	  * Pixel nudges per hole, added after the hole's table position is mapped to the screen.
	  */
	 private float[] effect_x_offset=new float[]{1,-4,3,1,-2,6};
	 private float[] effect_y_offset=new float[]{-2,-4,-4,6,-1,1};
	 private boolean hole_effect_pos_setted=false;
	 /**
	  * FIFO of reward types from onRoundOver, at most LENGTH_PENDING long; extra types are
	  * dropped.
	  */
	 private int pending_reward_count=0;
	 private int[] pending_reward_array=new int[LENGTH_PENDING];
	   
	public class GuideState{
		public boolean isMovingStick=false;
		public boolean  isAimFixed=false;
		public boolean isUsingStrengthBar=false;
	}
	

	 /**
	  * Turns off the normal array, lighting and face culling after the potted ball rows, so later
	  * 2D sprites draw unlit. Only the GL10 path does anything.
	  */
	 private class DisableLightDrawable extends DrawableObject{
		@Override
		public void tick(long timeSpan) {
			
		}
		
		@Override
		public void commit(Engine engine,RenderQueueManager rqm){
			rqm.add(this, null);
		}
		
		@Override
		public void releaseData(Object data){
			
		}
		
		@Override
		public void render(GL10 gl,Object data){
			 // Undoes what EnableLightDrawable set, in the order the GL state must be cleared
			 // before plain sprites are drawn.
			 gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
			 gl.glDisable(GLES10.GL_LIGHTING);
			 gl.glDisable(GL10.GL_CULL_FACE);
		}

		@Override
		public void render(GL20 gl, Object data) {
			
		}	
	}
	 
	/**
	 * Sets GL10 culling, textures and one white light, then binds the BallSprite buffers that the
	 * potted-ball sprites drawn after it use.
	 */
	private class EnableLightDrawable extends DrawableObject{
		@Override
		public void tick(long timeSpan) {
			
		}
		
		@Override
		public void commit(Engine engine,RenderQueueManager rqm){
			rqm.add(this, null);
		}
		
		@Override
		public void releaseData(Object data){
			
		}
		
		@Override
		public void render(GL10 gl,Object data){
			gl.glEnable(GL10.GL_CULL_FACE);
			 // Front-face culling with clockwise front faces; both must match the winding of
			 // BallSprite's mesh for the visible half to remain.
			 gl.glCullFace(GLES10.GL_FRONT);
			 gl.glFrontFace(GLES10.GL_CW);
			 gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			 gl.glEnable(GL10.GL_TEXTURE_2D);
			 gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			 
			 gl.glEnable(GLES10.GL_LIGHTING);
			 
			 gl.glEnable(GL10.GL_LIGHT0);
			 // Ambient 0.5 with full diffuse white, so unlit sides of a ball keep half brightness.
			 gl.glLightf4(GL10.GL_LIGHT0, GLES10.GL_AMBIENT, 
			 		0.5f, 0.5f, 0.5f, 1.0f);
			 	gl.glLightf4(GL10.GL_LIGHT0, GLES10.GL_DIFFUSE, 
			 		1.0f, 1.0f, 1.0f, 1.0f);
			 	
			 	gl.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
			 	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			 	
			 	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
			 	// The vertex buffer also serves as the normal array.
			 	gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
			 	gl.glVertexPointer(3, GL10.GL_FLOAT, 0,  BallSprite.vertexBuffer);
		}

		@Override
		public void render(GL20 gl, Object data) {
			
		}	
	}
	 
	 /**
	  * Added to vs_board around the potted ball rows so lighting is on only while they draw.
	  */
	 private DrawableObject enableLight=new EnableLightDrawable();
	 private DrawableObject disableLight=new DisableLightDrawable();
	 
	public float getAimAngle(){
		return aimAngle;
	} 
	public float getAimStrength(){
		return aimStrength;
	} 
	public PoolRule rule;
	
	public GameScene(Main main)
	{
		super(103);  
		this.main = main;
		TextureAtlas game_end_button=PoolHelper.loadTextureAtlas("gameendbutton.pack");
		// Saved table choice from preferences; anything outside 0..3 falls back to 0 so the
		// bg_table_<n> resource exists.
		lastTableIndex=_getTableChoosed();
		if (lastTableIndex<0||lastTableIndex>3)lastTableIndex=0;
		int bgImage = ResourceFileManager.getResourceId(null ,"drawable","bg_table_" + lastTableIndex);
		bg=new ImageSprite(PoolHelper.loadTexture(bgImage));
		addChild(bg);		
		//strength bar
		strengthBarBg=new ImageSprite(game_end_button.findRegion("bgstrength"));
		strengthBarBg.setPosition(341,8);
		addChild(strengthBarBg);		
		
		
		//level num
		pic_level_bg=new ImageSprite(game_end_button.findRegion("pic_guanka_bg"));
		// Parked off-board at y -200 with the level text; setLevelNum only toggles their
		// visibility.
		pic_level_bg.setPosition(337,-200);
		addChild(pic_level_bg);
		level_text=new TextSprite(new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_winer_letter), 25, 45, 1, 11, "0123456789-"));
		level_text.anchor=5;
		level_text.setPosition(337,-200);
		level_text.scalex=0.7f;
		level_text.scaley=0.7f;
		level_text.setText("123");
		addChild(level_text);
///////////////////////////////////////////////////////////////////	
		String imNameLeft[] ={"tuning_btn_glow_left","tuning_btn_left","tuning_btn_frame_left","tuning_arrow_left","tuning_frame_a_left","tuning_frame_b_left","tuning_frame_c_left"};
		String imNameRight[]={"tuning_btn_glow","tuning_btn_right","tuning_btn_frame","tuning_arrow","tuning_frame_a","tuning_frame_b","tuning_frame_c"};
		for(int i=0;i<7;i++){
			btAimLeft[i]=new ImageSprite(game_end_button.findRegion(imNameLeft[i]));		
			btAimLeft[i].setPosition(-191,215);
			btAimRight[i]=new ImageSprite(game_end_button.findRegion(imNameRight[i]));
			btAimRight[i].setPosition(140,215);	
			addChild(btAimLeft[i]);	
			addChild(btAimRight[i]);	
		}
		
		// Hides the animated layers 0, 2, 4, 5 and 6 so only the plain button and arrow remain.
		stopLittleAdjustAnim();
		
		//adjust button highlight panels
		btAimHighlightLeft=new ImageSprite(game_end_button.findRegion("tuning_btn_panel_left"));
		btAimHighlightLeft.setPosition(-191,215);	
		btAimHighlightLeft.setVisible(false);
		addChild(btAimHighlightLeft);	
		
		btAimHighlightRight=new ImageSprite(game_end_button.findRegion("tuning_btn_panel"));
		btAimHighlightRight.setPosition(140,215);	
		btAimHighlightRight.setVisible(false);
		addChild(btAimHighlightRight);
		
		//white ball button
		spritePBall=new ImageSprite(game_end_button.findRegion("btpball"));
		spritePBall.setPosition(-26,214);
		addChild(spritePBall);
////////////////////////////////////////////////////////////

		reward_texture = new TextureRegion[10];
		reward_texture[TEXTURE_FOUL]=game_end_button.findRegion("rdfoulpre");
		reward_texture[TEXTURE_CUE]=game_end_button.findRegion("rdcuepre");
		reward_texture[TEXTURE_NICE]=game_end_button.findRegion("rdnice");
		reward_texture[TEXTURE_GREAT]=game_end_button.findRegion("rdgreat");
		reward_texture[TEXTURE_EXCELLENT]=game_end_button.findRegion("rdexcellent");
		reward_texture[TEXTURE_COMBO]=game_end_button.findRegion("rdcombopre");
		reward_texture[TEXTURE_BALL]=game_end_button.findRegion("rdballpre");
		reward_texture[TEXTURE_LOSE]=game_end_button.findRegion("result_youlose");
		reward_texture[TEXTURE_CAMP_SOLIDS] = game_end_button.findRegion("rdsolid");
		reward_texture[TEXTURE_CAMP_STRIPES] = game_end_button.findRegion("rdstripe");
		/////////////////////////////////////////////////////////////////
		reward_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_reward),30,40,1,12,"1234567890+-");

		score_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_winer_letter),25,45,1,11,"0123456789-");
		score_board = new SimpleContainer(5);
		addChild(score_board);
		ImageSprite scoreBoardScores = new ImageSprite(game_end_button.findRegion("board_bg_scores"));
		scoreBoardScores.setPosition(147,-208);
		score_board.addChild(scoreBoardScores);	
		ImageSprite score_board_time_left=new ImageSprite(game_end_button.findRegion("board_bg_timeleft"));
		score_board_time_left.setPosition(-201,-208);
		score_board.addChild(score_board_time_left);
///////////////////////////////////////////////////////////////////////////////////////////////		
		timeMinute = new IntegerSprite("",score_font,2);
		timeMinute.x=-190;
		timeMinute.y=-224;
		timeMinute.scaley=timeMinute.scalex=0.9f;	
		score_board.addChild(timeMinute);	
		
		timeSecond = new IntegerSprite("",score_font,2);
		timeSecond.x=-138;
		timeSecond.y=-224;
		timeSecond.scaley=timeSecond.scalex=0.9f;	
		score_board.addChild(timeSecond);
		
		// Six-digit running score for timed mode; tick moves it toward the real score rather than
		// jumping.
		score = new IntegerSprite("",score_font,6);
		score.setFillZero(false);
		score.anchor=2;
		score.x=174;
		score.y=-224;
		score.scaley=score.scalex=0.9f;
		score_board.addChild(score);
		
///////////////////////////////////////////////////////////////////
		level_board=new SimpleContainer(5);
		addChild(level_board);
		ImageSprite levelBoardScores = new ImageSprite(game_end_button.findRegion("board_bg_scores"));
		levelBoardScores.setPosition(147,-208);
		level_board.addChild(levelBoardScores);	
		ImageSprite cur_bg=new ImageSprite(game_end_button.findRegion("board_bg_cue_left"));
		cur_bg.setPosition(-201,-208);
		level_board.addChild(cur_bg); 
		// Cue counter for level mode, set to 6 by setRule and by the paid retry, and updated from
		// onRoundOver.
		level_cue_count= new GameScene_LevelCueCount(this,"",score_font,3);
		level_cue_count.setFillZero(false);
		level_cue_count.anchor=5;
		level_cue_count.x=-124;
		level_cue_count.y=-206;
		level_cue_count.scalex=level_cue_count.scaley=0.68f;
		level_cue_count.alpha=1.3f;
		level_board.addChild(level_cue_count);	
		level_score=new IntegerSprite("",score_font,6);
		level_score.setFillZero(false);
		level_score.anchor=5;
		level_score.x=79;
		level_score.scalex=level_score.scaley=0.68f;
		level_score.y=-206;
		level_board.addChild(level_score);
		
///////////////////////////////////////////////////////////////////		
		BitmapFont yahei = PoolHelper.loadBitmapFont("yahei22.fnt",game_end_button.findRegion("yahei22"));
		vs_board=new SimpleContainer(20);
		addChild(vs_board);
		player_bg_right=new ImageSprite(game_end_button.findRegion("board_bg_player_right"));
		player_bg_right.setPosition(147,-208);
		vs_board.addChild(player_bg_right);	
		player_bg_left=new ImageSprite(game_end_button.findRegion("board_bg_player_left"));
		player_bg_left.setPosition(-201,-208);
		vs_board.addChild(player_bg_left);
		
		// Default seat icons; PVP in setRule swaps both for the players' chosen icons.
		playericons=new  TextureRegion[3];
		playericons[0]=game_end_button.findRegion("player1");
		playericons[1]=game_end_button.findRegion("player2");
		playericons[2]=game_end_button.findRegion("player0");
		
		player_icon_left=Utils.bt(playericons[0],BUTTON_ID_ICON_LEFT,this);
		player_icon_left.captureScale=1.2f;
		player_icon_right=Utils.bt(playericons[1],BUTTON_ID_ICON_RIGHT,this);
		player_icon_right.captureScale=1.2f;
		
		button_chat=Utils.bt(game_end_button.findRegion("btchat"),BUTTON_ID_CHATGAME,this);
		button_chat.insideScale=1.2f;  
		button_chat.captureScale=2;
		progress_bg_left=new ImageSprite(game_end_button.findRegion("iconbg1"));
		progress_bg_right=new ImageSprite(game_end_button.findRegion("iconbg1"));
		progress_left=new ProgressCircleSprite(game_end_button.findRegion("iconbg2"));
		progress_right=new ProgressCircleSprite(game_end_button.findRegion("iconbg2"));
		progress_left.setProgress(0);
		progress_right.setProgress(0);
		flashleft=new ImageSprite(game_end_button.findRegion("brightly_player_left"));
		flashleft.setPosition(-201,-208);
		flashright=new ImageSprite(game_end_button.findRegion("brightly_player_right"));
		flashright.setPosition(147,-208);
		
		//add sprites by order
		button_chat.setPosition(-200, -227);
		player_icon_left.setPosition(-310,-208);
		progress_bg_left.setPosition(-310,-208);
		progress_left.setPosition(-310,-208);
		player_icon_right.setPosition(256,-208);
		progress_bg_right.setPosition(256,-208);
		progress_right.setPosition(256,-208);
		vs_board.addChild(progress_bg_left); 
		vs_board.addChild(progress_bg_right);
		vs_board.addChild(button_chat);  
		
		vs_board.addChild(progress_left);
		vs_board.addChild(progress_right); 
		
		vs_board.addChild(player_icon_left);
		vs_board.addChild(player_icon_right);
		
		
		vs_board.addChild(flashleft);
		vs_board.addChild(flashright);
		
		//lighting is enabled only while the potted balls are drawn
		vs_board.addChild(enableLight);
		potballleft=new SimpleContainer(20);	
		potballleft.x=-270;
		potballleft.y=-208;
		vs_board.addChild(potballleft);
		
		potballright=new SimpleContainer(20); 
		potballright.x=216;
		potballright.y=-208;
		vs_board.addChild(potballright);
		vs_board.addChild(disableLight);
		
		// Bubbles sit at x -185 (left) and x 175 (right); the placeholder text is replaced by
		// _showChatX before any bubble shows.
		for(int i=0;i<2;i++){	
			chat_text[i]=new BitmapFontSprite(yahei);		
			chat_text[i].setPosition(i*360-185,-176);			
			chat_text[i].setText("mayadk!!");
			chat_text[i].setColor(0,0,0,1);
			chat_text[i].anchor=5;
			// Nine-patch starts 100 wide; _showChatX resizes it to fit each message.
			chat_bg[i]=new NinePatchSprite(game_end_button.createPatch("bgchat"),i*360-185,-180,100,ITEM_HEIGHT-10);
			vs_board.addChild(chat_bg[i]);
			vs_board.addChild(chat_text[i]);	        	 
		}
		
		image_connection_is_slow=new ImageSprite(game_end_button.findRegion("textcon"));
		image_connection_is_slow.setPosition(200,215);
		addChild(image_connection_is_slow);
		
		///////////////////////////coin center//////////////////////////////////////////////
		BitmapFont mistral=PoolHelper.loadBitmapFont("mistral22.fnt",PoolHelper.loadTextureAtlas("matching.pack").findRegion("mistral22"));
		coin_center_bg=new ImageSprite(game_end_button.findRegion("bgrect0"));
		coin_center=new ImageSprite(game_end_button.findRegion("iconcoinb"));
		text_coin_center=new BitmapFontSprite(mistral);
		text_coin_center.anchor=5;
		text_coin_center.setText("200");
		text_coin_center.setPosition(0,27);
		coin_center.setPosition(0,-8);
		coin_center_container=new SimpleContainer(3);
		coin_center_container.setPosition(-23,-210);
		coin_center_container.scaley=coin_center_container.scalex=0.6f;
		addChild(coin_center_container);
		coin_center_container.addChild(coin_center_bg);
		coin_center_container.addChild(coin_center);
		coin_center_container.addChild(text_coin_center);
		/////////////////////////////////////////////////////////
		
		button_pause= new ButtonSprite(game_end_button.findRegion("pause2")); 
		button_pause.setPosition(-27,-206);
		button_pause.id=BUTTON_ID_PAUSE;
		button_pause.handler=this;
		addChild(button_pause);
		// Holds the table and every aiming sprite; it is hidden as one unit by pause, the guide
		// overlay and the end menu.
		gameAll=new SimpleContainer(41);
		addChild(gameAll);   

////////////////////////////////////////////////////////////////////////////
		hole_effect_texture[0]=game_end_button.findRegion("effect_hole_not_available");
		hole_effect_texture[1]=game_end_button.findRegion("effect_minus_ball");
		hole_effect_texture[2]=game_end_button.findRegion("effect_add_cue");
		
		for(int i=0;i<6;i++){
			hole_effect[i]=new HoleEffectSprite(hole_effect_texture[0]);
			gameAll.addChild(hole_effect[i]);
		}
		
//////////////////////////////////////////////////////////////////////////////		
		table = new PoolTable(this,this);		
		table.x=-27;table.y=1;
		// Table viewport size; onTouchDown ignores touches at or right of windowx+windoww, the
		// strength bar side.
		table.windoww=669;
		table.windowh=369;
		gameAll.addChild(table);
		///////////////////////////strength bar///////////////////////////////
		strengthbar = new StrengthBar(PoolHelper.loadTexture(R.drawable.power),this);		
		strengthbar.setPosition(337,17);		
		gameAll.addChild(strengthbar);		
		/////////////////////////////////////////////////////////////////////////
		stickShadow=new PoolStick(game_end_button.findRegion("stickshadow"),this);				
		gameAll.addChild(stickShadow);		
		stick = new PoolStick(game_end_button.findRegion("stick1"),this); 
		gameAll.addChild(stick);  
		/////////////////////////////////////////////////////////////////////	
		aimLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline),PoolHelper.loadTexture(R.drawable.brokenline_shadow));
		aimLine.setVisible(false);	
		gameAll.addChild(aimLine.getShadowAimLine());	
		gameAll.addChild(aimLine);	
		
		// Dotted line handed to the tutorial guides through getGuideAimLine.
		guideAimLine=new AimLine(PoolHelper.loadTexture(R.drawable.brokenline_broken));
		guideAimLine.setVisible(false); 
		guideAimLine.setDottedLine(true);
		gameAll.addChild(guideAimLine);
		
		
		// Rebound line from the ghost ball or struck ball, shown only when show_aim_out_line is
		// on.
		outLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		outLine.setVisible(false);
		gameAll.addChild(outLine);  
		///////////////////////////////////////////////////////////////////	
		aimBall = new ImageSprite(game_end_button.findRegion("brokenlineball"));
		aimBall.setVisible(false);
		gameAll.addChild(aimBall);
		 // Ghost ball marked with a fork, swapped in for aimBall when the lucky check flags a hole
		 // with effect type 1.
		 aimBall_fork = new ImageSprite(game_end_button.findRegion("brokenlineball_fork"));
		aimBall_fork.setVisible(false);
		gameAll.addChild(aimBall_fork); 
		
		//////////////////////////////////////////////////////////////////////	
		freeball = new ImageSprite(game_end_button.findRegion("freeball"));
		freeball.setVisible(false);
		gameAll.addChild(freeball);  	
		freeball_na = new ImageSprite(game_end_button.findRegion("fobbidden"));
		freeball_na.setVisible(false);
		gameAll.addChild(freeball_na);
		
		////////////////////////////////////////////////////////////////////
		aimPosition = new ImageSprite(game_end_button.findRegion("contactpoint_small"));
		aimPosition.setVisible(true);
		gameAll.addChild(aimPosition);  
		////////////////////////////////////////////////////////////////////
		bigPBall = new ImageSprite(game_end_button.findRegion("whitepool"));
		bigPBall.setVisible(false);
		gameAll.addChild(bigPBall);
		bigPPosition = new ImageSprite(game_end_button.findRegion("contactpoint_big"));
		bigPPosition.setVisible(false);
		gameAll.addChild(bigPPosition); 
		/////////////////////////////honor//////////////////////////////////
		honorsTexture = new Texture[3];
		honorsTexture[0] = PoolHelper.loadTexture(R.drawable.honor_gold);
		honorsTexture[1] = PoolHelper.loadTexture(R.drawable.honor_silver);
		honorsTexture[2] = PoolHelper.loadTexture(R.drawable.honor_copper);
		honor = new ImageSprite(honorsTexture[0]);
		honor.setVisible(false);
		addChild(honor);
		//////////////////result win///////////////////////////////////////////
		TextureAtlas.AtlasRegion result_win_region=game_end_button.findRegion("result_youwin");
		result_win= new ImageSprite(result_win_region);
		addChild(result_win);
		// Base size of the win banner; the PVP win effect starts it at four times this size and
		// alpha 0.25, then scales it as base/alpha.
		result_win_width=result_win_region.getRegionSrcWidth();
		result_win_height=result_win_region.getRegionSrcHeight();
		/////////////////////////////////////////////////////////////	
		this.reward_container = new SimpleContainer(MAX_REWARD_CONTAINER_CAPACITY);
		addChild(reward_container);
		this.effect_container = new SimpleContainer(40);
		addChild(effect_container);
		//a separate container keeps combo effects drawn above the other effects
		this.combo_effect_container = new SimpleContainer(40);
		addChild(combo_effect_container);
		
		// Scrollable chat list, hidden until the chat button is pressed; a touch outside it closes
		// it.
		chat_container = new ScrollVContainer(70,this);
		chat_container.y=-40;
		chat_container.x=-200;
		chat_container.windowh=WINDOW_HEIGHT;
		chat_container.windoww=ITEM_WIDTH;
		lucky  =new  Lucky(this,this.table);
		NinePatchSprite lp=new NinePatchSprite(game_end_button.createPatch("test"),252,304);
		lp.setPosition(-1,-1);
		chat_container.setBackground(lp);
		TextureRegion region= game_end_button.findRegion("bgchatitem");
		// One row per Var.chat entry: an invisible button whose id is BUTTON_ID_CHAT plus the
		// index, then a matching label 3 pixels higher.
		for(int i=0;i<Var.chat.length;i++){
		
			ButtonSprite bt= new ButtonSprite(region);
			bt.insideAlpha=1.0f;
			bt.insideScale=1.2f;
			bt.normalAlpha=0;
			bt.captureScale=1.3f;
			bt.setColor(0, 0, 0, 0);
			
			bt.handler=this;
			bt.id=BUTTON_ID_CHAT+i;
			bt.setPosition(0, 0+i*ITEM_HEIGHT-125);
			
			chat_container.addChild(bt,ITEM_HEIGHT);
		}
		for(int i=0;i<Var.chat.length;i++){
			
			BitmapFontSprite lb = new BitmapFontSprite(yahei);
			lb.anchor=5;
			lb.setText(Var.chat[i]);
			lb.setPosition(0,0+i*ITEM_HEIGHT-128);
			chat_container.addChild(lb,ITEM_HEIGHT);
		}
		
		
		addChild(chat_container);
		
		
		//////////////////////////////Pause Menu//////////////////////////////////////
		pauseMenu = new SimpleContainer(10);
		pauseMenu.setVisible(false);
		addChild(pauseMenu);
		
		/////////////////////////////////////////////////
		ImageSprite end_bg=new ImageSprite(PoolHelper.loadTexture(R.drawable.end_bg));
		end_bg.setPosition(0,0);   
		pauseMenu.addChild(end_bg);
		
		// Continue, back to menu, play again, and a close button that also resumes.
		button_game_pause=new ButtonSprite[4];
		button_game_pause[0]=new ButtonSprite(game_end_button.findRegion("button_end_continue"));
		button_game_pause[0].setPosition(0, 58);
		button_game_pause[0].id=BUTTON_ID_CONTINUE;
		button_game_pause[1]=new ButtonSprite(game_end_button.findRegion("button_end_backtomenu"));
		button_game_pause[1].setPosition(-103,-19);
		button_game_pause[1].id=BUTTON_ID_BACKTOMENU;
		button_game_pause[2]=new ButtonSprite(game_end_button.findRegion("button_end_playagain"));
		button_game_pause[2].setPosition(60, -19);
		button_game_pause[2].id=BUTTON_ID_REPLAY;
		button_game_pause[3]=new ButtonSprite(PoolHelper.loadTextureAtlas("matching.pack").findRegion("btclose"));
		button_game_pause[3].setPosition(186, -108); 
		button_game_pause[3].id=BUTTON_ID_CONTINUE;
		
		for(int i=0;i<4;i++){
			button_game_pause[i].handler=this;
			button_game_pause[i].insideAlpha=1.2f;
			pauseMenu.addChild(button_game_pause[i]);
		}
		
		ImageSprite pause_zml=new ImageSprite(game_end_button.findRegion("pause"));
		pause_zml.setPosition(0,-109);
		pauseMenu.addChild(pause_zml);
		
		//////////////gameEndMenu/////////////////////////////////////////////////////
		gameEndMenu = new SimpleContainer(22);//initial capacity
		gameEndMenu.setVisible(false);
		addChild(gameEndMenu);
		//////////////////Time Up/////////////////////////////////////////
		time_up_title=new ImageSprite(game_end_button.findRegion("result_timesup"));
		time_up_title.setPosition(-32,-95);
		gameEndMenu.addChild(time_up_title);  
		
		game_over_score = new IntegerSprite("",score_font,6);
		game_over_score.setFillZero(false);
		game_over_score.anchor=0;
		game_over_score.x=-38;
		game_over_score.y=-68; 
		
		TextureAtlas.AtlasRegion newbest_region=game_end_button.findRegion("result_newbest");
		// Base size for the new-best zoom animation driven from tick.
		width_newbest=newbest_region.getRegionSrcWidth(); 
		height_newbest=newbest_region.getRegionSrcHeight();
		newbest=new ImageSprite(newbest_region);
		newbest.setPosition(198,-110);
		gameEndMenu.addChild(newbest);
		
		// Alternate continue textures; setGameEndButton puts continue_a back on button 2.
		continue_a = game_end_button.findRegion("button_end_continue");
		continue_b = game_end_button.findRegion("button_end_continuex");
		////////////////////regular end menu/////////////////////////////
		ImageSprite end_bg_2=new ImageSprite(PoolHelper.loadTexture(R.drawable.end_bg));
		end_bg_2.setPosition(0,0);   
		gameEndMenu.addChild(end_bg_2); 
	
		you_win_title=new ImageSprite(game_end_button.findRegion("result_bg_score"));
		you_win_title.setPosition(0,-50);
		gameEndMenu.addChild(you_win_title);
		you_win_title.setVisible(false);
		
		you_lose_title=new ImageSprite(game_end_button.findRegion("result_level_failed")); 
		you_lose_title.setPosition(0,-12);
		gameEndMenu.addChild(you_lose_title);
		you_lose_title.setVisible(false);
		
		player_1_win_title=new ImageSprite(game_end_button.findRegion("result_player1_win"));
		player_1_win_title.setPosition(0,-42);
		gameEndMenu.addChild(player_1_win_title);
		player_1_win_title.setVisible(false);
		
		player_2_win_title=new ImageSprite(game_end_button.findRegion("result_player2_win"));
		player_2_win_title.setPosition(0,-42);
		gameEndMenu.addChild(player_2_win_title);
		player_2_win_title.setVisible(false);

		level_failed_title= new ImageSprite(game_end_button.findRegion("result_level_failed"));
		level_failed_title.setPosition(0,-12);
		gameEndMenu.addChild(level_failed_title);

		////////////end menu buttons////////////////////////////////
		button_game_end=new ButtonSprite[4];
		button_game_end[0]=new ButtonSprite(game_end_button.findRegion("button_end_replay"));
		button_game_end[0].id=BUTTON_ID_REPLAY; 
		button_game_end[1]=new ButtonSprite(game_end_button.findRegion("button_end_backtomenu"));
		button_game_end[1].id=BUTTON_ID_BACKTOMENU1;
		button_game_end[2]=new ButtonSprite(game_end_button.findRegion("button_end_continue"));

		button_game_end[2].id=BUTTON_ID_END_CONTINUE;
		button_game_end[3]=new ButtonSprite(game_end_button.findRegion("button_end_playagain"));
		button_game_end[3].id=BUTTON_ID_REPLAY;
		
		for(int i=0;i<4;i++){
			button_game_end[i].handler=this;
			button_game_end[i].insideAlpha=1.2f;
			gameEndMenu.addChild(button_game_end[i]);
		}
		//Arcade score and stars

		level_score_bg=new ImageSprite(game_end_button.findRegion("result_bg_score")); 
		level_score_bg.setPosition(0,-173);
		gameEndMenu.addChild(level_score_bg);
		level_score_bg.setVisible(false);

		// Three big stars at fixed spots tilted -16, 0 and 16 degrees; resetStars hides them and
		// tick reveals them.
		for(int i=0;i<3;i++){
			star_got[i]=new ImageSprite(PoolHelper.loadTexture(R.drawable.star_big));
			gameEndMenu.addChild(star_got[i]);
			star_got[i].setVisible(true);
		}
		star_got[0].setPosition(-81,-93);
		star_got[0].rotate(-16);
		star_got[1].setPosition(0,-91);
		star_got[1].rotate(0);
		star_got[2].setPosition(81,-93);
		star_got[2].rotate(16);	
		
		
		//////////////////////status particle///////////////////////////
		particle =new StaticImageParticle(50,PoolHelper.loadTexture(R.drawable.spark));
		particle.update=true;
		addChild(particle);
	
		TextureRegion[] pinkfont=new TextureRegion[]  
		{
				game_end_button.findRegion("("),	               
				game_end_button.findRegion(")"),	                 
				game_end_button.findRegion("0"),               
				game_end_button.findRegion("1"),
				game_end_button.findRegion("2"), 
				game_end_button.findRegion("3"), 
				game_end_button.findRegion("4"), 
				game_end_button.findRegion("5"), 
				game_end_button.findRegion("6"), 
				game_end_button.findRegion("7"), 
				game_end_button.findRegion("8"), 
				game_end_button.findRegion("9")
		};
		
		this.free_count = new TextRegionFontSprite(null);
		game_end_button.findRegion("bg");
		TextureRegion[] pic  = new TextureRegion[]{
				game_end_button.findRegion("pc"),
				game_end_button.findRegion("p1"),
				game_end_button.findRegion("p4"),
				game_end_button.findRegion("p9")
		};
			
		panel_shop = new SimpleContainer(13);
		ImageSprite panel_bg=new ImageSprite(game_end_button.findRegion("title"));
		panel_bg.setPosition(-25,-110);
		panel_shop.addChild(panel_bg);
		
	
		
		float offsetx[]=new float[6];
		float offsety[]=new float[6];
		
		String pic_cost[]  = {"c1","c4","c9","c19","c49","c99"};
		TextureRegion region_ttadfree =  game_end_button.findRegion("ttadfree");
		
		for(int i=1;i<6;i++){
			ImageSprite lb=new ImageSprite(region_ttadfree);
			lb.setPosition(offsetx[i]+10,offsety[i]-36);
			panel_shop.addChild(lb);
		}
		
		addChild(panel_shop);  
		
		  ////////////////guide animation///////////////////////
		  TextureAtlas atlas=PoolHelper.loadTextureAtlas("guide.pack");
	 	  poulerbg=new ImageSprite(atlas.findRegion("pouler1"));
	 	  
	 	  poulerbg.setPosition(342,9);
	 	  poulerbg.setVisible(false);
	 	  addChild(poulerbg);
	 	  // Seven strength bars spaced 30 pixels apart from y -70; tick_guide_playPoulerAnimation
	 	  // turns them on by percentage.
	 	  for(int i=0;i<7;i++){
	 		 pouler[i]=new ImageSprite(atlas.findRegion("pouler2"));
	 		  pouler[i].setPosition(335.5f,i*30-70);
	 		  pouler[i].setVisible(false); 
	 		  addChild(pouler[i]);	 		  	 		  
	 	  }
	 	 
	 		  sprite_guide_eff_novice_big_circle=new ImageSprite(atlas.findRegion("eff_novice1"));
	 	  sprite_guide_eff_novice_big_circle.setVisible(false);
	 	  addChild(sprite_guide_eff_novice_big_circle);
	 	  
	 	  
	 	  sprite_guide_finger_arrow=new ImageSprite(atlas.findRegion("finger_arrow"));
    	  sprite_guide_finger_arrow.setVisible(false);
    	  addChild(sprite_guide_finger_arrow); 
	 	 ///////hand//////////////////
	 	  sprite_hand=new ImageSprite(atlas.findRegion("finger"));
	 	  sprite_hand.setVisible(false);
	 	  addChild(sprite_hand); 
	 	  //upper words
	 	  region_a=atlas.findRegion("text1");
	 	  region_b=atlas.findRegion("text2");
	 	  region_c=atlas.findRegion("text3");
	 	  upper_words=new ImageSprite( region_a);
	 	  upper_words.setPosition(0, -130);
	 	  
	 		upper_words.setVisible(false);
	 	  addChild(upper_words);
	 	 
	 		//help for guide
	 	  guideback=new ImageSprite(atlas.findRegion("guideback"));
	 	  guideback.setPosition(-39,58);
			guideback.setVisible(false);
		  addChild(guideback);
		 
		  this.button_guide= new ButtonSprite(game_end_button.findRegion("button_guide"));
		  button_guide.id=BUTTON_ID_GUIDE;
		  button_guide.handler=this;
		  button_guide.insideAlpha=0.6f; 
		  button_guide.captureScale=1.3f;
		  button_guide.setPosition(332,-212);
		  addChild(button_guide); 
		  // Registers for socket replies; accept() limits which api codes reach socketCallBack.
		  NetManager.getInstance().addRecvMsgListener(this);
		  
	}
	
	
/**
 * Adds 1 to the shared game counter for level and PVP games and 2 otherwise; at 2 it takes 2 off
 * and shows the feature screen if the app is rated. Example: two level games in a row give 1 then
 * 2, so the screen comes on the second.
 */
private void CheckAndShowFeatureScreen(int param){
		if (mode == MODE_LEVEL){
			Main.gameTimes++;  
		}else if (rule.isPVPMode()){ 
			Main.gameTimes++;
		}else{
			Main.gameTimes+=2;
		} 
		if (Main.gameTimes >= 2){
			Main.gameTimes -= 2;
			if (Main.rated){
				main.showFeatureScreen();
			}
		}
	    }
	   
/**
 * Stick and table choices are read from the same preferences file as the menu scene.
 */
private int _getStickChoosed(){
	return main.getSharedPreferences(MenuScene.PREFS_NAME, Context.MODE_PRIVATE).getInt("STICK", 0);
}
private int _getTableChoosed(){
	return main.getSharedPreferences(MenuScene.PREFS_NAME, Context.MODE_PRIVATE).getInt("TABLE", 0);
}
	
	
	
	/**
	 * Dequeues the head of side j's chat queue and shifts the rest down, shows it, and fades it
	 * in, holds and fades it out. The bubble's sequence then calls this again for the next item,
	 * until an empty queue hides both sprites.
	 */
	private void _showChatX(final int j){
		float time_anim_in=0.2f;
		float time_anim_out=0.1f;
			if(pending_chat_top[j]<=0){
				
			chat_text[j].setVisible(false); 
			chat_bg[j].setVisible(false); 
			
			return;
		}
		int item=pending_chat[j][0];
		pending_chat_top[j]--;
		for(int i=0;i<pending_chat_top[j];i++){
			pending_chat[j][i]=pending_chat[j][i+1];
		}
		
		chat_text[j].setVisible(true); 
		chat_bg[j].setVisible(true); 
		
		chat_text[j].clearActions();
		chat_bg[j].clearActions();
		// -1 is the marker showChat stores for an index outside Var.chat.
		if(item==-1){
			chat_text[j].setText("...");
		}else{
			chat_text[j].setText(Var.chat[item]); 
		}
		
		// Width is the text width plus 34, at least 100; example: text 80 wide gives 80+50-16=114.
		chat_bg[j].setWidthAndHeight(chat_text[j].getWidth()+ITEM_HEIGHT- 16> 100 ? chat_text[j].getWidth() + ITEM_HEIGHT - 16:100, ITEM_HEIGHT-8);
		
		chat_text[j].setAlpha(0);	
		chat_bg[j].setAlpha(0);	
		
		chat_text[j].action(Sequence.$(FadeIn.$(time_anim_in),Delay.$(time_delay),FadeOut.$(time_anim_out)));
		
		//when the bubble has faded out, show the next pending message
		chat_bg[j].action(Sequence.$(FadeIn.$(time_anim_in),Delay.$(time_delay),FadeOut.$(time_anim_out),RunnableAction.$(new Runnable(){

			@Override
			public void run() {
				_showChatX(j);
				
			}
			
		})));	
	}

	/**
	 * Must match the cases handled in socketCallBack; other codes are never delivered here.
	 */
	@Override
	public boolean accept(int response_apicode) {
		return (response_apicode == 103
				|| response_apicode == 109
				|| response_apicode == 118
				|| response_apicode == 105
				|| response_apicode == 110
				|| response_apicode == 104
				|| response_apicode == 106);
	}
	
	/**
	 * Rebuilds the aim overlay from aimAngle only in round state 1, aiming. table.calcAimTarget
	 * returns the distance t to the first contact along the cue direction, which gives the ghost
	 * ball offset; table coordinates map to the screen as table.x + v*scalex. It also resets the
	 * lucky angle and closes the spin overlay.
	 */
	public   void    calcAimTarget(){
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);
		should=-1;
		if(table.roundstate.state != 1)return;
		float t = table.calcAimTarget(aimAngle );	
		aimTargetX =  t* MathUtil.cos(aimAngle );
		aimTargetY =  t* MathUtil.sin(aimAngle );
		// rule.getClickTarget picks which ball the stick drives, normally the cue ball.
		PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
		float ballx = table.x + ball.x * table.scalex;
		float bally = table.y + ball.y * table.scaley;		
		float ballr = rule.getBallRadius()*table.scalex;		
		stick.setPosition(ballx, bally);
		stick.setAngle(aimAngle);
		stickShadow.setVisible(true);
		// Shadow is offset 5 right and 7 down from the stick.
		stickShadow.setPosition(ballx+5, bally+7);
		stickShadow.setAngle(aimAngle);  		
		aimBall.setVisible(true);
		// Ghost ball drawn at 2.54 ball radii so its ring surrounds the contact spot.
		float scale = ballr * 2 * 1.27f;
		aimBall.setSize(scale, scale);
		aimBall.setPosition(aimTargetX * table.scalex + ballx, aimTargetY * table.scaley + bally);
		aimBall_fork.setVisible(false);
		aimBall_fork.setSize(scale, scale);
		aimBall_fork.setPosition(aimTargetX * table.scalex + ballx, aimTargetY * table.scaley + bally);
		// cos and sin are the aim direction scaled to 1.2 radii; the aim line runs between these
		// offsets. The test below works out to 1.2r·cos²(angle)·(t·scalex − 2.4r) < 0, so the line
		// hides when the ghost ball lies within 2.4 radii of the cue ball. A straight vertical aim
		// makes the product zero and keeps the line.
		float cos = ballr * 1.2f * MathUtil.cos(aimAngle );
		float sin = ballr * 1.2f * MathUtil.sin(aimAngle );
					
		//the target ball is too close to draw an aim line
		if ((aimBall.getX() - ballx  - 2 * cos) * cos < 0){
			aimLine.setVisible(false);
			outLine.setVisible(false);
		}else {
			aimLine.setVisible(true);
			aimLine.setLinePosition(cos + ballx, sin + bally, aimBall.getX() - cos, aimBall.getY() - sin);			
		}
		if(show_aim_out_line){
			int lastAimBallIndex=table.getLastAimBallIndex();
			// Indexes from 1000 upward name a blocker, the index less 1000.
			if(lastAimBallIndex>=1000){//aiming at a blocker
				if(!ZGABTestUtils.GameConfig.showReboundLineWithBlocker()){
					outLine.setVisible(false);
					return;
				}
				lastAimBallIndex=lastAimBallIndex-1000;
				PoolBlocker b=table.blockers[lastAimBallIndex];
				// Blocker rebounds draw at twice the length of ball rebounds.
				float scale_line_out=2*ZGABTestUtils.GameConfig.aimOutLinePower()*2;	
				boolean touch = false;
				// Blockers 4 and 7 flip the x part of the direction and 5, 6, 8 and 9 flip the y
				// part; each shows only when the contact is more than 47 table units from the
				// blocker's reference point on that axis.
				if((lastAimBallIndex==7||lastAimBallIndex==4)
						&& Math.abs(ball.x+aimTargetX-b.getX0())>47) {
					touch = true;
					outLine.setVisible(true);
					outLine.setLinePosition(aimBall.getX()-cos, aimBall.getY()+sin, aimBall.getX()-cos-cos*scale_line_out, aimBall.getY()+sin+sin*scale_line_out);
				}
				if((lastAimBallIndex==5||lastAimBallIndex==6||lastAimBallIndex==8 || lastAimBallIndex==9)
						&& Math.abs(ball.y+aimTargetY-b.getY0())>47){
					touch = true;
					outLine.setVisible(true);	
					outLine.setLinePosition(aimBall.getX()+cos, aimBall.getY()-sin, aimBall.getX()+cos+cos*scale_line_out, aimBall.getY()-sin-sin*scale_line_out);
				}	
				if(!touch){
					outLine.setVisible(false);
				}
			}else if(lastAimBallIndex!=-1){
					// Object-ball case: the rebound runs from the ghost ball through the struck
					// ball's centre and starts 1.3 radii past it.
					PoolBall wallBall=table.balls[lastAimBallIndex];
					float xx=table.x+wallBall.x*table.scalex;
					float yy=table.y+wallBall.y*table.scaley;
					float dx=xx-aimBall.getX();
					float dy=yy-aimBall.getY();
					float hypo=MathUtil.sqrt(dx*dx+dy*dy);
					float ccos =  dx/hypo*ballr * 1.3f ;
					float ssin =  dy/hypo*ballr * 1.3f ;
					should= lucky.calculationLucky(dy,dx,lastAimBallIndex,wallBall ,rule.getBallRadius());
					int realNearHole=0;
					// A lucky result of 500 or more names a hole; if that hole has effect type 1
					// the forked ghost ball replaces the rebound line.
					if(should>=500){
						int holeIndex=(int) should-500;
						if( table.holes[holeIndex].effect_type==1){
							realNearHole=1;
						}
						should=-1;
					}
					if(realNearHole==0){
						aimBall.setVisible(true);
						aimBall_fork.setVisible(false);
						outLine.setVisible(true);
					}else{
						aimBall.setVisible(false);
						aimBall_fork.setVisible(true);
						outLine.setVisible(false);
					}
					float scale_line_out=2*ZGABTestUtils.GameConfig.aimOutLinePower();
				    outLine.setLinePosition(xx+ccos, yy+ssin, xx+ccos+ccos*scale_line_out, yy+ssin+ssin*scale_line_out);
				
				}else{
					outLine.setVisible(false);
				}
		}
		
	}
	/**
	 * Loads the cue for the given seat (0 self, 1 opponent) and scales PVP max strength from its
	 * force: 4000 plus up to 2000. Example: force half of MAX_FORCE gives 5000. Out-of-range
	 * indexes fall back to stick 0. rule must be a PVP8Ball here, or the cast throws.
	 */
	private void changeStick(int turn){
		stick_current_index=ItemManager.getInstance().getStickIndex(turn==0?Var.ID_SELF:Var.ID_OPPO);
		if(stick_current_index<0||stick_current_index>=Var.stick_aim.length)stick_current_index=0;
		((PVP8Ball)rule).setMaxStrength(4000+1.0f*Var.stick_force[stick_current_index]/Var.MAX_FORCE*2000);	
		stick.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton2.pack").findRegion("stick"+stick_current_index));
	}
	
	/**
	 * Marks the opponent as gone whatever the status. A leave during play or a lost connection
	 * sets player 0 current and calls setWin; a leave after the game only shows a toast 2.5 s
	 * later.
	 */
	private void handleLeaveRoomResponse(PoolProto.CCLeaveRoomResponse _res){
		PoolProto.CCStatus status=_res.getStatus();
		int xstatus=status.getStatus();
		ItemManager.is_oppo_left=true;
		if(_res.hasPlayer()){
			ItemManager.getInstance().updatePlayerInfo(5, _res.getPlayer(), -1);
		}
		if(xstatus==Var.STATUS_ERROR){
			log("handleLeaveRoomResponse","===GameScene leaveRoom response error reason:"+status.getErrorReason());
		}else{
			if(!_res.hasType())return;
			switch(_res.getType()){
			case Var.LEAVE_IN_GAME:
			case Var.LEAVE_LOST_CONNECTION:
				table.roundstate.currentPlayer=0;
				rule.setWin(table.roundstate);
				main.showToast(Var.TOAST_OPPO_LEFT_ROOM_IN_GAME,null);
				break;
			case Var.LEAVE_AFTER_GAME:
				main.showToastDelay(Var.TOAST_OPPO_LEFT_ROOM_AFTER_GAME,null,2500);
				break;
			}
		}
	}
	
	/**
	 * Mirrors the opponent's live actions; ignored against the robot. Any reply clears the pending
	 * shot and slow-connection state, then makes player 1 current before applying the update type.
	 */
	private void handlePVPResponse(PoolProto.CCPVPResponse _res){
		if(ItemManager.is_oppo_robot) return;
		PoolProto.CCStatus status=_res.getStatus();
		last_shoot_request_id=-1;
		image_connection_is_slow.setVisible(false);
		time_shoot_response=0;
		if(status.getStatus()==Var.STATUS_ERROR){
			log("handlePVPResonpse","===GameScene pvp response error reason:"+status.getErrorReason());
		}else{
			if(!_res.hasType())return;
			int type=_res.getType();
			try{
				// Only camp values 2 and 3 are copied into the round state; getData failures are
				// caught and printed.
				int cp=_res.getData().getCamp();
				if( cp==2||cp==3)
					((PVP8Ball.GameRoundState)table.roundstate).campstate=cp; 
			}catch(Exception e){
				e.printStackTrace();
			}
			
			rule.setCurrentPlayer(table.roundstate, 1);
			if(type==Var.TYPE_ADJUST_ANGLE){//aim angle
				aimAngle=_res.getData().getAimAngle();
				table.roundstate.state = 1;
				this.calcAimTarget();
			}else if(type==Var.TYPE_ADJUST_SPIN){//show the cue ball contact point
				PoolProto.CCGameData pBallData=_res.getData();
				aimPx=pBallData.getAimPx();
				aimPy=pBallData.getAimPy();
				bigPBall.setVisible(true);
				bigPPosition.setVisible(true);
		        // The overlay dot uses aimPx and aimPy scaled by 100, the same mapping the local
		        // spin overlay uses.
		        bigPPosition.setPosition(aimPx*100,aimPy*100);
			}
			else if(type==Var.TYPE_ADJUST_SPIN_CLOSE){//hide the cue ball contact point
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
				
			}else if(type==Var.TYPE_ADJUST_FREEBALL){//ball positions
				table.setBallPos(_res.getData().getBallPosList());				
		        calcAimTarget();
			}else if(type==Var.TYPE_ADJUST_FREEBALL_PUT){//ball positions and free put
				table.setBallPos(_res.getData().getBallPosList());
		        calcAimTarget();
				table.putFreeball();
			}else if(type==Var.TYPE_ADJUST_STRENGTH){//strength
				aimStrength=_res.getData().getStrength();
			}else if(type==Var.TYPE_SHOOT){//full data, shoot
				this.timeCountingDown=TIME_OUT;
				PoolProto.CCGameData pBallData=_res.getData();
				aimStrength=pBallData.getStrength();
				aimPx=pBallData.getAimPx();
				aimPy=pBallData.getAimPy();				
				aimAngle=pBallData.getAimAngle();
				table.roundstate.state = 1;
				table.setBallPos(pBallData.getBallPosList());			
				this.calcAimTarget();
				shoot(true);
			}
		}
	}
	

	private void hideVsComputerGameEndSprites(){
		you_win_title.setVisible(false);
        you_lose_title.setVisible(false);
	}

	private void hideArcadeGameEndSprites(){
		level_failed_title.setVisible(false);
		level_score_bg.setVisible(false);
		game_over_score.setVisible(false);
		for (int i=0; i<3; i++)star_got[i].setVisible(false);
	}

	private void hideVsPlayerGameEndSprites(){
		player_1_win_title.setVisible(false);
        player_2_win_title.setVisible(false);
	}
	
	/**
	 * Hit test for the fine-adjust buttons, centred at x -28: the band is y above 172 and 31 to
	 * 264 pixels each side. The side sets dAngle's sign; example: x 100 gives dx 128, the right
	 * button, and +0.01. It refuses while a fine-adjust touch is already down.
	 */
	private boolean isInAdjust(float x,float y){
		boolean bRet=false;
        if(!btAimLeft[1].isVisible())return bRet;
        if(littleAdjust.is_little_adjust_touching)return bRet;
		float dx=x+28;
		float px=Math.abs(dx);
        if(y>172&&px>31&&px<264){
            bRet=true;
            if(dx>0){
                dAngle=0.01f;
            }else{
                dAngle=-0.01f;
            }
        }
		return bRet;
	}
	/**
	 * Same area without the held-touch check or dAngle change; onTouchDown uses it to swallow a
	 * second finger on the buttons.
	 */
	private boolean isInAdjustBySecondTouch(float x,float y){
		boolean bRet=false;
		 if(!btAimLeft[1].isVisible())return bRet;
	        float px=Math.abs(x+28);
	        if(y>172&&px>31&&px<264){
	            bRet=true;
	            
	        }
			return bRet;
	}
	/**
	 * 64 by 64 square around the cue-ball button at (-28, 214).
	 */
	public boolean isInPBall(float x,float y){
		if (Math.abs(x+28)<32
			  && Math.abs(y-214)<32
				){		
			return true;
		}else{
			return false;
		}
	}
	public boolean isTouchable() {
		return touchable;
	}
	
	/**
	 * Maps the pocket position from table to screen, nudges it by quadrant, then spawns a combo
	 * effect (combo at least 2 with rebound lines on, at most 30 live) and, in level mode, the
	 * large combo counter.
	 */
	public void onBallIntoHole(int combo,float x,float y){	
		ZmlMainRedSdk.LevelInfo.oneBallIn(combo);
		log("onBallIntoHole","combo = "+combo+", x = "+x+", y = "+y+", show_aim_out_line = "+show_aim_out_line);
		x=table.x+x*table.scalex;
		y=table.y+y*table.scaley;
		if(y<0){
			if(x<-300)x-=4;
			if(x>200)x+=3;
		}else{
			if(x>250)x+=5;
			if(x<0&&x>-200)y+=5;
		}
		if(show_aim_out_line&&combo>=2){
			BallIntoHoleSprite ballIntoHoleSprite=new BallIntoHoleSprite(this,combo, x, y);
			if(effect_container.getCount()<30){
				effect_container.addChild(ballIntoHoleSprite);
			}
		}
		if(mode ==MODE_LEVEL){
			combo_effect_container.clear();      
			if(combo>=2){
			    ComboEffectSprite comboEffectSprite=new ComboEffectSprite(combo,this) ;
			    comboEffectSprite.setPosition(200, 0);
			    combo_effect_container.addChild(comboEffectSprite);
			    combo_effect_container.addChild(comboEffectSprite.getSp_combo());
			    for(ImageSprite sp:comboEffectSprite.getSp_combo_nums()){
			    	combo_effect_container.addChild(sp);
			    }
			}
		}
		if(mode == MODE_LEVEL && reward_container.getCount()<MAX_REWARD_CONTAINER_CAPACITY){
		}	
	}

	@Override
	public boolean onKeyEvent(int keyCode ,KeyEvent event) 
	{
		// Back key precedence: guide overlay, then shop back to the end menu, then end menu leaves
		// the scene, else pause toggles. It always returns true, so the key is consumed.
		if(guideback.isVisible()){
			guideback.setVisible(false);
			gameAll.setVisible(true);
		}else if(panel_shop.isVisible()||gameEndMenu.isVisible()){
			if(panel_shop.isVisible()){	
				panel_shop.setVisible(false);
				gameEndMenu.setVisible(true); 
				setGameEndButton(2,true);
			}else{
				if(rule instanceof LevelRule){
					
					main.backToLevelLayer();
				}else{
					main.gotoScene(Var.SCENE_MENU);
				}
			}
		}
		else{
		
			if(!paused)pause();
		
			else {
		
				resume();
		
			}
		}
		return true;
	} 
	 
	/**
	 * Outside PVP the ball goes to a pot row. In PVP the rows come from resetPotBallList, and a
	 * robot opponent has a 20% chance to send one of the first ten chat entries.
	 */
	public void onPotBall(int player, PoolBall ball) {
		if(!rule.isPVPMode()){
			onPotBall(player,ball.id);
		}else{
			//a robot opponent sometimes chats when a ball is potted
			if(ItemManager.is_oppo_robot){
				if(random.nextFloat()<0.2f){
					showChat(random.nextInt(10),false);
				}
			}
		}
	}
	/**
	 * Left row grows rightward and right row leftward by 100*scalex per ball already in it;
	 * example: the fourth left ball sits at x 300*scalex.
	 */
	public void onPotBall(int player, int id) {
		float dx = 100 * table.scalex;
		SimpleContainer balls;
		if (player == 0) {
			balls = potballleft;
			ballsPotList.add(id);
		} else {
			balls = potballright;
			dx = -dx;
		}
		float x = dx * balls.getCount();
		BallSprite b = new BallSprite(rule.getBallTexture(id));
		b.id = id;
		b.scale = rule.getBallRadius() * table.scalex;
		b.setNeedRecommit();
		b.x = x;
		
		balls.addChild(b);
	}

	/**
	 * Tutorial rounds are ignored. In PVP a local turn with no unconfirmed shot reopens input;
	 * otherwise the slow-connection timer starts. cue_count 0 starts the win banner, and 1 or 2
	 * queues a reward type. Other modes always queue the type and copy a non-negative changed cue
	 * count to the board.
	 */
	@Override
	public void onRoundOver(int cue_count, int type){
		if(mode == MODE_TUTORIAL||mode==MODE_PBALL_TUTORIAL)return;		
		if(rule.isPVPMode()){			
			if(table.roundstate.currentPlayer==0){
				if(last_shoot_request_id==-1){
					setTouchable(true);
					showStrengthBar(true);			
				}else{
					image_connection_is_slow.setVisible(true);
					time_shoot_response=0;
				}
			}
			if(cue_count==0){
				result_win.setVisible(true);
				result_win.setWidth(result_win_width*4);
				result_win.setHeight(result_win_height*4);	
				result_win.setAlpha(0.25f);
			}else if((cue_count==1 || cue_count==2) && pending_reward_count<LENGTH_PENDING) {
				pending_reward_array[pending_reward_count++] = type;	
			}			
		}else {
			if(pending_reward_count<LENGTH_PENDING)pending_reward_array[pending_reward_count++] = type;
			if(cue_count>=0&&cue_count!=level_cue_count.getValue()) level_cue_count.setValue(cue_count); 
		}
	}

	
	
	@Override
	public boolean onTouchDown(int motionId)
	{
		// Touch coordinates are shifted by hwidth and hheight so they share the sprites' centred
		// origin.
		MotionService.MotionPoint p = MotionService.getPoint(motionId);
		float x = p.x - hwidth;
		float y = p.y - hheight;
		// Overlays take touches in this order: medal animation blocks all, guide overlay closes,
		// chat list scrolls or closes, shop, end menu, then live play or the pause menu. Every
		// branch returns true.
		if(honor.isVisible()){
			return true;
		}else if(guideback.isVisible()){
			guideback.setVisible(false);  
			gameAll.setVisible(true);
			return true;
		}else if(chat_container.isVisible()){
			if(chat_container.isInside(x, y)){
				MotionService.startMotion(motionId, chat_container,hwidth,hheight);
			}else{
				chat_container.setVisible(false);
			}
			return true;
		}else if(panel_shop.isVisible()){
			for(int i=0;i<6;i++){	
				if(button_sale[i]!=null&&button_sale[i].isInside(x, y)){					
					MotionService.startMotion(motionId, button_sale[i],hwidth,hheight); 
					
				} 
			}	
			return true;
		}else if(gameEndMenu.isVisible()){ 
			for(int i=0;i< button_game_end.length;i++){   
				if(button_game_end[i].isVisible()&&button_game_end[i].isInside(x, y)){					
					MotionService.startMotion(motionId, button_game_end[i],hwidth,hheight);
				}
			}			
			return true; 
		}else if(!paused){
			if(this.button_guide.isInside(x, y)){
				MotionService.startMotion(motionId, button_guide,hwidth,hheight);
				return true;
			}
			// chat and profile buttons are only active in PVP
			if(rule!=null&&rule.isPVPMode()){
				if(button_chat.isInside(x, y)){
					MotionService.startMotion(motionId, button_chat,hwidth,hheight);
					return true;
				}
				if(player_icon_right.isInside(x, y)){
					MotionService.startMotion(motionId, player_icon_right,hwidth,hheight);
					return true;
				}
				if(player_icon_left.isInside(x, y)){
					MotionService.startMotion(motionId, player_icon_left,hwidth,hheight);
					return true;
				}
			}
			// Below this point only the pause button and table actions remain; both are blocked
			// while touchable is false.
			if(!touchable)return true;
			
			if(button_pause.isInside(x, y)){
				MotionService.startMotion(motionId, button_pause,hwidth,hheight);
				return true;
			}
					
			//free put of the cue ball by a human player
			if(table.roundstate.state == 3 && rule.getPlayerType(table.roundstate.currentPlayer) == 0)
			{
				PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
			    this.freeballtarget=ball;
			    float ballx=table.x + ball.x * table.scalex;
			    float bally=table.y + ball.y * table.scaley;
			    float ballr=ball.scale * table.scalex;
			    float dx=x-ballx;
			    float dy=y-bally;
			    freeballconfirming=dx * dx + dy * dy < ballr * ballr * 6.25f;
			    this.dv=5;
			    MotionService.startMotion(motionId, freeBallMotionHandler, hwidth,hheight);
			}
	        
	        // Aiming: AI turns ignore touches. With the spin overlay open every touch drives it,
	        // and the other checks run in order: spin button, fine adjust, strength bar, then
	        // stick.
	        if(table.roundstate.state == 1)
	        {		
	        	if(rule.getPlayerType(table.roundstate.currentPlayer)!=0) return true;
	    		if(bigPBall.isVisible()){		
	    			if(currentBallMotionId!=-1)return true;
	    			MotionService.startMotion(motionId, pBallHandler);
	    			return true;   	 
	    	    }
	    		//check P Ball
	    		if(isInPBall(x,y)){		
	    			bigPBall.setVisible(true);
	    			bigPPosition.setVisible(true);
	    			bigPPosition.setPosition(aimPx*100,aimPy*100);
	    			ZmlMainRedSdk.LevelInfo.onePBall();
	    			return true;
	    	    }    
	    		//check little adjust
				if (isLittleAdjustEnable() && isInAdjust(x,y)){
                    MotionService.startMotion(motionId, adjustHandler);
                    ZmlMainRedSdk.LevelInfo.oneLittleAdjust();
		            return true;
				}
				if(isInAdjustBySecondTouch(x,y))return true;
	            // check strength bar
	            if (isStrengthBarEnable() && strengthbar.isInside(x, y))
	            {   
	            	if(!strengthbar.isVisible())return true;
	                // The strength bar's motion origin is its top-left corner, so the handler gets
	                // bar-relative positions.
	                MotionService.startMotion(motionId, strengthbar, strengthbar.getLeft() + hwidth, strengthbar.getTop() + hheight);
	                aim_stable_for_time = true;
	    			touch_screened = true;
	    			return true;
	            }
	            if(x>=table.windoww+table.windowx){
	            	return true;
	            }
				if(stick.isMotioning())return true;
				aim_stable_for_time=false;
				touch_screened=true;
				if(isStickEnable()){
					PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
					// The stick motion's origin is the driven ball's screen position, so the stick
					// turns around that ball.
					MotionService.startMotion(motionId, stick, ball.x * table.scalex + table.x + hwidth, ball.y * table.scaley + table.y + hheight);
				}
				return true;   
	        }
	        
		}else {
			int size=button_game_pause.length;
			for(int i=0;i<size;i++){
				if(button_game_pause[i].isInside(x, y)){
					MotionService.startMotion(motionId, button_game_pause[i],hwidth,hheight);
				}
			}		
			return true;
		}
		return true;
		
	}
	 
	
	/**
	 * In PVP pausing means asking to leave; otherwise it pauses unless the game is over (state 4)
	 * or a tutorial is running.
	 */
	public void pause()
	{
		if(rule!=null&&rule.isPVPMode()){
			showDialog(DIALOG_LEAVE_GAME);
		}
		else if(!paused&&table.roundstate.state != 4 
				&& mode!=GameScene.MODE_TUTORIAL && mode!=GameScene.MODE_PBALL_TUTORIAL){
			paused=true;
			gameAll.setVisible(false);
			pauseMenu.setVisible(true);
			main.showFeatureGame();
		}
	}

	/**
	 * hideFeatureGame runs even if the scene was not paused.
	 */
	public void resume()
	{
		if(paused){
			paused=false;
			gameAll.setVisible(true);
			pauseMenu.setVisible(false);
		}
		main.hideFeatureGame();
	}

	public boolean paused()
	{
        return paused;
	}

	
	public void postRunnable(Runnable runnable) {
		runnableList.add(runnable);
	}
	
	
	/**
	 * Called with the table's holes; positions the six effect sprites once, then shows or hides
	 * each by effect type. In level mode with an AI aim option on, it also sets the aim from the
	 * rule's AI angle.
	 */
	@Override
	public void resetHoles(PoolHole[] holes) {
		
		if(!hole_effect_pos_setted){
			for(int i=0;i<6;i++){
				hole_effect[i].setPosition(table.x+holes[i].getX()*table.scalex+effect_x_offset[i],table.y+holes[i].getY()*table.scalex+effect_y_offset[i]);
			}
			hole_effect_pos_setted=true;
		}
		
		for(int i=0;i<6;i++){
			PoolHole h = holes[i];
			if( h.effect_type== 1){	
				hole_effect[i].setEffect(1,hole_effect_texture[0]);
				hole_effect[i].show();
			}else if(h.effect_type== 4){
				hole_effect[i].setEffect(4,hole_effect_texture[1]);
				hole_effect[i].show();				
			}else if(h.effect_type== 5){
				hole_effect[i].setEffect(5,hole_effect_texture[2]);
				hole_effect[i].show();
			}else{
				hole_effect[i].dismiss();
			}	
		}		
		if(mode == MODE_LEVEL && table.roundstate != null&&table.roundstate.state!=4){
			if(ZGABTestUtils.GameConfig.chooseAimBallHighAI()|| ZGABTestUtils.GameConfig.chooseAimBallLowAI())
				setAimAngle(rule.getAI().getAngle());
		}
	}

	/**
	 * Starts the medal animation that tick runs: i picks the medal texture, and honortime 0 is its
	 * start. It also counts a game toward the feature screen.
	 */
	private void resetHonor(int i) {
		this.honortype=i;
		honor.setTexture(honorsTexture[i]);
		honor.setX(table.x);
		honor.setY(table.y);
		honor.setVisible(true);
		honor.setAlpha(1);
		honortime = 0;
		SoundManager.getInstance().playSound(4);
		this.CheckAndShowFeatureScreen(1);
	}

	/**
	 * Starts the new-best stamp at four times its size and alpha 0.25; tick raises alpha by 0.002
	 * per ms and sets size base/alpha, so alpha 0.5 means twice the size.
	 */
	private void resetNewBestIcon(){
		newbest.setWidth(width_newbest*4);
		newbest.setHeight(height_newbest*4);	
		newbest.setAlpha(0.25f);
	}
	/**
	 * Rebuilds both PVP pot rows from the balls whose isAvailable is true: ids 1 to 7 and 9 to 15
	 * go to the sides per campstate 2 or 3, and a side with none shows the 8 ball. Other camp
	 * states leave both rows empty. Example: campstate 2 with only balls 3 and 5 available gives a
	 * left row of 3 and 5.
	 */
	public void resetPotBallList(PoolBall[] balls){
		if(rule.isPVPMode()){
			int state=((PVP8Ball.GameRoundState)table.roundstate).campstate;
			potballleft.clear();
			potballright.clear();
			if(state== 2){
				boolean is_available=false;	
				boolean anyhappened=false;
				for(int i=1;i<=7;i++){
					is_available=false;
					for(int j=0;j<balls.length;j++){
						if(balls[j].id==i){
							is_available=balls[j].isAvailable;
							break;
						}
					}
					if(is_available){
						onPotBall(0, i);
						anyhappened=true;
					}
				}
				if(!anyhappened)onPotBall(0, 8);
				
				anyhappened=false;
				
				for(int i=9;i<=15;i++){
					is_available=false;
					for(int j=0;j<balls.length;j++){
						if(balls[j].id==i){
							is_available=balls[j].isAvailable;
							break;
						}
					}
					if(is_available){
						onPotBall(1, i);
						anyhappened=true;
					}
				}
				if(!anyhappened)onPotBall(1, 8);
			}else if(state== 3){
				boolean is_available=false;
				boolean anyhappened=false;
				for(int i=9;i<=15;i++){
					is_available=false;
					for(int j=0;j<balls.length;j++){
						if(balls[j].id==i){
							is_available=balls[j].isAvailable;
							break;
						}
					}
					if(is_available){
						onPotBall(0, i);
						anyhappened=true;
					}
				}
				if(!anyhappened)onPotBall(0, 8);
				anyhappened=false;			
				for(int i=1;i<=7;i++){
					is_available=false;
					for(int j=0;j<balls.length;j++){
						if(balls[j].id==i){
							is_available=balls[j].isAvailable;
							break;
						}
					}
					if(is_available){
						onPotBall(1, i);
						anyhappened=true;
					}
				}
				if(!anyhappened)onPotBall(1, 8);
			}
		}
	}

	/**
	 * Stores the star count and hides all stars. With stars to show it hides every end button;
	 * tick restores them after the last star.
	 */
	private void resetStars(int star_count) 
	{
		this.star_count=star_count;
		for(int i=0;i<3;i++){
			star_got[i].setVisible(false);
		}
		this.honortype=0;
		if(star_count>0){
			button_game_end[1].setVisible(false);
			button_game_end[2].setVisible(false);
			button_game_end[3].setVisible(false);
			button_game_end[0].setVisible(false);
		}
	}
	
	/**
	 * Applies a turn change that 106 deferred while balls were moving, along with its ball
	 * positions and camp; a turn of -1 means nothing waits.
	 */
	@Override
	public void roundOverAndMyTurn(){
		if(turn==-1)return;
		setTurn(turn);
		timeCountingDown = TIME_OUT;
		this.aimStrength=0;
		setTouchable(true);
		if(ballPos!=null)this.table.setBallPos(this.ballPos);
		try{
			if( camp==2||camp==3)
				((PVP8Ball.GameRoundState)table.roundstate).campstate=camp; 
			turn=-1;
			ballPos=null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Always redraws the aim; in PVP the angle upload is throttled to once per TIME_UPLOAD ms, and
	 * shoot sends the final angle anyway.
	 */
	public void setAimAngle(float aimAngle) {	
		this.aimAngle = aimAngle;
		calcAimTarget();	
		if(rule.isPVPMode()){
				long t=System.currentTimeMillis();
				if(t-lastAdjustAngleTime>TIME_UPLOAD){
					this.lastAdjustAngleTime=t;
					NetManager.getInstance().pvp(Var.TYPE_ADJUST_ANGLE, -1, 0, 0,0, this.aimAngle, null);	
				}			
		}
	}
	
	/**
	 * Refused with a toast while a shot is unconfirmed. Values at or below 0.00001 and non-PVP
	 * games are stored but not sent.
	 */
	public void setAimStrength(float aimStrength) {
		if(last_shoot_request_id!=-1){
			main.showToast(Var.TOAST_CONNECTION_IS_SLOW,null);
			return;
		}
		this.aimStrength = aimStrength;	
		if(aimStrength<=0.00001f||!rule.isPVPMode())
			return;
		
		long t=System.currentTimeMillis();
		if(t-this.lastAdjustStrengthTime>TIME_UPLOAD ){
			this.lastAdjustStrengthTime=t;
			NetManager.getInstance().pvp(Var.TYPE_ADJUST_STRENGTH, -1, 0, 0, aimStrength, 0f, null);
		}
	}
 
	/**
	 * Any count other than 2 gives the continue layout: back, continue and play again. Count 2
	 * shows replay and back at y 93 and hides continue and play again, in both branches.
	 */
	private void setGameEndButton(int count,boolean level_mod){
		free_count.setVisible(false);
		if(count != 2){
			button_game_end[0].setVisible(false);
			button_game_end[1].setVisible(true);		
			button_game_end[2].setVisible(true);
			button_game_end[3].setVisible(true);	
			button_game_end[2].setTextureRegion(continue_a);
			button_game_end[2].setPosition(0, 89);			
			button_game_end[1].setPosition(-103, 12);
			button_game_end[3].setPosition(60,12); 
			
		}else if (!level_mod){
			button_game_end[2].setVisible(false);
			button_game_end[3].setVisible(false);
			button_game_end[0].setVisible(true);		
			button_game_end[1].setVisible(true);
			button_game_end[0].setPosition(60, 93);	
			button_game_end[1].setPosition(-103, 93);
		}else{
			free_count.setVisible(false);
			long xcount=main.free_count;if(xcount<0)xcount=0;
			button_game_end[3].setVisible(false);
			button_game_end[0].setVisible(true);
			button_game_end[1].setVisible(true);
			button_game_end[2].setVisible(false);
			button_game_end[0].setPosition(60, 93);	
			button_game_end[1].setPosition(-103, 93);
		}   	
	}	
	@Override
	public void onButtonClick(int index) 
	{
		// Chat row ids start at BUTTON_ID_CHAT, so every id from 500 up is a chat index; it is
		// sent to the server and shown locally on the left.
		if (index>=BUTTON_ID_CHAT){
			NetManager.getInstance().chat(index-BUTTON_ID_CHAT);
			showChat(index-BUTTON_ID_CHAT,true);
			chat_container.setVisible(false);
		}else {
		switch(index){	
		case BUTTON_ID_PAUSE:
			pause();
			break;
		case BUTTON_ID_CONTINUE:	
			resume();
			break;
		case BUTTON_ID_BACKTOMENU:	
			// Leaving goes through the UI thread to showConfirmDialog, which sets lastButtonId so
			// BUTTON_ID_YES runs on the next tick.
			main.runOnUiThread(new ButtonBackToLayerUIThreadRunnable(this));
			break;
		case BUTTON_ID_REPLAY:
			//replaying from the pause menu counts as a failure
			if(pauseMenu.isVisible()&&!gameEndMenu.isVisible()){
				if(mode == MODE_VS&&!rule.isPVPMode()&&VsaiRuleBase.not_ai_player_count!=2&&rule.getBallCount()==16){
					ZmlMainRedSdk.Temp_Statistic_20170302.VsAI8.fail();
				}
				if(mode==MODE_LEVEL){
					LevelRule lr=(LevelRule) this.rule;
					ZmlMainRedSdk.Temp_Statistic_20170302.Level.fail(LevelManager.translateLevelFromStageLevel(lr.arcade_stage,lr.arcade_level));
					ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.Level.replayOneStage);
				}
			}
			main.startGame(rule);
			this.main.hideFeatureGame();
			
			break;
		case BUTTON_ID_BACKTOMENU1:	
			if(rule instanceof LevelRule){
				main.backToLevelLayer();
			}else{
					main.gotoScene(Var.SCENE_MENU);
			}
			break;
		case BUTTON_ID_GUIDE:	
			gameAll.setVisible(false);
			guideback.setVisible(true);
			break;
		case BUTTON_ID_END_CONTINUE:
			// Winner 0 means the local player passed the level.
			boolean level_passed=false;
			if(table.roundstate.winner==0){
				level_passed = true;
			}
			if(mode == MODE_LEVEL&&level_passed ){
				main.nextLevel();
			}else {
				if(mode == MODE_LEVEL){	
					
					// A failed level can be retried in place by spending one free count. The round
					// data is reset before and after start() and a zero-length table tick, then
					// state 2 is set and the cue count goes back to 6. Without free counts the
					// shop opens.
					if(main.free_count>0){
						main.free_count--;
						main.saveCount(main.free_count);
						PoolRule.RoundState rs=table.roundstate;
						rule.resetRoundStateData(rs);
						rs.state=2;
						
						this.start();
						table.tick(0);
						rule.resetRoundStateData(rs);
						this.level_cue_count.setValue(6);
					}else{
						gameEndMenu.setVisible(false);
						panel_shop.setVisible(true);
					}
					break;
					
				}
			}
			break;
		case BUTTON_ID_YES:
			if(rule instanceof LevelRule){
				main.backToLevelLayer();
				break;
			}
			if(!TimeRuleBase.isPractice){
				main.menu_scene.saveScore(table.roundstate.playerScore[0]);
			}
			main.gotoScene(Var.SCENE_MENU);
			break;
		case BUTTON_ID_ICON_LEFT:	
			((DialogProfile)Main.app.getDialog(Var.DIALOG_PROFILE)).init(ItemManager.getInstance().getSelf(),true);
			Main.app.showDialogX(Var.DIALOG_PROFILE, true);
			break;
		case BUTTON_ID_ICON_RIGHT:
			((DialogProfile)Main.app.getDialog(Var.DIALOG_PROFILE)).init(ItemManager.getInstance().getOppo(),false);
			Main.app.showDialogX(Var.DIALOG_PROFILE, true);
			break;
		case BUTTON_ID_CHATGAME:
			chat_container.setVisible(true);
			break;
		case BUTTON_SALE_0:
		case BUTTON_SALE_1:
		case BUTTON_SALE_2:
		case BUTTON_SALE_3:
		case BUTTON_SALE_4:
		case BUTTON_SALE_5:
			// Sale ids 100 to 105 map to purchase codes 100001 to 100006.
			main.shopping(99901+index);
			break;
			
			
		} 
		}
	}

	/**
	 * Binds a rule to the table and resets it. The first matching class picks mode and board:
	 * TimeRuleBase, VsaiRuleBase, TutorialRule, TutorialPBallRule, otherwise level. PVP8Ball then
	 * switches on the chat, icons, progress rings and coin badge. Every call clears the pending
	 * shot and reward queue.
	 */
	public void setRule(PoolRule rule) {
		this.rule = rule;
		setTouchable(true);
		table.setRule(rule);
		table.reset();
		outLine.setVisible(false);
		resetStars(0);
		
		aimAngle = rule.getDefaultAimAngle();    
		aimPy = 0;
		aimPx = 0;
		// Copies the menu's rebound-line choice; PVP8Ball overrides it to true further down.
		show_aim_out_line=main.menu_scene.show_aim_out_line;
		upper_words.setVisible(false);
		button_guide.setVisible(true);
		if(rule instanceof TimeRuleBase){
			score_board.setVisible(true);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TIME;
			for(int i=0;i<6;i++)hole_effect[i].setVisible(false);
		}else if (rule instanceof VsaiRuleBase){
			player_icon_left.setTextureRegion(rule.getPlayerType(0)==0?playericons[0]:playericons[2]);
			player_icon_right.setTextureRegion(rule.getPlayerType(1)==0?playericons[1]:playericons[2]);
			score_board.setVisible(false);
			vs_board.setVisible(true);
			level_board.setVisible(false);
			mode = MODE_VS;
			for(int i=0;i<6;i++)hole_effect[i].setVisible(false);
		}else if (rule instanceof TutorialRule){
			button_guide.setVisible(false);
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TUTORIAL;	
			for(int i=0;i<6;i++)hole_effect[i].setVisible(false);
			for(int i=0;i<7;i++){
				btAimLeft[i].setVisible(false);
				btAimRight[i].setVisible(false);
			}
			spritePBall.setVisible(false);
			aimPosition.setVisible(false);
			// The stick tutorial builds its guide here; isStickEnable and the other checks read
			// it.
			stickGuide=new StickGuide(this);
		}else  if (rule instanceof TutorialPBallRule){
			button_guide.setVisible(false);
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_PBALL_TUTORIAL;
			for(int i=0;i<6;i++)hole_effect[i].setVisible(false);
			this.touch_screened=false;
			spritePBall.setVisible(false);
			aimPosition.setVisible(false);
		}else{
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(true);
			mode = MODE_LEVEL;
			this.level_cue_count.setValue(6);
		}
		this.sprite_hand.setVisible(false);
		
		button_chat.setVisible(false);
		if(rule instanceof PVP8Ball){
			
			button_chat.setVisible(true);
			TextureAtlas atlas= PoolHelper.loadTextureAtlas("gameendbutton.pack");
			player_icon_left.setTextureRegion(atlas.findRegion("icon"+ItemManager.getInstance().getIconIndex(Var.ID_SELF)));
			player_icon_right.setTextureRegion(atlas.findRegion("icon"+ItemManager.getInstance().getIconIndex(Var.ID_OPPO)));
			image_connection_is_slow.setVisible(false);
			time_shoot_response=0;
			progress_left.setVisible(true);
			progress_right.setVisible(true);
			progress_bg_left.setVisible(true);
			progress_bg_right.setVisible(true);
			PVP8Ball xrule=(PVP8Ball)rule;
			xrule.setEventListener(this);
			// In PVP only the player who breaks starts with the strength bar.
			showStrengthBar(xrule.isFirst());
			button_pause.setVisible(false);
			coin_center_container.setVisible(true);
			player_icon_right.setTouchable(true, 1.0f);
			if(Main.app.contest_type==Var.CONTEST_JUNIOR){
				text_coin_center.setText("180");
			}else if(Main.app.contest_type==Var.CONTEST_MEDIUM) {
				text_coin_center.setText("1800");
			}else if(Main.app.contest_type==Var.CONTEST_SENIOR){
				text_coin_center.setText("9000");
			}else if(NetManager.isGooglePlusPlaying){
				text_coin_center.setText("100");
				player_icon_right.setTouchable(false, 1.0f);
				coin_center_container.setVisible(false);
			}
			
			// All 16 balls available means a fresh rack, so a breaking toast names who breaks.
			if(table.getAvailableBallCount()==16){
				if(xrule.isFirst()){
					main.showToast(Var.TOAST_YOU_ARE_BREAKINGOFF,null);
				}else{
					main.showToast(Var.TOAST_OPPO_ARE_BREAKINGOFF,ItemManager.getInstance().getOppoUserName());
				}
			}
			
			this.show_aim_out_line=true;
		}else{		
			progress_left.setVisible(false);
			progress_right.setVisible(false);
			progress_bg_left.setVisible(false);
			progress_bg_right.setVisible(false);
			showStrengthBar(true);
			button_pause.setVisible(mode != MODE_TUTORIAL&&mode != MODE_PBALL_TUTORIAL);
			coin_center_container.setVisible(false);
		}
		//reset these for every game
		image_connection_is_slow.setVisible(false);
		time_shoot_response=0;
		last_shoot_request_id=-1;	
		pending_reward_count = 0;
		
	}
	/**
	 * Turning input on always hides the slow-connection image; turning it off hides the strength
	 * bar, but turning it on does not show it.
	 */
	private void setTouchable(boolean touchable){
		if(touchable)
			image_connection_is_slow.setVisible(false);
		if(this.touchable==touchable)return;
		this.touchable=touchable;
		if(!touchable)showStrengthBar(false);			
	}
	@Override
	public boolean onTouchUp(int motionId) 
	{
		return super.onTouchUp(motionId);
	}

	/**
	 * -1 reads the saved table and any index is taken mod 4. A new table drops the previous
	 * background texture from the helper and the engine before loading the new one. The stick
	 * follows the turn in PVP (visible strength bar means seat 0), else the saved choice. rule
	 * must be set first.
	 */
	public void setTables(int table_index){//0,1,2,3	
		
		
		if(table_index==-1){
			table_index=_getTableChoosed();
		}
		table_index=table_index % 4;
		if(table_index!=lastTableIndex  ){
			if(lastTableIndex>3&&lastTableIndex<0)lastTableIndex=0;
			int bgImage = ResourceFileManager.getResourceId(null ,"drawable","bg_table_" + lastTableIndex);
			Texture temp = PoolHelper.loadTexture(bgImage);		
			PoolHelper.unLoadTexture(bgImage);	
			main.engine.unLoadTexture(temp);
			bgImage = ResourceFileManager.getResourceId(null ,"drawable","bg_table_" + table_index);
			bg.setTexture(PoolHelper.loadTexture(bgImage));
			lastTableIndex=table_index;
		}
		stick_current_index=-1;
		if(rule.isPVPMode()){
			changeStick(strengthbar.isVisible()?0:1);
		}else{
			stick.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("stickx"+_getStickChoosed()));
		}
	}
	/**
	 * Clears per-game visuals, chat queues and pot rows; it reads rule, so setRule must run first.
	 * In PVP the pot rows are rebuilt from the table's balls.
	 */
	public void start() {	

		resume();
		setTouchable(true);
		last_shoot_request_id=-1;
		timeCountingDown = TIME_OUT;
		free_count.setVisible(false);
		gameEndMenu.setVisible(false);
		panel_shop.setVisible(false);
		newbest.setVisible(false); 
		result_win.setVisible(false);
		gameAll.setVisible(true);
		aimBall.setVisible(false);
		aimBall_fork.setVisible(false);
		particle.clearAll();
		centerx=centery=0;
		SpriteBase.forceNeedRecommit = false;
		potballleft.clear();
		potballright.clear();	
		ballsPotList.clear();
		chat_container.setVisible(false);
		for(int i=0;i<2;i++){
			chat_text[i].clearActions();
			chat_bg[i].clearActions();
			chat_text[i].setVisible(false);
			chat_bg[i].setVisible(false);
			pending_chat_top[i]=0; 
		}
		if(rule.isPVPMode()){	
			resetPotBallList(table.balls);
		}
	}
	
	
	
	
	/**
	 * The box is halved before testing: x in -164.5..138 and y in -75.5..81.
	 */
	public boolean isInTable(float x,float y){
		float minx=-329;
		float maxx=276;
		float miny=-151;
		float maxy=162;
		minx=minx/2;
		maxx=maxx/2;
		miny=miny/2;
		maxy=maxy/2;
		
		if(x<minx||x>maxx||y<miny||y>maxy)return false;
		
		return true;
	}
	
	/**
	 * Runs once per frame, in this order: posted runnables, child containers, the slow-connection
	 * watchdog, particles and rewards, the reward queue, then one of three paths: the honor medal,
	 * the star reveal and game end, or normal play. After that come the score counters, the deferred
	 * button, foul notices and the little-adjust feedback.
	 */
	@Override
	public void tick(long timeSpan) {	
		// Posted runnables run even when the scene is hidden, since the visibility check comes
		// after the drain.
		Runnable r;
		while((r=(Runnable)runnableList.poll())!=null)r.run();
		if(!isVisible())return;	
		if(chat_container!=null&&chat_container.isVisible())chat_container.tick(timeSpan);
		if(this.vs_board!=null&&vs_board.isVisible())vs_board.tick(timeSpan);
		if(effect_container!=null&&effect_container.isVisible())effect_container.tick(timeSpan);
		if(combo_effect_container!=null&&combo_effect_container.isVisible())combo_effect_container.tick(timeSpan);
		strengthBarBg.tick(timeSpan);
		if (rule instanceof PVP8Ball){
			if(image_connection_is_slow.isVisible()){
				time_shoot_response+=timeSpan;			
				// Without a shot receipt for 60 s the game goes to the menu, closes the connection
				// and reconnects.
				if(time_shoot_response>60000){//60 seconds without shoot response: leave and reconnect
						Main.app.gotoScene(Var.SCENE_MENU);
						Main.app.showToast(Var.TOAST_RECONNECT,null);
						NetManager.getInstance().Close_Connection(true);
						Main.app.connect(true);
				}
			}else{
				time_shoot_response=0;
			}			
		}
		this.particle.tick(timeSpan);
		
		this.reward_container.tick(timeSpan);
		
		if(level_board.isVisible())this.level_board.tick(timeSpan);
		this.pending_time+=timeSpan;
		// Releases at most one queued reward every 500 ms. TEXTURE_FOUL draws the cue texture with
		// "-1", TEXTURE_CUE draws the foul texture with "-2", and TEXTURE_COMBO draws the great
		// texture with "+1". Lose and camp notices use their own texture with the 3000 ms life.
		if(pending_reward_count>0&&pending_time>500){ 
			pending_time=0;
			int reward_type=pending_reward_array[0];
			pending_reward_count--;
			for(int i=0;i<pending_reward_count;i++){
				pending_reward_array[i]=pending_reward_array[i+1];
			}
			if(reward_container.getCount()<MAX_REWARD_CONTAINER_CAPACITY){
			RewardSprite rs=null;
			switch(reward_type){
			case TEXTURE_FOUL:
				TextSprite label =new TextSprite(reward_font);
				label.setText("-1");
				label.scaley=0.9f;label.scalex=0.9f;
				label.anchor=5;
				rs = new RewardSprite(reward_texture[TEXTURE_CUE], label ,50,0 ,null,0,0);
				rs.setPosition(-45,0);
				break;
			case TEXTURE_NICE:
				rs = new RewardSprite(reward_texture[TEXTURE_NICE],null,0,0,null,0,0);
				rs.setPosition(table.x, table.y);
				break;
			case TEXTURE_GREAT:
				rs = new RewardSprite(reward_texture[TEXTURE_GREAT],null,0,0,null,0,0);
				rs.setPosition(table.x, table.y);
				break;
			case TEXTURE_EXCELLENT:
				label =new TextSprite(reward_font);
				label.setText("-1");
				label.anchor=5;
				rs = new RewardSprite(reward_texture[TEXTURE_EXCELLENT], label,35,60, new ImageSprite(reward_texture[TEXTURE_BALL]),-20,60);
				rs.setPosition(table.x, -30);
				break;
			case TEXTURE_COMBO:
				label =new TextSprite(reward_font);
				label.setText("+1");
				label.anchor=5;
				rs = new RewardSprite(reward_texture[TEXTURE_GREAT], label,32,60, new ImageSprite(reward_texture[TEXTURE_CUE]),-23,60);
				rs.setPosition(table.x, -30);
				break;
			case TEXTURE_CUE:
				label =new TextSprite(reward_font);
				label.setText("-2");
				label.anchor=5;
				rs = new RewardSprite(reward_texture[TEXTURE_FOUL], label,35,40,new ImageSprite(reward_texture[TEXTURE_CUE]),-20,40);
				rs.setPosition(table.x, -20);
				break;
			case TEXTURE_LOSE:
			case TEXTURE_CAMP_SOLIDS:
			case TEXTURE_CAMP_STRIPES:
				rs = new RewardSprite(reward_texture[reward_type],null,0,0,null,0,0);
				rs.setType(2);
				rs.setPosition(table.x, table.y);
				break;
			}
			if(rs!=null){
				reward_container.addChild(rs);
			}
			}
		}
		
		
		// Medal timeline: the first second it stays on the table; in the second it moves toward
		// the score, and size factor (1200−t)/1000 shrinks it from 1.2 to 0.2. At 2000 ms the
		// medal score is added once and the rack resets. Alpha (3000−honortime)/1000 then fades it
		// out.
		if(this.honor.isVisible()){
			honortime+=timeSpan;
			if(honortime<2000){
				//move the honor towards the score board while shrinking it
				long t=honortime-1000;
				if(t<0)t=0;
				float b=t*0.001f;
				float a=1-b;
				honor.setX(table.x*a+score.x*b);
				honor.setY(table.y*a+(score.y+17)*b);
				float c=(1200-t)*0.001f;
				honor.setWidth(honorsTexture[0].getImageWidth()*c);
				honor.setHeight(honorsTexture[0].getImageHeight()*c);	
			}else{
				// honortype goes to -1 after the bonus so the score is added and the rack reset
				// only once.
				if(honortype >= 0){
					if (rule instanceof TimeRuleBase) ((TimeRuleBase)rule).addHonorScore(table.roundstate,honortype);
					honortype = -1;
					table.newMatch();
					outLine.setVisible(false);   
					aimAngle = rule.getDefaultAimAngle();
					aimPy = 0;
					aimPx = 0;
					calcAimTarget();	
				}
				float alpha= (3000-honortime)*0.001f;
				if(alpha<=0){
					honor.setVisible(false);
				}else{
					honor.setAlpha(alpha);
				}
			}
			int iscore = table.roundstate.playerScore[0];
			// The shown score catches up in two speeds: more than 200 behind adds timeSpan+7,
			// closer adds timeSpan/20+1. Example: 16 ms gives +23 or +1. Overshoot snaps back.
			if(score.getValue() + 200 < iscore){
				score.setValue(score.getValue() + (int)timeSpan + 7);
			} else if(score.getValue() < iscore) {
				score.setValue(score.getValue() + (int)timeSpan / 20 + 1);
			} else if(score.getValue() > iscore){
				score.setValue(iscore);
			}
		}else {
			// Star reveal, one star per 250 ms: position scales toward its spot by g*0.00333 and
			// size is 75*(283−g)*0.03, about 637 at g 0 and 74 at 250. It then snaps to 75 at its
			// final spot, bursts up to ten sparks and moves to the next star.
			if(mode == MODE_LEVEL&&star_count>0){
				if(honortype<star_count){	
					if(!this.star_got[honortype].isVisible()){
						star_got[honortype].setVisible(true);
						honortime=0;
					}				
					honortime+=timeSpan;
					if(honortime>=250){
						star_got[honortype].setPosition(star_got_x[honortype],star_got_y[honortype]);
						star_got[honortype].setWidth(75);
						star_got[honortype].setHeight(75);
						for(int i=0;i<10;i++){
							StaticImageParticle.ParticleSprite p=particle.alloc();
							if(p==null)break;
							p.x=star_got_x[honortype]+(random.nextFloat()-0.5f)*20;
							p.y=star_got_y[honortype];
							p.vx=(random.nextFloat()-0.5f)*4;
							p.vy=(random.nextFloat()-0.5f)*8;
							
							p.angle=random.nextFloat()*360;
							
							p.radiusx=10+random.nextFloat()*5;
							p.radiusy=p.radiusx;
							
							p.dismiss=0.2f+random.nextFloat()*1f;
							p.alpha=0.9f+random.nextFloat()*0.5f;
							p.red=0.4f+random.nextFloat()*0.8f;
							p.blue=0.4f+random.nextFloat()*0.8f;
							p.green=0.4f+random.nextFloat()*0.8f;
						}
						honortype++;		
					}else{
						float t;
						long g=honortime-0;
						if(g<0)g=0;

						t=g*0.00333f;			
						star_got[honortype].setX(star_got_x[honortype]*t);
						star_got[honortype].setY(star_got_y[honortype]*t);
						t=(283-g)*0.03f;
						star_got[honortype].setWidth(75*t);
						star_got[honortype].setHeight(75*t);
					}
				}else if(!button_game_end[1].isVisible()){
					setGameEndButton(3,false);
					main.showFeatureGame();
					this.CheckAndShowFeatureScreen(3);
				}
			}
			
			
			if(table.roundstate.state == 4){
				// The end screen waits for every reward popup to finish. showGameEnd is then
				// called each tick until gameEndMenu or the shop shows, and the PVP win animation
				// relies on these repeated calls.
				if(reward_container.getCount()==0){
					if(!gameEndMenu.isVisible()&&!panel_shop.isVisible()){								
						showGameEnd(timeSpan); 
					}else if((newbest.isVisible())){
						float alpha=newbest.getAlpha();
						if(alpha<1){
							alpha+=timeSpan*0.002f;
							if(alpha>=0.95f){
								alpha=1;
								SoundManager.getInstance().playSound(5);
							}
							newbest.setAlpha(alpha);
							newbest.setWidth(this.width_newbest/alpha);
							newbest.setHeight(this.height_newbest/alpha);		
							shakeTime=0;
							shakeStrength=20;
						}else if(shakeStrength>0){
							shakeTime+=timeSpan*2.5f;
							// 1.5707964 is pi/2, so x and y shake at different rates for a looping
							// wobble.
							centerx=MathUtil.sin(shakeTime*1.5707964f)*shakeStrength;
							centery=MathUtil.sin(shakeTime)*shakeStrength;
							shakeStrength-=timeSpan*0.02f;
							SpriteBase.forceNeedRecommit=true;
						}else{
							centerx=centery=0;
						}
					}
				}
			}else if(!guideback.isVisible()&&!paused){
				gameAll.tick(timeSpan);
				if(table.roundstate.currentPlayer==0){flashleft.setVisible(true);flashright.setVisible(false);}else{flashleft.setVisible(false);flashright.setVisible(true);}
				// The flash panel pulses only while the turn timer is not negative.
				if(timeCountingDown>=0){lastAlpha+=dalpha*timeSpan*0.002f;
				
				if(lastAlpha<0){dalpha=1;lastAlpha=0;}
				if(lastAlpha>1){dalpha=-1;lastAlpha=1;}
				flashleft.setAlpha(lastAlpha);
				flashright.setAlpha(lastAlpha);
				}
				
				// Free placement: an AI seat runs its own placement, and the ring (offset 17,10,
				// size 5.8 radii) follows the ball. The forbidden mark shows where rule.canPut
				// refuses, and all aiming sprites hide.
				if(table.roundstate.state==3){ //free put
					if(rule.getPlayerType(table.roundstate.currentPlayer) == 1){
						if(!table.bAIActived)table.aiangle = aimAngle;
		                table.tickAI(timeSpan);
		            }
					
					 int ind = rule.getClickTarget(table.roundstate);
			         PoolBall ball0 = table.balls[ind];
			         float  ballx=table.x + ball0.x * table.scalex;
			         float   bally=table.y + ball0.y * table.scaley;
			         float ballr=ball0.scale * table.scalex;
			         
					this.freeball.setVisible(true);
					freeball.setPosition(17+ballx, 10+bally);
					freeball.setSize(5.8f*ballr, 5.8f*ballr);
					freeball_na.setVisible(!rule.canPut(table.balls, ind, ball0.x, ball0.y));
					freeball_na.setPosition(ballx, bally);
					stick.setVisible(false);
			        stickShadow.setVisible(false);
			        aimLine.setVisible(false);
			        aimBall.setVisible(false);
			        aimBall_fork.setVisible(false);
			        outLine.setVisible(false);
			}else if(table.roundstate.state == 1){	
					freeball.setVisible(false);
			        freeball_na.setVisible(false);
					// getPlayerCount is used as a rule kind: 4 and 5 tick the tutorial guides. 1
					// starts the medal once every ball past index 0 is unavailable. 3 ends the
					// level as won when none is available or visible, and hides the stick when
					// none is available.
					int ruleKind=rule.getPlayerCount();
					boolean show_stick=true;   
					if (ruleKind==4){
						stickGuide.tick(timeSpan);
					}else if(ruleKind==5){
						littleAdjustGuide.tick(timeSpan);
					}else if (ruleKind==1){
						int i;
						for(i=1;i<table.balls.length;i++){
							if(table.balls[i].isAvailable)break;
						}
						if(i==table.balls.length&&!honor.isVisible()){
							int honortype=((TimeRuleBase)rule).getHonorType(table.roundstate);
							resetHonor(honortype);
						}

					}else if (ruleKind==3){
						int i;
						for(i=1;i<table.balls.length;i++){
							if(table.balls[i].isAvailable||table.balls[i].isVisible())break;
						}
						if(i==table.balls.length){
							table.roundstate.winner=0;
							table.roundstate.state=4;
							show_stick=false;
						}
						for(i=1;i<table.balls.length;i++){
							if(!table.balls[i].isAvailable){
								continue;
							}else{
								show_stick=true;
								if(i==table.balls.length)show_stick=false;
								break;
							}
						}
						if(i==table.balls.length)show_stick=false;
					}
					
					if(show_stick){
						if( !aimBall.isVisible() )this.calcAimTarget();  
						stick.setVisible(true);				
						// Stick pulls back from the ball by radius plus a tenth of the strength,
						// in table units scaled to the screen.
						float tx=rule.getBallRadius() + aimStrength*0.1f;
						stick.distance = tx * table.scalex;
						stickShadow.distance= tx * table.scalex;
						// An AI seat takes angle and strength from the table's AI each frame; once
						// its shot moves the round to state 2, timer, strength, spin and pending
						// shot reset.
						if(rule.getPlayerType(table.roundstate.currentPlayer) == 1){
							if(!table.bAIActived)table.aiangle = aimAngle;
							table.tickAI(timeSpan);
							if(aimAngle!=table.aiangle){
								aimAngle=table.aiangle;									
								this.calcAimTarget();
							}
							aimStrength=table.aistrength;	
							aimPx=0;
							aimPy=0;
							if(table.roundstate.state == 2){
								timeCountingDown = TIME_OUT;
								aimStrength=0;
								last_shoot_request_id=-1;
								image_connection_is_slow.setVisible(false);
								time_shoot_response=0;
								aimPx=0;
								aimPy=0;
							}
						}
					}else{
							stick.setVisible(false);				
					        stickShadow.setVisible(false);
					        aimLine.setVisible(false);
					        aimBall.setVisible(false);
					        aimBall_fork.setVisible(false);
					        outLine.setVisible(false);
					}
				}	
				
				if(table.roundstate.state == 4 ||table.roundstate.state == 2){
					stick.setVisible(false);				
			        stickShadow.setVisible(false);
			        aimLine.setVisible(false);
			        aimBall.setVisible(false);
			        aimBall_fork.setVisible(false);
			        outLine.setVisible(false);
				}else{
					// The PVP turn timer runs only while aiming or placing.
					if(rule.isPVPMode())
						this.timeCountDown(timeSpan);
				}	
				aimPosition.setPosition(-26.5f+16*aimPx,214.5f+16*aimPy);
				if(mode == MODE_TIME){
					// Rest time in seconds split into minutes and seconds; practice shows dashes.
					int rest = table.roundstate.restTime/1000;
					if(TimeRuleBase.isPractice){
						timeMinute.setValue("--");
						timeSecond.setValue("--");
					}else{
						timeMinute.setValue(rest/60);
						timeSecond.setValue(rest%60);
					}
					int iscore = table.roundstate.playerScore[0];
					if(score.getValue() + 200 < iscore){
						score.setValue(score.getValue() + (int)timeSpan + 7);
					} else if(score.getValue() < iscore) {
						score.setValue(score.getValue() + (int)timeSpan / 20 + 1);
					} else if(score.getValue() > iscore){
						score.setValue(iscore);
					}
				}
			}
			if(mode == MODE_LEVEL){
				int iscore = table.roundstate.playerScore[0];
				int current_score_show=level_score.getValue();
				// Level score catch-up in three speeds: over 10000 behind adds timeSpan+5001, over
				// 2000 adds timeSpan+501, else timeSpan/20+31. Example: 25 behind at 16 ms adds
				// 31, and the next tick snaps back 6.
				if(current_score_show + 10000 < iscore){
					level_score.setValue((int)timeSpan + current_score_show + 5001);
				} else if(current_score_show + 2000 < iscore) {
					level_score.setValue((int)timeSpan + current_score_show + 501);
				} else if(current_score_show < iscore){
					level_score.setValue((int)timeSpan / 20 + current_score_show + 31);
				} else if(current_score_show > iscore){
					level_score.setValue(iscore);
				}
			}
			
			// Runs the click deferred by showConfirmDialog on this thread.
			if(lastButtonId>=0){
				onButtonClick(lastButtonId);
				lastButtonId=-1;
			}
			// Foul notice for two-player rules. In PVP it shows a toast and returns, skipping the
			// fine-adjust sound this frame. Otherwise the local mode picks the message: 2 or 3 by
			// fouling seat for two humans, else 0 when the fouler is AI and 1 when human.
			if(table.roundstate.state!=4 && table.roundstate.lastFouledPlayer != -1 && rule.getPlayerCount()==2){	
				if(rule.isPVPMode()){
					int cp=table.roundstate.lastFouledPlayer;
					table.roundstate.lastFouledPlayer=-1;
					main.showToast(Var.TOAST_FOULED_REASON,(cp==0?"You":ItemManager.getInstance().getOppoUserName())+" fouled, "+Utils.getFouledReason(table.roundstate.lastFouledReason));
					return;
				}else{
					int cp=table.roundstate.lastFouledPlayer;
					table.roundstate.lastFouledPlayer=-1;
					int mode=0;
					if(VsaiRuleBase.not_ai_player_count==2){
						mode=cp==0?2:3;
					}else{
						mode= rule.getPlayerType(cp)==1?0:1;
					}
					main.runOnUiThread(new GameScene_TickRunOnUiThread(main.getBaseContext(),mode));
				}
			}
		
			if(this.littleAdjust.is_little_adjust_touching)playLittleAdjustSound(timeSpan);
			// The hint animation plays only in levels 1 to 20 of stage 0 while the buttons are
			// shown and flagged.
			if(  mode ==MODE_LEVEL &&  ( ((LevelRule)rule).arcade_stage==0&&((LevelRule)rule).arcade_level<=20 )  &&btAimLeft[1].isVisible() && littleAdjust.is_need_play_little_adjust_anim){
				playLittleAdjustAnim(timeSpan,2);
			}
		}
	}
	/**
	 * Ticks get closer while the button is held: for n at most 5 the gap is 5n²−55n+150+100 ms, so
	 * 250, 200, 160, 130, 110 then 100 for n 0 to 5, and 100 after that. Starting from -250, the
	 * first tick needs the clock past 0.
	 */
	private void playLittleAdjustSound(long timeSpan){
		//the interval between ticks shrinks while the button is held
		int a = 0;
		if(this.littleAdjust.playSoundNum <= 5){
			a = (5*this.littleAdjust.playSoundNum*this.littleAdjust.playSoundNum - 55*this.littleAdjust.playSoundNum +150);
		}
		if(this.littleAdjust.playSoundTime - this.littleAdjust.lastPlaySoundTime >a +100 ){
			this.littleAdjust.lastPlaySoundTime = this.littleAdjust.playSoundTime;
			++this.littleAdjust.playSoundNum;
			SoundManager.getInstance().playSound(7);
		}
		this.littleAdjust.playSoundTime+=timeSpan;
	}
	/**
	 * Plays playNum 1100 ms hint cycles on both buttons. Glow rises 0.002 per ms for 500 ms, then
	 * falls. Frame 4 rises to 0.8 until 250 ms and then falls; frame 6 rises to 0.4 after 250 and
	 * falls from 500 to 750. Frame 5 rises to 0.6 between 125 and 375 and falls until 625. Once
	 * all cycles have played it hides the layers and clears the flag.
	 */
	private void playLittleAdjustAnim(long timeSpan,int playNum){
		btAimLeft[2].setVisible(true);
		btAimRight[2].setVisible(true);
		if(this.littleAdjust.animNum<playNum){
			this.littleAdjust.animTime+=timeSpan;
			if(!btAimLeft[0].isVisible()){
				btAimLeft[0].setVisible(true);
				btAimLeft[4].setVisible(true);
				btAimLeft[5].setVisible(true);
				btAimLeft[6].setVisible(true);
				
				btAimRight[0].setVisible(true);
				btAimRight[4].setVisible(true);
				btAimRight[5].setVisible(true);
				btAimRight[6].setVisible(true);
				btAimLeft[0].setAlpha(0);
				btAimLeft[4].setAlpha(0);
				btAimLeft[5].setAlpha(0);
				btAimLeft[6].setAlpha(0);
				
				btAimRight[0].setAlpha(0);
				btAimRight[4].setAlpha(0);
				btAimRight[5].setAlpha(0);
				btAimRight[6].setAlpha(0);
				
			}
			if(this.littleAdjust.animTime<=500){
				this.littleAdjust.glow_alpha+=0.002f*timeSpan;
				if(this.littleAdjust.glow_alpha>1)this.littleAdjust.glow_alpha=1;
				btAimLeft[0].setAlpha(this.littleAdjust.glow_alpha);
				btAimRight[0].setAlpha(this.littleAdjust.glow_alpha);
				this.littleAdjust.btn_panel_alpha+=0.0011*timeSpan;
				if(this.littleAdjust.btn_panel_alpha>=0.75)this.littleAdjust.btn_panel_alpha=0.75f;
				if(this.littleAdjust.animTime<=250){
					this.littleAdjust.frame_01_alpha+=0.0032*timeSpan;
					if(this.littleAdjust.frame_01_alpha>=0.8)this.littleAdjust.frame_01_alpha=0.8f;
					btAimLeft[4].setAlpha(this.littleAdjust.frame_01_alpha);
					btAimRight[4].setAlpha(this.littleAdjust.frame_01_alpha);
				}else{
					this.littleAdjust.frame_01_alpha-=0.0032*timeSpan;
					if(this.littleAdjust.frame_01_alpha<=0)this.littleAdjust.frame_01_alpha=0f;
					btAimLeft[4].setAlpha(this.littleAdjust.frame_01_alpha);
					btAimRight[4].setAlpha(this.littleAdjust.frame_01_alpha);
					
					this.littleAdjust.frame_03_alpha+=0.0016*timeSpan;
					if(this.littleAdjust.frame_03_alpha>=0.4)this.littleAdjust.frame_03_alpha=0.4f;
					btAimLeft[6].setAlpha(this.littleAdjust.frame_03_alpha);
					btAimRight[6].setAlpha(this.littleAdjust.frame_03_alpha);
				}
			}else{
				if(this.littleAdjust.glow_alpha<0)this.littleAdjust.glow_alpha=0;
				this.littleAdjust.glow_alpha-=0.002f*timeSpan;
				btAimLeft[0].setAlpha(this.littleAdjust.glow_alpha);
				btAimRight[0].setAlpha(this.littleAdjust.glow_alpha);	
				
				this.littleAdjust.btn_panel_alpha-=0.0011*timeSpan;
				if(this.littleAdjust.btn_panel_alpha<=0.2)this.littleAdjust.btn_panel_alpha=0.2f;
				if(this.littleAdjust.animTime<=750){
					this.littleAdjust.frame_03_alpha-=0.0016*timeSpan;				
					if(this.littleAdjust.frame_03_alpha<=0)this.littleAdjust.frame_03_alpha=0f;
					btAimLeft[6].setAlpha(this.littleAdjust.frame_03_alpha);
					btAimRight[6].setAlpha(this.littleAdjust.frame_03_alpha);
				}
			}	
			
			if(this.littleAdjust.animTime>=125&&this.littleAdjust.animTime<=375){			
				this.littleAdjust.frame_02_alpha+=0.0024*timeSpan;
				if(this.littleAdjust.frame_02_alpha>=0.6)this.littleAdjust.frame_02_alpha=0.6f;
				btAimLeft[5].setAlpha(this.littleAdjust.frame_02_alpha);
				btAimRight[5].setAlpha(this.littleAdjust.frame_02_alpha);
			}else if(this.littleAdjust.animTime>=375&&this.littleAdjust.animTime<=625){
				this.littleAdjust.frame_02_alpha-=0.0024*timeSpan;		
				if(this.littleAdjust.frame_02_alpha<=0)this.littleAdjust.frame_02_alpha=0;
				btAimLeft[5].setAlpha(this.littleAdjust.frame_02_alpha);
				btAimRight[5].setAlpha(this.littleAdjust.frame_02_alpha);
			}
						
			if(this.littleAdjust.animTime>1100){
				this.littleAdjust.animTime=0;
				this.littleAdjust.animNum++;	
				this.littleAdjust.glow_alpha=0;
				this.littleAdjust.btn_panel_alpha=0.2f;
				this.littleAdjust.frame_01_alpha=0;
				this.littleAdjust.frame_02_alpha=0;
				this.littleAdjust.frame_03_alpha=0;
			}
		}else{
			btAimLeft[0].setVisible(false);
			btAimLeft[4].setVisible(false);
			btAimLeft[5].setVisible(false);
			btAimLeft[6].setVisible(false);
			
			btAimRight[0].setVisible(false);
			btAimRight[4].setVisible(false);
			btAimRight[5].setVisible(false);
			btAimRight[6].setVisible(false);
			btAimLeft[2].setVisible(false);
			btAimRight[2].setVisible(false);
			
			this.littleAdjust.is_need_play_little_adjust_anim=false;
			this.littleAdjust.animNum=0;
		}
	}
	private void stopLittleAdjustAnim(){
		btAimLeft[0].setVisible(false);		
		btAimLeft[2].setVisible(false);
		btAimLeft[4].setVisible(false);
		btAimLeft[5].setVisible(false);
		btAimLeft[6].setVisible(false);
		
		btAimRight[0].setVisible(false);		
		btAimRight[2].setVisible(false);
		btAimRight[4].setVisible(false);
		btAimRight[5].setVisible(false);
		btAimRight[6].setVisible(false);
	}
	
	/**
	 * One frame of the strength demo: strength grows by 20 and wraps at the rule's maximum, the
	 * hand tracks it on the bar, and a bar shows for each 14%. Example: 50% gives 3. It only turns
	 * bars on.
	 */
	public void tick_guide_playPoulerAnimation(long t){
		sprite_hand.setAngle(0);
		int count=0;
		aimStrength+=20;
		if(aimStrength>=rule.getMaxStrength()){
			
			aimStrength=0;
			
		}
		float percentage=aimStrength/rule.getMaxStrength();
		sprite_hand.setPosition(strengthbar.getX()+50,strengthbar.getY()-50+strengthbar.getHeight()*percentage);
		
		count = (int) (percentage/0.14f);
		if(count<0)count=0;
		if(count>7)count=7;
		for(int i=0;i<count;i++){
			pouler[i].setVisible(true);
		}
	}
	/**
	 * Tutorial rules let their guide decide which controls work; every other rule allows all
	 * three.
	 */
	private boolean isStrengthBarEnable() {
		if(rule instanceof TutorialRule){
			return stickGuide.isStrengthBarEnable();
		}else if(rule instanceof TutorialPBallRule){
			return littleAdjustGuide.isStrengthBarEnable();
		}
		return true;
	}

	private boolean isStickEnable() {
		
		if(rule instanceof TutorialRule){
			return stickGuide.isStickEnable();
		}
		return true;
	}

	private boolean isLittleAdjustEnable()   {
		if(rule instanceof TutorialRule){
			return stickGuide.isLittleAdjustEnable();
		}else if(rule instanceof TutorialPBallRule){
			return littleAdjustGuide.isLittleAdjustEnable();
		}
		return true;
	}

	/**
	 * Called from tick while the round is over and the menu is hidden. It clears the fine-adjust
	 * sound state, then routes by mode: tutorials chain to the next lesson or the first arcade
	 * level. PVP plays out or reports the result, and other modes fill in and show the end menu.
	 */
	private void showGameEnd(long timeSpan){
		this.littleAdjust.is_little_adjust_touching=false;
		this.littleAdjust.playSoundNum=0;
		this.littleAdjust.playSoundTime=0;
		this.littleAdjust.lastPlaySoundTime=-250;
		
		if(mode==MODE_TUTORIAL)
		{
			ZmlMainRedSdk.Temp_Statistic_20170302.Tutorial.finish(1);
			for(int i=1;i<4;i++){
				btAimLeft[i].setVisible(true);
				btAimRight[i].setVisible(true);				
			}
			// The second tutorial step is optional by config; without it the spin controls come
			// back and the first arcade level starts.
			if(ZGABTestUtils.GameConfig.showGuideStep2()){
				startLittleAdjustTutorial();		
			}else{
				spritePBall.setVisible(true);
				bigPPosition.setVisible(true);
				main.guideShowed=true;			
				aimPosition.setVisible(true);
				main.savePreference();
				main.startGameInArcadeMode(0, 1);
			}
		}else if(mode==MODE_PBALL_TUTORIAL){
			ZmlMainRedSdk.Temp_Statistic_20170302.Tutorial.finish(2);
			spritePBall.setVisible(true);
			bigPPosition.setVisible(true);
			aimPosition.setVisible(true);
			main.guideShowed=true;
			main.savePreference();
			main.startGameInArcadeMode(0, 1);
		}else{
			
			if(mode == MODE_VS){	
				int winnertype=rule.getPlayerType(table.roundstate.winner);	
				if(rule.isPVPMode()){				
					//wait for the server to answer our last shot
					if(table.roundstate.currentPlayer==0&&last_shoot_request_id!=-1){
						setTouchable(false);
						return;
					}			
					// PVP win: banner zooms in and shakes, then after 3000 more ms the result
					// scene opens. Every pass returns early, so the regular end menu never shows
					// for PVP. A loss goes to the result scene at once.
					if(winnertype==0){
						ZmlMainRedSdk.Temp_Statistic_20170302.Pvp.finished();
						float alpha=result_win.getAlpha();
						if(alpha<1){
							alpha+=timeSpan*0.002f;
							if(alpha>=0.95f){
								alpha=1;
								SoundManager.getInstance().playSound(5);
							}
							result_win.setAlpha(alpha);
							result_win.setWidth(this.result_win_width/alpha);
							result_win.setHeight(this.result_win_height/alpha);		
							shakeTime=0;
							shakeStrength=8;
						}else if(shakeStrength>0){
							shakeTime+=timeSpan*2.5f;
							centerx=MathUtil.sin(shakeTime*1.5707964f)*shakeStrength;
							centery=MathUtil.sin(shakeTime)*shakeStrength;
							shakeStrength-=timeSpan*0.02f;
							SpriteBase.forceNeedRecommit=true;
						}else{
							centerx=centery=0;
							shakeTime+=timeSpan;
							if(shakeTime>3000){
								
								
								ItemManager.getInstance().is_win=true;
								MatchingScene.scene_current=MatchingScene.SCENE_GAMERESULT;
								main.gotoScene(Var.SCENE_MATCHING);
							}
						}
						return;
					}else{
						ZmlMainRedSdk.Temp_Statistic_20170302.Pvp.fail();
						ItemManager.getInstance().is_win=false;
						MatchingScene.scene_current=MatchingScene.SCENE_GAMERESULT;
						main.gotoScene(Var.SCENE_MATCHING);
						return;
					}
					
				}
				main.showFeatureGame();
				this.CheckAndShowFeatureScreen(2);
				time_up_title.setVisible(false);
				newbest.setVisible(false);
				hideArcadeGameEndSprites();
				if(VsaiRuleBase.not_ai_player_count!=2){
					// irule 0 is the 16-ball game and 1 the other; both go with difficulty to the
					// menu scene's win or lose record.
					int irule=rule.getBallCount()==16?0:1;
					int lvl= ((VsaiRuleBase)rule).difficulty;
					if(winnertype==0){
						main.menu_scene.onWin(irule,lvl);						
					}else{
						main.menu_scene.onLose(irule,lvl);
					}					
					if(rule.getBallCount()==16){
						if(winnertype==0){						 
							ZmlMainRedSdk.Temp_Statistic_20170302.VsAI8.finish();
						}else{
							ZmlMainRedSdk.Temp_Statistic_20170302.VsAI8.fail();							 
						}
					}
					hideVsPlayerGameEndSprites();
					you_win_title.setVisible(winnertype==0);
		            you_lose_title.setVisible(winnertype==1);
				}else{
					hideVsComputerGameEndSprites();
		            player_1_win_title.setVisible(table.roundstate.winner==0);
		            player_2_win_title.setVisible(table.roundstate.winner==1);
				}
	            setGameEndButton(2,false);
			}else if(mode==MODE_LEVEL){
				hideVsComputerGameEndSprites();
				hideVsPlayerGameEndSprites();
				time_up_title.setVisible(false);
				LevelRule lr=(LevelRule) rule;
				// Stats use stage*30+level as the level number.
				int level=lr.arcade_stage*30+lr.arcade_level;
				littleAdjust.animNum=0;
	            littleAdjust.animTime=0;
	            littleAdjust.is_need_play_little_adjust_anim=false;
				littleAdjust.glow_alpha=0;
				littleAdjust.frame_01_alpha=0;
				littleAdjust.frame_02_alpha=0;
				littleAdjust.frame_03_alpha=0;
				littleAdjust.btn_panel_alpha=0.2f;
				stopLittleAdjustAnim();
	            if (table.roundstate.winner==0)
	            {	
	            	SoundManager.getInstance().playSound(4);
	                level_failed_title.setVisible(false);
	                level_score_bg.setVisible(true);
	                game_over_score.setVisible(false);
	                // Time left is worth 10000 points per unit; example: restTime 2 adds 20000.
	                // saveScore's return is the star count to reveal.
	                if (table.roundstate.restTime>0)
	                    table.roundstate.playerScore[0]+=table.roundstate.restTime*10000;
	                game_over_score.setValue(table.roundstate.playerScore[0]);
	                resetStars(main.saveScore(table.roundstate.playerScore[0]));
	                ZmlMainRedSdk.Temp_Statistic_20170302.Level.finished(level);
	                
	                
	                ZmlMainRedSdk.LevelInfo.oneWin();
	                ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.Level.winTimes);
	            }
	            else
	            {	
	            	SoundManager.getInstance().playSound(20);
	            	level_failed_title.setVisible(true);
	                game_over_score.setVisible(false);
	                level_score_bg.setVisible(false);
	                resetStars(0);
	                setGameEndButton(2,true); 
	                main.showFeatureGame();  
	                this.CheckAndShowFeatureScreen(3);
	                ZmlMainRedSdk.Temp_Statistic_20170302.Level.fail(level);
	                ZmlMainRedSdk.onSumEvent(ZmlMainRedSdk.Constants.EventName.Level.loseTimes);
	            }
	            
	            ZmlMainRedSdk.LevelInfo.onLevelFinished();
			}else{
				main.showFeatureGame();
				this.CheckAndShowFeatureScreen(1);
				hideVsComputerGameEndSprites();
				hideVsPlayerGameEndSprites();
				hideArcadeGameEndSprites();
				time_up_title.setVisible(true);    

				// Timed mode makes one catch-up step, saves the score and starts the new-best
				// stamp if it is a record.
				if(!RuleImplBase.isPractice){
					int iscore = table.roundstate.playerScore[0];
					if(score.getValue() + 200 < iscore){
						score.setValue(score.getValue() + (int)timeSpan + 7);
					} else if(score.getValue() < iscore) {
						score.setValue(score.getValue() + (int)timeSpan / 20 + 1);
					} else if(score.getValue() > iscore){
						score.setValue(iscore);
					}
					boolean bNewBest=main.menu_scene.saveScore(iscore);  
					newbest.setVisible(bNewBest);
					if(bNewBest){
						resetNewBestIcon();
					}
				}
	            setGameEndButton(2,false);
			}
			// The rating dialog shows once, after the last shown level reaches 10, and the flag is
			// saved first.
			if(Main.rated == false && ZGDataUtils.LevelData.getLastShowLevel()>=10){
   	             Main.rated = true;
   	             Main.app.savePreference();
   	             Main.app.showDialogX(Var.DIALOG_RATING, true);
            }
			// Showing gameEndMenu also stops tick from calling this again.
			gameAll.setVisible(false);
			gameEndMenu.setVisible(true);
		}
	}
	
	
	/**
	 * Sets the global practice flag, then starts the spin tutorial rule with its guide and this
	 * scene as listener.
	 */
	public void startLittleAdjustTutorial() {
		button_pause.setVisible(false);
        for(int i=1;i<4;i++){
            btAimLeft[i].setVisible(true);
            btAimRight[i].setVisible(true);
        }
        RuleImplBase.isPractice=true;
        TutorialPBallRule rule=new TutorialPBallRule();
        rule.setEventListener(this);
        littleAdjustGuide=new LittleAdjustGuide(this);
		main.startGame(rule);		
	}
	
	/**
	 * The dialog is built on the UI thread the first time and reused. YES logs the quit, sends a
	 * leave and posts the scene change back through Main.app.postRunnable, to the menu under
	 * isGooglePlusPlaying and to the stage scene otherwise.
	 */
	public void showDialog(final int dialogId){
		main.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
		        	if(dialogLeaveInGame==null){
		        		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		        		builder.setTitle("Leave?");
		        		builder.setMessage("Leave will result in lose.");  
		        		builder.setCancelable(true);  
		        		
		        		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int whichButton){
		        				Main.app.flurryLogEvent(5);
		        				ZmlMainRedSdk.Temp_Statistic_20170302.Pvp.quit();
		        					if(NetManager.isGooglePlusPlaying){
		        						Main.app.postRunnable(new Runnable(){
		        							@Override
		        							public void run() {
		        								Main.app.gotoScene(Var.SCENE_MENU);
		        							}
		        						});
		        					}else{
		        						Main.app.postRunnable(new Runnable(){
		        							@Override
		        							public void run() {
		        								Main.app.gotoScene(Var.SCENE_STAGE);
		        							}
		        						});
		        					}
		        					NetManager.getInstance().leave(Var.LEAVE_IN_GAME);
		        				dialog.dismiss();
		        			}
		        		}
		        				);
		        		
		        		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int whichButton){
		        				dialog.dismiss();
		        			}
		        		}
		        				);			
		        		dialogLeaveInGame = builder.create();
		        	}
		        		if(!dialogLeaveInGame.isShowing()){
		        			dialogLeaveInGame.show();
		        		}
			}
		});
		
		
	}
	

	/**
	 * Logs a quit for level and non-practice VS AI 8-ball games, then defers BUTTON_ID_YES to the
	 * next tick.
	 */
	public void showConfirmDialog(){
			if(rule instanceof LevelRule){
				LevelRule lr=(LevelRule) rule;
				int level=LevelManager.translateLevelFromStageLevel(lr.arcade_stage, lr.arcade_level);
				ZmlMainRedSdk.Temp_Statistic_20170302.Level.quit(level);
				ZmlMainRedSdk.LevelInfo.onLevelFinished();
			}
			if(rule instanceof Vsai8Ball){
				if(!(VsaiRuleBase.not_ai_player_count==2&&RuleImplBase.isPractice)){//practice is not included
					ZmlMainRedSdk.Temp_Statistic_20170302.VsAI8.quit();
				}
			}
			
			//handled on the next tick
			lastButtonId=BUTTON_ID_YES;
	}
	
	private static void log(String m,String t){
		ZGLogUtils.log("GameScene\t"+m+"\t"+t);
	}

		/**
		 * Queues chat item for one side. An index outside Var.chat becomes -1, shown as "...". An
		 * item equal to the last queued one is dropped, as is anything past LENGTH_PENDING.
		 * Display starts only when the bubble is hidden; otherwise the running fade chain picks it
		 * up.
		 */
		private void showChat(int item,boolean left) {
			int j=0;
			if(left)j=0;else  j=1;
			
			if(item<0||item>=Var.chat.length)item=-1;
			if(pending_chat_top[j]>0&&pending_chat[j][pending_chat_top[j]-1]==item)
			{// ignore a repeated message
				
			}else{
				if(pending_chat_top[j]<LENGTH_PENDING){
					if(pending_chat_top[j]<0)pending_chat_top[j]=0;
					pending_chat[j][pending_chat_top[j]++]=item;
					if(!chat_bg[j].isVisible()){
						
						this._showChatX(j);
					}
				}
			}
		}
	
		@Override
		public void setSize(float w,float h){
			// The table recomputes its scale after the layer size changes.
			super.setSize(w, h);
			table.resetScale();
		}
		
		/**
		 * At zero, input locks. Against the robot or with isGooglePlusPlaying this client switches
		 * the player itself and restarts the timer; otherwise the server passes the turn (106).
		 */
		public  void timeCountDown(long dt){
			timeCountingDown-=dt;
				if(timeCountingDown<0){
					timeCountingDown=0;
					setTouchable(false);
					if(ItemManager.is_oppo_robot&&rule instanceof PVP8Ball){
						timeCountingDown = TIME_OUT;
						((PVP8Ball)rule).switchPlayer(table.balls,table.roundstate);
					}
					if(NetManager.isGooglePlusPlaying){
						timeCountingDown = TIME_OUT;
						((PVP8Ball)rule).switchPlayer(table.balls,table.roundstate);
					}
				}
			
			// Ring fill is the elapsed share of the turn; example: 10000 ms left of 25000 gives
			// 60. The active seat's ring and icon are bright, while the other ring is full and
			// dimmed to 0.7.
			float progress=100-timeCountingDown*100f/timeCountingDownTotal;
			if(progress>100)progress=100;
			if(progress<0)progress=0;
			if (table.roundstate.currentPlayer == 0) {	//player 0
				progress_left.setProgress(progress);   
				progress_right.setProgress(100);  
				player_icon_left.setColor(1,1,1,1f);
				player_icon_right.setColor(color_dark,color_dark,color_dark,1f);
				player_bg_left.setColor(1,1,1,1f);
				player_bg_right.setColor(color_dark,color_dark,color_dark,1f);
			} else {
				progress_right.setProgress(progress);  
				progress_left.setProgress(100);  
				player_icon_right.setColor(1,1,1,1f);
				player_icon_left.setColor(color_dark,color_dark,color_dark,1f);
				player_bg_right.setColor(1,1,1,1f);
				player_bg_left.setColor(color_dark,color_dark,color_dark,1f);
			}
		}
	
	/**
	 * Parses each reply by api code. 103 opponent action, 104 opponent left, 105 match result, 106
	 * turn exchange, 109 camp and positions, 110 receipt for our shot, 118 opponent chat. Replies
	 * with error status are logged and not applied.
	 */
	@Override
	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response)
			throws Exception {
		
		switch(response.api){
		case 103:
			handlePVPResponse(PoolProto.CCPVPResponse.parseFrom(response.content));
			break;
		case 104:
			handleLeaveRoomResponse(PoolProto.CCLeaveRoomResponse.parseFrom(response.content));
			break;
		case 105:{
			PoolProto.CCWinResponse msg=PoolProto.CCWinResponse.parseFrom(response.content);
			PoolProto.CCStatus status=msg.getStatus();
			if(status.getStatus()!=Var.STATUS_ERROR){
				// Rewards and player info are stored before the scene check, so they apply even if
				// the game scene is gone.
				ItemManager.getInstance().setReward(msg.getRewardCoin(),msg.getRewardExp());
				ItemManager.getInstance().updatePlayerInfo(5, msg.getPlayer(),-1);
				int state=table.roundstate.state;
				log("socketCallBack","win response received!  current table:"+state);
				
				if(main.getCurrentSceneId()==Var.SCENE_GAME){
					//not aiming or free putting: only record the winner for now
					if(state!=3&&state!=1){
						((PVP8Ball)rule).winner=msg.getIsWin()?0:1;
						break;
					}
					PVP8Ball rule=(PVP8Ball)this.rule;
					table.roundstate.currentPlayer=msg.getIsWin()?0:1;
					rule.setWin(table.roundstate);
				}
			}
			break;
		}
		// Any turn exchange clears the pending shot. Against the robot, or outside PVP, the turn
		// itself is ignored.
		case 106:{
			last_shoot_request_id=-1;
			image_connection_is_slow.setVisible(false);
			time_shoot_response=0;
			PoolProto.CCExchangeTurnResponse _res =PoolProto.CCExchangeTurnResponse.parseFrom(response.content);
			PoolProto.CCStatus status=_res.getStatus();
			int xstatus=status.getStatus();
			log("socketCallBack","game scene exchange turn: "+xstatus+"  "+ItemManager.is_oppo_robot);
			if(xstatus==Var.STATUS_ERROR){
				log("socketCallBack","===GameScene exchangeturn error reason:"+status.getErrorReason());
			}else{
				if(!ItemManager.is_oppo_robot&&rule.isPVPMode()){
					boolean isMyTurn=_res.getIsTurn();
					log("socketCallBack","socket call back : exchange turn "+table.roundstate.state+"  "+isMyTurn);
					// While balls move (state 2) the turn, camp and positions are stored for
					// roundOverAndMyTurn; otherwise they apply at once and clear any deferred
					// turn.
					if(table.roundstate.state!=2){
						try{
							int cp = _res.getData().getCamp();
							if(cp== 2||cp==3)
								((PVP8Ball.GameRoundState)table.roundstate).campstate=cp;
						}catch(Exception e){
							e.printStackTrace();
						}
						setTurn(isMyTurn?0:1);
						timeCountingDown = TIME_OUT;
						aimStrength=0;
						setTouchable(true);
						if(_res.hasData()){
							table.setBallPos(_res.getData().getBallPosList());
							calcAimTarget();
						}
						turn=-1;
						ballPos=null;
					}else{//balls are still moving: apply the turn when the round is over
						turn=isMyTurn?0:1;
						if(_res.hasData()){
							camp = _res.getData().getCamp();
							ballPos=_res.getData().getBallPosList();
						}else{
							camp=0;
							ballPos=null;
						}
					}
					log("socketCallBack","==========who's turn: "+turn);
				}
			}
			break;
		}
		case 109:{
			PoolProto.CCPVPResponse _res=PoolProto.CCPVPResponse.parseFrom(response.content);
			PoolProto.CCStatus status=_res.getStatus();
			if(status.getStatus()==Var.STATUS_ERROR){
				log("socketCallBack","===GameScene camp response error reason:"+status.getErrorReason());
			}else{				
				if(_res.hasData()){
					List<PoolProto.CCBall> ballPos= _res.getData().getBallPosList();
					if(ballPos!=null&&ballPos.size()>0)
						table.setBallPos(ballPos);
					int cp=_res.getData().getCamp();
					log("socketCallBack","========camp response : "+cp);
					// Any camp other than 2 or 3 resets the round state's campstate to 1.
					if(cp==2||cp==3){
						try{
							((PVP8Ball.GameRoundState)table.roundstate).campstate=cp;
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						((PVP8Ball.GameRoundState)table.roundstate).campstate=1; 
					}
				}			
			}
			break;
		}
		case 110:{
			PoolProto.CCShootResponse _res=PoolProto.CCShootResponse.parseFrom(response.content);
			PoolProto.CCStatus status=_res.getStatus();
			int xstatus=status.getStatus();
			log("socketCallBack","============shoot_response "+xstatus+"  "+last_shoot_request_id);
			if(xstatus==Var.STATUS_ERROR){
				log("socketCallBack","===GameScene exchangeturn error reason:"+status.getErrorReason());
			}else{
				long transaction_id=_res.getTransactionId();
				boolean is_accept=_res.getIsAccept();
				log("socketCallBack","============shoot_response "+is_accept+"  "+transaction_id);
				// Only the receipt for our latest shot counts; a refused shot leaves input locked,
				// an accepted one reopens it if it is still our turn and balls are not moving.
				if(transaction_id==last_shoot_request_id){  
					log("socketCallBack","shoot responsed"+table.roundstate.currentPlayer+"  "+table.roundstate.state);
					last_shoot_request_id=-1;
					image_connection_is_slow.setVisible(false);
					time_shoot_response=0;
					if(!is_accept){
						main.showToast(Var.TOAST_SHOOT_NOT_ACCEPTED,null);
						setTouchable(false);
						break;
					}
					if(table.roundstate.currentPlayer==0&&table.roundstate.state!=2){
						this.setTouchable(true);
						showStrengthBar(true);	
					}
				}				
			}			
			break;
		}
		case 118:{
			PoolProto.CCUpdatePlayerResponse msg=PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			PoolProto.CCStatus status=msg.getStatus();
			if(status.getStatus()==Var.STATUS_ERROR){
				String err=status.getErrorReason();
				log("socketCallBack","chat reponse error:"+err);
				// A player-id error from the server is passed to connectFailed, with any failure
				// there caught.
				if(err!=null&&err.equals(Var.ERR_PLAYER_PID_NOT_EXIST))
					try{Main.app.connectFailed();}catch(Exception ex){ex.printStackTrace();}
			}else{
				showChat(msg.getType(),false);
			}					
			break;
		}
		}
		
	}
	
	/**
	 * Closes the spin overlay even when paused, then returns if paused. Level mode may replace the
	 * angle with the lucky one. A local PVP shot sends the angle, plays the shot and sends it with
	 * a transaction id; input locks while the id is valid. A second shot is ignored while one is
	 * unconfirmed. Other shots play locally and clear the pending id.
	 */
	public void shoot(boolean receiveFromNetwork){
		ZmlMainRedSdk.LevelInfo.oneUseCue();
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);
		if(paused)return;
		timeCountingDown = TIME_OUT;
		if(mode == MODE_LEVEL&&should!=-1&&(ZGABTestUtils.GameConfig.useHighLucky()|| ZGABTestUtils.GameConfig.useLowLucky())){
			aimAngle=should;
		}
		
		if(receiveFromNetwork == false && rule.isPVPMode()){
			NetManager.getInstance().pvp(Var.TYPE_ADJUST_ANGLE, -1, 0, 0,0, aimAngle, null);
			if(last_shoot_request_id==-1){
				table.click(aimStrength, aimPx, aimPy, aimAngle);	
				last_shoot_request_id=NetManager.getInstance().shoot(-1,aimPx, aimPy, aimStrength, aimAngle,table.balls );
				if(last_shoot_request_id!=-1)
					this.setTouchable(false);
				aimStrength = 0;
				aimPx = 0;
				aimPy = 0;
			}	
		}else{
			log("shoot","as = "+aimStrength+", aa = "+aimAngle);
			table.click(aimStrength, aimPx, aimPy, aimAngle);	
			last_shoot_request_id=-1;
			aimStrength = 0;
			aimPx = 0;
			aimPy = 0;
		}
	}


	/**
	 * Sets the current player and gives input, strength bar and cue to seat 0 or the opponent. In
	 * PVP a toast reads "Your turn" or "<name>'s turn". changeStick needs a PVP8Ball rule.
	 */
	@Override
	public void setTurn(int turn) {		
		this.rule.setCurrentPlayer(table.roundstate, turn);
		setTouchable(turn==0);	
		showStrengthBar(turn==0);
		changeStick(turn);
		timeCountingDown = TIME_OUT;
		aimStrength=0;
		if(rule.isPVPMode())
		{	
			
			final String s=turn==0?"Your":ItemManager.getInstance().getOppoUserName()+"'s";
			Main.app.runOnUiThread(new SetTurnUIThreadRunnable(s));
		}
	}

	/**
	 * The bar switches at once while its background fades over 0.3 s; clearing actions first stops
	 * repeated calls from stacking fades.
	 */
	public void showStrengthBar(boolean visible){
		strengthBarBg.clearActions();
		strengthbar.setVisible(visible);
		if(visible){
			strengthBarBg.action(FadeIn.$(timeFadeIn));
		}else{
			strengthBarBg.action(FadeOut.$(timeFadeOut));
		}
	}


	private class SetTurnUIThreadRunnable  implements Runnable {

		private String name;
		private SetTurnUIThreadRunnable(String name){
			this.name=name;
		}
		@Override
		public void run() {
			Toast.makeText(Main.app, name+" turn", Toast.LENGTH_SHORT).show();
		}

	}
	
	public float getAimPx() {
		return aimPx;
	}


	public float getAimPy() {
		return aimPy;
	}


	public void setAimPx(float aimPx) {
		this.aimPx = aimPx;
	}


	public void setAimPy(float aimPy) {
		this.aimPy = aimPy;
	}

	public float getdAngle() {
		return dAngle;
	}


	public void setdAngle(float dAngle) {
		this.dAngle = dAngle;
	}

	public ImageSprite getSprite_hand() {
		return sprite_hand;
	}

	public ImageSprite getSprite_guide_eff_novice_big_circle() {
		return sprite_guide_eff_novice_big_circle;
	}


	public LittleAdjustGuide getLittleAdjustGuide() {
		return littleAdjustGuide;
	}
	


	public StickGuide getStickGuide() {
		return stickGuide;
	}


	public SimpleContainer getEffect_container() {
		return effect_container;
	}
	public SimpleContainer getCombo_effect_container() {
		return combo_effect_container;
	}
	public AimLine getGuideAimLine() {
		return guideAimLine;
	}


	public ImageSprite[] getPouler() {
		return pouler;
	}


	public ImageSprite getPoulerbg() {
		return poulerbg;
	}


	public ImageSprite getSprite_guide_finger_arrow() {
		return sprite_guide_finger_arrow;
	}
	/**
	 * -1 hides the level badge; any other number shows it as text.
	 */
	public void setLevelNum(int arcadeLevelNum){
		if(arcadeLevelNum==-1){
			this.pic_level_bg.setVisible(false);
			this.level_text.setVisible(false);
		}else{
			this.pic_level_bg.setVisible(true);
			this.level_text.setVisible(true);
			level_text.setText(""+arcadeLevelNum);
		}
	}
	

	/**
	 * Fine-adjust state: animation cycle count, time and layer alphas for the hint, plus
	 * hold-sound counters reset by the handler's touch end and showGameEnd.
	 */
	public class LittleAdjust{
		public  boolean is_little_adjust_touching=false;
		public  boolean is_need_play_little_adjust_anim=false;
		public  int animNum=0;//number of animation cycles played
		public  long  animTime=0;//milliseconds
		public  float  glow_alpha=0;
		public  float  frame_01_alpha=0;
		public  float  frame_02_alpha=0;
		public  float  frame_03_alpha=0;
		public  float  btn_panel_alpha=0.2f;
		
		public  int  playSoundNum=0;
	    public  int  playSoundTime=0;
	    public int  lastPlaySoundTime=-250;
		
	 }
	

	private class AdjustHandler implements Motionable{
		private GameScene gameScene;
		public  AdjustHandler(GameScene gameScene){
			this.gameScene=gameScene;
		}
		@Override
		public void onMotionBegin(int ii, float x, float y) {
			
		}

		@Override
		public void onMotionOver(int ii, float x, float y) {
			
		}

		@Override
		public void onMotionCancel(int ii) {	
		}
	

		/**
		 * Steps the aim by dAngle on every move and grows the step by 10% while its size is under
		 * 0.1; in the stick tutorial an angle of exactly 345 freezes it.
		 */
		@Override
		public void onMotionMove(int ii, float x, float y) {
			if(!gameScene.isTouchable()) return;
			if(gameScene.rule instanceof TutorialRule){
				if(gameScene.getAimAngle()==345)return;
			}
			gameScene.setAimAngle( gameScene.getAimAngle()+gameScene.getdAngle());
			
            if(gameScene.getdAngle()>-0.1&&gameScene.getdAngle()<0.1){
                gameScene.setdAngle((float) (gameScene.getdAngle()*1.1));
            }
		}
	
		

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}
		
	}

	///////////////////////inner classes////////////////////////
private class LittleAdjustHandler implements Motionable{
		private GameScene gameScene;
		public  LittleAdjustHandler(GameScene gameScene){
			this.gameScene=gameScene;
		}
		@Override
		public void onMotionBegin(int ii, float x, float y) {
			littleAdjust.is_little_adjust_touching=true;
            if(dAngle<0){
            	btAimHighlightLeft.setVisible(true);
            }else{
            	btAimHighlightRight.setVisible(true);
            }
		}

		@Override
		public void onMotionOver(int ii, float x, float y) {
			btAimHighlightLeft.setVisible(false);
       	 	btAimHighlightRight.setVisible(false);
			littleAdjust.is_little_adjust_touching=false;
			littleAdjust.playSoundNum=0;
			littleAdjust.playSoundTime=0;
			littleAdjust.lastPlaySoundTime=-250;		
		}
		@Override
		public void onMotionCancel(int ii) {
			
		}
		@Override
		public void onMotionMove(int ii, float x, float y) {
			if(!gameScene.isTouchable())return;	
			// The rule may consume the move, which happens before the aim changes.
			if(rule.onLittleAdjustMotionMoved(gameScene, x, y))return;	
			gameScene.setAimAngle( gameScene.getAimAngle()+gameScene.getdAngle());
            //accelerate while held
            if(gameScene.getdAngle()>-0.1&&gameScene.getdAngle()<0.1){
                gameScene.setdAngle((float) (gameScene.getdAngle()*1.1));
            }
		}
	
		@Override
		public boolean isInside(float x, float y) {
			return false;
		}		
	}
	
       


private class FreeBallMotionHandler implements Motionable{
	
	private GameScene gameScene;
	public  FreeBallMotionHandler(GameScene gameScene){
		this.gameScene=gameScene;
	}
	@Override
	public void onMotionBegin(int ii, float x, float y) {
	}

	/**
	 * Places the ball only if the touch never left the ball, input is open and the rule accepts
	 * the spot; PVP then sends the positions. The confirm flag is always cleared.
	 */
	@Override
	public void onMotionOver(int ii, float x, float y) {
		if (freeballconfirming&&isTouchable() && rule.canPut(table.balls, freeballtarget.id, freeballtarget.x, freeballtarget.y)){   
            table.putFreeball();
            if (rule.isPVPMode()){            
        		NetManager.getInstance().pvp(Var.TYPE_ADJUST_FREEBALL_PUT, -1, 0, 0,0, 0, table.balls);       	
            }   
        }    
        freeballconfirming = false;
	}

	@Override
	public void onMotionCancel(int ii) {
		
	}
	@Override
	public boolean isInside(float x, float y) {
		return false;
	}  
	@Override
	public void onMotionMove(int ii, float x, float y) {
		if(!isTouchable())return;
		
		PoolBall ball = freeballtarget;
        float ballr = ball.scale * table.scalex;
        float dx = x - (table.x + ball.x * table.scalex);
        float dy = y - (table.y + ball.y * table.scaley);
        // Near the finger, within 2.5 radii, the ball stops and the step resets; l below is
        // therefore never zero when the radius is positive.
        if (dx * dx + dy * dy < ballr * ballr*6.25f)
        {
            dv = 5;
            return;
        }
        //move the ball towards the finger, accelerating up to 20 per move
        freeballconfirming = false;
        // Direction is worked out in table units, so the step dv is in table units too.
        dx = (x - table.x) / table.scalex - ball.x;
        dy = (y - table.y) / table.scaley - ball.y;
        float l=MathUtil.sqrt(dx*dx+dy*dy);
        dx=dx/l;
        dy=dy/l;
        
        ball.x += dv * dx;
        ball.y += dv * dy;
        
        // The rule gets the moved ball to enforce its placement area.
        rule.checkFreeballArea(table.roundstate,ball);
        
        if (dv<20)
        {
            dv = (float) (dv* 1.1);
        }
        // Shadow and highlight come from the table's pools on first drag and follow the ball
        // after.
        if (ball.shadow == null)
        {
            ball.shadow = table.shadows.alloc();
            ball.shadow.radiusy=ball.shadow.radiusx=ball.scale*1.25f;
        }
        if (ball.highlight == null)
        {
            ball.highlight = table.highlights.alloc();
            ball.highlight.radiusy=ball.highlight.radiusx=ball.scale;
            ball.highlight.alpha=0.8f;
        }
        ball.shadow.x = ball.x + ball.scale * 0.2f;
        ball.shadow.y = ball.y + ball.scale * 0.25f;
        ball.highlight.x = ball.x;
        ball.highlight.y = ball.y;
        // In PVP every move event sends the ball positions, with no throttle.
        if (rule.isPVPMode())
        {     	
        	
        	NetManager.getInstance().pvp(Var.TYPE_ADJUST_FREEBALL, -1, 0, 0,0,  0, table.balls);
        }
}

}

private class ButtonBackToLayerUIThreadRunnable implements Runnable {
	
	private GameScene gameScene;
	public ButtonBackToLayerUIThreadRunnable(GameScene gameScene){
		this.gameScene=gameScene;
	}

	@Override
	public void run() {
		this.gameScene.showConfirmDialog();
		
		
	}

}

/**
 * Popup that lives dur_time ms: 800 by default, 3000 for type 2 and 600 for others. In its last
 * 500 ms it rises 1 or 1.5 pixels per tick. Under 100 ms it loses 0.02 alpha per tick and removes
 * itself below zero. Its label and icon follow it.
 */
private final class RewardSprite extends ImageSprite{
	private long dur_time=800;
	private int type=0;
	private TextSprite count;
	private ImageSprite pre_count;
	private float x_offset;
	private float y_offset;
	private float xx;
	private float yy;

	public RewardSprite(TextureRegion texture,TextSprite count,float x_offset,float y_offset,ImageSprite pre_count,float xx,float yy){
		super(texture);
		this.count=count;
		this.pre_count=pre_count;
		this.x_offset=x_offset;
		this.y_offset=y_offset;
		this.xx=xx;
		this.yy=yy;
	}

	public void setType(int type){
		this.type=type;
		if(type==0){
			dur_time=800;
		}else if(type==2){
			dur_time=3000;
		}else{
			dur_time=600;
		}
	}

	@Override
	public void tick(long timeSpan){
		dur_time-=timeSpan;
		//fade out and remove at the end of its life
		if(dur_time<100){
			alpha-=0.02f;
			if(alpha<0){
				GameScene.this.reward_container.removeChild(this);
				return;
			}
		}
		//float up during the last half second
		if(dur_time<500){
			if(type==0){
				setY(y-1);
			}else{
				setY(y-1.5f);
			}
		}
	}

	@Override
	public void commit(Engine engine,RenderQueueManager rqm){
		// Attached label and icon are placed at their offsets and given this sprite's alpha each
		// commit, so they move and fade with it.
		super.commit(engine,rqm);
		if(count!=null){
			count.x=x+x_offset;
			count.y=y+y_offset;
			count.alpha=alpha;
			count.commit(engine,rqm);
		}
		if(pre_count!=null){
			pre_count.setPosition(x+xx,y+yy);
			pre_count.setAlpha(alpha);
			pre_count.commit(engine,rqm);
		}
	}
}

/**
 * Twelve named points, a left and right one for each of six holds.
 */
public class HoldPosition{
	public Map position=new HashMap();
	HoldPosition(){
		position.put("hold0left", new Point(-100, -605));
		position.put("hold0right", new Point(100, -605));
		position.put("hold1left", new Point(-1225, -490));
		position.put("hold1right", new Point(-1120, -605));
		position.put("hold2left", new Point(1120, -605));
		position.put("hold2right", new Point(1217, -500));
		position.put("hold3left", new Point(-100, 625));
		position.put("hold3right", new Point(100, 625));
		position.put("hold4left", new Point(-1225, 520));
		position.put("hold4right", new Point(-1120, 625));
		position.put("hold5left", new Point(1120, 625));
		position.put("hold5right", new Point(1217, 520));
	}
}

/**
 * Progress flags for the two-ball spin tutorial, with hand and circle positions for each step.
 */
public static class PBallGuideState{
	
	public boolean isBallTouched=false;
	public boolean isLittleAdjustFinished=false;
	public boolean isUsingStrengthBar=false;
	public boolean isBall_1_Finished=false;
	public boolean	ball2_isBallTouched=false;           
	public boolean	ball2_isLittleAdjustFinished=false; 
	public boolean 	ball2_isUsingStrengthBar=false;  
	public final static float BALL_TOUCH_AREA_SIZE=40;
	private float handScale=1f;
	private float handScaleAccel=0f;
	private float bigCircleScale=1.3f;
	private float bigCircleScaleAccel=0f;
	private boolean isWaitingForHandScale=false;     //wait for hand goes back, then change handscale
	private final static float ANGLE_HAND_1  =  90;
	private final static float ANGLE_HAND_2  =  90;
	private final static float[] POS_BALL_1_HAND={265f,-60};
	private final static float[] POS_BALL_1_BIG_CIRCLE={224f,-101};
	private final static float[] POS_LITTLE_ADJUST_RIGHT_HAND={185,165};
	private final static float[] POS_LITTLE_ADJUST_RIGHT_BIG_CIRCLE={145,215};
	private final static float[] POS_BALL_2_HAND={-207f,175};
	private final static float[] POS_BALL_2_BIG_CIRCLE={-257f,126};
	private final static float[] POS_LITTLE_ADJUST_LEFT_HAND={-153,162};
	private final static float[] POS_LITTLE_ADJUST_LEFT_BIG_CIRCLE={-192,216};
	
	public final static float[] GL_POS_BALL_1={500,-90};
	public final static float[] GL_POS_BALL_2={-355,120};
}

}
