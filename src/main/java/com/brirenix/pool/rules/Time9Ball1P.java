package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;

public class Time9Ball1P extends TimeRuleBase {

    /**
     * 9 Ball Rule
     */
    @Override
    public int getBallCount() {
        return 10;
    }

    /**
     * Rows of the diamond rack: 1, 2, 3, 2, 1 balls. Its centre is the 9-ball's spot (590.1303, 0),
     * one row (2 * 49.15 * cos30 = 85.1303) in front of the 8-ball apex.
     */
    static final int[] ROWS = { 1, 2, 3, 2, 1 };
    static final float CENTRE_X = 590.1303f;
    static final float ROW_SPAN = 85.1303f;
    static final float BALL_SPAN = 98.3f;

    /**
     * Cue ball at (-705, 0); ball 1 at the apex, ball 9 in the centre, 2..8 shuffled over the other
     * slots. The ±0.5 jitter breaks the symmetry of the break.
     */
    public static void reset9BallBalls(PoolBall[] balls) {
        float[] slots = new float[18];
        int n = 0;
        for (int r = 0; r < ROWS.length; r++) {
            for (int c = 0; c < ROWS[r]; c++) {
                slots[n++] = CENTRE_X + (r - 2) * ROW_SPAN + rand.nextFloat() - 0.5f;
                slots[n++] = (c - (ROWS[r] - 1) * 0.5f) * BALL_SPAN + rand.nextFloat() - 0.5f;
            }
        }
        // order[s] is the ball in slot s: slot 0 is the apex, slot 4 the centre.
        int[] order = { 1, 2, 3, 4, 9, 5, 6, 7, 8 };
        int[] free = { 1, 2, 3, 5, 6, 7, 8 };
        for (int i = free.length - 1; i > 0; i--) {
            int k = rand.nextInt(i + 1);
            int t = order[free[i]];
            order[free[i]] = order[free[k]];
            order[free[k]] = t;
        }
        if (balls.length > 0) {
            balls[0].x = -705f;
            balls[0].y = 0f;
        }
        for (int s = 0; s < order.length; s++) {
            if (order[s] < balls.length) {
                balls[order[s]].x = slots[s * 2];
                balls[order[s]].y = slots[s * 2 + 1];
            }
        }
        for (int i = 0; i < balls.length && i < 10; i++) {
            balls[i].reset();
            balls[i].isAvailable = true;
            balls[i].setVisible(true);
        }
    }

    @Override
    public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
        reset9BallBalls(balls);
    }
}
