/*
 * Mate holds a second user's server id and nickname. signUp creates the user through ServerUsers,
 * call reads REST answers, and say posts one chat message. REST answers and socket replies both
 * arrive encrypted and are decrypted with AesCipher, while the messages say sends are plain JSON.
 * say opens a new socket for every message and closes it once the server confirms the message or
 * the wait ends.
 */
package com.talvirex.speakz.jobs;

import com.talvirex.speakz.utils.AesCipher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * A second SpeakZ user for the job tests: signs up by phone through the server replacement's own
 * REST paths and writes over its chat socket, as the other side of a chat would.
 */
final class Mate {

	final int id;
	final String nickname;

	private Mate(int id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	/** Signs up (user/smsregister) and verifies the phone with the code the server sent. */
	static Mate signUp(String number, String nickname) throws Exception {
		// ServerUsers.signUp returns the new user's server id, which say then sends as the user
		// id.
		return new Mate(ServerUsers.signUp("972", number, "Mate", nickname, "female"), nickname);
	}

	/** A REST call with a plain path; the answer decrypted. */
	static JSONObject call(String path) throws Exception {
		// path is appended as it is after v3/, so callers must pass it already URL-safe.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://m.messenger.example/app/index.php?scallback=v3/" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(AesCipher.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8)).trim());
		}
	}

	/** Sends a chat message over the chat socket and waits for the server to store it. */
	void say(String chatId, String text) throws Exception {
		CountDownLatch stored = new CountDownLatch(1);
		WebSocketClient socket = new WebSocketClient(new URI("ws://chat.example:8080")) {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(String message) {
				try {
					// Replies arrive encrypted; only one containing UPDATEMESSAGEID releases the
					// latch, and a decrypt failure is thrown on the socket's own thread rather
					// than in say.
					if (AesCipher.decrypt(message).contains("UPDATEMESSAGEID"))
						stored.countDown();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception e) {
			}
		};
		socket.connectBlocking(5, TimeUnit.SECONDS);
		// NEWUSER is sent before the message to name this user as the sender on the socket.
		socket.send(new JSONObject().put("messagetype", "NEWUSER").put("userid", "" + id).toString());
		socket.send(new JSONObject().put("messagetype", "CHATMESSAGE").put("chatid", chatId)
				.put("message", URLEncoder.encode(text, "utf-8")).put("tmpid", "1").put("file", "").toString());
		// Waits at most five seconds; the socket is closed afterwards either way.
		stored.await(5, TimeUnit.SECONDS);
		socket.closeBlocking();
	}
}
