/*
 * Serves the app's REST calls. handle takes the scallback query value and decrypts it with
 * ServerCipher.URL_KEY, or else URL-decodes it, then drops a leading "v3/". The call is keyed on
 * the first two path segments, and the rest are URL-decoded into positional arguments, which arg
 * reads as "" when missing or "null". A POST body becomes a JSON object through
 * ServerCipher.readBody when it parses. Each call runs while holding the Store lock and is
 * answered encrypted, except user/smsregister with ten or more arguments, which links a Facebook
 * account and is answered as plain JSON.
 */
package com.talvirex.server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the small working replacement of the SpeakZ server (see SpeakZServer): the REST calls
 * the app makes on ServerConfig.serverUrl ("https://m.messenger.example/app/index.php?scallback=v3/"
 * + path, the path encrypted by URLParameters). Each path's segments are read in the order the
 * app's callers build them; replies are the JSON services/JsonParser and the response parsers
 * read, encrypted as utils/AesCipher does.
 */
class RestApi {

	private final Store store;

	RestApi(Store store) {
		this.store = store;
	}

	/** Answers one request: rawQuery is the URL's query ("scallback=..."), body the POST text. */
	String handle(String method, String rawQuery, String body, String facebookToken) {
		String path = requestPath(rawQuery);
		if (path.startsWith("v3/")) {
			path = path.substring(3);
		}
		String[] parts = path.split("/", -1);
		String call = parts.length > 1 ? parts[0] + "/" + parts[1] : path;
		List<String> args = new ArrayList<String>();
		for (int i = 2; i < parts.length; i++) {
			args.add(decode(parts[i]));
		}
		JsonObject json = null;
		if (body != null && !body.isEmpty()) {
			try {
				JsonElement e = JsonParser.parseString(ServerCipher.readBody(body));
				if (e.isJsonObject()) {
					json = e.getAsJsonObject();
				}
			} catch (Exception e) {
				json = null;
			}
		}
		System.out.println("[SpeakZServer] " + method + " " + call + " " + args);
		JsonObject reply;
		synchronized (store) {
			if (call.equals("user/smsregister") && args.size() >= 10) {
				// SettingsFragment links a Facebook account to the signed-in SMS user; its parser
				// (LoginResponseParser2) reads this reply as plain JSON.
				return linkFacebook(args).toString();
			}
			reply = answer(call, args, json, facebookToken);
		}
		return ServerCipher.encrypt(reply.toString());
	}

