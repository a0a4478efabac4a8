/*
 * Lays out a 16-ball rack. The static initializer computes a jittered triangle of 15 object balls
 * in front of a cue ball at (-705, 0). resetBalls then mirrors and shuffles that shared static
 * array before copying it onto the engine's balls. Because ballsPos is static and changed in
 * place, each reset starts from the arrangement the previous reset left.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;

public class Time8Ball1P extends TimeRuleBase {

	/**
	 * 8 Ball Rule
	 */
	@Override
	public int getBallCount() {
		return 16;
	}


    /**
     * Stored as x, y pairs. The static initializer replaces the literal values for pairs 0 to 15,
     * leaving pair 16 at (1100, 0).
     */
    public static float[] ballsPos = new float[] {
        0, 0,
        -200,  0,
        0,  200,
        200,  0,
        0, -200,
        -350,  0,
        350,  0,
        -500,  0,
        500, 0,
        -650, 0,
        650,  0,
        -800,  0,
        800,  0,
        -950,  0,
        950,  0,
		-1100, 0,
        1100,  0
    };
    
    static {
    	float baseX = 505f;
        float baseY = 0f;
        float radius = 49.15f;
        float baseXspan = MathUtil.cos(30f) * radius * 2f;
        float baseYspan = -radius * MathUtil.sin(30f) * 2f;
        
        float xspan = 0f;
        float yspan = radius * 2f;
        
        ballsPos[0] = -705f;
        ballsPos[1] = 0;
        
        int c = 2;
        // Row r holds r + 1 balls, filling pairs 1 to 15. Rows step by baseXspan in x and by r *
        // baseYspan in y, balls within a row step by 2 * radius in y, and each coordinate gets up
        // to ±0.5 of random jitter.
        for (int r=0; r<5; r++) {
        	for (int c0=0; c0<=r; c0++) {
        		float biasX = 0f;
        		// On even rows, balls away from the row centre shift left by their integer
        		// distance from it; for r = 2 the offsets are -1, 0 and -1.
        		if ((r%2) == 0) {
        			biasX = Math.abs(c0-r/2);
        			biasX *= -1;
        		}
                ballsPos[c++] = baseX + baseXspan * r + xspan * c0 + biasX + rand.nextFloat() * 1f - 0.5f;//已经足够随机了
                ballsPos[c++] = baseY + baseYspan * r + yspan * c0 + rand.nextFloat() * 1f - 0.5f;
        	}
        }
        
        swapPos(5, 8);
        swapPos(2, 10);
        swapPos(6, 11);
        swapPos(7, 14);
        
    }
    
    public static void swapPos(int i, int j ) {
    	 float tmp =ballsPos[i*2];
         ballsPos[i*2] = ballsPos[j*2];
         ballsPos[j*2] = tmp;
         
         tmp = ballsPos[i*2+1];
         ballsPos[i*2+1] = ballsPos[j*2+1];
         ballsPos[j*2+1]  = tmp;
    }
    
    private static void resetBallsPos() {
    	
    	// Negates the y of every object ball on each call, so repeated resets alternate between
    	// the two mirror images.
    	for (int i=1; i<=15; i++) {
             ballsPos[i*2+1] = -ballsPos[i*2+1];
         }
         
         if (rand.nextBoolean()) {
        	 for (int i=1; i<=7; i++) {
        		 swapPos(i, i+8);
        	 }
         }
         
         // Shuffles pairs 1 to 7 among themselves and pairs 9 to 15 among themselves; pair 8 and
         // the cue ball keep their spots.
         for (int i=1; i<=7; i++) {
       	    	int k = rand.nextInt(i) + 1;
       	    	if (i != k) {
       	    		swapPos(i, k);
       	    	}
       	    	
       	    	k = rand.nextInt(i) + 1;
       	    	if (i != k) {
       	    		swapPos(i+8, k+8);
       	    	}
        }
    }
    
    public static float[] generateBallPos() {
        
    	resetBallsPos();
    	
       return ballsPos;
    }
    
    public static void reset8BallBalls(PoolBall[] balls) {
    	resetBallsPos();
        
        // This extra flip applies only to the engine balls, not to the stored array.
        boolean swap = rand.nextBoolean();
        for (int i = 0; i < balls.length && i < ballsPos.length; i++) {
            balls[i].x = ballsPos[i * 2];
            balls[i].y = ballsPos[i * 2 + 1];
            if (swap) {
                balls[i].y = -balls[i].y;
            }
            
            balls[i].reset();
            balls[i].isAvailable = true;
            balls[i].setVisible(true);
            Log.w("dis", "pos: "+balls[i].x + "  "+ balls[i].y);
        }
    }

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		reset8BallBalls(balls);
	}
}
