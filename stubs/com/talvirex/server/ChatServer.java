/*
 * Runs the chat WebSocket. Each incoming frame is decrypted by ServerCipher.readBody, parsed as a
 * JSON object and dispatched on its messagetype while holding the lock on the shared Store, the
 * same lock RestApi takes. A connection must first name its user with NEWUSER, which ties the
 * socket to that user id and hands on that user's unread messages; any other type is dropped until
 * then. The sockets map holds every open connection of each user, and send encrypts a frame once
 * and writes it to each open one. A user goes offline only when their last socket closes, and each
 * chat mate is told once per change.
 */
package com.talvirex.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the small working replacement of the SpeakZ server (see SpeakZServer): the chat
 * WebSocket the app opens at ws://chat.example:8080 (services/ChatHandlerService). The app sends
 * plain JSON frames keyed by "messagetype" (services/ChatProtocol); this server stores what they
 * carry and hands each on, AES-encrypted as services/ChatSocketHandler reads it, to the other
 * member of the chat.
 */
class ChatServer extends WebSocketServer {

	private final Store store;
	private final Map<Integer, Set<WebSocket>> sockets = new HashMap<Integer, Set<WebSocket>>();

	ChatServer(InetSocketAddress address, Store store) {
		super(address);
		this.store = store;
		setReuseAddr(true);
		setDaemon(true);
	}