	/**
	 * The path after "scallback=", decrypted with URLParameters' key, or as given when plain (a plain
	 * path may also decrypt without error, to text that is not a "v3/" path).
	 */
	static String requestPath(String rawQuery) {
		if (rawQuery == null) {
			return "";
		}
		int eq = rawQuery.indexOf('=');
		String value = eq >= 0 ? rawQuery.substring(eq + 1) : rawQuery;
		int amp = value.indexOf('&');
		if (amp >= 0) {
			value = value.substring(0, amp);
		}
		if (value.contains("%")) {
			value = decode(value.replace("+", "%2B"));
		}
		String plain = ServerCipher.decrypt(value, ServerCipher.URL_KEY);
		return plain != null && plain.startsWith("v3/") ? plain : decode(value);
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** An argument, with "" for a missing one or the text "null" the app writes for a null value. */
	static String arg(List<String> args, int i) {
		if (i >= args.size() || args.get(i) == null || args.get(i).equals("null")) {
			return "";
		}
		return args.get(i).trim();
	}

	static JsonObject success(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	static JsonObject success(JsonElement data, String message) {
		JsonObject o = success(data);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject failed(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "failed");
		o.addProperty("message", message);
		return o;
	}

	private JsonObject answer(String call, List<String> a, JsonObject body, String facebookToken) {
		switch (call) {
		case "user/register":
			return register(a, body, facebookToken);
		case "user/smsregister":
			return smsRegister(a, body);
		case "user/smslogin":
			return smsLogin(a);
		case "user/verifiymobile":
			return verifyMobile(a);
		case "user/resendverificationsms":
			return resendCode(a);
		case "user/fblogin":
			return facebookLogin(a, facebookToken);
		case "user/logout":
			return logout(a);
		case "user/getUserDetails":
			return userDetails(a);
		case "user/changeNicknameIcon":
			return changeNicknameIcon(a);
		case "user/changeSetting":
			return changeSetting(a);
		case "user/loadUserSettings":
			return loadUserSettings(a);
		case "user/removeBlock":
			return removeBlock(a);
		case "user/getNearBy":
			return nearBy(a);
		case "user/updateLocation":
			return updateLocation(a);
		case "user/filterfbfriends":
			return filterFacebookFriends(a, body);
		case "user/filterContactList":
			return filterContacts(a, body);
		case "chat/loadchatList":
			return chatList(a);
		case "chat/createChat":
			return createChat(a);
		case "chat/loadChat":
			return loadChat(a);
		case "chat/loadMessages":
			return loadMessages(a);
		case "chat/loadIdentificationRequest":
			return identificationRequest(a);
		case "chat/findMate":
			return findMate(a);
		case "chat/blockUser":
			return blockUser(a);
		case "chat/reportUser":
			return reportUser(a);
		case "chat/deleteChat":
			return deleteChat(a);
		case "chat/deleteMessage":
			return deleteMessage(a);
		case "chat/uploadfile":
			return uploadFile(body);
		default:
			return failed("Unknown request " + call);
		}
	}

	// ---- records

	/** Where a user's picture is served: an uploaded one, else the Facebook picture, else none. */
	static String pictureUrl(Store.User u) {
		if (!u.picture.isEmpty()) {
			return "http://m.messenger.example/app/" + u.picture;
		}
		if (!u.fbid.isEmpty()) {
			return "http://graph.facebook.com/" + u.fbid + "/picture";
		}
		return "";
	}

	/** A user record; own adds what only the user sees of themselves (userId, phone, account_status). */
	JsonObject userRecord(Store.User u, boolean own) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + u.id);
		if (own) {
			o.addProperty("userId", "" + u.id);
		}
		o.addProperty("firstname", u.firstname);
		o.addProperty("lastname", u.lastname);
		o.addProperty("nickname", u.nickname);
		o.addProperty("email", own ? u.email : "");
		o.addProperty("fbid", u.fbid);
		o.addProperty("phone", own ? (u.phone.isEmpty() ? u.pendingPhone : u.phone) : "");
		o.addProperty("icon", u.icon);
		o.addProperty("muted", u.muted ? "1" : "0");
		o.addProperty("hidden", u.hidden ? "1" : "0");
		o.addProperty("gender", u.gender);
		o.addProperty("birthday", u.birthday);
		o.addProperty("fbpic", encode(pictureUrl(u)));
		if (own) {
			// Read by the app into its own "status" preference: 1 = phone number verified.
			o.addProperty("account_status", u.phone.isEmpty() ? "0" : "1");
		}
		o.addProperty("account_type", u.accountType);
		o.addProperty("last_seen", u.lastSeen);
		o.addProperty("online", store.online.contains(u.id) ? "1" : "0");
		return o;
	}

