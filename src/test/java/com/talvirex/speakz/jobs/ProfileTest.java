/*
 * Tests the profile screens using a Peer as the chat partner. One path opens the partner's profile
 * from the chat header and checks that the real name and full-screen picture appear only after the
 * partner's identification request is accepted, and disappear again on revoke. Another path opens
 * a chat picture and accepts a request from there. The remaining tests change the user's own
 * nickname and icon from the side menu, and check that empty, short or taken nicknames are
 * refused. Server-side state is checked through ServerState. leave() closes the app's chat socket
 * after each test, because ChatProtocol keeps it in a static.
 */
package com.talvirex.speakz.jobs;

import com.talvirex.server.ServerState;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile (from the chat), and the user's own nickname and icon. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@After
	public void leave() {
		// The chat connection is held in a ChatProtocol singleton, so it has to be closed or it
		// would carry over into the next test.
		Peer.leave();
	}

	private static boolean shown(HomeActivity home, String tag) {
		// A fragment that was added but is hidden does not count as shown.
		return home.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& home.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
	}

	/** The job: the mate's profile shows the nickname; once identified the name, and the picture opens full screen. */
	@Test
	public void mateProfileShowsTheNameAndPictureOnceIdentified() throws Exception {
		HomeActivity home = Peer.signedIn("5014000021", "Jana Prof");
		Peer boris = Peer.signUp("5014900021", "Boris", "Mann", "BorisProf", "male");
		boris.openChat(home);
		home.getActionBar().getCustomView().findViewById(R.id.headerTextLayout).performClick();
		Peer.pass(300);
		assertTrue(shown(home, "profileActivity"));
		assertTrue(Peer.shows(home, "BorisProf"));
		assertTrue(Peer.shows(home, "male"));
		home.findViewById(R.id.imgProfilePic).performClick();
		// Before identification, tapping the profile picture must not open the full-screen image.
		assertFalse(shown(home, "fullScreenImageActivity"));

		boris.ask();
		// Tapping the dialog's positive button accepts the request, and the peer receives approve
		// 1 over the socket.
		assertEquals("BorisProf wants to identify", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		assertEquals(1, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		assertTrue(ServerState.identified(boris.chat));
		// After identification the profile shows the partner's first and last name, not the
		// nickname.
		assertTrue(Peer.shows(home, "Boris Mann"));
		home.findViewById(R.id.imgProfilePic).performClick();
		Peer.pass(500);
		assertTrue(shown(home, "fullScreenImageActivity"));

		// When the peer revokes, the app shows a dialog whose message starts with the first name,
		// and the server clears the identification.
		boris.say("IDENTIFICATIONREVOKE", "chatid", boris.chat);
		assertEquals("Boris  " + home.getString(R.string.str_revoke_identify), shadowOf(Peer.tap(BUTTON_POSITIVE)).getMessage().toString());
		assertFalse(ServerState.identified(boris.chat));
	}

	/** A picture in the chat opens full screen; a request answered there opens the identified chat. */
	@Test
	public void chatPictureFullScreenWhereARequestIsAccepted() throws Exception {
		HomeActivity home = Peer.signedIn("5014000024", "Maya Prof");
		Peer boris = Peer.signUp("5014900024", "Boris", "Frank", "BorisPic", "male");
		boris.openChat(home);
		boris.sendPicture();
		ExpandableListView messages = (ExpandableListView) home.findViewById(R.id.listChats);
		// Group 0 is the opening text message and group 1 the picture sent just after it.
		assertEquals(2, messages.getExpandableListAdapter().getGroupCount());
		// The group's view is built through the adapter, and its shared image is clicked.
		messages.getExpandableListAdapter().getGroupView(1, false, null, messages).findViewById(R.id.imgSharedImage).performClick();
		Peer.pass(500);
		assertTrue(shown(home, "imageActivity"));

		boris.ask();
		assertEquals("BorisPic wants to identify", Peer.title(Peer.tap(BUTTON_POSITIVE)));
		assertEquals(1, boris.next("RESPONSEIDENTIFICATION").getInt("approve"));
		Peer.pass(700);
		assertTrue(ServerState.identified(boris.chat));
		// Accepting the request from the image page ends on the chat page.
		assertTrue(shown(home, "chatActivity"));
	}

	/** The job: a new nickname and icon from the side menu (over another page); the server keeps them, the side menu shows them. */
	@Test
	public void ownNicknameAndIconChangedFromTheSideMenu() throws Exception {
		HomeActivity home = Peer.signedIn("5014000022", "Kira Prof");
		String me = PreferenceStore.getString("userId");
		home.toggle();
		// The block page is opened first, so the profile update is made over another page and the
		// test can check that page is still there afterwards.
		home.findViewById(R.id.btnBlockMenu).performClick();
		Peer.pass(500);
		home.toggle();
		home.findViewById(R.id.btnUpdateProfile).performClick();
		Peer.pass(500);
		EditText nickname = (EditText) home.findViewById(R.id.edtNickName);
		assertEquals("Kira Prof", nickname.getText().toString());
		nickname.setText("Kira Renamed");
		AdapterView<?> icons = (AdapterView<?>) home.findViewById(R.id.picListView);
		// Position 4 is the fifth icon, which the server stores as usericon5.png.
		icons.performItemClick(icons.getAdapter().getView(4, null, icons), 4, 4);
		home.findViewById(R.id.btnStart).performClick();
		Peer.pass(1000);
		// Saving restarts the chat connection, so the service is started again as Android would.
		Peer.connect(home);

		assertEquals(home.getString(R.string.str_update_success), ShadowToast.getTextOfLatestToast());
		// The server keeps the profile as the nickname and icon file name joined by a slash.
		assertEquals("Kira Renamed/usericon5.png", ServerState.profile(me));
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals("Kira Renamed", ((TextView) home.findViewById(R.id.txtNickName)).getText().toString());
		assertEquals(R.drawable.usericon5, shadowOf(((ImageView) home.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
		assertTrue(shown(home, "BlockListFragment"));
	}

	/** The nickname rules: empty, too short, or another user's: refused with a message, nothing changes. */
	@Test
	public void nicknameEmptyShortOrTakenIsRefused() throws Exception {
		// Signed up before the app's user so that its nickname is already taken when the app's
		// user tries it.
		Peer.signUp("5014900023", "Boris", "Stein", "TakenNick", "male");
		HomeActivity home = Peer.signedIn("5014000023", "Lior Prof");
		String me = PreferenceStore.getString("userId");
		home.toggle();
		home.findViewById(R.id.btnUpdateProfile).performClick();
		Peer.pass(500);
		EditText nickname = (EditText) home.findViewById(R.id.edtNickName);

		// A single space counts as empty, and "Abc" is too short. "takennick" differs from the
		// other user's "TakenNick" only in case, yet it is refused, so the taken check ignores
		// case.
		String[] typed = { " ", "Abc", "takennick" };
		String[] told = { home.getString(R.string.str_nickname_err), home.getString(R.string.str_nickname_char_limit_err),
				"The nickname takennick is already taken" };
		for (int i = 0; i < typed.length; i++) {
			nickname.setText(typed[i]);
			home.findViewById(R.id.btnStart).performClick();
			Peer.pass(1000);
			// Each refusal is checked by the latest toast, after 1 s of app time for the server
			// answer.
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
		}
		// After all three refusals the update page is still shown and the server still has the
		// original nickname.
		assertTrue(shown(home, "UpdateFragment"));
		assertTrue(ServerState.profile(me).startsWith("Lior Prof/"));
	}
}
