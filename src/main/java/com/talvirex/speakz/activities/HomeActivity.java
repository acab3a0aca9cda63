/*
 * Runs the main screen: it keeps the chat list as the root page of the main frame and stacks other
 * pages over it, and on a fresh start it sends the last known location and renews a Facebook
 * sign-in in the background. Root pages are shown through Navigator, which clears the back stack;
 * other pages go through replaceFragment, which adds to it; handleBack and onBackPressed pop it or
 * fall back to the chat list. Both server requests return to callBack, which ignores failures;
 * only the fblogin reply changes any state.
 */
package com.talvirex.speakz.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvirex.lib.cr.ContentRetriever;
import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;
import com.talvirex.speakz.BaseActivity;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.FlurryTracker;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ServerConfig;
import com.facebook.Request;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The main screen. The side menu (BaseActivity) holds com.talvirex.speakz.ProfileFragment; the
 * main frame holds the pages. The chat list is the root page ("tab"); the other pages are put over
 * it with replaceFragment and left with handleBack. The extras of the intent that opened this
 * screen (notifications: chatRoomId, notificationReq, responseidenitiy, NEWFRIEND; crash report:
 * error) are handed to the chat list, which opens what they name.
 */
public class HomeActivity extends BaseActivity implements ICallbackHandler, IProgressDialogManager {

	/**
	 * Tag of the chat list page; currentTab is compared with it to decide whether Back falls back
	 * to the chat list or leaves the screen.
	 */
	static final String CHAT_LIST_TAB = "chatIndesList";

	/** Tag of the root page of the main frame. */
	String currentTab;
	final Navigator navigator = new Navigator();

	/**
	 * Built once per activity and passed with each request, so both replies come back to callBack.
	 */
	IResponseParser updateLocationParser = new UpdateLocationParser(this);
	IResponseParser facebookLoginParser = new FacebookLoginParser(this);

	public HomeActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// The menu button opens the side menu until a page sets its own listener on it.
		if (getActionBar() != null && getActionBar().getCustomView() != null) {
			getActionBar().getCustomView().findViewById(R.id.btnMenu)
					.setOnClickListener(new SlidingMenuToggleListener(this));
		}

