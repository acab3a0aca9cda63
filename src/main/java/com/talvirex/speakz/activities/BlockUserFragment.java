/*
 * Shows the signed-in user's blocked users and lets each one be unblocked. When the view is
 * created, the action bar's menu button becomes a back button, the list is bound and, if the
 * network is up, the user settings are requested. LoadSettingsParser tags that reply
 * loadUserSettings/, and callBack then fills the adapter or shows the empty message. A row click
 * reaches the static blockClickListener, which reads the row position from the view's tag and
 * calls unblockUser. unblockUser stores selectedPosition and sends removeBlock, and callBack then
 * drops that row. Both requests reuse the auth headers and show the HUD, which callBack dismisses.
 */
package com.talvirex.speakz.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;
import com.talvirex.speakz.R;
import com.talvirex.speakz.adapters.BlockedUserAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Article;
import com.talvirex.speakz.model.ArticleListResult;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserFragment extends Fragment implements OnClickListener, ICallbackHandler, IProgressDialogManager{
	HomeActivity activity;
	ListView blockedList;
	BlockedUserAdapter adapter;
	TextView emptyView;
	/**
	 * Static, so every instance shares it; bindViews replaces it with a listener for the fragment
	 * whose view was built most recently.
	 */
	public static OnClickListener blockClickListener;
	private List<NameValuePair> requestHeaders;
	/**
	 * Null until the settings reply has users. The adapter is built on this same list, so removing
	 * an entry and notifying the adapter drops the row.
	 */
	ArrayList<Article> blockedUsers;
	/**
	 * -1 until a row is unblocked; after that, the index of the row awaiting the server's reply,
	 * which callBack reads back.
	 */
	int selectedPosition = -1;
	IResponseParser unblockParser = new UnblockUserParser(this);
	IResponseParser settingsParser = new LoadSettingsParser(this);
	/**
	 * Registered in onResume and unregistered in onPause, so it only hears MESSAGE_RECIEVED
	 * broadcasts while the fragment is resumed.
	 */
	private BroadcastReceiver messageReceiver = new ChatEventReceiver(this);
	NetworkChecker networkChecker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_block_user, null);
		activity = (HomeActivity) getActivity();
		activity.getSlidingMenu().setTouchModeAbove(2);
		// Fetched once here and reused by both the settings request and the unblock request.
		requestHeaders = FacebookAuth.getAuthHeaders();
		networkChecker = new NetworkChecker(activity);
		ActionBar actionBar = getActivity().getActionBar();
		View barView = actionBar.getCustomView();
		ImageButton btnAdd = (ImageButton) barView.findViewById(R.id.btnPlus);
		// INVISIBLE hides the plus button but keeps its space in the bar.
		btnAdd.setVisibility(View.INVISIBLE);
		setHeaderTitle(getResources().getString(R.string.str_block_user_list_title));
		ImageButton btnMenu = (ImageButton) barView.findViewById(R.id.btnMenu);
		// The menu button now acts as back; onClick sends btnMenu clicks to handleBack.
		btnMenu.setImageResource(R.drawable.ic_back);
		btnMenu.setOnClickListener(this);
		bindViews(view);
		if(networkChecker.isNetworkAvailable()) {
			loadBlockedUsers();
		} else {
			Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// Registering on every resume balances the unregisterReceiver call on every pause.
		registerMessageReceiver();
		super.onResume();
	}
	
	private void registerMessageReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"MESSAGE_RECIEVED");
		activity.registerReceiver(messageReceiver, intentFilter);
	}
	
	private void bindViews(View v) {
		blockedList = (ListView) v.findViewById(R.id.listBlockUsers);
		emptyView = (TextView) v.findViewById(R.id.txtErrorNoBlockList);
		// Starts with the list shown and the empty message hidden; callBack swaps them when no
		// users are left.
		blockedList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		blockClickListener = new ItemActionClickListener(this);
	}
	
	void unblockUser(int pos) {
		ProgressHud.show(activity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters urlPara = new URLParameters();
		// The path is the user id, then the blocked user's id. For example, user ids 2 and 7 give
		// user/removeBlock/2/7.
		String urlParams = config.getUserId() + "/" + blockedUsers.get(pos).getUserId();
		// Saved before sending, so callBack can find and remove this row when the reply arrives.
		selectedPosition = pos;
		urlPara.setMainurl(ServerConfig.serverUrl +  "user/removeBlock/"
				+ urlParams);
		Log.d("Request data", urlPara.getMainurl());
		// The fragment passes itself twice, since it implements both the callback and
		// progress-dialog interfaces; unblockParser turns the reply into the result handed to
		// callBack.
		TaskParams taskParams = new TaskParams(urlPara.getPara(), HttpMethod.GET,
				this, unblockParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(taskParams);
	}
	
	private void loadBlockedUsers() {
		ProgressHud.show(activity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters urlPara = new URLParameters();
		// Concatenating with "" turns the user id into text for the URL path.
		String urlParams = config.getUserId() + "";
		urlPara.setMainurl(ServerConfig.serverUrl +  "user/loadUserSettings/"
				+ urlParams);
		Log.d("Request data", urlPara.getMainurl());
		// Same request shape as unblockUser, but with settingsParser, so the reply is tagged
		// loadUserSettings/.
		TaskParams taskParams = new TaskParams(urlPara.getPara(), HttpMethod.GET,
				this, settingsParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(taskParams);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMenu:
			activity.handleBack();
			break;

		default:
			break;
		}
		
	}
	
	private void setHeaderTitle(String title) {
		ActionBar actionBar = getActivity().getActionBar();
		View barView = actionBar.getCustomView();
		TextView txtHeader = (TextView) barView.findViewById(R.id.txtHeaderText);
		txtHeader.setText(title);
		CircleImageView profMainImage = (CircleImageView) barView.findViewById(R.id.imgProfilePic);
		profMainImage.setVisibility(View.GONE);
	}
	
	@Override
	public void updateProgress(TaskProgress... progress) {
		
	}

	@Override
	public void callBack(TaskResult result) {
		// The HUD is dismissed for every result, including null and failed ones, before any check.
		ProgressHud.dismissHud();
		// A null or non-OK result changes nothing, so a failed unblock keeps its row.
		if(result != null && result.getStatusCode() == StatusCode.OK) {
			// Routes by the tag the parsers set, loadUserSettings/ or removeBlock/, compared
			// ignoring case.
			if(result.getTxName().equalsIgnoreCase("loadUserSettings/")) {
				// A null or empty blocked user list shows the empty message instead of the list.
				if(((ArticleListResult) result).getBlockedUsers() != null && ((ArticleListResult) result).getBlockedUsers().size() > 0) {
					// The blocked users are copied into a new list, so later removals do not change
					// the result's own list.
					blockedUsers = new ArrayList<Article>(((ArticleListResult) result).getBlockedUsers());
					setupAdapter( (ArticleListResult) result);
				} else {
					blockedList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else if(result.getTxName().equalsIgnoreCase("removeBlock/")) {
				// The nickname is read before remove, because after it selectedPosition no
				// longer refers to this user.
				String name = blockedUsers.get(selectedPosition).getNickname();
				Toast.makeText(getActivity(), name + " has been unblocked", Toast.LENGTH_SHORT).show();
				// remove(int) drops the entry by index, and the adapter shares this list, so
				// notifying it is enough to redraw.
				blockedUsers.remove(selectedPosition);
				if(blockedUsers.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					// The last user was unblocked, so the empty message replaces the list.
					blockedList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void setupAdapter(ArticleListResult resultList) {
		// The adapter holds the fragment's blockedUsers copy rather than the result's list, so
		// later removals show through it.
		adapter = new BlockedUserAdapter(activity, blockedUsers);
		blockedList.setAdapter(adapter);
	}
	
	@Override
	public void onDestroyView() {
		activity.hideKeyboard();
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		activity.unregisterReceiver(messageReceiver);
		super.onPause();
	}
	
	
	/**
	 * Turns the settings body into an ArticleListResult with parseBlockList and tags it
	 * loadUserSettings/, so callBack takes the list branch.
	 */
	class LoadSettingsParser implements IResponseParser {

		BlockUserFragment fragment;
		
		public LoadSettingsParser(BlockUserFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public TaskResult parse(String response,
				IProgressPublisher progressPublisher) {
			ArticleListResult result = new ArticleListResult();
			Log.d("Response loadUserSettings", response);
			result = JsonParser.parseBlockList(response);
			result.setTxName("loadUserSettings/");
			return result;
		}

	}

	/**
	 * The body is logged and its status read: only a "success" body is reported as OK. The result
	 * is tagged removeBlock/, so callBack removes the row only when the server unblocked the user.
	 */
	class UnblockUserParser implements IResponseParser {

		BlockUserFragment fragment;
		
		public UnblockUserParser(BlockUserFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public TaskResult parse(String response,
				IProgressPublisher progressPublisher) {
			Log.d("Response unblockUser", response);
			TaskResult result = JsonParser.parseResult(response);
			result.setTxName("removeBlock/");
			return result;
		}

	}
	
	/**
	 * Non-cancelable dialog built from the str_decline_identification text and the person's mate
	 * name; it has only an OK button.
	 */
	protected void showDeclineDialog(Person person) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// The mate name fills the placeholder in the decline text.
		String message = String.format(getResources().getString(R.string.str_decline_identification), person.getMateName());
		alert.setTitle(getResources().getString(R.string.str_identification))
		     .setMessage(message).setCancelable(false)
		           .setPositiveButton(getResources().getString(R.string.str_ok),
		        		   new EmptyDialogListener(this));

		AlertDialog ad = alert.create();
		ad.show();
	}
	
	/**
	 * Non-cancelable dialog whose message is the mate name, two spaces, then the revoke text; its
	 * OK button uses ActivityDialogListener.
	 */
	protected void showRevokeDialog(KeyValuePair pair) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		String message = pair.getMateName() + "  " +  getResources().getString(R.string.str_revoke_identify);
		alert.setTitle(getResources().getString(R.string.str_revoke_identification))
		     .setMessage(message).setCancelable(false)
		           .setPositiveButton(getResources().getString(R.string.str_ok),
		        		   new ActivityDialogListener(this));
		
		AlertDialog ad = alert.create();
		ad.show();
	}
	
	/**
	 * Non-cancelable dialog titled with the mate name; the Accept and Decline buttons each get a
	 * listener holding the same person.
	 */
	protected void showResponseDialog(Person person) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// The mate name is passed twice, for two placeholders in the message.
		String message = String.format(getResources().getString(R.string.alert_response_info), person.getMateName(), person.getMateName());
		alert.setTitle(String.format(getResources().getString(R.string.str_response_identify), person.getMateName()))
		     .setMessage(message).setCancelable(false)
		           .setPositiveButton(getResources().getString(R.string.str_accept), new AcceptIdentifyListener5(this, person))
		           .setNegativeButton(getResources().getString(R.string.str_decline), new DeclineIdentifyListener6(this, person));

		AlertDialog ad = alert.create();
		ad.show();
	}
	
	/**
	 * Goes back first, then replaces the main frame with a ChatFragment tagged chatActivity,
	 * passing the room id and, when present, the profile as mateDetails.
	 */
	protected void openChat(int chatRoomId, Product profileDetails, boolean isIdentified) {
		activity.handleBack();
		Bundle params = new Bundle();
		params.putInt("chatRoomId", chatRoomId);
		if(profileDetails != null) {
			if(!profileDetails.isIdentified()) {
				params.putSerializable("mateDetails", profileDetails);
			} else {
				params.putSerializable("mateDetails", profileDetails);
			}
		}
		params.putBoolean("isIdentified", true);
		activity.replaceFragment(R.id.frameLayoutMain,
					ChatFragment.class.getName(), "chatActivity", params);
	}
	
	/**
	 * Sends the answer over the shared chat WebSocket as JSON text with chatid, the protocol's
	 * message type, requesterid, requestid and approve. The ids and the flag go as strings: for
	 * example, approve is "1" when approved and "0" when not.
	 */
	protected void sendIdentificationResponse(Person person, boolean isApproved) {
		WebSocketConnection connection = ChatProtocol.getInstance()
				.getConnection();
		int approved = isApproved ? 1 : 0;
		JSONObject json = new JSONObject();
		try {
			json.put("chatid", person.getChatId());
			json.put(ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			json.put("requesterid", "" + person.getRequesterId());
			json.put("requestid", "" + person.getRequestId());
			json.put("approve", "" + approved);
			// Concatenating with "" yields the JSONObject's text form.
			String payload = "" + json;
			Log.e("Response to identify request : ", payload);
			connection.sendTextMessage(payload);
		} catch (JSONException e) {
		}
	}
	
	
	
	/**
	 * Row click handler: the tagPos tag holds the row index, so a tag of 4 unblocks
	 * blockedUsers.get(4).
	 */
	public static class ItemActionClickListener implements OnClickListener {

		BlockUserFragment fragment;
		
		public ItemActionClickListener(BlockUserFragment blockUserFragment) {
			fragment = blockUserFragment;
		}

		@Override
		public void onClick(View v) {
			// A tag that is not a whole number makes parseInt throw NumberFormatException.
			int position = Integer.parseInt(v.getTag(R.id.tagPos).toString());
			fragment.unblockUser(position);
			
		}

	}
}
