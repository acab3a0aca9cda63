/*
 * Runs Facebook sign-in, the Facebook friends page and Facebook linking under Robolectric against
 * a local server replacement, with the Facebook SDK's own login activity run in-process.
 * tapFacebookLogin goes from the splash screen to the login screen and taps the Facebook button.
 * facebookPage then builds the SDK activity that the tap asked for and makes its web view follow a
 * fbconnect redirect. It feeds the result back to the caller, and signIn waits for the home screen
 * that follows. newInstall wipes the Facebook session, preferences and caches before and after
 * every test; tests also call it mid-way to act as a fresh install while the server keeps the
 * users it already registered.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.talvirex.server.ServerState;
import com.talvirex.server.SpeakZServer;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.activities.FriendsFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.activities.PickFriendsActivity;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.ProgressHud;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 10: sign in with Facebook and Facebook friends, from the launcher against the server
 * replacement. The person's part on Facebook's sign-in page is its redirect to fbconnect://success
 * (or fbconnect://cancel), handed to the Facebook SDK's own login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void newInstall() throws Exception {
		Screens.serve();
		// A new install: no Facebook session, account data or caches kept from an earlier run.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		// Closing with closeAndClearTokenInformation and then setting null leaves no active
		// session, so each sign-in goes through the SDK's login again.
		Session.setActiveSession(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("SpeakZPref", 0).edit().clear().commit();
		AppConfig.getInstance().reset();
		ChatCache.getInstance().setFbFriendIds(new ArrayList<String>());
		ChatCache.getInstance().clearFbFriends();
	}

	@After
	public void end() throws Exception {
		// Answers still on their way reach this test's screens, not the next test's fresh state;
		// then the app ends, and no Facebook session is left to the tests that follow.
		for (int i = 0; i < 5; i++)
			Screens.settle();
		Screens.closeAll();
		newInstall();
	}

	/** The launcher's login screen: tap "Log in with Facebook" and finish Facebook's dialog with the redirect. */
	private static LoginActivity tapFacebookLogin(String redirect) {
		// Waits three seconds on the splash screen, then takes the next started activity as the
		// login screen; the cast fails if anything else was started.
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		LoginActivity login = (LoginActivity) Screens.next();
		login.findViewById(R.id.btnFbLogin).performClick();
		facebookPage(login, redirect);
		return login;
	}

	/**
	 * The Facebook SDK's login dialog that the caller started: its web page ends with the redirect
	 * (what Facebook's page does once the person signs in, or cancels), and its result goes back.
	 */
	private static void facebookPage(Activity caller, String redirect) {
		// Installed apps hold the normal permissions their manifest asks for (INTERNET).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		// The tap must have made a start-for-result; without one, asked is null and the next line
		// throws.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		// The same start may also be queued on the application; if it is at the head it is popped,
		// so signIn's wait for a started activity sees home and not this SDK intent.
		if (asked.intent.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()))
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<com.facebook.LoginActivity> dialog = Robolectric.buildActivity(com.facebook.LoginActivity.class, asked.intent);
		// Built here directly rather than launched, the SDK activity is given the caller it would
		// have had after startActivityForResult.
		shadowOf(dialog.get()).setCallingActivity(caller.getComponentName());
		Activity facebook = dialog.setup().get();
		Screens.settle();
		Dialog page = ShadowDialog.getLatestDialog();
		// The web login page sits in the latest dialog; find walks its decor view for the WebView.
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// Passing the redirect to the web view's client acts as if the page had navigated there,
		// which is where the SDK reads the token or the cancel.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		Screens.settle();
		// Hands the SDK activity's result code and data back to the caller as an activity result,
		// completing the round trip that startActivityForResult would make.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
	}

	private static HomeActivity signIn(String token) {
		// expires_in is in seconds: 5183999 is one second short of 60 days (60 × 86400 = 5184000).
		tapFacebookLogin("fbconnect://success#access_token=" + token + "&expires_in=5183999");
		// Sign-in goes through server calls, so up to 30 seconds are allowed for the next started
		// activity, expected to be home, to appear.
		Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
		return (HomeActivity) Screens.next();
	}

	/** From the chat list: + (find people), then the Facebook page, once its list is loaded. */
	private static FriendsFragment facebookFriends(HomeActivity home) {
		FriendsFragment friends = facebookFriendsPage(home);
		ListView list = (ListView) friends.getView().findViewById(R.id.searchedMateList);
		// Waits for an adapter on the list as the sign that the friends have loaded, so callers
		// can read rows right away.
		Screens.until(() -> list.getAdapter() != null, 10000);
		return friends;
	}

	/** From the chat list: + (find people), then the Facebook page. */
	private static FriendsFragment facebookFriendsPage(HomeActivity home) {
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Screens.settle();
		Fragment options = home.getSupportFragmentManager().findFragmentByTag("mUserOptionsActivity");
		options.getView().findViewById(R.id.imgBtnFacebook).performClick();
		Screens.settle();
		// If several FriendsFragment children exist, the last one wins; null comes back when the
		// tab shows none, and callers then fail on getView.
		FriendsFragment friends = null;
		for (Fragment page : options.getChildFragmentManager().getFragments())
			if (page instanceof FriendsFragment)
				friends = (FriendsFragment) page;
		return friends;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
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

	/** Job 1: a new Facebook user signs in: /me, user/fblogin fails, user/register, home. */
	@Test
	public void signInWithFacebook() throws Exception {
		String fbid = SpeakZServer.facebookUser("token-dana", "Dana", "Levi", "female");
		HomeActivity home = signIn("token-dana");
		Screens.settle();
		Screens.show(home, "facebook-home");
		String[] user = ServerState.facebookUser(fbid);
		// The server record holds the id at index 0, the stored names at 1 and 2, and the nickname
		// at 3; the home screen's sliding menu must show that nickname.
		assertEquals("FACEBOOK Dana", user[1] + " " + user[2]);
		assertEquals("token-dana", PreferenceStore.getString("fbToken"));
		assertEquals(user[0], PreferenceStore.getString("userId"));
		assertEquals(user[3], ((TextView) home.getSlidingMenu().findViewById(R.id.txtNickName)).getText().toString());
		// Signed in with Facebook: the settings offer no Facebook to connect.
		assertEquals(View.GONE, SettingsTest.openSettings(home).findViewById(R.id.fragment_setting_2_btnFBLogin).getVisibility());
	}

	/** A known Facebook user: user/fblogin answers and home opens, with no new registration. */
	@Test
	public void knownFacebookUserSignsInAgain() throws Exception {
		String fbid = SpeakZServer.facebookUser("token-omer", "Omer", "Katz", "male");
		signIn("token-omer");
		String[] registered = ServerState.facebookUser(fbid);
		// A fresh install while the server keeps Omer's record, so the second signIn takes the
		// known-user path.
		newInstall();
		signIn("token-omer");
		// An identical record shows the second sign-in registered nothing new.
		assertArrayEquals(registered, ServerState.facebookUser(fbid));
		assertEquals(registered[0], PreferenceStore.getString("userId"));
		assertFalse(PreferenceStore.getBoolean("first_time_login"));
	}

	/** Signed in, with the chat connected, the login screen opens home and leaves the chat connected. */
	@Test
	public void signedInUserOnTheLoginScreenKeepsTheChat() throws Exception {
		SpeakZServer.facebookUser("token-yael", "Yael", "Sade", "female");
		Peer.connect(signIn("token-yael"));
		// Opening the login screen while signed in must start home straight away.
		Screens.open(LoginActivity.class);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ChatProtocol.getInstance().getConnection().isConnected());
		Peer.leave();
	}

	/** The person cancels on Facebook's page: the session is closed, nothing goes to SpeakZ. */
	@Test
	public void cancelledFacebookSignIn() throws Exception {
		LoginActivity login = tapFacebookLogin("fbconnect://cancel");
		Screens.settle();
		// After a cancel the session stays unopened, no screen is started and the login screen
		// stays open.
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals("", PreferenceStore.getString("fbToken"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** Job 2: Facebook friends on SpeakZ are listed (user/filterfbfriends); chat with one; invite. */
	@Test
	public void facebookFriendsOnSpeakZ() throws Exception {
		String friend = SpeakZServer.facebookUser("token-noa", "Noa", "Bar", "female");
		signIn("token-noa");
		// Noa registers from her own install first; after newInstall, Avi signs in with Noa
		// already on SpeakZ.
		String nickname = ServerState.facebookUser(friend)[3];
		newInstall();
		String me = SpeakZServer.facebookUser("token-avi", "Avi", "Mor", "male");
		HomeActivity home = signIn("token-avi");
		ListView list = (ListView) facebookFriends(home).getView().findViewById(R.id.searchedMateList);
		Screens.show(home, "facebook-friends");
		View row = null;
		// getView with a null convertView builds every row, not only those laid out on screen; the
		// last row showing Noa's nickname is kept.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View shown = list.getAdapter().getView(i, null, list);
			if (Screens.texts(shown).contains(nickname))
				row = shown;
		}
		assertNotNull(row);
		// invite others: the header's invite button shares the app's invitation
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
		assertEquals(home.getString(R.string.app_name),
				((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		row.findViewById(R.id.btnChat).performClick();
		// Waits until the server holds a chat between the two users before checking the chat
		// screen.
		Screens.until(() -> ServerState.chat(me, friend), 10000);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatActivity") instanceof ChatFragment);
		// back on the chat list, the chat with a Facebook friend carries the Facebook mark
		home.onBackPressed();
		ListView chats = (ListView) home.findViewById(R.id.chatIndexList);
		Screens.until(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0, 10000);
		// Row 0 is built fresh from the adapter and must be the chat just made with Noa.
		View chat = chats.getAdapter().getView(0, null, chats);
		Screens.show(home, "facebook-chats");
		assertTrue(Screens.texts(chat).contains(nickname));
		assertEquals(R.drawable.ic_acc_facebook,
				shadowOf(((ImageView) chat.findViewById(R.id.imgMateType)).getDrawable()).getCreatedFromResId());
	}

	/** Facebook no longer takes the session's token: the friends page ends its loading with no friends. */
	@Test
	public void facebookFriendsWhenFacebookRefusesTheToken() throws Exception {
		SpeakZServer.facebookUser("token-ada", "Ada", "Lev", "female");
		HomeActivity home = signIn("token-ada");
		Screens.settle();
		// the session's token is one Facebook's Graph API refuses; the friends fetched at sign-in
		// are not kept, as after the find-people page was left
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("", null, null, null, null), null);
		ChatCache.getInstance().clearFbFriends();
		View friends = facebookFriendsPage(home).getView().findViewById(R.id.layoutNofbFriends);
		Screens.until(() -> friends.getVisibility() == View.VISIBLE, 10000);
		// The hud must be hidden once the no-friends layout shows, so the failed fetch ended its
		// loading.
		assertFalse(ProgressHud.isHudShowing());
	}

	/** PickFriendsActivity: Facebook's friend picker lists the friends; the ones picked are kept. */
	@Test
	public void pickFacebookFriends() throws Exception {
		String friend = SpeakZServer.facebookUser("token-tal", "Tal", "Ron", "male");
		SpeakZServer.facebookUser("token-gil", "Gil", "Ash", "male");
		// Opens Gil's Facebook session directly, with no SpeakZ sign-in; the picker lists friends
		// through this session.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("token-gil", null, null, null, null), null);
		PickFriendsActivity picker = Screens.open(PickFriendsActivity.class);
		ListView list = (ListView) picker.findViewById(com.facebook.android.R.id.com_facebook_picker_list_view);
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		Screens.show(picker, "facebook-pick-friends");
		// Clicks every row showing Tal Ron, marking him picked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View shown = list.getAdapter().getView(i, null, list);
			if (Screens.texts(shown).contains("Tal Ron"))
				list.performItemClick(shown, i, list.getAdapter().getItemId(i));
		}
		picker.findViewById(com.facebook.android.R.id.com_facebook_picker_done_button).performClick();
		// The done button leaves the picked GraphUsers on the application object, exactly one
		// here, and finishes the picker.
		List<GraphUser> picked = ((SpeakZ) RuntimeEnvironment.getApplication()).getFriends();
		assertEquals(1, picked.size());
		assertEquals(friend, picked.get(0).getId());
		assertTrue(picker.isFinishing());
	}

	/** Random chat on the Facebook page: a chat with a friend, created when they had none. */
	@Test
	public void randomChatWithAFacebookFriend() throws Exception {
		SpeakZServer.facebookUser("token-eli", "Eli", "Gat", "male");
		// Eli signs in from his own install first so Ruth, after newInstall, has a friend on
		// SpeakZ; the random chat must then give Ruth exactly one chat.
		signIn("token-eli");
		newInstall();
		String me = SpeakZServer.facebookUser("token-ruth", "Ruth", "Dor", "female");
		HomeActivity home = signIn("token-ruth");
		facebookFriends(home).getView().findViewById(R.id.btnRandomChat).performClick();
		Screens.until(() -> ServerState.chats(me) == 1, 10000);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatActivity") instanceof ChatFragment);
	}

	/** A Facebook session left open without a SpeakZ sign-in is closed: the person signs in again. */
	@Test
	public void openSessionWithoutSignInIsClosed() throws Exception {
		// A session opened before any SpeakZ sign-in; after the splash screen it must be gone,
		// with only the login screen left.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("token-ira", null, null, null, null), null);
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		LoginActivity login = (LoginActivity) Screens.next();
		assertNull(Session.getActiveSession());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** A phone user links Facebook in the settings: the SDK's login, /me (FacebookUserCallback), user/smsregister. */
	@Test
	public void linkFacebookInSettings() throws Exception {
		String fbid = SpeakZServer.facebookUser("token-lia", "Lia", "Tal", "female");
		// A phone account's home screen with the settings open, where the Facebook button is still
		// offered.
		HomeActivity home = SettingsTest.openSettings(SignUp.phone("5010100001", "Lia Phone"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_setting_2_btnFBLogin).getVisibility());
		home.findViewById(R.id.fragment_setting_2_btnFBLogin).performClick();
		// Home is the caller here, so the SDK's result goes back to the settings.
		facebookPage(home, "fbconnect://success#access_token=token-lia&expires_in=5183999");
		Screens.until(() -> home.getString(R.string.str_connected_fb).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The Facebook record carries the phone account's nickname, so linking attached Facebook
		// to the existing account rather than registering a new one.
		assertEquals("Lia Phone", ServerState.facebookUser(fbid)[3]);
	}
}
