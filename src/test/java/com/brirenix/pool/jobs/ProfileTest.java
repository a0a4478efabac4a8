package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.pool.sprite.ProgressSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Var;

import org.junit.Test;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 8: the profile from the lobby: a new icon confirmed, then a new name through the native box. */
public class ProfileTest extends JobTestBase {

	@Test
	public void iconAndNameChanged() throws Exception {
		start(false);
		toLobby();
		int icon = ItemManager.getInstance().getIconIndex(0);

		tapLayer(-260, -190); // btprofile (StageScene.show: -hwidth + 140, -hheight + 50)
		until("the profile", () -> main.isDialogShowing(Var.DIALOG_PROFILE), 1000);
		phone.run(400);
		// the lobby's level bar hands the GL its whole quad, 8 floats
		ProgressSprite bar = field(main.stage_scene, "player_level_progress");
		assertEquals(8 * 4, bar.vertexBuffer.remaining());
		tapLayer(-44, -33); // the right arrow: the next icon, confirm replaces edit
		tapLayer(-140, 110); // confirm
		phone.run(300);
		assertEquals((icon + 1) % 11, ItemManager.getInstance().getIconIndex(0));

		String name = ItemManager.getInstance().getUserName();
		tapLayer(-140, 110); // edit, in confirm's place again: the native rename box
		String[] box = new String[1];
		until("the rename box", () -> (box[0] = phone.newDialog()) != null, 1000);
		assertTrue(box[0], box[0].endsWith("text: " + name));
		phone.type(" ");
		phone.press("OK");
		phone.run(500);
		assertEquals("a blank name changes nothing", name, ItemManager.getInstance().getUserName());

		tapLayer(-140, 110); // edit
		until("the rename box", () -> phone.type("Shark"), 1000);
		phone.press("OK");
		until("the new name", () -> "Shark".equals(ItemManager.getInstance().getUserName()), 3000);
		assertTrue(main.isDialogShowing(Var.DIALOG_PROFILE));
	}

	@Test
	public void renameQueuedJustAsTheSenderFindsNothing() throws Exception {
		start(false);
		toLobby();
		// the sender finds the queue empty; the rename is queued and notified before it waits
		CountDownLatch empty = new CountDownLatch(1), queued = new CountDownLatch(1);
		NetManager.getInstance().request_queue = new ConcurrentLinkedQueue<NetConnect.RequestMessage>() {
			@Override
			public NetConnect.RequestMessage peek() {
				NetConnect.RequestMessage m = super.peek();
				if (m == null && empty.getCount() > 0) {
					empty.countDown();
					try {
						queued.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				return m;
			}
		};
		tapLayer(-260, -190); // btprofile
		until("the profile", () -> main.isDialogShowing(Var.DIALOG_PROFILE), 1000);
		phone.run(400);
		tapLayer(-44, -33); // the next icon
		tapLayer(-140, 110); // confirm: sent, then the sender finds the queue empty
		until("the empty queue", () -> empty.getCount() == 0, 3000);
		tapLayer(-140, 110); // edit
		until("the rename box", () -> phone.type("Shark"), 1000);
		phone.press("OK");
		until("the rename queued", () -> !NetManager.getInstance().request_queue.isEmpty(), 1000);
		queued.countDown();
		until("the new name", () -> "Shark".equals(ItemManager.getInstance().getUserName()), 3000);
	}

	@Test
	public void googleProfileNameReachesTheServer() throws Exception {
		ItemManager.getInstance().googlePlayProfileName = "Shark"; // differs from the login's Player1
		start(false);
		toLobby();
		long coins = ItemManager.getInstance().getCoin();
		tapLayer(310, 200); // the free coins: the server's player comes back
		until("the bonus", () -> ItemManager.getInstance().getCoin() == coins + 500, 5000);
		assertEquals("Shark", ItemManager.getInstance().getUserName());
	}

}
