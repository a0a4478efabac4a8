/*
 * Draws a row of segment images that marks a level by giving the first segments a "light" region
 * and the rest a "normal" one. setPosition lays the segments 5 units apart from x. setProgress
 * swaps their regions, and commit forces every segment to rebuild and queue itself.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class StickProSprite extends DrawableObject {

    /**
     * Equals the array length; max 0 gives an empty row, and a negative max throws
     * NegativeArraySizeException when the array is made.
     */
    private int index_max;
    private TextureRegion region_normal;
    private TextureRegion region_light;
    private ImageSprite[] progress;

    public StickProSprite(TextureRegion light, TextureRegion normal, int max) {

        index_max = max;
        region_normal = normal;
        region_light = light;

        progress = new ImageSprite[max];

        for (int i = 0; i < max; i++) {

            progress[i] = new ImageSprite(normal);

        }

    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        for (int i = 0; i < index_max; i++) {

            // Segment i sits at x + 5*i on the same y, so segment 3 is at x + 15.
            progress[i].setPosition(i * 5 + x, y);

        }
    }

    @Override
    public void setAlpha(float alpha) {

        for (int i = 0; i < index_max; i++) {

            progress[i].setAlpha(alpha);

        }

    }

    public void setProgress(int index) {
        // Out-of-range values such as -1 fall back to 0, leaving every segment normal; index_max
        // also maps to 0, so index_max - 1 is the most segments that can be lit.
        if (index < 0 || index >= index_max) index = 0;

        for (int i = 0; i < index; i++) {

            progress[i].setTextureRegion(region_light);
        }

        for (int i = index; i < index_max; i++) {

            progress[i].setTextureRegion(region_normal);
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


        for (int i = 0; i < index_max; i++) {

            if (progress[i] != null) {
                progress[i].setNeedRecommit();

                progress[i].commit(engine, renderQueueManager);
            }

        }

    }

}
