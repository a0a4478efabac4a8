/*
 * Works out an aim hint for potting an object ball, with all angles in degrees as the conversions
 * in cutOffPoint and the tan helpers show. calculationLucky projects a point along the aim ray and
 * sorts it into one of six pockets with nearWhichHole. It then tests that point against the
 * pocket's two jaw points from HoldPosition and against an angle window for that pocket.
 * cutOffPoint turns each jaw into a tangent direction from the object ball. shouldShootAngle turns
 * the tangent the aim falls outside of into a corrected direction measured from table.balls[0].
 */
package com.brirenix.pool.scene;

import android.graphics.Point;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.zgutils.ZGABTestUtils;
import com.privalor.basket.math.MathUtil;

import java.util.HashMap;
import java.util.Map;

public class Lucky {
    private GameScene   gameScene;
    public PoolTable table;
    /**
     * One jaw table per instance, filled by the HoldPosition constructor and only read afterwards.
     */
    private HoldPosition holdPosition = new HoldPosition();

    public Lucky(GameScene parentScene, PoolTable table) {

        gameScene = parentScene;
        this.table = table;
    }

    //进球角度预判提示
    public float calculationLucky(float lengthY, float lengthX, int clickBallIndex, PoolBall objectBall, float bR) {
        // The result is -1 when no hint applies, 500 plus the pocket index (500 to 505) when
        // shouldShootAngle finds nothing to correct, or else a corrected aim angle that passed the
        // position, clickability and tolerance checks.
        float angle = MathUtil.atan2(lengthY, lengthX);
        // -1 means no target. Any other value is used below as a distance along the aim ray from
        // objectBall.
        float targetDistance = table.calcAimTargetForLucky(angle, clickBallIndex);
        if (targetDistance != -1) {
            float pointX = objectBall.x + MathUtil.cos(angle) * targetDistance;
            float pointY = objectBall.y + MathUtil.sin(angle) * targetDistance;
            // nearWhichHole only returns 0 to 5, so one of the switch cases always replaces the
            // (0,0) jaw defaults below.
            int position = nearWhichHole(pointX, pointY);

            //判断进球记录
            boolean isal = false;
            // lessHx is the slack in table units allowed past a jaw. lessHangle is the largest gap
            // allowed between the corrected angle and the scene's current aim angle.
            float lessHx = 25;
            float lessHangle = 2.5f;

            //使用高幸运度
            if(ZGABTestUtils.GameConfig.useHighLucky()){
                // The high-luck setting doubles both tolerances.
                lessHx = 50;
                lessHangle = 5.0f;
            }
            Point leftPos = new Point(0, 0);
            // These signs go to cutOffPoint: pockets 0 to 2 use +1 for the left jaw and -1 for the
            // right, and pockets 3 to 5 use the reverse.
            int left = 1;
            Point rightPos = new Point(0, 0);
            int right = 1;
            // lessHangle2 and angleLimits build the angle windows of pockets 1, 2, 4 and 5.
            // Pockets 0 and 3 use literal bounds.
            int lessHangle2 = 6;
            float angleLimits = 186;
            float conH;
            float conH2;
            switch (position) {
                case 0:

                    leftPos = (Point) holdPosition.position.get("hold0left");

                    left = 1;
                    rightPos = (Point) holdPosition.position.get("hold0right");
                    right = -1;

                    conH = pointX + y2xByTan(-bR, angle);
                    conH2 = pointX + y2xByTan(-bR, angle);
                    // The shifted x must be at least leftPos.x + bR - lessHx and at most
                    // rightPos.x - bR + lessHx. With bR = 10 and the default slack, pocket 0
                    // accepts -115 to 115.
                    if (conH - leftPos.x - bR >= -1 * lessHx && conH2 - rightPos.x + bR <= lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Outside 193.7 to 336.3 degrees the hint is off, whatever the position test
                    // said.
                    if (angle < 193.7 || angle > 346.3) {
                        isal = false;
                    }
                    break;
                case 1:

                    leftPos = (Point) holdPosition.position.get("hold1left");
                    left = 1;
                    rightPos = (Point) holdPosition.position.get("hold1right");
                    right = -1;

                    // For this corner pocket, the left jaw point sits on the far x and the right
                    // one on the far y. So one bound is checked on y and the other on x.
                    conH = pointY + x2yByTan(-bR, angle);
                    conH2 = pointX + y2xByTan(-bR, angle);
                    if (conH - leftPos.y + bR <= lessHx && conH2 - rightPos.x + bR <= lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Window of 186 to 264 degrees.
                    if (angle < angleLimits || angle > 264) {
                        isal = false;
                    }
                    break;
                case 2:

                    leftPos = (Point) holdPosition.position.get("hold2left");
                    left = 1;
                    rightPos = (Point) holdPosition.position.get("hold2right");
                    right = -1;

                    conH = pointX + y2xByTan(-bR, angle);
                    conH2 = pointY + x2yByTan(bR, angle);
                    if (conH - leftPos.x - bR >= -1 * lessHx && conH2 - rightPos.y + bR <= lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Window of 276 to 354 degrees.
                    if (angle < angleLimits + 90 || angle > 354) {
                        isal = false;
                    }
                    break;
                case 3:

                    leftPos = (Point) holdPosition.position.get("hold3left");
                    left = -1;
                    rightPos = (Point) holdPosition.position.get("hold3right");
                    right = 1;

                    conH = pointX + y2xByTan(bR, angle);
                    conH2 = pointX + y2xByTan(bR, angle);
                    if (conH - leftPos.x - bR >= -1 * lessHx && conH2 - rightPos.x + bR <= lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Window of 13.7 to 166.3 degrees.
                    if (angle < 13.7 || angle > 166.3) {
                        isal = false;
                    }
                    break;
                case 4:

                    leftPos = (Point) holdPosition.position.get("hold4left");
                    left = -1;
                    rightPos = (Point) holdPosition.position.get("hold4right");
                    right = 1;


                    conH = pointY + x2yByTan(-bR, angle);
                    conH2 = pointX + y2xByTan(bR, angle);
                    if (conH - leftPos.y - bR >= -1 * lessHx && conH2 - rightPos.x + bR <= lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Window of 96 to 174 degrees (angleLimits - 12 = 174, 90 + 6 = 96).
                    if (angle > angleLimits - 12 || angle < 90 + lessHangle2) {
                        isal = false;
                    }

                    break;
                case 5:

                    leftPos = (Point) holdPosition.position.get("hold5left");
                    left = -1;
                    rightPos = (Point) holdPosition.position.get("hold5right");
                    right = 1;

                    conH = pointX + y2xByTan(bR, angle);
                    conH2 = pointY + x2yByTan(bR, angle);

                    if (conH - leftPos.x - bR >= -1 * lessHx && conH2 - rightPos.y - bR >= -1 * lessHx) {
                        isal = true;
                    } else {
                        isal = false;
                    }

                    // Window of 6 to 84 degrees.
                    if (angle > 90 - lessHangle2 || angle < lessHangle2) {
                        isal = false;
                    }
                    break;
            }
            // These are the tangent directions from objectBall past each jaw. left and right carry
            // opposite signs, so one is added and the other subtracted.
            float shootAngleLeft = cutOffPoint(bR, objectBall.x, objectBall.y, leftPos.x, leftPos.y, left);
            float shootAngleRight = cutOffPoint(bR, objectBall.x, objectBall.y, rightPos.x, rightPos.y, right);
            // Passing bR * 2 makes shouldShootAngle step back two radii, which is where the centre
            // of table.balls[0] sits at contact.
            float result = shouldShootAngle(shootAngleLeft, shootAngleRight, angle, bR * 2, objectBall, table.balls[0], position);
            // 500 marks that no correction was found. Adding position lets the caller tell pockets
            // apart. This path skips isal and both checks below.
            if (result == 500) {
                result += position;
            } else {
                if (isal) {
                    ///是否也在可点击范围
                    if (!table.canClickBall(result, clickBallIndex)) {
                        result = -1;
                    }
                    // With default settings, a corrected direction more than 2.5 degrees from the
                    // current aim is dropped.
                    if (Math.abs(result - gameScene.getAimAngle()) > lessHangle)
                        result = -1;
                } else {
                    result = -1;
                }
            }
            return result;
        } else {
            return -1;
        }
    }

    //切线
    public float cutOffPoint(float r, float ox, float oy, float kx, float ky, int left) {
        // This is the half-angle of the tangent cone, asin(r / distance), in degrees: r = 10 with
        // the point 20 away gives 30. If the point is closer than r or at the same spot, the
        // argument exceeds 1 and the result is NaN.
        float angle = (float) (Math.asin(r / Math.sqrt((kx - ox) * (kx - ox) + (ky - oy) * (ky - oy))) * 180 / Math.PI);

        float c = MathUtil.atan2(ky - oy, kx - ox);
        // The half-angle is added for left = 1 and subtracted for -1. For example, c = 0 and a
        // half-angle of 30 give 30 or -30, so the result may leave 0 to 360.
        float lAngle = left * angle + c;

        return lAngle;
    }

    //判断球是否可以撞球进洞
    public float shouldShootAngle(float t1, float t2, float angle, float rad, PoolBall objectBall, PoolBall aim, int index) {
        // The 500 marker is kept when the aim lies between the two tangents. It is also kept when
        // a tangent is NaN, since every comparison with NaN fails.
        float nowangle = 500;
        // Pockets 0 to 2 and 3 to 5 order their tangents the opposite way, so the comparisons are
        // mirrored between the branches.
        if (index < 3) {

            if (t1 > angle) {
                // Step back rad from objectBall against t1 to get the contact point. The result is the
                // direction from aim to that point.
                float aimX = objectBall.x - MathUtil.cos(t1) * rad;
                float aimY = objectBall.y - MathUtil.sin(t1) * rad;
                nowangle = MathUtil.atan2(aimY - aim.y, aimX - aim.x);
            } else if (t2 < angle) {
                float aimX = objectBall.x - MathUtil.cos(t2) * rad;
                float aimY = objectBall.y - MathUtil.sin(t2) * rad;
                nowangle = MathUtil.atan2(aimY - aim.y, aimX - aim.x);
            }
        } else {

            if (t1 < angle) {
                float aimX = objectBall.x - MathUtil.cos(t1) * rad;
                float aimY = objectBall.y - MathUtil.sin(t1) * rad;
                nowangle = MathUtil.atan2(aimY - aim.y, aimX - aim.x);
            } else if (t2 > angle) {
                float aimX = objectBall.x - MathUtil.cos(t2) * rad;
                float aimY = objectBall.y - MathUtil.sin(t2) * rad;
                nowangle = MathUtil.atan2(aimY - aim.y, aimX - aim.x);
            }
        }

        return nowangle;
    }

    //所处洞的位置
    public int nearWhichHole(float x, float y) {
        // Splits the table at y = 0 and x = ±560. For increasing x, y ≤ 0 gives 1, 0, 2 and y > 0
        // gives 4, 3, 5. So (600, -10) gives 2 and (0, 0) gives 0.
        int result = 0;
        if (y > 0) {
            if (x > 560) {
                result = 5;
            } else if (x > -560) {
                result = 3;
            } else {
                result = 4;
            }
        } else {
            if (x > 560) {
                result = 2;
            } else if (x > -560) {
                result = 0;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Turns a vertical offset into the matching horizontal offset along a line at angle degrees, y
     * / tan(angle). It returns 0 at exactly 90 or 270. For example, y = -10 at 45 degrees gives
     * -10.
     */
    public float y2xByTan(float y, float angle) {
        float x = 0;
        if (angle == 270 || angle == 90) {

        } else {

            x = (float) (y / Math.tan(angle / 180 * Math.PI));
        }
        return x;
    }

    /**
     * Computes x * tan(angle), returning 0 at exactly 0, 90, 180 or 270. For example, x = 10 at 45
     * degrees gives 10.
     */
    public float x2yByTan(float x, float angle) {
        float y = 0;
        if (angle == 0 || angle == 180 || angle == 270 || angle == 90) {

        } else {

            y = (float) (x * Math.tan(angle / 180 * Math.PI));
        }
        return y;
    }

    /**
     * Holds the left and right jaw points of the six pockets, keyed "hold<index>left" and
     * "hold<index>right" to match nearWhichHole's indices. The map is raw, which is why callers
     * cast its values to Point.
     */
    public class HoldPosition {
        public Map position = new HashMap();

        HoldPosition() {
            // Middle pockets 0 and 3 have jaws at x = ±100. Each corner pocket pairs one point on
            // an end cushion (x = ±1225 or ±1217) with one on a side cushion (y = -605 or 625).
            position.put("hold0left", new Point(-100, -605));
            position.put("hold0right", new Point(100, -605));
            position.put("hold1left", new Point(-1225, -490));
            position.put("hold1right", new Point(-1120, -605));

            position.put("hold2left", new Point(1120, -605));
            position.put("hold2right", new Point(1217, -500));

            position.put("hold3left", new Point(-100, 625));
            position.put("hold3right", new Point(100, 625));

            position.put("hold4left", new Point(-1225, 520));
            position.put("hold4right", new Point(-1120, 625));

            position.put("hold5left", new Point(1120, 625));
            position.put("hold5right", new Point(1217, 520));
        }
    }
}
