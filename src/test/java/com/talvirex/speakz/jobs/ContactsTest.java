/*
 * Drives the contacts feature end to end under Robolectric. Each test puts numbers into PhoneBook,
 * a provider registered in place of the phone's contacts, then signs a user up and opens the
 * contacts tab through page. It then checks what the app shows, sends to the server and starts.
 * setUp must run before contact inserts anything, since it registers a fresh PhoneBook and clears
 * the cached phone book and contact mates so each test reads the book anew. Matching is by number:
 * an entry written with spaces, dashes, brackets or a 00 prefix must still find the account signed
 * up with country 54 and the bare digits.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.activities.ContactListFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.UserOptionsFragment;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts: the phone book's numbers go to user/filterContactList; those on SpeakZ are listed and a
 * chat starts from one; the others are invited by the share chooser, with the SMS app among its
 * targets.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The phone's contacts provider: rows of display name and number, put in with insert. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Held per instance, and setUp registers a new provider for each test, so rows start empty
		 * and list only what contact inserted in this test.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Keeps only the name and number, in the same column order that query declares, so
			// each array goes straight into the cursor as a row.
			rows.add(new Object[] { values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
			// Returns the table's URI as given, not one per row; contact ignores the value.
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and sort order are all ignored: every query returns
			// every row, in insertion order, under these two columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (Object[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type, and delete and update below change nothing and report zero rows; the
			// tests only insert and query.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.serve();
		// Registering under the contacts authority makes the resolver's inserts and queries on
		// Phone.CONTENT_URI reach this PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// A fresh install: no phone book read yet, no contacts found before.
		DateUtils.setContacts(null);
		ChatCache.getInstance().setContactMates(null);
	}

	/**
	 * Inserts through the application's resolver, the same path the app reads from, so it only
	 * works after setUp has registered PhoneBook.
	 */
	static void contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	/** Home's plus button, then a tab of the page it opens: that tab's page. */
	static <T extends Fragment> T page(HomeActivity home, int tab, Class<T> type) {
		// The plus button opens the options fragment; the one-second wait gives the click time to
		// show it before it is looked up by tag.
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Screens.wait(Duration.ofSeconds(1));
		UserOptionsFragment options = (UserOptionsFragment) home.getSupportFragmentManager()
				.findFragmentByTag("mUserOptionsActivity");
		options.getView().findViewById(tab).performClick();
		Screens.wait(Duration.ofSeconds(1));
		// Returns the first child page of the wanted type; if the tab opened none, the
		// AssertionError names the type that was asked for.
		for (Fragment page : options.getChildFragmentManager().getFragments())
			if (type.isInstance(page))
				return type.cast(page);
		throw new AssertionError("no page " + type);
	}

	@Test
	public void contactsOnSpeakZAreListedAndAChatStarts() throws Exception {
		// friend is Dana's server id, used at the end to read the chat list from her side.
		int friend = ServerUsers.signUp("54", "5015000001", "Dana", "female");
		// The test expects +54 501-500-0001 to match country 54 with 5015000001; Uri's number has
		// no account, so the list waits for exactly one row.
		contact("Dana Levi", "+54 501-500-0001");
		contact("Uri", "(501) 500-0009");
		HomeActivity home = SignUp.phone("5015000002", "Contacts One");

		ContactListFragment contacts = page(home, R.id.imgBtnPhoneContacts, ContactListFragment.class);
		ListView list = (ListView) contacts.getView().findViewById(R.id.searchedMateList);
		Screens.until(() -> list.getChildCount() == 1, 10000);
		View row = list.getChildAt(0);
		assertEquals("Dana", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// The account was signed up as female, and the row shows it capitalised.
		assertEquals("Female", ((TextView) row.findViewById(R.id.txtGender)).getText().toString());

		row.findViewById(R.id.btnChat).performClick();
		Screens.wait(Duration.ofSeconds(1));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatActivity") instanceof ChatFragment);
		assertTrue(Screens.texts(home.getActionBar().getCustomView()).contains("Dana"));
		// Read from Dana's side, the most recent chat's mate must be this test's user, so the chat
		// reached the server and not only the screen.
		JSONObject chats = Mate.call("chat/loadchatList/" + friend).getJSONObject("data");
		assertEquals("Contacts One", chats.getJSONObject("recent_chat").getJSONObject("mate").getString("nickname"));
	}

	/** Back to the contacts: the list shown before, then with a contact who joined since. */
	@Test
	public void contactsPageLeftAndOpenedAgain() throws Exception {
		ServerUsers.signUp("54", "5015000031", "Gali", "female");
		contact("Gali", "+54 501 500 0031");
		contact("Omer", "+54 501 500 0032");
		HomeActivity home = SignUp.phone("5015000033", "Contacts Four");
		ContactListFragment contacts = page(home, R.id.imgBtnPhoneContacts, ContactListFragment.class);
		ListView list = (ListView) contacts.getView().findViewById(R.id.searchedMateList);
		Screens.until(() -> list.getChildCount() == 1, 10000);
		UserOptionsFragment options = (UserOptionsFragment) home.getSupportFragmentManager().findFragmentByTag("mUserOptionsActivity");
		// Leaving the page must unregister the options fragment's receiver; the assertion looks it
		// up among the application's receivers for the KILL action.
		home.onBackPressed();
		Screens.settle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.talvirex.speakz.activities.UserOptionsActivity.KILL")).contains(options.killReceiver));
		// an answer that comes once the page is gone: no internet
		TaskResult lost = new TaskResult();
		lost.setStatusCode(StatusCode.NETWORK_ERR);
		// The fragment has left the screen, so the test passes only if this late network error is
		// handled without throwing.
		contacts.callBack(lost);

		// Omer joins after the first visit; reopening the tab must query again, so the adapter
		// holds Gali and Omer, 2 rows, instead of the one shown before.
		ServerUsers.signUp("54", "5015000032", "Omer", "male");
		ListView again = (ListView) page(home, R.id.imgBtnPhoneContacts, ContactListFragment.class).getView()
				.findViewById(R.id.searchedMateList);
		Screens.until(() -> again.getAdapter().getCount() == 2, 10000);
	}

	@Test
	public void randomChatPicksAContactOnSpeakZ() throws Exception {
		int friend = ServerUsers.signUp("54", "5015000004", "Ruth", "female");
		// Written with the 00 international prefix instead of +, this entry must still match
		// country 54 with 5015000004.
		contact("Ruth", "0054 501 500 0004");
		HomeActivity home = SignUp.phone("5015000005", "Contacts Three");

		ContactListFragment contacts = page(home, R.id.imgBtnPhoneContacts, ContactListFragment.class);
		ListView list = (ListView) contacts.getView().findViewById(R.id.searchedMateList);
		Screens.until(() -> list.getChildCount() == 1, 10000);
		// With a single contact listed, the random pick can only be Ruth, so her name in the
		// action bar is certain.
		contacts.getView().findViewById(R.id.btnRandomChat).performClick();
		Screens.wait(Duration.ofSeconds(1));
		assertTrue(Screens.texts(home.getActionBar().getCustomView()).contains("Ruth"));
		JSONObject chats = Mate.call("chat/loadchatList/" + friend).getJSONObject("data");
		assertEquals("Contacts Three", chats.getJSONObject("recent_chat").getJSONObject("mate").getString("nickname"));
	}

	@Test
	public void contactsNotOnSpeakZAreInvitedBySms() throws Exception {
		// One messaging activity answers ACTION_SEND of text/plain; the chooser's extra targets
		// are built from this resolution, so exactly one appears below.
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.android.mms";
		sms.activityInfo.name = "com.android.mms.ui.ComposeMessageActivity";
		sms.nonLocalizedLabel = "Messaging";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sms);
		contact("Noa", "+54 501 500 0019");
		// Noa has no SpeakZ account, so the page shows the no-friends layout and hides the list.
		HomeActivity home = SignUp.phone("5015000003", "Contacts Two");

		ContactListFragment contacts = page(home, R.id.imgBtnPhoneContacts, ContactListFragment.class);
		Screens.settle();
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.layoutNofbFriends).getVisibility());
		assertEquals(View.GONE, contacts.getView().findViewById(R.id.layoutList).getVisibility());
		// Drops activities started during sign-up and navigation, so the next started activity
		// read below is the one the invite button starts.
		shadowOf(home).clearNextStartedActivities();
		contacts.getView().findViewById(R.id.btnInviteFriends).performClick();

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's main intent is the e-mail one; the SMS app comes only as a labelled
		// initial intent pinned to its package.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, targets.length);
		LabeledIntent text = (LabeledIntent) targets[0];
		assertEquals("com.android.mms", text.getComponent().getPackageName());
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals(home.getString(R.string.str_invitation_app_text), text.getStringExtra(Intent.EXTRA_TEXT));

		// With no contact on SpeakZ, random chat has no one to pick and shows a toast instead of
		// opening a chat.
		contacts.getView().findViewById(R.id.btnRandomChat).performClick();
		assertEquals("No friend on SpeakZ", ShadowToast.getTextOfLatestToast());
	}
}
