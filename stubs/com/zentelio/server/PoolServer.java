// Stand-in for the game server that com.zentelio.net talks to (the real one is not part of this
// project). It speaks the client's frames and PoolProto messages on 127.0.0.1, keeps players in
// memory, keyed by the id they log in with, and answers each request the way the client needs.
// Plain Java (no android.*), so it runs on its own:
//   mvn -q compile exec:java@server   (optional port: -Dexec.arguments=9301)
// or in-process: new PoolServer().start(port) ... stop().
package com.zentelio.server;

import com.google.protobuf.MessageLite;
import com.zentelio.proto.PoolProto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PoolServer {
	/** The port of res/values/server.xml (server_port). */
	public static final int DEFAULT_PORT = 9301;

	static final long ROBOT_WAIT_MS = 3000;
	// the clients' turn time (GameScene.TIME_OUT), and slack: their timers stop while the balls run
	// after a shot (up to about 8 s)
	static final long TURN_MS = 25000 + 10000;
	static final long COLLECT_INTERVAL_MS = 2 * 3600 * 1000L;
	static final int START_COIN = 2000;
	static final int COLLECT_BONUS = 500;
	static final int WIN_EXP = 10, LOSE_EXP = 2;
	// per contest type 1..3
	static final int[] STAKE = { 0, 100, 1000, 5000 };
	static final int[] PRIZE = { 0, 180, 1800, 9000 };
	// the shop's prices (DialogShop.stick_price)
	static final int[] STICK_PRICE = { 0, 200, 300, 500, 700, 1000, 1500,
			3000, 4500, 6000, 10000, 12000, 15000, 18000, 20000, 22000, 25000,
			28000, 30000, 32000, 35000, 38000, 40000, 42000, 45000, 48000,
			50000, 55000, 60000, 65000, 70000, 75000, 80000, 90000, 100000 };
	// coins each buy-coin product gives, the tiles' products 100007..100012
	static final int FIRST_COIN_PRODUCT = 100007;
	static final int[] PRODUCT_COINS = { 1000, 3000, 7000, 15000, 40000, 100000 };
	// the rack, ball id = index: x, y
	static final float[][] RACK = { { -705, 0 }, { 505, 0 }, { 760.39f, 147.45f },
			{ 590.13f, 49.15f }, { 674.26f, -98.3f }, { 760.39f, -49.15f }, { 843.52f, -196.6f },
			{ 844.52f, 98.3f }, { 675.26f, 0 }, { 760.39f, 49.15f }, { 590.13f, -49.15f },
			{ 674.26f, 98.3f }, { 844.52f, -98.3f }, { 845.52f, 0 }, { 760.39f, -147.45f },
			{ 843.52f, 196.6f } };
	static final int STATE_FREEBALL = 3, CAMP_BREAKOFF = 0;
	static final String ERR_PLAYER_PID_NOT_EXIST = "err_playerPid_not_exist";
	static final String ERR_COIN_NOT_ENOUGH = "err_coin_not_enough";

	class Player {
		PoolProto.CCPlayer.Builder rec;
		Conn conn;
		Room room;
		int waitingContest;
		ScheduledFuture<?> robotTask;
	}

	/** A table: b is null against a robot. A player is in it while his room field points at it. */
	class Room {
		Player a, b;
		PoolProto.CCPlayer robot;
		int contest;
		int campA; // 2 or 3 in a's frame once the groups are known, else 0
		boolean over;
		Player rematchFrom;
		int turns; // counts the turns timed, so that an old timer sees its turn is gone
		ScheduledFuture<?> turnTimer;
	}

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Player> waiting = new ArrayList<Player>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Random random = new Random();
	private ScheduledExecutorService timer;
	private ServerSocket serverSocket;
	private Thread acceptor;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		PoolServer server = new PoolServer();
		server.start(port);
		server.acceptor.join();
	}

	/** Listens on 127.0.0.1:port (0 = any free port, see getPort). */
	public synchronized void start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "pool-server-timer");
			t.setDaemon(true);
			return t;
		});
		final ServerSocket ss = serverSocket;
		acceptor = new Thread("pool-server-accept") {
			public void run() {
				while (!ss.isClosed()) {
					try {
						Conn c = new Conn(ss.accept());
						synchronized (PoolServer.this) {
							conns.add(c);
						}
						c.start();
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		log("listening on 127.0.0.1:" + getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Closes the listening socket and every connection. */
	public void stop() {
		List<Conn> all;
		synchronized (this) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			timer.shutdownNow();
			all = new ArrayList<Conn>(conns);
		}
		for (Conn c : all) {
			c.close();
		}
		log("stopped");
	}

	static void log(String s) {
		System.out.println("[PoolServer] " + s);
	}

	/** One client: reads int32 L | int32 api | int64 transaction id | body (L - 12 bytes). */
	class Conn extends Thread {
		final Socket socket;
		DataOutputStream out;
		Player player;

		Conn(Socket socket) {
			super("pool-server-conn");
			setDaemon(true);
			this.socket = socket;
		}

		public void run() {
			try {
				socket.setTcpNoDelay(true);
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int length = in.readInt();
					int api = in.readInt();
					long transaction_id = in.readLong();
					byte[] body = new byte[length - 12];
					in.readFully(body);
					synchronized (PoolServer.this) {
						try {
							handle(this, api, transaction_id, body);
						} catch (Exception e) {
							log("api " + api + " failed: " + e);
						}
					}
				}
			} catch (EOFException e) {
				// the client closed the socket
			} catch (IOException e) {
				log("connection: " + e);
			}
			close();
			synchronized (PoolServer.this) {
				conns.remove(this);
				disconnected(this);
			}
		}

		/** Writes int32 L | int32 api | body, L = 4 + body length. */
		void send(int api, MessageLite msg) {
			byte[] body = msg.toByteArray();
			try {
				synchronized (this) {
					out.writeInt(4 + body.length);
					out.writeInt(api);
					out.write(body);
					out.flush();
				}
			} catch (Exception e) {
				log("send " + api + " failed: " + e);
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static PoolProto.CCStatus ok() {
		return PoolProto.CCStatus.newBuilder().setStatus(1).build();
	}

	static PoolProto.CCStatus error(String reason) {
		return PoolProto.CCStatus.newBuilder().setStatus(0).setErrorReason(reason).build();
	}

	private void send(Player p, int api, MessageLite msg) {
		if (p != null && p.conn != null) {
			p.conn.send(api, msg);
		}
	}

	/** The other human at p's table, while both are in it. */
	private Player other(Player p) {
		Room r = p.room;
		if (r == null) {
			return null;
		}
		Player o = r.a == p ? r.b : r.a;
		return o != null && o.room == r ? o : null;
	}

	private void handle(Conn c, int api, long transaction_id, byte[] body) throws Exception {
		log("api " + api + " from " + (c.player == null ? "?" : c.player.rec.getUserId()));
		switch (api) {
		case 1: {
			PoolProto.CCLoginRequest req = PoolProto.CCLoginRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) {
				p = new Player();
				p.rec = PoolProto.CCPlayer.newBuilder().setUserId(req.getUserId())
						.setUserName("Player" + (players.size() + 1)).setCoin(START_COIN)
						.setSticks("0");
				players.put(req.getUserId(), p);
			}
			if (p.conn != null && p.conn != c) {
				p.conn.player = null;
			}
			p.conn = c;
			c.player = p;
			c.send(101, PoolProto.CCLoginResponse.newBuilder().setStatus(ok())
					.setPlayer(p.rec).setServerTime(System.currentTimeMillis()).build());
			return;
		}
		case 23:
			c.send(123, PoolProto.CCHeartbeatResponse.newBuilder().setStatus(ok())
					.setServerTime(System.currentTimeMillis()).build());
			return;
		}

		switch (api) {
		case 2: {
			PoolProto.CCMatchRequest req = PoolProto.CCMatchRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			int contest = req.getContestType();
			if (contest < 1 || contest > 3 || p.rec.getCoin() < STAKE[contest]) {
				c.send(102, PoolProto.CCMatchResponse.newBuilder().setStatus(error(ERR_COIN_NOT_ENOUGH)).build());
				return;
			}
			unwait(p);
			p.room = null;
			for (Player q : waiting) {
				if (q.waitingContest == contest && q != p) {
					unwait(q);
					Room r = new Room();
					r.a = q;
					r.b = p;
					r.contest = contest;
					startGame(r, q);
					return;
				}
			}
			p.waitingContest = contest;
			waiting.add(p);
			final Player w = p;
			p.robotTask = timer.schedule(new Runnable() {
				public void run() {
					synchronized (PoolServer.this) {
						if (waiting.contains(w)) {
							unwait(w);
							Room r = new Room();
							r.a = w;
							r.contest = contest;
							r.robot = PoolProto.CCPlayer.newBuilder().setUserId("robot" + random.nextInt(10000))
									.setUserName("Robot").setIsRobot(true).setIconIndex(random.nextInt(11))
									.setCoin(w.rec.getCoin()).setExpTotal(w.rec.getExpTotal()).setSticks("0").build();
							startGame(r, w);
						}
					}
				}
			}, ROBOT_WAIT_MS, TimeUnit.MILLISECONDS);
			return;
		}
		case 11: {
			Player p = players.get(PoolProto.CCMatchQuitRequest.parseFrom(body).getUserId());
			if (p != null) unwait(p);
			return;
		}
		case 3: {
			PoolProto.CCPVPRequest req = PoolProto.CCPVPRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			send(other(p), 103, PoolProto.CCPVPResponse.newBuilder().setStatus(ok())
					.setType(req.getType()).setData(req.getData()).build());
			return;
		}
		case 10: {
			PoolProto.CCPVPRequest req = PoolProto.CCPVPRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			c.send(110, PoolProto.CCShootResponse.newBuilder().setStatus(ok())
					.setTransactionId(transaction_id).setIsAccept(true).build());
			send(other(p), 103, PoolProto.CCPVPResponse.newBuilder().setStatus(ok())
					.setType(5).setData(req.getData()).build());
			timeTurn(p.room, p);
			return;
		}
		case 6: {
			PoolProto.CCExchangeTurnRequest req = PoolProto.CCExchangeTurnRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			Player o = other(p);
			if (o == null) return;
			send(o, 106, PoolProto.CCExchangeTurnResponse.newBuilder().setStatus(ok()).setIsTurn(true)
					.setData(req.getData().toBuilder().setCamp(campOf(o))).build());
			timeTurn(p.room, o);
			return;
		}
		case 9: {
			PoolProto.CCCampRequest req = PoolProto.CCCampRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null || p.room == null) return;
			// the camp comes in the sender's frame: 2 = the sender has the low balls
			p.room.campA = p == p.room.a ? req.getCamp() : 5 - req.getCamp();
			send(other(p), 109, PoolProto.CCPVPResponse.newBuilder().setStatus(ok())
					.setData(PoolProto.CCGameData.newBuilder().setCamp(5 - req.getCamp())).build());
			return;
		}
		case 5: {
			PoolProto.CCWinRequest req = PoolProto.CCWinRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null || p.room == null || p.room.over) return;
			Room r = p.room;
			r.over = true;
			// win is the winner's index in the sender's frame: 0 = the sender
			Player winner = req.getWin() == 0 ? p : (r.a == p ? r.b : r.a);
			for (Player h : new Player[] { r.a, r.b }) {
				if (h == null || h.room != r) continue;
				boolean is_win = h == winner;
				int coin = is_win ? PRIZE[r.contest] : 0;
				int exp = is_win ? WIN_EXP : LOSE_EXP;
				h.rec.setCoin(h.rec.getCoin() + coin).setExpTotal(h.rec.getExpTotal() + exp);
				if (is_win) h.rec.setWins(h.rec.getWins() + 1);
				send(h, 105, PoolProto.CCWinResponse.newBuilder().setStatus(ok()).setIsWin(is_win)
						.setRewardCoin(coin).setRewardExp(exp).setPlayer(h.rec).build());
			}
			return;
		}
		case 4: {
			PoolProto.CCLeaveRoomRequest req = PoolProto.CCLeaveRoomRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			send(other(p), 104, PoolProto.CCLeaveRoomResponse.newBuilder().setStatus(ok())
					.setType(req.getType()).build());
			p.room = null;
			return;
		}
		case 7: {
			PoolProto.CCReMatchRequest req = PoolProto.CCReMatchRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) return;
			Player o = other(p);
			if (o != null && o.conn != null && p.room.over) {
				p.room.rematchFrom = p;
				send(o, 107, PoolProto.CCReMatchResponse.newBuilder().setStatus(ok()).build());
			} else {
				c.send(107, PoolProto.CCReMatchResponse.newBuilder().setStatus(error("err_friendId_not_exist")).build());
			}
			return;
		}
		case 8: {
			PoolProto.CCAcceptRequest req = PoolProto.CCAcceptRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null || p.room == null) return;
			Room r = p.room;
			Player from = r.rematchFrom;
			if (from == null || from == p || from.room != r) return;
			r.rematchFrom = null;
			if (req.getIsAccept()) {
				r.over = false;
				r.campA = 0;
				startGame(r, from);
			} else {
				send(from, 108, PoolProto.CCXResponse.newBuilder().setStatus(ok()).build());
				p.room = null;
			}
			return;
		}
		case 13: case 14: case 17: case 18: {
			PoolProto.CCUpdatePlayerRequest req = PoolProto.CCUpdatePlayerRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			int index = req.getIndex();
			if (p == null) {
				if (api == 17 || api == 18)
					c.send(api + 100, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error(ERR_PLAYER_PID_NOT_EXIST)).build());
				return;
			}
			if (api == 13) {
				p.rec.setIconIndex(index);
			} else if (api == 14) {
				p.rec.setStickIndex(index);
			} else if (api == 17) {
				if (index < 1 || index >= STICK_PRICE.length || p.rec.getCoin() < STICK_PRICE[index]) {
					c.send(117, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error(ERR_COIN_NOT_ENOUGH)).build());
					return;
				}
				p.rec.setCoin(p.rec.getCoin() - STICK_PRICE[index]);
				if (!("#" + p.rec.getSticks() + "#").contains("#" + index + "#"))
					p.rec.setSticks(p.rec.getSticks() + "#" + index);
				c.send(117, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(ok()).setPlayer(p.rec).build());
			} else {
				send(other(p), 118, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(ok()).setType(index).build());
			}
			return;
		}
		case 12: {
			PoolProto.CCBuyItemRequest req = PoolProto.CCBuyItemRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) {
				c.send(112, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error(ERR_PLAYER_PID_NOT_EXIST)).build());
				return;
			}
			// the client sends the product id in the count field
			int product = req.getCount() - FIRST_COIN_PRODUCT;
			if (product < 0 || product >= PRODUCT_COINS.length) {
				c.send(112, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error("err_product_not_exist")).build());
				return;
			}
			p.rec.setCoin(p.rec.getCoin() + PRODUCT_COINS[product]);
			log("order " + req.getBillId() + ": " + PRODUCT_COINS[product] + " coins to " + req.getUserId());
			c.send(112, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(ok()).setPlayer(p.rec).build());
			return;
		}
		case 15: {
			PoolProto.CCChangeUserNameRequest req = PoolProto.CCChangeUserNameRequest.parseFrom(body);
			Player p = players.get(req.getUserId());
			if (p == null) {
				c.send(115, PoolProto.CCXResponse.newBuilder().setStatus(error(ERR_PLAYER_PID_NOT_EXIST)).build());
				return;
			}
			p.rec.setUserName(req.getUserName());
			c.send(115, PoolProto.CCXResponse.newBuilder().setStatus(ok()).build());
			return;
		}
		case 16: {
			Player p = players.get(PoolProto.CCCollectMoneyRequest.parseFrom(body).getUserId());
			if (p == null) {
				c.send(116, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error(ERR_PLAYER_PID_NOT_EXIST)).build());
				return;
			}
			long now = System.currentTimeMillis();
			if (now - p.rec.getLastCollectTime() < COLLECT_INTERVAL_MS) {
				c.send(116, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(error("err_collect_too_early")).build());
				return;
			}
			p.rec.setCoin(p.rec.getCoin() + COLLECT_BONUS).setLastCollectTime(now);
			c.send(116, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(ok()).setPlayer(p.rec).build());
			return;
		}
		default:
			log("api " + api + " not handled");
		}
	}

	/** The camp in p's frame. */
	private int campOf(Player p) {
		Room r = p.room;
		if (r.campA == 0) return 0;
		return p == r.a ? r.campA : 5 - r.campA;
	}

	private void unwait(Player p) {
		waiting.remove(p);
		p.waitingContest = 0;
		if (p.robotTask != null) {
			p.robotTask.cancel(false);
			p.robotTask = null;
		}
	}

	/** Takes the stake from the humans and sends each the same fresh rack; first breaks. */
	private void startGame(Room r, Player first) {
		PoolProto.CCMatchResponse.Builder res = PoolProto.CCMatchResponse.newBuilder().setStatus(ok())
				.setContestType(r.contest).setInitState(STATE_FREEBALL).setInitCamp(CAMP_BREAKOFF);
		for (int i = 0; i < RACK.length; i++) {
			res.addBallPos(PoolProto.CCBall.newBuilder().setBallId(i).setPosX(RACK[i][0])
					.setPosY(RACK[i][1]).setIsAvailable(true).setIsVisible(true));
		}
		for (Player h : new Player[] { r.a, r.b }) {
			if (h == null) continue;
			h.room = r;
			h.rec.setCoin(h.rec.getCoin() - STAKE[r.contest]).setTotalGame(h.rec.getTotalGame() + 1);
		}
		for (Player h : new Player[] { r.a, r.b }) {
			if (h == null) continue;
			Player o = h == r.a ? r.b : r.a;
			send(h, 102, res.setSelfInfo(h.rec).setOpponentInfo(o == null ? r.robot : o.rec.build())
					.setIsFirst(h == first).build());
		}
		log("game " + r.a.rec.getUserId() + " vs " + (r.b == null ? "robot" : r.b.rec.getUserId()));
		timeTurn(r, first);
	}

	/**
	 * Gives p TURN_MS to shoot (api 10) or hand the turn over (api 6); else the turn passes: 106
	 * to both. Robot games are timed by their client.
	 */
	private void timeTurn(final Room r, final Player p) {
		if (r == null || r.b == null) return;
		if (r.turnTimer != null) r.turnTimer.cancel(false);
		final int turn = ++r.turns;
		r.turnTimer = timer.schedule(new Runnable() {
			public void run() {
				synchronized (PoolServer.this) {
					Player o = other(p);
					if (r.turns != turn || r.over || p.room != r || o == null) return;
					log("turn time out: " + p.rec.getUserId());
					send(o, 106, PoolProto.CCExchangeTurnResponse.newBuilder().setStatus(ok()).setIsTurn(true).build());
					send(p, 106, PoolProto.CCExchangeTurnResponse.newBuilder().setStatus(ok()).setIsTurn(false).build());
					timeTurn(r, o);
				}
			}
		}, TURN_MS, TimeUnit.MILLISECONDS);
	}

	private void disconnected(Conn c) {
		Player p = c.player;
		if (p == null || p.conn != c) return;
		p.conn = null;
		unwait(p);
		if (p.room != null && !p.room.over) {
			send(other(p), 104, PoolProto.CCLeaveRoomResponse.newBuilder().setStatus(ok()).setType(3).build());
		}
		p.room = null;
	}
}
