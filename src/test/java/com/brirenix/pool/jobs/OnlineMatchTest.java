package com.brirenix.pool.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.PVP8Ball;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.scene.MatchingScene;
import com.brirenix.pool.sprite.ButtonSprite;
import com.google.protobuf.MessageLite;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 6: online matches from the lobby's stakes, against the robot and against a second player. */
public class OnlineMatchTest extends JobTestBase {

	@Test
	public void robotMatchLeftCostsTheStake() throws Exception {
		start(false);
		toLobby();
		long coins = ItemManager.getInstance().getCoin();

		tapLayer(-230, 16); // bts0: the junior stake, 100 for a prize of 180
		until("the matching", () -> main.getCurrentSceneId() == Var.SCENE_MATCHING, 1000);
		assertEquals(Var.CONTEST_JUNIOR, main.contest_type);
		until("the robot's game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 15000);
		assertTrue(main.game_scene.rule instanceof PVP8Ball);
		assertTrue(ItemManager.is_oppo_robot);
		assertEquals(coins - 100, ItemManager.getInstance().getCoin());

		phone.back(); // a server game has no pause: "Leave?" (a loss)
		until("the leave box's NO", () -> phone.press("NO"), 1000);
		phone.run(500);
		assertEquals("NO: the game goes on", Var.SCENE_GAME, main.getCurrentSceneId());
		phone.back();
		until("the leave box's YES", () -> phone.press("YES"), 1000);
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 1000);
		assertEquals(coins - 100, ItemManager.getInstance().getCoin());
		ButtonSprite[] stakes = field(main.stage_scene, "buttons");
		assertEquals("the pressed stake lets its tint go", 1f, stakes[0].red, 0f);

		// the lobby shown without the network disables the stakes, shown with it again they are as before
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		onLogic(() -> main.gotoScene(Var.SCENE_STAGE));
		assertEquals(1.4f, stakes[0].red, 0f);
		net.setActiveNetworkInfo(info);
		onLogic(() -> main.gotoScene(Var.SCENE_STAGE));
		assertEquals(1f, stakes[0].red, 0f);
	}

	/** The player lets the turn time run out: the turn passes to the robot, which plays it. */
	@Test
	public void aTimedOutTurnPassesToTheRobot() throws Exception {
		GameScene g = robotGameAtTheBreak();

		until("the robot's turn", () -> g.table.roundstate.currentPlayer == 1, 30000);
		until("the robot's shot", () -> g.table.roundstate.state == 2, 15000);
	}

	/** The first clean pot after the break gives the player a group, and its notice shows. */
	@Test
	public void aCleanPotShowsTheGroupNotice() throws Exception {
		GameScene g = robotGameAtTheBreak();
		PoolTable t = g.table;
		onLogic(() -> { // the break is over: ball 1 straight below the top middle pocket
			place(t.balls[0], 0, -250);
			place(t.balls[1], 0, -450);
			((PVP8Ball.GameRoundState) t.roundstate).campstate = PoolRule.CAMP_STATE_OPEN;
			t.roundstate.state = 1;
		});
		tapLayer(t.balls[1].x * t.scalex + t.x, t.balls[1].y * t.scaley + t.y); // aim at it
		phone.drag(400 + 337, 240 - 125, 400 + 337, 240 - 58); // shoot
		SimpleContainer rewards = field(g, "reward_container");
		until("the group's notice", () -> rewards.getCount() > 0, 10000);
	}

	/** The rival lets the turn time run out: the server passes the turn, and the player plays it. */
	@Test
	public void aTimedOutTurnIsPassedByTheServer() throws Exception {
		start(false);
		toLobby();
		Rival rival = new Rival(server.getPort());
		rival.send(2, PoolProto.CCMatchRequest.newBuilder().setUserId(Rival.ID).setContestType(1).build());
		phone.run(200); // the rival waits at the junior table, so it breaks
		tapLayer(-230, 16); // bts0
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 15000);
		GameScene g = main.game_scene;
		until("the rival's break", () -> g.table.roundstate.currentPlayer == 1, 3000);

