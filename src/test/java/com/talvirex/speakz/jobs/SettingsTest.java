/*
 * Tests the settings reached from the side menu for a user signed up by phone: hidden and mute
 * toggles, the behaviour with no network, the about and terms pages, deleting the account, adding
 * a phone number for a Facebook user, and linking Facebook to a phone user. Settings are checked
 * three ways: through the toggle's drawable, through PreferenceStore, and after a simulated cold
 * start that reloads them from the server. Facebook sign-in is driven through the SDK's own login
 * activity, by feeding its web view the redirect URL that carries the token. Started services such
 * as MuteService and NotifyService are run by hand, as Android would run them.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.facebook.Session;
import com.talvirex.server.ServerState;
import com.talvirex.server.SpeakZServer;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.CodeVerificationActivity;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.services.MuteService;
import com.talvirex.speakz.services.NotifyService;
import com.talvirex.speakz.start.Screens;
import com.talvirex.speakz.utils.ChatCache;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: settings (side menu, SettingsFragment and the screens they open) for a user signed up by phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The action bar's menu button: the side menu on the chat list, back on the other pages. */
	private static void menuButton(HomeActivity home) {
		// The same button opens the side menu on the chat list and acts as back on the other
		// pages, so what it does depends on the current page.
		home.getActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		Screens.settle();
	}

	/** Opens the side menu and taps a row of it. */
	private static HomeActivity menu(HomeActivity home, int row) {
		menuButton(home);
		// The side menu's rows are looked up in the activity, so the menu must have been opened
		// first.
		home.findViewById(row).performClick();
		Screens.settle();
		return home;
	}

	static HomeActivity openSettings(HomeActivity home) {
		return menu(home, R.id.btnSettingsMenu);
	}

	private static boolean selected(Activity home, int toggle) {
		ImageButton button = (ImageButton) home.findViewById(toggle);
		// A toggle counts as on only when its drawable came from R.drawable.ic_select.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_select;
	}

	/** Runs the MuteService the app started, as Android would. */
	private static void runMuteService() {
		Intent intent;
		// Skips every other started service until MuteService appears. If MuteService was never
		// started, the queue runs out and the loop throws a NullPointerException on the null
		// intent.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(MuteService.class.getName()));
		// Starting the service schedules the alarm that the mute test then reads.
		Robolectric.buildService(MuteService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void hiddenIsSentKeptAndShownAgain() throws Exception {
		HomeActivity home = openSettings(SignUp.phone("5016000001", "Quiet Owl"));
		assertFalse(selected(home, R.id.toggleHidden));
		home.findViewById(R.id.toggleHidden).performClick();
		Screens.settle();
		assertTrue(selected(home, R.id.toggleHidden));
		// Back to the chat list and in again: still on.
		menuButton(home);
		// Going back to the chat list and opening settings again must still show the toggle as on.
		assertTrue(selected(openSettings(home), R.id.toggleHidden));
		// A new start of the app reads the setting from the server (user/getUserDetails).
		AppConfig.getInstance().reset();
		Screens.open(SplashScreenActivity.class);
		// Waits out the splash screen's delay before taking the next started activity, which
		// should be home.
		Screens.wait(Duration.ofSeconds(3));
		HomeActivity again = openSettings((HomeActivity) Screens.next());
		assertTrue(selected(again, R.id.toggleHidden));
		// Turning on hidden must not turn on mute.
		assertFalse(selected(again, R.id.toggleMute));
	}

	@Test
	public void muteForEightHoursUntilTheAlarm() throws Exception {
		HomeActivity home = openSettings(SignUp.phone("5016000002", "Sleepy Cat"));
		home.findViewById(R.id.toggleMute).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		// 8 hours is preselected; notifications still show.
		choices.findViewById(R.id.btnOk).performClick();
		Screens.settle();
		assertTrue(selected(home, R.id.toggleMute));
		assertTrue(PreferenceStore.getBoolean("isMute"));
		assertFalse(PreferenceStore.getBoolean("hideNotification"));
		runMuteService();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The app's clock is Robolectric's.
		assertEquals(ShadowSystem.currentTimeMillis() + Duration.ofHours(8).toMillis(), alarm.triggerAtTime, 61000);
		// Kept by the server: shown again after a new start.
		AppConfig.getInstance().reset();
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		assertTrue(selected(openSettings((HomeActivity) Screens.next()), R.id.toggleMute));
		// The alarm goes off: NotifyService ends the mute.
		Robolectric.buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		assertFalse(PreferenceStore.getBoolean("isMute"));
	}

	@Test
	public void unmuteAndHiddenNotification() throws Exception {
		HomeActivity home = openSettings(SignUp.phone("5016000003", "Shy Fox"));
		home.findViewById(R.id.toggleMute).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		// Choosing one week stores muteFor as 2. Checking the box hides notifications.
		choices.findViewById(R.id.rdoBtnMuteFor1Week).performClick();
		choices.findViewById(R.id.chkBoxShowNotification).performClick();
		choices.findViewById(R.id.btnOk).performClick();
		Screens.settle();
		assertTrue(PreferenceStore.getBoolean("hideNotification"));
		assertEquals(2, PreferenceStore.getInt("muteFor"));
		// Tapped again: mute off at once, no dialog.
		home.findViewById(R.id.toggleMute).performClick();
		Screens.settle();
		assertFalse(selected(home, R.id.toggleMute));
		assertFalse(PreferenceStore.getBoolean("isMute"));
		assertFalse(PreferenceStore.getBoolean("hideNotification"));
	}

	@Test
	public void noNetworkChangesNothing() throws Exception {
		HomeActivity home = openSettings(SignUp.phone("5016000004", "Lost Signal"));
		ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check fail, so the toggle stays off
		// and a toast is shown.
		shadowOf(manager).setActiveNetworkInfo(null);
		home.findViewById(R.id.toggleHidden).performClick();
		Screens.settle();
		assertFalse(selected(home, R.id.toggleHidden));
		assertEquals(home.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndTermsPages() throws Exception {
		HomeActivity home = SignUp.phone("5016000005", "Page Reader");
		menu(home, R.id.btnAboutMenu);
		WebView page = (WebView) home.findViewById(R.id.webview);
		// The page URL is checked, and its content is then fetched over the network, which must
		// contain About and, for the terms page, Terms.
		assertEquals("http://m.chatapp.example/app/about.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("About"));
		menuButton(home);
		menu(home, R.id.btnTermsMenu);
		page = (WebView) home.findViewById(R.id.webview);
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("Terms"));
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole response, decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void logOutBackToLogin() throws Exception {
		HomeActivity home = SignUp.phone("5016000006", "Leaving Soon");
		Mate mate = Mate.signUp("5016000106", "Staying On");
		// The mate sends a message in a new chat, so the user has one chat to lose when the
		// account is deleted.
		mate.say(Mate.call("chat/createChat/" + mate.id + "/" + HomeTest.myId()).getString("data"), "Bye");
		HomeTest.pull(home, () -> HomeTest.list(home).getCount() == 1);
		String first = HomeTest.myId();
		// The delete-account row and its confirm dialog end the session and go to login.
		menu(home, R.id.btnDeleteAccountMenu);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.next() instanceof LoginActivity);
		assertTrue(home.isFinishing());
		assertFalse(PreferenceStore.getBoolean("IsLoggedIn"));
		// Nothing of the user is kept but the two login flags.
		assertEquals(Set.of("IsLoggedIn", "IsLoggedInSMS"), home.getSharedPreferences("SpeakZPref", 0).getAll().keySet());
		assertNull(ChatCache.getInstance().getChats());
		// The next start asks to log in again.
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		// Another person signs up on this install: an account of their own, with no chats.
		HomeActivity next = SignUp.verify(SignUp.toCode(Screens.next(), "5016000007", "Next Person"), SignUp.smsCode("5016000007"));
		assertNotEquals(first, HomeTest.myId());
		Screens.settle();
		assertEquals(0, HomeTest.list(next).getCount());
	}

	/** A new install; a new Facebook user signs in through the SDK's login dialog (as in FacebookTest). */
	private static HomeActivity facebook(String token, String firstName) throws Exception {
		Screens.serve();
		// Clearing the active session, the preferences, the config and the queued activities
		// simulates a fresh install before the Facebook login.
		Session.setActiveSession(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("SpeakZPref", 0).edit().clear().commit();
		AppConfig.getInstance().reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The server replacement learns this token and profile, so the app's Facebook calls
		// resolve to this user.
		SpeakZServer.facebookUser(token, firstName, "Bar", "female");
		// Granted so the Facebook SDK's login activity can run.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Screens.open(SplashScreenActivity.class);
		Screens.wait(Duration.ofSeconds(3));
		LoginActivity login = (LoginActivity) Screens.next();
		login.findViewById(R.id.btnFbLogin).performClick();
		facebookDialog(login, token);
		return (HomeActivity) Screens.next();
	}

	/** Facebook's login dialog, started for a result by the screen: the person signs in, it redirects with the token. */
	private static void facebookDialog(Activity from, String token) {
		// Takes the activity the login screen started for a result, which is the SDK's login
		// activity.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<com.facebook.LoginActivity> dialog = Robolectric.buildActivity(com.facebook.LoginActivity.class, asked.intent);
		// The SDK activity must see a calling activity, or it would not return its result.
		shadowOf(dialog.get()).setCallingActivity(from.getComponentName());
		Activity facebook = dialog.setup().get();
		Screens.settle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Simulates the sign-in redirect: the SDK's web view client receives the success URL
		// carrying the token and an expiry.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=" + token + "&expires_in=5183999");
		Screens.settle();
		// Passes the SDK activity's result code and data back to the screen that asked for it, as
		// Android would.
		shadowOf(from).receiveResult(asked.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
	}

	private static WebView find(View view) {
		// Searches depth first and returns the first WebView at or below the given view, or null.
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The contacts page of a user without a phone number asks for one (AddNumberFragment). */
	private static EditText addNumberPage(HomeActivity home) {
		// The + button leads to the contacts choice, and the phone contacts page asks a user
		// without a number to add one.
		home.getActionBar().getCustomView().findViewById(R.id.btnPlus).performClick();
		Screens.settle();
		home.findViewById(R.id.imgBtnPhoneContacts).performClick();
		Screens.settle();
		return (EditText) home.findViewById(R.id.fragment_add_no_edtMobileNumber);
	}

	@Test
	public void facebookUserAddsPhoneNumber() throws Exception {
		// The phone's contacts (AddNumberFragment sends them with the number).
		Robolectric.setupContentProvider(ContactsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		HomeActivity home = facebook("token-settings-noa", "Noa");
		addNumberPage(home).setText("5016000010");
		home.findViewById(R.id.fragment_add_no_submit_btn).performClick();
		CodeVerificationActivity code = (CodeVerificationActivity) Screens.next();
		((EditText) code.findViewById(R.id.edtVerificationCode)).setText(SignUp.smsCode("5016000010"));
		code.findViewById(R.id.btnStartSpeakz).performClick();
		// Waits up to 10 s for the code screen to finish after the verification.
		Screens.until(code::isFinishing, 10000);
		// The server stores the verified phone with the 54 country code in front of the number,
		// linked to the user's nickname.
		assertEquals(AppConfig.getInstance().getNickname(), ServerState.nicknameOfVerifiedPhone("545016000010"));
		assertEquals("5016000010", PreferenceStore.getString("pnone_number"));
		// Resuming home makes the contacts page rebuild, and it no longer asks for a number.
		Screens.resume(home);
		// The contacts page now lists the phone's contacts instead of asking for a number.
		assertNull(home.findViewById(R.id.fragment_add_no_submit_btn));
	}

	@Test
	public void addNumberRefusesShortOrTakenNumber() throws Exception {
		SignUp.phone("5016000011", "Number Owner");
		Robolectric.setupContentProvider(ContactsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		HomeActivity home = facebook("token-settings-gil", "Gil");
		EditText number = addNumberPage(home);
		// A nine-digit number is refused with a toast before any request, so no settle is needed.
		number.setText("501600001");
		home.findViewById(R.id.fragment_add_no_submit_btn).performClick();
		assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
		number.setText("5016000011");
		// A ten-digit number that is already verified for another account is refused by the
		// server, and the owner keeps it.
		home.findViewById(R.id.fragment_add_no_submit_btn).performClick();
		Screens.settle();
		assertEquals("This number belongs to another account", ShadowToast.getTextOfLatestToast());
		assertEquals("Number Owner", ServerState.nicknameOfVerifiedPhone("545016000011"));
	}

	@Test
	public void phoneUserConnectsFacebook() throws Exception {
		HomeActivity home = openSettings(SignUp.phone("5016000020", "Phone First"));
		String fbid = SpeakZServer.facebookUser("token-settings-lior", "Lior", "Ben", "male");
		Session.setActiveSession(null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// The Facebook button in settings starts the same SDK login, this time from home.
		home.findViewById(R.id.fragment_setting_2_btnFBLogin).performClick();
		facebookDialog(home, "token-settings-lior");
		// /me, then user/smsregister with the Facebook id links it to this phone user.
		Screens.until(() -> home.getString(R.string.str_connected_fb).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(home.findViewById(R.id.fragment_setting_2_btnFBLogin).isEnabled());
		// The fourth field of the server's Facebook user record becomes the phone user's nickname,
		// and the stored status becomes 1.
		assertEquals("Phone First", ServerState.facebookUser(fbid)[3]);
		assertEquals(1, PreferenceStore.getInt("status"));
		// Shown again on return: connected, so no button to connect.
		menuButton(home);
		// Once linked, the Facebook button is hidden when settings are opened again.
		assertEquals(View.GONE, openSettings(home).findViewById(R.id.fragment_setting_2_btnFBLogin).getVisibility());
	}
}