	@Override
	public void onStart() {
		System.out.println("[SpeakZServer] chat socket listening on " + getAddress());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Integer userId = conn.getAttachment();
		if (userId == null) {
			return;
		}
		synchronized (store) {
			Set<WebSocket> set = sockets.get(userId);
			if (set != null) {
				set.remove(conn);
				if (set.isEmpty()) {
					sockets.remove(userId);
					setOnline(userId, false);
				}
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("[SpeakZServer] chat socket error: " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		JsonObject in;
		try {
			JsonElement e = JsonParser.parseString(ServerCipher.readBody(text));
			if (!e.isJsonObject()) {
				return;
			}
			in = e.getAsJsonObject();
		} catch (Exception e) {
			System.out.println("[SpeakZServer] chat socket: not JSON: " + text);
			return;
		}
		String type = str(in, "messagetype");
		synchronized (store) {
			if (type.equalsIgnoreCase("NEWUSER")) {
				newUser(conn, str(in, "userid"));
				return;
			}
			Integer userId = conn.getAttachment();
			Store.User me = userId == null ? null : store.user(userId);
			if (me == null) {
				System.out.println("[SpeakZServer] chat socket: " + type + " before NEWUSER, dropped");
				return;
			}
			if (type.equalsIgnoreCase("CHATMESSAGE")) {
				chatMessage(me, in);
			} else if (type.equalsIgnoreCase("TYPING")) {
				typing(me, in);
			} else if (type.equalsIgnoreCase("RECEIVEREAD")) {
				receiveRead(me, in);
			} else if (type.equalsIgnoreCase("REQUESTIDENTIFICATION")) {
				requestIdentification(me, in);
			} else if (type.equalsIgnoreCase("RESPONSEIDENTIFICATION")) {
				responseIdentification(me, in);
			} else if (type.equalsIgnoreCase("IDENTIFICATIONREVOKE")) {
				revokeIdentification(me, in);
			} else if (type.equalsIgnoreCase("ONLINENOTIFICATION")) {
				setOnline(me.id, str(in, "online").equals("1"));
			} else {
				System.out.println("[SpeakZServer] chat socket: unknown type " + type);
			}
		}
	}

	static String str(JsonObject o, String key) {
		if (o.has(key) && !o.get(key).isJsonNull()) {
			return o.get(key).getAsString();
		}
		return "";
	}

	private void send(int userId, JsonObject message) {
		Set<WebSocket> set = sockets.get(userId);
		if (set == null) {
			return;
		}
		String frame = ServerCipher.encrypt(message.toString());
		for (WebSocket ws : new ArrayList<WebSocket>(set)) {
			if (!ws.isOpen()) {
				continue;
			}
			try {
				ws.send(frame);
			} catch (Exception e) {
				System.out.println("[SpeakZServer] chat socket send failed: " + e);
			}
		}
	}

	private static JsonObject frame(String type) {
		JsonObject o = new JsonObject();
		o.addProperty("messagetype", type);
		return o;
	}

	/** The name a chat member shows the other: the first name once identified, else the nickname. */
	private String nameIn(Store.Chat c, Store.User u) {
		if (c != null && c.identified && !u.firstname.isEmpty()) {
			return u.firstname;
		}
		return u.nickname;
	}

	private Store.Chat memberChat(Store.User me, JsonObject in) {
		Store.Chat c = store.chat(str(in, "chatid"));
		if (c == null || !c.hasMember(me.id)) {
			System.out.println("[SpeakZServer] chat socket: user " + me.id + " is not in chat " + str(in, "chatid"));
			return null;
		}
		return c;
	}

	/** The app names its user; messages still waiting for them are handed on now. */
	private void newUser(WebSocket conn, String userid) {
		Store.User u = store.user(userid);
		if (u == null) {
			System.out.println("[SpeakZServer] chat socket: unknown user " + userid);
			return;
		}
		conn.setAttachment(u.id);
		Set<WebSocket> set = sockets.get(u.id);
		if (set == null) {
			set = new HashSet<WebSocket>();
			sockets.put(u.id, set);
		}
		set.add(conn);
		setOnline(u.id, true);
		for (Store.Chat c : store.chats.values()) {
			if (!c.hasMember(u.id) || store.blocked(c.usera, c.userb)) {
				continue;
			}
			for (Store.Message m : store.messagesFor(c, u.id)) {
				if (m.userId != u.id && m.read.equals("0")) {
					send(u.id, chatMessageFrame(c, m));
				}
			}
		}
	}

	private void setOnline(int userId, boolean online) {
		Store.User u = store.user(userId);
		if (u == null) {
			return;
		}
		boolean changed = online ? store.online.add(userId) : store.online.remove(userId);
		if (!online) {
			u.lastSeen = Store.now();
		}
		if (!changed) {
			return;
		}
		Set<Integer> told = new HashSet<Integer>();
		for (Store.Chat c : store.chats.values()) {
			if (c.hasMember(userId) && told.add(c.mateOf(userId)) && !store.blocked(c.usera, c.userb)) {
				JsonObject o = frame("ONLINENOTIFICATION");
				o.addProperty("userid", "" + userId);
				o.addProperty("online", online ? "1" : "0");
				o.addProperty("last_seen", u.lastSeen.isEmpty() ? Store.now() : u.lastSeen);
				send(c.mateOf(userId), o);
			}
		}
	}

	private JsonObject chatMessageFrame(Store.Chat c, Store.Message m) {
		Store.User from = store.user(m.userId);
		JsonObject o = frame("CHATMESSAGE");
		o.addProperty("chatid", "" + c.id);
		o.addProperty("fromid", "" + m.userId);
		o.addProperty("fromname", from == null ? "" : nameIn(c, from));
		o.addProperty("messageid", "" + m.id);
		o.addProperty("file", m.file);
		o.addProperty("created_date", m.time);
		o.addProperty("message", m.content);
		return o;
	}

	/** chatid, message (URL-encoded), tmpid, file: stored, confirmed to the sender, handed to the mate. */
	private void chatMessage(Store.User me, JsonObject in) {
		Store.Chat c = memberChat(me, in);
		if (c == null) {
			return;
		}
		if (store.blocked(c.usera, c.userb)) {
			System.out.println("[SpeakZServer] chat socket: chat " + c.id + " is blocked, message dropped");
			return;
		}
		Store.Message m = store.addMessage(c, me.id, str(in, "message"), str(in, "file"));
		JsonObject update = frame("UPDATEMESSAGEID");
		update.addProperty("chatid", "" + c.id);
		update.addProperty("tmpid", str(in, "tmpid"));
		update.addProperty("fromid", "" + me.id);
		update.addProperty("fromname", nameIn(c, me));
		update.addProperty("messageid", "" + m.id);
		update.addProperty("created_date", m.time);
		update.addProperty("message", m.content);
		send(me.id, update);
		send(c.mateOf(me.id), chatMessageFrame(c, m));
	}

	private void typing(Store.User me, JsonObject in) {
		Store.Chat c = memberChat(me, in);
		if (c == null || store.blocked(c.usera, c.userb)) {
			return;
		}
		JsonObject o = frame("TYPING");
		o.addProperty("chatid", "" + c.id);
		o.addProperty("typing", str(in, "typing").isEmpty() ? "1" : str(in, "typing"));
		o.addProperty("userid", "" + me.id);
		send(c.mateOf(me.id), o);
	}

	/** chatid, messageid, read ("1" delivered, "2" read up to it): kept and told to the sender. */
	private void receiveRead(Store.User me, JsonObject in) {
		Store.Message m = store.message(str(in, "messageid"));
		Store.Chat c = m == null ? null : store.chats.get(m.chatId);
		if (c == null || !c.hasMember(me.id) || m.userId == me.id) {
			return;
		}
		String read = str(in, "read").equals("2") ? "2" : "1";
		List<Store.Message> changed = store.markRead(m, me.id, read);
		if (changed.isEmpty()) {
			return;
		}
		JsonObject o = frame("RECEIVEREAD");
		o.addProperty("chatid", "" + c.id);
		o.addProperty("messageid", "" + m.id);
		o.addProperty("read", read);
		o.addProperty("readerid", "" + me.id);
		send(m.userId, o);
	}

	/** chatid, approverid: a request to the mate to identify each other. */
	private void requestIdentification(Store.User me, JsonObject in) {
		Store.Chat c = memberChat(me, in);
		if (c == null || store.blocked(c.usera, c.userb)) {
			return;
		}
		int mateId = c.mateOf(me.id);
		Store.IdentificationRequest r = store.newRequest(c, me.id, mateId);
		JsonObject o = frame("REQUESTIDENTIFICATION");
		o.addProperty("requestid", "" + r.id);
		o.addProperty("chatid", "" + c.id);
		o.addProperty("requesterid", "" + me.id);
		o.addProperty("requestername", nameIn(c, me));
		send(mateId, o);
	}

	/** requestid (or chatid), approve "1"/"0": an approval identifies the chat's members to each other. */
	private void responseIdentification(Store.User me, JsonObject in) {
		Store.IdentificationRequest r = store.request(str(in, "requestid"));
		if (r == null || r.to != me.id) {
			Store.Chat c = store.chat(str(in, "chatid"));
			r = c == null ? null : store.pendingRequestTo(c.id, me.id);
		}
		if (r == null || !r.state.equals("pending")) {
			System.out.println("[SpeakZServer] chat socket: no identification request waiting for user " + me.id);
			return;
		}
		Store.Chat c = store.chats.get(r.chatId);
		boolean approve = str(in, "approve").equals("1");
		r.state = approve ? "approved" : "declined";
		if (approve) {
			c.identified = true;
		}
		JsonObject o = frame("RESPONSEIDENTIFICATION");
		o.addProperty("requestid", "" + r.id);
		o.addProperty("chatid", "" + c.id);
		o.addProperty("approverid", "" + me.id);
		o.addProperty("approve", approve ? 1 : 0);
		o.addProperty("approvername", nameIn(c, me));
		send(r.from, o);
	}

	/** chatid: the members are anonymous to each other again; the mate is told, the sender gets ack "1". */
	private void revokeIdentification(Store.User me, JsonObject in) {
		Store.Chat c = memberChat(me, in);
		if (c == null) {
			return;
		}
		Store.User mate = store.user(c.mateOf(me.id));
		String myName = nameIn(c, me), mateName = mate == null ? "" : nameIn(c, mate);
		c.identified = false;
		JsonObject toMate = frame("IDENTIFICATIONREVOKE");
		toMate.addProperty("chatid", "" + c.id);
		toMate.addProperty("mateid", "" + me.id);
		toMate.addProperty("matename", myName);
		send(c.mateOf(me.id), toMate);
		JsonObject ack = frame("IDENTIFICATIONREVOKE");
		ack.addProperty("chatid", "" + c.id);
		ack.addProperty("mateid", "" + c.mateOf(me.id));
		ack.addProperty("matename", mateName);
		ack.addProperty("ack", "1");
		send(me.id, ack);
	}
}
