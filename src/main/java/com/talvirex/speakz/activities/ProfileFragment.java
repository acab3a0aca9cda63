/*
 * Shows another user's profile and lets the viewer block, report or ask to be identified.
 * onCreateView reads the mate and optional chat from the arguments, then bindViews picks between
 * the new-friend buttons and the chat options and calls showProfile. Block and report go out as
 * HTTP GET requests through ContentRetriever and return to callBack, which tells them apart by
 * transaction name. Identification requests and answers go out as JSON text over the shared
 * ChatProtocol websocket, and incoming identification traffic arrives through MessageReceiver2,
 * registered only between onResume and onPause.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link ProfileFragment} object. This class handles all functionality when
 * a profile is viewed from the UI. It also handles identification requests,
 * identification responses and revoking, sending them over the websocket
 * connection of the ChatProtocol class.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, ICallbackHandler, IProgressDialogManager {
	/**
	 * Host activity, taken in onCreateView and used for dialogs, fragment swaps and receiver
	 * registration.
	 */
	HomeActivity activity;
	/**
	 * The profile being shown; its identified flag decides whether the real name and picture or
	 * the nickname and avatar appear.
	 */
	Product mate;
	/**
	 * Chat with this mate, or null when the fragment is opened through the "NEWFRIEND" argument.
	 * The block, report and identify actions all read the mate's id and nickname from its first
	 * profile.
	 */
	ListingResult chat;
	/**
	 * Connection taken from the ChatProtocol singleton and used by both identification senders.
	 */
	WebSocketConnection socket;
	ChatProtocol connectionService;
	TextView reportButton;
	CircleImageView profilePic;
	TextView nameText;
	TextView nickNameText;
	TextView genderText;
	TextView blockButton;
	TextView identifyButton;
	LinearLayout optionsLayout;
	LinearLayout buttonsLayout;
	Button createChatButton;
	Button closeButton;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Authentication headers attached to every HTTP request made from this fragment.
	 */
	private List<NameValuePair> requestHeaders;
	/**
	 * Set once a report succeeds, so the block that follows it goes straight to the chat list
	 * instead of showing the block-success alert.
	 */
	boolean reported = false;

	/**
	 * Created once with the fragment and reused for every report request; it tags results
	 * "reportUser/".
	 */
	IResponseParser reportParser = new ReportUserParser(this);

	/**
	 * This method is used to create the view and work with views.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_profile, null);
		activity = (HomeActivity) getActivity();
		requestHeaders = FacebookAuth.getAuthHeaders();

		Bundle args = getArguments();
		// Reset so that arguments without "MateDetails" leave the fragment in new-friend mode.
		chat = null;
		if (args != null) {
			if (args.containsKey("MateDetails")) {
				mate = (Product) args.get("MateDetails");
				chat = (ListingResult) args.get("ChatDetails");

			} else if (args.containsKey("NEWFRIEND")) {
				// A new friend is always shown anonymous, whatever flag it arrived with.
				mate = (Product) args.get("NEWFRIEND");
				mate.setIdentified(false);
			}

		}
		connectionService = ChatProtocol.getInstance();
		socket = connectionService.getConnection();
		// Every load state uses the same placeholder drawable, and images are cached both in
		// memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_loading_bg)
				.showImageForEmptyUri(R.drawable.ic_loading_bg).showImageOnLoading(R.drawable.ic_loading_bg)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(false).build();
		imageLoader = ImageLoader.getInstance();
		// bindViews needs mate and chat already set, since it picks the layout from chat and
		// renders the profile from mate.
		setupActionBar();
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		// Paired with the unregister in onPause, so broadcasts reach this fragment only while it
		// is resumed.
		registerMessageReceiver();
		super.onResume();
	}

	/**
	 * Registering Message Reciever to receive Message(s) from Service
	 */
	private void registerMessageReceiver() {

		// The action string must match the one the service broadcasts, spelling included.
		activity.registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECIEVED"));

	}

	/**
	 * This method is used to show Profile
	 */
	final void showProfile() {
		// Runs on first bind and again from the receiver and the identify listeners after the
		// identified flag changes, so it sets every view it touches each time.
		if (mate != null) {
			int resource = DateUtils.getResourceId(this.getActivity(), mate.getAvatarName());
			if (mate.isIdentified()) {
				// Only an identified mate's picture opens the full-screen image.
				profilePic.setOnClickListener(this);
				// Facebook accounts load the picture from the Facebook id; SMS accounts use the
				// first chat profile's picture URL, which needs chat to be set. Other account
				// types load no picture here.
				if (mate.getAccountType().equalsIgnoreCase("FACEBOOK"))
					imageLoader.displayImage("http://graph.facebook.com/" + mate.getFacebookId() + "/picture", profilePic,
							displayOptions);
				
				else if (mate.getAccountType().equalsIgnoreCase("SMS"))
				{
					imageLoader.displayImage(chat.getProfiles().get(0).getPictureUrl(), profilePic,
							displayOptions);
				}

				nameText.setText(mate.getFirstName() + " " + mate.getLastName());
				identifyButton.setVisibility(View.VISIBLE);
				// Once the mate is identified, the identify button stays visible but dimmed and
				// stops responding.
				identifyButton.setOnClickListener(null);
				identifyButton.setAlpha(0.5f);
			}

			else {
				// An anonymous mate shows the drawable resolved from their avatar name, with a
				// transparent border.
				String uri = "drawable://" + DateUtils.getDrawableResource(resource, this.activity);
				imageLoader.displayImage(uri, profilePic, displayOptions);
				profilePic.setBorderColor(this.getResources().getColor(R.color.transparent));
				nameText.setText(mate.getNickname());
				// The click listener is not set here; bindViews attaches it for an anonymous mate.
				identifyButton.setVisibility(View.VISIBLE);
			}
			genderText.setText(mate.getGender());
			int resId;
			// Any gender other than "male", ignoring case, gets the female icon.
			if (mate.getGender().equalsIgnoreCase("male")) {
				resId = R.drawable.ic_male;
			} else {
				resId = R.drawable.ic_female;

			}
			genderText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			// The icon gap is 10dp converted to pixels for the current screen.
			genderText.setCompoundDrawablePadding(DateUtils.dpToPx(this.activity, 10f));
		}
	}

	/**
	 * Binding all Views in this UI
	 * 
	 * @param view
	 */
	private void bindViews(View view) {
		buttonsLayout = (LinearLayout) view.findViewById(R.id.layoutButtons);
		optionsLayout = (LinearLayout) view.findViewById(R.id.layoutOptions);
		// Without a chat the start-chat and close buttons appear; with one, the block, identify
		// and report options appear instead.
		if (chat == null) {
			buttonsLayout.setVisibility(View.VISIBLE);
			optionsLayout.setVisibility(View.GONE);
		} else {
			buttonsLayout.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.VISIBLE);
		}
		profilePic = (CircleImageView) view.findViewById(R.id.imgProfilePic);
		nameText = (TextView) view.findViewById(R.id.txtName);
		genderText = (TextView) view.findViewById(R.id.txtGender);
		nickNameText = (TextView) view.findViewById(R.id.txtNickName);

		createChatButton = (Button) view.findViewById(R.id.btnCreateChat);
		closeButton = (Button) view.findViewById(R.id.btnClose);

		createChatButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		nameText.setTypeface(null, Typeface.BOLD);

		blockButton = (TextView) view.findViewById(R.id.btnBlockUser);
		identifyButton = (TextView) view.findViewById(R.id.btnIdentify);
		reportButton = (TextView) view.findViewById(R.id.btnReport);
		// showProfile runs only after all views are found, since it writes to the picture, name,
		// gender and identify views.
		showProfile();
		blockButton.setOnClickListener(this);
		// The identify click is wired only for an anonymous mate, matching showProfile clearing it
		// for an identified one.
		if (!mate.isIdentified())
			identifyButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
	}

	/**
	 * method to set current action bar...
	 */
	private void setupActionBar() {
		// Reuses the activity's custom action bar view, hiding its status, plus button and picture
		// and titling it "Profile".
		View customView = getActivity().getActionBar().getCustomView();
		TextView txtStatus = (TextView) customView.findViewById(R.id.txtUserStatus);
		txtStatus.setVisibility(View.GONE);
		TextView headerText = (TextView) customView.findViewById(R.id.txtHeaderText);
		headerText.setText("Profile");
		ImageButton plusButton = (ImageButton) customView.findViewById(R.id.btnPlus);
		plusButton.setVisibility(View.INVISIBLE);
		CircleImageView profilePic = (CircleImageView) customView.findViewById(R.id.imgProfilePic);
		profilePic.setVisibility(View.GONE);
	}

	/**
	 * Handles the various user actions in this fragment.
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The picture receives clicks only when showProfile has registered this fragment for an
		// identified mate.
		case R.id.imgProfilePic:
			Bundle bundle = new Bundle();
			bundle.putSerializable("mate", mate);
			activity.replaceFragment(R.id.frameLayoutMain,
					ProfileImageFragment.class.getName(), "fullScreenImageActivity", bundle);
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
		case R.id.btnCreateChat:
			Bundle chatArgs = new Bundle();
			// The new chat starts from a Batch that holds only the mate's profile.
			Batch chatInfo = new Batch();
			chatInfo.setProfile(mate);
			if (chatInfo != null) {
				chatArgs.putSerializable("chatInfo", chatInfo);
			}
			// handleBack runs first, then ChatFragment replaces the main frame with the mate
			// passed as chatInfo.
			activity.handleBack();
			activity.replaceFragment(R.id.frameLayoutMain,
					ChatFragment.class.getName(), "chatActivity", chatArgs);
			break;
		case R.id.btnClose:
			activity.handleBack();
			break;
		}
	}

	/**
	 * Shows the dialog for reporting the current mate.
	 */
	private void showReportDialog() {
		// A custom Dialog is used because it holds a spinner of reasons; its own Report and Cancel
		// views must close it themselves.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_report_user);
		TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancel);
		TextView reportButton = (TextView) dialog.findViewById(R.id.btnReport);
		TextView reportTitle = (TextView) dialog.findViewById(R.id.txtReportTitle);
		// The title formats the nickname of the chat's first profile into the report string
		// resource.
		reportTitle.setText(String
				.format(getResources().getString(R.string.str_report_title),
						chat.getProfiles().get(0).getNickname()));
		final Spinner reportSpinner = (Spinner) dialog.findViewById(R.id.spinnerReport);
		// The width is set to match the parent after the content view is set.
		dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		reportSpinner.setOnItemSelectedListener(new EmptySpinnerListener(this));
		reportButton.setOnClickListener(new ReportSubmitListener(this, reportSpinner, dialog));
		cancelButton.setOnClickListener(new DialogCancelListener2(this, dialog));
		dialog.show();
	}

	/**
	 * Method to send a report on current mate..
	 * @param reason
	 *            : the URL-encoded reason selected in the spinner.
	 */
	protected void sendReport(String reason) {
		// The progress HUD stays up until callBack dismisses it.
		ProgressHud.show(activity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters params = new URLParameters();
		// The path is the reported user id, then the own user id, then the encoded reason; for
		// example ids 42 and 7 with reason "Spam" give "chat/reportUser/42/7/Spam" after the
		// server URL.
		String urlParams = (chat.getProfiles().get(0).getUserId() + "/" + config.getUserId() + "/" + reason);
		params.setMainurl(ServerConfig.serverUrl + "chat/reportUser/" + urlParams);
		Log.d("Request data", params.getMainurl());
		// This fragment is both the callback handler and the progress manager, and reportParser
		// tags the result so callBack can route it.
		TaskParams taskParams = new TaskParams(params.getPara(), HttpMethod.GET, this, reportParser, this,
				null, requestHeaders, null);
		new ContentRetriever().execute(taskParams);
	}

	/**
	 * Created once with the fragment; it stamps "blockUser/" on every block result.
	 */
	IResponseParser blockParser = new BlockUserParser2(this);

	/**
	 * show block dialog
	 */
	private void showBlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Uses the first name when the chat profile is identified and the nickname otherwise,
		// shown in bold after the block prompt.
		String name = chat.getProfiles().get(0).isIdentified() ? chat.getProfiles().get(0)
				.getFirstName() : chat.getProfiles().get(0).getNickname();
		builder.setMessage(
				Html.fromHtml(getResources().getString(R.string.str_block_user_string) + " "
						+ "<b>"+name+"</b>"))
				.setCancelable(false)
				.setPositiveButton("Yes", new ConfirmBlockListener(this))
				.setNegativeButton("No", new BlockCancelListener(this));
		// The dialog is not cancelable, so only Yes or No closes it.
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.str_block));
		alert.show();
	}

	/**
	 * send block on current mate .
	 */
	protected void sendBlock() {
		// Called from the Yes button and again from callBack right after a successful report.
		ProgressHud.show(activity, "", "");
		AppConfig config = AppConfig.getInstance();
		URLParameters params = new URLParameters();
		// The path is the blocked user id then the own user id; ids 42 and 7 give
		// "chat/blockUser/42/7" after the server URL.
		String urlParams = (chat.getProfiles().get(0).getUserId() + "/" + config.getUserId());
		params.setMainurl(ServerConfig.serverUrl + "chat/blockUser/" + urlParams);
		Log.d("Request data", params.getMainurl());
		TaskParams taskParams = new TaskParams(params.getPara(), HttpMethod.GET, this, blockParser, this,
				null, requestHeaders, null);
		new ContentRetriever().execute(taskParams);
	}

	/**
	 * show identification dialog.
	 */
	private void showIdentifyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The same nickname fills both placeholders of the info string.
		String content = String.format(getResources().getString(R.string.str_identify_info),
				chat.getProfiles().get(0).getNickname(), chat.getProfiles().get(0).getNickname());

		builder.setTitle(
				getResources().getString(R.string.str_request_identify)
						+ " "
						+ Html.fromHtml("<b>"
								+ chat.getProfiles().get(0).getNickname() + "</b>")).setMessage(content)
				.setCancelable(false).setPositiveButton("Ok", new SendIdentifyListener(this))
				.setNegativeButton("Cancel", new DialogNoOpListener(this));
		builder.create().show();
	}

	/**
	 * send identify request for this chat over the websocket.
	 */
	protected void sendIdentifyRequest() {
		JSONObject json = new JSONObject();
		try {
			// The message carries the chat id, the ChatProtocol request type, the mate's user id
			// as approver and the stored Facebook token.
			json.put("chatid", chat.getChatId());
			json.put(ChatProtocol.messageTypeKey, ChatProtocol.requestIdentificationType);
			json.put("approverid", "" + chat.getProfiles().get(0).getUserId());
			json.put("fbAccessToken", PreferenceStore.getString("fbToken"));

			// Concatenating the JSONObject with "" yields its compact string form.
			String data = json + "";
			socket.sendTextMessage(data);
			// The toast confirms only that the text was handed to the socket; a JSONException
			// skips both the send and the toast.
			Toast.makeText(activity, "Identification Request Sent Successfully", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {

		}
	}

	/**
	 * Progress updates are not shown.
	 */
	@Override
	public void updateProgress(TaskProgress... values) {

	}

	/**
	 * Handles the result of a block or report request.
	 */
	@Override
	public void callBack(TaskResult taskResult) {
		// The HUD is closed first, for every result, null included.
		ProgressHud.dismissHud();
		if (taskResult != null) {
			// On success the transaction name picks the branch. A block shows an alert unless it
			// followed a report, in which case the chat list opens at once. A report shows a
			// toast, sets reported and chains into sendBlock, so reporting always blocks as well.
			if (taskResult.getStatusCode() == StatusCode.OK) {
				if (taskResult.getTxName().equalsIgnoreCase("blockUser/")) {
					if (!reported) {
						showAlert(activity.getResources().getString(R.string.alert_block_success));
					} else
						activity.showChatList();
				} else if (taskResult.getTxName().equalsIgnoreCase("reportUser/")) {
					Toast.makeText(activity, getResources().getString(R.string.str_success_report), Toast.LENGTH_SHORT)
							.show();
					reported = true;
					sendBlock();
				}
			} else {
				// A failed MessageResult shows its own message; any other failed result type shows
				// the no-connection string. Either alert's Ok button goes back to the chat list.
				showAlert(taskResult instanceof MessageResult ? ((MessageResult) taskResult).getMessage()
						: activity.getResources().getString(R.string.error_no_internet_connection));
			}
		}

	}

	/**
	 * generically show any alert box.
	 * 
	 * @param message
	 *            : message which we want to pass to user.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Every alert shown here uses DismissAndGoBackListener, so closing it always leaves the
		// profile.
		builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DismissAndGoBackListener(this));
		AlertDialog alert = builder.create();
		alert.setTitle("Alert");
		alert.show();
	}

	/**
	 * show a dialog to accept or decline a received identification request.
	 * @param request : the received request.
	 */
	protected void showIdentifyResponseDialog(Person request) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String content = String
				.format(getResources().getString(R.string.alert_response_info),
						chat.getProfiles().get(0).getNickname(),
						chat.getProfiles().get(0).getNickname());

		// The Accept and Decline listeners hold on to the request so its request id can be sent
		// back in the answer.
		builder.setTitle(
				String.format(getResources().getString(R.string.str_response_identify),
						chat.getProfiles().get(0).getNickname())).setMessage(content)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_accept), new AcceptIdentifyListener3(this, request))

				.setNegativeButton(getResources().getString(R.string.str_decline), new DeclineIdentifyListener3(this, request));
		builder.create().show();
	}

	/**
	 * send the answer to an identification request over the websocket.
	 * @param request: the received request.
	 * @param approve : approved or not...
	 */
	protected void sendIdentifyResponse(Person request, boolean approve) {
		// The answer is sent as the string "1" for approve and "0" otherwise.
		int approveValue = 0;
		if (approve) {
			approveValue = 1;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("chatid", chat.getChatId());
			json.put(ChatProtocol.messageTypeKey, ChatProtocol.responseIdentificationType);
			// requesterid is the other chat member's user id, and requestid comes from the
			// received request.
			json.put("requesterid", "" + chat.getProfiles().get(0).getUserId());
			json.put("requestid", "" + request.getRequestId());
			json.put("approve", "" + approveValue);
			json.put("fbAccessToken", PreferenceStore.getString("fbToken"));

			String data = json + "";
			socket.sendTextMessage(data);
		} catch (JSONException e) {
		}
	}

	/**
	 * show dialog on decline of an identification request.
	 * @param request : the declined request.
	 */
	protected void showDeclineDialog(Person request) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The name of the mate who declined, taken from the response, is formatted into the string
		// resource.
		String decline = String.format(getResources().getString(R.string.str_decline_identification), request.getMateName());
		builder.setTitle(getResources().getString(R.string.str_identification)).setMessage(decline).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok), new EmptyOkListener(this));
		builder.create().show();
	}

	/**
	 * show idenifcation revoking dialog
	 * @param request--> the revoke notice in question.
	 */
	protected void showRevokeDialog(KeyValuePair request) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The mate's name and the resource text are joined with two spaces.
		String message = request.getMateName() + "  " + getResources().getString(R.string.str_revoke_identify);
		builder.setTitle(getResources().getString(R.string.str_revoke_identification)).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.str_ok), new EmptyRevokeListener(this));
		builder.create().show();
	}

	/**
	 * Receives chat and identification broadcasts.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver2(this);

	/**
	 * unregister receiver when activity in pause state.
	 */
	@Override
	public void onPause() {
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws.
		activity.unregisterReceiver(this.messageReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard through the activity before the view is torn down.
		activity.hideKeyboard();
		super.onDestroyView();
	}

}
