/*
 * Touch handler for the spin control, which moves an aim point kept in GameScene. Begin records
 * where the touch started and an offset, and move then drags the aim point and clamps it to the
 * unit disc. Release checks whether the touch was a tap on bigPBall, which sets the aim directly,
 * then hides the spin widgets. In PVP mode, move and release also send the aim point through
 * NetManager.
 */
package com.brirenix.pool.scene.inner;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Var;

public class GameScene_PBallHandler implements Motionable {
	float baseX;//when motion start, this a(px, py) based on touch position.
	float baseY;
	/**
	 * Touch position at motion begin, which onMotionOver compares against to tell a tap from a
	 * drag.
	 */
	float motionBeginX = 0f;
	float motionBeginY = 0f;
	private GameScene gameScene;
	
	public GameScene_PBallHandler(final GameScene gameScene) {
		this.gameScene = gameScene;
	}

	@Override
	public boolean isInside(float x, float y) {
		return false;
	}

	@Override
	public void onMotionBegin(int motionid, float x, float y) {
		gameScene.currentBallMotionId = motionid;
		motionBeginX = x;
		motionBeginY = y;
		// The offset makes onMotionMove's baseX + x/100 equal the current aim at the start point,
		// so dragging 100 px moves the aim by 1, the full radius.
		baseX = gameScene.getAimPx() - x/100;
		baseY = gameScene.getAimPy() - y/100;
	}

	@Override
	public void onMotionOver(int motionid, float x, float y) {
		if(this.gameScene.isTouchable()) {
			float dis = 5;
			// A release within 5 px of the start on both axes counts as a tap.
			if(Math.abs(motionBeginX - x) < dis
					&& Math.abs(motionBeginY - y) < dis) {
				float width = gameScene.bigPBall.getWidth();
				float height = gameScene.bigPBall.getHeight();
				float bigPBallX = gameScene.bigPBall.getX();
				float bigPBallY = gameScene.bigPBall.getY();

				// The touch is shifted by (400, 240) before it is compared with bigPBall's
				// position and half size.
				if(Math.abs(x - 400f - bigPBallX) < width / 2 
						&& Math.abs(y - 240f - bigPBallY) < height / 2) {
					gameScene.setAimPx((x - 400f) / 100);
					gameScene.setAimPy((y - 240f) / 100);

					if(gameScene.getAimPy() > 1) gameScene.setAimPy(1);
					if(gameScene.getAimPy() < -1) gameScene.setAimPy(-1);

					// Clamp to the unit disc: y goes to [-1, 1], then x to ±sqrt(1 - y²); e.g. y =
					// 0.6 gives tmax = 0.8, so x = 0.9 becomes 0.8.
					float tmax = MathUtil.sqrt(1 - gameScene.getAimPy() * gameScene.getAimPy());
					if(gameScene.getAimPx() > tmax) gameScene.setAimPx(tmax);
					if(gameScene.getAimPx() < -tmax) gameScene.setAimPx(-tmax);

					// The marker is placed in pixels, 100 per aim unit.
					gameScene.bigPPosition.setPosition(gameScene.getAimPx() * 100, gameScene.getAimPy() * 100);
				}
			}
			// -1 marks that no touch is steering the ball any more.
			gameScene.currentBallMotionId = -1;
			gameScene.bigPBall.setVisible(false);
			gameScene.bigPPosition.setVisible(false);

			//send to server.
			if(gameScene.rule.isPVPMode()) {
				NetManager.getInstance().pvp(Var.TYPE_ADJUST_SPIN_CLOSE, -1, gameScene.getAimPx(), 
						gameScene.getAimPy(), 0, 0, null);
			}
		} else {
			gameScene.bigPBall.setVisible(false);
			gameScene.bigPPosition.setVisible(false);
		}
	}

	@Override
	public void onMotionMove(int motionid, float x, float y) {
		if(this.gameScene.isTouchable()) {
			gameScene.setAimPx(baseX + x/100);
			gameScene.setAimPy(baseY + y/100);

			if(gameScene.getAimPy() > 1) gameScene.setAimPy(1);
			if(gameScene.getAimPy() < -1) gameScene.setAimPy(-1);

			float tmax = MathUtil.sqrt(1 - gameScene.getAimPy() * gameScene.getAimPy());
			if(gameScene.getAimPx() > tmax) gameScene.setAimPx(tmax);
			if(gameScene.getAimPx() < -tmax) gameScene.setAimPx(-tmax);

			gameScene.bigPPosition.setPosition(gameScene.getAimPx() * 100, gameScene.getAimPy() * 100);
			if(gameScene.rule.isPVPMode()) {
				NetManager.getInstance().pvp(Var.TYPE_ADJUST_SPIN, -1, gameScene.getAimPx(), 
						gameScene.getAimPy(), 0, 0, null);
			}
		} else {
			gameScene.bigPBall.setVisible(false);
			gameScene.bigPPosition.setVisible(false);
		}
	}

	@Override
	public void onMotionCancel(int motionid) {
		// A cancel is treated as a release at (0, 0), so it takes the tap path only if the motion
		// began within 5 px of the origin.
		onMotionOver(motionid, 0, 0);
	}
	
	private static void log(String fun, String msg) {
		ZGLogUtils.log("GameScene_PBallHandler", fun, msg);
	}
}
