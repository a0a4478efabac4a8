// Stand-in for Google Play Games services (sign-in, the invite and invitation-inbox screens, and
// the real-time room that carries a friend game's moves), which cannot be had here. It keeps only
// what Main calls and logs what it is asked. There is no Google account on this machine: sign-in
// never succeeds, no screen opens and no message reaches a peer.
package com.brirenix.pool.stub;

import android.util.Log;

public class GoogleGames {
	private static final String TAG = "GoogleGames(stand-in)";

	/**
	 * Returns whether the player is signed in afterwards: always false.
	 */
	public static boolean signIn(boolean userInitiated) {
		Log.i(TAG, "signIn userInitiated=" + userInitiated + ": no Google account, not signed in");
		return false;
	}

	public static void signOut() {
		Log.i(TAG, "signOut");
	}

	public static void invitePlayers() {
		Log.i(TAG, "invitePlayers: no room is made");
	}

	public static void showInvitations() {
		Log.i(TAG, "showInvitations: no invitations");
	}

	/**
	 * A real-time message to the peer of a friend game, e.g. "camp 2" or "chat 5".
	 */
	public static void sendToPeer(String message) {
		Log.i(TAG, "sendToPeer " + message + ": no room, not sent");
	}
}
