/*
 * Acts as the other party in the identification, block and profile tests. It signs a user up
 * through the server's REST paths, then joins the chat server over a WebSocket, sending plain JSON
 * frames and decrypting each received frame with AesCipher into a queue. Test methods then read
 * that queue with next() and send typed frames with say(). The static helpers drive the app's
 * side: sign-up, starting the chat service as Android would, tapping chat rows, dialogs and the +
 * menu, and moving Robolectric's clock forward. A Peer must be created after Screens.serve(),
 * which signUp calls, and chat-related calls need startChat or openChat first, because they set
 * the chat id.
 */
package com.talvirex.speakz.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvirex.server.SpeakZServer;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.AesCipher;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper for the identification, block and profile jobs. The other user of a job: signed up
 * on the server replacement through its own paths, in the chat through a plain WebSocket client
 * speaking the chat protocol (frames to the server plain, from it AesCipher-encrypted). Also the
 * steps of the app's user these jobs share.
 */
class Peer extends WebSocketClient {

	/**
	 * The server's user id as a string, and the id sent in the NEWUSER frame.
	 */
	final String id;
	/**
	 * Id of the chat created by startChat; it stays null until then, and ask, sendPicture and the
	 * identification frames use it.
	 */
	String chat;
	/**
	 * Filled on the WebSocket client's thread by onMessage and drained by next(), so the blocking
	 * queue carries frames safely between threads.
	 */
	final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();

