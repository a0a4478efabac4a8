/*
 * Builds the lobby where the player picks one of three contests, and keeps its coin counter,
 * free-bonus button and player badge up to date. The constructor creates and adds every sprite
 * once, then registers the scene with ItemManager as a change listener. show() places the
 * edge-anchored sprites from hwidth/hheight and enables or disables the stage and profile buttons
 * by network access. onButtonClick routes stage buttons to a coin check before switching to the
 * matching scene. tick animates the coin text toward target_coin and refreshes the bonus
 * countdown, while addCoin, addExp, setUserName and setIconIndex push in new values.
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
import com.privalor.basket.Layer;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.ColorAction;
import com.zentelio.actions.Sequence;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

import java.util.HashMap;
import java.util.Map;

//lobby
public class StageScene extends Layer implements ButtonSprite.Handler,
        ItemManager.ChangeListener {

    /**
     * Stage buttons get ids BT_STAGE_BASE + index (100 to 102), so onButtonClick can split them
     * from the fixed ids with a single >= test.
     */
    private static final int BT_STAGE_BASE = 100;

    /**
     * Fixed ids must stay below BT_STAGE_BASE, or onButtonClick would treat them as stage buttons.
     */
    private static final int BT_ID_BACK = 1;
    private static final int BT_ID_COIN = 2;
    private static final int BT_ID_SHOP = 3;
    private static final int BT_ID_PROFILE = 4;
    private static final int BT_ID_FREE_COIN = 5;

    private ButtonSprite button_back;
    private ButtonSprite button_coin;
    private ButtonSprite button_shop;
    private ButtonSprite button_free_coin;

    private BitmapFontSprite text_coin;
    private BitmapFontSprite text_free_coin;
    private ButtonSprite button_profile;

    /**
     * Index i of each array is one stage: region "bts"+i, id 100+i, x position 230*i-230.
     */
    private ButtonSprite[] buttons = new ButtonSprite[3];
    private BitmapFontSprite[] text_prize = new BitmapFontSprite[3];
    private BitmapFontSprite[] text_fee = new BitmapFontSprite[3];

    private ImageSprite player_head;
    private ImageSprite player_level_bg;
    private ProgressSprite player_level_progress;
    private BitmapFontSprite player_name;
    private BitmapFontSprite player_level;

    public StageScene() {
        super(30);
        ImageSprite sprite;
        sprite = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
        addChild(sprite);

        TextureAtlas tex = PoolHelper.loadTextureAtlas("matching.pack");
        sprite = new ImageSprite(tex.findRegion("ttstage"));
        sprite.setPosition(0, -130);
        addChild(sprite);

        button_back = Utils.bt(tex.findRegion("btback"), BT_ID_BACK, 0.66F, 1.4F, 2.0F,
                this);
        button_back.setPosition(-325, 206);
        addChild(button_back);

        button_coin = Utils.bt(tex.findRegion("btcoin"), 0, 1, 1.2F, 1.2F,
                this);
        // The id is assigned here because bt was given 0; onButtonClick switches on this field.
        button_coin.id = BT_ID_COIN;
        addChild(button_coin);

        button_shop = Utils.bt(tex.findRegion("btshop"), 0, 1, 1.2F, 1.2F,
                this);
        button_shop.id = BT_ID_SHOP;
        addChild(button_shop);

        button_free_coin = Utils.bt(tex.findRegion("btcollect"), 0, 1.4F, 1.1F, 1.2F, this);
        button_free_coin.setTouchable(true, 1.2F);
        button_free_coin.id = BT_ID_FREE_COIN;
        addChild(button_free_coin);

        float zz = 16;
        // Lays the three stage buttons out 230 apart around x=0: i=0 gives -230, i=1 gives 0, i=2
        // gives 230, all at y=zz (16).
        for (int i = 0; i < 3; i++) {
            buttons[i] = Utils.bt(tex.findRegion("bts" + i), 0, 1.4F, 1F, 1.0F, this);
            buttons[i].setPosition(230 * i - 230, zz);
            buttons[i].id = BT_STAGE_BASE + i;
            addChild(buttons[i]);
        }

        BitmapFont xx = PoolHelper.loadBitmapFont("mistral22.fnt",
                tex.findRegion("mistral22"));
        for (int i = 0; i < 3; i++) {
            text_prize[i] = new BitmapFontSprite(xx);
            text_prize[i].anchor = 5;
            text_prize[i].setPosition(230 * i - 230, 5 + zz);

            text_fee[i] = new BitmapFontSprite(xx);
            text_fee[i].anchor = 5;
            text_fee[i].setPosition(230 * i - 230 + 20, 44 + zz);

            addChild(text_prize[i]);
            addChild(text_fee[i]);
        }

        // These labels are fixed strings, separate from the Var.CHIP_* values that onButtonClick
        // checks, so changing those constants does not change what is shown.
        text_prize[0].setText("180");
        text_prize[1].setText("1800");
        text_prize[2].setText("9000");
        text_fee[0].setText("100");
        text_fee[1].setText("1000");
        text_fee[2].setText("5000");

        BitmapFont font = PoolHelper.loadBitmapFont("mistral22.fnt",
                tex.findRegion("mistral22"));
        text_coin = new BitmapFontSprite(font);
        text_coin.anchor = 5;
        // Shown only until addCoin first sets the real balance.
        text_coin.setText("1234");
        addChild(text_coin);

        BitmapFont fontx = PoolHelper.loadBitmapFont("franklin22.fnt",
                tex.findRegion("franklin22"));
        text_free_coin = new BitmapFontSprite(fontx);
        text_free_coin.anchor = 5;
        text_free_coin.setText("COLLECT");
        addChild(text_free_coin);

        TextureAtlas icons = PoolHelper.loadTextureAtlas("roleicons.pack");
        // The head starts on icon0 at ICON_HEAD_SIZE; setIconIndex swaps the region later and has
        // to resize it again.
        this.player_head = new ImageSprite(icons.findRegion("icon0"));
        player_head.setSize(Var.ICON_HEAD_SIZE, Var.ICON_HEAD_SIZE);

        this.player_level_bg = new ImageSprite(tex.findRegion("star"));

        this.button_profile = Utils.bt(tex.findRegion("btprofile"), 0, 1.4F, 1, 2.0F, this);
        this.button_profile.id = BT_ID_PROFILE;

        this.player_name = new BitmapFontSprite(xx);
        this.player_name.anchor = 5;
        player_name.setText("text_name");

        BitmapFont yy = PoolHelper.loadBitmapFont("mistral14.fnt",
                tex.findRegion("mistral14"));
        this.player_level = new BitmapFontSprite(yy);
        this.player_level.setColor(0, 0, 0, 1.0F);
        this.player_level.anchor = 5;
        player_level.setText("30");

        this.player_level_progress = new ProgressSprite(tex.findRegion("pro"));
        player_level_progress.setProgress(1.0F);
        addChild(player_head);
        addChild(button_profile);
        addChild(player_level_progress);
        addChild(player_level_bg);
        addChild(player_name);
        addChild(player_level);
        // By this point every sprite the listener callbacks touch exists.
        ItemManager.getInstance().registerChangeListener(this);
    }

    @Override
    public void onButtonClick(int id) {
        // Every click is logged as "select_stage" with the raw id as a string, back and shop
        // included, e.g. "1" or "101".
        Map<String, String> map = new HashMap<String, String>();
        map.put("stage", "" + id);
        Main.onEvent("select_stage", map);
        if (id >= BT_STAGE_BASE) {
            String uid = ItemManager.getInstance().getUniqueId();
            // Needs both a connected NetManager and a non-null unique id; otherwise it tries to
            // reconnect, shows a toast, and the lobby stays open.
            if (!NetManager.getInstance().getStatus() || Utils.isNull(uid)) {
                Main.app.connect(true);
                Main.app.showToast(Var.TOAST_NO_NETWORK_ACCESS, null);
            } else {
                // Maps button id to contest type: id 100 gives 1, id 102 gives 3.
                int contest_type = id - BT_STAGE_BASE + 1;
                // entry fee of the selected contest
                int money = 0;
                // If contest_type matches none of the three constants, money stays 0 and the coin
                // check always passes.
                if (contest_type == Var.CONTEST_JUNIOR) {
                    money = Var.CHIP_JUNIOR;
                } else if (contest_type == Var.CONTEST_MEDIUM) {
                    money = Var.CHIP_MEDIUM;
                } else if (contest_type == Var.CONTEST_SENIOR) {
                    money = Var.CHIP_SENIOR;
                }

                // Checks the balance held by ItemManager, not the animated current_coin shown on
                // screen.
                if (ItemManager.getInstance().getCoin() >= money) {
                    NetManager.isGooglePlusPlaying = false;
                    Main.app.flurryLogEvent(contest_type);
                    // The matching-scene state and Main.app.contest_type are set before gotoScene,
                    // so they are already in place when the switch happens.
                    MatchingScene.scene_current = MatchingScene.SCENE_MATCHING;
                    Main.app.contest_type = contest_type;
                    Main.app.hideFeatureGame();
                    Main.app.gotoScene(Var.SCENE_MATCHING);
                } else {
                    Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
                }
            }
        } else {
            switch (id) {
                case BT_ID_BACK:
                    Main.app.hideFeatureGame();
                    Main.app.gotoScene(Var.SCENE_MENU);
                    break;
                case BT_ID_COIN:
                    Main.app.showDialogX(Var.DIALOG_BUY_COINS, true);
                    break;
                case BT_ID_SHOP:
                    Main.app.hideFeatureGame();
                    Main.app.showDialogX(Var.DIALOG_SHOP, true);
                    break;
                case BT_ID_PROFILE:
                    // The cast requires the dialog registered for DIALOG_PROFILE to be a
                    // DialogProfile; it is filled with the player's own data before being shown.
                    DialogProfile dialog = (DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE);
                    dialog.init(ItemManager.getInstance().getSelf(), true);
                    Main.app.showDialogX(Var.DIALOG_PROFILE, true);
                    break;
                case BT_ID_FREE_COIN:
                    // Same threshold that tick uses to show "COLLECT"; earlier taps only get the
                    // not-ready toast.
                    if (ItemManager.getInstance().getCollectTimeElapsed() >= Var.TIME_FREE_BONUS) {
                        Main.app.flurryLogEvent(6);
                        NetManager.getInstance().collectFreeMoney();
                    } else {
                        Main.app.showToast(Var.TOAST_BONUS_NOT_READY, null);
                    }
                    break;
            }

        }
    }

    /**
     * Positions depend on hwidth/hheight, so this runs each time the lobby appears; the badge
     * sprites are offset from (xx, yy) = (-hwidth+140, -hheight+50).
     */
    public void show() {
        button_coin.setPosition(hwidth - 100, -hheight + 50);
        text_coin.setPosition(hwidth - 100 + 10, -hheight + 47);
        button_shop.setPosition(hwidth - 100 - 160, -hheight + 50);
        button_free_coin.setPosition(hwidth - 90, hheight - 40);
        text_free_coin.setPosition(hwidth - 90 + 16, hheight - 40 - 8);
        float xx = -hwidth + 90 + 50;
        float yy = -hheight + 50;
        button_profile.setPosition(xx, yy);
        player_head.setPosition(xx - 70, yy - 2);
        player_name.setPosition(xx + 15, yy + 5);
        player_level_bg.setPosition(xx - 38, yy - 9);
        player_level.setPosition(xx - 38, yy - 9);
        player_level_progress.setPosition(xx - 37, yy - 14);
        // Network access is checked again on every show, so the stage and profile buttons are
        // re-enabled once the connection returns.
        if (!Main.app.isNetworkAccess()) {
            this.button_profile.setTouchable(false, 1.1F);
            for (int i = 0; i < 3; i++) {
                this.buttons[i].setTouchable(false, 1.4F);
            }
        } else {
            this.button_profile.setTouchable(true, 1.2F);
            for (int i = 0; i < 3; i++) {
                this.buttons[i].setTouchable(true, 1.4F);
            }
        }
        Main.app.showFeatureGame();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The hardware back key acts like the back button; every key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onButtonClick(BT_ID_BACK);
        }
        return true;
    }

    /**
     * -1 means no balance has arrived yet, and tick skips the counter until addCoin sets one.
     */
    private long target_coin = -1;
    private long current_coin = 0;

    @Override
    public void tick(long timeSpan) {
        super.tick(timeSpan);
        if (target_coin != -1 && current_coin != target_coin) {
            long xx = target_coin - current_coin;
            // Halves the gap while it is above 100, then moves 1 per tick. From 0 to 1000: +500,
            // +250, +125, +62 (937), then 63 single steps. Integer division truncates toward zero,
            // so negative gaps shrink the same way.
            if (Math.abs(xx) > 100) {
                xx = xx / 2;
            } else if (xx > 0) {
                xx = 1;
            } else {
                xx = -1;
            }
            current_coin += xx;
            text_coin.setText("" + current_coin);
        }

        int time = ItemManager.getInstance().getCollectTimeElapsed();
        // A negative elapsed time is clamped to 0, so the countdown never shows more than
        // TIME_FREE_BONUS.
        if (time < 0) {
            time = 0;
        }

        if (time >= Var.TIME_FREE_BONUS) {
            text_free_coin.setText("COLLECT");
            // Starts the pulse only when none is running, so it is not restarted every tick.
            if (!button_free_coin.hasActions()) {
                button_free_coin.action(
                        Sequence.$(ColorAction.$(1, 1, 1, 1, 1, 1, 1, 1.5f, 0.5f),
                                ColorAction.$(1, 1, 1, 1.5f, 1, 1, 1, 1, 0.5f))
                );

                text_free_coin.action(
                        Sequence.$(ColorAction.$(1, 1, 1, 1, 1, 1, 1, 1.5f, 0.5f),
                                ColorAction.$(1, 1, 1, 1.5f, 1, 1, 1, 1, 0.5f))
                );
            }
        } else {
            // While counting down, any pulse is cleared and the text shows the time left,
            // TIME_FREE_BONUS minus elapsed, formatted by Utils.formatTimeInHour.
            button_free_coin.clearActions();
            text_free_coin.clearActions();
            time = Var.TIME_FREE_BONUS - time;
            text_free_coin.setText(Utils.formatTimeInHour(time));
        }
    }

    @Override
    public void addCoin(long target_money) {
        // Jumps straight to the new value on the first update (-1), from a zero balance, or when
        // the lobby is not the current scene; otherwise it only moves the target and tick animates
        // toward it.
        if (target_coin == -1 || target_coin == 0 || Main.app.getCurrentSceneId() != Var.SCENE_STAGE) {
            current_coin = target_money;
            target_coin = target_money;
            if (text_coin != null) {
                text_coin.setText("" + target_money);
            }
        } else {
            target_coin = target_money;
        }
    }

    @Override
    public void addExp(int level, long exp_current, long exp_to_next, float progress) {
        if (this.player_level != null) {
            this.player_level.setText("" + level);
        }
        if (this.player_level_progress != null) {
            this.player_level_progress.setProgress(progress);
        }
    }

    @Override
    public void setUserName(String user_name) {
        if (this.player_name != null) {
            this.player_name.setText(user_name);
        }
    }

    @Override
    public void setIconIndex(int icon_index) {
        // Out-of-range indexes fall back to 0: both -1 and MAX_ICON_INDEX show icon0.
        if (icon_index >= Var.MAX_ICON_INDEX || icon_index < 0) {
            icon_index = 0;
        }
        TextureAtlas icons = PoolHelper.loadTextureAtlas("roleicons.pack");
        if (this.player_head != null) {
            this.player_head.setTextureRegion(icons.findRegion("icon" + icon_index));
            this.player_head.setSize(Var.ICON_HEAD_SIZE, Var.ICON_HEAD_SIZE);
        }
    }
}
