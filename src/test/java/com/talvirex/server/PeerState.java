package com.talvirex.server;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what the running server replacement holds on identification, blocks, reports and profiles. */
public class PeerState {

	static Store store() {
		return SpeakZServer.running.store;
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
			return u.nickname + "/" + u.icon;
		}
	}
}
