package com.talvirex.server;

/** Test helper: reads the state of the running server replacement. */
public class ServerState {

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

	/** What the server keeps of a user from the app: platform, pushId, referrer; online "1"/"0". */
	public static com.google.gson.JsonObject user(String userId) {
		synchronized (store()) {
			Store.User u = store().user(userId);
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.addProperty("platform", u.platform);
			o.addProperty("pushId", u.pushId);
			o.addProperty("referrer", u.referrer);
			o.addProperty("online", store().online.contains(u.id) ? "1" : "0");
			return o;
		}
	}
}
