package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvirex.server.SpeakZServer;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.AesCipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 12: the chat room, from the launcher against the server replacement. The other member of
 * each chat is a second user made through the server's own paths, on a plain WebSocket client
 * speaking the chat protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** GET (body null) or POST a REST path of the server replacement; the decrypted reply. */
	static JSONObject rest(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://m.messenger.example/app/index.php?scallback=v3/" + path)
				.openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(AesCipher.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8)).trim());
		}
	}

	/** The other user: signed up by phone through the server, chatting on a plain WebSocket. */
	static class Mate extends WebSocketClient {
		final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();
		String id;

		Mate() throws Exception {
			super(new URI("ws://chat.example:8080"));
		}

		static Mate signUp(String number, String nickname) throws Exception {
			Mate mate = new Mate();
			mate.id = rest("user/smsregister/1/" + number + "/Bob/Stone/male/" + nickname + "/usericon2.png/android/none", null)
					.getJSONObject("data").getString("userId");
			String sms = SpeakZServer.lastSms("1" + number);
			rest("user/verifiymobile/1/" + number + "/" + sms.substring(sms.length() - 6), null);
			mate.connectBlocking(5, TimeUnit.SECONDS);
			mate.say(new JSONObject().put("messagetype", "NEWUSER").put("userid", mate.id));
			return mate;
		}

		void say(JSONObject frame) {
			send(frame.toString());
		}

		/** The next frame of the type, skipping others. */
		JSONObject next(String type) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				Screens.settle();
				JSONObject f;
				while ((f = frames.poll()) != null)
					if (f.getString("messagetype").equals(type))
						return f;
			}
			throw new AssertionError("no " + type);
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

	/** Signs the app's user in (TEMPORARY until the sign-up fixture) and starts the chat service as Android would. */
	static HomeActivity signIn(String number, String nickname) throws Exception {
		JSONObject user = rest("user/smsregister/1/" + number + "/Ann/Lee/female/" + nickname + "/usericon3.png/android/none", null)
				.getJSONObject("data");
		String sms = SpeakZServer.lastSms("1" + number);
		rest("user/verifiymobile/1/" + number + "/" + sms.substring(sms.length() - 6), null);
		PreferenceStore.setString("userId", user.getString("userId"));
		PreferenceStore.setString("nickName", nickname);
		PreferenceStore.setBoolean("IsLoggedIn", true);
		PreferenceStore.setBoolean("IsLoggedInSMS", true);
		AppConfig.getInstance().setLevel(Integer.parseInt(user.getString("userId")));
		AppConfig.getInstance().setCarrier(nickname);
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		startService();
		return (HomeActivity) Screens.next();
	}

	static void startService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("the app starts the chat service", intent);
		Robolectric.buildService(ChatHandlerService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void chat() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Screens.serve();
		Mate bob = Mate.signUp("5550001111", "Bobcat");
		HomeActivity home = signIn("5550002222", "Annie");
		Screens.show(home, "chat-home");
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Screens.settle();
		((EditText) home.findViewById(R.id.editTextEnterName)).setText("Bobcat");
		home.findViewById(R.id.btnSearchNow).performClick();
		Screens.until(() -> home.findViewById(R.id.btnChat) != null, 10000);
		home.findViewById(R.id.btnChat).performClick();
		Screens.until(() -> home.findViewById(R.id.listChats) != null
				&& ((android.widget.ExpandableListView) home.findViewById(R.id.listChats)).getExpandableListAdapter() != null, 10000);
		Screens.show(home, "chat-room");
		EditText input = (EditText) home.findViewById(R.id.edtMessage);
		input.setText("Hello Bob");
		home.findViewById(R.id.btnSend).performClick();
		JSONObject got = bob.next("CHATMESSAGE");
		System.out.println("BOB GOT " + got);
		Screens.settle();
		Screens.show(home, "chat-sent");
		bob.say(new JSONObject().put("messagetype", "TYPING").put("chatid", got.getString("chatid")));
		Screens.settle();
		Screens.show(home, "chat-typing");
		bob.say(new JSONObject().put("messagetype", "CHATMESSAGE").put("chatid", got.getString("chatid")).put("message", "Hi%20Ann").put("tmpid", "5").put("file", ""));
		System.out.println("BOB GOT " + bob.next("RECEIVEREAD"));
		Screens.show(home, "chat-received");
		bob.say(new JSONObject().put("messagetype", "RECEIVEREAD").put("chatid", got.getString("chatid")).put("messageid", got.getString("messageid")).put("read", "2"));
		Screens.settle();
		// picture
		home.findViewById(R.id.btnMediaSend).performClick();
		android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		java.io.File img = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
		java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(bi, "jpeg", img);
		shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(img)));
		System.out.println("BOB GOT PIC " + bob.next("CHATMESSAGE"));
		Screens.settle();
		Screens.show(home, "chat-pic-sent");
		String up = rest("chat/uploadfile/", new JSONObject().put("filedata", java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(img.toPath()))).put("filename", "b.jpeg").toString()).getJSONObject("data").getString("fileUrl");
		bob.say(new JSONObject().put("messagetype", "CHATMESSAGE").put("chatid", got.getString("chatid")).put("message", "").put("tmpid", "6").put("file", up));
		bob.next("RECEIVEREAD");
		Screens.settle(); Screens.settle();
		Screens.show(home, "chat-pic-received");
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) home.findViewById(R.id.listChats);
		for (int i = 0; i < list.getChildCount(); i++) System.out.println("ROW " + i + " " + Screens.texts(list.getChildAt(i)));
		// copy
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		android.widget.PopupWindow w = shadowOf(home.getApplication()).getLatestPopupWindow();
		System.out.println("POPUP " + Screens.texts(w.getContentView()));
		// emoji
		home.findViewById(R.id.btnEmojicon).performClick();
		Screens.wait(Duration.ofMillis(400));
		Screens.show(home, "chat-emoji");
		// notification
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		bob.say(new JSONObject().put("messagetype", "CHATMESSAGE").put("chatid", got.getString("chatid")).put("message", "Are%20you%20there").put("tmpid", "7").put("file", ""));
		bob.next("RECEIVEREAD");
		android.app.NotificationManager nm = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		System.out.println("NOTES " + shadowOf(nm).getAllNotifications().size() + " " + (shadowOf(nm).getAllNotifications().isEmpty() ? "" : shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
		bob.close();
		Screens.settle();
		Screens.show(home, "chat-offline");
	}
}
