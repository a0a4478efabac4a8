/*
 * Shows a small dialog with four buttons: close, invite, view invitations and sign out. Each
 * button id maps to one action in onButtonClick. The three action buttons dismiss the dialog first
 * and then call the app. Sign-out is not called directly but passed to runOnUiThread.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;

public class DialogGoogleInvitation extends IDialog implements ButtonSprite.Handler {
	/**
	 * Ids only need to differ from each other within this dialog. They go to Utils.bt and are
	 * matched again in onButtonClick.
	 */
	private final int BUTTON_ID_CLOSE = 0;
	private final int BUTTON_ID_INVITE = 1;
	private final int BUTTON_ID_INVITATIONS = 2;
	private final int BUTTON_ID_SIGNOUT = 3;

	public DialogGoogleInvitation() {
		super(20);
		{// background
			ImageSprite bgx = new ImageSprite(
					PoolHelper.loadTexture(R.drawable.bgshop));
			bgx.setSize(400, 300);
			addChild(bgx);
		}
		TextureAtlas atlas = PoolHelper
				.loadTextureAtlas("menu_button.pack");

		{// title
			ImageSprite imgTitle = new ImageSprite(atlas.findRegion("titlegoogle"));
			imgTitle.setPosition(0, -85);
			imgTitle.setSize(imgTitle.getWidth() * 0.8f,
					imgTitle.getHeight() * 0.8f);
			addChild(imgTitle);
		}
		{// close
			ButtonSprite button = Utils.bt(atlas.findRegion("btclose"),
					BUTTON_ID_CLOSE, 1.5f, this);
			button.setPosition(168, -115);
			addChild(button);
		}

		{// invite
			ButtonSprite button = Utils.bt(atlas.findRegion("btinvite"),
					BUTTON_ID_INVITE, 1, 1.2f, 1.5f, this);
			button.setPosition(0, -10);
			addChild(button);
		}
		{// view invitation
			ButtonSprite button = Utils.bt(atlas.findRegion("btinvitations"),
					BUTTON_ID_INVITATIONS, 1, 1.2f, 1.5f, this);
			button.setPosition(0, 55);
			addChild(button);
		}
		{//sign out
			ButtonSprite button = Utils.bt(atlas.findRegion("btlogout"),
					BUTTON_ID_SIGNOUT, 1, 1.2f, 1.5f, this);
			button.setPosition(110, 110);
			addChild(button);
		}
	}

	@Override
	public void onButtonClick(int id) {
		switch (id) {
		case BUTTON_ID_CLOSE: {
			dismiss();
			break;
		}
		case BUTTON_ID_INVITE: {
			// The dialog is dismissed before the app is asked to act, so it is already closed when
			// the invite flow starts.
			dismiss();
			Main.app.invitePlayers();
			break;
		}
		case BUTTON_ID_INVITATIONS: {
			dismiss();
			Main.app.showInvitations();
			break;
		}
		case BUTTON_ID_SIGNOUT: {
			dismiss();
			// Android's runOnUiThread runs signOut on the main thread. If this click arrives on
			// another thread, the call is queued there and runs after this handler returns.
			Main.app.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Main.app.signOut();
				}
			});
			
			break;
		}
		}
	}
}
