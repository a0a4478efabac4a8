/*
 * Shows a combo banner made of a frame animation, a "combo" label and digit sprites. The animation
 * is chosen by the combo level clamped to 3..7. The constructor plays a sound and builds the label
 * and digits at scale 0 but adds them to no container; callers reach them through the getters.
 * Each tick moves the animation on every 40 ms and sets the label's scale and alpha from the total
 * elapsed time. It removes the label, digits and itself from the combo effect container once the
 * last frame is reached and more than 2000 ms have passed.
 */
package com.brirenix.pool.scene.effect;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;

public class ComboEffectSprite extends ImageSprite {

    //动画播放计时
    private int currentFrame = 1;
    private long time = 0;
    private long stayTime = 0;

    private int combo;

    private GameScene gameScene;

    private TextureAtlas atlas;

    private ImageSprite sp_combo;

    private ImageSprite[] sp_combo_nums;

    public ComboEffectSprite(int combo, GameScene gameScene) {
        super((Texture) null);
        setScale(2f);
        this.combo = combo;
        if (this.combo < 3) this.combo = 3;
        if (this.combo > 7) this.combo = 7;
        // The sound index is the clamped combo plus 7, which runs from 10 for combo 3 up to 14 for
        // combo 7.
        SoundManager.getInstance().playSound(this.combo + 7);
        this.gameScene = gameScene;
        atlas = PoolHelper.loadTextureAtlas("eff_combo_x.pack");
        //combo
        sp_combo = new ImageSprite(atlas.findRegion("combo"));
        sp_combo.setPosition(200, 0);
        //combo num
        if (combo < 10) {
            ImageSprite sp_num = new ImageSprite(atlas.findRegion("" + combo));
            sp_num.setPosition(120, 0);
            sp_combo_nums = new ImageSprite[]{sp_num};
        } else {
            ImageSprite sp_num_1 = new ImageSprite(atlas.findRegion("" + (combo % 10)));
            sp_num_1.setPosition(120, 0);
            ImageSprite sp_num_10 = new ImageSprite(atlas.findRegion("" + (combo / 10)));
            sp_num_10.setPosition(90, 0);
            sp_combo_nums = new ImageSprite[]{sp_num_10, sp_num_1};
        }
        sp_combo.setScale(0f);
        for (ImageSprite sp_num : sp_combo_nums) {
            sp_num.setScale(0f);
        }
    }

    @Override
    public void tick(long timeSpan) {
        super.tick(timeSpan);
        stayTime += timeSpan;

        // After the last frame the sprite holds on it until the 2000 ms minimum stay has passed,
        // so a short animation still keeps the label on screen.
        if (currentFrame >= getMaxComboFrame(combo) && stayTime > Constants.MinStayTime) {
            gameScene.getCombo_effect_container().removeChild(sp_combo);
            for (ImageSprite sp : sp_combo_nums) {
                gameScene.getCombo_effect_container().removeChild(sp);
            }
            gameScene.getCombo_effect_container().removeChild(this);
        } else if (time >= Constants.AnimTimeSpan) {
            time = 0;
            setTextureRegion(atlas.findRegion("combo" + combo + "_no" + currentFrame));
            currentFrame++;
        }
        time += timeSpan;

        // The scale grows with total elapsed time, not with frames: at 100 ms it is 0.5, and from
        // 200 ms on it stays at 1.
        float scale = (float) (stayTime * 1.0 / Constants.ComboInAnimTime);
        if (scale > 1f) scale = 1f;
        sp_combo.setScale(scale);
        for (ImageSprite sp : sp_combo_nums) {
            sp.setScale(scale);
        }

        // fade out during the last 200 ms of the minimum stay time
        if (stayTime > Constants.ComboOutAnimTime) {
            // Alpha falls in a straight line from 1 at 1800 ms to 0 at 2000 ms; at 1900 ms it is
            // 100 / 200 = 0.5.
            float delta = Constants.MinStayTime - stayTime;
            float alpha = (float) (delta * 1.0 / Constants.ComboInAnimTime);
            sp_combo.setAlpha(alpha);
            for (ImageSprite sp : sp_combo_nums) {
                sp.setAlpha(alpha);
            }
        }
    }

    /**
     * Maps combo 3..7 to indices 0..4 of ComboFrameCount, so combo 5 gives 13 frames.
     */
    private int getMaxComboFrame(int combo) {
        int realCombo = combo > 7 ? 7 : combo;
        return Constants.ComboFrameCount[realCombo - 3];
    }

    public ImageSprite getSp_combo() {
        return sp_combo;
    }

    public ImageSprite[] getSp_combo_nums() {
        return sp_combo_nums;
    }

    private static final class Constants {

        private static final long AnimTimeSpan = 40;

        private static final long ComboInAnimTime = 200;

        private static final long ComboOutAnimTime = 1800;

        private static final long MinStayTime = 2000;

        private static final int[] ComboFrameCount = new int[]{9, 12, 13, 14, 19};
    }
}
