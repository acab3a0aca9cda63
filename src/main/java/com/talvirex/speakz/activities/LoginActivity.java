/*
 * Runs the app's sign-in screen and sends the user on to HomeActivity once the server accepts
 * them. onCreate registers a finish broadcast receiver and starts GCM registration. If a Facebook
 * session is already open and the stored "IsLoggedIn" flag is set, it redirects at once; otherwise
 * it wires the Facebook login button. An opened session flows through onSessionStateChanged,
 * onFacebookToken and requestFacebookProfile, and server calls run through ContentRetriever with
 * this activity as callback handler. callBack dispatches on transaction name and status: a
 * successful "fblogin/" or "register/" copies the profile into the AppConfig singleton and
 * PreferenceStore, while an application error on "fblogin/" falls through to registerUser.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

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
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.CrashHandler;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

public class LoginActivity extends Activity implements ICallbackHandler, IProgressDialogManager {

	/**
	 * The application object; onResume calls setActive(false) on it and onPause calls
	 * setActive(true).
	 */
	SpeakZ speakz;

	LoginButton facebookLoginButton;
	String facebookUserId;
	String facebookName;
	String facebookFirstName;
	String facebookLastName;
	String facebookEmail;
	String gender;
	/**
	 * Assigned only in loginWithFacebook, so it is null until then; registerUser and
	 * filterFacebookFriends send whatever it holds at that moment.
	 */
	private List<NameValuePair> accessHeaders;

	/**
	 * Each parser is tied to one request: login, register and friend filtering.
	 */
	IResponseParser loginParser = new LoginResponseParser(this);
	IResponseParser registerParser = new RegisterResponseParser2(this);
	IResponseParser filterParser = new FilterFriendsParser(this);
	/**
	 * Counts register requests sent from registerUser; see the limit check there.
	 */
	private int registerAttempts = 0;

	/**
	 * Filled at the end of onCreate, which the redirect path skips, so generateNickname works only
	 * after the full onCreate has run.
	 */
	String[] nouns;
	String[] adjectives;
	com.google.android.gms.gcm.GoogleCloudMessaging gcmRegistrar;
	String registrationId;
	String friendsRequest;

	String pendingReferrer;

	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed as the process-wide default handler, so it covers every thread without its own
		// handler, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		setContentView(R.layout.activity_login);

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		finishReceiver = new FinishReceiver();
		// Registered here and unregistered in onDestroy; the same action string is checked again
		// in FinishReceiver.
		registerReceiver(finishReceiver, new IntentFilter("com.talvirex.speakz.activities.LoginActivity.ACTION_FINISH"));

		ImageButton fbLogin = (ImageButton) findViewById(R.id.btnFbLogin);
		Button smsLogin = (Button) findViewById(R.id.btnSmsLogin);

		speakz = (SpeakZ) SpeakZ.getAppContext();


		facebookLoginButton = (LoginButton) findViewById(R.id.buttonFBLogin);

		// Started before the redirect check, so GCM registration runs on both the redirect and the
		// login path.
		startGcmRegistration();

		smsLogin.setOnClickListener(new RegistrationOpenClickListener(this));

		// Both an open Facebook session and the stored "IsLoggedIn" flag are needed to skip the
		// login screen.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {

			if (PreferenceStore.getBoolean("IsLoggedIn")) {
				
				// The chat service is started only when the socket is down, so an existing
				// connection is reused.
				boolean isConnected =  ChatProtocol.getInstance().getConnection().isConnected();
				if(isConnected == false)
				{
					startService(new Intent(this.getApplicationContext(), ChatHandlerService.class));
					
				}
				startActivity(new Intent(this, HomeActivity.class));
				// finish() removes the login screen from the back stack, and the return skips all
				// setup below.
				finish();
				return;
			} else {
				// An open session without the stored flag is cleared, which forces a fresh
				// Facebook login.
				Session.getActiveSession().closeAndClearTokenInformation();
			}

		}
		fbLogin.setOnClickListener(new ForwardClickListener(this));

		// Read permissions are set before the button is used, so the login asks for friends and
		// email.
		facebookLoginButton.setReadPermissions(Arrays.asList("user_friends", "email"));

		facebookLoginButton.setSessionStatusCallback(new SessionStatusCallback(this));

		// Drops a session that exists but is not open; see checkFacebookSession.
		checkFacebookSession();

		// Not reached after the redirect above, which returns, so the socket it kept stays up.
		WebSocketConnection chatCon = ChatProtocol.getInstance().getConnection();
		if (chatCon.isConnected()) {
			chatCon.disconnect();
		}

		
		// The string arrays that feed generateNickname.
		nouns = getResources().getStringArray(R.array.nouns);

		Log.v("NickName", " Nouns length: " + nouns.length);
		adjectives = getResources().getStringArray(R.array.adjectivies);
		Log.v("NickName"," Adjectivies length: " + adjectives.length);

		
	}

	 /**
	  * Makes two independent random picks and returns "noun adjective" with one space. For
	  * example, with 5 nouns, nextInt(5) gives an index from 0 to 4. If either array is empty,
	  * nextInt(0) throws IllegalArgumentException.
	  */
	 final String generateNickname() {
		Random random = new Random();
		
		int number = random.nextInt(nouns.length);
		String noun = nouns[number];
		number = new Random().nextInt(adjectives.length);
		String adjective = adjectives[number];
		Log.v("NickName"," " + noun + " " + adjective);
		 return (noun + " " + adjective);
	 }
	   
	/**
	 * Leaves a null or open session as it is and sets a session that is not open to null, so the
	 * login button starts a new one.
	 */
	public void checkFacebookSession() {
		if (Session.getActiveSession() == null) {
			Log.e("facebook", "Logged on click  session is null");
		} else if (Session.getActiveSession().isOpened()) {
			Log.e("facebook", "Logged on click  In done ");

		} else {
			Log.e("facebook", "Logged on click  session is closed");
			Session.setActiveSession(null);
		}
	}

   /**
    * Only an opened state passes the token on; a closed state is just logged, and any other state
    * is ignored.
    */
   final void onSessionStateChanged(final Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.e("TAG", "Logged in...");
			final String fbToken = session.getAccessToken();
			Log.e("TAG", "FbAppId = " + session.getApplicationId());

			onFacebookToken(fbToken);

		} else if (state.isClosed()) {
			Log.e("TAG", "Logged out...");
		}
	}

	private void onFacebookToken(String fbToken) {
		if (fbToken != null) {
			Log.e("facebook", "Logged in successfully *** ");
			requestFacebookProfile();
		} else {
			Log.e("facebook", "token is null ");
		}
	}

	/**
	 * Dismissing before showing keeps a single HUD on screen; the me-request result goes to
	 * LoginProfileCallback.
	 */
	public void requestFacebookProfile() {
		if (Session.getActiveSession().isOpened()) {

			ProgressHud.dismissHud();
			ProgressHud.show(LoginActivity.this, "", "");

			Request.newMeRequest(Session.getActiveSession(), new LoginProfileCallback(LoginActivity.this)).executeAsync();
		}
	}

	
	
	/**
	 * URL is serverUrl + "user/fblogin/" + facebookId/platform/registrationId. A null registration
	 * id makes encode throw, which is caught, so the segment becomes the literal "null".
	 */
	final void loginWithFacebook(String facebookId) {
		// Same dismiss-then-show order as requestFacebookProfile, so back-to-back requests never
		// stack HUDs.
		ProgressHud.dismissHud();
		ProgressHud.show(LoginActivity.this, "", "");

		AppConfig config = AppConfig.getInstance();

		URLParameters params = new URLParameters();
		
		String escapedRegistrationId = null;
			
		try {						
			escapedRegistrationId = URLEncoder.encode(config.getRegistrationId(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Three segments joined by "/". For example, id "42", platform "p" and encoded id "r" give
		// "42/p/r".
		String path = facebookId + "/" + config.getPlatform() + "/" + escapedRegistrationId;

		params.setMainurl(ServerConfig.serverUrl + "user/fblogin/" + path);

		// Stored in the field so that later register and filter requests send the same headers.
		accessHeaders = FacebookAuth.getAuthHeaders();

		// the URL carries the Facebook id, so only its prefix is logged
		Log.d("FB Login URL", ServerConfig.serverUrl + "user/fblogin/");

		// A GET parsed by loginParser; the outcome arrives in callBack with the transaction name
		// "fblogin/".
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.GET, this, loginParser, LoginActivity.this, null, accessHeaders, null);
		new ContentRetriever().execute(task);
	}

	@Override
	protected void onResume() {
		speakz.setActive(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		speakz.setActive(true);
		System.out.println("Application is in background....** Loginact");
		super.onPause();

	}

	/**
	 * Progress updates from ContentRetriever are ignored.
	 */
	@Override
	public void updateProgress(TaskProgress... progress) {

	}

	/**
	 * Dispatches first on status, then on the transaction name, compared case-insensitively. The
	 * casts to ProductResult rely on the parser for that request returning one.
	 */
	@Override
	public void callBack(TaskResult result) {
		// Dismissed before any branching, so every result, including a null one, closes the HUD.
		ProgressHud.dismissHud();
		if (result != null) {

			if (result.getStatusCode() == StatusCode.OK) {

				// A successful friend-filter response needs no action here.
				if (result.getTxName().equalsIgnoreCase("filterfbfriends/")) {
					// nothing to do for the friend filter response
				} else if (result.getTxName().equalsIgnoreCase("fblogin/")) {

					Product root = ((ProductResult) result).getProduct();

					{
						Log.d("Login", "status: " + result.getCode());
					}
					if (root != null) {

						AppConfig config = AppConfig.getInstance();

						// Resets the details-loaded flag for the newly signed-in user.
						config.setDetailsLoaded(false);

						// parseInt throws NumberFormatException if the user id isn't numeric, and
						// nothing here catches it.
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

						// Concatenating with "" turns a null into the string "null" instead of
						// storing null.
						PreferenceStore.setString("userId", "" + root.getUserId());
						PreferenceStore.setString("nickName", "" + root.getNickname());

						// This flag is what lets the next onCreate skip the login screen.
						PreferenceStore.setBoolean("IsLoggedIn", true);
						PreferenceStore.setBoolean("IsLoggedInSMS", false);

						// Any open socket is closed before ChatHandlerService is started.
						WebSocketConnection conn = ChatProtocol.getInstance().getConnection();
						if (conn.isConnected()) {
							conn.disconnect();
						}
						startService(new Intent(this.getApplicationContext(), ChatHandlerService.class));

						startActivity(new Intent(this, HomeActivity.class));
						finish();
					}

				} else if (result.getTxName().equalsIgnoreCase("register/")) {

					WebSocketConnection conn = ChatProtocol.getInstance().getConnection();
					if (conn.isConnected()) {
						conn.disconnect();
					}

					Product root = ((ProductResult) result).getProduct();
					if (root != null) {

						AppConfig config = AppConfig.getInstance();

						config.setDetailsLoaded(false);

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

						PreferenceStore.setString("userId", "" + root.getUserId());
						PreferenceStore.setString("nickName", "" + root.getNickname());
					}

					PreferenceStore.setBoolean("IsLoggedIn", true);
					PreferenceStore.setBoolean("IsLoggedInSMS", false);

					startService(new Intent(this.getApplicationContext(), ChatHandlerService.class));

					startActivity(new Intent(this, HomeActivity.class));
					finish();
				}

			} else if (result.getStatusCode() == StatusCode.APP_ERROR) {
				
				// An application error on "fblogin/" marks the sign-up as non-SMS, sets
				// "first_time_login" and moves on to registration.
				if (result.getTxName().equalsIgnoreCase("fblogin/")) {
					AppConfig.getInstance().setSmsSignUp(false);
					PreferenceStore.setBoolean("first_time_login", true);
					registerUser();

				} else if (result.getTxName().equalsIgnoreCase("smsregister/")) {

					showAlertDialog(result.getStatusMessage());

				} else if (result.getTxName().equalsIgnoreCase("register/")) {

					showAlertDialog(result.getStatusMessage());
				}

			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {

				ProgressHud.dismissHud();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Shows a non-cancelable dialog whose only button is "Ok", after closing any HUD.
	 */
	protected void showAlertDialog(String msg) {

		ProgressHud.dismissHud();

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(getResources().getString(R.string.str_alert)).setMessage(msg).setCancelable(false)

		.setNegativeButton("Ok", new DismissDialogListener2(this));

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void registerUser() {
		// At most 3 register requests are sent (counts 0, 1 and 2 pass). The counter is never
		// reset while this activity lives.
		if (registerAttempts > 2) {
			ProgressHud.dismissHud();
			Toast.makeText(LoginActivity.this, "check internet connection", Toast.LENGTH_SHORT).show();
		} else {
		++registerAttempts;
		ProgressHud.dismissHud();
		ProgressHud.show(LoginActivity.this, "", "");

		AppConfig config = AppConfig.getInstance();

		// Built unencoded, then encoded below, so its slashes become %2F and the whole picture
		// address fits in one path segment.
		String escapedPictureUrl = "graph.facebook.com/" + config.getFacebookId() + "/picture";
		
		URLParameters params = new URLParameters();
		
		 String nickName = generateNickname();

		String escapedLastName = null;
		String escapedFirstName = null;
		String escapedEmail = null;
		String escapedRegistrationId = null;
		String escapedReferrer = "";

		try {
			escapedPictureUrl = URLEncoder.encode(escapedPictureUrl, "utf-8");
			
			nickName = URLEncoder.encode(nickName, "utf-8");
			
			
			escapedFirstName = URLEncoder.encode(config.getFirstName(), "utf-8");

			escapedLastName = URLEncoder.encode(config.getLastName(), "utf-8");

			// The email is read from PreferenceStore, not from AppConfig.
			escapedEmail = PreferenceStore.getString("email");
			escapedEmail = URLEncoder.encode(escapedEmail, "utf-8");
			
			escapedReferrer = PreferenceStore.getString("referrer");
			
            // Provide the default referrer if it is null or empty
            if (escapedReferrer == null || escapedReferrer.isEmpty()) {
                escapedReferrer = "default_referrer"; 
                escapedReferrer = URLEncoder.encode(escapedReferrer, "utf-8");
            }else {
               
                escapedReferrer = URLEncoder.encode(escapedReferrer, "utf-8");
            }
			
			// A null registration id becomes an empty segment here, unlike loginWithFacebook.
			if (config.getRegistrationId() != null) {
				escapedRegistrationId = URLEncoder.encode(config.getRegistrationId(), "utf-8");
				
			} else {
				escapedRegistrationId = "";
			}
		} catch (UnsupportedEncodingException e) 
		{
			ProgressHud.dismissHud();
			e.printStackTrace();
			// On an encoding failure the registration id segment becomes "null"; the values
			// already encoded stay as they are.
			escapedRegistrationId = null;
		}

		// The avatar number picks the icon file name put into the path.
		int iconIndex = config.getAvatarNumber();
		// An avatar number of 0 is mapped to 1. For example, 0 gives "usericon1.png" and 4 gives
		// "usericon4.png".
		if (iconIndex == 0) {
			iconIndex = 1;
		}

		// Eleven segments in a fixed order: id, first, last, picture, gender, nickname, icon file,
		// platform, registration id, email, referrer. Any reordering changes what the server
		// receives.
		String path = config.getFacebookId() + "/" +  escapedFirstName+ "/" + escapedLastName + "/" + escapedPictureUrl + "/" + config.getGender() + "/" + nickName + "/usericon" + iconIndex + ".png/" + config.getPlatform() + "/" + escapedRegistrationId + "/" + escapedEmail + "/" + escapedReferrer;

		params.setMainurl(ServerConfig.serverUrl + "user/register/" + path);

		Log.d("Reg. URL", params.getMainurl());

		// POSTed with registerParser, and pendingReferrer goes in the last TaskParams slot; the
		// response comes back to callBack as "register/".
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.POST, this, registerParser, LoginActivity.this, null, accessHeaders, pendingReferrer);
		new ContentRetriever().execute(task);
	}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the session first, so the isOpened check below sees the state
		// after login.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		Log.e("facebook", "onActivityResult requestCode = " + requestCode + " resultCode " + resultCode + " session : " + Session.getActiveSession());

		if (Session.getActiveSession().isOpened()) {
			// This path uses LoginUserCallback, while requestFacebookProfile uses
			// LoginProfileCallback.
			Request.newMeRequest(Session.getActiveSession(), new LoginUserCallback(LoginActivity.this)).executeAsync();

		}
	}

	private void startGcmRegistration() {
		new GcmRegistrationTask(this).execute(null, null, null);

	}

	/**
	 * Does nothing when there is no open session; otherwise the friend list goes to
	 * FriendsListCallback3.
	 */
	final void loadFacebookFriends() {

		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {

			Request.newMyFriendsRequest(Session.getActiveSession(), new FriendsListCallback3(LoginActivity.this)).executeAsync();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate, which always runs before this, including on the
		// redirect path.
		unregisterReceiver(finishReceiver);
	}

	/**
	 * The friend ids are sent as the request body, and the path carries the user id string.
	 */
	protected void filterFacebookFriends(String friendIds) {
		URLParameters params = new URLParameters();
		AppConfig config = AppConfig.getInstance();

		// The user id in the path comes from AppConfig, so it is set only after a login or
		// register response.
		params.setMainurl(ServerConfig.serverUrl + "user/filterfbfriends/" + config.getUserIdAsString());
		Log.d("Request data", params.getMainurl());

		TaskParams task = new TaskParams(params.getPara(), HttpMethod.POST, this, filterParser, LoginActivity.this, null, accessHeaders, friendIds);

		new ContentRetriever().execute(task);
	}

	private final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent filter already limits deliveries to this action; the check repeats it
			// before finishing the activity.
			if (intent.getAction().equals("com.talvirex.speakz.activities.LoginActivity.ACTION_FINISH")) {
				LoginActivity.this.finish();
			}
		}

	}

	
}
