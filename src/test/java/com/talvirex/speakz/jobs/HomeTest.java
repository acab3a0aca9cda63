/*
 * Drives HomeActivity under Robolectric through its home-screen jobs: side-menu pages, the chat
 * list and its saved copy, chat delete and block, nickname search, and the share link. Each test
 * signs up a fresh user with SignUp.phone and uses Mate to create other users and post messages
 * through the server. It then checks both the screen and the server's view, which it reads through
 * Mate.call. The static helpers at the end read views, the latest dialog, toasts and chooser
 * intents. pull and popup use reflection on the private fields mListener and chatPopupMenu, so
 * renaming either field breaks them.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.BlockUserFragment;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.activities.ChatIndexFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.SettingsFragment;
import com.talvirex.speakz.activities.UpdateProfileFragment;
import com.talvirex.speakz.activities.WebViewFragment;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.ChatCache;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: the side menu, the chat list, finding a mate, and the share link (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void sideMenuShowsOwnNicknameAndPictureAndOpensEachPage() throws Exception {
		// Each test signs up with a number and nickname that no other test uses, so the users it
		// creates on the server never collide with another test's.
		HomeActivity home = SignUp.phone("5012000001", "Menu Homer");
		tap(home, R.id.btnMenu);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals("Menu Homer", text(home, R.id.txtNickName));
		// Drawables loaded separately are distinct objects, so equal constant states are what show
		// that the picture comes from the same usericon1 resource.
		assertEquals(home.getResources().getDrawable(R.drawable.usericon1).getConstantState(),
				((ImageView) home.findViewById(R.id.imgProfile)).getDrawable().getConstantState());

		// entries and pages are parallel arrays: entry i must open page i, and both About and
		// Terms open WebViewFragment.
		int[] entries = { R.id.btnSettingsMenu, R.id.btnBlockMenu, R.id.btnAboutMenu, R.id.btnTermsMenu, R.id.btnUpdateProfile };
		Class<?>[] pages = { SettingsFragment.class, BlockUserFragment.class, WebViewFragment.class, WebViewFragment.class,
				UpdateProfileFragment.class };
		for (int i = 0; i < entries.length; i++) {
			// Opening a page closes the menu, as asserted below, so every round after the first
			// reopens it before clicking its entry.
			if (!home.getSlidingMenu().isMenuShowing())
				tap(home, R.id.btnMenu);
			home.findViewById(entries[i]).performClick();
			Screens.settle();
			assertEquals(pages[i], page(home).getClass());
			assertFalse(home.getSlidingMenu().isMenuShowing());
			// Back must return to ChatIndexFragment, the starting page, so every entry is tried
			// from the same place.
			home.onBackPressed();
			Screens.settle();
			assertTrue(page(home) instanceof ChatIndexFragment);
		}
		// After the loop the menu is closed, so toggle opens it to reach the delete-account entry.
		home.getSlidingMenu().toggle();
		home.findViewById(R.id.btnDeleteAccountMenu).performClick();
		// Only the log-out question is checked; no dialog button is pressed, so the account stays
		// signed in.
		assertEquals("Do you want to log out of SpeakZ?", message());
	}

	@Test
	public void chatListShowsEachChatAndIsKeptForTheNextStart() throws Exception {
		HomeActivity home = SignUp.phone("5012000002", "List Homer");
		Mate marge = Mate.signUp("5012000102", "List Marge");
		// The data of createChat's answer is the chat id that say posts into, so the signed-in
		// user gets one unread message.
		marge.say(Mate.call("chat/createChat/" + marge.id + "/" + myId()).getString("data"), "Hello there");
		pull(home, () -> list(home).getCount() == 1);
		// rows lists name, message and unread count per row, so one message from Marge reads as
		// her nickname, the text, and 1.
		assertEquals("[List Marge, Hello there, 1]", rows(home));

		// The next start, with no network: the list saved from the last answer shows.
		ChatCache.getInstance().setChats(null);
		AppConfig.getInstance().reset();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the only source left is what was kept from the earlier answer.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HomeActivity next = Screens.open(HomeActivity.class);
		assertEquals("[List Marge, Hello there, 1]", rows(next));
	}

	@Test
	public void chatOpensAndIsDeletedAndItsUserBlocked() throws Exception {
		HomeActivity home = SignUp.phone("5012000003", "Chat Homer");
		Mate marge = Mate.signUp("5012000103", "Chat Marge");
		Mate bart = Mate.signUp("5012000203", "Chat Bart");
		marge.say(Mate.call("chat/createChat/" + marge.id + "/" + myId()).getString("data"), "Hi");
		bart.say(Mate.call("chat/createChat/" + bart.id + "/" + myId()).getString("data"), "Yo");
		pull(home, () -> list(home).getCount() == 2);
		ListView list = list(home);

		// Row 0 is Bart's chat, because deleting row 0 below leaves only Chat Marge on the server.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Screens.settle();
		assertTrue(page(home) instanceof ChatFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutMessage).getVisibility());
		home.onBackPressed();
		Screens.settle();

		// popup long-presses row 0 and returns the menu it built; delete asks first, and the
		// positive button confirms.
		popup(home, 0).getMenu().performIdentifierAction(R.id.delete, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "The chat has been deleted.".equals(message()), 10000);
		// The server's list is checked as well as the screen, so the delete must reach the server.
		assertEquals("[Chat Marge]", chats());
		Screens.until(() -> list(home).getCount() == 1, 10000);

		// After the delete, row 0 is Marge's chat, so this blocks her.
		popup(home, 0).getMenu().performIdentifierAction(R.id.block, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "Chat Marge has been blocked.".equals(message()), 10000);
		// A plain text match on the settings JSON, which holds only if the blocked id is written
		// as a quoted string.
		assertTrue(Mate.call("user/loadUserSettings/" + myId()).toString().contains("\"blocked\":\"" + marge.id + "\""));
		// With the last chat's user blocked, the test waits for viewStartUp to become visible.
		Screens.until(() -> home.findViewById(R.id.viewStartUp).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void searchFindsAMateAndOpensANewChat() throws Exception {
		HomeActivity home = SignUp.phone("5012000004", "Find Homer");
		Mate.signUp("5012000104", "Find Marge");
		tap(home, R.id.btnPlus);
		((EditText) home.findViewById(R.id.editTextEnterName)).setText("Find Marge");
		home.findViewById(R.id.btnSearchNow).performClick();
		ListView results = (ListView) home.findViewById(R.id.listSearch);
		// The result list holds one row even with no match (see the last assertion of the next
		// test), so one match makes two rows, with the match at index 1.
		Screens.until(() -> results.getCount() == 2, 10000);
		View row = results.getAdapter().getView(1, null, results);
		assertEquals("Find Marge", text(row, R.id.txtName));

		// Tapping the row's chat button opens a chat page, and the server then lists the found
		// mate as the user's only chat.
		row.findViewById(R.id.btnChat).performClick();
		Screens.until(() -> page(home) instanceof ChatFragment, 10000);
		Screens.until(() -> chats().equals("[Find Marge]"), 10000);
	}

	@Test
	public void searchRefusesShortOwnAndUnknownNicknames() throws Exception {
		HomeActivity home = SignUp.phone("5012000005", "Rule Homer");
		tap(home, R.id.btnPlus);
		EditText nickname = (EditText) home.findViewById(R.id.editTextEnterName);
		// typed and toasts are parallel: one character is too short, the user's own nickname is
		// refused, and an unknown nickname finds no one.
		String[] typed = { "R", "Rule Homer", "Nobody Here" };
		String[] toasts = { "Please enter at least 2 characters to search for.", "Can't search to self", "No matching user was found." };
		for (int i = 0; i < typed.length; i++) {
			nickname.setText(typed[i]);
			home.findViewById(R.id.btnSearchNow).performClick();
			// Copied into a local so the lambda captures a fixed value for this round.
			String toast = toasts[i];
			Screens.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
		}
		// None of the refused searches added rows; only the list's single standing row remains.
		assertEquals(1, ((ListView) home.findViewById(R.id.listSearch)).getCount());
	}

	@Test
	public void ownLinkIsSharedAndALinkOpensAChatWithItsOwner() throws Exception {
		HomeActivity home = SignUp.phone("5012000006", "Link Homer");
		tap(home, R.id.btnPlus);
		// The link ends in the nickname with its space turned into an underscore.
		assertEquals("http://m.messenger.example/Link_Homer", text(home, R.id.txtLinkUniqueURL).trim());
		// Both the share button and the long press start a chooser with the same text; shared()
		// takes the next started activity, so each call reads the chooser that was just started.
		home.findViewById(R.id.btnShare).performClick();
		assertEquals("Chat with me on SpeakZ: http://m.messenger.example/Link_Homer", shared().trim());
		home.findViewById(R.id.txtLinkUniqueURL).performLongClick();
		assertEquals("Chat with me on SpeakZ: http://m.messenger.example/Link_Homer", shared().trim());

		Mate.signUp("5012000106", "Link Marge");
		// A VIEW intent carrying another user's link opens HomeActivity straight into a chat with
		// that link's owner.
		HomeActivity opened = Screens.open(HomeActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://m.messenger.example/Link_Marge"), RuntimeEnvironment.getApplication(), HomeActivity.class));
		Screens.until(() -> page(opened) instanceof ChatFragment, 10000);
		Screens.until(() -> chats().equals("[Link Marge]"), 10000);
	}

	/**
	 * Server paths take the signed-in user's id, which the test reads from PreferenceStore under
	 * userId.
	 */
	static String myId() {
		return PreferenceStore.getString("userId");
	}

	/**
	 * Action-bar buttons live in the action bar's custom view, not in the activity's layout, so
	 * findViewById on the activity would not find them.
	 */
	static void tap(HomeActivity home, int actionBarButton) {
		home.getActionBar().getCustomView().findViewById(actionBarButton).performClick();
		Screens.settle();
	}

	/**
	 * root is either a row View or the activity; any other type fails the HomeActivity cast.
	 */
	static String text(Object root, int id) {
		View view = root instanceof View ? ((View) root).findViewById(id) : ((HomeActivity) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The texts of the chat list's rows (name, date hidden, message, unread count). */
	static String rows(HomeActivity home) {
		ListView list = list(home);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView builds a new row for each index, so rows can be read
			// even when the list has not laid out its children.
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.txtName, R.id.txtMessage, R.id.txtUnreadCount })
				texts.add(text(row, id));
		}
		return texts.toString();
	}

	static Fragment page(HomeActivity home) {
		// The page shown is whichever fragment currently fills frameLayoutMain.
		return home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain);
	}

	static ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.chatIndexList);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		// String.valueOf turns a missing message into the text null, so comparisons inside until
		// never throw.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Pulls the chat list down (the swipe's refresh listener) and waits until the answer shows. */
	static void pull(HomeActivity home, java.util.function.BooleanSupplier shown) throws Exception {
		// Reads the private mListener, the same listener a swipe gesture calls; if the support
		// library renames it, this throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe_container))).onRefresh();
		// A fixed one-second pause comes before polling for the result.
		Screens.wait(java.time.Duration.ofSeconds(1));
		Screens.until(shown, 10000);
	}

	/** Long-presses a chat row; the menu it shows. */
	static PopupMenu popup(HomeActivity home, int row) throws Exception {
		ListView list = list(home);
		// Calls the list's long-click listener directly, passing a freshly built view for the row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
		// The fragment keeps the menu it built in chatPopupMenu; the current page must be a
		// ChatIndexFragment for this read to work.
		Field menu = ChatIndexFragment.class.getDeclaredField("chatPopupMenu");
		menu.setAccessible(true);
		return (PopupMenu) menu.get(page(home));
	}

	/** The text the app last handed to the share chooser. */
	static String shared() {
		// getNextStartedActivity removes the intent it returns, so each call sees a later start;
		// with none queued it returns null and the next line throws.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, and the text is that inner
		// intent's EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}

	/** The mates' nicknames of the server's chat list for the signed-in user, the recent chat first. */
	static String chats() {
		try {
			// Checked exceptions become an AssertionError so that chats() can be called inside the
			// lambdas passed to Screens.until.
			return nicknames(Mate.call("chat/loadchatList/" + myId()).getJSONObject("data"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String nicknames(JSONObject data) throws Exception {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// recent_chat is optional and listed first, while chatlist is required; for example, a
		// recent chat with Marge and an empty chatlist gives [Marge].
		if (data.has("recent_chat"))
			names.add(data.getJSONObject("recent_chat").getJSONObject("mate").getString("nickname"));
		for (int i = 0; i < data.getJSONArray("chatlist").length(); i++)
			names.add(data.getJSONArray("chatlist").getJSONObject(i).getJSONObject("mate").getString("nickname"));
		return names.toString();
	}
}
