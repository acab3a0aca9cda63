/*
 * Fills the sliding-menu panel: it shows the stored user names and opens screens in HomeActivity's
 * main frame. Each content entry swaps in a fragment and then closes the menu. Logout asks for
 * network and a confirmation; requestLogout then sends the server call. callBack receives every
 * result, dismisses the progress HUD and, when the session has ended, clears local state and
 * returns to LoginActivity.
 */
package com.talvirex.speakz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvirex.speakz.activities.BlockUserFragment;
import com.talvirex.speakz.activities.HomeActivity;
import com.talvirex.speakz.activities.LoginActivity;
import com.talvirex.speakz.activities.SettingsFragment;
import com.talvirex.speakz.activities.UpdateProfileFragment;
import com.talvirex.speakz.activities.WebViewFragment;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.TextResult;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.ProfileRoundedPictureView;
import com.facebook.Session;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * Acts as the click listener for every menu row, and as the callback handler and progress manager
 * for ContentRetriever requests.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener,
		ICallbackHandler, IProgressDialogManager {
	/**
	 * The host is cast to HomeActivity, so this fragment can only be attached to that activity.
	 */
	HomeActivity activity;
	AppConfig session;
	ProfileRoundedPictureView profileImage;
	TextView fullNameView, nickNameView;
	LinearLayout profileLayout;
	View settingsMenu, blockMenu, deleteAccountMenu, aboutMenu, termsMenu;
	ImageButton updateButton;
	TextResult reply;
	NetworkChecker networkChecker;

	String mutedKey = "muted";
	String hiddenKey = "hidden";
	/**
	 * These parsers receive this fragment when the fragment is constructed, before any view
	 * exists.
	 */
	IResponseParser changeSettingParser = new ChangeSettingResponseParser(this);
	IResponseParser deleteAccountParser = new DeleteAccountResponseParser(this);
	IResponseParser logoutParser = new LogoutResponseParser(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, null);
		activity = (HomeActivity) getActivity();
		networkChecker = new NetworkChecker(activity);
		bindViews(view);

		// This must come after bindViews, because it writes into the text views bound there.
		showUserInfo();

		return view;
	}

	private void showUserInfo() {
		// getString returns "" for missing keys, so with no names stored the view shows a single
		// space.
		if (PreferenceStore.getString("firstName") != null
				&& PreferenceStore.getString("lastName") != null) {
			fullNameView.setText(PreferenceStore.getString("firstName") + " "
					+ PreferenceStore.getString("lastName"));
		}
		session = AppConfig.getInstance();
		if (session.getNickname() != null) {
			// The nickname is shown only when AppConfig has a nickname, with each "%20" turned back
			// into a space, e.g. "a%20b" becomes "a b".
			String nickname = PreferenceStore.getString("nickName").replace(
					"%20", " ");
			nickNameView.setText(nickname);
		}
	}

	/**
	 * Every menu row uses the same layout, with an imgMenu icon and a txtMenu label filled in
	 * here. The delete-account row is labelled as logout.
	 */
	private void bindViews(View view) {
		profileLayout = (LinearLayout) view.findViewById(R.id.layoutProfile);
		profileLayout.setOnClickListener(this);
		updateButton = (ImageButton) view.findViewById(R.id.btnUpdateProfile);
		updateButton.setOnClickListener(this);

		profileImage = (ProfileRoundedPictureView) view
				.findViewById(R.id.imgProfile);
		fullNameView = (TextView) view.findViewById(R.id.txtFullName);
		nickNameView = (TextView) view.findViewById(R.id.txtNickName);

		settingsMenu = view.findViewById(R.id.btnSettingsMenu);

		termsMenu = view.findViewById(R.id.btnTermsMenu);
		aboutMenu = view.findViewById(R.id.btnAboutMenu);
		blockMenu = view.findViewById(R.id.btnBlockMenu);
		deleteAccountMenu = view.findViewById(R.id.btnDeleteAccountMenu);

		((ImageView) settingsMenu.findViewById(R.id.imgMenu))
				.setImageResource(R.drawable.ic_settings);
		((TextView) settingsMenu.findViewById(R.id.txtMenu)).setText(getResources().getString(
				R.string.str_settings_menu));
		((ImageView) blockMenu.findViewById(R.id.imgMenu))
				.setImageResource(R.drawable.ic_block);
		((TextView) blockMenu.findViewById(R.id.txtMenu)).setText(getResources().getString(
				R.string.str_block_menu));
		((ImageView) aboutMenu.findViewById(R.id.imgMenu))
				.setImageResource(R.drawable.ic_about);
		((TextView) aboutMenu.findViewById(R.id.txtMenu)).setText(getResources().getString(
				R.string.str_about_menu));
		((ImageView) termsMenu.findViewById(R.id.imgMenu))
				.setImageResource(R.drawable.ic_terms);
		((TextView) termsMenu.findViewById(R.id.txtMenu)).setText(getResources().getString(
				R.string.str_terms_menu));
		((ImageView) deleteAccountMenu.findViewById(R.id.imgMenu))
				.setImageResource(R.drawable.ic_delete_acc);
		((TextView) deleteAccountMenu.findViewById(R.id.txtMenu)).setText(getResources().getString(
				R.string.str_logout));
		settingsMenu.setOnClickListener(this);
		blockMenu.setOnClickListener(this);
		aboutMenu.setOnClickListener(this);
		termsMenu.setOnClickListener(this);
		deleteAccountMenu.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id. Content entries replace frameLayoutMain under a fixed
	 * tag and then toggle the menu shut. About and terms open the same WebViewFragment and differ
	 * only in the "from" argument, "about" or "termsOfUse".
	 */
	@Override
	public void onClick(View view) {
		Bundle data = new Bundle();
		switch (view.getId()) {
		case R.id.layoutProfile: {
			// The profile header only opens or closes the menu; it does not navigate.
			activity.getSlidingMenu().toggle();
			break;
		}

		case R.id.btnUpdateProfile: {
			UpdateProfileFragment upProfile = (UpdateProfileFragment) activity
					.replaceFragment(R.id.frameLayoutMain,
							UpdateProfileFragment.class.getName(),
							"UpdateFragment", null);
			activity.toggle();
			break;
		}

		// Settings
		case R.id.btnSettingsMenu: {
			SettingsFragment settingsFrag = (SettingsFragment) activity
					.replaceFragment(R.id.frameLayoutMain,
							SettingsFragment.class.getName(),
							"SettingsFragment", null);
			activity.toggle();
			break;
		}

		// Block list
		case R.id.btnBlockMenu: {
			BlockUserFragment blockListFrag = (BlockUserFragment) activity
					.replaceFragment(R.id.frameLayoutMain,
							BlockUserFragment.class.getName(),
							"BlockListFragment", null);
			activity.toggle();
			break;
		}

		// About
		case R.id.btnAboutMenu: {
			Bundle openAbout = new Bundle();
			openAbout.putString("from", "about");
			WebViewFragment aboutFrag = (WebViewFragment) activity
					.replaceFragment(R.id.frameLayoutMain,
							WebViewFragment.class.getName(), "WebViewActivity",
							openAbout);
			activity.toggle();
			break;
		}

		// Terms
		case R.id.btnTermsMenu: {
			Bundle openTerms = new Bundle();
			openTerms.putString("from", "termsOfUse");
			WebViewFragment aboutFrag = (WebViewFragment) activity
					.replaceFragment(R.id.frameLayoutMain,
							WebViewFragment.class.getName(), "WebViewActivity",
							openTerms);
			activity.toggle();
			break;
		}

		// Logout
		case R.id.btnDeleteAccountMenu: {
			// Without a network connection only a toast appears and no dialog is shown, so logout
			// cannot start offline.
			if (networkChecker.isNetworkAvailable()) {
				showConfirmDialog(getActivity().getResources().getString(
						R.string.alert_confirm_logout_account));
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(
								R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void updateProgress(TaskProgress... taskProgress) {

	}

	@Override
	public void callBack(TaskResult result) {
		// The HUD is dismissed first for every result, including null, to pair with
		// ProgressHud.show in requestLogout.
		ProgressHud.dismissHud();
		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {
				// An OK result ends the session only for the "logout/" transaction; other OK
				// results change nothing here.
				if (result.getTxName().equalsIgnoreCase("logout/")) {
					logoutLocally();
				}

			} else if (result.getStatusCode() == StatusCode.TOKENERROR) {
				// A token error ends the local session, whichever request produced it.
				logoutLocally();
			} else if (result.getStatusCode() == StatusCode.APP_ERROR
					&& result.getTxName().equalsIgnoreCase("deleteAccount/")) {
				// For "deleteAccount/", an APP_ERROR status is treated as the account having been
				// deleted.
				Toast.makeText(
						getActivity().getApplicationContext(),
						getActivity().getResources().getString(
								R.string.alert_account_deleted),
						Toast.LENGTH_SHORT).show();

				// Stop the chat protocol
				ChatProtocol protocol = ChatProtocol.getInstance();
				WebSocketConnection connection = protocol.getConnection();
				if (connection.isConnected()) {
					connection.disconnect();
				}
				// Remove session data
				AppConfig.getInstance().reset();

				PreferenceStore.clearAll();
				// End FB session
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				Intent gotoLogin = new Intent(activity,
						LoginActivity.class);
				startActivity(gotoLogin);
				// Finishing the host keeps Back from returning to the signed-out home screen.
				activity.finish();
			}
		}
	}

	/**
	 * Does nothing unless the fragment is attached, because it needs the host activity to start
	 * LoginActivity and finish. It resets AppConfig, releases ChatCache and clears all
	 * preferences. It then writes explicit false login flags, closes the Facebook session and
	 * disconnects the chat socket before leaving.
	 */
	private void logoutLocally() {
		if (isAdded()) {
			
		
		// Remove session data
		AppConfig.getInstance().reset();

		// Release the chat cache
		ChatCache.getInstance().release();

		PreferenceStore.clearAll();
		PreferenceStore.setBoolean("IsLoggedIn", false);
		PreferenceStore.setBoolean("IsLoggedInSMS", false);
		// End FB session
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// Stop the chat protocol
		ChatProtocol protocol = ChatProtocol.getInstance();
		WebSocketConnection connection = protocol.getConnection();
		if (connection.isConnected()) {
			connection.disconnect();
		}

		Intent gotoLogin = new Intent(activity, LoginActivity.class);
		startActivity(gotoLogin);
		activity.finish();
		}
	}

	protected void showConfirmDialog(String message) {
		// The dialog cannot be dismissed by Back or an outside tap, so the user must answer Yes or
		// No.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogConfirmListener(this))
				.setNegativeButton("No", new DialogCancelListener(this));

		AlertDialog alert = builder.create();
		// The title-less feature must be requested before show.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	/**
	 * Sends GET serverUrl + "user/logout/" + the AppConfig user id, e.g. user id 42 gives
	 * ".../user/logout/42". The reply arrives in callBack, where the HUD is dismissed.
	 */
	protected void requestLogout() {
		// The HUD stays up until callBack dismisses it.
		ProgressHud.show(activity, "", "");
		// Access session params
		AppConfig sess = AppConfig.getInstance();
		URLParameters p = new URLParameters();
		String userId = ""+sess.getUserId();
		p.setMainurl(ServerConfig.serverUrl + "user/" + "logout/" + userId);
		Log.d("Request data", "logout account URL : " + p.getMainurl());
		// The request sends FacebookAuth's auth headers, and its reply is parsed by logoutParser.
		TaskParams taskParams = new TaskParams(p.getPara(), HttpMethod.GET,
				this, logoutParser, this, null,
				FacebookAuth.getAuthHeaders(), null);
		new ContentRetriever().execute(taskParams);
	}
}
