/*
 * Screen where the user picks an avatar from a horizontal list of icons, enters a nickname, and
 * registers with the server. Registration takes the SMS path or the Facebook path, depending on
 * AppConfig. Both paths build a URL from AppConfig fields and send it through ContentRetriever.
 * The reply comes back through callBack with this activity as handler. The AppConfig singleton is
 * the shared state: onItemClick stores the avatar number, onClick stores the nickname, the submit
 * methods read both, and callBack overwrites the profile from the server reply.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.talvirex.speakz.R;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.adapters.ProfilePictureAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.CrashHandler;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.HorizontalListView;
import com.facebook.Request;
import com.facebook.Session;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class ProfilePicSelectionActivity extends Activity implements View.OnClickListener,
	AdapterView.OnItemClickListener, ICallbackHandler, IProgressDialogManager {
    
    HorizontalListView picListView;
    ProfilePictureAdapter picAdapter;
    /**
     * Drawable resources from R.array.arr_profile_pic, indexed by the same position the list
     * reports on click.
     */
    TypedArray picIcons;
    ImageView profileImage;
    Button startButton;
    EditText nickNameField;
    /**
     * Each registration path hands its own parser to ContentRetriever, so the result reaching
     * callBack has a different transaction name per path.
     */
    IResponseParser smsRegisterParser = new SmsRegisterResponseParser(this);
    IResponseParser registerParser = new ProfilePicRegisterParser(this);
    /**
     * Set in onCreate and attached to both registration requests.
     */
    private List<NameValuePair> requestHeaders;
    TextView welcomeText, registerInfoText;
    /**
     * Request body of the Facebook registration in submitRegister.
     */
    String sessionData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is installed for every thread before any layout work, so failures
        // during setup are also caught.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_profile_selection);
        
        if(getActionBar() != null) getActionBar().hide();
        // bindViews must run before setupPicAdapter, which attaches the adapter to picListView.
        // picIcons must be loaded before the adapter is built.
        bindViews();
        picIcons = getResources().obtainTypedArray(R.array.arr_profile_pic);
        setupPicAdapter();
        // Does nothing unless a Facebook session is open.
        fetchFriends();
        requestHeaders = FacebookAuth.getAuthHeaders();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onPause() {
    	hideKeyboard();
    	super.onPause();
    }

    /**
     * 
     * fetches friends' list linked to user's account
     */
    private void fetchFriends() {
        // The friends request runs asynchronously, and its response goes to FriendsListCallback4.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened())
            Request.newMyFriendsRequest(Session.getActiveSession(), new FriendsListCallback4(this))
                .executeAsync();

    }

    /**
     * bind views to layout elements
     */
    private void bindViews() {
        nickNameField = (EditText) findViewById(R.id.edtNickName);
        picListView = (HorizontalListView) findViewById(R.id.picListView);
        profileImage = (ImageView) findViewById(R.id.imgProfilePic);
        startButton = (Button) findViewById(R.id.btnStart);
        picListView.setOnItemClickListener(this);
        startButton.setOnClickListener(this);
        welcomeText = (TextView) findViewById(R.id.textWelcome);
        registerInfoText = (TextView) findViewById(R.id.textRegisterInfo);
        profileImage = (ImageView) findViewById(R.id.imgProfilePic);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSansHebrewRegular.ttf");
        Typeface italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSansHebrewItalic.ttf");
        nickNameField.setTypeface(italicTypeface);
        welcomeText.setTypeface(typeface);
        registerInfoText.setTypeface(typeface);
    }

    /**
     * setup pic list adapter
     */
    private void setupPicAdapter() {
        picAdapter = new ProfilePictureAdapter(this, picIcons);
        picListView.setAdapter(picAdapter);
    }

    /**
     * event on pic select
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position indexes picIcons directly. The default -1 is returned when that
        // slot holds no resource.
        profileImage.setImageResource(picIcons.getResourceId(position, -1));
        AppConfig config = AppConfig.getInstance();
        config.setAvatarName(profileImage.getBackground().toString());
        // Avatar numbers are 1-based: position 0 is stored as 1. This leaves 0 free to mean that
        // no icon was picked, which the submit methods test for.
        config.setAvatarNumber(position + 1);
        // The stored avatar name is "usericon" plus that number, for example "usericon3".
        config.setAvatarName("usericon" + config.getAvatarNumber());
        System.out.println("selected ICON " + profileImage.getBackground().toString());
    }

    /**
     * Button click handling
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnStart:
                // The trimmed length picks the outcome. 0 shows str_nickname_err. 1 to 3 or over
                // 20 shows the character-limit error. 4 to 20 proceeds, so "  ab  " trims to
                // length 2 and is rejected.
                if (nickNameField.getText().toString().trim().length() > 0) {
                    if ((nickNameField.getText().toString().trim().length() >= 4)
                    		&& (nickNameField.getText().toString().trim().length() <= 20)) {
                    	AppConfig config = AppConfig.getInstance();
	                    // The trimmed nickname is stored in AppConfig.
	                    config.setNickname(nickNameField.getText().toString().trim());
	            		// An SMS sign-up registers through SMS verification.
	            		// Otherwise it uses the Facebook path.
	            		if(config.isSmsSignUp()){
	            			submitSmsRegister();
	            		}
	            		else{
	            			submitRegister();
	            		}
                    } else {
                        Toast.makeText(this,
                        	getResources().getString(R.string.str_nickname_char_limit_err),
                        		Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,
                    	getResources().getString(R.string.str_nickname_err), Toast.LENGTH_SHORT)
                        .show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Register with SMS authentication
     */
    private void submitSmsRegister() {
        // The progress HUD stays up until callBack dismisses it.
        ProgressHud.show(this, "", "");
        AppConfig config = AppConfig.getInstance();
        URLParameters urlPara = new URLParameters();
        String nickname, userName = null, firstName = null, lastName = null, registrationId = null;
        nickname = nickNameField.getText().toString();
        // If encoding fails, userName keeps the raw nickname, while the other segments stay null.
        userName = nickname;
		try {
			// URLEncoder turns spaces into "+" and slashes into "%2F", so each value stays within
			// one path segment.
			userName = URLEncoder.encode(nickname, "utf-8");
			firstName = URLEncoder.encode(config.getFirstName(), "utf-8");
			lastName = URLEncoder.encode(config.getLastName(), "utf-8");
			// A null registration id gives an empty last segment, so the URL ends in "/".
			registrationId = config.getRegistrationId()!=null? URLEncoder.encode(config.getRegistrationId(), "utf-8"):"";
		} catch (UnsupportedEncodingException e1) {
			// Java requires every platform to support UTF-8, so this handler is not reached in
			// practice.
			e1.printStackTrace();
		}
        int profileImageId = config.getAvatarNumber();
        // Avatar number 0 means no icon was picked, so the path falls back to "usericon1.png".
        profileImageId = (profileImageId == 0) ? 1 : profileImageId;
        // Segments in order: country code, phone, first name, last name, gender, nickname, icon
        // file, platform, registration id. With avatar 3 the icon segment is "usericon3.png".
        String path = config.getCountryCode() + "/" + config.getPhone() + "/"	+ firstName + "/"
    			+ lastName + "/" + config.getGender() + "/" + userName + "/usericon" + profileImageId + ".png"
    	            + "/" + config.getPlatform() + "/" + registrationId;
        urlPara.setMainurl(ServerConfig.serverUrl + "user/smsregister/" + path);
		// The body is JSON built from the same AppConfig.
		String data = JsonParser.buildProfilePictureRequest(config);
        Log.d("Request data", urlPara.getMainurl());
        // This activity is both callback handler and progress manager. smsRegisterParser turns the
        // response into the TaskResult that callBack receives.
        TaskParams params = new TaskParams(urlPara.getPara(), HttpMethod.POST, this, smsRegisterParser, this, null, requestHeaders, data);
        // Runs asynchronously. The result arrives later through callBack, not as a return value.
        new ContentRetriever().execute(params);
    }
    
    /**
     * Register after Facebook authentication
     */
    protected void submitRegister() {
        ProgressHud.show(this, "", "");
        AppConfig config = AppConfig.getInstance();
        // No scheme is added. Encoding it below turns its slashes into "%2F", so the whole picture
        // URL fits in one path segment.
        String picUrl = "graph.facebook.com/" + config.getFacebookId() + "/picture";
        URLParameters urlPara = new URLParameters();
        String nickname, userName = null, firstName = null, lastName = null, registrationId = null;
        nickname = nickNameField.getText().toString().trim();
        userName = nickname;
		try {
			picUrl = URLEncoder.encode(picUrl, "utf-8");
			userName = URLEncoder.encode(nickname, "utf-8");
			firstName = URLEncoder.encode(config.getFirstName(), "utf-8");
			lastName = URLEncoder.encode(config.getLastName(), "utf-8");
			registrationId = config.getRegistrationId()!=null? URLEncoder.encode(config.getRegistrationId(), "utf-8"):"";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        int profileImageId = config.getAvatarNumber();
        profileImageId = (profileImageId == 0) ? 1 : profileImageId;
        // Same layout as the SMS path, but it starts with the Facebook id instead of country code
        // and phone, and the encoded picture URL is inserted after the last name.
        String path = config.getFacebookId() + "/" + firstName + "/" + lastName + "/" + picUrl
                + "/" + config.getGender() + "/" + userName + "/usericon" + profileImageId
                + ".png" + "/" + config.getPlatform() + "/" + registrationId;
        urlPara.setMainurl(ServerConfig.serverUrl + "user/register/" + path);
        Log.d("Request data", urlPara.getMainurl() + path);
        // Unlike the SMS path, the body is sessionData rather than JSON built from AppConfig.
        TaskParams params = new TaskParams(urlPara.getPara(), HttpMethod.POST, this, registerParser, this, null, requestHeaders, sessionData);
        new ContentRetriever().execute(params);
    }
    
    /**
     * Empty, because progress is shown only by ProgressHud.
     */
    @Override
	public void updateProgress(TaskProgress... values) {
	}

	/**
	 *handle the callback event from ContentRetriever
	 */
    @Override
    public void callBack(TaskResult result) {
    	// The HUD is dismissed before anything else, so even a null result clears it.
    	ProgressHud.dismissHud();
        if (result != null) {
            if (result.getStatusCode() == StatusCode.OK) {
            	// The transaction name tells which registration finished: "register/" for
            	// Facebook, "smsregister/" for SMS.
            	if(result.getTxName().equalsIgnoreCase("register/")){
	                // Any open chat socket is closed before the new user's details are stored and
	                // ChatHandlerService is started.
	                WebSocketConnection conn = ChatProtocol.getInstance().getConnection();
	                if (conn.isConnected()) {
	                    conn.disconnect();
	                }
	                // The "register/" result is expected to be a ProductResult. Any other
	                // TaskResult type throws ClassCastException here.
	                Product product = ((ProductResult)result).getProduct();
	                if (product != null) {
	                    AppConfig config = AppConfig.getInstance();
	                    config.setDetailsLoaded(false);
	                    // The user id must be a decimal integer string, or parseInt throws
	                    // NumberFormatException.
	                    config.setUserId(Integer.parseInt(product.getUserId()));
	                    // Every profile field in AppConfig is replaced with the server's copy,
	                    // including the avatar name chosen earlier.
	                    config.setFacebookId(product.getFacebookId());
	                    config.setFirstName(product.getFirstName());
	                    config.setLastName(product.getLastName());
	                    config.setNickname(product.getNickname());
	                    config.setGender(product.getGender());
	                    config.setMuted(product.isMuted());
	                    config.setHidden(product.isHidden());
	                    config.setAvatarName(product.getAvatarName());
	                    config.setAccountType(product.getAccountType());
	                    config.setPhone(product.getPhone());
	                    // The string concatenation stores a null id or nickname as the text
	                    // "null".
	                    PreferenceStore.setString("userId", ""+product.getUserId());
	                    PreferenceStore.setString("nickName",""+product.getNickname());
	                }
	            	// The login flags are set and HomeActivity is opened even when the product is
	            	// null. finish() removes this screen from the back stack.
	            	PreferenceStore.setBoolean("IsLoggedIn", true);
	            	PreferenceStore.setBoolean("IsLoggedInSMS",false);
	            	startService(new Intent(getApplicationContext(), ChatHandlerService.class));
	            	startActivity(new Intent(this, HomeActivity.class));
	            	finish();
            	}
            	else if(result.getTxName().equalsIgnoreCase("smsregister/")){
            		// The SMS path only sends the user on to code verification, passing the phone
            		// number under the "phnNo" extra. It sets no login flags here.
            		startActivity(new Intent(this, CodeVerificationActivity.class).putExtra("phnNo", AppConfig.getInstance().getPhone()));
            		finish();
			    }
             } else if (result.getStatusCode() == StatusCode.APP_ERROR) {
            	 if(result.getTxName().equalsIgnoreCase("register/")){
            		showErrorDialog(result.getStatusMessage());
            	 }
            	 else if(result.getTxName().equalsIgnoreCase("smsregister/")){
       	   	            showErrorDialog(result.getStatusMessage());
       	   	     }
             } else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
                 Toast.makeText(getApplicationContext(),
                 getResources().getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
             }
        }
   }
    
    /**
     *
     * show error dialog on registration failure
     */
	protected void showErrorDialog(String msg) {
		// The dialog cannot be cancelled, so it closes only through its Ok button, whose listener
		// is ProfilePicNoOpListener.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.str_alert)).setMessage(msg)
		.setCancelable(false)
	    .setNegativeButton("Ok", new ProfilePicNoOpListener(this));
	    AlertDialog alert = dialog.create();
	    alert.show();
	}

}
