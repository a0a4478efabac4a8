package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.scene.MenuScene;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Var;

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

	/** Menu: VS, then the online button, once logged in. */
	private void toLobby() {
		until("the main menu", () -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 5000);
		until("the login", () -> ItemManager.getInstance().getUniqueId() != null && NetManager.getInstance().getStatus(), 5000);
		tapLayer(176, 72); // btvs
		until("the vs menu", () -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 2000);
		tapLayer(177, 44); // btpvp
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 2000);
	}
}
