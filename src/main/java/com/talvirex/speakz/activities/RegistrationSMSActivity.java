/*
 * Drives the phone-number sign-in. Submitting the form checks the code and number, stores them and
 * asks user/smslogin, and callBack then chooses the path from the reply. OK on smslogin opens the
 * code check, APP_ERROR on smslogin falls through to registerUser, and OK on register opens the
 * picture step; any other APP_ERROR is shown in a dialog. Both successful replies copy the account
 * through storeUser. This screen stays under the later steps, and onResume sends the user home
 * once the SMS sign-in flag is stored.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.talvirex.speakz.model.Contact;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sign-up by phone number: the user picks a country (its dialling code fills the code field) and
 * types the number. A known number logs in through user/smslogin and goes on to the SMS code check
 * (CodeVerificationActivity). An unknown one is registered through user/register with the
 * generated nickname and goes on to ProfilePicSelectionActivity (nickname and picture, then
 * user/smsregister and the code check). Once the code is accepted this screen opens the home
 * screen.
 */
public class RegistrationSMSActivity extends Activity implements View.OnClickListener,
		ICallbackHandler, IProgressDialogManager {

	Spinner countrySpinner;
	EditText countryCodeEditText;
	EditText mobileNumberEditText;
	Button submitButton;
	ArrayList<Contact> countries;
	/**
	 * The nickname sent with user/register: the intent's value, else the stored one, else null.
	 */
	String nickName;

	/**
	 * One parser per request; callBack tells their results apart by transaction name.
	 */
	IResponseParser smsLoginParser = new SmsLoginResponseParser(this);
	IResponseParser registerParser = new RegistrationRegisterParser(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The form is the one of the add-number page: country, code and number.
		setContentView(R.layout.fragment_add_number);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// LoginActivity passes a generated nickname when none is stored yet.
		nickName = getIntent().getStringExtra("nickname");
		if (nickName == null) {
			nickName = PreferenceStore.getString("nickName");
		}

		countrySpinner = (Spinner) findViewById(R.id.fragment_add_no_spinnerCountry);
		countryCodeEditText = (EditText) findViewById(R.id.fragment_add_no_edtCode);
		mobileNumberEditText = (EditText) findViewById(R.id.fragment_add_no_edtMobileNumber);
		submitButton = (Button) findViewById(R.id.fragment_add_no_submit_btn);
		submitButton.setOnClickListener(this);

		setupCountrySpinner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CodeVerificationActivity stores the SMS login flag when the code is accepted and then
		// finishes, which brings this screen back: the sign-up is done.
		if (PreferenceStore.getBoolean("IsLoggedInSMS")) {
			// This also runs on the first resume, so a user already signed in by SMS passes
			// straight through to the home screen.
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	private void setupCountrySpinner() {
		String json = loadCountryList();
		// A missing or unreadable asset gives null JSON and then an empty list, so the spinner is
		// empty and the code must be typed.
		countries = json != null ? JsonParser.parseCountryList(json) : null;
		if (countries == null) {
			countries = new ArrayList<Contact>();
		}
		// The listener indexes countries by spinner position, so the adapter shows this list.
		Collections.sort(countries);
		// Contact's own compareTo sets the order, and the adapter shows each entry through its
		// toString.
		ArrayAdapter<Contact> adapter = new ArrayAdapter<Contact>(this,
				android.R.layout.simple_spinner_item, countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);

		// The SIM's country is selected first when the list holds it.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
		// A null or empty SIM country skips the preselection, leaving the spinner on its first
		// entry.
		if (simCountry != null && simCountry.length() != 0) {
			for (int i = 0; i < countries.size(); i++) {
				// String.valueOf turns a null country into the text null, so such entries do not
				// throw; with several matches, the last one stays selected.
				if (simCountry.equalsIgnoreCase(String.valueOf(countries.get(i).getCountry()).trim())) {
					countrySpinner.setSelection(i);
					countryCodeEditText.setText(countries.get(i).getCountryCode());
				}
			}
		}
		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener2(this));
	}

	private String loadCountryList() {
		String json = null;
		try {
			InputStream is = getAssets().open("countrylist.json");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			// On a read failure the method returns null.
			ex.printStackTrace();
		}
		return json;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fragment_add_no_submit_btn) {
			// Every plus sign is removed, so +44 and 44 both give 44.
			String code = countryCodeEditText.getText().toString().trim().replace("+", "");
			String number = mobileNumberEditText.getText().toString().trim();
			// The same rules as on the add-number page: a country code and a ten digit number.
			if (code.isEmpty()) {
				Toast.makeText(this, "Select country", Toast.LENGTH_SHORT).show();
			} else if (number.length() != 10) {
				// Only the length is checked: exactly ten characters after trimming, so 1234567890
				// passes and 123456789 is refused; non-digits are not rejected here.
				Toast.makeText(this, "Invalid mobile number", Toast.LENGTH_SHORT).show();
			} else if (new NetworkChecker(this).isNetworkAvailable()) {
				// The code and number are the first path segments of the verify and resend
				// requests in CodeVerificationActivity, and the settings' smsregister reads the
				// stored country code.
				AppConfig config = AppConfig.getInstance();
				config.setCountryCode(code);
				config.setPhone(number);
				PreferenceStore.setString("countrycode", code);
				// Both values are set before the request, which reads them back from AppConfig.
				requestSmsLogin();
			} else {
				// Offline: nothing is stored or sent.
				Toast.makeText(this, getResources().getString(R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** GET user/smslogin/code/number/platform/registrationId */
	private void requestSmsLogin() {
		// The progress overlay stays up until callBack dismisses it.
		ProgressHud.show(this, "", "");
		AppConfig config = AppConfig.getInstance();
		String registrationId = "";
		try {
			if (config.getRegistrationId() != null) {
				registrationId = URLEncoder.encode(config.getRegistrationId(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		URLParameters params = new URLParameters();
		// For code 44, number 1234567890 and no registration id, the path ends in
		// .../smslogin/44/1234567890/android/.
		params.setMainurl(ServerConfig.serverUrl + "user/smslogin/" + config.getCountryCode() + "/"
				+ config.getPhone() + "/" + config.getPlatform() + "/" + registrationId);
		Log.d("Request data", params.getMainurl());
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.GET, this, smsLoginParser,
				this, null, FacebookAuth.getAuthHeaders(), null);
		new ContentRetriever().execute(task);
	}

	/**
	 * POST user/register/ with the segments of the add-number registration:
	 * fbid/firstname/lastname/picture/gender/nickname/icon/platform/registrationId/email/referrer/
	 * code-number.
	 */
	private void registerUser() {
		ProgressHud.show(this, "", "");
		AppConfig config = AppConfig.getInstance();
		// Encoded as a whole, so its slashes become %2F and the value stays a single path segment.
		String picture = "graph.facebook.com/" + config.getFacebookId() + "/picture";
		String nick = nickName, firstName = null, lastName = null, email = null, referrer = null,
				registrationId = "", phone = null;
		try {
			picture = URLEncoder.encode(picture, "utf-8");
			// A value left null is not encoded and enters the path as the word null, which keeps
			// the number of segments fixed.
			if (nick != null) {
				nick = URLEncoder.encode(nick, "utf-8");
			}
			if (config.getFirstName() != null) {
				firstName = URLEncoder.encode(config.getFirstName(), "utf-8");
			}
			if (config.getLastName() != null) {
				lastName = URLEncoder.encode(config.getLastName(), "utf-8");
			}
			email = PreferenceStore.getString("email");
			// An empty stored email is treated the same as none.
			if (email != null && !email.isEmpty()) {
				email = URLEncoder.encode(email, "utf-8");
			} else {
				email = null;
			}
			referrer = PreferenceStore.getString("referrer");
			if (referrer == null || referrer.isEmpty()) {
				// A missing referrer is replaced by default_referrer, so this segment is never
				// empty.
				referrer = "default_referrer";
			}
			referrer = URLEncoder.encode(referrer, "utf-8");
			if (config.getRegistrationId() != null) {
				registrationId = URLEncoder.encode(config.getRegistrationId(), "utf-8");
			}
			// Country code, a dash, then the number: 44 and 1234567890 give 44-1234567890.
			phone = URLEncoder.encode(config.getCountryCode(), "utf-8") + "-"
					+ URLEncoder.encode(config.getPhone(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int icon = config.getAvatarNumber();
		// Avatar number 0 means none was picked, so icon 1 is used, giving usericon1.png.
		if (icon == 0) {
			icon = 1;
		}
		// The values are positional: each slash-separated segment is one field, in the order given
		// in the method's comment.
		String path = config.getFacebookId() + "/" + firstName + "/" + lastName + "/" + picture + "/"
				+ config.getGender() + "/" + nick + "/usericon" + icon + ".png/"
				+ config.getPlatform() + "/" + registrationId + "/" + email + "/" + referrer + "/" + phone;
		URLParameters params = new URLParameters();
		params.setMainurl(ServerConfig.serverUrl + "user/register/" + path);
		Log.d("Reg. URL", params.getMainurl());
		TaskParams task = new TaskParams(params.getPara(), HttpMethod.POST, this, registerParser,
				this, null, FacebookAuth.getAuthHeaders(), null);
		new ContentRetriever().execute(task);
	}

	@Override
	public void updateProgress(TaskProgress... progress) {
	}

	@Override
	public void callBack(TaskResult result) {
		// Dismissed before any check, so a null or failed result never leaves the overlay up.
		ProgressHud.dismissHud();
		if (result == null) {
			return;
		}
		if (result.getStatusCode() == StatusCode.OK) {
			if (result.getTxName().equalsIgnoreCase("smslogin/")) {
				// A known number: its account is loaded and the number is checked by SMS code.
				storeUser(((ProductResult) result).getProduct());
				// The phone comes from AppConfig, which onClick filled before the request.
				Intent intent = new Intent(this, CodeVerificationActivity.class);
				intent.putExtra("phnNo", AppConfig.getInstance().getPhone());
				startActivity(intent);
			} else if (result.getTxName().equalsIgnoreCase("register/")) {
				// A new account: the user picks nickname and picture, which the SMS sign-up
				// (smsregister) sends before the code check.
				storeUser(((ProductResult) result).getProduct());
				// Marks the sign-up as SMS-based for the later steps to read.
				AppConfig.getInstance().setSmsSignUp(true);
				startActivity(new Intent(this, ProfilePicSelectionActivity.class));
			}
		} else if (result.getStatusCode() == StatusCode.APP_ERROR) {
			// Here APP_ERROR is taken to mean an unknown number rather than a failure, so a second
			// request follows; registerUser shows the overlay again.
			if (result.getTxName().equalsIgnoreCase("smslogin/")) {
				// The number has no account yet: it is registered.
				registerUser();
			} else {
				// For register, or any other request, the server's message is shown and the user
				// stays on the form.
				showAlertDialog(result.getStatusMessage());
			}
		} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
			// Network errors get a toast; any other status code is ignored and leaves the form as
			// it was.
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.error_no_internet_connection),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the account of the reply into AppConfig and the preferences, as the other sign-in
	 * screens do. The code and number typed here stay AppConfig's country code and phone.
	 */
	private void storeUser(Product product) {
		if (product == null) {
			return;
		}
		AppConfig config = AppConfig.getInstance();
		// The account just loaded counts as having no details loaded yet.
		config.setDetailsLoaded(false);
		if (product.getUserId() != null) {
			// parseInt throws NumberFormatException if the id is not a decimal integer string.
			config.setUserId(Integer.parseInt(product.getUserId()));
			PreferenceStore.setString("userId", "" + product.getUserId());
		}
		config.setFacebookId(product.getFacebookId());
		config.setFirstName(product.getFirstName());
		config.setLastName(product.getLastName());
		config.setNickname(product.getNickname());
		config.setGender(product.getGender());
		config.setMuted(product.isMuted());
		config.setHidden(product.isHidden());
		config.setAvatarName(product.getAvatarName());
		config.setAccountType(product.getAccountType());
		// When the reply has no nickname the preference keeps its old value, while AppConfig takes
		// the null.
		if (product.getNickname() != null) {
			PreferenceStore.setString("nickName", "" + product.getNickname());
		}
	}

	protected void showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the Ok button closes the dialog.
		builder.setTitle(getResources().getString(R.string.str_alert)).setMessage(msg)
				.setCancelable(false).setNegativeButton("Ok", null);
		builder.create().show();
	}
}