		until("the player's turn", () -> g.table.roundstate.currentPlayer == 0 && g.isTouchable(), 45000);
		assertTrue("the rival is told", rival.got(106));
		float[] c = cue(g);
		tapLayer(c[0], c[1]); // ball in hand: put it where it is
		phone.drag(400 + 337, 240 - 125, 400 + 337, 240 - 58); // the strength bar: shoot
		until("the shot", () -> g.table.roundstate.state == 2, 1000);
		until("the shot at the rival's table", () -> rival.got(103), 3000);
		rival.close();
	}

	/**
	 * Against a second player (a stand-in client on the same server, speaking the phone's frames):
	 * it reports the first game won by its opponent (win = 1, the index a phone sends when its
	 * robot opponent wins), so the prize goes to the player; the player's rematch is accepted; the rival wins the second game and refuses the
	 * next rematch; the player leaves the result for the lobby.
	 */
	@Test
	public void resultPrizeAndRematches() throws Exception {
		start(false);
		toLobby();
		ItemManager items = ItemManager.getInstance();
		long coins = items.getCoin();
		Rival rival = new Rival(server.getPort());
		rival.send(2, PoolProto.CCMatchRequest.newBuilder().setUserId(Rival.ID).setContestType(1).build());
		phone.run(200); // the rival waits at the junior table

		tapLayer(-230, 16); // bts0
		until("the game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 15000);
		assertFalse(ItemManager.is_oppo_robot);
		assertEquals(coins - 100, items.getCoin());

		rival.send(5, PoolProto.CCWinRequest.newBuilder().setUserId(Rival.ID).setWin(1).build());
		until("the result", () -> main.getCurrentSceneId() == Var.SCENE_MATCHING, 8000);
		assertEquals(MatchingScene.SCENE_GAMERESULT, MatchingScene.scene_current);
		assertTrue(items.is_win);
		assertEquals(180, items.getRewardCoin());
		assertEquals(coins - 100 + 180, items.getCoin());
		until("the rating prompt", () -> main.isDialogShowing(Var.DIALOG_RATING), 1000);
		phone.back(); // the first result asks for a rating: not now
		phone.run(1500); // the prize flies to the winner, then the rematch button comes up

		tapLayer(0, 150); // btregame
		until("the rival's rematch request", () -> rival.got(107), 2000);
		rival.send(8, PoolProto.CCAcceptRequest.newBuilder().setUserId(Rival.ID).setIsAccept(true).build());
		until("the rematch", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 3000);
		assertEquals(coins - 100 + 180 - 100, items.getCoin());

		rival.send(5, PoolProto.CCWinRequest.newBuilder().setUserId(Rival.ID).setWin(0).build());
		// the "you lose" notice shows for some 4 s first
		until("the result", () -> main.getCurrentSceneId() == Var.SCENE_MATCHING, 8000);
		assertFalse(items.is_win);
		assertEquals(coins - 100 + 180 - 100, items.getCoin());
		phone.run(1500);
		tapLayer(0, 150); // btregame
		until("the rival's rematch request", () -> rival.got(107), 2000);
		rival.send(8, PoolProto.CCAcceptRequest.newBuilder().setUserId(Rival.ID).setIsAccept(false).build());
		phone.run(300);
		assertEquals(Var.SCENE_MATCHING, main.getCurrentSceneId());
		assertTrue("the refusal is shown", JobTestBase.<SpriteBase>field(main.matching_scene, "text_reject").isVisible());

		tapLayer(-325, 206); // button_back: leave the room for the lobby
		until("the lobby", () -> main.getCurrentSceneId() == Var.SCENE_STAGE, 1000);
		rival.close();
	}

	/** A second client of the stand-in server, speaking its frames; it logs in at once. */
	private static class Rival {
		static final String ID = "rival";
		private final Socket socket;
		private final DataOutputStream out;
		private final List<Integer> received = new CopyOnWriteArrayList<Integer>();
		private long transaction = 0;

		Rival(int port) throws Exception {
			socket = new Socket("127.0.0.1", port);
			out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						int length = in.readInt();
						received.add(in.readInt());
						in.readFully(new byte[length - 4]);
					}
				} catch (Exception e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(1, PoolProto.CCLoginRequest.newBuilder().setUserId(ID).build());
		}

		/** int32 length | int32 api | int64 transaction id | body; length counts from api on. */
		void send(int api, MessageLite msg) throws Exception {
			byte[] body = msg.toByteArray();
			out.writeInt(12 + body.length);
			out.writeInt(api);
			out.writeLong(++transaction);
			out.write(body);
			out.flush();
		}

		/** Takes one response with this api code if it has come. */
		boolean got(int api) {
			return received.remove(Integer.valueOf(api));
		}

		void close() throws Exception {
			socket.close();
		}
	}

	/** The first stake from the lobby: a game against the robot, waiting for the player's break. */
	private GameScene robotGameAtTheBreak() throws Exception {
		start(false);
		toLobby();
		tapLayer(-230, 16); // bts0
		until("the robot's game", () -> main.getCurrentSceneId() == Var.SCENE_GAME, 15000);
		GameScene g = main.game_scene;
		until("the player's break", () -> g.table.roundstate.currentPlayer == 0 && g.table.roundstate.state == 3, 3000);
		return g;
	}
}
