/*
 * A quit button listener for a game in progress. It records a quit statistic and then queues a
 * scene change on the app. The scene is the menu when NetManager.isGooglePlusPlaying is set, and
 * the stage scene otherwise. It then tells NetManager the player left during the game and closes
 * the dialog.
 */
package com.brirenix.pool.scene;

import android.content.DialogInterface;

import com.brirenix.pool.Main;
import com.brirenix.pool.ZGLogUtils;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;
import com.belvalix.ZMLStatistics.ZmlMainRedSdk;

class LeaveClickListener implements DialogInterface.OnClickListener {
	
	LeaveClickListener(QuitDialogOwner owner) {
		this.owner = owner;

	}

	final QuitDialogOwner owner;

	@Override
	public void onClick(DialogInterface dialog, int idx) {
		ZmlMainRedSdk.Temp_Statistic_20170220.pvpQuit();
		Main.app.flurryLogEvent(5);
		LogUtils.out("------leave: " + NetManager.isGooglePlusPlaying);
		if (NetManager.isGooglePlusPlaying) {
			// The scene change is posted as a Runnable, so it runs later through the app and not
			// inside this click callback.
			Main.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					Main.app.gotoScene(Var.SCENE_MENU);
					
				}
				
			});
		}
		else{ 
			Main.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					Main.app.gotoScene(Var.SCENE_STAGE);
				}
				
			});
		}
		// The leave notice is sent before the posted scene change runs.
		NetManager.getInstance().leave(Var.LEAVE_IN_GAME);
		dialog.dismiss();
	}

	private void log(String methodName, String message) {
		// Log entries are tagged with the GameScene class name.
		ZGLogUtils.log(GameScene.class.getSimpleName(), methodName, message);
	}

}
