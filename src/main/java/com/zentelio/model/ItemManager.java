/*
 * Keeps the local player's profile as one shared instance, fills it from server player messages,
 * and pushes coin, experience, name and icon to registered listeners. getInstance builds the
 * instance and subscribes it to NetManager. socketCallBack parses replies 112, 115, 116 and 117,
 * and on success updatePlayerInfo replaces the held Player, records reward deltas and calls
 * notifyChangeListeners. Level and progress come from the cumulative exp_array thresholds. A name
 * change takes two steps: changeUserName stores the pending name and sends the request, and a
 * successful 115 reply applies it through setUserName.
 */
package com.zentelio.model;

import com.brirenix.pool.Main;
import com.brirenix.pool.scene.DialogProfile;
import com.brirenix.pool.scene.DialogShop;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.ArrayList;

public class ItemManager implements NetConnect.SocketCallBack {
	public final static int MAX_LEVEL = 70;
	/**
	 * Built lazily by getInstance; dispose nulls it so the next getInstance builds and registers a
	 * fresh instance.
	 */
	private static ItemManager _instance;
	
	/**
	 * Callbacks go out in insertion order; registerChangeListener compares by identity, so the
	 * same object is never stored twice.
	 */
	private ArrayList<ChangeListener> listener_list = new ArrayList<ChangeListener>();
	public static interface ChangeListener {
		public void addCoin(long coin);
		public void addExp(int level, long exp_current, long exp_to_next, float progress);
		public void setUserName(String name);
		public void setIconIndex(int icon_index);
	}
	
	private Player user;
		
	private Player oppo_user;
	private String unique_id;
	
	
	/**
	 * Server clock minus local clock in milliseconds, set only when updatePlayerInfo gets api_code
	 * 1; for example a server time of 10,000 with a local time of 9,400 gives 600.
	 */
	private long time_gap = 0;
	
	public String oppoName = null;
	public boolean is_win;
	/**
	 * getInstance resets both flags each time it creates a new instance, setting is_oppo_left to
	 * true; setOppoInfo later overwrites is_oppo_robot.
	 */
	public static boolean is_oppo_robot = false;
	public static boolean is_oppo_left = false;
	
	public static ItemManager getInstance() {
		if ( _instance == null ) {
			_instance = new ItemManager();
			is_oppo_robot = false;
			is_oppo_left = true;
			// Registration with NetManager happens only when a new instance is created, so accept
			// and socketCallBack start receiving replies from then on.
			NetManager.getInstance().addRecvMsgListener(_instance);
		}
		return _instance;
	}
	
	/**
	 * Only the static reference is cleared; the listener list and the held players go with the old
	 * object.
	 */
	public static void dispose() {
		if (_instance != null) _instance = null;
	}
	
	private ItemManager() {
	}
	
