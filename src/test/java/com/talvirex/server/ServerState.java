/*
 * Reads and edits the in-memory store of the running server replacement so tests can check what
 * the app sent: users, social-account links, chats, blocks and reports. Every method takes the
 * store's monitor for its whole read or edit, so it is consistent with other code that locks the
 * same store object. User ids arrive as strings and are parsed to int wherever the store compares
 * or keys by int. A server instance must already be running, since every call goes through
 * store().
 */
package com.talvirex.server;

import java.util.ArrayList;
import java.util.List;

/** Test helper: reads the state of the running server replacement (users, Facebook accounts, chats, blocks, reports). */
public class ServerState {

	/**
	 * Goes through the running server's static instance, so calling this with no server running
	 * fails.
	 */
	static Store store() {
		return SpeakZServer.running.store;
	}

	/** The nickname of the user whose verified phone this is (country code and number), or null. */
	public static String nicknameOfVerifiedPhone(String phone) {
		synchronized (store()) {
			Store.User u = store().userByPhone(phone);
			return u == null ? null : u.nickname;
		}
	}

	/** The server no longer has the user (an account gone from the server). */
	public static void removeUser(String userId) {
		synchronized (store()) {
			// Integer.parseInt throws NumberFormatException for an id that is not a decimal
			// number.
			store().users.remove(Integer.parseInt(userId));
		}
	}

	/** What the server keeps of a user from the app: platform, pushId, referrer; online "1"/"0". */
	public static com.google.gson.JsonObject user(String userId) {
		synchronized (store()) {
			Store.User u = store().user(userId);
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.addProperty("platform", u.platform);
			o.addProperty("pushId", u.pushId);
			o.addProperty("referrer", u.referrer);
			// Online is "1" only when the user's id is in the store's online set, otherwise "0".
			o.addProperty("online", store().online.contains(u.id) ? "1" : "0");
			return o;
		}
	}


	/** {user id, account type, first name, nickname} of the Facebook id's user, or null. */
	public static String[] facebookUser(String fbid) {
		synchronized (store()) {
			Store.User u = store().userByFacebookId(fbid);
			// The id is turned into a string by concatenating it with an empty string; the other
			// fields are passed through unchanged.
			return u == null ? null : new String[] { "" + u.id, u.accountType, u.firstname, u.nickname };
		}
	}

	/** Whether the users of the two Facebook ids have a chat. */
	public static boolean chat(String fbid, String mateFbid) {
		synchronized (store()) {
			Store store = store();
			// Unlike facebookUser, this does not check for an unknown id: if either id has no
			// user, reading .id throws.
			return store.chatBetween(store.userByFacebookId(fbid).id, store.userByFacebookId(mateFbid).id) != null;
		}
	}

	/** How many chats the user of the Facebook id has. */
	public static int chats(String fbid) {
		synchronized (store()) {
			// Counts every chat that has this user as a member; an unknown id throws here just as
			// it does in chat().
			int id = store().userByFacebookId(fbid).id, n = 0;
			for (Store.Chat c : store().chats.values())
				if (c.hasMember(id))
					n++;
			return n;
		}
	}


	/** Whether the two members of the chat are identified to each other. */
	public static boolean identified(String chatId) {
		synchronized (store()) {
			return store().chat(chatId).identified;
		}
	}

	/** The nicknames of the users this user blocked. */
	public static List<String> blockedBy(String userId) {
		List<String> names = new ArrayList<String>();
		synchronized (store()) {
			for (Store.Block b : store().blocks)
				if (b.blocker == Integer.parseInt(userId))
					names.add(store().user(b.blocked).nickname);
		}
		// The list is a new object filled under the lock, so returning it after the lock is
		// released does not expose the store.
		return names;
	}

	/** The reasons of the reports on this user. */
	public static List<String> reportsOn(String userId) {
		List<String> reasons = new ArrayList<String>();
		synchronized (store()) {
			for (Store.Report r : store().reports)
				if (r.reported == Integer.parseInt(userId))
					reasons.add(r.reason);
		}
		return reasons;
	}

	/** The user's nickname and icon, as "nickname/icon". */
	public static String profile(String userId) {
		synchronized (store()) {
			Store.User u = store().user(userId);
			// A missing nickname or icon appears as the text null on its side of the slash.
			return u.nickname + "/" + u.icon;
		}
	}
}
