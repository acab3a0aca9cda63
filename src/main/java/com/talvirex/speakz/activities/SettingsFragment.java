/*
 * Runs the settings screen inside HomeActivity: the mute and hidden toggles, a route to profile
 * update, and a Facebook login driven from a plain button. Toggle taps change AppConfig's flags
 * and icons, and updateSetting sends a GET to user/changeSetting. sendSmsRegisterRequest sends
 * user/smsregister with profile fields taken from AppConfig and PreferenceStore. Both requests run
 * through ContentRetriever with this fragment as handler, and callBack closes the progress HUD and
 * stores the code of a register/ reply as the status preference. A broadcast receiver is active
 * between onResume and onPause, and helper methods build the identification dialogs and send
 * identify replies over the chat websocket.
 */
package com.talvirex.speakz.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.MuteService;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for its header and setting buttons, and ICallbackHandler plus
 * IProgressDialogManager so it can hand itself to TaskParams for its own requests.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
		ICallbackHandler, IProgressDialogManager {
	/**
	 * Set from getActivity() in onCreateView; every later method uses it, so they rely on
	 * onCreateView having run first.
	 */
	HomeActivity activity;
	ImageButton muteButton;
	ImageButton hiddenButton;
	/**
	 * The AppConfig singleton, read in initViews; onClick's toggles read and change its muted and
	 * hidden flags.
	 */
	AppConfig user;
	/**
	 * Path segment that updateSetting places after the user id, next to hiddenSetting.
	 */
	String muteSetting = "muted";
	String hiddenSetting = "hidden";
	NetworkChecker networkChecker;

	TextView disableNicknameText;
	TextView muteText;

	/**
	 * Facebook auth headers fetched in onCreateView and sent with both requests built in this
	 * class.
	 */
	private List<NameValuePair> requestHeaders;
	private Button fbLoginButton;
	private Button enterNumberButton;

	/**
	 * When true, a successful register/ reply disables and dims the Facebook button; this class
	 * only reads it, in callBack.
	 */
	protected boolean registered = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings2, null);
		activity = (HomeActivity) getActivity();
		ActionBar actionBar = activity.getActionBar();
		// The header widgets live in the action bar's custom view, not in this fragment's layout,
		// so they are looked up from v.
		View v = actionBar.getCustomView();
		requestHeaders = FacebookAuth.getAuthHeaders();
		Typeface headerTypeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/OpenSansHebrewRegular.ttf");
		TextView headerText = (TextView) v.findViewById(R.id.txtHeaderText);
		headerText.setTypeface(headerTypeface);
		TextView statusText = (TextView) v.findViewById(R.id.txtUserStatus);
		statusText.setVisibility(View.GONE);
		// 2: no touch mode above the content
		activity.getSlidingMenu().setTouchModeAbove(2);
		ImageButton plusButton = (ImageButton) v.findViewById(R.id.btnPlus);
		plusButton.setVisibility(View.INVISIBLE);
		CircleImageView profileImage = (CircleImageView) v
				.findViewById(R.id.imgProfilePic);
		profileImage.setVisibility(View.GONE);
		ImageButton menuButton = (ImageButton) v.findViewById(R.id.btnMenu);
		// The menu button becomes a back arrow; its clicks reach onClick, which calls handleBack.
		menuButton.setImageResource(R.drawable.ic_back);
		menuButton.setOnClickListener(this);
		TextView txt = (TextView) v.findViewById(R.id.txtHeaderText);
		txt.setText(getResources().getString(R.string.str_settings_menu));
		disableNicknameText = (TextView) view
				.findViewById(R.id.txtDisableNickname);
		muteText = (TextView) view
				.findViewById(R.id.txtMute);
		Typeface labelTypeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/OpenSansHebrewRegular.ttf");
		disableNicknameText.setTypeface(labelTypeface);
		muteText.setTypeface(labelTypeface);
		// Checked by the toggle and Facebook handlers before any request; without a network they
		// show a toast instead.
		networkChecker = new NetworkChecker(activity);
		initViews(view);
		// ProgressDismissTask2 is posted once, to run 60000 ms (60 seconds) later on this thread's
		// looper.
		new Handler ().postDelayed(new ProgressDismissTask2(this), 60000);
		return view;
	}
	
	@Override
	public void onResume() {
		// Registered here and removed in onPause, so the receiver listens only while the fragment
		// is resumed; unregistering a receiver that was never registered throws
		// IllegalArgumentException, so the two calls must stay paired.
		registerMessageReceiver();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		activity.unregisterReceiver(messageReceiver);
		super.onPause();
	}

	private void initViews(View view) {
		muteButton = (ImageButton) view.findViewById(R.id.toggleMute);
		muteButton.setOnClickListener(this);
		hiddenButton = (ImageButton) view.findViewById(R.id.toggleHidden);
		hiddenButton.setOnClickListener(this);

		// This plain button is the visible Facebook entry; onClick configures and clicks the
		// LoginButton found below.
		fbLoginButton = (Button) view.findViewById(R.id.fragment_setting_2_btnFBLogin);
		fbLoginButton.setOnClickListener(this);

		int login_status = PreferenceStore.getInt("status");
		
		facebookLoginButton = (LoginButton) view.findViewById(R.id.buttonFBLogin);
		// setFragment makes the Facebook login deliver its result to this fragment's
		// onActivityResult.
		facebookLoginButton.setFragment(this);
		enterNumberButton = (Button) view.findViewById(R.id.btnEnterNumber);
		enterNumberButton.setVisibility(View.GONE);
		updateProfileButton = (Button) view.findViewById(R.id.btnUpdateProfile);
		updateProfileButton.setOnClickListener(this);
		user = AppConfig.getInstance();
		// Any account type other than FACEBOOK, compared ignoring case, shows the Facebook login
		// button.
		if (user != null && user.getAccountType() != null
				&& !user.getAccountType().equalsIgnoreCase("FACEBOOK")) {
			enterNumberButton.setVisibility(View.GONE);
			fbLoginButton.setVisibility(View.VISIBLE);
		}
		// When status is 1 and both the fbId and phone number strings are non-empty, both buttons
		// are hidden, overriding the account-type block above.
		int status = PreferenceStore.getInt("status");
		String fbId = PreferenceStore.getString("fbId");
		String phoneNumber = PreferenceStore.getString("pnone_number");
		if(status == 1) {
			if(fbId != null && !fbId.isEmpty()) {
				if(phoneNumber != null && !phoneNumber.isEmpty()) {
					fbLoginButton.setVisibility(View.GONE);
					enterNumberButton.setVisibility(View.GONE);
				}
			}
		}
		// The mute icon follows isMuted, and the hidden icon follows isHidden.
		if (user != null) {
			if (user.isMuted()) {
				muteButton.setImageResource(R.drawable.ic_select);
			} else {
				muteButton.setImageResource(R.drawable.ic_unselect);
			}

			if (user.isHidden()) {
				hiddenButton.setImageResource(R.drawable.ic_select);
			} else {
				hiddenButton.setImageResource(R.drawable.ic_unselect);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("FB", "onActivityResult");
		// Forwards the result to the active Facebook session, so that a login started by the
		// LoginButton can finish and report its new state.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	/**
	 * Only an opened state moves on, passing the access token to handleAccessToken; a closed state
	 * is only logged, and other states do nothing.
	 */
	void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			Log.e("TAG", "Logged in...");
			String token = session.getAccessToken();
			Log.e("TAG", "FbAppId = " + session.getApplicationId());
			handleAccessToken(token);

		} else if (state.isClosed()) {
			Log.e("TAG", "Logged out...");

		}
	}

	/**
	 * A non-null token starts fetchFacebookProfile; a null token is only logged.
	 */
	private void handleAccessToken(String token) {
		if (token != null) {
			Log.e("facebook", "Logged in successfully *** ");
			fetchFacebookProfile();
		} else {
			Log.e("facebook", "token is null ");
		}
	}

	// FB Login
	LoginButton facebookLoginButton;
	/**
	 * Opens UpdateProfileFragment; assigned and given its listener in initViews.
	 */
	Button updateProfileButton;

	@Override
	public void onClick(View view) {
		
		// Dispatches on the clicked view's id: header back, update profile, the two toggles, enter
		// number and the Facebook button.
		switch (view.getId()) {
		case R.id.btnMenu:
			activity.handleBack();
			break;
		case R.id.btnUpdateProfile:
			activity.replaceFragment(R.id.frameLayoutMain, UpdateProfileFragment.class.getName(), "UpdateFragment", null);
			break;
		case R.id.toggleMute:
			if (networkChecker.isNetworkAvailable()) {
				boolean muteStatus = PreferenceStore.getBoolean("isMute");
				// Unmuted opens the mute dialog to choose a duration.
				// Muted turns mute off at once.
				if(!user.isMuted()){
					showMuteDialog();
				} else {
					// The flag is cleared before updateSetting, so the request carries false, as
					// in user/changeSetting/42/muted/false.
					user.setMuted(false);
					muteButton.setImageResource(R.drawable.ic_unselect);
					updateSetting(muteSetting, user.isMuted());
					// Stopping MuteService and resetting muteFor to 0, both in the preference and
					// in ServerConfig, makes the next showMuteDialog preselect 8 hours.
					Intent i = new Intent(activity, MuteService.class);
					activity.stopService(i);
					PreferenceStore.setBoolean("isMute", false);
					PreferenceStore.setBoolean("hideNotification", false);
					PreferenceStore.setInt("muteFor", 0);
					ServerConfig.muteFor = 0;
				}

			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						getResources()
								.getString(R.string.error_no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.toggleHidden:
			if (networkChecker.isNetworkAvailable()) {
				// The flag is flipped before updateSetting, so the request sends the new value; a
				// user who is not hidden sends .../hidden/true.
				if (!user.isHidden()) {
					user.setHidden(true);
					updateSetting(hiddenSetting, user.isHidden());
					hiddenButton.setImageResource(R.drawable.ic_select);

				} else {
					user.setHidden(false);
					hiddenButton.setImageResource(R.drawable.ic_unselect);
					updateSetting(hiddenSetting, user.isHidden());
				}
			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						getResources()
								.getString(R.string.error_no_internet_connection),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btnEnterNumber:
			activity.replaceFragment(R.id.frameLayoutMain, AddNumberFragment.class.getName(), "FragmentAddNumber", null);
			break;
		case R.id.fragment_setting_2_btnFBLogin :
			if(networkChecker.isNetworkAvailable()) {
			
				// Read permissions requested from Facebook when the login runs.
				List<String> permissions = Arrays.asList(
						"user_friends",
						"email");
				facebookLoginButton.setReadPermissions(permissions);
				facebookLoginButton.setSessionStatusCallback(new com.talvirex.speakz.activities.FacebookSessionCallback(this));
				// Clicking the LoginButton starts the Facebook SDK login with these permissions
				// and this status callback; the result comes back through onActivityResult.
				facebookLoginButton.performClick();
			}	
			else
			{
				Toast.makeText(
						activity.getApplicationContext(),
						getResources()
								.getString(R.string.error_no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
			
			break;

		default:
			break;
		}
	}

	public void showMuteDialog()
	{
		// A new dialog is built on each call: no title, it closes on an outside touch, and it is
		// full width and as tall as its content.
		Dialog muteDialog = new Dialog(activity);
		muteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		muteDialog.setCanceledOnTouchOutside(true);
		muteDialog.setContentView(R.layout.dialog_mute);
		muteDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		final RadioGroup rdoGroupMuteFor = (RadioGroup) muteDialog.findViewById(R.id.rdoGroupMuteFor);
		final RadioButton rdoBtnMuteFor8Hrs = (RadioButton) muteDialog.findViewById(R.id.rdoBtnMuteFor8Hrs);
		final RadioButton rdoBtnMuteFor1Week = (RadioButton) muteDialog.findViewById(R.id.rdoBtnMuteFor1Week);
		final RadioButton rdoBtnMuteFor1Year = (RadioButton) muteDialog.findViewById(R.id.rdoBtnMuteFor1Year);
		final CheckBox chkBoxShowNotification = (CheckBox) muteDialog.findViewById(R.id.chkBoxShowNotification);
		final Button btnCancel = (Button) muteDialog.findViewById(R.id.btnCancel);
		final Button btnOk = (Button) muteDialog.findViewById(R.id.btnOk);
		
		// Set first, so that the preselected choice also counts when OK is tapped without a change.
		rdoGroupMuteFor.setOnCheckedChangeListener(new MuteDurationChangeListener(this, rdoBtnMuteFor8Hrs, rdoBtnMuteFor1Week, rdoBtnMuteFor1Year));
		// A saved muteFor of 0 means no earlier choice, so 8 hours is preselected.
		if(PreferenceStore.getInt("muteFor") == 0) {
			rdoBtnMuteFor8Hrs.setChecked(true);
		} else {
			int muteFor = PreferenceStore.getInt("muteFor");
			rdoGroupMuteFor.check(muteFor-1);
		}
			
		chkBoxShowNotification.setOnCheckedChangeListener(new NotificationCheckListener(this));
		// The OK listener gets the checkbox and the dialog, and Cancel gets the dialog, so each
		// can read its state or close it.
		btnOk.setOnClickListener(new MuteConfirmClickListener(this, chkBoxShowNotification, muteDialog));
		btnCancel.setOnClickListener(new DismissClickListener(this, muteDialog));
		muteDialog.show();
	}

	/**
	 * Hands the mute end time to MuteService as intent extras; the month is passed one lower, so 3
	 * becomes 2.
	 */
	public void scheduleMuteService(int year, int monthOfYear, int dayOfMonth, int hrsOfDay, int minOfHour ) {
        // Seconds since the epoch cast to int; for example 1700000123456 ms gives 1700000123, so
        // calls made within the same second share a code.
        int uniqueCode = (int)((System.currentTimeMillis()/1000));
		Intent i = new Intent(activity, MuteService.class);
		i.putExtra("year", year);
		i.putExtra("month", monthOfYear-1);
		i.putExtra("day", dayOfMonth);
		i.putExtra("hr", hrsOfDay);
		i.putExtra("min", minOfHour);
		i.putExtra("code", uniqueCode);
		activity.startService(i);
	}
	
	/**
	 * Parser given to every updateSetting request.
	 */
	IResponseParser settingParser = new ChangeSettingResponseParser(this);

	
	/**
	 * settingName is muted or hidden. For example, user id 42 with muted on gives
	 * user/changeSetting/42/muted/true. The HUD shown here is closed in callBack.
	 */
	void updateSetting(String settingName, boolean value) {
		ProgressHud.show(activity, "", "");
		URLParameters params = new URLParameters();
		// The boolean becomes the text true or false in the last path segment.
		String setting = value ? "true" : "false";
		String path = user.getUserId() + "/" + settingName + "/" + setting;
		params.setMainurl(ServerConfig.serverUrl + "user/changeSetting/" + path);
		Log.d("Request data", params.getMainurl());
		// The request is a GET that carries requestHeaders and is parsed by settingParser.
		TaskParams taskParam = new TaskParams(params.getPara(),
				HttpMethod.GET, this, settingParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(taskParam);

	}
	
	/**
	 * Parser given to the request built in sendSmsRegisterRequest.
	 */
	IResponseParser smsRegisterParser = new LoginResponseParser2(this);

	@Override
	public void callBack(TaskResult result) {
		// The HUD closes first for every outcome, a null result included, so the HUD shown before
		// each request closes whatever the reply.
		ProgressHud.dismissHud();
		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {
				// A changeSetting/ reply needs no further work here.
				if (result.getTxName().equalsIgnoreCase("changeSetting/")) {
					// nothing to do after a setting change
				} else if(result.getTxName().equalsIgnoreCase("register/")) {
					int status = result.getCode();
					Log.d("Status", "code: " + status);
					// The code is saved as the status preference, which initViews reads: status 1
					// with a saved fbId and phone number hides the Facebook and number buttons the
					// next time the view is built.
					PreferenceStore.setInt("status", status);
					if(registered) {
						fbLoginButton.setEnabled(false);
						fbLoginButton.setAlpha(0.5f);
					}
					Toast.makeText(activity,
							getResources().getString(R.string.str_connected_fb),
							Toast.LENGTH_SHORT).show();
				}
			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
				/**
				 * Display error if internet not connected
				 */
				Toast.makeText(activity,
						getResources().getString(R.string.error_no_internet_connection),
						Toast.LENGTH_LONG).show();
			} 
		}
	}

	@Override
	public void updateProgress(TaskProgress... values) {
	}

	public void fetchFacebookProfile() {

		// Nothing happens unless the active session is open; if it is, the HUD is shown and a me
		// request runs asynchronously with FacebookUserCallback.
		if (Session.getActiveSession().isOpened()) {
			ProgressHud.show(activity, "", "");
			Request.newMeRequest(Session.getActiveSession(),
					new FacebookUserCallback(this)).executeAsync();

		}
	}

	

	/**
	 * Sends the SMS registration as a GET whose path holds eleven segments in a fixed order:
	 * country code, phone, first name, last name, gender, nickname, image name, device type,
	 * registration id, Facebook id and email. Reordering them changes what each slot holds.
	 */
	final void sendSmsRegisterRequest() {
		ProgressHud.show(activity, "", "");
		// Most values come from the AppConfig singleton; the country code and email come from
		// PreferenceStore.
		AppConfig config = AppConfig.getInstance();
		String url = "graph.facebook.com/" + config.getFacebookId() + "/picture";
		String countryCode = PreferenceStore.getString("countrycode");
		String phoneNumber = config.getPhone();
		
		// Numbers longer than 10 characters lose their first two, for example 12 characters become
		// 10. A null number throws here.
		if (phoneNumber.length() > 10) {
			phoneNumber = phoneNumber.substring(2, phoneNumber.length());
		}
		
		URLParameters params = new URLParameters();
		String nickname = config.getNickname();
		String firstName = config.getFirstName();
		String lastName = config.getLastName();
		String gender = config.getGender();
		String devicetype = config.getPlatform();
		String registrationId = config.getRegistrationId();
		String facebookId = config.getFacebookId();
		String email = null;
		int imageNo = config.getAvatarNumber();
		try {

			url = URLEncoder.encode(url, "utf-8");
			// Each value is URL-encoded so that spaces or slashes cannot split the path; for
			// example, Anna Maria becomes Anna+Maria.
			countryCode = URLEncoder.encode(countryCode, "utf-8");
			phoneNumber = URLEncoder.encode(phoneNumber, "utf-8");
			nickname = URLEncoder.encode(nickname, "utf-8");
			firstName = URLEncoder.encode(firstName, "utf-8");
			lastName = URLEncoder.encode(lastName, "utf-8");
			gender = URLEncoder.encode(gender, "utf-8");
			devicetype = URLEncoder.encode(devicetype, "utf-8");

			// A null registrationId is skipped here and appears as the text null in the path.
			if (registrationId != null) {
				registrationId = URLEncoder.encode(registrationId, "utf-8");
			}
			facebookId = URLEncoder.encode(facebookId, "utf-8");
			
			email = PreferenceStore.getString("email");
			// An empty or missing email is set to null, so the last path segment reads null.
			if(email != null && !email.isEmpty()) {
				email = URLEncoder.encode(email, "utf-8");
			} else {
				email = null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// An avatar number of 0 maps to usericon1.png, and 3 gives usericon3.png.
		String imgName = "usericon" + (imageNo == 0 ? 1 : imageNo) + ".png";

		// Segments are joined with slashes in the order listed above, and a null value turns into
		// the text null.
		String path = countryCode + "/" + phoneNumber + "/" + firstName
				+ "/" + lastName + "/" + gender + "/"
				+ nickname + "/" + imgName + "/" + devicetype
				+ "/" + registrationId + "/" + facebookId + "/" + email;

		params.setMainurl(ServerConfig.serverUrl + "user/smsregister/"
				+ path);

		Log.d("Request data", params.getMainurl());

		TaskParams taskParam = new TaskParams(params.getPara(),
				HttpMethod.GET, this, smsRegisterParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(taskParam);
	}

	private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);

	private void registerMessageReceiver() {
		// The action string must match the sender's spelling exactly, or no broadcast arrives.
		activity.registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECIEVED"));
	}
	
	protected void showDeclineIdentificationDialog(Person person) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// String.format fills the resource's placeholder with the mate name.
		String msg = String.format(getResources().getString(R.string.str_decline_identification), person.getMateName());
		// Not cancelable, so the back key does not dismiss it; only the OK button closes it.
		builder
			.setTitle(getResources().getString(R.string.str_identification))
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.str_ok), new DismissDialogListener3(this));
		 
			AlertDialog alert = builder.create();
			alert.show();
	}

	protected void showIdentifyRequestDialog(Person person) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The mate name fills two placeholders in the message and one more in the title.
		String msg = String.format(getResources().getString(R.string.alert_response_info),
				person.getMateName(), person.getMateName());
		// The accept and decline listeners both get the person, so each can act on that request.
		builder
			.setTitle(String.format(
					getResources().getString(R.string.str_response_identify), person.getMateName()))
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.str_accept), new AcceptIdentifyListener4(this, person))
			.setNegativeButton(getResources().getString(R.string.str_decline), new DeclineIdentifyListener4(this, person));
		 
			AlertDialog alert = builder.create();
			alert.show();
	}

	/**
	 * Opens the chat
	 * 
	 * @param chatRoomId
	 * @param mateDetails
	 * @param isIdentified
	 */
	protected void openChat(int chatRoomId, Product mateDetails, boolean isIdentified) {
		// mateDetails goes into the bundle only when it is non-null; the bundle travels to
		// ChatFragment through replaceFragment under the tag chatActivity.
		Bundle args = new Bundle();
		args.putInt("chatRoomId", chatRoomId);
		if (mateDetails != null) {
			if(!mateDetails.isIdentified())
				args.putSerializable("mateDetails", mateDetails);
			else {
				args.putSerializable("mateDetails", mateDetails);
			}
		}
		args.putBoolean("isIdentified", true);
		activity.replaceFragment(R.id.frameLayoutMain,
				ChatFragment.class.getName(), "chatActivity", args);	
	}

	protected void sendIdentifyResponse(Person person, boolean approve) {
		// The websocket connection comes from the shared ChatProtocol singleton.
		WebSocketConnection connection = ChatProtocol.getInstance()
				.getConnection();
		int isRequestAccepted = approve ? 1 : 0;

		JSONObject json = new JSONObject();
		try {
			// approve is sent as "1" or "0".
			json.put("chatid", person.getChatId());
			json.put(ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			// Concatenating with "" sends the ids as JSON strings rather than numbers, so 7
			// becomes "7".
			json.put("requesterid", "" + person.getRequesterId());
			json.put("requestid", "" + person.getRequestId());
			json.put("approve", "" + isRequestAccepted);

			String info = "" + json;
			Log.e("Response to identify request : ", info);
			// The message is sent only if every put succeeded; a JSONException skips the send and
			// logs nothing.
			connection.sendTextMessage(info);
		} catch (JSONException e) {
		}
	}

	protected void showRevokeIdentificationDialog(KeyValuePair revocation) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The mate name, two spaces, then the revoke text.
		String msg = revocation.getMateName() + "  "
				+ getResources().getString(R.string.str_revoke_identify);
		builder
			.setTitle(getResources().getString(R.string.str_revoke_identification))
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.str_ok), new CancelDialogListener2(this));
		 
			AlertDialog alert = builder.create();
			alert.show();
		
	}

	public void vibrate() {
		// Vibrates once for 600 ms; the call needs the VIBRATE permission.
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		long milliseconds = 600L;
		v.vibrate(milliseconds);
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard before the view is torn down.
		activity.hideKeyboard();
		super.onDestroyView();
	}
	
}
