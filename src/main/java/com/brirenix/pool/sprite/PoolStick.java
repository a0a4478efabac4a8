/*
 * Draws the cue stick and turns touch drags into aim-angle changes on the game scene. Touch begin
 * stores an offset between the scene's aim angle and the finger's angle. Each move turns the
 * finger's new angle into a wrapped delta, may reshape it, and lets the scene's rule veto it.
 * Otherwise it stores the new aim and rebases the offset. A release without a real move aims
 * straight at the touch point. Rendering places a per-instance unit quad using position, angle,
 * the along-axis distance and the region size.
 */
package com.brirenix.pool.sprite;

import android.opengl.GLES20;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PoolStick extends ImageSprite implements Motionable
{

    /**
     * Touch-down point, used only for the 20-unit move threshold.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;
    /**
     * Previous move point, read only by the fixed-angle stepping variant.
     */
    float lastMoveX = 0;
    float lastMoveY = 0;
    /**
     * Offset kept in 0..360 between the aim angle and the finger's angle, so a drag rotates the
     * aim relative to where the touch began.
     */
    float angleBase = 0;
    boolean isMoved = false;
    long touchDownTime = 0;
    GameScene game;
    /**
     * -1 means no motion is in progress; see isMotioning.
     */
    public int currentMotionId = -1;
    public float distance = 0;//譬如，将cue移动到白球左侧，distance应该为负值
    public ByteBuffer vertexBuffer;

    /**
     * The quad spans x 0..1 and y -0.5..0.5, so the stick's anchor sits at its end, centred across
     * its thickness.
     */
    public PoolStick(TextureRegion texture_region, GameScene game)
    {
        super(texture_region);
        this.game = game;

        //force to creat array, avoid sharing data cause position change!
        vertexBuffer = Util.createFloatBuffer(new float[]{
                0.0f, -0.5f,
                0.0f, 0.5f,
                1.0f, -0.5f,
                1.0f, 0.5f,
        });
    }

    @Override
    public void setTextureRegion(TextureRegion texture_region_)
    {
        if (this.texture_region != texture_region_)
        {
            this.texture_region = texture_region_;
            if (this.texture_region != null)
            {
                // Texture u is mirrored: the x=0 end of the quad gets u2 and the x=1 end gets u.
                TextureRegion texture_region = this.texture_region;
                FloatBuffer tb = texcoordBuffer.asFloatBuffer();
                float u = texture_region.getU();
                float v = texture_region.getV();
                float u2 = texture_region.getU2();
                float v2 = texture_region.getV2();

                tb.put(u2);//校正坐标
                tb.put(v);
                tb.put(u2);
                tb.put(v2);
                tb.put(u);
                tb.put(v);
                tb.put(u);
                tb.put(v2);

                ((Buffer) tb).position(0);
                // Size comes from the region's source size and becomes the quad scale in commitTo.
                width = texture_region.getRegionSrcWidth();
                height = texture_region.getRegionSrcHeight();
            }

            // Only runs when the region actually changed, so setting the same region again costs
            // nothing.
            setNeedRecommit();
        }
    }

    @Override
    protected boolean commitTo(Engine engine, Object data)
    {
        MatrixStack ms = engine.getMatrixStack();
        // Returning false submits nothing this frame.
        if (texture_region == null || isOnScreen() == false)
        {
            return false;
        }
        SpriteBase.SpriteSnapshot s = (SpriteBase.SpriteSnapshot) data;

        // The snapshot's matrix is allocated once and then reused.
        if (s.vertexMatrix == null)
        {
            s.vertexMatrix = new Matrix();
        }
        // Transforms are pushed as position, rotation, distance offset, then size, so distance is
        // applied in the stick's rotated frame.
        ms.push();
        ms.top().pushTranslate2D(this.x, this.y);
        ms.top().pushRotation2D(180 - angle);
        ms.top().pushTranslate2D(distance, 0);
        ms.top().pushScale2D(width, height);
        ms.top().copyTo(s.vertexMatrix);
        ms.pop();

        s.vertexBuffer = vertexBuffer;
        s.texcoordBuffer = texcoordBuffer;
        // Four vertices drawn as a strip make the two triangles of the quad.
        s.mode = GLES20.GL_TRIANGLE_STRIP;
        s.texture = texture_region.getTexture();
        s.start = 0;
        s.count = 4;
        s.red = this.red;
        s.green = this.green;
        s.blue = this.blue;
        s.alpha = this.alpha;

        return true;
    }

    /**
     * 如果已经进入了运动状态（哪怕现在stick并没有移动），返回true
     */
    public boolean isMotioning()
    {
        return currentMotionId != -1;
    }

    @Override
    public boolean isInside(float x, float y)
    {
        // Never reports a hit.
        return false;
    }

    @Override
    public void onMotionBegin(int motionid, float x, float y)
    {
        touchDownTime = System.currentTimeMillis();
        // If the rule consumes the touch, no motion id is recorded and earlier drag state is left
        // as it was.
        if (game.rule.onStickMotionStart(game, x, y))
        {
            return;
        }

        isMoved = false;
        lastTouchX = x;
        lastTouchY = y;
        lastMoveX = x;
        lastMoveY = y;
        float oneCircle = 360;
        currentMotionId = motionid;
        float sa = game.getAimAngle();
        // Wraps into [0,360): -30 gives floor(-30/360) = -1, so -30 + 360 = 330.
        sa = sa - ((float) Math.floor(sa / oneCircle)) * oneCircle;//范围0,360
        game.setAimAngle(sa);
        angleBase = game.getAimAngle() - MathUtil.atan2(y, x);
        while (angleBase < 0)
        {
            angleBase += oneCircle;
        }
        while (angleBase > oneCircle)
        {
            angleBase -= oneCircle;
        }
    }

    @Override
    public void onMotionMove(int motionid, float x, float y)
    {
        if (!game.isTouchable())
        {
            return;
        }

        {
            final float moveThreshold = 20;
            float dtime = System.currentTimeMillis() - touchDownTime;
            // Counts as a real drag once 200 ms have passed or the finger has moved 20 units on
            // either axis from the touch-down point.
            if (!isMoved && (dtime > 200 || Math.abs(lastTouchX - x) >= moveThreshold || Math.abs(lastTouchY - y) >= moveThreshold))
            {
                isMoved = true;
            }

            float angleTouch = MathUtil.atan2(y, x);
            float xy = game.getAimAngle();//原来的位置
            float newTargetAngle = angleBase + angleTouch;
            float xx = newTargetAngle - xy;

            // Wraps the delta into (-180,180] so the stick turns the short way: aim 350 with
            // target 10 gives -340, then 20.
            while (xx > 360)
            {
                xx = xx - 360;
            }
            while (xx < 0)
            {
                xx = xx + 360;
            }
            if (xx > 180)
            {
                xx = xx - 360;//范围-180,180
            }
            float xx2 = xx;//xx(旋转角)->xx2(有效旋转角)
            // When an aim ball index is set and below 1000, the delta is reshaped to 0.3·xx² with
            // its sign kept. A delta of 2 becomes 1.2, so small drags turn more finely.
            if (game.table.getLastAimBallIndex() != -1 && game.table.getLastAimBallIndex() < 1000)
            {
                xx2 = (float) (0.3 * Math.pow(xx, 2));
                if (xx < 0)
                {
                    xx2 = xx2 * -1;
                }

                // A change of 6 (or -6) would map to 10.8 (-10.8), above 10 in size, so the raw
                // change is used.
                if (Math.abs(xx2) > 10)
                {
                    xx2 = xx;
                }
            }

            // The rule sees the proposed angle and can block the update.
            if (game.rule.onStickMotionMoved(game, x, y, xy + xx2, isMoved))
            {
                return;
            }

            float yy = xy + xx2;
            game.setAimAngle(yy);
            // Rebased from the stored aim, so the next move's delta is relative to the current
            // finger position.
            angleBase = game.getAimAngle() - MathUtil.atan2(y, x);
            while (angleBase < 0)
            {
                angleBase += 360;
            }
            while (angleBase > 360)
            {
                angleBase -= 360;
            }
        }
    }

    /**
     * 每次移动按固定角度旋转stick
     */
    private void onMotionMove_0228_moveFixedAngle(int motionid, float x, float y)
    {

        final float moveThreshold = 20;
        float dtime = System.currentTimeMillis() - touchDownTime;
        if (!isMoved && (dtime > 200 || Math.abs(lastTouchX - x) >= moveThreshold || Math.abs(lastTouchY - y) >= moveThreshold))
        {
            isMoved = true;
        }

        float degreePlusSingleMotion = 1.5f;
        // Each move steps 1.5 degrees by the larger axis: a rightward or upward-y (dy<0) move
        // gives -1.5.
        float dx = x - lastMoveX;
        float dy = y - lastMoveY;
        lastMoveX = x;
        lastMoveY = y;
        if (dx != 0 || dy != 0)
        {
            // Moves under 1 unit on both axes are dropped. lastMove is already updated, so they do
            // not add up.
            if (Math.abs(dx) < 1 && Math.abs(dy) < 1)
            {
                return;
            }
            if (Math.abs(dx) > Math.abs(dy))
            {
                if (dx > 0)
                {
                    degreePlusSingleMotion *= -1f;
                }
            }
            else
            {
                if (dy < 0)
                {
                    degreePlusSingleMotion *= -1f;
                }
            }
            float xy = game.getAimAngle();
            if (game.rule.onStickMotionMoved(game, x, y, xy + degreePlusSingleMotion, isMoved))
            {
                return;
            }
            float yy = xy + degreePlusSingleMotion;
            game.setAimAngle(yy);
            angleBase = game.getAimAngle() - MathUtil.atan2(y, x);
            while (angleBase < 0)
            {
                angleBase += 360;
            }
            while (angleBase > 360)
            {
                angleBase -= 360;
            }
        }

    }

    @Override
    public void onMotionCancel(int motionid)
    {
        // A cancel is handled as a release at (0,0).
        onMotionOver(motionid, 0, 0);
    }

    /**
     * 弹起时候的瞄准程序：未移动时按触点设置瞄准角度
     */
    @Override
    public void onMotionOver(int motionid, float x, float y)
    {
        // Flags the fine-adjust animation only in level mode, arcade stage 0, at level 20 or
        // below, while the aim button is visible.
        if (game.btAimLeft[1].isVisible() && game.mode == GameScene.MODE_LEVEL
                && ((LevelRule) game.rule).arcade_stage == 0
                && ((LevelRule) game.rule).arcade_level <= 20)
        {
            game.littleAdjust.is_need_play_little_adjust_anim = true;
        }

        // Cleared before the rule callbacks, so they already see isMotioning() as false.
        currentMotionId = -1;
        // A rule that handles the release stops it only for a tap; a dragged release goes on, and
        // the aim the drag set is kept.
        if (game.rule.onStickMotionOver(game, x, y) && !isMoved)
        {
            return;
        }

        if (!isMoved)
        {
            angleBase = 0;
            // For a tap, the aim is set straight from the release point's angle instead of
            // relative to the old aim.
            float xy = angleBase + MathUtil.atan2(y, x);
            if (game.rule.onStickMotionOver(game, x, y, xy))
            {
                return;
            }
            game.setAimAngle(xy);
        }
    }

    private static void log(String str, String str2)
    {
        // Logged as a tab-separated line tagged with the class name.
        ZGLogUtils.log("PoolStick" + "\t" + str + "\t" + str2);
    }

}
