package com.talvirex.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Part of the small working replacement of the SpeakZ server (see SpeakZServer): the state it
 * holds in memory - users, Facebook stand-in accounts, chats, messages, blocks, reports,
 * identification requests, uploaded files and the SMS it "sent" - and the rules on them. Callers
 * lock on the Store instance for every read or change.
 */
class Store {

	static class User {
		int id;
		String fbid = "";
		String firstname = "", lastname = "", nickname = "", email = "", gender = "", birthday = "";
		String icon = "usericon1.png";
		/** Verified phone, country code and number as digits; "" when none. */
		String phone = "";
		/** Phone waiting for its SMS code, and that code. */
		String pendingPhone = "", code = "";
		String accountType = "SMS";
		/** Relative file name of an uploaded profile picture ("" = none). */
		String picture = "";
		String platform = "", pushId = "", referrer = "";
		boolean muted, hidden;
		Double latitude, longitude;
		String lastSeen = "";
	}

	static class FacebookUser {
		String id, token, firstName, lastName, gender, email;
	}

	static class Chat {
		int id, usera, userb;
		String startTime;
		boolean identified;
		long lastActivity;
		/** Users who deleted the chat from their list, and the last message id each cleared. */
		Set<Integer> deletedBy = new HashSet<Integer>();
		Map<Integer, Integer> clearedUpTo = new HashMap<Integer, Integer>();

		int mateOf(int userId) {
			return usera == userId ? userb : usera;
		}

		boolean hasMember(int userId) {
			return usera == userId || userb == userId;
		}
	}

	static class Message {
		int id, chatId, userId;
		/** URL-encoded text as the app sends it. */
		String content = "";
		String file = "";
		String time;
		/** "0" stored, "1" delivered, "2" read. */
		String read = "0";
		/** Members who deleted this message for themselves. */
		Set<Integer> deletedBy = new HashSet<Integer>();
	}

	static class Block {
		int id, blocker, blocked;
		String time;
	}

	static class Report {
		int reporter, reported;
		String reason, time;
	}

	static class IdentificationRequest {
		int id, chatId, from, to;
		String time;
		/** "pending", "approved" or "declined". */
		String state = "pending";
	}

	static class Sms {
		String phone, text;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, FacebookUser> facebookByToken = new LinkedHashMap<String, FacebookUser>();
	final Map<Integer, Chat> chats = new LinkedHashMap<Integer, Chat>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Block> blocks = new ArrayList<Block>();
	final List<Report> reports = new ArrayList<Report>();
	final List<IdentificationRequest> requests = new ArrayList<IdentificationRequest>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final List<Sms> sentSms = new ArrayList<Sms>();
	/** Online users (an open chat socket with the app in front). */
	final Set<Integer> online = new HashSet<Integer>();

	private int nextUserId = 1001, nextChatId = 1, nextMessageId = 1, nextBlockId = 1, nextRequestId = 1,
			nextFileId = 1;
	private long nextFacebookId = 100001000000001L;
	private long activityCounter = 0;
	private final SecureRandom random = new SecureRandom();

	/** Server time as the app reads it ("yyyy-MM-dd HH:mm:ss", UTC). */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	/** Country code and national number as one digit string, the national number without leading 0. */
	static String phoneOf(String countryCode, String number) {
		String n = digits(number).replaceFirst("^0+", "");
		if (n.isEmpty()) {
			return "";
		}
		return digits(countryCode) + n;
	}

	// ---- users

	User user(int id) {
		return users.get(id);
	}

	User user(String id) {
		try {
			return users.get(Integer.parseInt(id.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	User newUser() {
		User u = new User();
		u.id = nextUserId++;
		users.put(u.id, u);
		return u;
	}

	User userByFacebookId(String fbid) {
		if (fbid == null || fbid.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (fbid.equals(u.fbid)) {
				return u;
			}
		}
		return null;
	}

	User userByPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	User userByPendingPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.pendingPhone)) {
				return u;
			}
		}
		return null;
	}

