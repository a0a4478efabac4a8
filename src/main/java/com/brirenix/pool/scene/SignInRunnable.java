/*
 * Calls Main.app.signIn(true) when run, and keeps the MenuScene given to its constructor in a
 * field.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;

class SignInRunnable implements Runnable
{
	final MenuScene menuScene;
	SignInRunnable(MenuScene menuScene) {
		this.menuScene = menuScene;
	}

	public void run() {
		Main.app.signIn(true);
	}
}
