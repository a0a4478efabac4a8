package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;

import com.brirenix.pool.scene.MenuScene;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;

/** Job 10: buying coins from the lobby; the billing stand-in answers "not paid". */
public class BuyCoinsTest extends JobTestBase {

	@Test
	public void anUnpaidPurchaseAddsNoCoins() throws Exception {
		start(false);
		until("the login", () -> ItemManager.getInstance().getCoin() > 0, 5000);
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		tapLayer(176, 72); // vs
		until("the vs menu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 3000);
		tapLayer(177, 44); // online
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 3000);
		long coins = ItemManager.getInstance().getCoin();

		tapLayer(300, -190); // the lobby's coin button
		until("the buy-coins dialog", () -> main.isDialogIsShowing(Var.DIALOG_BUY_COINS), 3000);
		phone.run(400);
		phone.newToast();
		tapLayer(-180, -20); // the first pack
		String[] toast = new String[1];
		until("a toast", () -> (toast[0] = phone.newToast()) != null, 3000);
		assertEquals("Purchase not available", toast[0]);
		phone.run(1000);
		assertEquals(coins, ItemManager.getInstance().getCoin());

		tapLayer(270, -120); // close
		until("the dialog to close", () -> !main.isDialogIsShowing(Var.DIALOG_BUY_COINS), 3000);
		assertEquals(Var.SCENE_STAGE, main.getCurrentSceneId());
	}
}