		// Only a fresh start hands the intent's extras, such as a notification's, to the chat
		// list; a recreated activity keeps its restored pages instead.
		if (savedInstanceState == null) {
			currentTab = CHAT_LIST_TAB;
			navigator.showFragment(currentTab, ChatIndexFragment.class, getIntent().getExtras());
			refreshFacebookLogin();
		} else {
			// The fragment manager restores the pages itself.
			currentTab = savedInstanceState.getString("currentTab");
		}
		// Runs on every creation, including after a configuration change, so the location is sent
		// again each time.
		sendLastKnownLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this a recreated activity would have a null currentTab, and Back on the chat
		// list would show the chat list again instead of closing.
		outState.putString("currentTab", currentTab);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryTracker.getInstance().startFlurrySession(this);
	}

	@Override
	protected void onStop() {
		FlurryTracker.getInstance().endFlurrySession(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// false while a screen is in front: the chat service then broadcasts to the pages instead
		// of posting notifications.
		((SpeakZ) SpeakZ.getAppContext()).setActive(false);
	}

	@Override
	protected void onPause() {
		((SpeakZ) SpeakZ.getAppContext()).setActive(true);
		super.onPause();
	}

	/**
	 * Puts the page of the given class into the container, over the current one (Back and
	 * handleBack return to it), and returns it.
	 */
	public Fragment replaceFragment(int containerId, String fragmentClassName, String tag, Bundle args) {
		// The keyboard is hidden first, since the page that held the focus is being replaced.
		hideKeyboard();
		// Fragment.instantiate creates the page by class name through its public no-argument
		// constructor, so every page class needs one.
		Fragment fragment = Fragment.instantiate(this, fragmentClassName, args);
		// Pages are often opened from request callbacks, which may arrive after the state is saved.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag)
				.addToBackStack(tag).commitAllowingStateLoss();
		return fragment;
	}

	/** Like replaceFragment without arguments, but a page with this tag already on screen is kept. */
	public Fragment showFragment(int containerId, String fragmentClassName, String tag) {
		Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
		// Visible means added, shown and attached to a window; a page that is on the back stack
		// but covered does not count, so a new copy is put on top.
		if (shown != null && shown.isVisible()) {
			return shown;
		}
		return replaceFragment(containerId, fragmentClassName, tag, null);
	}

	/**
	 * Leaves the current page: the page under it comes back; on a root page other than the chat
	 * list, the chat list does.
	 */
	public void handleBack() {
		hideKeyboard();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pops one page per call; popBackStack is asynchronous, so the page changes after this
		// returns.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else if (!CHAT_LIST_TAB.equals(currentTab)) {
			// With an empty stack on the chat list nothing happens here, whereas Back then closes
			// the screen.
			showChatList();
		}
	}

	/** The back arrow of the chat: the same as the Back key. */
	public void goBack() {
		hideKeyboard();
		// Goes through onBackPressed so that the chat-list fallback applies here too.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// On a root page other than the chat list (navigator), Back returns to the chat list
		// rather than closing the app.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& !CHAT_LIST_TAB.equals(currentTab)) {
			showChatList();
		} else {
			// With pages stacked the superclass pops the top one; on the chat list with none
			// stacked it finishes the screen.
			super.onBackPressed();
		}
	}

	/** Shows the chat list as the root page, dropping the pages opened over it. */
	public void showChatList() {
		// Set before the switch so that Back and handleBack treat the chat list as the root.
		currentTab = CHAT_LIST_TAB;
		navigator.showFragment(currentTab, ChatIndexFragment.class, null);
	}

	/** The server confirmed our revocation of an identification: back to the (reloaded) chat list. */
	public void onIdentificationRevoked() {
		showChatList();
	}

	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view == null) {
			// With no focused view the decor view's token is used, so the call still has a window
			// to act on.
			view = getWindow().getDecorView();
		}
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Takes the most accurate last known fix of the enabled providers, keeps it in AppConfig (the
	 * nearby search reads it) and sends it to the server in the background (UpdateLocationTask).
	 */
	private void sendLastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;
		try {
			// getProviders(true) lists only enabled providers, so a disabled provider's fix is
			// never considered.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Accuracy is an error radius in metres, so the smaller value wins: for 12 m from
				// gps and 40 m from network, the gps fix is kept.
				if (location != null
						&& (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
					bestLocation = location;
				}
			}
		} catch (SecurityException e) {
			// Without the location permission the user is simply not placed.
			Log.d("Location", "no permission: " + e.getMessage());
		}
		// With no fix at all, AppConfig keeps its previous location and nothing is sent.
		if (bestLocation != null) {
			AppConfig.getInstance().setLocation(bestLocation);
			// A Location[] so that the task's cast of its parameters holds.
			new UpdateLocationTask(this).execute((Object[]) new Location[] { bestLocation });
		}
	}

	/**
	 * GET user/updateLocation/userId/latitude/longitude. The id is the stored one: on a start with a
	 * stored sign-in AppConfig gets it only when the chat list opens, after this is sent.
	 */
	void updateLocation(double latitude, double longitude) {
		URLParameters params = new URLParameters();
		// The coordinates use Java's double-to-string form, e.g. 48.1 and 11.5 give
		// .../updateLocation/<userId>/48.1/11.5.
		params.setMainurl(ServerConfig.serverUrl + "user/updateLocation/"
				+ PreferenceStore.getString("userId") + "/" + latitude + "/" + longitude);
		Log.d("Request data", params.getMainurl());
		// This activity is passed for both interfaces it implements, so the result and any
		// progress come back here.
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.GET, this,
				updateLocationParser, this, null, FacebookAuth.getAuthHeaders(), null);
		new ContentRetriever().execute(task);
	}

	/**
	 * A user signed in with Facebook signs in again on each start: /me stores the current token
	 * (sent as fbAccessToken with every request) and names, and user/fblogin renews the account
	 * data in AppConfig.
	 */
	private void refreshFacebookLogin() {
		// Skipped for users not signed in, for SMS sign-ins and when no network is available.
		if (!PreferenceStore.getBoolean("IsLoggedIn") || PreferenceStore.getBoolean("IsLoggedInSMS")
				|| !new NetworkChecker(this).isNetworkAvailable()) {
			return;
		}
		Session session = Session.getActiveSession();
		if (session == null) {
			// Restores a session saved by an earlier run; null when none was saved.
			session = Session.openActiveSessionFromCache(this);
		}
		if (session == null || !session.isOpened()) {
			return;
		}
		// Runs asynchronously, and its reply goes to HomeUserCallback rather than to callBack.
		Request.newMeRequest(session, new HomeUserCallback(this)).executeAsync();

		AppConfig config = AppConfig.getInstance();
		// Stays empty when there is no registration id, which leaves the last path segment empty.
		String registrationId = "";
		try {
			if (config.getRegistrationId() != null) {
				// URL-encoded because the id becomes a path segment.
				registrationId = URLEncoder.encode(config.getRegistrationId(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same path as LoginActivity's: facebook id/platform/registration id.
		URLParameters params = new URLParameters();
		params.setMainurl(ServerConfig.serverUrl + "user/fblogin/" + PreferenceStore.getString("fbId")
				+ "/" + config.getPlatform() + "/" + registrationId);
		Log.d("FB Login URL", ServerConfig.serverUrl + "user/fblogin/");
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.GET, this,
				facebookLoginParser, this, null, FacebookAuth.getAuthHeaders(), null);
		new ContentRetriever().execute(task);
	}

	@Override
	public void updateProgress(TaskProgress... progress) {
	}

	@Override
	public void callBack(TaskResult result) {
		if (result == null || result.getStatusCode() != StatusCode.OK) {
			// Both requests are background refreshes: a failure leaves the stored data in use.
			return;
		}
		// Any other transaction name, such as the location update's, falls through without effect.
		if (result.getTxName().equalsIgnoreCase("fblogin/")) {
			Product root = ((ProductResult) result).getProduct();
			if (root != null && root.getUserId() != null) {
				AppConfig config = AppConfig.getInstance();
				// The id must be a decimal integer string; otherwise parseInt throws
				// NumberFormatException.
				config.setUserId(Integer.parseInt(root.getUserId()));
				config.setFacebookId(root.getFacebookId());
				config.setFirstName(root.getFirstName());
				config.setLastName(root.getLastName());
				config.setNickname(root.getNickname());
				config.setGender(root.getGender());
				config.setMuted(root.isMuted());
				config.setHidden(root.isHidden());
				config.setAvatarName(root.getAvatarName());
				config.setAccountType(root.getAccountType());
				config.setPhone(root.getPhone());
				// Stored so that the next start and updateLocation use the renewed id.
				PreferenceStore.setString("userId", "" + root.getUserId());
				PreferenceStore.setString("nickName", "" + root.getNickname());
			}
		}
	}

	/** Shows a page as the root of the main frame; the pages opened over the old root are dropped. */
	final class Navigator {
		void showFragment(String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
			hideKeyboard();
			FragmentManager fragmentManager = getSupportFragmentManager();
			// A null name with INCLUSIVE pops every back stack entry, so the new root has nothing
			// under it.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Fragment fragment = Fragment.instantiate(HomeActivity.this, fragmentClass.getName(), args);
			// Not added to the back stack: Back on a root page is handled by onBackPressed
			// instead.
			fragmentManager.beginTransaction().replace(R.id.frameLayoutMain, fragment, tag)
					.commitAllowingStateLoss();
		}
	}
}
