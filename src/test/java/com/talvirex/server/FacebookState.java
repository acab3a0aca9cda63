package com.talvirex.server;

/** Test helper: the SpeakZ users the running server replacement holds for Facebook accounts. */
public class FacebookState {

	/** {user id, account type, first name, nickname} of the Facebook id's user, or null. */
	public static String[] user(String fbid) {
		synchronized (ServerState.store()) {
			Store.User u = ServerState.store().userByFacebookId(fbid);
			return u == null ? null : new String[] { "" + u.id, u.accountType, u.firstname, u.nickname };
		}
	}

	/** Whether the users of the two Facebook ids have a chat. */
	public static boolean chat(String fbid, String mateFbid) {
		synchronized (ServerState.store()) {
			Store store = ServerState.store();
			return store.chatBetween(store.userByFacebookId(fbid).id, store.userByFacebookId(mateFbid).id) != null;
		}
	}

	/** How many chats the user of the Facebook id has. */
	public static int chats(String fbid) {
		synchronized (ServerState.store()) {
			int id = ServerState.store().userByFacebookId(fbid).id, n = 0;
			for (Store.Chat c : ServerState.store().chats.values())
				if (c.hasMember(id))
					n++;
			return n;
		}
	}
}
