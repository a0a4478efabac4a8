/*
 * Builds each protobuf request of the game protocol and sends it through the inherited call
 * methods, with a distinct api number for each request type. NetManager is a lazily created
 * singleton. dispose closes it silently, drops every receive listener and clears the instance, so
 * the next getInstance starts fresh. Nearly every request is skipped unless getStatus reports a
 * live connection and ItemManager has a user id. When isGooglePlusPlaying is set, the in-match
 * methods hand their data to Main.app instead of the socket, and camp can do both.
 */
package com.zentelio.net;

import com.brirenix.pool.GamePreferences;
import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolBall;
import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class NetManager extends NetConnect {
	/**
	 * Public and static; when it is true, camp, pvp, shoot, exchangeTurn, leave and chat go
	 * through Main.app.
	 */
	public static boolean isGooglePlusPlaying = false;
	/**
	 * Built on the first heartbeat and reused for every later one.
	 */
	private PoolProto.CCHeartbeatRequest heart_beat_request = null;
	
	private static NetManager _instance;

	/**
	 * RequestMessage.resend and the login step of Connect reach the connection through this
	 * instance.
	 */
	public static NetManager getInstance() {
		if (_instance == null) {
			_instance = new NetManager();
		}
		return _instance;
	}

	public static void dispose() {
		LogUtils.out("net manager dispose");
		try {
			if (_instance != null) {
				// quit true closes without calling call_back_listener.
				_instance.Close_Connection(true);
				_instance.recvListeners.clear();
			}
			_instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 心跳包
	 */
	public void heartBeatRequest(SocketCallBack call_back_listener) {
		if (getStatus()) {
			if(heart_beat_request == null){
				heart_beat_request = PoolProto.CCHeartbeatRequest
						.newBuilder().setUserId(GamePreferences.getUniqueId()).build();
			}
			
			// Api 23 with ItemManager's current time as the transaction id and no timeout
			// handling; the request bytes are the same on every beat.
			call(false, ItemManager.getInstance().getCurrentTime(), 23,
					heart_beat_request.toByteArray(), call_back_listener);
		}
	}

	/**
	 * 请求登入
	 */
	public void login(SocketCallBack listener) {
		if (getStatus()) {
			// The wall clock serves as the transaction id.
			long transaction_id = System.currentTimeMillis();

			String id = GamePreferences.getFacebookId();
			// Type 1 logs in with a stored Facebook id. Without one, type 0 falls back to the
			// UUID, and to the unique id when the UUID is also empty.
			int type = 1;
			if (Utils.isNull(id)) {
				type = 0;
				id = GamePreferences.getUUID();
				LogUtils.out("login: " + id);
				if (Utils.isNull(id)) {
					id = GamePreferences.getUniqueId();
				}
			}

			PoolProto.CCLoginRequest request = PoolProto.CCLoginRequest
					.newBuilder().setUserId(id)
					.setClientVersion(Var.VERSION).setType(type).build();
			// listener may be null, as it is when Connect logs in.
			call(false, transaction_id, 1,
					request.toByteArray(), listener);
		}
	}

	/**
	 * 请求购买物品
	 */
	public void buyItemRequest(int package_id, String billing_id,
			String package_name, String product_id, String purchase_token,
			String payload, SocketCallBack listener) {
		if (getStatus()) {
			// Purchases need ItemManager's user id; without one nothing is sent.
			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				LogUtils.out("===== buy item request :   " + package_id);
				// The checksum is the MD5 of the fixed prefix followed by package_id as text; for
				// example, package 5 hashes the prefix plus "5".
				String md5_code = Utils.getMD5Code("YOUR_CHECKSUM_SALT" + package_id);
				LogUtils.out("buy item md5: " + md5_code);

				PoolProto.CCBuyItemRequest.Builder builder = PoolProto.CCBuyItemRequest
						.newBuilder();
				// package_id goes into the count field.
				builder.setUserId(user_id).setCount(package_id)
						.setChecksum(md5_code);
				// Each optional billing field is set only when it is non-null, since protobuf
				// string setters reject null; a null leaves the field unset.
				if (billing_id != null) {
					builder.setBillId(billing_id);
				}
				if (package_name != null) {
					builder.setPackageName(package_name);
				}
				if (product_id != null) {
					builder.setProductId(product_id);
				}
				if (purchase_token != null) {
					builder.setPurchaseToken(purchase_token);
				}
				if (payload != null) {
					builder.setPayLoad(payload);
				}
				call(false, System.currentTimeMillis(),
						12, builder.build().toByteArray(),
						listener);

			}
		}
	}

	/**
	 * 请求匹配
	 */
	public void match(final int type) {
		if (getStatus()) {
			String user_id =ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				// Match is the only request here sent with handle_time_out and quiet true. It has
				// a 15 000 ms timeout and no listener.
				call(true,
						true,
						System.currentTimeMillis(),
						2,
						PoolProto.CCMatchRequest.newBuilder()
								.setUserId(user_id).setContestType(type).build()
								.toByteArray(), null, 15 * 1000);
			}
		}
	}

	/**
	 * 请求离开匹配列表
	 */
	public void matchQuit(int type) {
		if (getStatus()) {
			String user_id =ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				PoolProto.CCMatchQuitRequest request = PoolProto.CCMatchQuitRequest
						.newBuilder().setUserId(user_id).setContestType(type)
						.build();

				call(false, System.currentTimeMillis(),
						11,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 本地阵营
	 */
	public void camp(int camp) {
		
		
		// The Main.app call does not end the method: the socket request below can still be sent.
		if(isGooglePlusPlaying)
		{
			Main.app.camp(camp);
		}
		
		// No camp is sent to the server while the opponent is a robot.
		if (!ItemManager.is_oppo_robot) {
			if (getStatus()) {
				String user_id = ItemManager.getInstance().getUniqueId();
				if (!Utils.isNull(user_id)) {
					PoolProto.CCCampRequest request = PoolProto.CCCampRequest
							.newBuilder().setUserId(user_id).setCamp(camp)
							.build();

					call(false, ItemManager.getInstance().getCurrentTime(),
							9, request.toByteArray(),
							null);
				}
			}
		}
	}

	/**
	 * 异步联网方式请求 游戏同步数据
	 */
	public void pvp(final int sync_type, final int round_state, float aimPx,
			float aimPy, float strength, float aimAngle, PoolBall[] balls) {
		
		if(isGooglePlusPlaying)
		{
			Main.app.pvp(sync_type, round_state, aimPx, aimPy, strength, aimAngle, balls);
		}else{
			if (!ItemManager.is_oppo_robot) {
				if (getStatus()) {
					String user_id = ItemManager.getInstance().getUniqueId();
					if (!Utils.isNull(user_id)) {
						String oppo = ItemManager.getInstance().getOppoUserId();
						// A missing opponent id is sent as an empty string, because setOppoId
						// rejects null.
						if (oppo == null) {
							oppo = "";
						}

						PoolProto.CCGameData.Builder builder = PoolProto.CCGameData
								.newBuilder().setStrength(strength).setAimPx(aimPx)
								.setAimPy(aimPy).setAimAngle(aimAngle).setCamp(-1);

						// A null ball array sends game data with no ball positions.
						int length = balls == null ? 0 : balls.length;
						for (int n = 0; n < length; n++) {
							PoolProto.CCBall.Builder ball_builder = PoolProto.CCBall
									.newBuilder();
							// Each ball carries its id, position, availability and visibility.
							ball_builder.setBallId(balls[n].id)
									.setPosX(balls[n].x).setPosY(balls[n].y)
									.setIsAvailable(balls[n].isAvailable)
									.setIsVisible(balls[n].isVisible());
							builder.addBallPos(ball_builder.build());
						}
						PoolProto.CCPVPRequest request = PoolProto.CCPVPRequest
								.newBuilder().setUserId(user_id).setOppoId(oppo)
								.setType(sync_type).setRoundState(round_state)
								.setData(builder.build()).build();

						// Sent as api 3 with the caller's sync_type; shoot builds the same request
						// type but uses api 10.
						call(false, ItemManager.getInstance().getCurrentTime(),
								3, request.toByteArray(),
								null);
					}
				}
			}
		}
	}

	/**
	 * 请求 游戏同步数据，返回 transaction_id，未发送时返回 -1
	 */
	public long shoot(int round_state, float aimPx, float aimPy, float strength,
			float aimAngle, PoolBall[] balls) {
		// Also stays -1 on the Main.app path.
		long transaction_id = -1;
		
		if(isGooglePlusPlaying)
		{
			Main.app.shoot(round_state, aimPx, aimPy, strength, aimAngle, balls);
		}else{
			// Unlike pvp, shoot is sent even when ItemManager.is_oppo_robot is set.
			if (getStatus()) {
				String user_id = ItemManager.getInstance().getUniqueId();
				if (!Utils.isNull(user_id)) {

					String oppo = ItemManager.getInstance().getOppoUserId();
					if (oppo == null) {
						oppo = "";
					}

					PoolProto.CCGameData.Builder builder = PoolProto.CCGameData
							.newBuilder().setStrength(strength).setAimPx(aimPx)
							.setAimPy(aimPy).setAimAngle(aimAngle).setCamp(-1);

					int length = balls == null ? 0 : balls.length;
					for (int n = 0; n < length; n++) {
						PoolProto.CCBall.Builder ball = PoolProto.CCBall.newBuilder();
						ball.setBallId(balls[n].id).setPosX(balls[n].x)
								.setPosY(balls[n].y)
								.setIsAvailable(balls[n].isAvailable)
								.setIsVisible(balls[n].isVisible());

						builder.addBallPos(ball.build());
					}
					PoolProto.CCPVPRequest request = PoolProto.CCPVPRequest
							.newBuilder().setUserId(user_id).setOppoId(oppo)
							.setType(Var.TYPE_SHOOT).setRoundState(round_state)
							.setData(builder.build()).build();

					// The same time value is both the transaction id and the return value, so the
					// caller gets the id the request was sent with.
					transaction_id = ItemManager.getInstance().getCurrentTime();
					call(false, transaction_id,
							10, request.toByteArray(),
							null);
				}
			}
		}
		return transaction_id;
	}

	/**
	 * 请求换边数据
	 */
	public void exchangeTurn(boolean is_exchange, PoolBall[] balls) {
		LogUtils.out("exchange turn");
		
		if(isGooglePlusPlaying){
			Main.app.exchangeTurn(is_exchange, balls);
		}else{
			if (!ItemManager.is_oppo_robot) {
				if (getStatus()) {
					String user_id = ItemManager.getInstance().getUniqueId();
					if (!Utils.isNull(user_id)) {

						// Only ball positions are set in this game data; there is no aim, strength
						// or camp.
						PoolProto.CCGameData.Builder game_data = PoolProto.CCGameData
								.newBuilder();
						int length = balls == null ? 0 : balls.length;
						for (int n = 0; n < length; n++) {
							PoolProto.CCBall.Builder builder = PoolProto.CCBall
									.newBuilder();
							builder.setBallId(balls[n].id).setPosX(balls[n].x)
									.setPosY(balls[n].y)
									.setIsAvailable(balls[n].isAvailable)
									.setIsVisible(balls[n].isVisible());
							game_data.addBallPos(builder.build());
						}

						PoolProto.CCExchangeTurnRequest request = PoolProto.CCExchangeTurnRequest
								.newBuilder().setUserId(user_id)
								.setData(game_data).build();

						call(false, ItemManager.getInstance().getCurrentTime(),
								6,
								request.toByteArray(), null);
					}
				}
			}

		}
	}

	/**
	 * 请求离开房间匹配
	 */
	public void leave(int reason) {

		LogUtils.out("leave room: " + reason);
		
		// A Main.app game is left through Main.app; otherwise api 4 is sent with the reason as the
		// type.
		if(isGooglePlusPlaying){
			Main.app.leaveGame(reason);
		}else{
			
			if (getStatus()) {

				String user_id = ItemManager.getInstance().getUniqueId();
				if (!Utils.isNull(user_id)) {
					PoolProto.CCLeaveRoomRequest request = PoolProto.CCLeaveRoomRequest
							.newBuilder().setUserId(user_id).setType(reason)
							.build();

					call(false, System.currentTimeMillis(),
							4,
							request.toByteArray(), null);
				}
			}
			
		}
		
	}

	/**
	 * 请求胜利
	 */
	public void win(int rounds) {
		if (getStatus()) {
			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {

				PoolProto.CCWinRequest request = PoolProto.CCWinRequest
						.newBuilder().setUserId(user_id).setWin(rounds)
						.build();

				// Api 5, with rounds in the win field.
				call(false, System.currentTimeMillis(),
						5, request.toByteArray(),
						null);
			}
		}
	}

	/**
	 * 重新请求游戏
	 */
	public void rematch() {
		if (getStatus()) {
			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				String oppo_id = ItemManager.getInstance().getOppoUserId();
				// A rematch also needs an opponent id; without one nothing is sent.
				if (!Utils.isNull(oppo_id)) {

					PoolProto.CCReMatchRequest request = PoolProto.CCReMatchRequest
							.newBuilder().setUserId(user_id).setOppoId(oppo_id)
							.build();

					call(false, System.currentTimeMillis(),
							7,
							request.toByteArray(), null);
				}
			}
		}
	}

	/**
	 * 接受或拒绝挑战
	 */
	public void acceptChallenge(boolean is_accept) {
		if (getStatus()) {

			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				PoolProto.CCAcceptRequest request = PoolProto.CCAcceptRequest
						.newBuilder().setIsAccept(is_accept)
						.setUserId(user_id).build();

				// Api 8 carries the accept or reject flag.
				call(false, System.currentTimeMillis(),
						8, request.toByteArray(),
						null);
			}
		}
	}

	/**
	 * 请求改变头像
	 */
	public void changeIconIndex(int icon_id) {
		if (getStatus()) {
			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {

				// Icon change, stick change, stick purchase and chat all reuse
				// CCUpdatePlayerRequest with only the index set. Only the api number tells them
				// apart: 13, 14, 17 and 18.
				PoolProto.CCUpdatePlayerRequest request = PoolProto.CCUpdatePlayerRequest
						.newBuilder().setUserId(user_id).setIndex(icon_id)
						.build();

				call(false, System.currentTimeMillis(),
						13,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 改变球杆
	 */
	public void changeStickIndex(int stick_id) {
		if (getStatus()) {

			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				PoolProto.CCUpdatePlayerRequest request = PoolProto.CCUpdatePlayerRequest
						.newBuilder().setUserId(user_id).setIndex(stick_id)
						.build();

				// Api 14: a stick change, with the same request type as an icon change.
				call(false, System.currentTimeMillis(),
						14,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 购买球杆
	 */
	public void buyStick(int stick_id) {
		if (getStatus()) {

			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				PoolProto.CCUpdatePlayerRequest request = PoolProto.CCUpdatePlayerRequest
						.newBuilder().setUserId(user_id).setIndex(stick_id)
						.build();

				// Api 17: a stick purchase, built exactly like a stick change.
				call(false, System.currentTimeMillis(),
						17,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 改变用户名
	 */
	public void changeUserName(String user_name) {
		if (getStatus()) {

			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {
				// A null user_name makes the protobuf setter throw NullPointerException.
				PoolProto.CCChangeUserNameRequest request = PoolProto.CCChangeUserNameRequest
						.newBuilder().setUserId(user_id).setUserName(user_name)
						.build();

				call(false, System.currentTimeMillis(),
						15,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 请求领钱
	 */
	public void collectFreeMoney() {
		if (getStatus()) {

			String user_id = ItemManager.getInstance().getUniqueId();
			if (!Utils.isNull(user_id)) {

				PoolProto.CCCollectMoneyRequest request = PoolProto.CCCollectMoneyRequest
						.newBuilder().setUserId(user_id).build();

				// Api 16 with only the user id.
				call(false, System.currentTimeMillis(),
						16,
						request.toByteArray(), null);
			}
		}
	}

	/**
	 * 请求发送聊天表情
	 */
	public void chat(int chat_id) {
		
		
		// During a Main.app game the emoji goes through Main.app; otherwise it is sent as api 18
		// with the emoji id as the index.
		if(isGooglePlusPlaying){
			Main.app.chat(chat_id);
		}else{
			
			if(getStatus()){
				
				String user_id = ItemManager.getInstance().getUniqueId();
				if (!Utils.isNull(user_id)) {
					PoolProto.CCUpdatePlayerRequest request = PoolProto.CCUpdatePlayerRequest
							.newBuilder().setUserId(user_id).setIndex(chat_id)
							.build();

					call(false, System.currentTimeMillis(),
							18, request.toByteArray(),
							null);
				}
				
			}
		}
	}
}
