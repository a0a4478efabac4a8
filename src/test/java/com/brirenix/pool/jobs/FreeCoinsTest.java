package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentelio.model.ItemManager;

import org.junit.Test;

/** Job 7: the lobby's free coins, collected when due (a new player's are), refused when not. */
public class FreeCoinsTest extends JobTestBase {

	@Test
	public void collectedWhenDueRefusedWhenNot() throws Exception {
		start(false);
		toLobby();
		long coins = ItemManager.getInstance().getCoin();

		tapLayer(310, 200); // btcollect (StageScene.show: hwidth - 90, hheight - 40)
		until("the bonus", () -> ItemManager.getInstance().getCoin() == coins + 500, 5000);
		assertEquals(500, ItemManager.getInstance().getRewardCoin());
		assertTrue(ItemManager.getInstance().getCollectTimeElapsed() < 7200);

		phone.newToast();
		tapLayer(310, 200);
		phone.run(500);
		assertEquals("Free coins are not ready yet", phone.newToast());
		assertEquals(coins + 500, ItemManager.getInstance().getCoin());
	}

}
