/*
 * A support Fragment shows the signed-in user's chat list and opens chat rooms, profiles or
 * dialogs from it. onCreateView sets up the action bar and acts on a deep-link intent or on
 * fragment arguments, then loads the user's details or shows cached chats. When online, onResume
 * asks the server for the chat list. All server answers arrive in callBack, which dispatches on
 * the result's transaction name. Each request handler stores its context in fields (mateNickName,
 * selectedName, selectedChatId) so the matching branch of callBack can read it. The chats list is
 * shared by reference with the adapter, so in-place changes only need notifyDataSetChanged.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.offline.OfflineCache;
import com.talvirex.cache.policy.FetchMode;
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
import com.talvirex.speakz.model.AccountResult;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.model.UserAccount;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;
import com.talvirex.speakz.widgets.ProfileRoundedPictureView;
import com.facebook.Request;
import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the callback handler and the progress dialog manager for its own requests, since
 * every TaskParams here passes this fragment in both places.
 */
public class ChatIndexFragment extends Fragment implements
		OnItemClickListener, OnItemLongClickListener, ICallbackHandler,
		IProgressDialogManager {

	/**
	 * Auth headers, read from FacebookAuth in onCreateView before any request there is made, and
	 * sent with every request this fragment issues.
	 */
	private List<NameValuePair> requestHeaders;

	final String logTag = "###ChatIndex";

	/**
	 * Holds the last "loadchatList/" result, cast from the TaskResult in callBack.
	 */
	AccountResult chatListResponse;

	/**
	 * Map from numeric chat id to a pending identification request, read from ChatCache by
	 * updateIdentifiedStatus.
	 */
	HashMap<Integer, Person> identifiedUsers;

	SpeakZ app;

	// views
	ListView chatListView;

	LinearLayout startUpLayout;

	ChatListAdapter chatAdapter;

	/**
	 * Set true when a user details request starts and reset at the top of every callBack, whatever
	 * the result.
	 */
	boolean isFetchingUser = false;

	/**
	 * The ChatProtocol connection captured when the view is created, used by sendIdentifyResponse
	 * to send the JSON answer.
	 */
	WebSocketConnection socket;

	/**
	 * Nickname taken from the deep link, with underscores kept; selectMateFromResult compares it
	 * to each batch profile's nickname.
	 */
	String mateNickName;

	/**
	 * Name shown in the last block or delete dialog, later put at the front of the block success
	 * alert.
	 */
	String selectedName;

	/**
	 * Chat id of the last delete request, parsed as an int when the "deleteChat/" answer arrives
	 * to drop that chat's cached messages.
	 */
	String selectedChatId;

	/**
	 * Stays null until onCreateView reaches its creation, so the refresh listener and onResume
	 * check for null before use.
	 */
	NetworkChecker networkChecker = null;

	SwipeRefreshLayout swipeRefresh;

	/**
	 * The host cast to HomeActivity in onCreateView; a host of any other type makes that cast
	 * throw ClassCastException.
	 */
	HomeActivity activity;
	View loadingView;

	ChatCache chatCache;

	/**
	 * A new popup is built on each long press, anchored to the pressed row.
	 */
	PopupMenu chatPopupMenu;

	/**
	 * Each parser is bound to this fragment and decodes the answer of one kind of request.
	 */
	IResponseParser findMateParser = new FindMateParser(this);
	IResponseParser userDetailsParser = new UserDetailsParser(this);
	IResponseParser chatListParser = new ChatListParser(this);
	IResponseParser blockUserParser = new BlockUserParser(this);
	IResponseParser deleteChatParser = new DeleteChatParser(this);

	/**
	 * Rows in display order; the adapter holds this same reference, so replacing the list with a
	 * new object needs a new adapter from setupList.
	 */
	ArrayList<UserAccount> chats;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated with no parent; the returned view becomes the fragment's root.
		View rootView = inflater.inflate(R.layout.activity_chat_grid, null);
		activity = (HomeActivity) this.getActivity();
		activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		final View customNav = this.getActivity().getActionBar()
				.getCustomView();

		// An intent whose action is set is read as a deep link to a mate's nickname.
		Intent intent = activity.getIntent();
		requestHeaders = FacebookAuth.getAuthHeaders();

		((TextView) customNav.findViewById(R.id.txtUserStatus))
				.setVisibility(View.GONE);

		setupHeader();
		ImageButton btnPlus = ((ImageButton) customNav.findViewById(R.id.btnPlus));
		btnPlus.setImageResource(R.drawable.ic_plus);
		ImageButton btnMenu = ((ImageButton) customNav.findViewById(R.id.btnMenu));

		ImageView imgPic = ((CircleImageView) customNav
				.findViewById(R.id.imgProfilePic));
		imgPic.setVisibility(View.GONE);
		// The application object is marked inactive while this list is shown.
		app = (SpeakZ) SpeakZ.getAppContext();
		app.setActive(false);

		// The socket is read once here; later identification answers all go to this connection.
		socket = ChatProtocol.getInstance().getConnection();
		btnMenu.setImageResource(R.drawable.ic_menu);
		btnPlus.setVisibility(View.VISIBLE);
		btnPlus.setImageResource(R.drawable.ic_plus);
		if (intent != null && intent.getAction() != null) {
			Log.d(logTag, "Intent Action " + intent.getAction());
			Log.d(logTag, "Intent " + intent.toString());
			Uri uri = activity.getIntent().getData();
			Log.d(logTag, uri.toString());
			Log.d(logTag, uri.getScheme());
			Log.d(logTag, uri.getHost());
			String url = uri.toString();
			// The first path segment is the mate's nickname, so a data path of "/John_Doe" gives
			// "John_Doe".
			String name = uri.getPathSegments().get(0);
			Log.d(logTag, "In URL " + url);
			Log.d("NAME", "user nick mane: " + name);
			// Own nickname, trimmed and with spaces as underscores, is compared case-blind to the
			// link: "John Doe" becomes "John_Doe" and matches "john_doe", so no search is made for
			// oneself. The action is cleared only when a search starts.
			if (!PreferenceStore.getString("nickName").trim()
					.replace(" ", "_").equalsIgnoreCase(name)) {
				requestFindMate(name);
				activity.getIntent().setAction(null);
			}
		} else {
			Log.d(logTag, "Intent is null ");
		}
		// Arguments carry one of four cases: a room to open (with or without a notification), a
		// crash report to email, or a new friend's profile.
		if (getArguments() != null) {
			if (getArguments().containsKey("chatRoomId")) {

				String chatRoomId = (String) getArguments().get("chatRoomId");
				if (getArguments().containsKey("notificationReq")) {
					// The notification case passes the room, the request kind and the stored
					// Person to ChatFragment.
					int notificationReq = (int) getArguments().get(
							"notificationReq");
					Person responseIdentity = (Person) getArguments()
							.getSerializable("responseidenitiy");
					openChatFromNotification(Integer.parseInt(chatRoomId),
							responseIdentity, notificationReq);
				} else if (chatRoomId != null) {
					openChatRoom(Integer.parseInt(chatRoomId), null);
				}
			} else if (getArguments().containsKey("error")) {
				// A crash text passed as "error" goes into an email draft through the system
				// chooser.
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/html");
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { getResources().getString(R.string.str_email_to) });
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Crash Report");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getArguments()
						.getString("error"));
				activity.startActivity(Intent.createChooser(sendIntent,
						"Send Email"));
			} else if (getArguments().containsKey("NEWFRIEND")) {
				// The new friend's product goes unchanged to ProfileFragment under the same key.
				Bundle bundle = new Bundle();
				Product product = (Product) getArguments().get("NEWFRIEND");
				bundle.putSerializable("NEWFRIEND", product);
				System.out.println("called....chatLISTactivity");
				activity
						.replaceFragment(R.id.frameLayoutMain,
								ProfileFragment.class.getName(),
								"profileActivity", bundle);
				getArguments().clear();
			}
			// Clearing the arguments means a recreated view does not open the same room or email
			// again.
			getArguments().clear();
		}
		loadingView = rootView.findViewById(R.id.viewLoading);
		startUpLayout = (LinearLayout) rootView
				.findViewById(R.id.viewStartUp);
		startUpLayout.setVisibility(View.GONE);
		chatListView = (ListView) rootView.findViewById(R.id.chatIndexList);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setColorScheme(R.color.red_circle, R.color.white, R.color.white, R.color.red_circle);
		// Pull-to-refresh reloads the chat list after 200 ms when connected; offline it stops the
		// spinner at once, otherwise callBack stops it.
		swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				if (networkChecker != null && networkChecker.isConnected()) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							requestChatList();
						}
					}, 200);
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.toggle();
			}
		});

		// Created after the refresh listener is set, but before any refresh can fire, so the
		// listener sees it set.
		networkChecker = new NetworkChecker(getActivity());

		// Offline, the last known chats are shown; online, the list comes from the request made in
		// onResume.
		if (!networkChecker.isConnected()) {
			loadChatsFromCache();
		}

		AppConfig appConfig = AppConfig.getInstance();

		// Until details are loaded, the stored userId string is parsed into AppConfig (a
		// non-numeric value throws NumberFormatException) and the details are requested; their
		// answer then requests the chat list.
		if (!appConfig.isDetailsLoaded()) {
			appConfig.setUserId(Integer.parseInt(PreferenceStore.getString("userId")));
			if (networkChecker.isConnected()) {
				requestUserDetails();
			}
		} else {

			new AutoRefreshTask(ChatIndexFragment.this);

			// With details already loaded, the sliding menu header is filled from AppConfig
			// instead of waiting for a server answer.
			ProfileRoundedPictureView pictureView = (ProfileRoundedPictureView) activity
					.getSlidingMenu().findViewById(R.id.imgProfile);

			TextView txtNickName = (TextView) activity.getSlidingMenu()
					.findViewById(R.id.txtNickName);
			if (txtNickName != null) {
				txtNickName.setText(appConfig.getNickname());
			}

			int profileIconId = DateUtils.getProfileIconId(getActivity(),
					appConfig.getAvatarName());
			if (pictureView != null) {

				pictureView.setIcon(DateUtils.getIconDrawable(profileIconId,
						activity));
				pictureView.setProfileId(appConfig.getFacebookId());
				pictureView.setBadgeVisible(true);

			}

		}

		btnPlus.setOnClickListener(new UserOptionsClickListener(this));

		chatCache = ChatCache.getInstance();

		// Friends are loaded only while no Facebook friend ids are cached. A session is opened
		// from cache when none is active.
		if (chatCache.getFbFriendIds() == null
				|| chatCache.getFbFriendIds().size() == 0) {
			// Offline, the user is told there is no connection and no friend list is requested.
			if (networkChecker.isConnected()) {
				Session session = Session.getActiveSession();
				if (Session.getActiveSession() == null) {
					session = Session.openActiveSessionFromCache(getActivity());
				}
				if (session != null)
					loadFacebookFriends();
			} else {
				Toast.makeText(activity,
						getResources().getString(R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}

		// SessionCheckTask runs once, 30 000 ms after the view is created.
		new Handler().postDelayed(new SessionCheckTask(this), 30000);

		return rootView;
	}

	/**
	 * Searches the server for a mate by nickname; the answer reaches callBack as "findMate/",
	 * where selectMateFromResult-based data decides which room opens.
	 */
	private void requestFindMate(String name) {
		AppConfig appConfig = AppConfig.getInstance();
		// Any visible progress HUD is dismissed before a new one is shown, so only one is up.
		ProgressHud.dismissHud();
		ProgressHud.show(activity, "", "");
		URLParameters para = new URLParameters();
		String encodedName = null;
		try {
			// URLEncoder keeps underscores, so they survive encoding and are then turned into
			// spaces: "John_Doe" becomes "John Doe" in the path.
			encodedName = URLEncoder.encode(name, "utf-8");
			encodedName = encodedName.replace("_", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mateNickName = name;
		// The path is the encoded name, then this user's id, for example "John Doe/7".
		String urlParams = encodedName + "/" + appConfig.getUserId();
		para.setMainurl(ServerConfig.serverUrl + "chat/findMate/" + urlParams);
		Log.d("Request data", para.getMainurl());
		final TaskParams params = new TaskParams(para.getPara(),
				HttpMethod.GET, this, findMateParser, this, null,
				requestHeaders, null);
		new ContentRetriever().execute(params);
	}

	/**
	 * Picks the first batch whose profile nickname equals the requested name, with underscores as
	 * spaces and case ignored. If none matches, the result is returned with its current batch
	 * unchanged. mateNickName must be set when any batches exist.
	 */
	public BatchResult selectMateFromResult(BatchResult batchResult) {
		if (batchResult.getBatches() != null
				&& batchResult.getBatches().size() > 0) {
			for (int i = 0; i < batchResult.getBatches().size(); i++) {
				Batch batch = batchResult.getBatches().get(i);

				if (batch.getProfile()
						.getNickname()
						.equalsIgnoreCase(
								mateNickName.replace("_", " "))) {
					batchResult.setCurrentBatch(batch);
					return batchResult;
				}
			}
		}
		return batchResult;
	}

	/**
	 * Re-checks the active session and sends the friends request only while that session is open;
	 * FriendsListCallback handles the answer.
	 */
	private void loadFacebookFriends() {
		if (Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened()) {
			Request.newMyFriendsRequest(Session.getActiveSession(),
					new FriendsListCallback(this)).executeAsync();
		}
	}

	/**
	 * Builds a new adapter over the current chats list each call, so the view always shows the
	 * list object that chats now refers to.
	 */
	public void setupList() {

		if (activity != null && chats != null) {
			chatAdapter = new ChatListAdapter(activity, chats, activity);
			chatListView.setAdapter(chatAdapter);
		}

		// Listeners are attached even when no adapter could be built.
		chatListView.setOnScrollListener(new ListScrollListener(this));
		chatListView.setOnItemClickListener(new ChatItemClickListener(this));

		chatListView
				.setOnItemLongClickListener(new ChatItemLongClickListener(this));
	}

	/**
	 * Fills the list without a network: ChatCache first, then the list PreferenceStore saved from
	 * the last chat list answer.
	 */
	private void loadChatsFromCache() {

		ChatCache cache = ChatCache.getInstance();

		UserAccount recentChat = cache.getRecentChat();

		// The cached list is cast to ArrayList, so the adapter shares the cached object itself.
		chats = (ArrayList<UserAccount>) cache.getChats();
		if (chats == null) {
			// On a new start the cache is empty: the list saved from the last chat list answer.
			chats = PreferenceStore.loadChatIndexList();
		}

		if (chats != null && chats.size() > 0) {
			if (chatAdapter == null) {
				setupList();
			} else {
				chatAdapter.notifyDataSetChanged();
			}
		}
		if (chats != null) {
			// The start-up layout shows only when there is no recent chat and the cached list
			// is empty.
			if (recentChat == null && chats.size() == 0) {

				startUpLayout
						.setVisibility(View.VISIBLE);
				chatListView.setVisibility(View.GONE);

			} else {

				startUpLayout
						.setVisibility(View.GONE);
				chatListView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Sets the action bar title to the app name in the Hebrew-capable font and hides the profile
	 * picture slot.
	 */
	private void setupHeader() {
		View customNav = this.getActivity().getActionBar().getCustomView();
		TextView headerText = (TextView) customNav.findViewById(R.id.txtHeaderText);
		headerText.setText(getResources().getString(R.string.app_name));
		// The font is loaded from assets on every call.
		Typeface typeface = Typeface.createFromAsset(
				activity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
		((TextView) customNav.findViewById(R.id.txtHeaderText))
				.setTypeface(typeface);
		ImageView imgPic = ((CircleImageView) customNav
				.findViewById(R.id.imgProfilePic));
		imgPic.setVisibility(View.GONE);
	}

	/**
	 * Requests the user's profile by the stored userId; callBack copies it into AppConfig and
	 * PreferenceStore.
	 */
	private void requestUserDetails() {
		isFetchingUser = true;
		URLParameters para = new URLParameters();

		String userId = PreferenceStore.getString("userId");
		para.setMainurl(ServerConfig.serverUrl + "user/getUserDetails/" + userId);

		Log.d("Request data", para.getMainurl());
		final TaskParams params = new TaskParams(para.getPara(),
				HttpMethod.GET, this, userDetailsParser, this, null,
				requestHeaders, null);

		new ContentRetriever().execute(params);
	}

	/**
	 * The receiver is registered before the list request so broadcasts during the load are not
	 * missed; onPause unregisters it.
	 */
	@Override
	public void onResume() {
		Log.d(logTag, "onResume");
		registerMessageReceiver();
		// Connected resumes always reload the chat list.
		if (networkChecker != null && networkChecker.isConnected()) {
			requestChatList();
		}
		super.onResume();
	}

	protected void showIdentifyDialog(final Person request) {

		// The dialog can't be cancelled, so the user must accept or decline; each button's
		// listener gets the same request.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The message format takes the mate's name twice.
		String messageStr = String
				.format(getResources().getString(R.string.alert_response_info),
						request.getMateName(), request.getMateName());
		builder.setTitle(
				String.format(
						getResources().getString(R.string.str_response_identify),
						request.getMateName())).setMessage(messageStr)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_accept), new IdentifyAcceptListener(this, request))
				.setNegativeButton(getResources().getString(R.string.str_decline),
						new IdentifyRejectListener(this, request));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens a room like openChatRoom, but also marks the bundle as identified.
	 */
	protected void openChatRoomIdentified(int chatId, Product mateDetails,
			boolean isIdentifyPressed) {

		Bundle bundle = new Bundle();

		// mateDetails is added whenever it is non-null, whichever way isIdentified() answers.
		bundle.putInt("chatRoomId", chatId);
		if (mateDetails != null) {
			if (!mateDetails.isIdentified()) {
				bundle.putSerializable("mateDetails", mateDetails);
			} else {
				bundle.putSerializable("mateDetails", mateDetails);
			}
		}
		bundle.putBoolean("isIdentified", true);
		activity.replaceFragment(
				R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", bundle);

	}

	/**
	 * Sends the user's answer to an identification request over the socket as one JSON text
	 * message.
	 */
	protected void sendIdentifyResponse(Person request, boolean isAcceptPressed) {

		// Accept sends "1" and decline sends "0"; the ids and the approve value go as strings.
		int approveValue = -1;
		if (isAcceptPressed) {
			approveValue = 1;
		} else {
			approveValue = 0;
		}

		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("chatid", request.getChatId());
			jsonObj.put(ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			jsonObj.put("requesterid", "" + request.getRequesterId());
			jsonObj.put("requestid", "" + request.getRequestId());
			jsonObj.put("approve", "" + approveValue);
			// The stored Facebook token goes with the answer.
			jsonObj.put("fbAccessToken", PreferenceStore.getString("fbToken"));
			String payload = "" + jsonObj;
			// If building the JSON throws, the catch below leaves the answer unsent.
			socket.sendTextMessage(payload);

		} catch (JSONException e) {
		}
	}

	/**
	 * Flags each chat row whose numeric chat id has a pending request in ChatCache, for example
	 * map {12} and chats "12","15" flag only "12".
	 */
	private void updateIdentifiedStatus() {
		identifiedUsers = ChatCache.getInstance().getRequests();
		if (identifiedUsers != null) {
			// Each pass over chats gives the same flags, so the number of outer passes does not
			// change the result.
			for (int i = 0; i < identifiedUsers.size(); i++) {
				if (chats != null) {
					for (int j = 0; j < chats.size(); j++) {
						// Chat ids are map keys as ints, so a chat id that is not numeric throws
						// NumberFormatException here.
						if (identifiedUsers.get(Integer.parseInt(chats.get(j)
								.getChatId())) != null) {
							chats.get(j).setIdentificationRequested(true);
						} else {
							chats.get(j).setIdentificationRequested(false);
						}
					}
					if (chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		// With an empty request map the outer loop above never runs, so this pass clears every
		// row's flag.
		if (identifiedUsers != null && identifiedUsers.size() == 0
				&& chats != null) {
			for (int i = 0; i < chats.size(); i++) {
				if (identifiedUsers.get(Integer.parseInt(chats.get(i).getChatId())) != null) {
					chats.get(i).setIdentificationRequested(true);
				} else {
					chats.get(i).setIdentificationRequested(false);
				}
			}

			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			}
		}
	}

	protected void showDeclineDialog(final Person request) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String messageStr = String.format(
				getResources().getString(
						R.string.str_decline_identification),
				request.getMateName());
		// One OK button, handled by DismissDialogListener; the dialog can't be cancelled.
		builder.setTitle(getResources().getString(R.string.str_identification))
				.setMessage(messageStr).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok), new DismissDialogListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void showRevokeDialog(final KeyValuePair user) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String messageStr = user.getMateName()
				+ "  "
				+ getResources().getString(
						R.string.str_revoke_identify);
		// OK is handled by ClearChatsListener; the mate's name leads the message, followed by two
		// spaces.
		builder.setTitle(getResources().getString(R.string.str_revoke_identification))
				.setMessage(messageStr)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok), new ClearChatsListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads the chats through ReloadChatsTask 200 ms later on the calling thread's looper.
	 */
	public void refreshListDelayed() {
		new Handler().postDelayed(new ReloadChatsTask(this), 200);
	}

	/**
	 * Vibrates for 600 ms, and only when AppConfig reports not muted.
	 */
	public void vibrateIfEnabled() {
		AppConfig appConfig = AppConfig.getInstance();
		if (!appConfig.isMuted()) {
			Vibrator v = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);

			v.vibrate(600);
		}
	}

	/**
	 * Listens for broadcasts whose action is exactly "MESSAGE_RECIEVED", spelled as here; senders
	 * must use the same string.
	 */
	private BroadcastReceiver messageReceiver = new ChatBroadcastReceiver(
			this);

	private void registerMessageReceiver() {
		activity.registerReceiver(messageReceiver, new IntentFilter(
				"MESSAGE_RECIEVED"));
	}

	@Override
	public void onPause() {
		// Pairs with onResume; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		activity.unregisterReceiver(messageReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		activity.hideKeyboard();
		super.onDestroyView();
	}

	/**
	 * Replaces the main frame with ChatFragment for the given room; mateDetails goes along
	 * whenever it is non-null.
	 */
	public void openChatRoom(int chatId, Product mateDetails) {

		Bundle bundle = new Bundle();

		bundle.putInt("chatRoomId", chatId);
		if (mateDetails != null) {
			if (!mateDetails.isIdentified()) {
				bundle.putSerializable("mateDetails", mateDetails);
			} else {
				bundle.putSerializable("mateDetails", mateDetails);
			}
		}
		activity.replaceFragment(
				R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", bundle);

	}

	/**
	 * The notification kind and the stored Person go to ChatFragment under the same keys
	 * onCreateView reads them from.
	 */
	public void openChatFromNotification(int chatRoomId,
			Person responseIdentity, int notificationReq) {

		Bundle bundle = new Bundle();

		bundle.putInt("chatRoomId", chatRoomId);
		bundle.putInt("notificationReq", notificationReq);
		bundle.putSerializable("responseidenitiy", responseIdentity);
		activity.replaceFragment(
				R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", bundle);

	}

	/**
	 * Loads this user's chat list through OfflineCache in LOCAL_THEN_UPDATE mode; callBack handles
	 * results named "loadchatList/".
	 */
	final void requestChatList() {
		ProgressHud.dismissHud();
		ProgressHud.show(activity, "", "");
		URLParameters para = new URLParameters();
		String userId = PreferenceStore.getString("userId");
		para.setMainurl(ServerConfig.serverUrl + "chat/loadchatList/" + userId);
		Log.d(logTag, "URL: " + para.getMainurl());
		OfflineCache cache = new OfflineCache(activity);
		cache.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
		cache.request("loadchatList/", para.getPara(), HttpMethod.GET,
				this, chatListParser, this, null, requestHeaders,
				null);
	}

	@Override
	public void updateProgress(TaskProgress... progress) {
	}

	/**
	 * Before checking the result, the HUD, the loading view and the refresh spinner are all reset,
	 * so any answer, including a null one, clears the busy state.
	 */
	@Override
	public void callBack(TaskResult result) {
		isFetchingUser = false;
		ProgressHud.dismissHud();
		loadingView.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(false);
		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {
				Log.d(logTag, "Callback: " + result.toString());
				if (result.getTxName().equalsIgnoreCase("getUserDetails/")) {

					// The details answer is cast to ProductResult; its fields replace the cached
					// AppConfig values and mark details as loaded.
					ProductResult productResult = (ProductResult) result;
					Product product = productResult.getProduct();
					if (product != null) {

						AppConfig appConfig = AppConfig.getInstance();
						appConfig.setDetailsLoaded(true);
						appConfig.setUserId(Integer.parseInt(product.getUserId()));
						appConfig.setFacebookId(product.getFacebookId());
						appConfig.setFirstName(product.getFirstName());
						appConfig.setLastName(product.getLastName());
						appConfig.setNickname(product.getNickname());
						appConfig.setGender(product.getGender());
						appConfig.setMuted(product.isMuted());
						appConfig.setHidden(product.isHidden());
						appConfig.setAvatarName(product.getAvatarName());
						appConfig.setAccountType(product.getAccountType());
						appConfig.setPhone(product.getPhone());
						int profileIconId = DateUtils.getProfileIconId(
								getActivity(), product.getAvatarName());
						// userId and nickName are stored so later starts and the deep-link self
						// check use the server's values.
						PreferenceStore.setString("userId", ""
								+ product.getUserId());
						PreferenceStore.setString("nickName", ""
								+ product.getNickname());
						ProfileRoundedPictureView pictureView = null;

						// A non-matching view type leaves pictureView null, so the picture update
						// below is skipped.
						try {
							pictureView = (ProfileRoundedPictureView) activity
									.getSlidingMenu().findViewById(R.id.imgProfile);
						} catch (ClassCastException e) {
						}

						TextView txtNickName = (TextView) activity.getSlidingMenu()
								.findViewById(R.id.txtNickName);
						if (product != null && txtNickName != null) {
							txtNickName.setText(product.getNickname());
						}

						if (pictureView != null) {

							pictureView.setIcon(DateUtils
									.getIconDrawable(profileIconId, activity));
							pictureView.setProfileId(product.getFacebookId());
							pictureView.setBadgeVisible(true);

						}

					}

					// The chat list is requested after the details, even when the product is null.
					requestChatList();

				} else if (result.getTxName().equalsIgnoreCase("loadchatList/")) {
					ProgressHud.dismissHud();

					ChatCache cache = ChatCache.getInstance();

					chatListResponse = (AccountResult) result;

					UserAccount recentChat = chatListResponse.getRecentChat();
					Log.d(logTag, "Recent chat: " + recentChat);
					// The response list is copied so inserting the recent chat does not change the
					// parsed result.
					chats = new ArrayList<UserAccount>(
							chatListResponse.getChats());

					if (recentChat != null) {
						cache.setRecentChat(recentChat);
					}
					if (recentChat != null) {
						if (chats == null) {
							chats = new ArrayList<UserAccount>();
						}

						// The recent chat goes first: server chats [A, B] with recent chat R
						// become [R, A, B].
						chats.add(0, recentChat);
					}

					// The list is cached and saved so loadChatsFromCache can show it offline or
					// after a restart.
					cache.setChats(chats);
					PreferenceStore.saveChatIndexList(chats);
					if (chats != null && chats.size() > 0) {

						ArrayList<String> fbFriendIds = cache.getFbFriendIds();
						if (fbFriendIds != null) {
							for (int i = 0; i < chats.size(); i++) {
								// A row is flagged a Facebook friend when its profile's Facebook
								// id is in the cached friend id list. With no cached ids, the
								// flags are left as they came.
								if (fbFriendIds.contains(chats.get(i).getProfile()
										.getFacebookId())) {
									chats.get(i).setFacebookFriend(true);
								} else {
									chats.get(i).setFacebookFriend(false);
								}
							}
						}
						if (chatAdapter != null) {
							chatAdapter.notifyDataSetChanged();
						} else {
							setupList();
						}
					}

					// A new adapter is always built here, since chats is now a new object that an
					// older adapter does not hold.
					setupList();

					// Because a recent chat is added to the list, the start-up layout shows only
					// when the server returned no recent chat and no chats.
					if (recentChat == null && chats.size() == 0) {

						startUpLayout
								.setVisibility(View.VISIBLE);
						chatListView.setVisibility(View.GONE);
					} else if (recentChat == null && chats.size() > 0) {

						startUpLayout
								.setVisibility(View.GONE);
						chatListView.setVisibility(View.VISIBLE);

					} else {

						startUpLayout
								.setVisibility(View.GONE);
						chatListView.setVisibility(View.VISIBLE);
					}

					ProgressHud.dismissHud();
					// Identification flags are set after the list is rebuilt, because the new rows
					// start without them.
					updateIdentifiedStatus();

				} else if (result.getTxName().equalsIgnoreCase("blockUser/")) {
					ProgressHud.dismissHud();
					requestChatList();
					// The alert is the saved name joined directly to the success string.
					showAlert(selectedName
							+ activity.getResources()
									.getString(R.string.alert_block_success));
				} else if (result.getTxName().equalsIgnoreCase("deleteChat/")) {
					requestChatList();
					ProgressHud.dismissHud();
					showAlert(activity.getResources()
							.getString(R.string.alert_delete_chat_success));
					// The deleted chat's cached messages are dropped using the id kept by
					// requestDeleteChat.
					ChatCache.getInstance().removeMessages(
							Integer.parseInt(selectedChatId));
				} else if (result.getTxName().equalsIgnoreCase("findMate/")) {
					ProgressHud.dismissHud();
					BatchResult mateResult = (BatchResult) result;
					Batch mate = mateResult.getCurrentBatch();

					Bundle bundle = new Bundle();

					// Chat ids -1 and 0 are treated as having no room to open. In that case
					// the whole batch goes to ChatFragment as "chatInfo" instead of a room id.
					if (mate != null
							&& (mate.getChatId() != -1 & (mate.getChatId() != 0))) {
						bundle.putInt("chatRoomId", mate.getChatId());
						// Mate details are passed only when the profile's first name is non-empty.
						if (!mate.getProfile().getFirstName().equalsIgnoreCase("")) {
							bundle.putSerializable("mateDetails",
									mate.getProfile());
						}

					} else if (mate != null) {
						bundle.putSerializable("chatInfo", mate);
					}

					// ChatFragment opens even when no batch was selected, with an empty bundle.
					activity
							.replaceFragment(R.id.frameLayoutMain,
									ChatFragment.class.getName(),
									"chatActivity", bundle);
				}
			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
				ProgressHud.dismissHud();
				// Any exception while showing the offline toast is only printed.
				try {
					Toast.makeText(
							activity.getApplicationContext(),
							getResources().getString(R.string.error_no_internet_connection),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new ToggleMenuDialogListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle("Alert");
		alert.show();
	}

	/**
	 * Adapter over the same list object as chats, so in-place changes to chats show after
	 * notifyDataSetChanged.
	 */
	class ChatListAdapter extends BaseAdapter {

		private ArrayList<UserAccount> items;
		private Context context;
		private DisplayImageOptions displayOptions;
		private ImageLoader imageLoader;

		HomeActivity activity;

		public ChatListAdapter(Context context, ArrayList<UserAccount> items,
				HomeActivity activity) {
			this.context = context;
			this.items = items;
			this.activity = activity;
			// The loading background is shown while loading, on failure and for an empty URI;
			// images are cached in memory and on disk.
			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.ic_loading_bg)
					.showImageForEmptyUri(R.drawable.ic_loading_bg)
					.showImageOnLoading(R.drawable.ic_loading_bg)
					.cacheInMemory(true).cacheOnDisk(true)
					.resetViewBeforeLoading(true).considerExifParams(false)
					.build();

			imageLoader = ImageLoader.getInstance();

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use the row index instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parentGroup) {
			ViewHolder viewHolder;
			// New rows get a ViewHolder and fonts once; recycled rows reuse the holder stored in
			// the tag.
			if (view == null) {

				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_chat_list_main,
						parentGroup, false);

				viewHolder = new ViewHolder();
				viewHolder.profileImage = (CircleImageView) view
						.findViewById(R.id.imageViewProfilePic);
				viewHolder.mateTypeIcon = (ImageView) view
						.findViewById(R.id.imgMateType);
				viewHolder.messageView = (EmojiconTextView) view
						.findViewById(R.id.txtMessage);
				viewHolder.dateView = (TextView) view
						.findViewById(R.id.txtDate);
				viewHolder.nameView = (TextView) view.findViewById(R.id.txtName);
				viewHolder.unreadCountView = (TextView) view
						.findViewById(R.id.txtUnreadCount);
				viewHolder.mainLayout = (RelativeLayout) view
						.findViewById(R.id.layoutMain);
				applyTypefaces(viewHolder);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
				UserAccount chatRow = (UserAccount) getItem(position);
				viewHolder.nameView.setText(chatRow.getDisplayName());
				if (!chatRow.isAnonymous()) {
					if (chatRow.getProfile().getAccountType()
							.equalsIgnoreCase("FACEBOOK")) {
						// The Facebook Graph picture URL is built from the profile's Facebook id.
						imageLoader.displayImage("http://graph.facebook.com/"
								+ chatRow.getProfile().getFacebookId() + "/picture",
								viewHolder.profileImage, displayOptions);
					} else if (chatRow.getProfile().getAccountType()
							.equalsIgnoreCase("SMS")) {
						imageLoader.displayImage(chatRow.getProfile()
								.getPictureUrl(), viewHolder.profileImage,
								displayOptions);
					}
					viewHolder.profileImage
							.setBorderColor(getResources().getColor(R.color.black));
				} else {
					imageLoader.displayImage("drawable://" + chatRow.getAvatarResource(),
							viewHolder.profileImage, displayOptions);
					viewHolder.profileImage
							.setBorderColor(getResources().getColor(R.color.transparent));
				}
				viewHolder.messageView.setText(chatRow.getLastMessage());

				// A non-empty timestamp is parsed and then formatted for display; null or empty
				// leaves the date blank.
				if (chatRow.getLastMessageTime() != null
						&& !chatRow.getLastMessageTime().equalsIgnoreCase("")) {

					String dateStr = DateUtils.parseTimestamp(chatRow
							.getLastMessageTime());
					viewHolder.dateView.setText(DateUtils.formatDisplayDate(
							dateStr));
				} else {
					viewHolder.dateView.setText("");
				}
				viewHolder.unreadCountView.setText(chatRow.getUnreadCount());
				// An unread count of exactly "0" hides the badge (INVISIBLE keeps its space) and
				// clears the highlight; any other string shows the red badge and highlight.
				if (chatRow.getUnreadCount().equalsIgnoreCase("0")) {
					viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
					viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				} else {
					viewHolder.unreadCountView.setVisibility(View.VISIBLE);
					viewHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.new_message_color));
					viewHolder.unreadCountView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_red));
				}
				if (chatRow.isFacebookFriend()) {
					viewHolder.mateTypeIcon
							.setImageResource(R.drawable.ic_acc_facebook);
				} else {
					viewHolder.mateTypeIcon.setImageResource(0);
				}
			} catch (ClassCastException e) {
			}

			return view;
		}

		class ViewHolder {
			CircleImageView profileImage;
			TextView nameView;
			EmojiconTextView messageView;
			TextView dateView;
			TextView unreadCountView;
			RelativeLayout mainLayout;
			ImageView mateTypeIcon;
		}

		/**
		 * Both fonts are loaded from assets for each newly inflated row.
		 */
		private void applyTypefaces(ViewHolder viewHolder) {
			Typeface typefaceBold = Typeface.createFromAsset(
					context.getAssets(), "fonts/OpenSansHebrewBold.ttf");
			Typeface typefaceRegular = Typeface.createFromAsset(
					context.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
			viewHolder.nameView.setTypeface(typefaceBold);
			viewHolder.messageView.setTypeface(typefaceRegular);
			viewHolder.dateView.setTypeface(typefaceRegular);
			viewHolder.unreadCountView.setTypeface(typefaceRegular);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Rows need a chat id and a profile to open. The chat id must parse as an int room id.
		if (chats != null && chats.size() > 0) {
			UserAccount chat = chats.get(index);
			if (chat != null && chat.getChatId() != null
					&& chat.getProfile() != null) {
				// The row's profile goes to ChatFragment as the mate details.
				openChatRoom(Integer.parseInt(chat.getChatId()), chat.getProfile());
			}
		}

	}

	/**
	 * Returning true consumes the long press, so onItemClick does not also fire for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {

		// The index is used directly on chats, which matches the adapter because both hold the
		// same list.
		UserAccount chat = chats.get(index);
		if (chat.getChatId() != null) {

			chatPopupMenu = new PopupMenu(activity, view);
			showChatPopupMenu(chat);
		}

		return true;
	}

	/**
	 * Fills the new popup from the chat_index_popup menu; MessageMenuListener receives the chosen
	 * item with this chat.
	 */
	protected void showChatPopupMenu(UserAccount chat) {
		if (chatPopupMenu != null) {
			chatPopupMenu
					.getMenuInflater().inflate(
							R.menu.chat_index_popup,
							chatPopupMenu.getMenu());

			chatPopupMenu
					.setOnMenuItemClickListener(new MessageMenuListener(this, chat));

			chatPopupMenu.show();
		}
	}

	/**
	 * Confirms one action on a chat; Yes is handled by BlockConfirmListener with the chat and No
	 * by CancelDialogListener.
	 */
	void showDeleteChatDialog(final UserAccount chat) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The shown name is the profile's first name when it is identified, otherwise its
		// nickname.
		String name = chat.getProfile().isIdentified() ? chat.getProfile().getFirstName() : chat.getProfile().getNickname();

		// The plain name is kept for the success alert before the markup is added.
		selectedName = name;
		// Turning the Spanned from Html.fromHtml back into a String keeps only its text, so the
		// message shows the name unstyled.
		name = Html.fromHtml("<b>" + name + "</b>") + "";
		builder.setMessage(
				getResources().getString(R.string.str_delete_chat_string) + " " + name)
				.setCancelable(false).setPositiveButton("Yes", new BlockConfirmListener(this, chat))
				.setNegativeButton("No", new CancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.str_block));
		alert.show();
	}

	/**
	 * Confirms the other action on a chat; Yes goes to DeleteConfirmListener with the account and
	 * No to CancelBlockListener.
	 */
	final void showBlockUserDialog(final UserAccount account) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String name = account.getProfile().isIdentified() ? account.getProfile().getFirstName() : account.getProfile().getNickname();
		selectedName = name;
		name = "<b>" + name + "</b>";
		// Here the whole message passes through Html.fromHtml, so the name keeps its bold styling.
		builder.setMessage(
				Html.fromHtml(getResources().getString(R.string.str_block_user_string) + " " + name))
				.setCancelable(false).setPositiveButton("Yes", new DeleteConfirmListener(this, account))
				.setNegativeButton("No", new CancelBlockListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.str_block));
		alert.show();
	}

	/**
	 * The answer reaches callBack as "blockUser/", which reloads the list and shows the saved name
	 * in the success alert.
	 */
	protected void requestBlockUser(UserAccount account) {
		ProgressHud.dismissHud();
		ProgressHud.show(activity, "", "");
		AppConfig appConfig = AppConfig.getInstance();
		URLParameters para = new URLParameters();
		// The path is the profile's user id, then this user's id, for example "42/7".
		String urlParams = account.getProfile().getUserId() + "/" + appConfig.getUserId();
		para.setMainurl(ServerConfig.serverUrl + "chat/blockUser/" + urlParams);
		Log.d("Request data", para.getMainurl());
		final TaskParams params = new TaskParams(para.getPara(),
				HttpMethod.GET, this, blockUserParser, this, null,
				requestHeaders, null);

		new ContentRetriever().execute(params);
	}

	/**
	 * The answer reaches callBack as "deleteChat/", which reloads the list and clears that chat's
	 * cached messages.
	 */
	protected void requestDeleteChat(String chatId) {
		ProgressHud.dismissHud();
		ProgressHud.show(activity, "", "");
		AppConfig appConfig = AppConfig.getInstance();
		URLParameters para = new URLParameters();
		// The path is the chat id, then the user id. The chat id is kept for the response handler.
		String urlParams = chatId + "/" + appConfig.getUserId();
		selectedChatId = chatId;
		para.setMainurl(ServerConfig.serverUrl + "chat/deleteChat/" + urlParams);
		Log.d("Request data", para.getMainurl());
		final TaskParams params = new TaskParams(para.getPara(),
				HttpMethod.GET, this, deleteChatParser, this, null,
				requestHeaders, null);

		new ContentRetriever().execute(params);
	}

}
