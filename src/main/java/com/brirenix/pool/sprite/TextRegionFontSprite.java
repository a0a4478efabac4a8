/*
 * A text sprite that draws each character from its own texture region, picked by the character's
 * position in a mapping string. setRegion builds one texcoord buffer per mapped character. setText
 * lays the glyphs left to right into the inherited vertex and texcoord buffers and sets width and
 * height. setRegion has to run before setText, because setText reads font_mapping, font and
 * buffers.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TextRegionFontSprite extends TextSprite {

    private ByteBuffer[] buffers;
    protected TextureRegion[] font;
    protected String font_mapping;

    public TextRegionFontSprite(TileTextureFont font_pro) {

        super(font_pro);

    }

    /**
     * 设置原始的字体位图
     *
     * @param region
     */
    public void setRegion(TextureRegion[] region, String mapping) {

        font = region;
        font_mapping = mapping;

        if (font != null) {

            // 截取纹理
            if (font != null && font[0] != null) {
                // Only the first region's texture is bound, so every glyph is drawn from that
                // texture.
                this.texture = font[0].getTexture();
            }
            // region needs at least as many entries as mapping has characters, since entry i
            // belongs to character i.
            final int length = mapping.length();
            buffers = new ByteBuffer[length];

            for (int i = 0; i < length; i++) {

                float utmp = region[i].getU(), vtmp = region[i].getV(), u2tmp = region[i].getU2(), v2tmp = region[i].getV2();
                // The corners go (u,v), (u,v2), (u2,v), (u2,v2), the same strip order as the
                // vertex rects written in setText.
                buffers[i] = Util.createFloatBuffer(new float[]{utmp, vtmp, utmp, v2tmp, u2tmp, vtmp, u2tmp, v2tmp});

            }

        }
    }

    /**
     * 设置字符,根据char[]组织纹理和顶点数组
     *
     * @param text
     */
    public void setText(String text) {

        int index = 0;
        float startx = 0;
        // Each character takes 8 floats; buffers grow only when the text is longer than the
        // current count, and shorter text reuses them.
        if (null == vertexBuffer || count < text.length()) {
            vertexBuffer = Util.createFloatBuffer(text.length() * 4 * 2);
            texcoordBuffer = Util.createFloatBuffer(text.length() * 4 * 2);
        }
        count = text.length();
        height = 0;
        for (int i = 0; i < count; i++) {

            if (i > 0) {

                // distance is added before every character after the first, even after an unmapped
                // one.
                startx += distance;
            }

            float localWidth = 0;
            index = font_mapping.indexOf(text.charAt(i));
            // An unmapped character gets a zero rect and adds no width; with glyph width 10 and
            // distance 2, "1?2" ends with width 24.
            if (-1 == index) {

                Util.writeRect2D(texcoordBuffer, i * 4 * 2, 0, 0, 0, 0);
                Util.writeRect2D(vertexBuffer, i * 4 * 2, 0, 0, 0, 0);

            } else {

                // indexOf returns the first match, so a character repeated in the mapping always
                // uses its earliest region.
                localWidth = font[index].getRegionSrcWidth();

                float localHeight = font[index].getRegionSrcHeight();
                Util.copyFloatBuffer(texcoordBuffer, i * 4 * 2, buffers[index], 0, 8);
                Util.writeRect2D(vertexBuffer, i * 4 * 2, startx, 0, localWidth, localHeight);

                startx += localWidth;
                if (height < localHeight) {
                    height = localHeight;
                }
            }
        }

        // Width is the total advance; height stays 0 if no character was mapped.
        this.width = startx;

    }

}
