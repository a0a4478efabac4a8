/*
 * A button that also draws a count image and a price string rendered with a region font, both at
 * fixed offsets from the button's position. setPosition moves all three, and commit queues the
 * button first and then the two extra sprites.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class SaleButton extends ButtonSprite {

    static float[] offset_x = {0};
    static float[] offset_y = {0};
    private ImageSprite buy_count;
    private TextRegionFontSprite price;

    public SaleButton(TextureRegion texture, TextureRegion count_region, TextureRegion []font, String font_map) {
        super(texture);

        buy_count = new ImageSprite(count_region);
        // The price sprite starts with no tile font; setRegion gives it the glyph regions that
        // setText uses.
        price = new TextRegionFontSprite(null);
        price.setRegion(font, font_map);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (buy_count != null) {
            // The count image sits 30 left and 17 above the button's position; price.x and price.y
            // are assigned directly, with no setter call.
            buy_count.setPosition(x - 30, y - 17);
        }

        if (price != null) {
            price.x = x - 29;
            price.y = y + 13;
        }
    }

    public void setText(String text) {
        if (price != null) {
            price.setText(text);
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

        // The extra sprites are forced to recommit each frame, which picks up the direct price.x
        // and price.y writes made in setPosition.
        super.commit(engine, renderQueueManager);

        if (buy_count != null) {
            buy_count.setNeedRecommit();
            buy_count.commit(engine, renderQueueManager);
        }

        if (price != null) {
            price.setNeedRecommit();
            price.commit(engine, renderQueueManager);
        }

    }
}
