/*
 * Draws a power bar whose filled height follows the game's aim strength as a fraction of the
 * rule's maximum strength. It also turns touch motion on the bar into that strength. commitTo
 * reads the strength from the GameScene on every commit, while the motion callbacks write it. When
 * the touch ends, a shot is fired if the strength exceeds the rule's minimum.
 */
package com.brirenix.pool.sprite;

import android.opengl.GLES20;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

public class StrengthBar extends ImageSprite implements Motionable {

    GameScene game;

    public StrengthBar(Texture texture, GameScene game) {
        super(texture);
        this.game = game;
    }

    @Override
    public boolean isInside(float pX, float pY) {
        pX -= x;
        pY -= y;
        boolean result = true;
        if (pX <= -width) {
            result = false;
        } else if (Math.abs(pY) * 2 >= height) {
            result = false;
        }
        return result;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        setNeedRecommit();
    }

    @Override
    protected boolean commitTo(Engine engine, Object o) {
        float percent = game.getAimStrength() / game.rule.getMaxStrength();
        MatrixStack ms = engine.getMatrixStack();
        // Zero or negative strength (onMotionMove can set -0.1) draws nothing.
        if (null == texture_region || !isOnScreen() || percent <= 0) {
            return false;
        }

        SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) o;
        if (null == snapshot.vertexMatrix) {
            snapshot.vertexMatrix = new Matrix();
        }

        ms.push();

        ms.top().pushTranslate2D(x, y);
        // Angles within 0.01 of zero skip the rotation step.
        if (angle > 0.01f || angle < -0.01f) {
            ms.top().pushRotation2D(angle);
        }
        // Scaling by width and height lets the vertex rect be written in a unit square centred on
        // (x, y).
        ms.top().pushScale2D(width, height);
        ms.top().copyTo(snapshot.vertexMatrix);

        ms.pop();

        // Clamping comes after the matrix is built but before the fill rect is written, so a
        // strength above the maximum draws a full bar.
        if (percent > 1) {
            percent = 1;
        }
        // Buffers are made once per snapshot, then rewritten on every commit with no needRecommit
        // check, since the strength can change each frame.
        if (null == snapshot.vertexBuffer) {
            snapshot.vertexBuffer = Util.createFloatBuffer(8);
        }
        if (null == snapshot.texcoordBuffer) {
            snapshot.texcoordBuffer = Util.createFloatBuffer(8);
        }
        // The rect starts at the unit square's -0.5 edge and is percent tall, so 0.5 covers -0.5
        // to 0, half of the bar.
        Util.writeRect2D(snapshot.vertexBuffer, 0, -0.5f, -0.5f, 1, percent);
        // The texture height is the region's pixel height times percent over the texture's height;
        // 256 pixels at 0.5 in a 512 texture gives 0.25.
        Util.writeRect2D(snapshot.texcoordBuffer, 0, texture_region.getU(), texture_region.getV(), texture_region.getU2() - texture_region.getU(), (texture_region.getRegionSrcHeight() * percent / texture_region.getTexture().getTextureHeight()));

        snapshot.mode = GLES20.GL_TRIANGLE_STRIP;
        snapshot.texture = texture_region.getTexture();
        snapshot.start = 0;
        snapshot.count = 4;
        snapshot.red = red;
        snapshot.green = green;
        snapshot.blue = blue;
        snapshot.alpha = alpha;
        return true;
    }

    @Override
    public void onMotionBegin(int pointerId, float x, float y) {
        game.rule.onStrengthBarMotionStart(game, x, y);
    }

    @Override
    public void onMotionOver(int pointerId, float x, float y) {
        if (game.isTouchable()) {
            game.rule.onStrengthBarMotionOverBegin(game);
            float force = game.getAimStrength();
            // The shot fires only when the strength exceeds both the rule's minimum and zero.
            if (force > game.rule.getMinStrength() && force > 0) {
                game.rule.onStrengthBarMotionOver(game);
                game.shoot(false);
            }
        } else {
            game.setAimStrength(0);
        }

    }

    @Override
    public void onMotionMove(int pointerId, float x, float y) {
        if (game.isTouchable()) {
            // With height 400 and max 100, y = 200 gives 50, y = 500 is capped to give 100, and y
            // = -100 gives -25, which is raised to -0.1.
            if (y > height) {
                y = height;
            }
            game.setAimStrength(Math.max(-0.1F, (y / height * game.rule.getMaxStrength())));
        } else {
            game.setAimStrength(0);
        }
    }

    @Override
    public void onMotionCancel(int pointerId) {
        game.setAimStrength(0);
    }

    private static void log(String function, String message) {
        ZGLogUtils.log("StrengthBar", function, message);
    }

}
