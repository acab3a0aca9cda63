/*
 * Drives the chat room end to end against the server replacement. A second user is signed up
 * through the server's own paths and chats over a plain WebSocket (MateSocket), while the app's
 * user signs up through the app and its chat service is run by hand. Helpers open a chat by
 * searching the mate's nickname, read the expandable message list, type and send, and act on
 * messages through the long-press popup. The server's REST paths, reached through post and
 * Mate.call, confirm what it stored. Because the app's socket is a static singleton, closeSockets
 * runs before and after every test.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.FullScreenImageFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.AesCipher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 12: the chat room, from the launcher against the server replacement. The other member of
 * each chat is a second user made through the server's own paths, chatting on a plain WebSocket
 * client that speaks the chat protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Every mate made during a test, so closeSockets can close them all.
	 */
	private final List<MateSocket> mates = new ArrayList<MateSocket>();
	private HomeActivity home;
	/**
	 * Set by openChat; message, count, type and messageAction all read it, so openChat must run
	 * before them.
	 */
	private ExpandableListView list;

	/** The app's socket is a static singleton: each test starts as a new install, without it. */
	@Before
	@After
	public void closeSockets() throws Exception {
		for (MateSocket mate : mates)
			mate.closeBlocking();
		// Disconnecting the singleton's connection makes the next test start as a new install,
		// with no socket.
		ChatProtocol.getInstance().getConnection().disconnect();
	}

	/** POSTs a body to a REST path of the server replacement; the decrypted reply. */
	static JSONObject post(String path, String body) throws Exception {
		// The REST path goes into the query string after a fixed prefix, not into the URL path.
		HttpURLConnection c = (HttpURLConnection) new URL("https://m.messenger.example/app/index.php?scallback=v3/" + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The reply body is encrypted; trim strips any whitespace left around the decrypted
			// text before JSON parsing.
			return new JSONObject(AesCipher.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8)).trim());
		}
	}

	/** The other user: signed up by phone through the server's paths, chatting on a plain WebSocket. */
	static class MateSocket extends WebSocketClient {
		/**
		 * Filled on the socket's thread; next() drains it from the test thread, which the blocking
		 * queue allows without extra locking.
		 */
		final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();
		String id;

		MateSocket() throws Exception {
			super(new URI("ws://chat.example:8080"));
		}

		void say(String type, String chat, Object... keysAndValues) throws Exception {
			// Every frame carries messagetype and chatid; any further arguments are added as key,
			// value pairs.
			JSONObject frame = new JSONObject().put("messagetype", type).put("chatid", chat);
			for (int i = 0; i < keysAndValues.length; i += 2)
				frame.put((String) keysAndValues[i], keysAndValues[i + 1]);
			send(frame.toString());
		}

		/** The next frame of the type, skipping others, while the app runs. */
		JSONObject next(String type) throws Exception {
			// A one-element array, because the lambda can only capture effectively final locals
			// yet must hand back the frame it found.
			JSONObject[] found = new JSONObject[1];
			Screens.until(() -> {
				// Frames of other types are taken off the queue and dropped, so a test must ask
				// for frames in the order they arrive; for example, waiting for CHATMESSAGE
				// discards a TYPING frame queued before it.
				for (JSONObject f; found[0] == null && (f = frames.poll()) != null;)
					if (f.optString("messagetype").equals(type))
						found[0] = f;
				return found[0] != null;
			}, 10000);
			return found[0];
		}

		@Override
		public void onMessage(String message) {
			try {
				frames.add(new JSONObject(AesCipher.decrypt(message).trim()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	MateSocket mate(String number, String nickname) throws Exception {
		Screens.serve();
		MateSocket mate = new MateSocket();
		mate.id = "" + ServerUsers.signUp("1", number, nickname, "male");
		mate.connectBlocking(5, TimeUnit.SECONDS);
		// NEWUSER names the mate on this socket, just as the app's socket does when it opens.
		mate.send(new JSONObject().put("messagetype", "NEWUSER").put("userid", mate.id).toString());
		mates.add(mate);
		return mate;
	}

	/** The chat the mate was last active in, as the server keeps it. */
	static String chatOf(MateSocket mate) throws Exception {
		// Reads recent_chat from the mate's chat list, so it only works once a chat with the mate
		// exists.
		return Mate.call("chat/loadchatList/" + mate.id).getJSONObject("data").getJSONObject("recent_chat").getString("id");
	}

	/** How many messages of the chat the server gives the user (first page). */
	static int messagesOf(String user, String chat) throws Exception {
		// Page 0 is the newest page, so this counts only the messages on the first page.
		return Mate.call("chat/loadMessages/" + user + "/" + chat + "/0").getJSONArray("data").length();
	}

	/** The app's user signs up; the chat service the app starts is run as Android would run it. */
	HomeActivity signUp(String number, String nickname) throws Exception {
		home = SignUp.phone(number, nickname);
		runService();
		return home;
	}

	/** Runs the chat service the app started last, as Android would. */
	static void runService() {
		Intent started = null;
		// Drains the started-service queue and keeps the last intent; if the app started none, the
		// assertion fails.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			started = i;
		assertNotNull("the app starts the chat service", started);
		Robolectric.buildService(ChatHandlerService.class, started).create().startCommand(0, 1);
		Screens.until(() -> ChatProtocol.getInstance().getConnection().isConnected(), 10000);
		Screens.settle(); // the socket's onOpen names the user (NEWUSER)
	}

	/** As a user: + on the chat list, Search, the mate's nickname, then Chat on the result. */
	void openChat(String nickname) {
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Screens.settle();
		((TextView) home.findViewById(R.id.editTextEnterName)).setText(nickname);
		home.findViewById(R.id.btnSearchNow).performClick();
		// Waits for the search result's Chat button, then for the message list and its adapter,
		// before handing the list to the other helpers.
		Screens.until(() -> home.findViewById(R.id.btnChat) != null, 10000);
		home.findViewById(R.id.btnChat).performClick();
		Screens.until(() -> home.findViewById(R.id.listChats) != null
				&& ((ExpandableListView) home.findViewById(R.id.listChats)).getExpandableListAdapter() != null, 10000);
		list = (ExpandableListView) home.findViewById(R.id.listChats);
	}

	PageItem message(int index) {
		return (PageItem) list.getExpandableListAdapter().getGroup(index);
	}

	int count() {
		return list.getExpandableListAdapter().getGroupCount();
	}

	void type(String text) {
		((TextView) home.findViewById(R.id.edtMessage)).setText(text);
		home.findViewById(R.id.btnSend).performClick();
	}

	/** Long press on a message, then the popup's item with that title. */
	void messageAction(int index, String action) {
		// The position counts list rows, including date rows, not just messages.
		list.getOnItemLongClickListener().onItemLongClick(list, list, index, 0);
		popupItem(action);
	}

	/** Taps the item with that title in the popup menu shown last. */
	static void popupItem(String action) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = Peer.find(popup.getContentView(), ListView.class);
		// Each item view is built from the adapter instead of read from shown children, so items
		// off screen are found too.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			if (Screens.texts(item).contains(action)) {
				menu.performItemClick(item, i, i);
				Screens.settle();
				return;
			}
		}
		// The failure lists every text the menu offered.
		throw new AssertionError("no " + action + " in " + Screens.texts(menu));
	}

	static File picture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes an all-black JPEG of the given size into the app's cache directory; the sizes are
		// what later checks use to tell the pictures apart.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpeg", file);
		return file;
	}

	/** Job 1: open a chat (createChat, loadChat), send, receive, typing, read and online status, notification. */
	@Test
	public void chat() throws Exception {
		MateSocket bob = mate("5013000001", "Bobcat13");
		signUp("5013000002", "Annie13");
		openChat("Bobcat13");
		String chat = chatOf(bob);

		type("Hello Bob");
		JSONObject sent = bob.next("CHATMESSAGE");
		assertEquals("Hello Bob", sent.getString("message"));
		Screens.settle();
		assertTrue(Screens.texts(list).contains("Hello Bob"));
		// A message counts as delivered once the server's id arrives, and that id is the same one
		// the mate received.
		assertTrue("the server's id confirms it", message(0).isDelivered());
		assertEquals(sent.getString("messageid"), message(0).getMessageId());
		assertEquals("typing goes out too", chat, bob.next("TYPING").getString("chatid"));

		TextView status = (TextView) home.getActionBar().getCustomView().findViewById(R.id.txtUserStatus);
		bob.say("TYPING", chat);
		Screens.until(() -> status.getText().toString().equals("typing…"), 10000);
		// The typing status wears off on its own; three seconds later the header shows Online
		// again.
		Screens.wait(Duration.ofSeconds(3));
		assertEquals("Online", status.getText().toString());

		bob.say("CHATMESSAGE", chat, "message", "Hi%20Ann", "tmpid", "1", "file", "");
		JSONObject delivered = bob.next("RECEIVEREAD");
		assertEquals(PreferenceStore.getString("userId"), delivered.getString("readerid"));
		assertEquals("1", delivered.getString("read"));
		// With the chat open, the app first confirms delivery (read "1") and then reading (read
		// "2").
		assertEquals("2", bob.next("RECEIVEREAD").getString("read"));
		assertTrue(Screens.texts(list).contains("Hi Ann"));
		bob.say("RECEIVEREAD", chat, "messageid", sent.getString("messageid"), "read", "2");
		// When the mate marks the user's message as read, the message's read state follows.
		Screens.until(() -> "2".equals(message(0).getReadState()), 10000);

		// the app goes to the background: a message now comes as a notification
		Screens.background(home);
		bob.say("CHATMESSAGE", chat, "message", "Are%20you%20there", "tmpid", "2", "file", "");
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.until(() -> shadowOf(notifications).getNotification(100) != null, 10000);
		Notification note = shadowOf(notifications).getNotification(100);
		assertEquals("Bobcat13 : Are you there", shadowOf(note).getContentText());
		// a tap on it opens the chat
		home = Screens.open(HomeActivity.class, shadowOf(note.contentIntent).getSavedIntent());
		Screens.until(() -> home.findViewById(R.id.listChats) != null
				&& ((ExpandableListView) home.findViewById(R.id.listChats)).getExpandableListAdapter() != null, 10000);
		list = (ExpandableListView) home.findViewById(R.id.listChats);
		assertEquals("Are you there", message(count() - 1).getText());
		Screens.until(() -> {
			// The selection is set inside the wait so the last row is laid out before its text is
			// checked.
			list.setSelection(count() - 1); // scrolled down to it
			return Screens.texts(list).contains("Are you there");
		}, 10000);
		TextView status2 = (TextView) home.getActionBar().getCustomView().findViewById(R.id.txtUserStatus);

		bob.closeBlocking();
		// Closing the mate's socket turns the header status into a Last seen line.
		Screens.until(() -> status2.getText().toString().startsWith("Last seen"), 10000);
		Screens.show(home, "chat");
	}

	/** loadMessages: the newest ten first, an older page when scrolled to the top, none after a short page. */
	@Test
	public void olderPagesOnScroll() throws Exception {
		MateSocket bob = mate("5013000003", "Bobcat23");
		signUp("5013000004", "Annie23");
		// The chat is created directly on the server so the mate can fill it before the app ever
		// opens it.
		String chat = "" + Mate.call("chat/createChat/" + bob.id + "/" + PreferenceStore.getString("userId")).getInt("data");
		for (int i = 1; i <= 15; i++)
			bob.say("CHATMESSAGE", chat, "message", "m" + i, "tmpid", "" + i, "file", "");
		// One UPDATEMESSAGEID per message means all 15 are stored before the app loads them.
		for (int i = 1; i <= 15; i++)
			bob.next("UPDATEMESSAGEID");
		openChat("Bobcat23");
		assertEquals(10, count());
		// The first page holds the ten newest, m6 through m15, oldest at the top.
		assertEquals("m6", message(0).getText());
		assertEquals("m15", message(9).getText());

		// Scrolling to the top loads the older page of five, for 15 in all; because that page was
		// short, a second scroll to the top requests nothing more.
		list.setSelection(0);
		Screens.until(() -> count() == 15, 10000);
		assertEquals("m1", message(0).getText());
		list.setSelection(0);
		Screens.settle();
		assertEquals("a short page was the last", 15, count());
	}

	/** Job 2: pick a picture, chat/uploadfile, the picture on both sides, full screen, save. */
	@Test
	public void picture() throws Exception {
		MateSocket bob = mate("5013000005", "Bobcat33");
		signUp("5013000006", "Annie33");
		openChat("Bobcat33");
		String chat = chatOf(bob);

		home.findViewById(R.id.btnMediaSend).performClick();
		// Dialog item 1 leads to the picker, which is checked next as ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The chat is resumed before the result is delivered, because the picker had paused it.
		Screens.resume(home); // the picker covered the chat
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("mine.jpg", 320, 240))));
		JSONObject sent = bob.next("CHATMESSAGE");
		String file = sent.getString("file");
		// The upload path starts with uploads/, and the server serves the file under it with
		// status 200.
		assertTrue(file.startsWith("uploads/"));
		HttpURLConnection served = (HttpURLConnection) new URL("http://m.chat.example/app/" + file).openConnection();
		assertEquals(200, served.getResponseCode());
		assertTrue(message(0).hasPicture());
		assertEquals("http://media.example/app/" + file, message(0).getPictureUrl());

		// The mate uploads a 64x48 picture through REST as base64 data, then sends the returned
		// fileUrl in a chat frame.
		String upload = post("chat/uploadfile/", new JSONObject().put("filename", "b.jpeg")
				.put("filedata", Base64.getEncoder().encodeToString(Files.readAllBytes(picture("bob.jpg", 64, 48).toPath())))
				.toString()).getJSONObject("data").getString("fileUrl");
		bob.say("CHATMESSAGE", chat, "message", "", "tmpid", "1", "file", upload);
		bob.next("RECEIVEREAD");
		Screens.settle();
		assertEquals("http://m.messenger.example/app/" + upload, message(1).getPictureUrl());
		// Two rows exist, so neither picture message was added twice.
		assertEquals("each message once after the pause", 2, count());
		// the row of Bob's picture, once the image loader has put it in
		ImageView[] shown = new ImageView[1];
		Screens.until(() -> {
			list.setSelection(list.getCount() - 1);
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.imgSharedImage);
				// The mate's picture is the only one 64 pixels wide (the app's own is 320), which
				// is how its row is told apart.
				if (image != null && image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64)
					shown[0] = image;
			}
			return shown[0] != null;
		}, 20000);
		shown[0].performClick();
		Screens.settle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("imageActivity").isVisible());
		// A full-screen bitmap 48 pixels high is the mate's picture, not the app's own.
		assertEquals(48, FullScreenImageFragment.getSharedBitmap().getHeight());

		for (int i = 0; i < 30; i++) {
			home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
			popupItem("Save image");
		}
		assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "speakZ_saved_images").listFiles();
		// Thirty saves from the + menu must leave thirty files, so no save overwrites another.
		assertEquals("each save keeps its own file", 30, saved.length);
		// Saved file names start with the user's nickname and an underscore.
		assertTrue(saved[0].getName().startsWith("Annie33_"));
	}

	/** Save on a picture message, many times: each save keeps its own file. */
	@Test
	public void savedPictureMessages() throws Exception {
		MateSocket bob = mate("5013000011", "Bobcat63");
		signUp("5013000012", "Annie63");
		openChat("Bobcat63");
		String upload = post("chat/uploadfile/", new JSONObject().put("filename", "b.jpeg")
				.put("filedata", Base64.getEncoder().encodeToString(Files.readAllBytes(picture("bob.jpg", 64, 48).toPath())))
				.toString()).getJSONObject("data").getString("fileUrl");
		bob.say("CHATMESSAGE", chatOf(bob), "message", "", "tmpid", "1", "file", upload);
		bob.next("RECEIVEREAD");
		Screens.settle();
		for (int i = 0; i < 30; i++) {
			// Toasts are reset each round so the wait only succeeds on this save's own toast.
			ShadowToast.reset();
			messageAction(0, "Save");
			Screens.until(() -> "Image saved successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
		}
		assertEquals(30, new File(Environment.getExternalStorageDirectory(), "speakZ_saved_images").listFiles().length);
	}

	/** Job 3: copy a message, delete one, emoji input. */
	@Test
	public void messageActions() throws Exception {
		MateSocket bob = mate("5013000007", "Bobcat43");
		signUp("5013000008", "Annie43");
		openChat("Bobcat43");
		String chat = chatOf(bob);
		type("Keep this");
		bob.next("CHATMESSAGE");
		type("Oops");
		bob.next("CHATMESSAGE");
		Screens.settle();

		// The first message tapped open shows its date row: the second message is then the list's third row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		messageAction(2, "Copy");
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Oops", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		messageAction(2, "Delete");
		assertEquals(1, count());
		assertFalse(Screens.texts(list).contains("Oops"));
		// Deleting is per user: the server now gives this user one message but still gives the
		// mate both.
		assertEquals("deleted for me", 1, messagesOf(PreferenceStore.getString("userId"), chat));
		assertEquals("kept for the mate", 2, messagesOf(bob.id, chat));

		home.findViewById(R.id.btnEmojicon).performClick();
		// Gives the emoji panel time to appear before its visibility is checked.
		Screens.wait(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutEmoji).getVisibility());
		GridView emojis = Peer.find(home.findViewById(R.id.layoutEmoji), GridView.class);
		emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
		TextView input = (TextView) home.findViewById(R.id.edtMessage);
		assertEquals("😄", input.getText().toString());
		home.findViewById(R.id.btnSend).performClick();
		// The emoji goes out URL-encoded and is decoded as UTF-8 before comparing.
		assertEquals("😄", java.net.URLDecoder.decode(bob.next("CHATMESSAGE").getString("message"), "utf-8"));
		// deleted before the server has given it its id: the server refuses, and the message stays
		type("Not yet");
		messageAction(3, "Delete");
		// The message has no server id yet, so the delete is refused and the count stays at 3.
		assertEquals(3, count());
	}

	/** The send button's own checks: a blank message, and a socket that is down. */
	@Test
	public void blankOrDisconnected() throws Exception {
		MateSocket bob = mate("5013000009", "Bobcat53");
		signUp("5013000010", "Annie53");
		openChat("Bobcat53");
		String chat = chatOf(bob);
		// A message of only spaces counts as blank: a toast appears and nothing is added.
		type("   ");
		assertEquals("Please type a message first.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count());

		ChatProtocol.getInstance().getConnection().disconnect();
		Screens.until(() -> !ChatProtocol.getInstance().getConnection().isConnected(), 10000);
		type("Lost");
		assertEquals("Service disconnected", ShadowToast.getTextOfLatestToast());
		// After a refused send the text stays in the input, so the same text can be sent again.
		assertEquals("Lost", ((TextView) home.findViewById(R.id.edtMessage)).getText().toString());
		assertEquals(0, count());
		// The server holds no messages for the chat, so nothing went out while the socket was
		// down.
		assertEquals(0, messagesOf(bob.id, chat));
		// the service the app started again connects, and the message goes out
		runService();
		// With the service running again, the same kept text is sent and reaches the mate.
		home.findViewById(R.id.btnSend).performClick();
		assertEquals("Lost", bob.next("CHATMESSAGE").getString("message"));
	}
}
