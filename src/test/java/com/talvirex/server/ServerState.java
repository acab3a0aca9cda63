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
}
