/*
 * Reports and blocks another user from the chat screen and from their profile, handles a block the
 * server refuses, and unblocks from the blocked list in the side menu. Peer supplies the signed-in
 * app user, the other user, the passing of time, menu picks and dialog taps. Outcomes are checked
 * both in the app (toasts, dialogs, the visible fragment or empty-list message) and on the server
 * through ServerState's reports and blocks. Peer.leave runs after every test.
 */
package com.talvirex.speakz.jobs;

import com.talvirex.server.ServerState;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.start.Screens;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Report and block another user from the chat or their profile; the blocked list and unblock. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

	@After
	public void leave() {
		Peer.leave();
	}

	/** The report dialog: pick a reason (position in R.array.report_reasons) and send. */
	private static void report(int reason) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerReport)).setSelection(reason);
		dialog.findViewById(R.id.btnReport).performClick();
		// Lets a second pass so the report reaches the server before the caller checks it.
		Peer.pass(1000);
	}

	private static boolean chatListShown(HomeActivity home) {
		// The fragment tag is used as spelled; if no fragment has that tag, isVisible is called on
		// null and throws.
		return home.getSupportFragmentManager().findFragmentByTag("chatIndesList").isVisible();
	}

	/** The job from the chat: report (a toast thanks), then block from the + menu (an alert, then the chat list). */
	@Test
	public void reportAndBlockFromTheChat() throws Exception {
		HomeActivity home = Peer.signedIn("5014000011", "Hila Block");
		Peer boris = Peer.signUp("5014900011", "Boris", "Adler", "BorisBlock", "male");
		boris.openChat(home);

		home.findViewById(R.id.btnReport).performClick();
		report(2);
		assertEquals(home.getString(R.string.str_success_report), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Harassment"), ServerState.reportsOn(boris.id));

		// The + menu item at position 3 asks to block, and the positive button confirms.
		Peer.menu(home, 3);
		Peer.tap(BUTTON_POSITIVE);
		Peer.pass(500);
		// Peer.tap(0) hands back the result dialog; its message, including the double space, is
		// what the app shows.
		assertEquals("BorisBlock  has been blocked.", shadowOf(Peer.tap(0)).getMessage().toString());
		assertEquals(Arrays.asList("BorisBlock"), ServerState.blockedBy(PreferenceStore.getString("userId")));
		// Closing the success alert is what returns the user to the chat list.
		Peer.tap(BUTTON_POSITIVE);
		assertTrue(chatListShown(home));
	}

	/** A block from the profile that the server refuses (the user is gone): its answer shows, not a success. */
	@Test
	public void refusedBlockFromTheProfile() throws Exception {
		HomeActivity home = Peer.signedIn("5014000013", "Gal Block");
		Peer boris = Peer.signUp("5014900013", "Boris", "Gone", "BorisGone", "male");
		boris.openChat(home);
		home.getActionBar().getCustomView().findViewById(R.id.headerTextLayout).performClick();
		Peer.pass(300);
		// The user is removed after the profile is open but before the block is sent, so the
		// server refuses it and its own message is shown instead of a success.
		ServerState.removeUser(boris.id);
		home.findViewById(R.id.btnBlockUser).performClick();
		Peer.tap(BUTTON_POSITIVE);
		Peer.pass(500);
		assertEquals("User not found", shadowOf(Peer.tap(0)).getMessage().toString());
	}

	/** A report from the profile also blocks; the blocked list in the side menu shows and unblocks. */
	@Test
	public void reportFromTheProfileBlocksThenUnblockInTheList() throws Exception {
		HomeActivity home = Peer.signedIn("5014000012", "Irit Block");
		Peer boris = Peer.signUp("5014900012", "Boris", "Blum", "BorisUnblock", "male");
		boris.openChat(home);
		home.getActionBar().getCustomView().findViewById(R.id.headerTextLayout).performClick();
		Peer.pass(300);
		home.findViewById(R.id.btnReport).performClick();
		report(0);
		assertEquals(Arrays.asList("Spam"), ServerState.reportsOn(boris.id));
		String me = PreferenceStore.getString("userId");
		// A report sent from the profile also creates a block, and the app goes back to the chat
		// list.
		assertEquals(Arrays.asList("BorisUnblock"), ServerState.blockedBy(me));
		assertTrue(chatListShown(home));

		home.toggle();
		home.findViewById(R.id.btnBlockMenu).performClick();
		Peer.pass(1000);
		ListView list = (ListView) home.findViewById(R.id.listBlockUsers);
		// Row 0 is built straight from the adapter so its texts and unblock button can be used
		// without depending on layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("BorisUnblock", "Unblock"), Screens.texts(row));
		row.findViewById(R.id.btnUnblock).performClick();
		Peer.pass(1000);
		assertEquals("BorisUnblock has been unblocked", ShadowToast.getTextOfLatestToast());
		// After the last unblock, the empty-list message is shown and the server keeps no blocks
		// for this user.
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtErrorNoBlockList).getVisibility());
		assertEquals(Collections.emptyList(), ServerState.blockedBy(me));
	}
}
