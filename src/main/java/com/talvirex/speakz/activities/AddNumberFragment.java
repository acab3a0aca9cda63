/*
 * Lets a user enter a mobile number and country code, then registers them with the server and
 * moves on to code verification. onCreateView builds the country spinner from a bundled JSON asset
 * and preselects the SIM's country. The submit button validates the input and, if the network is
 * up, calls registerUser. registerUser encodes the profile fields from AppConfig into a
 * slash-separated URL path and POSTs the device contacts as the body. ContentRetriever later hands
 * the parsed result to callBack, which copies the returned profile into AppConfig and
 * PreferenceStore and chooses the next screen.
 */
package com.talvirex.speakz.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AddNumberFragment extends Fragment  implements View.OnClickListener, ICallbackHandler,IProgressDialogManager {
	private Button submitButton;
	private EditText mobileInput;
	private Spinner countrySpinner;
	/**
	 * Package-visible so CountrySelectedListener can write the selected country's dialling code
	 * into it.
	 */
	EditText codeInput;
	/**
	 * Sorted list backing the spinner. Spinner positions index into it directly, so its order must
	 * match the adapter's.
	 */
	ArrayList<Contact> countries;
	private ArrayAdapter<Contact> countryAdapter;
	private String simCountryCode;
	private View rootView;
	HomeActivity activity;
	private ArrayList<JSONObject> contacts;
	/**
	 * Holds the URL-encoded code without its "+" once registerUser runs. callBack falls back to
	 * the raw input text while this is still null.
	 */
	String countryCode = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = ((HomeActivity) getActivity());
		// The inflated layout is kept across view re-creation, so the same view tree is reused
		// each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_add_number,null);
			
		}
		countrySpinner = (Spinner) rootView
				.findViewById(R.id.fragment_add_no_spinnerCountry);
		codeInput = (EditText) rootView
				.findViewById(R.id.fragment_add_no_edtCode);
		mobileInput = (EditText) rootView
				.findViewById(R.id.fragment_add_no_edtMobileNumber);
		submitButton = (Button) rootView
				.findViewById(R.id.fragment_add_no_submit_btn);

		submitButton.setOnClickListener(this);
		// This must run before the SIM loop below, because the loop reads the countries list that
		// it fills.
		setupCountrySpinner();
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {

			// Find out current country
			simCountryCode = telephonyManager.getSimCountryIso();
			for (int i = 0; i < countries.size(); i++) {
				if (simCountryCode.length() != 0) {
					// The match is case-insensitive against each entry's country field. For
					// example, a SIM ISO of "gb" matches a trimmed country "GB" and sets the code
					// box to "+" plus that entry's code.
					if (simCountryCode.equalsIgnoreCase(countries.get(i).getCountry().trim())) {
						this.codeInput
								.setText("+"
										+ countries.get(i).getCountryCode().trim());
						this.countrySpinner.setSelection(i);
						Log.d("country code locale", "" + simCountryCode);
						if (countryAdapter != null)
							countryAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Fragment", "Fragment add No , onResume");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_add_no_submit_btn:
			// A number passes only if it is exactly 10 characters once trimmed. For example, "
			// 1234567890 " passes and "12345" fails. When the number fails and the code box is
			// blank, the country prompt is shown instead of the number error.
			if (mobileInput.getText().toString().isEmpty()
					|| mobileInput.getText().toString().trim().length() != 10) {
				if(this.codeInput.getText().toString().trim().isEmpty())
				{
					Toast.makeText(getActivity(), "Select country", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				Toast.makeText(getActivity(), "Invalid mobile number", Toast.LENGTH_SHORT)
						.show();

			} else {
				// Registration starts only when a network is available. Otherwise the click has no
				// further effect here.
				if (((new NetworkChecker(activity)).isNetworkAvailable())) {
					registerUser();

				}
			}
			break;

		default:
			break;

		}
	}

	private void registerUser() {

		ProgressHud.show(getActivity(), "", "");
		AppConfig config = AppConfig.getInstance();

		String pictureUrl = "graph.facebook.com/" + config.getFacebookId()
				+ "/picture";
		// Contacts cached by an earlier load are reused. Only when none are cached is the phone
		// book queried, and loadContacts stores its result in the contacts field.
		contacts = DateUtils.getContacts();
		if (contacts == null) {

			loadContacts();
		}
		URLParameters parameters = new URLParameters();
		String nickname = config.getNickname(), registrationId = config.getRegistrationId(), firstName = null, lastName = null, email = null, referrer = "", phoneNumber = null;
		try {
			pictureUrl = URLEncoder.encode(pictureUrl, "utf-8");

			if (nickname != null) {
				nickname = URLEncoder.encode(nickname, "utf-8");
			}
			if (config.getFirstName() != null) {
				firstName = URLEncoder.encode(config.getFirstName(), "utf-8");
			}
			if (config.getLastName() != null) {
				lastName = URLEncoder.encode(config.getLastName(), "utf-8");
			}
			email = PreferenceStore.getString("email");
			if (email != null) {
				email = URLEncoder.encode(email, "utf-8");
			}
			// A missing or empty stored referrer is replaced by "default_referrer". Any other
			// value is sent as stored, after encoding.
			referrer = PreferenceStore.getString("referrer");
			if (referrer == null) {
				referrer = "default_referrer";
				referrer = URLEncoder.encode(referrer, "utf-8");
			} else if (referrer.isEmpty())
				referrer = URLEncoder.encode("default_referrer", "utf-8");
			else
				referrer = URLEncoder.encode(referrer, "utf-8");
			if (registrationId != null) {
				registrationId = URLEncoder.encode(registrationId, "utf-8");

			}
			phoneNumber = mobileInput.getText().toString().trim();
			phoneNumber = URLEncoder.encode(phoneNumber, "utf-8");
			// The "+" shown in the code box is stripped before encoding. For example, "+44"
			// becomes "44".
			countryCode = this.codeInput.getText().toString().trim()
					.replace("+", "");
			countryCode = URLEncoder.encode(countryCode, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			ProgressHud.dismissHud();
			e1.printStackTrace();
		}
		int iconIndex = config.getAvatarNumber();
		// An avatar number of 0 is treated as 1, so the path names usericon1.png. An avatar number
		// of 3 gives usericon3.png.
		if (iconIndex == 0)
			iconIndex = 1;

		// Every value becomes one path segment in a fixed order that the server reads by position.
		// Values still null are written as the text "null" by string concatenation. The last
		// segment joins code and number, for example "44-1234567890".
		String path = config.getFacebookId() + "/" + firstName + "/" + lastName
				+ "/" + pictureUrl + "/" + config.getGender() + "/" + nickname+"/"+"usericon"+iconIndex+".png"
				+ "/" + config.getPlatform() + "/" + registrationId + "/"
				+ email + "/" + referrer + "/" + countryCode + "-"
				+ phoneNumber;
		parameters.setMainurl(ServerConfig.serverUrl + "user/register/"
				+ path);
		Log.d("URL", parameters.getMainurl());
		Log.d("URL.data", path);

		String payload = JsonParser.buildContactsRequest(contacts);
		Log.d("URL,payload", payload);
		List<NameValuePair> authHeaders = FacebookAuth.getAuthHeaders();

		// The request POSTs the JSON contacts payload with the auth headers. Its result comes back
		// through registerParser and then to callBack on this fragment.
		TaskParams params = new TaskParams(parameters.getPara(), HttpMethod.POST, this,
				registerParser, this, null, authHeaders, payload);
		new ContentRetriever().execute(params);

	}

	/**
	 * The parser tags the result "register/", which is the name callBack checks before acting.
	 */
	IResponseParser registerParser = new RegisterResponseParser(AddNumberFragment.this);

	/**
	 * Reads every phone row into one-entry JSON objects that map display name to number, and
	 * caches the list through DateUtils. Each row gets its own object, so two contacts with the
	 * same name do not overwrite each other.
	 */
	private ArrayList<JSONObject> loadContacts() {

		Cursor phones = null;
		try {
			phones = getActivity()
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, null, null, null);
			int contactNameIndex = phones.getColumnIndex(Phone.DISPLAY_NAME);
			int phoneNumberIndex = phones.getColumnIndex(Phone.NUMBER);
			contacts = new ArrayList<JSONObject>();
			phones.moveToFirst();
			do {
				String name = phones.getString(contactNameIndex);
				// Punctuation is stripped but spaces are kept before trimming. For example, "+1
				// (555) 123-4567" becomes "1 555 1234567".
				String phoneNumber = phones.getString(phoneNumberIndex).replaceAll("[^\\w\\s]","").trim();
				Log.d("contacts list ", "contact : " + name + " num : "
						+ phoneNumber);
				JSONObject contact = new JSONObject();
				contact.put(name, phoneNumber);
				contacts.add(contact);
			} while (phones.moveToNext());
			DateUtils.saveContacts(contacts);
			return contacts;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phones != null)
				phones.close();
		}
		return contacts;
	}

	@Override
	public void callBack(TaskResult result) {

		ProgressHud.dismissHud();
		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {

				if (result.getTxName().equalsIgnoreCase("register/")) {
					ProgressHud.dismissHud();
					WebSocketConnection connection = ChatProtocol.getInstance().getConnection();
					// An open chat socket is closed so it does not keep running under the identity
					// that registration is about to replace.
					if (connection.isConnected()) {
						connection.disconnect();
					}
					Product product = ((ProductResult) result).getProduct();
					AppConfig config = AppConfig.getInstance();

					if (product != null) {
						config.setDetailsLoaded(false);
						// The server's user id arrives as a string and must parse as an int.
						config.setUserId(Integer.parseInt(product.getUserId()));
						config.setFacebookId(product.getFacebookId());
						config.setFirstName(product.getFirstName());
						config.setLastName(product.getLastName());
						config.setNickname(product.getNickname());
						config.setGender(product.getGender());
						config.setMuted(product.isMuted());
						config.setHidden(product.isHidden());
						config.setAvatarName(product.getAvatarName());
						config.setAccountType(product.getAccountType());
						// A stored phone longer than 10 characters loses its first two characters.
						// For example, "551234567890" is saved as "1234567890".
						if(product.getPhone().length() > 10)
						{
							config.setPhone(product.getPhone().substring(2, product.getPhone().length()));
						}
						else
							config.setPhone(product.getPhone());
							
						if (countryCode != null)
							config.setCountryCode(countryCode);
						else
							config.setCountryCode(this.codeInput.getText()
									.toString().trim());
						PreferenceStore.setString("userId",
								"" + product.getUserId());
						PreferenceStore.setString("nickName",
								"" + product.getNickname());

					}
					PreferenceStore.setBoolean("IsLoggedIn", true);
					PreferenceStore.setBoolean("IsLoggedInSMS", false);

					// If the stored status is 1 and a phone is known, verification is skipped. The
					// fragment broadcasts close actions to the options and login screens and
					// reports the user as already validated. Otherwise CodeVerificationActivity
					// opens with the entered number.
					if(PreferenceStore.getInt("status")==1 && (config.getPhone() != null && !config.getPhone().isEmpty()))
					{
						PreferenceStore.setString("pnone_number", config.getPhone());
						Intent intent = new Intent("com.talvirex.speakz.activities.UserOptionsActivity.KILL");		
						activity.sendBroadcast(intent);

						intent = new Intent("com.talvirex.speakz.activities.LoginActivity.ACTION_FINISH");		
						activity.sendBroadcast(intent);

						Toast.makeText(activity, "User already validated", Toast.LENGTH_SHORT).show();				
					}
					else
					{
						Intent intent = new Intent(getActivity(),
								CodeVerificationActivity.class);
						intent.putExtra("FragmentAddNumber", true);
						intent.putExtra("phnNo", mobileInput.getText()
								.toString().trim());
						startActivity(intent);
					}
				}
			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
				Toast.makeText(getActivity(),
						getResources().getString(
								R.string.error_no_internet_connection),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), result.getStatusMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Parses the asset into Contact entries and sorts them, which relies on Contact being
	 * Comparable. Each selection is then routed to CountrySelectedListener.
	 */
	private void setupCountrySpinner() {
		countries = JsonParser.parseCountryList(loadCountryList());
		Collections.sort(countries);
		countryAdapter = new ArrayAdapter<Contact>(getActivity(),
				android.R.layout.simple_spinner_item, countries);

		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		countrySpinner.setAdapter(countryAdapter);

		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));

	}

	/**
	 * Reads the whole asset into a buffer sized by available(). Returns null if the asset cannot
	 * be opened or read.
	 */
	public String loadCountryList() {
		String json = null;
		try {
			InputStream is = getActivity().getAssets().open(
					"countrylist.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}
	@Override
	public void updateProgress(TaskProgress... progress) {
		
	}
	
}
