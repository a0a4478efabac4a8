/*
 * A button that, when its index is below 7, also draws two text sprites, one for levels passed and
 * one for stars earned. The texts sit at per-button offsets taken from the offset arrays. The
 * second constructor also scales the texts down. commit queues the button and then forces both
 * texts to rebuild and queue.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;

public class TableSelectButton extends ButtonSprite {

    private TextSprite level_passed;
    private TextSprite star_got;
    private int index;
    /**
     * The arrays are kept by reference; slot 0 places the level text and slot 1 the star text, so
     * both need at least two entries whenever index is below 7.
     */
    private final float[] offset_x;
    private final float[] offset_y;

    public TableSelectButton(Texture texture, TextureRegion stage_pre, TextureRegion stage_index, TextureRegion level_pre, TextureRegion star_pre, int index, float offset_x[], float offset_y[], TileTextureFont font) {
        super(texture);

        this.index = index;
        this.offset_x = offset_x;
        this.offset_y = offset_y;
        // For index 7 and above both texts stay null; commit and setPosition guard on index and
        // setLevelUnLocked on null.
        if (index < 7) {
            level_passed = new TextSprite(font);
            level_passed.setText("01/30");
            star_got = new TextSprite(font);
            star_got.setText("01/90");
        }
    }

    public TableSelectButton(Texture texture, int index, float offset_x[], float offset_y[], TileTextureFont font) {
        super(texture);

        this.index = index;
        this.offset_x = offset_x;
        this.offset_y = offset_y;
        if (index < 7) {
            level_passed = new TextSprite(font);
            level_passed.scalex = 0.5f;
            level_passed.scaley = 0.5f;
            level_passed.setText("01/30");
            star_got = new TextSprite(font);
            star_got.scalex = 0.4f;
            star_got.scaley = 0.4f;
            star_got.setText("01/90");
        }
    }

    /**
     * 提交渲染
     *
     * @param engine
     * @param renderQueueManager
     */
    @Override
    public void commit(Engine engine, RenderQueueManager renderQueueManager) {
        // The button is queued before its texts, and the texts are forced to recommit so directly
        // assigned x and y values take effect.
        super.commit(engine, renderQueueManager);
        if (index < 7) {
            level_passed.setNeedRecommit();
            level_passed.commit(engine, renderQueueManager);
            star_got.setNeedRecommit();
            star_got.commit(engine, renderQueueManager);
        }
    }

    /**
     * 设置当前关卡通过数、星星数
     *
     * @param pass_count passed count
     * @param star_count got star count
     */
    public void setLevelUnLocked(int pass_count, int star_count) {

        if (level_passed != null) {
            // The denominators are fixed: (5, 12) gives "5/30" and "12/90"; star_got exists
            // whenever level_passed does, since both are made together.
            level_passed.setText(pass_count + "/30");
            star_got.setText(star_count + "/90");
        }
    }

    /**
     * 设置位置
     *
     * @param x
     * @param y
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (index < 7) {
            // Offsets are added to the button's position, so the texts move with it.
            level_passed.x = offset_x[0] + x;
            level_passed.y = offset_y[0] + y;
            star_got.x = offset_x[1] + x;
            star_got.y = offset_y[1] + y;
        }
    }
}
