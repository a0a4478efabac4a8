/*
 * A button listener that closes the Android dialog it belongs to.
 */
package com.brirenix.pool.scene;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener(QuitDialogOwner owner) {
		this.owner = owner;

	}

	final QuitDialogOwner owner;

	@Override
	public void onClick(DialogInterface dialog, int idx) {
		dialog.dismiss();
	}

}