	/**
	 * Whether or not the listener was already stored, it immediately receives coin, experience and
	 * name, so a newly shown screen starts with current values; the icon is not sent here. With no
	 * user loaded it gets coin 0, level 1, an empty name, and the fallback exp values 100/100 with
	 * progress 1.
	 */
	public void registerChangeListener(ChangeListener listener) {
		if (listener == null) return;
		boolean has_reg = false;
		int n = listener_list.size();
		
		for (int i=0; i<n; i++) {
			ChangeListener listen_su = listener_list.get(i);
			if (listen_su != null) {
				if (listener == listen_su) {
					has_reg = true;
					break;
				}
			}
		}
		if (!has_reg) {
			listener_list.add(listener);
		}
		if (user != null) {
			listener.addCoin(user.coin);
			listener.addExp(user.level, getExpCurrent(), getExpToNext(), getLevelProgress());
			listener.setUserName(user.user_name);
		} else {
			listener.addCoin(0);
			listener.addExp(1, getExpCurrent(), getExpToNext(), getLevelProgress());
			listener.setUserName("");
		}
	}
	/**
	 * All values are read once before the loop so every listener sees the same snapshot; n is
	 * taken up front, so a listener added during a callback is not reached in this pass.
	 */
	public void notifyChangeListeners() {
		long coin = (user == null) ? 0 : user.coin;
		int level = (user == null) ? 1 : user.level;
		String user_name = (user == null) ? "" : user.user_name;
		long exp_current = getExpCurrent();
		long exp_to_next = getExpToNext();
		float level_progress = getLevelProgress();
		int icon_index = user == null ? 0 : user.icon_index;
		LogUtils.out("====notifyAll " + listener_list.size() + this);
		int n = listener_list.size();
		for (int i=0; i<n; i++) {
			ChangeListener listen_su = listener_list.get(i);
			LogUtils.out("notify listeners:" + listen_su);
			if (listen_su != null) {
				listen_su.addCoin(coin);
				listen_su.addExp(level, exp_current, exp_to_next, level_progress);
				listen_su.setUserName(user_name);
				listen_su.setIconIndex(icon_index);
			}
		}
	}
	/**
	 * Sends only the icon index, which is 0 when no user is loaded.
	 */
	public void notifyChangeIconIndex() {
		int icon_index = user == null ? 0 : user.icon_index;
		LogUtils.out("====notifyAll " + listener_list.size() + this);
		int n = listener_list.size();
		for (int i=0; i<n; i++) {
			ChangeListener listen_su = listener_list.get(i);
			LogUtils.out("notify listeners:" + listen_su);
			if (listen_su != null) {
				listen_su.setIconIndex(icon_index);
			}
		}
	}
	
	/**
	 * Sends only the name, which is empty when no user is loaded.
	 */
	public void notifyChangeUserName() {
		String user_name = (user == null) ? "" : user.user_name;
		LogUtils.out("=== notify change name: " + user_name);
		int n = listener_list.size();
		for (int i=0; i<n; i++) {
			ChangeListener listen_su = listener_list.get(i);
			if (listen_su != null) {
				listen_su.setUserName(user_name);
			}
		}
	}
		
	public String getUniqueId() {
		return unique_id;
	}
	
