/*
 * Holds one player's profile; init copies it from a server message, derives the level from total
 * experience, parses the owned stick ids, and resets an invalid stick or icon selection to 0.
 */
package com.zentelio.model;

import com.brirenix.pool.scene.DialogShop;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import java.util.HashSet;

public class Player {
	public Player() {
		
	}
	
	public Player(PoolProto.CCPlayer player) {
		init(player);
	}
	
	public void init(PoolProto.CCPlayer player) {
		this.user_id = player.getUserId();
		this.user_name = player.getUserName();
		this.exp_total = player.getExpTotal();
		this.coin = player.getCoin();
		this.wins = player.getWins();
		this.total_game = player.getTotalGame();
		this.icon_index = player.getIconIndex();
		this.stick_index = player.getStickIndex();
		this.is_robot = player.getIsRobot();
		this.last_collect_time = player.getLastCollectTime();
		
		level = ItemManager.getLevelFromExp(exp_total);
				
		// Owned sticks arrive as '#'-separated integers, so "3#5" yields {3, 5}; any piece that is
		// not an integer makes parseInt throw.
		String[] ids = player.getSticks().split("#");
		sticks.clear();
		for (int i = 0; i < ids.length; i++) {
			sticks.add(Integer.parseInt(ids[i]));
		}
		
		// The selected stick falls back to 0 if it is not owned, lies outside Var.stick_aim, or
		// DialogShop reports it locked at this level.
		if (!sticks.contains(stick_index) ||
			stick_index < 0 || stick_index >= Var.stick_aim.length || 
			DialogShop.isLocked(stick_index, level)) {
			stick_index = 0;	
		}
		if (icon_index < 0 || icon_index >= Var.MAX_ICON_INDEX) {
			icon_index = 0;
		}
	}
	
	public String user_id;
	public String user_name;
	public long exp_total = 0;
	public int level = 1;
	
	public long coin = 0;
	public int wins = 0;
	/**
	 * init does not fill these per-tier counters, so they keep 0 unless set elsewhere.
	 */
	public int win_junior = 0;
	public int win_medium = 0;
	public int win_senior = 0;
	
	public int total_junior = 0;
	public int total_medium = 0;
	public int total_senior = 0;
	public int total_game = 0;
	
	public int icon_index = 0;
	public int stick_index = 0;
	public HashSet<Integer> sticks = new HashSet<Integer>();
	
	public long last_collect_time = 0;
	
	public boolean is_robot = false;
}