	static JsonObject messageRecord(Store.Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + m.id);
		o.addProperty("chat_id", "" + m.chatId);
		o.addProperty("user_id", "" + m.userId);
		o.addProperty("content", m.content);
		o.addProperty("time", m.time);
		o.addProperty("removed", "0");
		o.addProperty("read", m.read);
		o.addProperty("file", m.file);
		return o;
	}

	private Store.Message lastMessage(Store.Chat c, int viewer) {
		List<Store.Message> list = store.messagesFor(c, viewer);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** A found user for parseChatData, with the chat the viewer has with them (chat_id 0 = none). */
	JsonObject batchRecord(Store.User viewer, Store.User mate) {
		Store.Chat c = store.chatBetween(viewer.id, mate.id);
		JsonObject o = new JsonObject();
		o.addProperty("chat_id", c == null ? "0" : "" + c.id);
		o.addProperty("blocked", store.blocked(viewer.id, mate.id) ? "1" : "0");
		o.addProperty("id", c == null ? "" : "" + c.id);
		o.addProperty("identified", c != null && c.identified ? "1" : "0");
		o.add("mate", userRecord(mate, false));
		JsonArray own = new JsonArray();
		if (c != null) {
			Store.Message last = lastMessage(c, viewer.id);
			if (last != null) {
				own.add(messageRecord(last));
			}
			o.addProperty("startTime", c.startTime);
			o.addProperty("usera", "" + c.usera);
			o.addProperty("userb", "" + c.userb);
		} else {
			o.addProperty("startTime", "");
			o.addProperty("usera", "" + viewer.id);
			o.addProperty("userb", "" + mate.id);
		}
		o.add("ownMessage", own);
		return o;
	}

	static JsonObject batches(List<JsonObject> items) {
		JsonArray list = new JsonArray();
		for (JsonObject o : items) {
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("chat_data", list);
		return success(data);
	}

	/** A chat as the chat list shows it to the viewer. */
	JsonObject chatItem(Store.Chat c, Store.User viewer) {
		Store.User mate = store.user(c.mateOf(viewer.id));
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + c.id);
		o.addProperty("usera", "" + c.usera);
		o.addProperty("userb", "" + c.userb);
		o.addProperty("start_time", c.startTime);
		o.addProperty("identified", c.identified ? "1" : "0");
		o.addProperty("blocked", store.blocked(c.usera, c.userb) ? "1" : "0");
		int unread = store.unread(c, viewer.id);
		o.addProperty("unread", "" + unread);
		o.addProperty("unreada", "" + store.unread(c, c.usera));
		o.addProperty("unreadb", "" + store.unread(c, c.userb));
		Store.Message last = lastMessage(c, viewer.id);
		o.addProperty("last_message", last == null ? "" : last.time);
		o.addProperty("count", "" + unread);
		o.addProperty("phone", "");
		if (mate != null) {
			o.add("mate", userRecord(mate, false));
		}
		o.addProperty("last_message_content", last == null || last.content.isEmpty() ? "null" : last.content);
		o.addProperty("last_message_media", last == null || last.file.isEmpty() ? "null" : last.file);
		return o;
	}

	// ---- user/...

	private String savePicture(JsonObject body) {
		if (body != null && body.has("imagedata") && !body.get("imagedata").isJsonNull()) {
			try {
				byte[] data = Base64.getMimeDecoder().decode(body.get("imagedata").getAsString());
				if (data.length > 0) {
					return store.saveFile(data, body.has("filename") ? body.get("filename").getAsString() : "picture.jpeg");
				}
			} catch (Exception e) {
				System.out.println("[SpeakZServer] picture not readable: " + e);
			}
		}
		return null;
	}

	/**
	 * Sign-up / update after Facebook login (or by phone, with no fbid): fbid, firstname, lastname, picture URL, gender,
	 * nickname, icon, platform, push id [, email, referrer [, countrycode-number]].
	 */
	private JsonObject register(List<String> a, JsonObject body, String facebookToken) {
		String fbid = arg(a, 0);
		if (fbid.isEmpty()) {
			Store.FacebookUser f = store.facebookUser(facebookToken);
			if (f != null) {
				fbid = f.id;
			}
		}
		// With no Facebook account, a phone number (the last segment) signs up by phone.
		if (fbid.isEmpty() && a.size() <= 11) {
			return failed("Facebook account missing");
		}
		Store.User u = store.userByFacebookId(fbid);
		String nickname = arg(a, 5);
		if (u == null && nickname.isEmpty()) {
			return failed("Please choose a nickname");
		}
		// The nickname here is one the app made up (LoginActivity.generateNickname, from few words), so
		// it need not be unique; the one the user picks (smsregister, changeNicknameIcon) must be.
		String phone = "";
		if (a.size() > 11) {
			String number = arg(a, 11);
			int dash = number.indexOf('-');
			phone = dash >= 0 ? Store.phoneOf(number.substring(0, dash), number.substring(dash + 1)) : Store.digits(number);
			Store.User holder = store.userByPhone(phone);
			if (holder != null && holder != u) {
				return failed("This number belongs to another account");
			}
		}
		if (u == null) {
			u = store.newUser();
			u.accountType = fbid.isEmpty() ? "SMS" : "FACEBOOK";
			u.fbid = fbid;
		}
		applyProfile(u, a, 1, body);
		if (!arg(a, 9).isEmpty()) {
			u.email = arg(a, 9);
		}
		if (!arg(a, 10).isEmpty()) {
			u.referrer = arg(a, 10);
		}
		if (!phone.isEmpty() && !phone.equals(u.phone)) {
			store.sendCode(u, phone);
		}
		return success(userRecord(u, true));
	}

	/**
	 * The profile segments both sign-ups carry: first and last name (from index first), then gender,
	 * nickname, icon, platform and push id at 4 to 8; an empty segment keeps the old value. The
	 * body's picture, if any, becomes the user's picture.
	 */
	private void applyProfile(Store.User u, List<String> a, int first, JsonObject body) {
		if (!arg(a, first).isEmpty()) {
			u.firstname = arg(a, first);
		}
		if (!arg(a, first + 1).isEmpty()) {
			u.lastname = arg(a, first + 1);
		}
		if (!arg(a, 4).isEmpty()) {
			u.gender = arg(a, 4);
		}
		if (!arg(a, 5).isEmpty()) {
			u.nickname = arg(a, 5);
		}
		if (!arg(a, 6).isEmpty()) {
			u.icon = arg(a, 6);
		}
		u.platform = arg(a, 7);
		u.pushId = arg(a, 8);
		String picture = savePicture(body);
		if (picture != null) {
			u.picture = picture;
		}
	}

	/** The user a country code and number name: by verified phone, else by phone waiting for its code. */
	private Store.User userByNumber(String countryCode, String number) {
		String[] candidates = { Store.phoneOf(countryCode, number), Store.digits(number).replaceFirst("^0+", "") };
		for (String phone : candidates) {
			if (phone.isEmpty()) {
				continue;
			}
			Store.User u = store.userByPendingPhone(phone);
			if (u == null) {
				u = store.userByPhone(phone);
			}
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Sign-up by phone: countrycode, number, firstname, lastname, gender, nickname, icon, platform,
	 * push id; the body may carry a picture. The code goes out by SMS.
	 */
	private JsonObject smsRegister(List<String> a, JsonObject body) {
		String phone = Store.phoneOf(arg(a, 0), arg(a, 1));
		if (phone.isEmpty()) {
			return failed("Please enter your phone number");
		}
		Store.User u = store.userByPhone(phone);
		if (u == null) {
			u = store.userByPendingPhone(phone);
		}
		String nickname = arg(a, 5);
		if (nickname.isEmpty() && u == null) {
			return failed("Please choose a nickname");
		}
		if (!nickname.isEmpty() && store.nicknameTaken(nickname, u)) {
			return failed("The nickname " + nickname + " is already taken");
		}
		if (u == null) {
			u = store.newUser();
			u.accountType = "SMS";
		}
		applyProfile(u, a, 2, body);
		store.sendCode(u, phone);
		return success(userRecord(u, true));
	}

	/**
	 * Links a Facebook account to an SMS user: countrycode, number, firstname, lastname, gender,
	 * nickname, icon, platform, push id, fbid, email. Plain JSON (see handle).
	 */
	private JsonObject linkFacebook(List<String> a) {
		Store.User u = userByNumber(arg(a, 0), arg(a, 1));
		if (u == null) {
			return failed("User not found");
		}
		String fbid = arg(a, 9);
		Store.User holder = store.userByFacebookId(fbid);
		if (holder != null && holder != u) {
			return failed("This Facebook account belongs to another user");
		}
		if (!fbid.isEmpty()) {
			u.fbid = fbid;
		}
		if (!arg(a, 2).isEmpty()) {
			u.firstname = arg(a, 2);
		}
		if (!arg(a, 3).isEmpty()) {
			u.lastname = arg(a, 3);
		}
		if (!arg(a, 4).isEmpty()) {
			u.gender = arg(a, 4);
		}
		if (!arg(a, 10).isEmpty()) {
			u.email = arg(a, 10);
		}
		return success(userRecord(u, true));
	}

	/** countrycode, number (may be "null"), code: verified 1 = right code, 0 = wrong code, -1 = unknown user. */
	private JsonObject verifyMobile(List<String> a) {
		String countryCode = Store.digits(arg(a, 0));
		String code = arg(a, 2);
		Store.User u = userByNumber(countryCode, arg(a, 1));
		if (u == null && Store.digits(arg(a, 1)).isEmpty()) {
			// Without a number the code itself names the phone waiting for it.
			for (Store.User x : store.users.values()) {
				if (!x.pendingPhone.isEmpty() && x.pendingPhone.startsWith(countryCode) && x.code.equals(code)) {
					u = x;
				}
			}
		}
		JsonObject data = new JsonObject();
		if (u == null) {
			data.addProperty("verified", "-1");
			return success(data);
		}
		if (u.pendingPhone.isEmpty() || code.isEmpty() || !code.equals(u.code)) {
			data.addProperty("verified", "0");
			return success(data);
		}
		u.phone = u.pendingPhone;
		u.pendingPhone = "";
		u.code = "";
		data.addProperty("verified", "1");
		data.addProperty("userid", "" + u.id);
		return success(data);
	}

	/** countrycode, number, platform, push id: a known number signs in again with a code sent by SMS. */
	private JsonObject smsLogin(List<String> a) {
		Store.User u = userByNumber(arg(a, 0), arg(a, 1));
		if (u == null) {
			return failed("User not found");
		}
		u.platform = arg(a, 2);
		u.pushId = arg(a, 3);
		store.sendCode(u, Store.phoneOf(arg(a, 0), arg(a, 1)));
		return success(userRecord(u, true));
	}

	private JsonObject resendCode(List<String> a) {
		Store.User u = userByNumber(arg(a, 0), arg(a, 1));
		if (u == null) {
			return failed("User not found");
		}
		if (u.pendingPhone.isEmpty()) {
			return failed("This number is already verified");
		}
		store.sendCode(u, u.pendingPhone);
		return success(null, "Code sent");
	}

	/**
	 * Facebook id (LoginActivity and HomeActivity send the id from /me), platform, push id: the
	 * SpeakZ user of that Facebook account, else of the fbAccessToken header's account.
	 */
	private JsonObject facebookLogin(List<String> a, String facebookToken) {
		String fbid = arg(a, 0);
		if (fbid.isEmpty()) {
			Store.FacebookUser f = store.facebookUser(facebookToken);
			if (f == null) {
				return failed("Facebook access token missing");
			}
			fbid = f.id;
		}
		Store.User u = store.userByFacebookId(fbid);
		if (u == null) {
			return failed("User not registered");
		}
		u.platform = arg(a, 1);
		u.pushId = arg(a, 2);
		return success(userRecord(u, true));
	}

	private JsonObject logout(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		if (u == null) {
			return failed("User not found");
		}
		u.pushId = "";
		return success(null, "Logged out");
	}

	private JsonObject userDetails(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		if (u == null) {
			return failed("User not found");
		}
		return success(userRecord(u, true));
	}

	/** me, nickname, icon. */
	private JsonObject changeNicknameIcon(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		if (u == null) {
			return failed("User not found");
		}
		String nickname = arg(a, 1);
		if (nickname.isEmpty()) {
			return failed("Please choose a nickname");
		}
		if (store.nicknameTaken(nickname, u)) {
			return failed("The nickname " + nickname + " is already taken");
		}
		u.nickname = nickname;
		if (!arg(a, 2).isEmpty()) {
			u.icon = arg(a, 2);
		}
		return success(null, "Profile updated");
	}

	/** me, muted|hidden, true|false; data is the new value as 1/0. */
	private JsonObject changeSetting(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		if (u == null) {
			return failed("User not found");
		}
		boolean value = arg(a, 2).equalsIgnoreCase("true") || arg(a, 2).equals("1");
		if (arg(a, 1).equalsIgnoreCase("muted")) {
			u.muted = value;
		} else if (arg(a, 1).equalsIgnoreCase("hidden")) {
			u.hidden = value;
		} else {
			return failed("Unknown setting " + arg(a, 1));
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		o.addProperty("data", value ? 1 : 0);
		return o;
	}

	private JsonObject loadUserSettings(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		if (u == null) {
			return failed("User not found");
		}
		JsonArray list = new JsonArray();
		for (Store.Block b : store.blocks) {
			Store.User blocked = store.user(b.blocked);
			if (b.blocker == u.id && blocked != null) {
				JsonObject o = new JsonObject();
				o.addProperty("blocked", "" + blocked.id);
				o.addProperty("nickname", blocked.nickname);
				o.addProperty("fbid", blocked.fbid);
				o.addProperty("icon", blocked.icon);
				list.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("blocklist", list);
		JsonObject settings = new JsonObject();
		settings.addProperty("hidden", u.hidden ? "1" : "0");
		settings.addProperty("muted", u.muted ? "1" : "0");
		JsonObject o = success(data);
		o.add("settings", settings);
		return o;
	}

	/** me, blocked user. */
	private JsonObject removeBlock(List<String> a) {
		Store.User u = store.user(arg(a, 0));
		Store.User other = store.user(arg(a, 1));
		if (u == null || other == null) {
			return failed("User not found");
		}
		if (!store.unblock(u.id, other.id)) {
			return failed(other.nickname + " is not blocked");
		}
		return success(null, other.nickname + " unblocked");
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether a user's gender passes the filter; a filter other than male or female lets all pass. */
	static boolean genderMatches(String filter, String gender) {
		String f = filter.trim().toLowerCase();
		if (f.equals("male") || f.equals("m")) {
			return gender.equalsIgnoreCase("male");
		}
		if (f.equals("female") || f.equals("f")) {
			return gender.equalsIgnoreCase("female");
		}
		return true;
	}

	/** Users others may find: not the viewer, not hidden, no block between them. */
	private boolean findable(Store.User viewer, Store.User u) {
		return u.id != viewer.id && !u.hidden && !store.blocked(viewer.id, u.id) && !u.nickname.isEmpty();
	}

	/** me, latitude, longitude, distance in metres, gender. Also keeps the caller's location. */
	private JsonObject nearBy(List<String> a) {
		Store.User me = store.user(arg(a, 0));
		Double lat = number(arg(a, 1)), lon = number(arg(a, 2)), max = number(arg(a, 3));
		if (me == null || lat == null || lon == null) {
			return failed("User or location missing");
		}
		me.latitude = lat;
		me.longitude = lon;
		final List<Object[]> found = new ArrayList<Object[]>();
		for (Store.User u : store.users.values()) {
			if (!findable(me, u) || u.latitude == null || !genderMatches(arg(a, 4), u.gender)) {
				continue;
			}
			double d = Store.distance(lat, lon, u.latitude, u.longitude);
			if (max == null || max <= 0 || d <= max) {
				found.add(new Object[] { u, d });
			}
		}
		Collections.sort(found, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] x, Object[] y) {
				return Double.compare((Double) x[1], (Double) y[1]);
			}
		});
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Object[] f : found) {
			JsonObject o = batchRecord(me, (Store.User) f[0]);
			o.getAsJsonObject("mate").addProperty("distance", String.format(java.util.Locale.US, "%.2f", (Double) f[1]));
			items.add(o);
		}
		return batches(items);
	}

	/** me, latitude, longitude. */
	private JsonObject updateLocation(List<String> a) {
		Store.User me = store.user(arg(a, 0));
		Double lat = number(arg(a, 1)), lon = number(arg(a, 2));
		if (me == null || lat == null || lon == null) {
			return failed("User or location missing");
		}
		me.latitude = lat;
		me.longitude = lon;
		return success(null, "Location updated");
	}

	/** me; body {"friends":[facebook ids]}: those friends who are on SpeakZ. */
	private JsonObject filterFacebookFriends(List<String> a, JsonObject body) {
		Store.User me = store.user(arg(a, 0));
		if (me == null) {
			return failed("User not found");
		}
		Set<String> ids = new HashSet<String>();
		if (body != null && body.has("friends") && body.get("friends").isJsonArray()) {
			for (JsonElement e : body.getAsJsonArray("friends")) {
				ids.add(e.getAsString());
			}
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Store.User u : store.users.values()) {
			if (u.id != me.id && ids.contains(u.fbid) && !store.blocked(me.id, u.id)) {
				items.add(batchRecord(me, u));
			}
		}
		return batches(items);
	}

	/** me; body {"contacts":[{name: number}, ...]}: the contacts who are on SpeakZ. */
	private JsonObject filterContacts(List<String> a, JsonObject body) {
		Store.User me = store.user(arg(a, 0));
		if (me == null) {
			return failed("User not found");
		}
		List<String> numbers = new ArrayList<String>();
		if (body != null && body.has("contacts") && body.get("contacts").isJsonArray()) {
			for (JsonElement e : body.getAsJsonArray("contacts")) {
				if (e.isJsonObject()) {
					for (String name : e.getAsJsonObject().keySet()) {
						numbers.add(e.getAsJsonObject().get(name).getAsString());
					}
				} else if (e.isJsonPrimitive()) {
					numbers.add(e.getAsString());
				}
			}
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Store.User u : store.users.values()) {
			if (u.id == me.id || store.blocked(me.id, u.id)) {
				continue;
			}
			for (String n : numbers) {
				if (Store.phoneMatches(u.phone, n)) {
					items.add(batchRecord(me, u));
					break;
				}
			}
		}
		return batches(items);
	}

	// ---- chat/...

	/** me: the most recently active chat (without a block) as recent_chat, the others in chatlist. */
	private JsonObject chatList(List<String> a) {
		Store.User me = store.user(arg(a, 0));
		if (me == null) {
			return failed("User not found");
		}
		List<Store.Chat> mine = new ArrayList<Store.Chat>();
		for (Store.Chat c : store.chats.values()) {
			if (c.hasMember(me.id) && !c.deletedBy.contains(me.id)) {
				mine.add(c);
			}
		}
		Collections.sort(mine, new Comparator<Store.Chat>() {
			@Override
			public int compare(Store.Chat x, Store.Chat y) {
				return Long.compare(y.lastActivity, x.lastActivity);
			}
		});
		JsonObject data = new JsonObject();
		JsonArray list = new JsonArray();
		for (Store.Chat c : mine) {
			// The app hides blocked chats of chatlist but shows recent_chat as it comes: the most
			// recent chat without a block is the recent one.
			if (!data.has("recent_chat") && !store.blocked(c.usera, c.userb)) {
				data.add("recent_chat", chatItem(c, me));
			} else {
				list.add(chatItem(c, me));
			}
		}
		data.add("chatlist", list);
		return success(data);
	}

	/** me, mate: the chat between them (made when there is none); data is its id. */
	private JsonObject createChat(List<String> a) {
		Store.User me = store.user(arg(a, 0));
		Store.User mate = store.user(arg(a, 1));
		if (me == null || mate == null || me == mate) {
			return failed("User not found");
		}
		if (store.blocked(me.id, mate.id)) {
			return failed("You can not chat with this user");
		}
		Store.Chat c = store.createChat(me.id, mate.id);
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		o.addProperty("data", c.id);
		return o;
	}

	/** chat, me. */
	private JsonObject loadChat(List<String> a) {
		Store.Chat c = store.chat(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		if (c == null || me == null || !c.hasMember(me.id)) {
			return failed("Chat not found");
		}
		Store.User mate = store.user(c.mateOf(me.id));
		JsonObject data = new JsonObject();
		data.addProperty("id", "" + c.id);
		data.addProperty("usera", "" + c.usera);
		data.addProperty("userb", "" + c.userb);
		data.addProperty("start_time", c.startTime);
		data.addProperty("identified", c.identified ? "1" : "0");
		Store.Block block = store.blockBetween(c.usera, c.userb);
		data.addProperty("blocked", block != null ? "1" : "0");
		data.addProperty("unread", "" + store.unread(c, me.id));
		data.addProperty("unreada", "" + store.unread(c, c.usera));
		data.addProperty("unreadb", "" + store.unread(c, c.userb));
		data.addProperty("block", block != null ? "" + block.blocker : "");
		JsonArray own = new JsonArray();
		List<Store.Message> list = store.messagesFor(c, me.id);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).userId == me.id) {
				own.add(messageRecord(list.get(i)));
				break;
			}
		}
		data.add("ownMessage", own);
		if (mate != null) {
			data.add("mate", userRecord(mate, false));
		}
		return success(data);
	}

	/** me, chat, offset: ten messages, newest first, starting offset messages back. */
	private JsonObject loadMessages(List<String> a) {
		Store.User me = store.user(arg(a, 0));
		Store.Chat c = store.chat(arg(a, 1));
		if (c == null || me == null || !c.hasMember(me.id)) {
			return failed("Chat not found");
		}
		int offset = 0;
		try {
			offset = Integer.parseInt(arg(a, 2));
		} catch (NumberFormatException e) {
			offset = 0;
		}
		List<Store.Message> list = store.messagesFor(c, me.id);
		JsonArray page = new JsonArray();
		for (int i = list.size() - 1 - offset; i >= 0 && page.size() < 10; i--) {
			page.add(messageRecord(list.get(i)));
		}
		return success(page);
	}

	/** chat, me: the identification request waiting for me in the chat. */
	private JsonObject identificationRequest(List<String> a) {
		Store.Chat c = store.chat(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		if (c == null || me == null || !c.hasMember(me.id)) {
			return failed("Chat not found");
		}
		Store.IdentificationRequest r = store.pendingRequestTo(c.id, me.id);
		if (r == null) {
			return failed("No identification request");
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", "" + r.id);
		data.addProperty("chat_id", "" + r.chatId);
		data.addProperty("request_from", "" + r.from);
		data.addProperty("request_to", "" + r.to);
		data.addProperty("type", "request");
		data.addProperty("time", r.time);
		return success(data);
	}

	/**
	 * nickname, me: users whose nickname holds the text (exact matches first); an empty text picks
	 * one findable user at random (a random chat mate).
	 */
	private JsonObject findMate(List<String> a) {
		Store.User me = store.user(arg(a, 1));
		if (me == null) {
			return failed("User not found");
		}
		String text = arg(a, 0).replace('_', ' ').trim().toLowerCase();
		List<Store.User> exact = new ArrayList<Store.User>(), partial = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (!findable(me, u)) {
				continue;
			}
			String nick = u.nickname.toLowerCase();
			if (nick.equals(text)) {
				exact.add(u);
			} else if (text.isEmpty() || nick.contains(text)) {
				partial.add(u);
			}
		}
		if (text.isEmpty() && !partial.isEmpty()) {
			Store.User pick = partial.get(new Random().nextInt(partial.size()));
			partial.clear();
			partial.add(pick);
		}
		exact.addAll(partial);
		if (exact.isEmpty()) {
			return failed("Mate not found");
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Store.User u : exact) {
			items.add(batchRecord(me, u));
		}
		return batches(items);
	}

	/** mate, me. */
	private JsonObject blockUser(List<String> a) {
		Store.User mate = store.user(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		if (me == null || mate == null || me == mate) {
			return failed("User not found");
		}
		Store.Block b = store.block(me.id, mate.id);
		JsonObject data = new JsonObject();
		data.addProperty("block_id", b.id);
		return success(data, mate.nickname + " blocked");
	}

	/** mate, me, reason. */
	private JsonObject reportUser(List<String> a) {
		Store.User mate = store.user(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		if (me == null || mate == null || me == mate) {
			return failed("User not found");
		}
		Store.Report r = new Store.Report();
		r.reporter = me.id;
		r.reported = mate.id;
		r.reason = arg(a, 2);
		r.time = Store.now();
		store.reports.add(r);
		System.out.println("[SpeakZServer] report on user " + mate.id + " by " + me.id + ": " + r.reason);
		return success(null, "Report received");
	}

	/** chat, me: the chat leaves my list with its messages so far. */
	private JsonObject deleteChat(List<String> a) {
		Store.Chat c = store.chat(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		if (c == null || me == null || !c.hasMember(me.id)) {
			return failed("Chat not found");
		}
		store.deleteChat(c, me.id);
		return success(null, "Chat deleted");
	}

	/** message, me: hides one message of my chat from me. */
	private JsonObject deleteMessage(List<String> a) {
		Store.Message m = store.message(arg(a, 0));
		Store.User me = store.user(arg(a, 1));
		Store.Chat c = m == null ? null : store.chats.get(m.chatId);
		if (c == null || me == null || !c.hasMember(me.id)) {
			return failed("Message not found");
		}
		m.deletedBy.add(me.id);
		return success(null, "Message deleted");
	}

	/** body {"filedata": Base64, "filename"}: data.fileUrl is its path under the media URLs. */
	private JsonObject uploadFile(JsonObject body) {
		if (body == null || !body.has("filedata")) {
			return failed("No file");
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(body.get("filedata").getAsString());
		} catch (Exception e) {
			return failed("File not readable");
		}
		if (data.length == 0) {
			return failed("Empty file");
		}
		String path = store.saveFile(data, body.has("filename") ? body.get("filename").getAsString() : "uploadFile.jpeg");
		JsonObject o = new JsonObject();
		o.addProperty("fileUrl", path);
		return success(o);
	}
}
