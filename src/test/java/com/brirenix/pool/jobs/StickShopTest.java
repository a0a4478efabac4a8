package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.scene.DialogShop;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Var;

import org.junit.Test;

/**
 * Job 9: the stick shop from the lobby. A new player (level 1, 2000 coins) may buy only stick 1
 * (200 coins): refused while the coins are short, bought, then put to use from the owned tab.
 */
public class StickShopTest extends JobTestBase {
	/** The first row's buy or use button: row x 9 + 250, container y 52 - 304 / 2 + 77 / 2. */
	private static final float ROW_X = 259, ROW0_Y = -61.5f, ROW_H = 77;

	@Test
	public void refusedBoughtAndUsed() throws Exception {
		start(false);
		toLobby();
		ItemManager items = ItemManager.getInstance();
		long coins = items.getCoin();
		int price = DialogShop.stick_price[1];

		tapLayer(140, -190); // btshop (StageScene.show: hwidth - 260, -hheight + 50)
		until("the shop", () -> main.isDialogShowing(Var.DIALOG_SHOP), 1000);
		phone.run(400); // the entrance; then init() lists the sticks for sale

		// short of coins: the shop's own (local) check sends the player to the coin dialog
		onLogic(() -> items.addCoin(price - 1 - (int) coins));
		tapLayer(ROW_X, ROW0_Y);
		until("the coin dialog", () -> main.isDialogShowing(Var.DIALOG_BUY_COINS), 1000);
		assertFalse(items.hasStick(1));
		phone.back();
		until("the shop again", () -> !main.isDialogShowing(Var.DIALOG_BUY_COINS), 1000);
		onLogic(() -> items.addCoin((int) coins - price + 1));

		tapLayer(ROW_X, ROW0_Y); // buy stick 1
		until("the purchase", () -> items.hasStick(1), 3000);
		assertEquals(coins - price, items.getCoin());
		assertEquals(0, items.getStickIndex(0));

		tapLayer(0, -120); // the owned tab: stick 0 (in use), stick 1
		phone.run(200);
		tapLayer(ROW_X, ROW0_Y + ROW_H); // use stick 1
		phone.run(200);
		assertEquals(1, items.getStickIndex(0));
		assertTrue(main.isDialogShowing(Var.DIALOG_SHOP));
	}

}
