/*
 * Plays a general one-shot frame animation from the given atlas. It shows the regions named
 * prefix1, prefix2 and so on, one per maxTimeSpan milliseconds. The sprite removes itself from the
 * given parent once currentFrame reaches max.
 */
package com.brirenix.pool.scene.effect;

import com.brirenix.pool.PoolHelper;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;

public class FrameAnimSprite extends ImageSprite {
    //动画播放计时
    private int currentFrame = 1;
    private long time = 0;

    private String atlasFileName;
    private int max;
    private SimpleContainer parent;
    private String prefix;
    private long maxTimeSpan;

    private TextureAtlas atlas;

    public FrameAnimSprite(String atlasFileName, int max,SimpleContainer parent,String prefix,long maxTimeSpan) {
        super((Texture)null);

        this.atlasFileName = atlasFileName;
        this.max = max;
        this.parent = parent;
        this.prefix = prefix;
        this.maxTimeSpan = maxTimeSpan;

        atlas = PoolHelper.loadTextureAtlas(this.atlasFileName);

    }

    @Override
    public void tick(long timeSpan) {
        super.tick(timeSpan);
        // With max 5, regions prefix1 to prefix4 are shown. The sprite has no texture until the
        // first interval has passed.
        if(currentFrame >= max){
            parent.removeChild(this);
        }else if(time>=maxTimeSpan){
            time = 0;
            setTextureRegion(atlas.findRegion(prefix + currentFrame));
            currentFrame++;
        }
        time+=timeSpan;
    }
}