	/** Nicknames are unique, case ignored. */
	boolean nicknameTaken(String nickname, User except) {
		for (User u : users.values()) {
			if (u != except && u.nickname.equalsIgnoreCase(nickname.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Makes a new code for the phone, keeps it on the user and "sends" it as an SMS. */
	void sendCode(User u, String phone) {
		u.pendingPhone = phone;
		u.code = String.format("%06d", random.nextInt(1000000));
		Sms sms = new Sms();
		sms.phone = phone;
		sms.text = "Your SpeakZ verification code is " + u.code;
		// No SMS actually leaves this process: the code is only appended to sentSms and printed to
		// standard output, so lastSms is the only way to read it back.
		sentSms.add(sms);
		System.out.println("[SpeakZServer] SMS to +" + phone + ": " + sms.text);
	}

	String lastSms(String phone) {
		String d = digits(phone).replaceFirst("^0+", "");
		for (int i = sentSms.size() - 1; i >= 0; i--) {
			if (sentSms.get(i).phone.endsWith(d) || d.endsWith(sentSms.get(i).phone)) {
				return sentSms.get(i).text;
			}
		}
		return null;
	}

	/** Phone numbers from a contact book match a user when one ends with the other (7+ digits). */
	static boolean phoneMatches(String userPhone, String contact) {
		String c = digits(contact).replaceFirst("^0+", "");
		if (userPhone.isEmpty() || c.length() < 7) {
			return false;
		}
		return userPhone.endsWith(c) || c.endsWith(userPhone);
	}

	/** Distance in metres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- Facebook stand-in accounts

	/** The Facebook user a token belongs to; a token seen for the first time gets a new account. */
	FacebookUser facebookUser(String token) {
		if (token == null || token.isEmpty() || token.equals("null")) {
			return null;
		}
		FacebookUser f = facebookByToken.get(token);
		// Any token other than empty or the text null is accepted and gets a made-up account,
		// whereas Facebook's Graph API rejects a token it did not issue.
		if (f == null) {
			f = new FacebookUser();
			f.id = "" + nextFacebookId++;
			f.token = token;
			int n = facebookByToken.size() + 1;
			f.firstName = "Facebook";
			f.lastName = "User" + n;
			f.gender = n % 2 == 1 ? "male" : "female";
			f.email = "user" + n + "@facebook.example";
			facebookByToken.put(token, f);
		}
		return f;
	}

	FacebookUser facebookUserById(String id) {
		for (FacebookUser f : facebookByToken.values()) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	// ---- blocks

	boolean blocked(int a, int b) {
		for (Block bl : blocks) {
			if ((bl.blocker == a && bl.blocked == b) || (bl.blocker == b && bl.blocked == a)) {
				return true;
			}
		}
		return false;
	}

	Block block(int blocker, int blocked) {
		for (Block bl : blocks) {
			if (bl.blocker == blocker && bl.blocked == blocked) {
				return bl;
			}
		}
		Block bl = new Block();
		bl.id = nextBlockId++;
		bl.blocker = blocker;
		bl.blocked = blocked;
		bl.time = now();
		blocks.add(bl);
		return bl;
	}

	boolean unblock(int blocker, int blocked) {
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i).blocker == blocker && blocks.get(i).blocked == blocked) {
				blocks.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The block between the two, whoever made it, or null. */
	Block blockBetween(int a, int b) {
		for (Block bl : blocks) {
			if ((bl.blocker == a && bl.blocked == b) || (bl.blocker == b && bl.blocked == a)) {
				return bl;
			}
		}
		return null;
	}

	// ---- chats and messages

	Chat chat(String id) {
		try {
			return chats.get(Integer.parseInt(id.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	Chat chatBetween(int a, int b) {
		for (Chat c : chats.values()) {
			if (c.hasMember(a) && c.hasMember(b)) {
				return c;
			}
		}
		return null;
	}

	Chat createChat(int a, int b) {
		Chat c = chatBetween(a, b);
		if (c == null) {
			c = new Chat();
			c.id = nextChatId++;
			c.usera = a;
			c.userb = b;
			c.startTime = now();
			c.lastActivity = ++activityCounter;
			chats.put(c.id, c);
		}
		c.deletedBy.remove(a);
		return c;
	}

	Message addMessage(Chat c, int from, String content, String file) {
		Message m = new Message();
		m.id = nextMessageId++;
		m.chatId = c.id;
		m.userId = from;
		m.content = content == null ? "" : content;
		m.file = file == null || file.equals("null") ? "" : file;
		m.time = now();
		messages.add(m);
		c.lastActivity = ++activityCounter;
		// A new message brings a deleted chat back to both lists.
		c.deletedBy.clear();
		return m;
	}

	Message message(String id) {
		try {
			int n = Integer.parseInt(id.trim());
			for (Message m : messages) {
				if (m.id == n) {
					return m;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Messages of a chat a user still sees, oldest first. */
	List<Message> messagesFor(Chat c, int userId) {
		int cleared = c.clearedUpTo.containsKey(userId) ? c.clearedUpTo.get(userId) : 0;
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.chatId == c.id && m.id > cleared && !m.deletedBy.contains(userId)) {
				list.add(m);
			}
		}
		return list;
	}

	int unread(Chat c, int userId) {
		int n = 0;
		for (Message m : messagesFor(c, userId)) {
			if (m.userId != userId && !m.read.equals("2")) {
				n++;
			}
		}
		return n;
	}

	void deleteChat(Chat c, int userId) {
		c.deletedBy.add(userId);
		int last = 0;
		for (Message m : messages) {
			if (m.chatId == c.id) {
				last = m.id;
			}
		}
		c.clearedUpTo.put(userId, last);
	}

	/** Raises a message's read state ("1" delivered, "2" read); "2" also covers the earlier ones. */
	List<Message> markRead(Message target, int reader, String read) {
		List<Message> changed = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.chatId != target.chatId || m.userId == reader) {
				continue;
			}
			boolean covered = m == target || (read.equals("2") && m.id < target.id);
			if (covered && m.read.compareTo(read) < 0) {
				m.read = read;
				changed.add(m);
			}
		}
		return changed;
	}

	// ---- identification

	IdentificationRequest newRequest(Chat c, int from, int to) {
		IdentificationRequest r = new IdentificationRequest();
		r.id = nextRequestId++;
		r.chatId = c.id;
		r.from = from;
		r.to = to;
		r.time = now();
		requests.add(r);
		return r;
	}

	IdentificationRequest request(String id) {
		try {
			int n = Integer.parseInt(id.trim());
			for (IdentificationRequest r : requests) {
				if (r.id == n) {
					return r;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	IdentificationRequest pendingRequestTo(int chatId, int to) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			IdentificationRequest r = requests.get(i);
			if (r.chatId == chatId && r.to == to && r.state.equals("pending")) {
				return r;
			}
		}
		return null;
	}

	// ---- files

	/** Keeps an upload and gives its path relative to the media base URLs ("uploads/..."). */
	String saveFile(byte[] data, String name) {
		String ext = "jpeg";
		if (name != null && name.lastIndexOf('.') > 0) {
			ext = name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
		}
		String path = "uploads/" + (nextFileId++) + "_" + Long.toHexString(random.nextLong() & 0xffffffffL) + "." + ext;
		files.put(path, data);
		return path;
	}
}
