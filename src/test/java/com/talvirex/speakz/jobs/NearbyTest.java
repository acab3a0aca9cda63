/*
 * Checks the nearby-people feature end to end against the server replacement. Other users are
 * created and placed through REST calls, and the phone's GPS fix is faked on Robolectric's
 * LocationManager. The app's user is then signed up so that home uploads the fix, and the nearby
 * page's search is driven through its radio buttons, distance bar and Search button. found() asks
 * the server directly whether one user's 5 km search sees another, which lets a test wait for the
 * location upload without looking at the UI. fix() must run before the screen that reads the
 * location is started, because the app reads only the last known GPS position.
 */
package com.talvirex.speakz.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.NearbyPeopleFragment;
import com.talvirex.speakz.activities.SplashScreenActivity;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.start.Screens;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby people: home sends the phone's location (user/updateLocation); the nearby page searches
 * user/getNearBy within the distance and gender chosen, lists who is found and starts a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Reference point shared by every user placed here and by the app's own fix. Offsets in
	 * degrees give the distances: 0.018 degrees of latitude is about 2.0 km, and 0.3 degrees is
	 * far beyond any searched distance.
	 */
	static final double LATITUDE = -34.6037, LONGITUDE = -58.3816;

	@Before
	public void setUp() throws Exception {
		// The server replacement must be running before any REST call or app start in the test.
		Screens.serve();
		// Without these runtime grants the app would treat the location as unavailable.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The phone's GPS has a fix at the given place. */
	static void fix(double latitude, double longitude) {
		// Robolectric's shadow of this system service holds the provider state that the app will
		// read.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The provider has to be enabled as well as hold a fix; a last known location on a
		// disabled provider is not enough.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Only the last known location is set, so the app sees this fix only when it next asks for
		// it.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Picks a gender and a distance in km, and taps Search. */
	static void search(NearbyPeopleFragment nearby, int gender, int km) {
		View view = nearby.getView();
		// The gender argument is the id of the radio button to click, for example
		// R.id.rdoBtnFemale.
		view.findViewById(gender).performClick();
		((SeekBar) view.findViewById(R.id.seekDistance)).setProgress(km);
		// The progress value set just above is read as kilometres when Search is tapped.
		view.findViewById(R.id.btnStartSearching).performClick();
		// Lets the search request and its callbacks run before the caller inspects the list.
		Screens.settle();
	}

	@Test
	public void peopleNearbyAreFoundAndAChatStarts() throws Exception {
		// This female user sits 0.018 degrees north of the reference point, about 2.0 km away, so
		// a 5 km female search must find her.
		int near = ServerUsers.signUp("54", "5015100001", "Maya", "female");
		ServerUsers.place(near, LATITUDE + 0.018, LONGITUDE);
		// This male user is only about 0.005 degrees of longitude away, well inside 5 km, and is
		// left out only by the female filter.
		ServerUsers.place(ServerUsers.signUp("54", "5015100002", "Tom", "male"), LATITUDE, LONGITUDE + 0.005);
		// This female user is 0.3 degrees north, about 33 km away, so she is outside the 5 km
		// search.
		ServerUsers.place(ServerUsers.signUp("54", "5015100003", "Rina", "female"), LATITUDE + 0.3, LONGITUDE);
		// The fix has to exist before sign-up, because home sends the location when it starts.
		fix(LATITUDE, LONGITUDE);
		HomeActivity home = SignUp.phone("5015100004", "Nearby One");

		// Home has sent the location: Maya finds the new user nearby.
		Screens.until(() -> found(near, "Nearby One"), 10000);

		// Open the nearby page from home's nearby button.
		NearbyPeopleFragment nearby = ContactsTest.page(home, R.id.imgBtnNearBy, NearbyPeopleFragment.class);
		search(nearby, R.id.rdoBtnFemale, 5);
		ListView list = (ListView) nearby.getView().findViewById(R.id.listNearByFriends);
		// A count of 2 is the search header plus a single person, which shows both the male user
		// and the distant female user were filtered out.
		Screens.until(() -> list.getAdapter().getCount() == 2, 10000);
		// Lets the adapter's rows lay out so that getChildAt returns real views.
		Screens.wait(Duration.ofSeconds(1));
		View row = list.getChildAt(1); // under the search header
		assertEquals("Maya", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// The row shows the distance with two decimals, about 2.0 km for the 0.018 degree offset,
		// and either a dot or a comma depending on the locale.
		assertTrue(((TextView) row.findViewById(R.id.txtGender)).getText().toString().matches("2[.,]0\\dkm, Female"));

		// Tapping Chat must open a ChatFragment named after the found user and create a chat on
		// the server, visible from the other user's chat list.
		row.findViewById(R.id.btnChat).performClick();
		Screens.wait(Duration.ofSeconds(1));
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("chatActivity") instanceof ChatFragment);
		assertTrue(Screens.texts(home.getActionBar().getCustomView()).contains("Maya"));
		JSONObject chats = Mate.call("chat/loadchatList/" + near).getJSONObject("data");
		assertEquals("Nearby One", chats.getJSONObject("recent_chat").getJSONObject("mate").getString("nickname"));
	}

	@Test
	public void homeSendsTheLocationOnEachStart() throws Exception {
		// The other user is placed before the app's user signs up, and the phone has no fix yet.
		int near = ServerUsers.signUp("54", "5015100006", "Lior", "male");
		ServerUsers.place(near, LATITUDE + 0.018, LONGITUDE);
		SignUp.phone("5015100007", "Nearby Three");
		// With no GPS fix at sign-up, the app's user has no location and does not show up in the
		// search.
		assertFalse(found(near, "Nearby Three"));

		// The phone gets a fix; the app starts again with the stored sign-in.
		fix(LATITUDE, LONGITUDE);
		// Clearing the in-memory config and opening the splash screen simulates a cold start that
		// keeps the stored sign-in.
		AppConfig.getInstance().reset();
		Screens.open(SplashScreenActivity.class);
		// Waits out the splash screen's delay before taking the next started activity, which
		// should be home.
		Screens.wait(Duration.ofSeconds(3));
		Screens.next();
		// Succeeds only if the new start uploaded the fix that was set after sign-up.
		Screens.until(() -> found(near, "Nearby Three"), 10000);
	}

	/** Whether the user's own nearby search (5 km, both genders) finds this nickname. */
	static boolean found(int userId, String nickname) {
		// Converts any REST or JSON failure into an AssertionError so it can be used inside
		// Screens.until lambdas, which cannot throw checked exceptions.
		try {
			// The search is made from the other user's stored position, 0.018 degrees north of the
			// reference point, within 5000 m and for both genders, the same query the other user's
			// own phone would send.
			JSONArray people = Mate.call("user/getNearBy/" + userId + "/" + (LATITUDE + 0.018) + "/" + LONGITUDE + "/5000/both")
					.getJSONObject("data").getJSONArray("chat_data");
			// Matches on the nickname only, so duplicates of the same nickname also count as
			// found.
			for (int i = 0; i < people.length(); i++)
				if (people.getJSONObject(i).getJSONObject("mate").getString("nickname").equals(nickname))
					return true;
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void searchWaitsForALocationAndSaysWhenNobodyIsNear() throws Exception {
		// No fix is set here, so the first search has no location to use.
		HomeActivity home = SignUp.phone("5015100005", "Nearby Two");
		NearbyPeopleFragment nearby = ContactsTest.page(home, R.id.imgBtnNearBy, NearbyPeopleFragment.class);

		// Without a location, the search does not run and shows the GPS error toast.
		search(nearby, R.id.rdoBtnBoth, 1);
		assertEquals(home.getString(R.string.str_gps_error), ShadowToast.getTextOfLatestToast());

		// The location comes: the next tap takes it, the one after searches and finds nobody within 1 km.
		fix(LATITUDE - 1, LONGITUDE - 1);
		// This tap only picks up the new fix, and the next tap performs the search.
		search(nearby, R.id.rdoBtnBoth, 1);
		search(nearby, R.id.rdoBtnBoth, 1);
		// The search returns no people within 1 km, and the page reports this with the literal
		// toast text.
		Screens.until(() -> "Friends not found!".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
