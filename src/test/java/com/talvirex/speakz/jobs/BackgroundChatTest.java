/*
 * Checks chat behaviour while the app is in the background: the chat service holds the socket,
 * reconnects after a drop, reports the user's online status, and turns chat, identification and
 * revoke frames into notifications. It also checks that the mute schedule survives a reboot and
 * that the install referrer is stored and sent at sign-up. Phone plays the mate as a second socket
 * to the server replacement. signUpWithMate creates the user and a mate with a chat, and
 * runChatService runs the service the app queued and waits for its socket. noChatSocket runs
 * before and after each test so that no socket carries over between tests.
 */
package com.talvirex.speakz.jobs;

import static com.talvirex.speakz.jobs.PushTest.app;
import static com.talvirex.speakz.jobs.PushTest.notification;
import static com.talvirex.speakz.jobs.PushTest.startedService;
import static com.talvirex.speakz.jobs.PushTest.tap;
import static com.talvirex.speakz.jobs.PushTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvirex.server.ServerState;
import com.talvirex.server.SpeakZServer;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.MuteService;
import com.talvirex.speakz.services.NotifyService;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.AesCipher;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Issue 16, background chat: ChatHandlerService (created as Android creates the service the app
 * starts) keeps the chat socket to the server replacement, reconnects when it drops, tells the
 * server the user's online status and posts notifications while the app is in the background;
 * the mute set on the settings page after a reboot (DefaultBroadCastReceiver, MuteService,
 * NotifyAlarmTask, NotifyService);
 * the install referrer (MyInstallReferrer).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChatTest {

	/** The mate's phone: a chat socket of its own to the server replacement. */
	static class Phone extends WebSocketClient {
		/**
		 * Filled on the socket's own thread and read from the test thread, so a copy-on-write list
		 * is used instead of a plain ArrayList.
		 */
		final List<JsonObject> got = new CopyOnWriteArrayList<JsonObject>();

		Phone(int userId) throws Exception {
			super(new URI("ws://chat.example:8080"));
			// Blocks until the socket is open so that NEWUSER is never sent on a socket that is
			// still connecting.
			connectBlocking();
			say("NEWUSER", "userid", "" + userId);
		}

		void say(String type, String... keyValues) {
			JsonObject o = new JsonObject();
			o.addProperty("messagetype", type);
			// Arguments are read as key, value pairs; an odd count makes the last key read past
			// the array's end.
			for (int i = 0; i < keyValues.length; i += 2)
				o.addProperty(keyValues[i], keyValues[i + 1]);
			send(o.toString());
		}

		/** Waits for a frame of this type with this value. */
		JsonObject heard(String type, String key, String value) {
			Predicate<JsonObject> it = o -> o.get("messagetype").getAsString().equals(type) && o.get(key).getAsString().equals(value);
			// findFirst().get() throws when no frame matched, so a wait that ends empty still
			// fails the test.
			Screens.until(() -> got.stream().anyMatch(it), 10000);
			return got.stream().filter(it).findFirst().get();
		}

		public void onMessage(String frame) {
			try {
				// Frames arrive encrypted; a frame that cannot be decrypted or parsed becomes an
				// AssertionError on the socket's thread.
				got.add(JsonParser.parseString(AesCipher.decrypt(frame)).getAsJsonObject());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		public void onOpen(ServerHandshake handshake) {
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception e) {
		}
	}

	String me;
	int[] mate;

	@Before
	@After
	public void noChatSocket() {
		// Delegates to PushTest, so both test classes clear the chat socket the same way.
		new PushTest().noChatSocket();
	}

	/** Signs up, gives the user a mate with a chat, and runs the chat service the app started. */
	HomeActivity signUpWithMate(String number, String nickname, String mateName) throws Exception {
		HomeActivity home = SignUp.phone(number, nickname);
		me = PreferenceStore.getString("userId");
		// The mate's number is a fixed prefix followed by the user's number from its sixth
		// character on, so each user gets a distinct mate. mate[0] is used as the mate's user id
		// and mate[1] as the chat id.
		mate = PushTest.mateInChat("50171" + number.substring(5), mateName);
		return home;
	}

	static void runChatService() {
		// Starts the service from the intent the app itself started, then runs create and
		// startCommand as Android would, and waits up to ten seconds for the socket to connect.
		Robolectric.buildService(ChatHandlerService.class, startedService(ChatHandlerService.class)).create().startCommand(0, 1);
		Screens.until(() -> ChatProtocol.getInstance().getConnection().isConnected(), 10000);
		Screens.settle();
	}

	String online() {
		// Reads the online flag as the server keeps it, "1" or "0".
		return ServerState.user(me).get("online").getAsString();
	}

	static void waitForNotification(int id) {
		Screens.until(() -> notification(id) != null, 10000);
	}

	@Test
	public void messagesGoToTheScreensInFrontAndToNotificationsBehind() throws Exception {
		HomeActivity home = signUpWithMate("5017000011", "Bg Chat", "Bg Mate");
		runChatService();
		assertEquals("1", online());
		// with the socket up, a push leaves the message to the chat service
		PushTest.push(PushTest.chatPush(mate[1], mate[0], "Bg Mate", "Pushed"));
		// With the socket up, the push must not post notification 199, because the message is left
		// to the socket.
		assertNull(notification(199));
		Phone phone = new Phone(mate[0]);

		// The message text is URL-encoded, and it is expected to show decoded.
		phone.say("CHATMESSAGE", "chatid", "" + mate[1], "message", "In%20front", "tmpid", "1", "file", "");
		// While the app is in front, a message goes out as a broadcast carrying a CHAT extra, and
		// notification 100 stays empty.
		Screens.until(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("CHAT")), 10000);
		Intent shown = shadowOf(app()).getBroadcastIntents().stream().filter(i -> i.hasExtra("CHAT")).findFirst().get();
		assertEquals("In front", ((MediaInfo) shown.getSerializableExtra("CHAT")).getText());
		assertNull(notification(100));

		Screens.background(home);
		phone.say("CHATMESSAGE", "chatid", "" + mate[1], "message", "Hello%20there", "tmpid", "2", "file", "");
		waitForNotification(100);
		// The notification text is the mate's nickname, a spaced colon, and the decoded message.
		assertEquals("Bg Mate : Hello there", text(notification(100)));
		// delivered: the server tells the mate's phone
		JsonObject read = phone.heard("RECEIVEREAD", "read", "1");
		// The receipt with read "1" names this user as the reader.
		assertEquals(me, read.get("readerid").getAsString());

		Intent tap = tap(notification(100));
		// Tapping the notification carries the chat id under chatRoomId, and opening HomeActivity
		// with it shows the message.
		assertEquals("" + mate[1], tap.getStringExtra("chatRoomId"));
		HomeActivity chat = Screens.open(HomeActivity.class, tap);
		assertTrue(Screens.texts(chat.getWindow().getDecorView()).contains("Hello there"));
		phone.close();
	}

	@Test
	public void identificationRequestAnswerAndRevokeNotify() throws Exception {
		HomeActivity home = signUpWithMate("5017000012", "Bg Ident", "Bg Ident Mate");
		runChatService();
		Phone phone = new Phone(mate[0]);
		Screens.background(home);

		phone.say("REQUESTIDENTIFICATION", "chatid", "" + mate[1], "approverid", me);
		waitForNotification(100);
		assertEquals("Bg Ident Mate sent you an identification request.", text(notification(100)));
		Intent tap = tap(notification(100));
		// A notificationReq of 2 marks an identification request; the revoke further down carries
		// 3.
		assertEquals(2, tap.getIntExtra("notificationReq", 0));
		assertEquals("" + mate[0], ((Person) tap.getSerializableExtra("responseidenitiy")).getRequesterId());
		// the tap opens the chat with the request's answer dialog
		HomeActivity chat = Screens.open(HomeActivity.class, tap);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		answer.dismiss();

		// the user asks the mate in the chat, goes to the background, and the mate accepts
		chat.findViewById(R.id.btnIdentify).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app's request frame carries the requestid that the mate's answer must quote back.
		JsonObject request = phone.heard("REQUESTIDENTIFICATION", "requesterid", me);
		Screens.background(chat);
		// approve "1" accepts the request; the answer is posted under notification id 300.
		phone.say("RESPONSEIDENTIFICATION", "requestid", request.get("requestid").getAsString(), "approve", "1");
		waitForNotification(300);
		assertEquals("Mate answered your identification request.", text(notification(300)));
		assertEquals("" + mate[1], tap(notification(300)).getStringExtra("chatRoomId"));

		phone.say("IDENTIFICATIONREVOKE", "chatid", "" + mate[1]);
		// The revoke reuses notification id 100, replacing the earlier text.
		Screens.until(() -> text(notification(100)).endsWith("Revoked Identification"), 10000);
		assertEquals(3, tap(notification(100)).getIntExtra("notificationReq", 0));
		phone.close();
	}

	@Test
	public void reconnectsWhenTheSocketDropsAndStaysOfflineBehind() throws Exception {
		HomeActivity home = signUpWithMate("5017000013", "Bg Drop", "Bg Drop Mate");
		Phone phone = new Phone(mate[0]);
		Screens.background(home);
		// The app goes to the background before the service starts, so the service reports the
		// user offline from the start.
		runChatService();
		// opened behind: the user shows offline to the mate
		assertEquals("0", online());
		// The mate's socket is told the user's online status changed to "0".
		phone.heard("ONLINENOTIFICATION", "online", "0");

		SpeakZServer.dropChatSockets();
		Screens.until(() -> !ChatProtocol.getInstance().getConnection().isConnected(), 10000);
		// the service opens a new socket by itself: the mate's next message reaches the user over it
		Phone again = new Phone(mate[0]);
		again.say("CHATMESSAGE", "chatid", "" + mate[1], "message", "Still%20there%3F", "tmpid", "3", "file", "");
		waitForNotification(100);
		assertEquals("Bg Drop Mate : Still there?", text(notification(100)));
		assertTrue(ChatProtocol.getInstance().getConnection().isConnected());
		// The reconnected service still reports offline because the app is still behind.
		assertEquals("0", online());
		again.close();
		phone.close();
	}

	/** Mutes for a week on the settings page; the unmute alarm the app sets for it. */
	static ShadowAlarmManager.ScheduledAlarm muteForAWeek(String number, String nickname) throws Exception {
		HomeActivity home = SignUp.phone(number, nickname);
		// Opens the side menu from the action bar, then the settings page.
		home.getActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		home.findViewById(R.id.btnSettingsMenu).performClick();
		Screens.settle();
		home.findViewById(R.id.toggleMute).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		choices.findViewById(R.id.rdoBtnMuteFor1Week).performClick();
		choices.findViewById(R.id.btnOk).performClick();
		Screens.settle();
		// The unmute alarm is only scheduled once MuteService has run.
		return runMuteService();
	}

	static ShadowAlarmManager.ScheduledAlarm runMuteService() {
		Robolectric.buildService(MuteService.class, startedService(MuteService.class)).create().startCommand(0, 1);
		// Returns the earliest scheduled alarm, or null when none is set.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	static void reboot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.settle();
	}

	@Test
	public void afterARebootTheUnmuteAlarmIsSetAgainAndClearsTheMute() throws Exception {
		long unmute = muteForAWeek("5017000015", "Bg Muted").triggerAtTime;
		reboot();
		ShadowAlarmManager.ScheduledAlarm alarm = runMuteService();
		// Compared in whole seconds, so the rescheduled alarm may differ from the first one by
		// less than a second; integer division truncates both values.
		assertEquals(unmute / 1000, alarm.triggerAtTime / 1000);
		assertTrue(PreferenceStore.getBoolean("isMute"));

		alarm.operation.send();
		// The alarm's PendingIntent is fired, and the test then runs NotifyService itself;
		// afterwards isMute, muteFor and unMuteTime must all be cleared.
		Robolectric.buildService(NotifyService.class, startedService(NotifyService.class)).create().startCommand(0, 1);
		assertFalse(PreferenceStore.getBoolean("isMute"));
		assertEquals(0, PreferenceStore.getInt("muteFor"));
		assertEquals("", PreferenceStore.getString("unMuteTime"));
	}

	@Test
	public void afterARebootPastTheUnmuteTimeTheMuteEnds() throws Exception {
		muteForAWeek("5017000016", "Bg Muted Long");
		// Eight days and an hour is past the week's unmute time, so the reboot must end the mute
		// without starting MuteService.
		ShadowSystemClock.advanceBy(Duration.ofDays(8).plusHours(1));
		reboot();
		assertNull(startedService(MuteService.class));
		assertFalse(PreferenceStore.getBoolean("isMute"));
		assertEquals("", PreferenceStore.getString("unMuteTime"));
	}

	@Test
	public void afterARebootDaysPastTheUnmuteTimeTheMuteEnds() throws Exception {
		// Starting 20 hours in moves the unmute time of day: the mute set at start+20h unmutes at
		// start+7d+20h, and the reboot at start+9d+19h comes later in date but earlier in the day.
		ShadowSystemClock.advanceBy(Duration.ofHours(20));
		muteForAWeek("5017000017", "Bg Muted Days");
		// two days after the unmute day, an hour before its time of day
		ShadowSystemClock.advanceBy(Duration.ofDays(9).minusHours(1));
		reboot();
		assertNull(startedService(MuteService.class));
		assertFalse(PreferenceStore.getBoolean("isMute"));
	}

	@Test
	public void theInstallReferrerIsKeptAndSentAtSignUp() throws Exception {
		// The referrer broadcast is expected to be stored as given under the referrer preference.
		app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends"));
		Screens.settle();
		assertEquals("utm_source=friends", PreferenceStore.getString("referrer"));

		SignUp.phone("5017000014", "Bg Referrer");
		// The server's copy of the user proves the stored referrer went out with the sign-up.
		assertEquals("utm_source=friends", ServerState.user(PreferenceStore.getString("userId")).get("referrer").getAsString());
	}
}
