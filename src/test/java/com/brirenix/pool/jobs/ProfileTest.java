package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the profile from the lobby: a new icon confirmed, then a new name through the native box. */
public class ProfileTest extends JobTestBase {

	@Test
	public void iconAndNameChanged() throws Exception {
		start(false);
		toLobby();
		int icon = ItemManager.getInstance().getIconIndex(0);

		tapLayer(-260, -190); // btprofile (StageScene.show: -hwidth + 140, -hheight + 50)
		until("the profile", () -> main.isDialogIsShowing(Var.DIALOG_PROFILE), 1000);
		phone.run(400);
		tapLayer(-44, -33); // the right arrow: the next icon, confirm replaces edit
		tapLayer(-140, 110); // confirm
		phone.run(300);
		assertEquals((icon + 1) % 11, ItemManager.getInstance().getIconIndex(0));

		tapLayer(-140, 110); // edit, in confirm's place again: the native rename box
		until("the rename box", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(box).getView();
		assertEquals(ItemManager.getInstance().getUserName(), input.getText().toString());
		input.setText("Shark");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the new name", () -> "Shark".equals(ItemManager.getInstance().getUserName()), 3000);
		assertTrue(main.isDialogIsShowing(Var.DIALOG_PROFILE));
	}

}