	/** GET (or POST a plain JSON body to) serverUrl + path (the server also takes a plain path): the decrypted answer. */
	static JSONObject rest(String path, String... body) throws Exception {
		// The path is appended to the scallback query parameter of a fixed server URL.
		URLConnection c = new URL("https://m.messenger.example/app/index.php?scallback=v3/" + path).openConnection();
		// With a body the request is written as output, which makes URLConnection send a POST;
		// without one it is a GET.
		if (body.length > 0) {
			c.setDoOutput(true);
			c.getOutputStream().write(body[0].getBytes("utf-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// Answers come AES-encrypted, and the text is decrypted and trimmed before parsing, so
			// padding or newlines around the JSON do not break the parser.
			return new JSONObject(AesCipher.decrypt(new String(in.readAllBytes(), "utf-8")).trim());
		}
	}

	/** A verified SMS user (+972 number), online in the chat. */
	static Peer signUp(String number, String first, String last, String nickname, String gender) throws Exception {
		// Starts the server replacement here so a Peer can be created before the app's user.
		Screens.serve();
		rest("user/smsregister/972/" + number + "/" + first + "/" + last + "/" + gender + "/" + nickname
				+ "/usericon4.png/android/push");
		// The verification code is taken as the last six characters of the SMS text the server
		// sent to 972 plus the number.
		String sms = SpeakZServer.lastSms("972" + number);
		return new Peer(rest("user/verifiymobile/972/" + number + "/" + sms.substring(sms.length() - 6))
				.getJSONObject("data").getString("userid"));
	}

	/** The app's user signs up by phone; the chat service started on the way is created as Android would. */
	static HomeActivity signedIn(String number, String nickname) throws Exception {
		HomeActivity home = SignUp.phone(number, nickname);
		connect(home);
		return home;
	}

	static void connect(HomeActivity home) {
		// Robolectric does not run started services by itself, so the test builds and starts the
		// chat service here, as Android would after sign-up.
		Robolectric.buildService(ChatHandlerService.class).create().startCommand(0, 1);
		// Waits up to 10 s for the app's chat socket, then gives queued work 300 ms of app time.
		Screens.until(() -> ChatProtocol.getInstance().getConnection().isConnected(), 10000);
		pass(300);
	}

	/** Ends the app's chat connection (a test's app process ends). */
	static void leave() {
		ChatProtocol.getInstance().getConnection().disconnect();
	}

	Peer(String id) throws Exception {
		// Connects as a separate chat client of the chat server, apart from the app's own
		// connection.
		super(new URI("ws://chat.example:8080"));
		this.id = id;
		// Blocks for up to 5 s for the handshake so that the following send goes over an open
		// socket.
		connectBlocking(5, TimeUnit.SECONDS);
		// The first frame announces this user to the chat server so that frames addressed to the
		// user reach this client.
		send("{\"messagetype\":\"NEWUSER\",\"userid\":\"" + id + "\"}");
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String message) {
		try {
			// Each frame is decrypted, trimmed and parsed. A frame that cannot be decoded throws
			// on the client's thread and is not queued.
			frames.add(new JSONObject(AesCipher.decrypt(message).trim()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}

	/** The next frame of that type the server sent this user (others skipped), within 10 s. */
	JSONObject next(String type) throws Exception {
		// A single 10 s deadline covers the whole search. Each poll waits only for the remaining
		// time, and once the time is used up poll returns null, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		// Frames of other types are taken out of the queue and dropped, so a later next() for one
		// of them will not see them.
		for (JSONObject frame; (frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (frame.getString("messagetype").equals(type))
				return frame;
		throw new AssertionError("no " + type + " for user " + id);
	}

	void say(String type, String... keysAndValues) throws Exception {
		JSONObject frame = new JSONObject().put("messagetype", type);
		// The arguments must come in key and value pairs: for example "chatid", chat, "message",
		// "hi" adds two fields. An odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			frame.put(keysAndValues[i], keysAndValues[i + 1]);
		send(frame.toString());
		// Gives the app 300 ms of its own time to receive and handle what the server relays.
		pass(300);
	}

	/** Starts a chat with the app's user and says hi; the chat list shows it. */
	String startChat() throws Exception {
		// The chat is created between this user and the app's user whose id is stored in
		// preferences, so the app's user must already be signed in.
		chat = rest("chat/createChat/" + id + "/" + PreferenceStore.getString("userId")).getString("data");
		// The tmpid values 1 here and 2 in sendPicture differ, and file is empty for a text
		// message.
		say("CHATMESSAGE", "chatid", chat, "message", "hi", "tmpid", "1", "file", "");
		pass(700);
		return chat;
	}

	/** startChat, and the app's user opens the chat from the list. */
	String openChat(HomeActivity home) throws Exception {
		startChat();
		tapChatRow(home);
		return chat;
	}

	static void tapChatRow(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.chatIndexList);
		// Waits up to 10 s for the chat list to fill, then clicks the first row through the
		// adapter's own view.
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		pass(1000);
	}

	/** Sends a picture (chat/uploadfile, then the file in a chat message). */
	void sendPicture() throws Exception {
		// The file content is the base64 of a short text; the server returns the URL of the stored
		// file.
		String data = java.util.Base64.getEncoder().encodeToString("picture".getBytes("utf-8"));
		String file = rest("chat/uploadfile/", "{\"filedata\":\"" + data + "\",\"filename\":\"p.jpeg\"}")
				.getJSONObject("data").getString("fileUrl");
		// A picture is sent as a chat message with an empty text and the uploaded file's URL.
		say("CHATMESSAGE", "chatid", chat, "message", "", "tmpid", "2", "file", file);
	}

	void ask() throws Exception {
		say("REQUESTIDENTIFICATION", "chatid", chat);
	}

	/** Answers the app user's identification request: "1" accept, "0" decline. */
	void answer(String approve) throws Exception {
		// Waits for the app's request frame and answers with its request id, so this works only
		// after the app's user asked.
		say("RESPONSEIDENTIFICATION", "requestid", next("REQUESTIDENTIFICATION").getString("requestid"), "approve", approve);
	}

	/** Taps a dialog's button (0: none) and returns the dialog. */
	static AlertDialog tap(int button) {
		// Picks the dialog Robolectric saw shown last, so the dialog under test must be the latest
		// one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (button != 0) {
			dialog.getButton(button).performClick();
			pass(300);
		}
		return dialog;
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** The chat's + menu (action bar), and its item at that position. */
	static void menu(HomeActivity home, int item) {
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		// The menu list is found inside the latest popup window the application showed.
		ListView menu = find(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		pass(300);
	}

	static boolean shows(HomeActivity home, String text) {
		return Screens.texts(home.getWindow().getDecorView()).contains(text);
	}

	/** Lets the app's time pass in steps, so that what each step posts with a delay runs too. */
	static void pass(int millis) {
		// Moves time forward in 100 ms steps, rounding up. pass(300) takes three steps and
		// pass(250) also takes three, so a runnable posted during one step with a short delay
		// still runs within the call.
		for (int i = 0; i < millis; i += 100)
			Screens.wait(Duration.ofMillis(100));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		// Searches depth first and returns the view itself if it matches, otherwise the first
		// matching descendant, or null.
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
