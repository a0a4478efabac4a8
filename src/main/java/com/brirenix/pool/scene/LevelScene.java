/*
 * Builds the level-select screen as horizontal pages of 15 level buttons each, and marks each
 * button with stars, a lock or a current-level highlight from saved scores. Scores are kept per
 * table (30 levels each) both in a matrix and in SharedPreferences. Each score is packed as
 * star*100000000 + points, with -1 meaning unplayed. initTable loads the scores once, and
 * initLevelPanel then rebuilds the selector through initLevelSelector and sets each button's
 * state. Clicks are routed by id: page arrows scroll, back returns to the menu, and ids of 100 and
 * above start an arcade game.
 */
package com.brirenix.pool.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.LevelButton;
import com.brirenix.pool.sprite.TileTextureFont;
import com.brirenix.pool.zgutils.ZGDataUtils;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class LevelScene extends Layer implements ScrollHContainer.PageIndexChangeListener,
        ButtonSprite.Handler {
    /**
     * Seven tables of 30 levels give 14 pages of 15, which matches the 14-page cap and the
     * 14-entry position array below.
     */
    public static final int MAX_TABLE = 7;

    private static final String FILE_NAME = "LEVEL_DATA";
    public static final int BUTTON_BACK = 2;
    private static final int BUTTON_PAGE_PRE = 0;
    private static final int BUTTON_PAGE_NEXT = 1;
    private Main main;
    private ButtonSprite button_back;
    private ButtonSprite button_pre;
    private ButtonSprite button_next;
    TextureRegion select_lock;
    TextureRegion select_bg;
    TextureRegion select_bg_gray;
    TextureRegion star_b;
    TextureRegion select_eff;
    private ScrollHContainer level_selector;
    /**
     * Cached packed scores indexed [table][level], where level is 0-based; loadPreference fills it
     * with -1 where nothing is saved.
     */
    private int[][] score = new int[MAX_TABLE][30];
    private boolean score_loaded = false;

    public LevelScene(Main main) {
        super(30);
        this.main = main;
        addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));
        TextureAtlas texture_atlas_menu = PoolHelper.loadTextureAtlas("menu_button.pack");
        button_pre = Utils.bt(texture_atlas_menu.findRegion("btpre"), 0, 1.2f, 1.3f, 3.0f, this);
        button_pre.id = BUTTON_PAGE_PRE;
        button_pre.setPosition(-355.0f, 30.0f);
        button_next = Utils.bt(texture_atlas_menu.findRegion("btnext"), 0, 1.2f, 1.3f, 3.0f, this);
        button_next.id = BUTTON_PAGE_NEXT;
        button_next.setPosition(355.0f, 30.0f);
        select_lock = texture_atlas_menu.findRegion("select_lock");
        select_bg = texture_atlas_menu.findRegion("select_bg");
        select_bg_gray = texture_atlas_menu.findRegion("select_bg_ gray");
        star_b = texture_atlas_menu.findRegion("star_b");
        select_eff = texture_atlas_menu.findRegion("select_eff");
        TileTextureFont smallTextFont = new TileTextureFont(
                PoolHelper.loadTexture(R.drawable.font_small_letter), 22, 32, 1, 12,
                "0123456789-/");
        float offset_x[] = {-137, -160};
        float offset_y[] = {-99, -77};
        level_selector = new ScrollHContainer(238);
        level_selector.setPageIndexChangeListener(this);
        addChild(level_selector);
        addChild(button_pre);
        addChild(button_next);
        button_back = new ButtonSprite(
                texture_atlas_menu.findRegion("button_back"));
        button_back.id = BUTTON_BACK;
        button_back.handler = this;
        button_back.setPosition(-352, -202);
        button_back.captureScale = 2.0f;
        addChild(button_back);
    }

    /**
     * Keys are "SCORE_" + table*100 + level; for example, table 2, level 5 is stored as
     * "SCORE_205".
     */
    public void loadPreference() {
        SharedPreferences pre = main.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        for (int i = 0; i < MAX_TABLE; i++) {
            for (int j = 0; j < 30; j++) {
                int level = i * 100 + j;
                int value = pre.getInt("SCORE_" + level, -1);
                score[i][j] = value;
            }
        }
        score_loaded = true;
    }

    /**
     * Packing the stars into the high part means more stars always beat more points. For example,
     * 3 stars and 4520 points give 300004520. A packed value that is not higher than the stored
     * one is ignored. Any exception is printed and swallowed.
     */
    public void saveScore(int table, int level, int score, int star) {
        score = score + 100000000 * star;
        try {
            if (score <= this.score[table][level]) {
                return;
            }
            this.score[table][level] = score;
            SharedPreferences pre = main.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            int array_level = table * 100 + level;
            SharedPreferences.Editor editor = pre.edit();
            editor.putInt("SCORE_" + array_level, score).commit();
            // The global index of the following level becomes the last shown level if it is
            // further ahead; for example, table 1, level 4 gives 35.
            if (table*30+level+1 > ZGDataUtils.LevelData.getLastShowLevel()){
                ZGDataUtils.LevelData.setLastShowLevel(table*30+level+1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads scores from preferences only on the first call; later calls reuse the cached matrix,
     * which saveScore keeps current.
     */
    public void initTable() {
        if (!score_loaded) {
            loadPreference();
        }
    }

    /**
     * Shows one page past the page holding the last shown level, up to 14 pages. For example, a
     * last shown level of 20 gives 20/15+2 = 3 pages, because it is always at least 2. Played
     * levels are unlocked with their stars. Among unplayed levels, only the one at index passNum
     * is unlocked and marked as the last level.
     */
    public void initLevelPanel(int levelType) {
        int passNum = ZGDataUtils.LevelData.getLastShowLevel();
        int showType = passNum / 15 + 2;
        if (showType > 14){
            showType = 14;
        }
        initLevelSelector(showType);
        int bg_flag = 0;
        for (int i = 0; i < showType * 15; i++) {
            // Each page adds a background and a label before its 15 buttons, so button i sits at
            // child i + 2*(page+1). For example, i=15 is child 19, after page 0's 17 children and
            // page 1's background and label.
            if (i%15 == 0) bg_flag += 2;
            LevelButton levelButton = (LevelButton) level_selector.getChild(i + bg_flag);
            if (score[i / 30][i % 30] != -1) {
                levelButton.setStarCount(score[i / 30][i % 30] / 100000000);
                levelButton.setUnlock(true);
                levelButton.setIsLastLevel(false);
            } else {
                levelButton.setStarCount(0);
                if (i != passNum) {
                    levelButton.setUnlock(false);
                    levelButton.setIsLastLevel(false);
                } else {
                    levelButton.setUnlock(true);
                    levelButton.setIsLastLevel(true);
                }
            }
        }
        level_selector.setMaxPage(showType);
        level_selector.setVisible(true);
        // Opens on the page containing the last shown level; for example, 20/15 gives page 1.
        level_selector.init((ZGDataUtils.LevelData.getLastShowLevel()-1+1)/15);
        Log.d("zmllog","initLevelPanel: ZGDataUtils.LevelData.getLastShowLevel(): "+ZGDataUtils.LevelData.getLastShowLevel());
        level_selector.setPageIndexChangeListener(this);
    }


    @Override
    public void tick(long ts) {
        super.tick(ts);
        if (level_selector.isVisible()) {
            level_selector.tick(ts);
        }
    }

    /**
     * Back behaves like the back button; every key is reported as handled.
     */
    @Override
    public boolean onKeyEvent(int key, KeyEvent ke) {
        if (key == KeyEvent.KEYCODE_BACK) {
            onButtonClick(BUTTON_BACK);
        }
        return true;
    }

    @Override
    public void pageIndexChange(ScrollHContainer shc, int index) {
        if (index == 0) {
            button_pre.setVisible(false);
            button_next.setVisible(true);
        } else if (index == level_selector.getMaxPage() - 1) {
            button_pre.setVisible(true);
            button_next.setVisible(false);
        } else {
            button_pre.setVisible(true);
            button_next.setVisible(true);
        }
    }

    @Override
    public void onButtonClick(int id) {
        if (id == BUTTON_PAGE_NEXT) {
            level_selector.gotoNextPage();
        } else if (id == BUTTON_PAGE_PRE) {
            level_selector.gotoPrePage();
        } else if (id == BUTTON_BACK) {
            if (level_selector.isVisible()) {
                main.gotoScene(Var.SCENE_MENU);
            }
        } else {
            // Level buttons carry 100 plus the global level index. For example, id 147 gives index
            // 47, which is table 1, level 18 (1-based).
            if (id >= 100) {
                main.startGameInArcadeMode((id - 100) / 30, (id - 100) % 30 + 1);
            }
        }
    }

    public int getTableIndex() {
        // Each table spans two pages of 15 levels.
        return level_selector.getPageIndex() / 2;
    }

    @Override
    public boolean onTouchDown(int motionId) {
        MotionService.MotionPoint p = MotionService.getPoint(motionId);
        float x = p.x - hwidth;
        float y = p.y - hheight;
        if (button_pre.isVisible() && button_pre.isInside(x, y)) {
            MotionService.startMotion(motionId, button_pre, hwidth, hheight);
        } else if (button_next.isVisible() && button_next.isInside(x, y)) {
            MotionService.startMotion(motionId, button_next, hwidth, hheight);
        } else if (button_back.isVisible() && button_back.isInside(x, y)) {
            MotionService.startMotion(motionId, button_back, hwidth, hheight);
        } else {
            if (level_selector.isVisible()
                    && level_selector.isInside(x, y)) {
                MotionService.startMotion(motionId, level_selector, hwidth,
                        hheight);
            }
        }
        return true;
    }

    /**
     * Clears and rebuilds all pages. Each page is 800 units wide with its resting scroll position
     * at page*800, and the bounds leave half a page beyond each end.
     */
    public void initLevelSelector(int showType) {
        Texture bg_level = PoolHelper.loadTexture(R.drawable.bg_select);
        TileTextureFont smallTextFont = new TileTextureFont(
                PoolHelper.loadTexture(R.drawable.font_small_letter), 22, 32, 1, 12,
                "0123456789-/");
        ImageSprite level_selector_back;
        IntegerSprite level_text;
        level_selector.clear();

        float[] ScrollIdealPos = new float[14];
        for (int i = 0; i < showType; i++) {
            ScrollIdealPos[i] = i * 800;
        }
        level_selector.setBound(-400, -240, showType * 800 + 400,
                240);
        level_selector.setIdealPos(ScrollIdealPos);
        TileTextureFont level_text_font = new TileTextureFont(
                PoolHelper.loadTexture(R.drawable.font_big_letter), 14, 22, 1, 11,
                "0123456789-");
        float level_offset_x[] = new float[]{-23, 0, 23, 0};
        float level_offset_y[] = new float[]{24, 28, 24, -12};
        float level_start_rotate[] = new float[]{-20, 0, 20};
        LevelButton levelButton;
        for (int i = 0; i < showType; i++) {
            level_selector_back = new ImageSprite(bg_level);
            level_selector_back.setPosition(i * 800, 23);
            level_text = new IntegerSprite("", smallTextFont, 7);
            level_text.setText((i * 15 + 1) + "-" + (i * 15 + 15));
            level_text.anchor = 5;
            level_text.scalex = 0.55f;
            level_text.scaley = 0.55f;
            level_text.setPosition(i * 800, -108);
            level_selector.addChild(level_selector_back);
            level_selector.addChild(level_text);
            for (int j = 0; j < 15; j++) {
                levelButton = new LevelButton(select_bg, select_bg_gray,
                        star_b, select_lock, select_eff, level_offset_x,
                        level_offset_y, level_text_font, level_start_rotate);
                // Lays the buttons out on a 5-by-3 grid. For example, j=7 is column 2, row 1, at x
                // = 2*98-197 = -1 plus the page offset, and y = 95-65 = 30.
                levelButton.setPosition(j % 5 * 98 - 197 + i * 800, j / 5 * 95 - 65);
                levelButton.captureScale = 1.2f;
                levelButton.insideAlpha = 1.2f;
                // The id keeps the 0-based global index used by onButtonClick, while setLevel gets
                // the 1-based level number.
                levelButton.id = 100 + j + i * 15;
                levelButton.setLevel(j + 1 + i * 15);
                levelButton.handler = this;
                level_selector.addChild(levelButton);
            }
        }
    }
}
