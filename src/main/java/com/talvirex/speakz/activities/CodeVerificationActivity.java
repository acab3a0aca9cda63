/*
 * Runs the screen where a user enters the SMS verification code for a phone number. The verify
 * button builds a GET URL from the country code, the phone number passed in the "phnNo" intent
 * extra, and the typed code. The resend button asks for a new SMS for the phone stored in
 * AppConfig. Both requests carry the same auth headers, show a HUD and report back to callBack,
 * which tells them apart by transaction name. On a successful verification it stores login flags,
 * starts ChatHandlerService, sends two broadcasts and finishes.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.utils.CrashHandler;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class CodeVerificationActivity extends Activity implements View.OnClickListener,
		ICallbackHandler, IProgressDialogManager {
	NetworkChecker networkChecker;
	EditText codeEditText;
	private Button startButton, resendButton;
	/**
	 * Filled once in onCreate and shared by the resend and verify requests.
	 */
	private List<NameValuePair> requestHeaders;
	//
	String phoneNumber = null;
	/**
	 * Each parser is handed to its own TaskParams, but callBack tells the two replies apart by
	 * getTxName.
	 */
	IResponseParser resendResponseParser = new ResendVerificationParser(this);
	IResponseParser verifyResponseParser = new VerificationResponseParser(this);
	//
	BroadcastReceiver messageReceiver = new SmsCodeReceiver(this);
	//
	private boolean isVerifying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler every time this screen is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.activity_code_verification);
		if (getActionBar() != null)
			getActionBar().hide();
		//
		requestHeaders = FacebookAuth.getAuthHeaders();
		networkChecker = new NetworkChecker(this);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new CloseClickListener(this));
		ImageButton btnInvite = (ImageButton) findViewById(R.id.btnInvite);
		// This image button gets its own listener rather than the onClick switch below, which
		// handles only the two text buttons.
		btnInvite.setOnClickListener(new ResendClickListener(this));
		// init views

		initViews();
		getIntent();
		// phoneNumber is read only here; verifyCode sends it and callBack stores it on success.
		Bundle b = getIntent().getExtras();
		if (b != null)
			phoneNumber = b.getString("phnNo");
	}

	private void initViews() {
		startButton = (Button) findViewById(R.id.btnStartSpeakz);
		resendButton = (Button) findViewById(R.id.btnResend);
		codeEditText = (EditText) findViewById(R.id.edtVerificationCode);
		// Both buttons go through onClick, which branches on the view id.
		resendButton.setOnClickListener(this);
		startButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so any tap routed here hides the keyboard.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.btnResend:
			// The field is cleared before the connectivity check, so an offline tap still empties
			// it.
			codeEditText.setText("");
			if (networkChecker.isConnected()) {
				resendCode();
			} else {
				Toast.makeText(CodeVerificationActivity.this,
						"Check your internet connection", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btnStartSpeakz:
			if (networkChecker.isConnected()) {
				verifyCode();
			} else {
				Toast.makeText(CodeVerificationActivity.this,
						"Check your internet connection", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the receiver is active only while this screen
		// is in the foreground.
		registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECIEVER"));
	}

	@Override
	protected void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// registered again in onResume, so each pause finds it registered; the catch stays a guard.
		try {
			if (messageReceiver != null) {
				unregisterReceiver(messageReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/** Asks the server to send the verification SMS again. */
	void resendCode() {
		// The HUD stays up until callBack dismisses it at its start.
		ProgressHud.show(this, "", "");
		AppConfig appConfig = AppConfig.getInstance();
		URLParameters urlPara = new URLParameters();
		// The resend path is country code, then the stored phone, unlike the verify path.
		String apiPath = appConfig.getCountryCode() + "/"
				+ appConfig.getPhone();
		// The parts are not URL-encoded here, unlike in verifyCode. For example, country code "91"
		// and phone "5550100" give serverUrl + "user/resendverificationsms/91/5550100".
		urlPara.setMainurl(ServerConfig.serverUrl + "user/resendverificationsms/"
				+ apiPath);
		TaskParams task = new TaskParams(urlPara.getPara(), HttpMethod.GET,
				this, resendResponseParser, this, null, requestHeaders, null);

		// The request runs asynchronously; its outcome arrives later through callBack.
		new ContentRetriever().execute(task);
	}

	/**
	 * Contacts the server and authorizes with the Phone Number and verification
	 * code.
	 */

	private void verifyCode() {
		ProgressHud.show(this, "", "");
		AppConfig appConfig = AppConfig.getInstance();
		URLParameters urlPara = new URLParameters();
		String urlPath = null;
		String countryCode = null;
		String phoneNumberStr = null;
		String code = null;
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run.
		try {
			Log.d("Req", "Phone no: " + phoneNumber);
			if (phoneNumber != null)
				phoneNumberStr = URLEncoder.encode(phoneNumber, "utf-8");
			countryCode = URLEncoder.encode(appConfig.getCountryCode(),
					"utf-8");
			// Trimming comes before encoding, so " 1234 " is sent as "1234"; encoding turns a
			// typed "/" into "%2F" so it cannot split the path.
			code = codeEditText.getText().toString().trim();
			code = URLEncoder.encode(code, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The path is country code, phone number, code. A null phone number stays null here and
		// is joined as "null".
		urlPath = countryCode + "/" + phoneNumberStr + "/" + code;
		// For example, country code "91", phone "5550100" and code "1234" give serverUrl +
		// "user/verifiymobile/91/5550100/1234".
		urlPara.setMainurl(ServerConfig.serverUrl + "user/verifiymobile/" + urlPath);
		TaskParams task = new TaskParams(urlPara.getPara(), HttpMethod.GET,
				this, verifyResponseParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(task);
	}

	@Override
	public void updateProgress(TaskProgress... values) {

	}

	@Override
	public void callBack(final TaskResult result) {
		ProgressHud.dismissHud();
		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {
				// Transaction names are compared case-insensitively and include the trailing
				// slash.
				if (result.getTxName().equalsIgnoreCase("verifiymobile/")) {
					int code = result.getCode();
					// Code 1 means success, 0 a wrong code, and -1 an unknown user; any other
					// value gives the user no feedback.
					if (code == 1) {
						AppConfig appConfig = AppConfig.getInstance();
						Log.d("Request", "phone no: "
								+ appConfig.getPhone());
						// Stores the number from the intent extra, not the AppConfig phone logged
						// just above.
						PreferenceStore.setString("pnone_number", phoneNumber);
						// Set login
						PreferenceStore.setBoolean("IsLoggedIn", true);
						PreferenceStore.setBoolean("IsLoggedInSMS", true);
						Log.d("Login", "onCodeV sms logi: "
								+ PreferenceStore.getBoolean("IsLoggedInSMS"));

						appConfig.setSmsSignUp(true);
						Intent intent = new Intent(getApplicationContext(), ChatHandlerService.class);
						startService(intent);
						Toast.makeText(CodeVerificationActivity.this,
								"Validation successful", Toast.LENGTH_SHORT)
								.show();
						// Both broadcasts go out before this screen finishes itself; any receivers
						// registered for these actions get them.
						sendBroadcast(new Intent(
								"com.talvirex.speakz.activities.LoginActivity.ACTION_FINISH"));
						sendBroadcast(new Intent(
								"com.talvirex.speakz.activities.UserOptionsActivity.KILL"));
						this.finish();
					} else if (code == 0) {
						Toast.makeText(
								CodeVerificationActivity.this,
								getResources().getString(
										R.string.err_enter_correct_code),
								Toast.LENGTH_SHORT).show();
					} else if (code == -1) {
						Toast.makeText(
								CodeVerificationActivity.this,
								getResources().getString(
										R.string.error_user_not_exist),
								Toast.LENGTH_SHORT).show();
					}
				} else if (result.getTxName().equalsIgnoreCase(
						"resendverificationsms/")) {
					// The success dialog appears only when the resend reply comes back with status
					// OK.
					showResendDialog();
				}
			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showResendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.str_code_resent))
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogClickListener(this));
		AlertDialog resendAlert = builder.create();
		// The window feature has to be requested before show, because it cannot be changed once
		// the dialog's content is added.
		resendAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resendAlert.show();
	}

	public void hideKeyboard() {
		// The decor view's window token covers the whole window, so the keyboard hides whichever
		// view has focus.
		View view = getWindow().getDecorView();
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(CodeVerificationActivity.INPUT_METHOD_SERVICE);

		// With HIDE_NOT_ALWAYS, a keyboard that was opened with SHOW_FORCED stays visible.
		inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
