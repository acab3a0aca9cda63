/*
 * Shows a static web page (privacy policy, terms of use or about) chosen by the "from" argument,
 * and listens for chat broadcasts while it is visible, so identification events still reach the
 * user. onCreateView picks the page and turns the action bar into a titled back bar; onResume
 * registers ChatBroadcastReceiver3 and onPause unregisters it, so the receiver is live only while
 * the fragment is resumed. The receiver calls back into the dialog methods and vibrate, and the
 * dialog listeners call openChat and sendIdentifyResponse.
 */
package com.talvirex.speakz.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.widgets.CircleImageView;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends Fragment {

	HomeActivity homeActivity;
	/**
	 * Holds the "from" argument; it stays empty when that argument is absent, and then no page
	 * loads and the header is left as it was.
	 */
	String fromSource = "";
 	/**
 	 * One receiver instance serves the fragment's whole life, so onPause unregisters the same
 	 * object that onResume registered.
 	 */
 	private BroadcastReceiver chatReceiver = new ChatBroadcastReceiver3(this);
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_webview, null);
		WebView webView = (WebView) rootView.findViewById(R.id.webview);
		
		homeActivity = (HomeActivity) getActivity();
		homeActivity.getSlidingMenu().setTouchModeAbove(2);

		// getArguments returns null for a fragment created without a bundle, so this code needs
		// arguments to be set.
		Bundle args = getArguments();
		if (args.containsKey("from")) {
			fromSource = args.getString("from");
			// Matching ignores case; an unknown value leaves the WebView blank.
			if(fromSource.equalsIgnoreCase("privacyPolicy")){
				webView.loadUrl("http://m.chatapp.example/app/privacy_policy.html");
				setHeaderText(getActivity().getResources().getString(R.string.str_privacy_menu));
				
			}else if (fromSource.equalsIgnoreCase("termsOfUse")){
				webView.loadUrl("http://m.chatapp.example/app/terms_of_use.html");
				setHeaderText(getActivity().getResources().getString(R.string.str_terms_menu));
				
			}else if(fromSource.equalsIgnoreCase("about")) {
				webView.loadUrl("http://m.chatapp.example/app/about.html");
				setHeaderText(getActivity().getResources().getString(R.string.str_about_menu));
				
			}
		}
		return rootView;
	}
 
	@Override
	public void onResume() {
		registerChatReceiver();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// This pairs with the registration in onResume; unregistering a receiver that is not
		// registered makes Android throw IllegalArgumentException.
		homeActivity.unregisterReceiver(chatReceiver);
		super.onPause();
	}
 
	/**
	 * Hides the plus button and the profile picture of the custom action bar view, sets the title
	 * and turns the menu button into a back button handled by BackButtonListener; getActionBar
	 * must return a bar that has a custom view.
	 */
	private void setHeaderText(String headerText){
		ActionBar actionBar = getActivity().getActionBar();
		View actionView = actionBar.getCustomView();
		ImageButton plusButton = (ImageButton) actionView.findViewById(R.id.btnPlus);
		plusButton.setVisibility(View.INVISIBLE);
		CircleImageView profilePic = (CircleImageView) actionView.findViewById(R.id.imgProfilePic);
		profilePic.setVisibility(View.GONE);
		TextView headerTextView = (TextView) actionView.findViewById(R.id.txtHeaderText);
		headerTextView.setText(headerText);
		ImageButton menuButton = (ImageButton) actionView.findViewById(R.id.btnMenu);
		menuButton.setImageResource(R.drawable.ic_back);
		menuButton.setOnClickListener(new BackButtonListener(this));
 	}
 
	
	//For Chat/Identification - StartS
	private void registerChatReceiver() {
		// Only broadcasts with exactly this action string reach the receiver, so the sender has to
		// use the same spelling.
		IntentFilter filter = new IntentFilter("MESSAGE_RECIEVED");
		homeActivity.registerReceiver(chatReceiver, filter);
	}
	
	/**
	 * Tells the user that their identification request was declined, naming the other person; the
	 * dialog is not cancelable, so it stays until OK is pressed.
	 */
	protected void showDeclineDialog(Person person) {
		AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
		String message = String.format(getResources().getString(
				R.string.str_decline_identification), person.getMateName());
		
		builder.setTitle(getResources().getString(R.string.str_identification))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok), new OkClickListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The notice text is the mate name, two spaces, then the localized revoke text.
	 */
	protected void showRevokeDialog(KeyValuePair keyValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
		String message = keyValue.getMateName()+ "  "+ getResources().getString(
				R.string.str_revoke_identify); 
		
		builder.setTitle(
				getResources().getString(R.string.str_revoke_identification))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.str_ok),
						new RevokeOkListener2(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Vibrates for 600 ms, which needs the VIBRATE permission.
	 */
	public void vibrate() {
		Vibrator v = (Vibrator)homeActivity.getSystemService(homeActivity.VIBRATOR_SERVICE);
		v.vibrate(600);
	}
	
	/**
	 * Asks the user to accept or decline an incoming identification request; the buttons go to
	 * AcceptResponseListener or DeclineResponseListener, which send the answer over the socket and
	 * clear the pending request.
	 */
	protected void showAcceptDialog(final Person request) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
		
		String requestingUser = request.getMateName();
		String requestedUser = request.getMateName();
		String message = String.format(getResources().getString(R.string.alert_response_info), 
										requestingUser, requestedUser);
		
		builder.setTitle(String.format(getResources().getString(
				R.string.str_response_identify), request.getMateName()))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.str_accept), new AcceptResponseListener(this, request))
				.setNegativeButton(
						getResources().getString(R.string.str_decline), new DeclineResponseListener(this, request));
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Replaces the main frame with a ChatFragment tagged chatActivity, passing the room id, the
	 * identified flag and, when given, the mate details; the accept listener calls it with null
	 * details and identified set to true.
	 */
	protected void openChat(int chatRoomId, Product mateDetails, boolean isIdentified) {
		Bundle bundle = new Bundle();
		bundle.putInt("chatRoomId", chatRoomId);
		if(mateDetails != null) {
			if(!mateDetails.isIdentified()) {
				bundle.putSerializable("mateDetails", mateDetails);
			} else {
				bundle.putSerializable("mateDetails", mateDetails);
			}
			
		}
		bundle.putBoolean("isIdentified", isIdentified);
		homeActivity.replaceFragment(R.id.frameLayoutMain,
				ChatFragment.class.getName(), "chatActivity",
				bundle);
	}
	
	/**
	 * Sends the answer to an identification request as JSON text over the shared ChatProtocol
	 * WebSocket connection.
	 */
	protected void sendIdentifyResponse(Person request, boolean approve) {
		WebSocketConnection connection = ChatProtocol
				.getInstance().getConnection();

		// The flag goes out as a string: accepting gives approve "1" and declining gives "0"; the
		// requester and request ids are stringified the same way.
		int approveValue = approve ? 1 : 0;
		
		JSONObject responseToSend = new JSONObject();
		try {
			responseToSend.put("chatid", request.getChatId());
			responseToSend.put(
					ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			responseToSend.put("requesterid",
					"" + request.getRequesterId());
			responseToSend.put("requestid",
					"" + request.getRequestId());
			responseToSend.put("approve", ""+approveValue);
			
			String message = ""+responseToSend;
			Log.e("Response to identify request : ", message);
			connection.sendTextMessage(""+responseToSend);
			
		} catch (JSONException e) {
		}
	}
	//For Chat/Identification - EndS
}