	/**
	 * Server-corrected time in milliseconds; until an api_code 1 update sets time_gap it equals
	 * the local clock.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis() + time_gap;
	}
	
	@Override
	public boolean accept(int response_apicode) {
		// Returns true only for the four reply codes that socketCallBack handles.
		return response_apicode == 112
				|| response_apicode == 117
				|| response_apicode == 116
				|| response_apicode == 115;
	}
	
	@Override
	public void socketCallBack(NetConnect.RequestMessage request_msg,
			NetConnect.ResponseMessage response) throws Exception {
		// Replies 112 and 116 are handled the same way: status 0 is a failure, and only the error
		// "err_playerPid_not_exist" escalates to connectFailed; on success the player is updated
		// with api_code 12 or 16 and serverTime -1.
		if (response.api == 112) {
			PoolProto.CCUpdatePlayerResponse msg = PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			PoolProto.CCStatus status = msg.getStatus();
			LogUtils.out("========= collect money response: " + status.getStatus());
			
			if (status.getStatus() == 0) {
				String err_reason =status.getErrorReason();
				LogUtils.out(" error:" + err_reason);
				if (err_reason != null && err_reason.equals("err_playerPid_not_exist")) {
					try {
						Main.app.connectFailed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}
			
			// Passing 12 places this update in updatePlayerInfo's reward branch, so coin and exp
			// differences are recorded.
			updatePlayerInfo(response.api - 100, msg.getPlayer(),-1);
		} else if (response.api == 116) {
			PoolProto.CCUpdatePlayerResponse msg = PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			PoolProto.CCStatus status = msg.getStatus();
			LogUtils.out("========= collect money response: " + status.getStatus());
			
			if (status.getStatus() == 0) {
				String err_reason =status.getErrorReason();
				LogUtils.out(" error:" + err_reason);
				if (err_reason != null && err_reason.equals("err_playerPid_not_exist")) {
					try {
						Main.app.connectFailed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}
			
			updatePlayerInfo(response.api - 100, msg.getPlayer(),-1);
		} else if (response.api == 117) {
			PoolProto.CCUpdatePlayerResponse msg = PoolProto.CCUpdatePlayerResponse.parseFrom(response.content);
			PoolProto.CCStatus status = msg.getStatus();
			LogUtils.out("========= buy stick response: " + status.getStatus());
			
			// The shop is made touchable again on both success and failure; the cast requires
			// getDialog to return a DialogShop for this key.
			DialogShop dialog = (DialogShop) Main.app.getDialog(Var.DIALOG_SHOP);
			dialog.touchable = true;
			
			if (status.getStatus() == 0) {
				String err_reason =status.getErrorReason();
				LogUtils.out("buy stick response: " + err_reason);
				Main.app.showToast(Var.TOAST_BUY_STICK_ERROR, null);
			} else {
				// Code 17 is outside the reward branch, so a purchase records no reward;
				// dialog.init runs only after the Player has been replaced.
				updatePlayerInfo(response.api - 100, msg.getPlayer(),-1);
				dialog.init();
			}
		} else if(response.api == 115) {
			// Reply to the name change; on success the name saved by changeUserName is applied
			// locally and pushed to listeners.
			PoolProto.CCXResponse msg = PoolProto.CCXResponse.parseFrom(response.content);
			PoolProto.CCStatus status = msg.getStatus();
			
			if (status.getStatus() == 0) {
				String err_reason =status.getErrorReason();
				if (err_reason != null && err_reason.equals("err_playerPid_not_exist")) {
					try {
						Main.app.connectFailed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				setUserName(user_name_new);
			}
		}
	}

	/**
	 * Holds the requested name until reply 115 arrives; a second request before that reply
	 * overwrites it.
	 */
	private String user_name_new;
	public void changeUserName(String user_name) {
		// Requires a loaded user; a null name or one equal to the current name sends nothing.
		if (user_name == null || user_name.equals(user.user_name)) return;
		LogUtils.out("change user name:" + user_name);
		DialogProfile dialog = (DialogProfile) Main.app.getDialog(Var.DIALOG_PROFILE);
		// The profile dialog shows the new name before the server confirms it, while
		// user.user_name keeps the old value until reply 115 succeeds.
		dialog.setUserName(user_name);
		this.user_name_new = user_name;
		NetManager.getInstance().changeUserName(user_name);
	}
	public void setUserName(String user_name) {
		// Requires a loaded user.
		user.user_name = user_name;
		notifyChangeUserName();
	}
	
	
	/**
	 * Cumulative experience thresholds with 71 entries: exp_array[i-1] is the least total
	 * experience for level i, so level 1 starts at 0, level 2 at 10 and level 70 at 1735163.
	 */
	public static final long[] exp_array = new long[] {
		0,
		10,
		60,
		111,
		163,
		216,
		299,
		409,
		547,
		701,
		866,
		1034,
		1244,
		1507,
		1835,
		2245,
		2758,
		3399,
		4200,
		5201,
		6452,
		7802,
		9328,
		11052,
		13000,
		15202,
		17690,
		20501,
		23678,
		27267,
		31323,
		35906,
		41085,
		46937,
		53550,
		61022,
		69466,
		79007,
		89789,
		101972,
		115739,
		131296,
		148875,
		168739,
		191185,
		216549,
		245211,
		276452,
		310505,
		347623,
		388081,
		432180,
		480248,
		532642,
		589752,
		649717,
		712681,
		778793,
		848210,
		921098,
		995444,
		1071277,
		1148626,
		1227522,
		1307996,
		1390080,
		1473805,
		1559205,
		1646313,
		1735163,
		1825790,
	};
	
	/**
	 * Returns the first index whose threshold exceeds exp. For example, exp 100 stops at 111
	 * (index 3), giving level 3; exp at or above the last entry leaves the loop and gets
	 * MAX_LEVEL; negative exp returns 0.
	 */
	public static int getLevelFromExp(long exp) {
		int len = exp_array.length ;
		for (int i=0; i<len; ++i) {
			if (exp < exp_array[i]) {
				if (i > MAX_LEVEL) i = MAX_LEVEL;
				return i;
			}
		}
		return MAX_LEVEL;
	}
	
