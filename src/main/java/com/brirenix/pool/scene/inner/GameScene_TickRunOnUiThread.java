/*
 * Runnable that shows a short toast naming who fouled: type 1 is "You", 2 and 3 are players 1 and
 * 2, and any other value falls back to the computer.
 */
package com.brirenix.pool.scene.inner;

import android.content.Context;
import android.widget.Toast;

public class GameScene_TickRunOnUiThread implements Runnable {
	Context mContext;
	int foulType;
	public GameScene_TickRunOnUiThread(Context context, int foulType) {
		this.mContext = context;
		this.foulType = foulType;
	}

	public void run() {
		String msg = "Computer fouled!";
		switch(foulType) {
		case 1:
			msg = "You fouled!";
			break;
		case 2:
			msg = "Player 1 fouled!";
			break;
		case 3:
			msg = "Player 2 fouled!";
			break;
		}		
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
