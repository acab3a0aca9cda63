/*
 * Shows a chat partner's profile picture full screen, and handles identification events while
 * visible. The picture comes from the Facebook Graph URL or from the stored picture URL, depending
 * on account type. Between onResume and onPause a ChatBroadcastReceiver2 calls back into this
 * fragment to show request, declined and revoke dialogs and to vibrate. The dialog listeners then
 * call sendIdentifyResponse and openChat.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.services.ChatProtocol;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageFragment extends Fragment {

	HomeActivity activity;
	ImageView profileImage;
	/**
	 * Filled from the "mate" argument. The code in onCreateView reads it without a null check, so
	 * callers must supply it.
	 */
	com.talvirex.speakz.model.Product mate = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_full_screen, null);
		activity = (HomeActivity) getActivity();
		Bundle arguments = getArguments();
		// The same placeholder is used while loading, on failure and for an empty URI. Images are
		// cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_loading_bg)
				.showImageForEmptyUri(R.drawable.ic_loading_bg)
				.showImageOnLoading(R.drawable.ic_loading_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(false)
				.build();
		imageLoader = ImageLoader.getInstance();

		if (arguments != null && arguments.containsKey("mate")) {
			this.mate = (com.talvirex.speakz.model.Product) arguments.getSerializable("mate");
		}
		this.profileImage = (ImageView) rootView
				.findViewById(R.id.imgProfilePic);
		// Only FACEBOOK and SMS account types load an image. Any other type leaves the view as
		// inflated.
		if(mate.getAccountType().equalsIgnoreCase("FACEBOOK"))
		{
		imageLoader.displayImage("http://graph.facebook.com/"+mate.getFacebookId()
				+ "/picture", profileImage, displayOptions);
		}
		else if(mate.getAccountType().equalsIgnoreCase("SMS"))
		{
			imageLoader.displayImage(mate.getPictureUrl(), profileImage, displayOptions);
		}
		return rootView;
	}

	@Override
	public void onResume() {

		registerChatReceiver();
		super.onResume();
	}

	/**
	 * Created with the fragment, so the same receiver instance is registered and unregistered on
	 * each resume and pause.
	 */
	private BroadcastReceiver chatReceiver = new ChatBroadcastReceiver2(this);

	private void registerChatReceiver() {

		// The action string must match the broadcasts exactly as sent, spelling included.
		activity.registerReceiver(chatReceiver, new IntentFilter(
				"MESSAGE_RECIEVED"));

	}

	@Override
	public void onPause() {
		// Unregistering here pairs with registering in onResume. Calling this without that earlier
		// registration would throw IllegalArgumentException.
		activity.unregisterReceiver(chatReceiver);
		activity.hideKeyboard();
		super.onPause();
	}

	protected void showIdentifyRequest(final Person friend) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The format string takes the mate's name twice.
		String message = String.format(
getResources().getString(
		R.string.alert_response_info), friend
		.getMateName(), friend.getMateName());
		// The dialog cannot be cancelled, so the user must either accept or decline.
		builder.setTitle(String.format(getResources().getString(R.string.str_response_identify), friend.getMateName()))
		.setMessage(message).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_accept),
						new AcceptIdentifyListener(this, friend))
				.setNegativeButton(getResources().getString(R.string.str_decline),
						new DeclineIdentifyListener(this, friend));
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Opens ChatFragment in the main frame under the tag "chatActivity". The room id travels in
	 * the arguments, and mate details are added only when non-null.
	 */
	protected void openChat(int chatRoomId, com.talvirex.speakz.model.Product mateDetails,
			boolean isIdentified) {
		Bundle args = new Bundle();
		args.putInt("chatRoomId", chatRoomId);
		if (mateDetails != null)
			if (!mateDetails.isIdentified()) {
				args.putSerializable("mateDetails", mateDetails);
			} else {
				args.putSerializable("mateDetails", mateDetails);
			}
		args.putBoolean("isIdentified", true);
		activity.replaceFragment(
				R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", args);

	}

	/**
	 * Sends the answer as JSON text on the shared chat socket. Ids are sent as strings, and
	 * approve is "1" or "0". If building the JSON fails, nothing is sent.
	 */
	protected void sendIdentifyResponse(final Person friend, final boolean approve) {
		WebSocketConnection connection = ChatProtocol.getInstance().getConnection();
		int approveValue = (approve ? 1 : 0);
		JSONObject object = new JSONObject();
		try {
			object.put("chatid", friend.getChatId());
			object.put(ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			object.put("requesterid", "" + friend.getRequesterId());
			object.put("requestid", "" + friend.getRequestId());
			object.put("approve", "" + approveValue);
			String message = "" + object;
			Log.e("Response to identify request : ", message);
			connection.sendTextMessage(message);

		} catch (JSONException e) {
			// do nothing
		}
	}

	protected void showIdentifyDeclined(final Person friend) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String message = String.format(
				getResources().getString(R.string.str_decline_identification),
				friend.getMateName());
		builder.setTitle(getResources().getString(R.string.str_identification))
				.setMessage(message).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok),
						new IdentifyDeclinedOkListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The message is the mate's name followed by two spaces and the revoke text.
	 */
	protected void showRevokeDialog(final KeyValuePair revoke) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String message = revoke.getMateName() + "  "+getResources().getString(R.string.str_revoke_identify);
		builder.setTitle(getResources().getString(R.string.str_revoke_identification))
				.setMessage(message).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok),
						new RevokeOkListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void vibrateDevice() {
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 600 ms.
		vibrator.vibrate(600);
	}

}