	//必需返回float，否则返回0或1
	public static float getLevelProgress(long exp) {
		int level = getLevelFromExp(exp);
		if (level == MAX_LEVEL) {
			return 1;
		}
		// Clamping keeps level-1 a valid index when exp is negative.
		if (level < 1) level = 1;
		// Example: exp 100 is level 3, so (100-60)/(111-60) = 40/51 ≈ 0.78.
		return 1.0f * (exp - exp_array[level - 1]) / (exp_array[level] - exp_array[level - 1]);
	}
	
	/**
	 * serverTime is read only for api_code 1, and callers in this class pass -1. unique_id is
	 * overwritten on every update.
	 */
	public void updatePlayerInfo(int api_code, PoolProto.CCPlayer player, long serverTime) {
		Player pnew = new Player(player);
		unique_id = pnew.user_id;
		
		if (api_code == 1) {
			time_gap = serverTime - System.currentTimeMillis();
		} else if (api_code == 5) {
			if (user != null) {
				checkLevelUpdate(user.level, pnew.level);
			}
		}
		
		// Deltas must be taken against the old user before it is replaced below. For example, coin
		// 1000→1250 and exp 40→70 give setReward(250, 30). On the first load (user null), or when
		// both deltas are zero, the previous reward values stay in place.
		if (api_code == 16
				|| api_code == 5
				|| api_code == 12) {
			if (user != null) {
				int coin_change = (int) (pnew.coin - user.coin);
				int exp_change = (int) (pnew.exp_total - user.exp_total);
				if (coin_change !=0 || exp_change !=0) {
					setReward(coin_change, exp_change);
				}
			}
		}
		
		user = pnew;
		// changeUserName runs before the local assignment because it returns early when the name
		// already equals user.user_name; clearing the field afterwards makes this happen once per
		// profile name.
		if (googlePlayProfileName != null && 
			!googlePlayProfileName.equals(user.user_name)) {
			changeUserName(googlePlayProfileName);
			user.user_name = googlePlayProfileName;
			googlePlayProfileName = null;
		}
		
		LogUtils.out(
				"UserId:" + unique_id + 
				"  UserName:" + player.getUserName() +
				" stick_index:" + user.stick_index +
				"   icon_index:" + user.icon_index+
				" coin:" + player.getCoin());
		
		// Listeners are notified after the swap, so they read the new Player.
		notifyChangeListeners();
	}
	
	/**
	 * Last recorded coin and exp deltas; they persist until a later nonzero change replaces them.
	 */
	private int reward_coin, reward_exp;
	public void setReward(int coin, int exp) {
		reward_coin = coin;
		reward_exp = exp;
	}
	public int getRewardCoin() {
		return reward_coin;
	}
	public int getRewardExp() {
		return reward_exp;
	}
	
	private void checkLevelUpdate(int level_old, int level_new) {
	}
	
	public final static int[] reward_update = new int[] {
		0, 200, 200, 200, 200, 200, 200, 200, 200,
		500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
		1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,

		2000, 2000, 2000, 2000, 2000,  //30
		2000, 2000, 2000, 2000, 2000,
		2000, 2000, 2000, 2000, 2000,
		2000, 2000, 2000, 2000,
		
		3500, 3500, 3500, 3500, 3500,
		3500, 3500, 3500, 3500, 3500,
		3500, 3500, 3500, 3500, 3500,
		3500, 3500, 3500, 3500, 3500,
		3500, 3500,
	};
	
	public int getCollectTimeElapsed() {
		// Seconds since the last collect, measured on the server-corrected clock; for example
		// 1,000,000 minus 940,000 gives 60, and -1 means no user.
		return user == null ? -1 : (int)((getCurrentTime() - user.last_collect_time) / 1000);
	}
	
	public long getCoin() {
		return user == null ? 0 : user.coin;
	}
	
