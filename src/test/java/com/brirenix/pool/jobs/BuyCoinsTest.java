package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.BillingService;
import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import org.junit.Test;

import java.util.Map;

/** Job 10: buying coins from the lobby; the billing stand-in answers "not paid" unless a test pays. */
public class BuyCoinsTest extends JobTestBase {

	/** The lobby's buy-coins dialog, then a tap on its first pack (100007, 1000 coins); the coins before. */
	private long buyTheFirstPack() throws Exception {
		start(false);
		toLobby();
		long coins = ItemManager.getInstance().getCoin();
		tapLayer(300, -190); // the lobby's coin button
		until("the buy-coins dialog", () -> main.isDialogShowing(Var.DIALOG_BUY_COINS), 3000);
		phone.run(400);
		phone.newToast();
		tapLayer(-180, -20); // the first pack
		return coins;
	}

	@Test
	public void anUnpaidPurchaseAddsNoCoins() throws Exception {
		long coins = buyTheFirstPack();
		String[] toast = new String[1];
		until("a toast", () -> (toast[0] = phone.newToast()) != null, 3000);
		assertEquals("Purchase not available", toast[0]);
		phone.run(1000);
		assertEquals(coins, ItemManager.getInstance().getCoin());

		tapLayer(270, -120); // close
		until("the dialog to close", () -> !main.isDialogShowing(Var.DIALOG_BUY_COINS), 3000);
		assertEquals(Var.SCENE_STAGE, main.getCurrentSceneId());
	}

	@Test
	public void aPaidPurchaseIsCreditedByTheServer() throws Exception {
		BillingService.setPaidForTest(true);
		try {
			long coins = buyTheFirstPack();
			until("the coins", () -> ItemManager.getInstance().getCoin() == coins + 1000, 3000);
			assertEquals(1000, ItemManager.getInstance().getRewardCoin());
			Map<String, Object> players = field(server, "players");
			PoolProto.CCPlayer.Builder rec = field(players.get(ItemManager.getInstance().getUniqueId()), "rec");
			assertEquals(coins + 1000, rec.getCoin());
		} finally {
			BillingService.setPaidForTest(false);
		}
	}
}
