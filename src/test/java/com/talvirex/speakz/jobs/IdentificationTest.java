/*
 * Drives the chat identification flow between the signed-in app user and a Peer that talks over
 * the chat socket. Each test makes the user and a Peer, sets up a chat, then asks, answers or
 * revokes from one side. It checks the result three ways: dialog titles through Peer.tap and
 * Peer.title, the Peer's socket messages through Peer.next, and the server's flag through
 * ServerState.identified. The screen's state is read from the identify button's text.
 */
package com.talvirex.speakz.jobs;

import com.talvirex.server.ServerState;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.start.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Identification: in a chat, one user asks the other to reveal who they are; the other accepts
 * or declines; either revokes. The other user is a Peer (WebSocket client).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {

	@After
	public void leave() {
		// Runs after every test, whether it passed or failed.
		Peer.leave();
	}

	/**
	 * The chat counts as identified on screen when the identify button shows the revoke string.
	 */
	private static boolean identifiedOnScreen(HomeActivity home) {
		return home.getString(R.string.str_revoke_identification)
				.equals(((TextView) home.findViewById(R.id.btnIdentify)).getText().toString());
	}

	/** The job: ask in the chat, the mate accepts, both see the names; revoke from the chat's menu. */
	@Test
	public void askAcceptedThenRevokedFromTheMenu() throws Exception {
		HomeActivity home = Peer.signedIn("5014000001", "Anna Ident");
		Peer boris = Peer.signUp("5014900001", "Boris", "Katz", "BorisIdent", "male");
		// openChat returns the chat id that is later checked against ServerState.
		String chat = boris.openChat(home);
		assertTrue(Peer.shows(home, "BorisIdent"));

		home.findViewById(R.id.btnIdentify).performClick();
		// The ask dialog names the mate by nickname; after it is confirmed, Boris answers 1, which
		// accepts.
		assertEquals("Identify yourself to BorisIdent", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		boris.answer("1");
		// After acceptance the screen shows the mate's first name, Boris, in place of the
		// nickname.
		assertTrue(Peer.shows(home, "Boris"));
		assertTrue(identifiedOnScreen(home));
		assertTrue(ServerState.identified(chat));

		// Entry 2 of the chat's menu is the revoke, as the title asserted next shows.
		Peer.menu(home, 2);
		assertEquals(home.getString(R.string.str_revoke), Peer.title(Peer.tap(BUTTON_POSITIVE)));
		// The Peer must receive IDENTIFICATIONREVOKE carrying this chat's id.
		assertEquals(chat, boris.next("IDENTIFICATIONREVOKE").getString("chatid"));
		// The pause lets the revoke reach the server before its flag is checked.
		Peer.pass(500);
		assertFalse(ServerState.identified(chat));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatIndesList").isVisible());
	}

	/** A request made while the user was away is shown when the chat opens; the mate revokes later. */
	@Test
	public void waitingRequestShownWhenTheChatOpens() throws Exception {
		// Unlike Peer.signedIn, this user connects only later with Peer.connect, so Boris's ask is
		// already waiting when the app joins.
		HomeActivity home = SignUp.phone("5014000002", "Dana Ident");
		Peer boris = Peer.signUp("5014900002", "Boris", "Levi", "BorisWaits", "male");
		String chat = boris.startChat();
		boris.ask();
		Peer.connect(home);
		Peer.tapChatRow(home);

		assertEquals("BorisWaits wants to identify", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		// Accepting the waiting request sends RESPONSEIDENTIFICATION with approve set to 1.
		assertEquals(1, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		assertTrue(ServerState.identified(chat));
		assertTrue(identifiedOnScreen(home));

		// A revoke from the mate shows a dialog titled with the revoke string; confirming it
		// returns to the chat list.
		boris.say("IDENTIFICATIONREVOKE", "chatid", chat);
		assertEquals(home.getString(R.string.str_revoke_identification), Peer.title(Peer.tap(BUTTON_POSITIVE)));
		Peer.pass(500);
		assertFalse(ServerState.identified(chat));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatIndesList").isVisible());
	}

	/** Declines both ways: on the chat list the user declines; in the chat the mate declines. */
	@Test
	public void declinedEitherWayLeavesTheChatAnonymous() throws Exception {
		HomeActivity home = Peer.signedIn("5014000003", "Eden Ident");
		Peer boris = Peer.signUp("5014900003", "Boris", "Roth", "BorisNo", "male");
		String chat = boris.startChat();
		boris.ask();
		// The request arrives while the chat list is showing; the negative button sends approve 0.
		assertEquals("BorisNo wants to identify", Peer.title(Peer.tap(BUTTON_NEGATIVE)));
		assertEquals(0, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));

		Peer.tapChatRow(home);
		home.findViewById(R.id.btnIdentify).performClick();
		Peer.tap(BUTTON_POSITIVE);
		// Boris answers 0, which declines, and the user sees the decline message.
		boris.answer("0");
		assertEquals("BorisNo declined your identification request.",
				shadowOf(Peer.tap(0)).getMessage().toString());
		assertFalse(ServerState.identified(chat));
		assertFalse(identifiedOnScreen(home));
	}

	/** With the app left, a request comes as a notification; tapping it opens the chat with the dialog. */
	@Test
	public void requestNotifiedWhileAwayThenAcceptedFromTheNotification() throws Exception {
		HomeActivity home = Peer.signedIn("5014000005", "Mira Ident");
		Peer boris = Peer.signUp("5014900005", "Boris", "Weil", "BorisPush", "male");
		String chat = boris.startChat();
		// With the app in the background, the ask arrives as a notification under id 100.
		Screens.background(home);
		boris.ask();
		Notification note = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		assertEquals("BorisPush " + home.getString(R.string.str_sent_id_request), shadowOf(note).getContentText().toString());

		// The intent saved in the notification's content PendingIntent reopens HomeActivity, which
		// then shows the request dialog.
		HomeActivity again = Screens.open(HomeActivity.class, shadowOf(note.contentIntent).getSavedIntent());
		Peer.pass(1000);
		assertEquals("BorisPush wants to identify", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		assertEquals(1, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		assertTrue(ServerState.identified(chat));
		assertTrue(identifiedOnScreen(again));
	}

	/** On the page of ways to find people (UserOptionsFragment) a request shows too; declined there. */
	@Test
	public void requestDeclinedFromTheFindPeoplePage() throws Exception {
		HomeActivity home = Peer.signedIn("5014000006", "Noa Ident");
		Peer boris = Peer.signUp("5014900006", "Boris", "Hess", "BorisFinds", "male");
		String chat = boris.startChat();
		// btnPlus opens the fragment tagged mUserOptionsActivity; declining there leaves that page
		// showing.
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Peer.pass(1000);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("mUserOptionsActivity").isVisible());

		boris.ask();
		assertEquals("BorisFinds wants to identify", Peer.title(Peer.tap(BUTTON_NEGATIVE)));
		assertEquals(0, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		assertFalse(ServerState.identified(chat));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("mUserOptionsActivity").isVisible());
	}

	/** On the user's own profile page a request shows too; accepting opens the identified chat. */
	@Test
	public void requestAcceptedFromTheProfilePage() throws Exception {
		HomeActivity home = Peer.signedIn("5014000004", "Gali Ident");
		Peer boris = Peer.signUp("5014900004", "Boris", "Gold", "BorisPage", "male");
		String chat = boris.startChat();
		// toggle opens the side menu, so that btnUpdateProfile can be clicked.
		home.toggle();
		home.findViewById(R.id.btnUpdateProfile).performClick();
		Peer.pass(500);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("UpdateFragment").isVisible());

		boris.ask();
		assertEquals("BorisPage wants to identify", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		assertEquals(1, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		// Accepting from the profile page switches to the fragment tagged chatActivity, which
		// shows the mate's first name.
		Peer.pass(700);
		assertTrue(ServerState.identified(chat));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatActivity").isVisible());
		assertTrue(Peer.shows(home, "Boris"));
	}
}
