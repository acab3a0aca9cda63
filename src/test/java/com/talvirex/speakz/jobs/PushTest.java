/*
 * Tests push handling. A push is simulated by broadcasting a GCM RECEIVE intent, draining
 * Robolectric's queue of started services to find the GcmMessageHandler start, and running that
 * handler until it stops itself. The notifications it posts are then read from the
 * NotificationManager shadow, and their tap intents are opened as activities. The chat socket is
 * closed before and after each test, because push handling behaves differently depending on
 * whether it is open. Chat pushes use notification id 199 and new-friend pushes id 1999.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.talvirex.server.ServerState;
import com.talvirex.speakz.GcmMessageHandler;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Issue 16, push: the GCM registration id goes to the server at sign-up; the pushes GCM would
 * deliver reach GcmBroadcastReceiver, and GcmMessageHandler (run as Android runs a started
 * service) posts their notifications, which open the chat or the new friend's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	@After
	public void noChatSocket() {
		// a new process: the chat socket (a static of the app) is not open
		ChatProtocol.getInstance().getConnection().disconnect();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next service of this class the app started since the last call, or null. */
	static Intent startedService(Class<?> service) {
		// Takes started-service intents off the queue until one matches, so any non-matching
		// intents before it are discarded and the caller must expect that.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName()))
				return i;
		}
		return null;
	}

	/** GCM delivers a push with this payload; Android runs the handler the receiver starts. */
	static void push(String payload) {
		// The category must be the app's package for the GCM receiver to accept the broadcast, and
		// the payload goes in the message extra.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("message", payload));
		// Lets the receiver run and start the handler service.
		Screens.settle();
		ServiceController<GcmMessageHandler> handler = Robolectric.buildService(GcmMessageHandler.class,
				startedService(GcmMessageHandler.class)).create().startCommand(0, 1);
		// The handler counts as done only once it stops itself, which can take up to 10 s.
		Screens.until(() -> shadowOf(handler.get()).isStoppedBySelf(), 10000);
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification n) {
		// A notification without EXTRA_TEXT makes this throw a NullPointerException, so callers
		// use it only on notifications they expect to exist.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The intent a tap on the notification starts. */
	static Intent tap(Notification n) {
		// The pending intent's saved intent is the one a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static String chatPush(int chatId, int fromId, String fromName, String message) {
		// The JSON is built by concatenation with no escaping, so names and messages must not
		// contain quotes or backslashes.
		return "{\"chatid\":\"" + chatId + "\",\"fromid\":\"" + fromId + "\",\"fromname\":\"" + fromName
				+ "\",\"messageid\":\"77\",\"created_date\":\"2026-12-16 01:00:00\",\"message\":\"" + message + "\"}";
	}

	/** Another user (Mate, by phone) in a chat with the signed-in user: {mate id, chat id}. */
	static int[] mateInChat(String number, String nickname) throws Exception {
		Mate mate = Mate.signUp(number, nickname);
		// Returns the mate's id at index 0 and the new chat's id, parsed as an int, at index 1.
		return new int[] { mate.id, Mate.call("chat/createChat/" + mate.id + "/" + PreferenceStore.getString("userId")).getInt("data") };
	}

	@Test
	public void registrationIdGoesToTheServerAtSignUp() throws Exception {
		SignUp.phone("5017000001", "Push Register");
		String registrationId = AppConfig.getInstance().getRegistrationId();
		assertNotNull(registrationId);
		JsonObject member = ServerState.user(PreferenceStore.getString("userId"));
		assertEquals(registrationId, member.get("pushId").getAsString());
		assertEquals("android", member.get("platform").getAsString());
	}

	@Test
	public void chatPushNotifiesAndOpensTheChat() throws Exception {
		SignUp.phone("5017000002", "Push Chat");
		int[] mate = mateInChat("5017000102", "Push Mate");
		// Takes the chat service start from sign-up off the queue, so that the later check only
		// sees a start caused by the push.
		startedService(ChatHandlerService.class);

		push(chatPush(mate[1], mate[0], "Push Mate", "Hello there"));

		Notification n = notification(199);
		assertEquals("Push Mate : Hello there", text(n));
		Intent tap = tap(n);
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("" + mate[1], tap.getStringExtra("chatRoomId"));
		// the socket is down, so the chat service is started again
		assertNotNull(startedService(ChatHandlerService.class));
		// the launcher's badge
		Intent badge = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
		// The badge broadcast carries the count of unread pushes, which is 1 after a single push.
		assertEquals(1, badge.getIntExtra("badge_count", 0));

		// Opening home with the tap intent must show the chat fragment for that chat id.
		HomeActivity home = Screens.open(HomeActivity.class, tap);
		Fragment chat = home.getSupportFragmentManager().findFragmentByTag("chatActivity");
		assertEquals(mate[1], chat.getArguments().getInt("chatRoomId"));
		assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("Push Mate"));
	}

	@Test
	public void friendPushNotifiesAndOpensTheProfile() throws Exception {
		SignUp.phone("5017000003", "Push Friend");
		int friend = Mate.signUp("5017000103", "New Friend").id;

		// The user object is the server's own getUserDetails answer, embedded as it is in the
		// push.
		push("{\"type\":\"USERONAPP\",\"user\":" + Mate.call("user/getUserDetails/" + friend).get("data") + "}");

		Notification n = notification(1999);
		assertEquals("New Friend joined SpeakZ", text(n));
		// The tap intent carries the new friend as a serializable Product, whose user id must be
		// the friend's.
		assertEquals("" + friend, ((Product) tap(n).getSerializableExtra("NEWFRIEND")).getUserId());
		HomeActivity home = Screens.open(HomeActivity.class, tap(n));
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("profileActivity"));
		assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("New Friend"));
	}

	@Test
	public void signedOutFriendPushOpensLoginAndChatPushShowsNothing() throws Exception {
		// No user is signed in here.
		SignUp.launch();
		push("{\"type\":\"USERONAPP\",\"user\":{\"userId\":\"5\",\"nickname\":\"Someone\"}}");
		// Without a signed-in user, the friend notification's tap leads to the login screen.
		assertEquals(LoginActivity.class.getName(), tap(notification(1999)).getComponent().getClassName());

		push(chatPush(5, 5, "Someone", "Hi"));
		// A chat push for a signed-out user posts no notification.
		assertNull(notification(199));
	}

	@Test
	public void typedChatPushNotifiesOnlyInTheBackgroundAndBadPayloadsNothing() throws Exception {
		HomeActivity home = SignUp.phone("5017000004", "Push Typed");
		// A payload that is not JSON must still let the handler stop, and posts nothing.
		push("not json");
		// substring(1) drops the chat payload's opening brace so the type field can be put in
		// front: the result is {"type":"CHATMESSAGE","chatid":...}.
		push("{\"type\":\"CHATMESSAGE\"," + chatPush(3, 4, "Mate", "In front").substring(1));
		// While home is in the foreground, a typed chat push posts no notification.
		assertNull(notification(199));

		Screens.background(home);
		push("{\"type\":\"CHATMESSAGE\"," + chatPush(3, 4, "Mate", "Behind").substring(1));
		assertEquals("Mate : Behind", text(notification(199)));
	}
}