	/**
	 * A negative amount spends coins, and the total is clamped at 0, for example 300 plus -500
	 * gives 0. The change is local only, and listeners are notified.
	 */
	public void addCoin(int coin) {
		if (user != null) {
			user.coin += coin;
			if (user.coin < 0) user.coin = 0;
			notifyChangeListeners();
		}
	}
	
	/**
	 * Desk index 0 is the local user and any other value reads the opponent; a missing player
	 * gives 0.
	 */
	public int getWins(int deskIndex) {
		int ret = 0;
		if (deskIndex == 0) {
			if (user != null) ret = user.wins;
		} else if (oppo_user != null) {
			ret = oppo_user.wins;
		}
		return ret;
	}
		
	public void setIconIndex(int icon_index) {
		if (user != null) user.icon_index = icon_index;
		// Listeners are notified even without a user, and then receive icon 0.
		notifyChangeIconIndex();
	}
	
	public void setStickIndex(int stick_index) {
		// Unlike the icon, a stick change notifies no listener.
		if (user != null) user.stick_index = stick_index;
	}
	
	public int getIconIndex(int deskIndex) {
		int ret = 0;
		if (deskIndex == 0) {
			if (user != null) ret = user.icon_index;
		} else if (oppo_user != null) {
			ret = oppo_user.icon_index;
		}
		return ret;
	}
	
	public int getStickIndex(int deskIndex) {
		int ret = 0;
		if (deskIndex == 0) {
			if (user != null) ret = user.stick_index;
		} else if (oppo_user != null) {
			ret = oppo_user.stick_index;
		}
		return ret;
	}
	
	public boolean hasStick(int id) {
		return user == null ? false : user.sticks.contains(id);
	}
	
	public void setOppoInfo(PoolProto.CCPlayer player) {
		oppo_user = new Player(player);
		is_oppo_robot = oppo_user.is_robot;
	}
	
	public String getOppoUserId() {
		return oppo_user == null ? null : oppo_user.user_id;
	}

	public String getOppoUserName() {
		// During Google Plus play the name comes from the oppoName field instead of the opponent
		// profile.
		return NetManager.isGooglePlusPlaying ? oppoName : oppo_user == null ? null : oppo_user.user_name;
	}
	
	public int getOppoLevel() {
		return oppo_user == null ? 0 : oppo_user.level;
	}

	public String getUserName() {
		return user == null ? null : user.user_name;
	}
	
	public Player getSelf() {
		return user;
	}
	
	public Player getOppo() {
		return oppo_user;
	}
	
	public int getLevel() {
		return user == null ? 1 : user.level;
	}
	
	/**
	 * Uses the stored user.level rather than recomputing it from exp, and returns 1 at MAX_LEVEL
	 * or with no user.
	 */
	public float getLevelProgress() {
		if (user != null) {
			int level = user.level;
			if (level == MAX_LEVEL) {
				return 1;
			}
			if (level < 1) level = 1;
			return 1.0f * (user.exp_total - exp_array[level - 1]) / (exp_array[level] - exp_array[level - 1]);
		} else {
			return 1;
		}
	}
	
	/**
	 * Width of the current level's exp band; for example level 3 gives 111-60 = 51. At MAX_LEVEL,
	 * below level 1 or with no user it returns 100.
	 */
	public long getExpToNext() {
		if (user != null) {
			if (user.level != MAX_LEVEL && user.level >= 1) {
				return exp_array[user.level] - exp_array[user.level - 1];
			}
		}
		return 100;
	}
	
	/**
	 * Experience gained inside the current level; for example exp_total 100 at level 3 gives 40.
	 * In the fallback cases it returns 100, matching getExpToNext, so the bar shows as full.
	 */
	public long getExpCurrent() {
		if (user != null) {
			if (user.level != MAX_LEVEL && user.level >= 1) {
				return user.exp_total - exp_array[user.level - 1];
			}
		}
		return 100;
	}
	
	/**
	 * When set, the next updatePlayerInfo requests this name if it differs from the loaded one,
	 * then clears it.
	 */
	public String googlePlayProfileName;

}
