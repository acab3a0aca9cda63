/*
 * Runs one chat room: it loads the room's details and its paged message history over HTTP, and
 * sends text, image, typing, read-receipt and identification messages over a shared WebSocket
 * connection, showing them in an expandable list. Each HTTP request is sent with its own response
 * parser, and callBack tells the results apart by transaction name, then chains the next step: a
 * created chat loads the room, the room loads messages, and messages trigger identification
 * requests and read receipts. ChatCache keeps room details and message lists beyond one fragment
 * instance, so reopening a room draws on memory first while a fresh load runs. The message list,
 * the static page counter, selectedMessage and pendingUpload are state that the request methods
 * leave for callBack to use. Header views belong to the activity's action bar custom view, so this
 * fragment sets them up again on every creation.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.talvirex.speakz.adapters.ChatAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.PageListResult;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.Setting;
import com.talvirex.speakz.model.StatusResult;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.services.JsonParser;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, request callback, progress manager and emoji grid listener,
 * and passes itself twice into every TaskParams it builds.
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
		ICallbackHandler, IProgressDialogManager,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * messages is the list handed to ChatAdapter and passed to ChatCache.putMessages after each
	 * change; messageSnapshot is a copy taken in bindViews.
	 */
	ArrayList<PageItem> messages, messageSnapshot;
	ChatAdapter chatAdapter;
	EmojiconEditText messageInput;
	LinearLayout messageLayout, emojiPanel;
	ImageButton sendButton, mediaSendButton;
	ImageButton emojiconButton, plusButton;
	TextView userStatusText;
	RelativeLayout emojiconsContainer;

	final int requestTimeout = 20000;
	private OnSharedImageClickListener viewCallback;
	ExpandableListView chatListView;

	NetworkChecker networkChecker;
	int expandedGroup = -1;
	int selectedIndex = -1;
	/**
	 * onActivityResult branches on these two request codes: 333 reads the camera's temp.jpg and
	 * 444 reads the picked gallery URI.
	 */
	int cameraRequestCode = 333;
	int galleryRequestCode = 444;
	/**
	 * Stays -1 until the arguments carry a chatRoomId; every socket message and room request uses
	 * this value.
	 */
	int chatRoomId = -1;
	/**
	 * Set to the list size after the first page arrives in callBack.
	 */
	int messageCountBeforeLoad = 0;
	/**
	 * -1 means no override; 1, set from the isIdentified argument, makes callBack mark each loaded
	 * chatDetails identified.
	 */
	int isIdentified = -1;

	HomeActivity chatActivity;
	SpeakZ app;

	WebSocketConnection webSocket;
	ChatProtocol chatService;
	Batch chatInfo;
	ChatCache chatCache;

	// page counter for the paged message loading, ten messages per page
	static int messagePage = 0;
	/**
	 * Static, so it outlives a fragment instance; when inflation throws, onCreateView keeps
	 * working with the previous instance's view.
	 */
	private static View rootView;

	/**
	 * Cleared by uploadImage before each upload; callBack's uploadfile/ branch sends an image
	 * message only when this holds a non-empty value by the time the response arrives.
	 */
	String pendingUpload;

	/**
	 * Starts true, so the first startTyping call sends nothing itself; sendTypingStatus sends only
	 * while it is true and sets it false afterwards.
	 */
	boolean isTyping = true;
	boolean isSyncing = false;
	/**
	 * True when the header was filled from mateDetails; it then stops updateHeaderForChat from
	 * overwriting that header, both here and in callBack.
	 */
	boolean showingMate = false;
	TextView reportButton, identifyButton, blockUserButton, loadingText;
	ListingResult chatDetails;
	PageListResult messagesResult;
	ClipboardManager clipboardManager;
	PageItem selectedMessage;

	/**
	 * One parser per request kind, each bound to this fragment; callBack tells their results apart
	 * by transaction name rather than by parser.
	 */
	IResponseParser createChatParser = new CreateChatParser(this);
	IResponseParser uploadParser = new UploadImageParser(this);
	IResponseParser deleteMessageParser = new DeleteMessageResponseParser(this);
	IResponseParser loadChatParser = new LoadChatResponseParser(this);
	IResponseParser reportUserParser = new ReportUserResponseParser(this);
	IResponseParser blockUserParser = new BlockUserResponseParser(this);
	IResponseParser loadMessagesParser = new LoadMessagesResponseParser(this);
	IResponseParser identificationParser = new LoadIdentificationResponseParser(this);

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private LinearLayout headerLayout;
	private String blockedUserName;
	private List<NameValuePair> requestHeaders;
	/**
	 * Listens for the "MESSAGE_RECIEVED" broadcast while registered between onResume and onPause.
	 */
	private BroadcastReceiver messageReceiver = new ChatMessageReceiver(this);

	/**
	 * Picks one of three starts from the arguments: an existing room by chatRoomId (a notification
	 * dialog or a mate header first), a new room from chatInfo through createChat, or none.
	 * bindViews must run before either branch, because both use the list, the input row and the
	 * messages list it creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static view may still hang in an old container, and a view cannot have two parents,
		// so it is detached first.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			// A null root returns the inflated tree unattached, and the fragment manager then adds
			// it to the container.
			rootView = inflater.inflate(R.layout.activity_chat, null);
		} catch (InflateException e) {
		}
		// These headers go with every HTTP request this fragment sends.
		requestHeaders = FacebookAuth.getAuthHeaders();
		chatActivity = (HomeActivity) getActivity();
		// touch mode none: the sliding menu must not open over the chat
		chatActivity.getSlidingMenu().setTouchModeAbove(2);
		
		// The title, status text, plus button and back button live in the action bar's custom
		// view, not in rootView, so they are looked up there.
		View view = getActivity().getActionBar().getCustomView();
		userStatusText = (TextView) view.findViewById(R.id.txtUserStatus);
		headerLayout = (LinearLayout) view.findViewById(R.id.headerTextLayout);
		headerLayout.setOnClickListener(this);
		// Loading, failure and empty URL all show the same placeholder; resetViewBeforeLoading
		// clears a reused header image before the new picture arrives.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.ic_loading_bg)
		.showImageForEmptyUri(R.drawable.ic_loading_bg)
		.showImageOnLoading(R.drawable.ic_loading_bg).cacheInMemory(true)
		.cacheOnDisk(true).resetViewBeforeLoading(true)
		.considerExifParams(false).build();

		imageLoader = ImageLoader.getInstance();
		plusButton = (ImageButton) view.findViewById(R.id.btnPlus);
	
		plusButton.setVisibility(View.VISIBLE);
		plusButton.setImageResource(R.drawable.ic_menu_chat);
		chatCache = ChatCache.getInstance();
		
		plusButton.setOnClickListener(this);
	
		networkChecker = new NetworkChecker(chatActivity);
		ImageButton btnMenu = (ImageButton) view.findViewById(R.id.btnMenu);
		btnMenu.setImageResource(R.drawable.ic_back);
		btnMenu.setOnClickListener(this);
	
		// The connection is captured once here; the send paths either check it or fetch it again
		// from the singleton when it is null or disconnected.
		chatService = ChatProtocol.getInstance();
		webSocket = chatService.getConnection();
		app = (SpeakZ) SpeakZ.getAppContext();
		app.setActive(false);
		bindViews(rootView);
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("chatRoomId")) {

				// A notification start shows a dialog for the Person in "responseidenitiy":
				// reqType 2 asks to accept or decline, and any other value shows the decline
				// notice.
				if (b.containsKey("notificationReq")) {

					int reqType = (Integer) b.get("notificationReq");
					if (b.containsKey("responseidenitiy")) {
						Person mate = (Person) b.getSerializable("responseidenitiy");

						if (mate != null) {
							if (reqType == 2) {
								showIdentifyResponseDialog(mate);
							} else {
								showDeclineDialog(mate);
							}
						}
					}

				} else if (b.containsKey("mateDetails")) {

					// Identified mates show the first name and remote picture; others show the
					// nickname and a local avatar.
					Product mateDetails = (Product) b.getSerializable("mateDetails");

					if (mateDetails.isIdentified()) {
						updateHeader(mateDetails, true);
					} else {
						updateHeader(mateDetails, false);
					}
					showingMate = true;

				} else {
					showingMate = false;
				}

				// A true isIdentified makes callBack mark every loaded chatDetails identified "1".
				if (b.getBoolean("isIdentified")) {
					isIdentified = 1;
				}

				// Read only after the dialogs and header above, which do not need it.
				chatRoomId = b.getInt("chatRoomId");

				// With cached chat details, the header and messages come from ChatCache at once, while
				// loadChat still runs and its callback replaces chatDetails.
				if (chatCache.getChatDetails(chatRoomId) == null) {

					// Resets the shared page counter so the first loadMessages asks for offset 0.
					messagePage = 0;
					loadChat();
				} else {
					chatDetails = chatCache.getChatDetails(chatRoomId);
					loadChat();
					ChatCache cc = ChatCache.getInstance();
					// A seen entry sets identified "1", which shows the identified header and skips
					// loading identification requests.
					if (cc.containsSeenId("" + chatRoomId)) {
						chatDetails.setIdentified("1");
					}
					if (!showingMate) {
						updateHeaderForChat();
					}
					if (chatDetails.getIdentified().equalsIgnoreCase("0")) {
						loadIdentificationRequests();
					}

					if (cc.getMessages(chatRoomId) == null
							|| cc.getMessages(chatRoomId).size() == 0) {
						messagePage = 0;
						loadMessages();
					} else {
						messages = cc.getMessages(chatRoomId);
						// Both branches end in markMessagesRead; the second first re-fetches the
						// singleton's connection because the captured one is null or closed.
						if (webSocket != null && webSocket.isConnected()) {
							markMessagesRead();
						} else {
							chatService = ChatProtocol.getInstance();
							webSocket = chatService.getConnection();
							markMessagesRead();
						}
						setupChatList();
						// Scrolls to the bottom only when AppConfig's opened image position is -1;
						// onResume uses that position as a list position.
						if (AppConfig.getInstance().getOpenedImagePosition() == -1) {
							chatListView.post(new ScrollToBottomRunnable2(
									this));
						}
					}
				}
			} else if (b.containsKey("chatInfo")) {
				// New-chat start: the header shows the profile's nickname and avatar, and the
				// input row is shown before any room exists.
				chatInfo = (Batch) b.getSerializable("chatInfo");
				messageLayout.setVisibility(View.VISIBLE);
				TextView title = (TextView) view
						.findViewById(R.id.txtHeaderText);
				title.setText(chatInfo.getProfile().getNickname());
				updateHeader(chatInfo.getProfile(), false);
				// the new room's messages start from the first page, as an opened room's do
				messagePage = 0;
				createChat();
			}
		}
		return rootView;
	}

	/**
	 * Restores the list position, re-registers the broadcast receiver, sends receipts for the
	 * loaded messages and grabs focus for the back key listener.
	 */
	@Override
	public void onResume() {

		AppConfig config = AppConfig.getInstance();

		// When the avatar number is not -1, the list returns to the opened image position.
		if (config.getAvatarNumber() != -1) {
			chatListView.setSelection(config.getOpenedImagePosition());
		}

		// Registered on every resume and unregistered in onPause. onDestroyView unregisters it
		// too and catches the exception thrown when it is not registered.
		registerMessageReceiver();


		if (messages != null) {
			if (webSocket != null && webSocket.isConnected()) {
				markMessagesRead();
			} else {
				chatService = ChatProtocol.getInstance();
				webSocket = chatService.getConnection();
				markMessagesRead();
			}
		}
		// Key events go to the focused view, so the root must be focusable and focused for the
		// listener set below to receive them.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();

		rootView.setOnKeyListener(new BackKeyListener(this));
		super.onResume();
	}

	/**
	 * Binds the fragment layout's views and listeners and replaces messages with a new empty list,
	 * so later code always finds a non-null list even before anything loads.
	 */
	private void bindViews(View view) {
		messageLayout = (LinearLayout) view
				.findViewById(R.id.layoutMessage);
		chatListView = (ExpandableListView) view
				.findViewById(R.id.listChats);
		sendButton = (ImageButton) view.findViewById(R.id.btnSend);
		mediaSendButton = (ImageButton) view
				.findViewById(R.id.btnMediaSend);
		messageInput = (EmojiconEditText) view
				.findViewById(R.id.edtMessage);
		messageInput.setCompoundDrawables(null, null,
				getResources()
						.getDrawable(android.R.drawable.ic_menu_camera), null);
		blockUserButton = (TextView) view.findViewById(R.id.btnBlockUser);
		identifyButton = (TextView) view.findViewById(R.id.btnIdentify);

		emojiconButton = (ImageButton) view.findViewById(R.id.btnEmojicon);
		emojiconsContainer = (RelativeLayout) view
				.findViewById(R.id.emojicons);

		emojiPanel = (LinearLayout) view.findViewById(R.id.layoutEmoji);
		reportButton = (TextView) view.findViewById(R.id.btnReport);
		loadingText = (TextView) view.findViewById(R.id.txtLoading);
		loadingText.setVisibility(View.GONE);

		sendButton.setOnClickListener(this);
		mediaSendButton.setOnClickListener(this);
		blockUserButton.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		emojiconButton.setOnClickListener(this);

		// setupChatList builds an adapter here only if chatDetails already holds a profile, which
		// it cannot on a fresh instance.
		messages = new ArrayList<PageItem>();
		setupChatList();
		messageSnapshot = new ArrayList<PageItem>(messages);

		// ChatAdapter receives this listener only from setupChatList calls made after this line.
		viewCallback = new ImageClickListener(this);

		chatListView.setOnGroupExpandListener(new GroupExpandListener(this));
		messageInput.addTextChangedListener(new MessageTextWatcher(this));
		messageInput.setOnTouchListener(new TouchHideListener(this));
	}

	/**
	 * The file name is the user's nickname plus the current time in milliseconds, so each save
	 * gets a name of its own; an existing file with the chosen name is overwritten.
	 */
	void saveBitmap(Bitmap bitmap) {
		// Images go to a speakZ_saved_images folder under external storage, which is created on
		// first use.
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File dir = new File(extStorageDirectory + File.separator
				+ "speakZ_saved_images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long timeMillis = System.currentTimeMillis();
		AppConfig config = AppConfig.getInstance();
		String filename = config.getNickname() + "_" + timeMillis + ".jpg";
		File outFile = new File(dir, filename);
		if (outFile.exists()) {
			outFile.delete();
		}
		// try-with-resources closes the stream even when compress or flush throws; the explicit
		// close inside makes the automatic one a no-op.
		try (FileOutputStream outStream = new FileOutputStream(outFile)) {
			// JPEG at quality 90, the same setting the upload path uses.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.flush();

			outStream.close();
			Toast.makeText(getActivity(), "Image saved successfully",
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error in Downloading image",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Sends a typing notice at once only when the flag was false, then starts a polling thread;
	 * every call starts another thread.
	 */
	protected void startTyping() {
		// A Handler built without a looper argument binds to the calling thread's looper, so the
		// new thread can post work back to that thread through it.
		final Handler handler = new Handler();
		if (isTyping == false) {
			isTyping = true;
			sendTypingStatus();
		}
		isTyping = true;
		Thread t = new Thread(new PollingRunnable(this, handler));
		t.start();
	}

	/**
	 * Sends {chatid, type key: typing type, typing: "1"} only while isTyping is true and the
	 * socket is connected; the flag is cleared afterwards even when nothing was sent or a put
	 * failed.
	 */
	final void sendTypingStatus() {
		if (isTyping) {
			JSONObject action = new JSONObject();
			try {
				action.put("chatid", chatRoomId);
				action.put(ChatProtocol.messageTypeKey,
						ChatProtocol.typingType);
				action.put("typing", "1");

				if (webSocket != null && webSocket.isConnected()) {
					webSocket.sendTextMessage(action.toString());
					System.out.println("TYPING..." + action.toString());
				}
			} catch (Exception e) {

			}
			isTyping = false;

		}
	}

	/**
	 * The adapter needs the chat partner, the first profile in chatDetails, so before the room
	 * loads no adapter is set and the list stays empty; callBack's loadChat branch calls this
	 * again. The scroll and long-click listeners are set on every call.
	 */
	private void setupChatList() {
		if (chatDetails != null && chatDetails.getProfiles() != null && chatDetails.getProfiles().size() > 0) {
			chatAdapter = new ChatAdapter(chatActivity, messages, chatDetails.getProfiles().get(0),
					viewCallback);
			
			chatListView.setAdapter(chatAdapter);
		}
		chatListView.setOnScrollListener(new ListScrollListener2(this));
		chatListView
				.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	/**
	 * The image loader fetches the message picture asynchronously and hands the result to
	 * ImageDownloadListener.
	 */
	void loadMessageImage(PageItem item) {

		imageLoader.loadImage(item.getPictureUrl(), new ImageDownloadListener(this));
	}

	/**
	 * Long-press menu for one message; CopyMenuListener receives the item the menu was opened for.
	 */
	protected void showMessagePopup(PageItem item, View anchor) {

		PopupMenu popupMenu = new PopupMenu(chatActivity, anchor);

		if (popupMenu != null) {
			popupMenu.getMenuInflater().inflate(R.menu.chat_window_popup, popupMenu.getMenu());
			// sendImageMessage marks its items as pictures, so the entry reads "Save" for those and
			// "Copy" for the rest.
			if (item.hasPicture()) {
				popupMenu.getMenu().findItem(R.id.copy_message).setTitle("Save");
			} else {
				popupMenu.getMenu().findItem(R.id.copy_message).setTitle("Copy");
			}
			popupMenu.setOnMenuItemClickListener(new CopyMenuListener(this, item));
			popupMenu.show();
		}
	}


	/**
	 * GET chat/createChat/{own user id}/{partner user id}; on success callBack goes straight to
	 * loadChat. No progress HUD is shown for this request.
	 */
	private void createChat() {
		AppConfig config = AppConfig.getInstance();

		URLParameters params = new URLParameters();

		String urlParams = config.getUserId() + "/"
				+ chatInfo.getProfile().getUserId();
		params.setMainurl(ServerConfig.serverUrl + "chat/createChat/" + urlParams);
		Log.d("Request data", params.getMainurl());
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET, this,
				createChatParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(tp);

	}

	/**
	 * Any HUD still showing is dismissed before a new one opens, so only one is on screen;
	 * callBack dismisses it when the result arrives.
	 */
	final void loadChat() {
		ProgressHud.dismissHud();
		ProgressHud.show(chatActivity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters params = new URLParameters();
		String urlParams = chatRoomId + "/" + config.getUserId();
		params.setMainurl(ServerConfig.serverUrl + "chat/loadChat/" + urlParams);
		Log.d("Request data", params.getMainurl());
		// The request goes through OfflineCache with fetch mode LOCAL_THEN_UPDATE under the key
		// "loadChat/", the same name callBack matches.
		OfflineCache oc = new OfflineCache(chatActivity);
		oc.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
		oc.request("loadChat/", params.getPara(),
				HttpMethod.GET, this, loadChatParser, this, null,
				requestHeaders, null);
	}


	/**
	 * Paired with the unregister in onPause, since onResume calls this each time the fragment
	 * returns.
	 */
	private void registerMessageReceiver() {

		chatActivity.registerReceiver(messageReceiver, new IntentFilter(
				"MESSAGE_RECIEVED"));

	}

	/**
	 * Unregisters on every pause so the receiver is never registered twice after the next
	 * onResume.
	 */
	@Override
	public void onPause() {
		chatActivity.unregisterReceiver(messageReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		Log.d("##ChatActiivty", "onDestroyView");
		AppConfig config = AppConfig.getInstance();
		config.getUserId();

		ArrayList<PageItem> items = messages;
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which this catch absorbs after onPause has already unregistered it.
			chatActivity.unregisterReceiver(messageReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		chatActivity.hideKeyboard();


		super.onDestroyView();

	}

	/**
	 * Handles the action bar's back, plus and title views and the buttons in the fragment layout,
	 * switching on view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnMenu:

			chatActivity.handleBack();

			break;
		case R.id.btnPlus:
		
				// The menu opens only after chatDetails has loaded; before that the plus button
				// does nothing.
				PopupMenu popup = new PopupMenu(chatActivity, plusButton);

				FullScreenImageFragment imageFragment = (FullScreenImageFragment) getFragmentManager()
						.findFragmentByTag("imageActivity");
				if (chatDetails != null) {
					boolean showSave = false;
					// While the full-screen image fragment is visible, the save-image menu
					// replaces the chat menu.
					if (imageFragment != null && imageFragment.isVisible()) {
						showSave = true;
						popup.getMenuInflater().inflate(R.menu.popup_save_image, popup.getMenu());
					} else {
						popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
					}

					// For an identified chat the chat menu's third item, index 2, is retitled to
					// revoke; the save-image menu is left as it is.
					if (chatDetails.getIdentified().equalsIgnoreCase("1")
							&& !showSave) {
						MenuItem identifyItem = popup.getMenu().getItem(2);
						identifyItem.setTitle(getResources().getString(
								R.string.str_revoke_identify));

					}
					popup.setOnMenuItemClickListener(new ChatMenuListener(this));
					popup.show();
				}

					

			break;
		case R.id.headerTextLayout:

			openProfile();
			break;
		case R.id.btnSend:
			// Sending needs both network and a connected socket; either failure restarts
			// ChatHandlerService and shows a toast instead.
			if (networkChecker.isNetworkAvailable()) {
				if (webSocket.isConnected()) {
					String messageText = messageInput.getText().toString()
							.trim();

					// The text is trimmed, so input made only of spaces counts as blank.
					if (messageText.length() > 0) {
						PageItem item = new PageItem();
						String date = DateUtils.getCurrentDate();

						int tmpId = new Random().nextInt();
						item.setChatId("" + chatRoomId);
						item.setText(messageText);
						item.setSenderId("" + AppConfig.getInstance().getUserId());
						// The random int is both the message id and the tmpid sent to the server.
						// The sender id set above marks it as the user's own for markMessagesRead.
						item.setMessageId("" + tmpId);
						item.setTime(date);
						sendChatMessage(item, tmpId);
						messageInput.setText("");

					} else {
						Toast.makeText(chatActivity,
								getResources()
										.getString(
												R.string.error_blank_message),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					chatActivity.startService(new Intent(chatActivity,
							ChatHandlerService.class));
					Toast.makeText(chatActivity, "Service disconnected",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				chatActivity.startService(new Intent(chatActivity,
						ChatHandlerService.class));
				Toast.makeText(
						chatActivity,
						getResources().getString(
								R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnEmojicon:
			// The keyboard is hidden first and the panel is shown 300 ms later by
			// ShowPanelRunnable; pressing again while it is showing hides it.
			if (emojiPanel.getVisibility() == View.GONE) {
				chatActivity.hideKeyboard();
				new Handler().postDelayed(new ShowPanelRunnable(this), 300);

			} else {
				emojiPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.btnMediaSend:
			showPhotoPicker();

			break;
		case R.id.btnBlockUser:
			showBlockDialog();

			break;
		case R.id.btnIdentify:
			showIdentifyDialog();
			break;

		case R.id.btnReport:
			showReportDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the partner's profile, passing the first profile and the whole chatDetails, only once
	 * details have loaded.
	 */
	final void openProfile() {
		ChatIndexFragment fragment = (ChatIndexFragment) getFragmentManager().findFragmentByTag("chatIndesList");
		FullScreenImageFragment imageFrag = (FullScreenImageFragment) getFragmentManager()
				.findFragmentByTag("imageActivity");
		ProfileFragment profile = (ProfileFragment) getFragmentManager()
				.findFragmentByTag("profileActivity");
		// Skipped while the profile, chat index or full-screen image fragment is visible, so a tap
		// on the title cannot stack them.
		if ((profile == null || !profile.isVisible()) && (fragment == null || !fragment.isVisible())
				&& (imageFrag == null || !imageFrag.isVisible())) {
			Bundle b = new Bundle();
			if (chatDetails != null) {
				// The profile's flag follows identified "1", matching updateHeaderForChat.
				if (chatDetails.getIdentified().equalsIgnoreCase("1")) {
					chatDetails.getProfiles().get(0).setIdentified(true);
				} else {
					chatDetails.getProfiles().get(0).setIdentified(false);
				}
				b.putSerializable("MateDetails", chatDetails.getProfiles().get(0));
				b.putSerializable("ChatDetails", chatDetails);
				chatActivity
						.replaceFragment(R.id.frameLayoutMain,
								ProfileFragment.class.getName(),
								"profileActivity", b);
			}
		}

	}

	/**
	 * Non-cancelable, so the user must choose; Ok goes to ChatDialogClearListener.
	 */
	protected void showRevokeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
		String info = getResources().getString(R.string.str_unidentify_user);
		builder.setTitle(
				getResources().getString(R.string.str_revoke)).setMessage(info)
				.setCancelable(false)
				.setPositiveButton("Ok", new ChatDialogClearListener(this))
				.setNegativeButton("Cancel", new ChatDialogNoOpListener(this));

		AlertDialog alert = builder.create();

		alert.show();
	}


	/**
	 * Sends {chatid, type key: revoke type, fbAccessToken}; when the socket is null or
	 * disconnected nothing is sent and nothing is reported.
	 */
	protected void sendIdentificationRevoke() {

		JSONObject action = new JSONObject();
		try {
			action.put("chatid", chatRoomId);
			action.put(ChatProtocol.messageTypeKey,
					ChatProtocol.identificationRevokeType);
			action.put("fbAccessToken", PreferenceStore.getString("fbToken"));

			String data = action.toString();
			if (webSocket != null && webSocket.isConnected()) {
				webSocket.sendTextMessage(data);
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * Sends the text over the socket, then appends the item locally, caches the list and scrolls
	 * to the end; an exception before the send skips the local append as well.
	 */
	private void sendChatMessage(PageItem item, int tmpId) {
		JSONObject message = new JSONObject();

		try {

			message.put("chatid", chatRoomId);
			message.put(ChatProtocol.messageTypeKey, ChatProtocol.chatMessageType);
			// URLEncoder turns spaces into "+" and a real "+" into "%2B", so swapping "+" back
			// gives spaces again without touching typed plus signs: "hi there+" becomes "hi
			// there%2B".
			message.put("message",
					URLEncoder.encode(item.getText(), "utf-8").replace(
							"+", " "));

			message.put("tmpid", tmpId);
			message.put("file", "");
			message.put("fbAccessToken", PreferenceStore.getString("fbToken"));
			String data = message.toString();
			webSocket.sendTextMessage(data);
			Log.d("chat Send messages", "tmpid " + tmpId);

			messages.add(item);
			chatCache.putMessages(chatRoomId, messages);
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			} else {
				// Without an adapter the list is set up again, which builds one once chatDetails
				// has a profile.
				setupChatList();
			}
			// Posted so the scroll runs after the list has laid out the new row.
			chatListView.post(new ScrollToBottomRunnable(this));

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds the report dialog with the partner's nickname in the title; the report button hands
	 * the spinner and dialog to SpinnerSelectDialogListener.
	 */
	private void showReportDialog() {
		final Dialog dialog = new Dialog(chatActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_report_user);

		TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancel);
		TextView reportButton = (TextView) dialog.findViewById(R.id.btnReport);
		TextView titleText = (TextView) dialog
				.findViewById(R.id.txtReportTitle);
		String title = String.format(
				getResources().getString(R.string.str_report_title),
				chatDetails.getProfiles().get(0).getNickname());
		titleText.setText(title);
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerReport);

		// Stretches the dialog to full screen width while its height follows the content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		spinner.setOnItemSelectedListener(new EmptyItemSelectedListener(this));

		reportButton.setOnClickListener(new SpinnerSelectDialogListener(this,
				spinner, dialog));

		cancelButton.setOnClickListener(new DialogDismissClickListener(this,
				dialog));
		dialog.show();
	}

	/**
	 * GET chat/reportUser/{partner id}/{own id}/{reason}, with the HUD shown until callBack.
	 */
	protected void reportUser(String reason) {

		
			ProgressHud.show(chatActivity, "", "");
			AppConfig config = AppConfig.getInstance();
			URLParameters params = new URLParameters();
			String urlParams = chatDetails.getProfiles().get(0).getUserId()
					+ "/" + config.getUserId() + "/" + reason;
			params.setMainurl(ServerConfig.serverUrl + "chat/reportUser/" + urlParams);
			Log.d("Request data", params.getMainurl());
			TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET,
					this, reportUserParser, this, null, requestHeaders, null);
			new ContentRetriever().execute(tp);

	
	}

	/**
	 * An identified partner is named by first name, otherwise by nickname; the name is kept in
	 * blockedUserName for the success alert in callBack.
	 */
	final void showBlockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);

		String name = "";
		if (chatDetails.getIdentified().equalsIgnoreCase("1")) {
			name = chatDetails.getProfiles().get(0).getFirstName();
		} else {
			name = chatDetails.getProfiles().get(0).getNickname();
		}
		blockedUserName = name;
		builder.setMessage(
				Html.fromHtml(getResources().getString(R.string.str_block_user_string)
						+ " " + "<b>" + name + "</b>"))
				.setCancelable(false)
				.setPositiveButton("Yes", new ChatDialogResetListener(this))
				.setNegativeButton("No", new ChatDialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.str_block));
		alert.show();
	}

	/**
	 * GET chat/blockUser/{partner id}/{own id}; a success shows an alert, and an APP_ERROR result
	 * shows the server's message.
	 */
	protected void blockUser() {

		ProgressHud.show(chatActivity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters params = new URLParameters();
		String urlParams = chatDetails.getProfiles().get(0).getUserId()
				+ "/" + config.getUserId();
		params.setMainurl(ServerConfig.serverUrl + "chat/blockUser/" + urlParams);
		Log.d("Request data", params.getMainurl());
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET, this,
				blockUserParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(tp);

		
	}

	/**
	 * Asks for confirmation before sending an identification request; Ok goes to
	 * ChatDialogFinishListener.
	 */
	final void showIdentifyDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);

		// Both placeholders receive the nickname.
		String nickname = chatDetails.getProfiles().get(0).getNickname();

		String info = String.format(
				getResources().getString(R.string.str_identify_info), nickname,
				nickname);

		builder.setTitle(
				getResources().getString(R.string.str_request_identify) + " "
						+ Html.fromHtml("<b>"
								+ chatDetails.getProfiles().get(0)
										.getNickname() + "</b>"))
				.setMessage(info)
				.setCancelable(false)
				.setPositiveButton("Ok", new ChatDialogFinishListener(this))
				.setNegativeButton("Cancel", new ChatDialogCloseListener(this));
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Sends {chatid, type key: request type, approverid: partner id, fbAccessToken} and shows the
	 * success toast right after the send call.
	 */
	protected void sendIdentifyRequest() {

		JSONObject action = new JSONObject();
		try {
			action.put("chatid", chatRoomId);
			action.put(ChatProtocol.messageTypeKey,
					ChatProtocol.requestIdentificationType);
			action.put("approverid", "" + chatDetails.getProfiles().get(0).getUserId());
			action.put("fbAccessToken", PreferenceStore.getString("fbToken"));

			String data = action + "";
			Log.d("Identification req", "chatid " + chatRoomId);
			webSocket.sendTextMessage(data);
			Toast.makeText(chatActivity,
					"Identification Request Sent Successfully",
					Toast.LENGTH_SHORT).show();

		} catch (JSONException e1) {

		}

	}

	/**
	 * Posts a system notification that reopens HomeActivity with this room's id, unless the
	 * hideNotification preference is set.
	 */
	final void showNotification(MediaInfo mediaInfo, String message,
			Context context, String sender) {

		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(chatActivity.getApplicationContext(), HomeActivity.class);

		intent.putExtra("chatRoomId", mediaInfo.getChatId());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(chatActivity);
		// The request code is the current time cast to int, so each notification gets a
		// PendingIntent of its own; FLAG_UPDATE_CURRENT refreshes the extras if the codes ever
		// match.
		PendingIntent contentIntent = PendingIntent.getActivity(
				chatActivity.getApplicationContext(),
				(int) System.currentTimeMillis(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The build() ending this chain is discarded; the notification posted below is built again
		// after the sound is added, so the sound is included.
		builder.setContentIntent(contentIntent)
				.setStyle(
						new NotificationCompat.BigTextStyle(builder).bigText(
								message.trim()).setBigContentTitle(sender))
				.setContentText(message.trim()).setContentTitle(sender)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).build();

		// Sound is added only when the isMute preference is false.
		if (!PreferenceStore.getBoolean("isMute")) {
			Uri soundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(soundUri);

		}

		new Random();
		// A fixed id of 100 makes each new notification replace the previous one.
		if (!PreferenceStore.getBoolean("hideNotification")) {
			getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(100, builder.build());
		}
	}

	/**
	 * Shows a one-button notice about a declined identification, naming the partner by nickname
	 * from chatDetails.
	 */
	protected void showDeclineDialog(Person requester) {
		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
		String declineInfo = String
				.format(getResources().getString(R.string.str_decline_identification),
						chatDetails.getProfiles().get(0).getNickname());
		builder.setTitle(getResources().getString(R.string.str_identification))
				.setMessage(declineInfo)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.str_ok),
						new ChatDialogDismissListener(this));
		builder.create().show();
	}

	/**
	 * The message is the mate name, two spaces and the revoke string; Ok passes requestInfo to
	 * RevokeIdentificationListener.
	 */
	protected void showRevokeIdentifyDialog(KeyValuePair requestInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);

		String revokeInfo = requestInfo.getMateName()
				+ "  "
				+ getResources()
						.getString(R.string.str_revoke_identify);
		builder.setTitle(
				getResources().getString(
						R.string.str_revoke_identification))
				.setMessage(revokeInfo)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.str_ok),
						new RevokeIdentificationListener(this, requestInfo));
		builder.create().show();
	}

	/**
	 * The requester's mate name fills the title and both placeholders of the message; the dialog
	 * is non-cancelable, so accept or decline must be chosen.
	 */
	protected void showIdentifyResponseDialog(Person requester) {
		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);

		String info = String
				.format(getResources().getString(R.string.alert_response_info),
						requester.getMateName(), requester.getMateName());

		builder.setTitle(
				String.format(
						getResources().getString(
								R.string.str_response_identify),
						requester.getMateName()))
				.setMessage(info)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.str_accept),
						new AcceptIdentificationListener(this, requester))
				.setNegativeButton(
						getResources().getString(R.string.str_decline),
						new DeclineIdentificationListener(this, requester));
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Sends the answer to an identification request: chatid from the requester, requesterid from
	 * the partner's profile, requestid from the requester and approve as "1" or "0".
	 */
	protected void sendIdentifyResponse(Person requester, boolean identified) {

		int approveValue = identified ? 1 : 0;
		JSONObject action = new JSONObject();
		try {
			// approve is sent as "1" or "0".
			action.put("chatid", requester.getChatId());
			action.put(ChatProtocol.messageTypeKey,
					ChatProtocol.responseIdentificationType);
			action.put("requesterid", "" + chatDetails.getProfiles().get(0).getUserId());
			action.put("requestid", "" + requester.getRequestId());
			action.put("approve", "" + approveValue);
			action.put("fbAccessToken", PreferenceStore.getString("fbToken"));

			String data = action + "";
			Log.v("Response to request : ", "approve " + approveValue);
			webSocket.sendTextMessage(data);

		} catch (JSONException e1) {

		}

	}


	/**
	 * Requests ten messages at offset messagePage * 10 and then increments the counter: from 0 it
	 * asks for offset 0 and leaves 1, and the next call asks for 10 and leaves 2.
	 */
	final void loadMessages() {

		AppConfig config = AppConfig.getInstance();

		URLParameters params = new URLParameters();

		// messagePage is static, so every ChatFragment shares it; callBack reads the value 1 as
		// meaning that the first page has just arrived.
		String urlParams = config.getUserId() + "/" + chatRoomId + "/"
				+ (messagePage++) * 10;
		params.setMainurl(ServerConfig.serverUrl + "chat/loadMessages/" + urlParams);
		Log.d("Request data", params.getMainurl());
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET, this,
				loadMessagesParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(tp);


		}

	/** GET chat/deleteMessage/messageId/userId; callBack then takes the message off the list. */
	final void deleteMessage(PageItem item) {
		// Only one pending deletion is tracked; a second delete started before the first response
		// replaces this item, and both responses then remove that second item.
		selectedMessage = item;
		ProgressHud.show(chatActivity, "", "");
		URLParameters params = new URLParameters();
		params.setMainurl(ServerConfig.serverUrl + "chat/deleteMessage/" + item.getMessageId() + "/"
				+ AppConfig.getInstance().getUserId());
		Log.d("Request data", params.getMainurl());
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET, this,
				deleteMessageParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(tp);
	}

	/**
	 * Progress updates are ignored; the HUD alone signals work in progress.
	 */
	@Override
	public void updateProgress(TaskProgress... progress) {

	}

	/**
	 * Dismisses the HUD first, then dispatches on status and transaction name. A null result is
	 * ignored; APP_ERROR is shown only for blockUser/, NETWORK_ERR shows a toast, and any other
	 * status does nothing.
	 */
	@Override
	public void callBack(TaskResult result) {
		ProgressHud.dismissHud();

		if (result != null) {
			if (result.getStatusCode() == StatusCode.OK) {
				if (result.getTxName().equalsIgnoreCase("createChat/")) {

					// Loads the room with the current chatRoomId.
					loadChat();
				} else if (result.getTxName().equalsIgnoreCase("loadChat/")) {
					// Each room load replaces chatDetails and its cache entry; the isIdentified
					// override is applied before caching.
					chatDetails = (ListingResult) result;
					if (isIdentified == 1) {
						chatDetails.setIdentified("1");
					}
					chatCache.putChatDetails(chatRoomId, chatDetails);
					// getResources throws when the fragment is detached, so the header is updated
					// only while it is added.
					if (!showingMate && isAdded()) {
						updateHeaderForChat();
					}
					// A cached list, even an empty one, is reused here; only a missing entry
					// triggers a load.
					if (chatCache.getMessages(chatRoomId) == null) {
						loadMessages();
					} else {
						messages = chatCache.getMessages(chatRoomId);
						setupChatList();
					}
				} else if (result.getTxName().equalsIgnoreCase("loadMessages/")) {

					// Example: with [m11..m20] loaded and a page of [m10, m9, ... m1], the
					// reversed page [m1..m10] is added at index 0, giving [m1..m20].
					messagesResult = (PageListResult) result;
					ArrayList<PageItem> messageList = new ArrayList<PageItem>(
							messagesResult.getMessages());
					// older messages arrive newest first and go to the top of the list
					Collections.reverse(messageList);
					messages.addAll(0, messageList);

					chatCache.putMessages(chatRoomId, messages);
					loadingText.setVisibility(View.INVISIBLE);

					// A value of 1 means the first request since the counter was reset: the list
					// is built anew and its count recorded; later pages keep the scroll position
					// through ScrollPositionRestorer.
					if (messagePage == 1) {
						messageCountBeforeLoad = messages.size();
						setupChatList();
						chatAdapter.notifyDataSetChanged();
					} else {
						if (chatAdapter != null) {
							chatAdapter.notifyDataSetChanged();

							chatListView.post(new ScrollPositionRestorer(this));
						}
					}
					// Identification requests are fetched only while the chat is unidentified.
					if (chatDetails.getIdentified().equalsIgnoreCase("0")) {
						loadIdentificationRequests();
					}

					// Only null is checked here; sendReadReceipt fetches a fresh connection by
					// itself when the one it has is closed.
					if (webSocket != null) {
						markMessagesRead();
					} else {
						chatService = ChatProtocol.getInstance();
						webSocket = chatService.getConnection();
						markMessagesRead();
					}
					if (chatDetails.getIdentified().equalsIgnoreCase("1")) {
						
					}
				} else if (result.getTxName().equalsIgnoreCase("blockUser/")) {
					// Uses the name saved by showBlockDialog; ChatDialogLeaveListener handles Ok.
					showAlert(blockedUserName
							+ " "
							+ chatActivity
									.getResources()
									.getString(R.string.alert_block_success));
				} else if (result.getTxName().equalsIgnoreCase(
						"loadIdentificationRequest/")) {

					// Rebuilds the pending request as a Person from the status result so the same
					// response dialog used for notifications can answer it.
					StatusResult statusResult = (StatusResult) result;
					Person requester = new Person();
					requester.setRequestId(statusResult.getRequestId());
					// As the socket's request names them: chat id, requester id and name.
					requester.setChatId(statusResult.getChatId());
					requester.setRequesterId(statusResult.getRequesterId());
					requester.setMateName(chatDetails.getProfiles().get(0).getNickname());
					// The literal text "null" is treated like a missing nickname, and no dialog
					// appears.
					if (requester.getMateName() != null
							&& !requester.getMateName().equalsIgnoreCase("null")) {
						showIdentifyResponseDialog(requester);
					}
				} else if (result.getTxName().equalsIgnoreCase("reportUser/")) {
					Toast.makeText(
							chatActivity,
							getResources().getString(R.string.str_success_report),
							Toast.LENGTH_SHORT).show();
				} 
				else if (result.getTxName().equalsIgnoreCase("deleteMessage/")) {
					
					// Removes the item saved by deleteMessage; removal uses the list's equals
					// matching.
					messages.remove(selectedMessage);
					chatAdapter.notifyDataSetChanged();
				}
				else if (result.getTxName().equals("uploadfile/")) {

					if (pendingUpload != null
							&& !pendingUpload.equalsIgnoreCase("")) {
						sendImageMessage(pendingUpload);
					}
				}
			} else if (result.getStatusCode() == StatusCode.APP_ERROR) {

				// Only blockUser/ failures show the server's message; APP_ERROR for any other
				// request is silent.
				if (result.getTxName().equalsIgnoreCase("blockUser/")) {
					MessageResult serviceError = (MessageResult) result;
					Toast.makeText(chatActivity, serviceError.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			} else if (result.getStatusCode() == StatusCode.NETWORK_ERR) {
				// The application context lets the toast appear even if the activity is closing.
				Toast.makeText(
						chatActivity.getApplicationContext(),
						getResources().getString(
								R.string.error_no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Needs chatDetails with at least one profile; it syncs the profile's identified flag with the
	 * chat's "1"/"0" before the header is drawn.
	 */
	final void updateHeaderForChat() {
		// Identified "1" shows the first name with the remote picture and turns the identify button
		// into revoke; otherwise the header shows the nickname with a local avatar.
		if (chatDetails.getIdentified().equalsIgnoreCase("1")) {
			chatDetails.getProfiles().get(0).setIdentified(true);
			updateHeaderImage(chatDetails.getProfiles().get(0).getFirstName(), true);
			identifyButton
					.setText(getResources().getString(R.string.str_revoke_identification));

		} else {
			updateHeaderImage(chatDetails.getProfiles().get(0).getNickname(),
					false);
			chatDetails.getProfiles().get(0).setIdentified(false);

		}
		// Together with the chatInfo branch of onCreateView, this is where the input row is shown.
		messageLayout.setVisibility(View.VISIBLE);

	}

	

	/**
	 * Walks the whole list on every call and sends a receipt for each message from someone else,
	 * marking it sent.
	 */
	private void markMessagesRead() {
		AppConfig config = AppConfig.getInstance();

		for (int i = 0; i < messages.size(); i++) {
			PageItem item = messages.get(i);
			// Items whose sender id equals this user's id are the user's own messages, because both
			// send paths store the id there. No read receipt goes out for them.
			if (!item.getSenderId().equalsIgnoreCase(
					"" + config.getUserId())) {
				// A receipt is skipped only when the item is both receipt-sent and received live.
				// Setting receipt sent alone does not stop a later call from sending it again.
				if (!(item.isReceiptSent() && item.isReceivedLive())) {
					sendReadReceipt(item);
					item.setReceiptSent(true);
					messages.get(i).setReceiptSent(true);
				}
			}
		}

	}

	/**
	 * Sends {type key: read type, chatid, messageid, read: read-all value} for one message.
	 */
	private void sendReadReceipt(PageItem item) {

		try {
			JSONObject object = new JSONObject();
			object.put(ChatProtocol.messageTypeKey,
					ChatProtocol.receiveReadType);
			object.put("chatid", item.getChatId());
			object.put("messageid", item.getMessageId());
			object.put("read", ChatProtocol.readAllValue);

			// Re-fetches the singleton's connection when the held one is null or closed; if it is
			// still not connected the receipt is dropped.
			if (webSocket == null || !webSocket.isConnected()) {
				chatService = ChatProtocol.getInstance();
				webSocket = chatService.getConnection();
			}

			if (webSocket != null && object != null && webSocket.isConnected()) {
				webSocket.sendTextMessage(object.toString());
				Log.e("read messages",
						item.getText() + " " + object.toString());
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * GET chat/loadIdentificationRequest/{room id}/{own id}; callBack answers with a response
	 * dialog when a request comes back.
	 */
	private void loadIdentificationRequests() {
		AppConfig config = AppConfig.getInstance();

		URLParameters params = new URLParameters();

		String urlParams = chatRoomId + "/" + config.getUserId();
		params.setMainurl(ServerConfig.serverUrl
				+ "chat/loadIdentificationRequest/" + urlParams);
		Log.d("Request data", params.getMainurl());
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.GET, this,
				identificationParser, this, null, requestHeaders, null);
		new ContentRetriever().execute(tp);

		
	}

	/**
	 * The tag "chatIndesList" is the same one openProfile searches for, so the index fragment
	 * shown here blocks that call.
	 */
	protected void openChatIndexList() {
	
			chatActivity.currentTab = "chatIndesList";
			chatActivity.navigator.showFragment("chatIndesList", ChatIndexFragment.class,
					null);
			
	

	}

	/**
	 * Non-cancelable alert; Ok goes to ChatDialogLeaveListener.
	 */
	private void showAlert(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new ChatDialogLeaveListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle("Alert");
		alert.show();
	}

	/**
	 * Sets the header title and font from text, then the picture: remote for identified chats, a
	 * local avatar otherwise. The font is loaded from assets on each call.
	 */
	private void updateHeaderImage(String text, boolean loadImage) {
		
		if (chatActivity != null) {
			View customView = chatActivity.getActionBar().getCustomView();
			TextView headerText = (TextView) customView.findViewById(R.id.txtHeaderText);
			headerText.setText(text);
			Typeface typeface = Typeface.createFromAsset(
					chatActivity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");

			((TextView) customView.findViewById(R.id.txtHeaderText)).setTypeface(typeface);
			CircleImageView imgHeader = (CircleImageView) customView.findViewById(R.id.imgProfilePic);
			imgHeader.setVisibility(View.VISIBLE);
			// The avatar index comes from the first profile's avatar name and is worked out even
			// when a remote picture is loaded.
			int avatarIndex = DateUtils.getAvatarIndex(getActivity(), chatDetails.getProfiles().get(0).getAvatarName());

			// Only the FACEBOOK and SMS account types load a picture; any other leaves the header
			// image as it was.
			if(loadImage){
				
				// A Facebook account loads the public Graph picture for its Facebook id; an SMS
				// account loads the profile's own picture URL.
				if(chatDetails != null && chatDetails.getProfiles().get(0).getAccountType().equalsIgnoreCase("FACEBOOK")){
					
					 imageLoader.displayImage( "http://graph.facebook.com/"+chatDetails.getProfiles().get(0).getFacebookId() + "/picture", imgHeader, displayOptions);
				}else if(chatDetails != null && chatDetails.getProfiles().get(0).getAccountType().equalsIgnoreCase("SMS")){
					
					imageLoader.displayImage(chatDetails.getProfiles().get(0).getPictureUrl(), imgHeader, displayOptions);
				}
			}else{

					imageLoader.displayImage("drawable://" + DateUtils.getAvatarDrawable(avatarIndex, chatActivity), imgHeader, displayOptions);
					
					imgHeader.setBorderColor(getResources().getColor(R.color.transparent));

				
			}

		}

	}


	/**
	 * Same header rules as updateHeaderImage, but from a Product, and it also fills the online or
	 * last-seen status line; a null product only sets the font.
	 */
	private void updateHeader(Product product, boolean loadImage) {
	
		if (chatActivity != null) {
			View customView = chatActivity.getActionBar().getCustomView();

			TextView headerTitle = (TextView) customView
					.findViewById(R.id.txtHeaderText);

			Typeface typeface = Typeface.createFromAsset(
					chatActivity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");

			((TextView) customView.findViewById(R.id.txtHeaderText))
					.setTypeface(typeface);
			// The product's own isIdentified flag picks first name or nickname here, not
			// chatDetails.
			if (product != null) {
				if (product.isIdentified()) {
					headerTitle.setText(product.getFirstName());
				} else {
					headerTitle.setText(product.getNickname());
				}
				

				CircleImageView imgHeader = (CircleImageView) customView
						.findViewById(R.id.imgProfilePic);
				imgHeader.setVisibility(View.VISIBLE);
				int avatarIndex = DateUtils.getAvatarIndex(getActivity(), product.getAvatarName());

				if (loadImage) {
					if (product.getAccountType() != null) {
						if (product.getAccountType().equalsIgnoreCase("FACEBOOK")) {

							imageLoader
									.displayImage("http://graph.facebook.com/"
											+ product.getFacebookId() + "/picture",
											imgHeader, displayOptions);
						} else if (product.getAccountType().equalsIgnoreCase("SMS")) {

							imageLoader.displayImage(product.getPictureUrl(),
									imgHeader, displayOptions);
						}
					}
				} else {

					imageLoader.displayImage(
							"drawable://" + DateUtils.getAvatarDrawable(avatarIndex, chatActivity),
							imgHeader, displayOptions);

					imgHeader.setBorderColor(getResources().getColor(
							R.color.transparent));

				}
				// The user id must parse as an int; anything else makes parseInt throw
				// NumberFormatException.
				boolean onlineFlag = ChatCache.getInstance().isOnline(
						Integer.parseInt(product.getUserId()));
				if (onlineFlag) {

					userStatusText
							.setText(getResources().getString(R.string.str_online));
					userStatusText.setVisibility(View.VISIBLE);
				} else {
					String message = String.format(getResources().getString(R.string.str_last_seen),
							product.getLastSeenText());
					// A null or empty last-seen text shows a blank status line.
					if (product.getLastSeenText() == null
							|| product.getLastSeenText().equalsIgnoreCase("")) {
						userStatusText.setText("");
						userStatusText.setVisibility(View.VISIBLE);
					} else {
						userStatusText.setText(message);
						userStatusText.setVisibility(View.VISIBLE);

					}
				}

			}
		}
	}

	/**
	 * ChatAdapter receives an implementation of this, ImageClickListener, through viewCallback for
	 * taps on shared images.
	 */
	public interface OnSharedImageClickListener {

		void onSharedImageClick(View v);

	}

	/**
	 * The option labels are passed on to PhotoSourceListener along with the builder's items.
	 */
	private void showPhotoPicker() {
		final CharSequence[] options = { "Take Photo", "Choose from Library",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new PhotoSourceListener(this, options));
		builder.show();

	}

	/**
	 * Handles camera and gallery results only when the result is RESULT_OK; both paths end in
	 * uploadImage with a Base64 JPEG.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bm = null;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == cameraRequestCode) {

				// the camera writes temp.jpg to the storage root; without it the root itself is used
				File f = new File(Environment.getExternalStorageDirectory()
						.toString());
				// Looks for temp.jpg directly in the external storage root and stops at the first
				// match.
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
				// The 240x240 sample is decoded for the bitmap argument, while the upload string
				// is encoded separately from the file path.
				try {
					bm = decodeSampledBitmap(Uri.fromFile(f), 240, 240);
					String encodedImage = encodeImageToBase64(f
							.getAbsolutePath());
					uploadImage(encodedImage,bm);

				} catch (OutOfMemoryError e) {
					// After an OutOfMemoryError the upload still goes ahead, with bm null if the
					// decode never finished.
					e.printStackTrace();
					String encodedImage = encodeImageToBase64(f
							.getAbsolutePath());
					uploadImage(encodedImage,bm);
				} catch (Exception e) {
					e.printStackTrace();
				}


			} else if (requestCode == galleryRequestCode) {

				try {

					// No upload happens when decoding returns null.
					Bitmap bitmap = decodeSampledBitmap(data.getData(), 240, 240);
					if (bitmap != null) {
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
						byte[] byteArray = byteArrayOutputStream.toByteArray();
						String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
						uploadImage(encodedImage,bitmap);
					
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The fallback upload carries what encodeImageToBase64 returns for a null
					// path, which its catch-all turns into an empty string.
					uploadImage(encodeImageToBase64(null),null);
				}
			}

		}
	}
 
	/**
	 * Decodes the image at roughly 240x240, compresses it as JPEG 90 and returns Base64.DEFAULT
	 * text, which has line breaks; any Throwable gives an empty string.
	 */
	public String encodeImageToBase64(String imagePath) {
		Bitmap bm = null;
		String encodedImage = "";
		try {
			// A null decode throws on the log line below before the null check, and the catch
			// turns that into an empty result.
			bm = decodeSampledBitmap(Uri.parse(imagePath), 240, 240);
			Log.d("bitmap height ", bm.getHeight() + " * " + bm.getWidth());

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90,
						byteArrayOutputStream);
				Log.d("bitmap height compress", bm.getHeight() + " * "
						+ bm.getWidth());

				byte[] byteArray = byteArrayOutputStream.toByteArray();
				encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

			}
		} catch (Throwable t) {
			Log.e("Bitmap", "Bitmap manipulation", t);
		}
		return encodedImage;
	}

	/**
	 * Decodes in two passes, first bounds only and then the sampled pixels; after an
	 * OutOfMemoryError it retries with targets 60 pixels smaller, 240 becoming 180. A second
	 * OutOfMemoryError is not caught here.
	 */
	public Bitmap decodeSampledBitmap(Uri selectedImage, int reqWidth,
			int reqHeight) {

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// returns no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getFilePathFromUri(selectedImage), options);
			options.inSampleSize = calculateSampleSize(options, reqWidth,
					reqHeight);
			// The decoder rounds inSampleSize down to a power of two: for a 1200x1600 image the
			// sample 5 becomes 4, giving 300x400.
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(getFilePathFromUri(selectedImage),
					options);
		} catch (OutOfMemoryError e) {
			// retry with a smaller target size
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getFilePathFromUri(selectedImage), options);
			// Example retry: 1200/180 rounds to 7, giving a coarser sample than the first try's 5.
			options.inSampleSize = calculateSampleSize(options,
					(reqWidth - 60), (reqHeight - 60));
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(getFilePathFromUri(selectedImage),
					options);
		}

	}

	/**
	 * Resolves a URI to a file path: with no cursor, as for a plain file URI, the URI's own path
	 * is used; otherwise the DATA column of the first row.
	 */
	public String getFilePathFromUri(Uri source) {
		String filepath = null;
		Cursor cursor = chatActivity.getContentResolver().query(source, null,
				null, null, null);
		// The resolver returns a null cursor when it cannot query the URI.
		if (cursor == null)
			filepath = source.getPath();
		else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(ImageColumns.DATA);
			filepath = cursor.getString(idx);
			cursor.close();
		}
		return filepath;
	}

	/**
	 * Scales by the shorter side: width for portrait images, height otherwise. 640x480 against 240
	 * gives round(480/240) = 2; 300x200 gives round(200/240) = 1; an image within bounds stays at
	 * 1.
	 */
	public int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int sampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		Log.d("bitmap size ", height + " * " + width);

		if (width > reqWidth || height > reqHeight) {

			// A very wide strip such as 1000x100 gives round(100/240) = 0, which the decoder
			// treats as 1.
			if (width < height) {

				sampleSize = Math.round((float) width / (float) (reqWidth));

			} else {

				sampleSize = Math.round((float) height / (float) (reqHeight));
			}
			Log.d("samplesize ", sampleSize + "");
		}
		return sampleSize;
	}




	/**
	 * POSTs the Base64 image to chat/uploadfile/ as a JSON body built by JsonParser; callBack then
	 * decides from pendingUpload whether to send the image message.
	 */
	private void uploadImage(String base64Image, Bitmap bitmap) {
		
		// Cleared first so a value from an earlier upload cannot be sent again with this one.
		pendingUpload = null;

		URLParameters params = new URLParameters();
		params.setMainurl(ServerConfig.serverUrl + "chat/uploadfile/");
		Log.d("Request URL", params.getMainurl());
		String payload = JsonParser.buildFileUploadRequest(base64Image);
		Log.d("Request data", "payload: " + payload);
		TaskParams tp = new TaskParams(params.getPara(), HttpMethod.POST, this,
				uploadParser, this, null, requestHeaders, payload);
		new ContentRetriever().execute(tp);
		

	}

	/**
	 * imagePath goes into the socket's "file" field, while the local item's picture URL is built
	 * from pendingUpload, the same value when called from callBack.
	 */
	private void sendImageMessage(String imagePath) {
		if (webSocket.isConnected()) {
			JSONObject imgObj = new JSONObject();
			try {
				imgObj.put("chatid", chatRoomId);
				imgObj.put(ChatProtocol.messageTypeKey,
						ChatProtocol.chatMessageType);
				imgObj.put("message", "");
				imgObj.put("file", imagePath);

				// As with text messages, the random int is both the tmpid sent and the local
				// message id.
				int tmpId = new Random().nextInt();
				imgObj.put("tmpid", tmpId);
				imgObj.put("fbAccessToken",
						PreferenceStore.getString("fbToken"));
				String data = imgObj + "";

				PageItem item = new PageItem();
				String date = DateUtils.getCurrentDate();

				item.setChatId("" + chatRoomId);
				item.setText("");
				// The local item's picture URL is the media base URL plus pendingUpload. The
				// hasPicture flag set below marks it for the "Save" popup entry.
				item.setPictureUrl("http://media.example/app/" + pendingUpload);
				item.setThumbnail(null);

				item.setSenderId("" + AppConfig.getInstance().getUserId());
				item.setMessageId("" + tmpId);
				item.setTime(date);
				item.setHasPicture(true);
				webSocket.sendTextMessage(data);
				Log.d("chat Send messages", "tmpid " + tmpId);
				messages.add(item);
				chatCache.putMessages(chatRoomId, messages);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Unlike sendChatMessage, no adapter is built here when none exists.
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();

			}
			chatListView.post(new ScrollToLastItemRunnable(this));
			messageInput.setText("");
		} else {
			chatActivity.startService(new Intent(chatActivity,
					ChatHandlerService.class));
			Toast.makeText(chatActivity, "Service disconnected",
					Toast.LENGTH_SHORT).show();
		}
	}



	

	/**
	 * Focus is moved back to the root view after the emoji is inserted, which keeps the back key
	 * listener receiving keys.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(messageInput, emojicon);

		rootView.requestFocus();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(messageInput);

	}


	/**
	 * Shows "online" when ChatCache lists the user as online, otherwise the last-seen text; the
	 * user id must parse as an int.
	 */
	void updatePresence(Setting presence) {

		boolean onlineFlag = ChatCache.getInstance().isOnline(
				Integer.parseInt(presence.getUserId()));
		if (onlineFlag) {

			userStatusText.setText(getResources().getString(R.string.str_online));
			userStatusText.setVisibility(View.VISIBLE);
		} else {
			String message = String.format(getResources().getString(R.string.str_last_seen), presence.getLastSeenText());

			// The status line is hidden only when the formatted last-seen message comes out empty.
			if (!message.equalsIgnoreCase("")) {
				userStatusText.setText(message);
				userStatusText.setVisibility(View.VISIBLE);
			} else {
				userStatusText.setVisibility(View.GONE);

			}
		}
	}
}
