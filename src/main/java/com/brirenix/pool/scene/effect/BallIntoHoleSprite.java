/*
 * Plays a one-shot frame animation for a pocketed ball and removes itself from the scene's effect
 * container when it ends. Frames come from the eff_combo atlas, chosen by the combo level clamped
 * to 2..7. The constructor shows frame no1 at the given position. Each tick moves to the next
 * frame once at least 40 ms have built up.
 */
package com.brirenix.pool.scene.effect;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;

public class BallIntoHoleSprite extends ImageSprite {

    private long time = 0;

    private int totalFrame = 0;

    private int currentFrame = 1;

    private int combo;

    private GameScene game;

    private TextureAtlas atlas;

    public BallIntoHoleSprite(GameScene game, int combo, float x, float y) {
        super((Texture) null);
        this.game = game;
        this.combo = combo;
        // Clamping keeps combo - 2 a valid index 0..5 into ComboFrameCount, so a combo of 1 plays
        // level 2 and a combo of 9 plays level 7.
        if(this.combo<2) this.combo = 2;
        if(this.combo>7)this.combo = 7;
        if (this.combo == 3) setScale(1.2f);
        if (this.combo == 7) setScale(1.25f);
        atlas = PoolHelper.loadTextureAtlas("eff_combo.pack");
        setTextureRegion(atlas.findRegion("combo" + this.combo + "_eff_no1"));
        setPosition(x, y);
    }

    public BallIntoHoleSprite(Texture texture) {
        super(texture);
    }

    @Override
    public void tick(long timeSpan) {
        super.tick(timeSpan);

        // With combo 3 the limit is ComboFrameCount[1] = 15, so regions no1 to no14 are shown
        // before removal.
        if (currentFrame >= Constants.ComboFrameCount[combo - 2]) {
            game.getEffect_container().removeChild(this);
        } else if (time >= Constants.AnimTimeSpan) {
            // Setting time to zero drops any time past 40 ms, so the next frame waits for a fresh
            // 40 ms of tick spans.
            time = 0;
            setTextureRegion(atlas.findRegion("combo" + combo + "_eff_no" + currentFrame));
            currentFrame++;
        }
        time += timeSpan;
    }

    private static void log(String methodName, String msg) {
        ZGLogUtils.log(BallIntoHoleSprite.class.getSimpleName(), methodName, msg);
    }

    private static final class Constants {

        private static final int[] ComboFrameCount = new int[]{9, 15, 10, 16, 9, 17};

        private static final long AnimTimeSpan = 40;
    }

    private static final class Constans {

        private static final int[] ComboFrameCount = new int[]{8, 15, 10, 16, 9, 17};

        private static final long AnimTimeSpan = 40;
    }
}
