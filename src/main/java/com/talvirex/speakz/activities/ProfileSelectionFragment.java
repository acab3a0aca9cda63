/*
 * Lets a registered user change their nickname and avatar icon. onCreateView turns the action
 * bar's menu button into a back button, caches the chat socket, fills the form from AppConfig and
 * lists the icons. Picking an icon sets selectedIcon. The Start button validates the nickname,
 * writes it to AppConfig and submits both values in a GET to user/changeNicknameIcon.
 * UpdateProfileResponseParser tags the reply, and callBack then restarts the chat service and
 * refreshes the side menu. While the fragment is resumed, an EventReceiver handles chat and
 * identification broadcasts through the dialog and response methods here.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.talvirex.speakz.adapters.ProfilePictureAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatHandlerService;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.HorizontalListView;
import com.talvirex.speakz.widgets.ProfileRoundedPictureView;

import de.tavendo.autobahn.WebSocketConnection;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSelectionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ICallbackHandler,
		IProgressDialogManager
{
	HorizontalListView picListView ;

	EditText nickNameEdit ;

	ImageButton plusButton ;

	ProfilePictureAdapter iconAdapter ;

	TypedArray profilePicArray ;

	ImageView profileImage ;

	HomeActivity homeActivity ;

	/**
	 * Holds the chosen icon as a 1-based number that matches the usericonN names; it starts at -1
	 * and is set from the saved avatar in initViews.
	 */
	int selectedIcon = -1 ;
	
	Button startButton ;
	
	/**
	 * Taken from ChatProtocol when the view is created, and used in callBack to drop the open
	 * connection after a successful update.
	 */
	WebSocketConnection socketConnection ;
	
	ChatProtocol chatService ;

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.activity_profile_selection, null ) ;
		homeActivity = ( (HomeActivity) this.getActivity( ) ) ;
		homeActivity.getSlidingMenu( ).setTouchModeAbove( 2 ) ;
		View customView = this.getActivity( ).getActionBar( ).getCustomView( ) ;
		TextView userStatus = (TextView) customView.findViewById( R.id.txtUserStatus ) ;
		userStatus.setVisibility( View.GONE ) ;
		// The plus button belongs to the shared action bar, so it is hidden rather than removed;
		// the back button keeps the btnMenu id, which onClick routes to handleBack.
		plusButton = (ImageButton) customView.findViewById( R.id.btnPlus ) ;
		plusButton.setVisibility( View.INVISIBLE ) ;
		ImageButton backButton = (ImageButton) customView.findViewById( R.id.btnMenu ) ;
		backButton.setImageResource( R.drawable.ic_back ) ;
		backButton.setOnClickListener( this ) ;
		chatService = ChatProtocol.getInstance() ;
		socketConnection = chatService.getConnection() ;
		initViews ( rootView ) ;
		// The icon array is loaded after initViews and before initIconAdapter, which hands it to
		// the adapter; onItemClick reads it too.
		profilePicArray = getResources( ).obtainTypedArray( R.array.arr_profile_pic ) ;
		initIconAdapter( ) ;
		return rootView ;
	}

	private void initViews ( View rootView )
	{
		AppConfig appConfig = AppConfig.getInstance() ;
		TextView txtWelcome = (TextView) rootView.findViewById( R.id.textWelcome ) ;
		TextView txtRegisterInfo = (TextView) rootView.findViewById( R.id.textRegisterInfo ) ;
		txtWelcome.setVisibility( View.GONE ) ;
		txtRegisterInfo.setVisibility( View.GONE ) ;
		nickNameEdit = (EditText) rootView.findViewById( R.id.edtNickName ) ;
		picListView = (HorizontalListView) rootView.findViewById( R.id.picListView ) ;
		profileImage = (ImageView) rootView.findViewById( R.id.imgProfilePic ) ;
		startButton = ( Button ) rootView.findViewById( R.id.btnStart ) ;
		startButton.setText( getResources().getString( R.string.str_update ) ) ;
		nickNameEdit.setText( appConfig.getNickname() ) ; 
		// The saved avatar name is turned into an index that serves both for the preview image and
		// as the initial selectedIcon.
		int iconInd = DateUtils.getProfileIndex ( getActivity(), appConfig.getAvatarName() ) ;
		profileImage.setImageResource( DateUtils.getProfileIconResource(iconInd, homeActivity ) ) ; 
		picListView.setOnItemClickListener( this ) ;
		startButton.setOnClickListener( this ) ;
		selectedIcon = DateUtils.getProfileIndex( getActivity( ), appConfig.getAvatarName( ) ) ;
	}

	private void initIconAdapter ( )
	{
		iconAdapter = new ProfilePictureAdapter( homeActivity, profilePicArray ) ;
		picListView.setAdapter( iconAdapter ) ;
	}

	@Override
	public void onClick ( View view )
	{
		switch ( view.getId( ) )
		{
			case R.id.btnMenu:
				homeActivity.handleBack( ) ;
				break ;
			case R.id.btnStart:
				// Nickname checks use the trimmed text. Empty text gives the missing-nickname
				// error and 4 to 20 characters inclusive is accepted, so "  abc  " (3 after
				// trimming) gets the length error.
				if ( !( nickNameEdit.getText( ).toString( ).trim( ).length( ) > 0 ) )
				{
					Toast.makeText(
							homeActivity,
							getResources( ).getString( R.string.str_nickname_err ),
							Toast.LENGTH_SHORT ).show( ) ;
				}					
				else
				{
					if ( nickNameEdit.getText( ).toString( ).trim( ).length( ) >= 4 && nickNameEdit.getText( ).toString( ).trim( ).length( ) <= 20 )
					{
						AppConfig appConfig = AppConfig.getInstance( ) ;
						// AppConfig is updated before the request is sent, so it already holds the
						// new values even if the server rejects them.
						appConfig.setNickname( nickNameEdit.getText( ).toString( ).trim( ) ) ;
						appConfig.setAvatarNumber( selectedIcon ) ;
						appConfig.setAvatarName( "usericon" + appConfig.getAvatarNumber( ) ) ;
						submitProfile( ) ;
					}
					else
					{
						Toast.makeText(
								homeActivity,
								getResources( ).getString( R.string.str_nickname_char_limit_err ),
								Toast.LENGTH_SHORT ).show( ) ;
					}
				}
				break ;
			default:
				break ;
		}
	}

	private void submitProfile ( )
	{
		// The HUD stays up until callBack dismisses it.
		ProgressHud.show( homeActivity, "", "" ) ;
		AppConfig appConfig = AppConfig.getInstance( ) ;
		URLParameters param = new URLParameters( ) ;
		String nickName = null ;
		try
		{
			// UTF-8 URL encoding keeps the nickname a single path segment, and a space becomes
			// "+".
			nickName = URLEncoder.encode( appConfig.getNickname( ), "utf-8" ) ;
		}
		catch ( Exception e )
		{
		}

		int iconIndex = appConfig.getAvatarNumber( ) ;
		// Index 0 is sent as icon 1; for example, user 42 with nickname "Sam Lee" and icon 3 gives
		// the path 42/Sam+Lee/usericon3.png.
		if ( iconIndex == 0 )
		{
			iconIndex = 1 ;
		}
		String path = appConfig.getUserId( ) + "/" + nickName + "/" + "usericon" + iconIndex + ".png" ;
		appConfig.setAvatarName( "usericon" + appConfig.getAvatarNumber( ) + ".png" ) ;

		param.setMainurl( ServerConfig.serverUrl + "user/changeNicknameIcon/" + path ) ;
		Log.d( "Request data", param.getMainurl( ) ) ;

		// The auth headers from FacebookAuth are sent with the GET.
		List < NameValuePair > headers = FacebookAuth.getAuthHeaders( ) ;
		// The fragment serves as both the callback handler and the progress manager, and
		// responseParser converts the body before callBack sees it.
		TaskParams taskParam = new TaskParams (
				param.getPara( ),
				HttpMethod.GET,
				this,
				responseParser,
				this,
				null,
				headers,
				null ) ;

		new ContentRetriever( ).execute( taskParam ) ;
	}

	/**
	 * ResponseParser for the nickname and icon update result from the server.
	 **/
	IResponseParser responseParser = new UpdateProfileResponseParser( this ) ;

	@Override
	public void onItemClick ( AdapterView < ? > parent, View view, int position, long id )
	{

		// getResourceId falls back to -1 when the array entry has no resource.
		profileImage.setImageResource( profilePicArray.getResourceId( position, -1 ) ) ;
		// Adapter positions start at 0 while icon names start at 1, so position 0 selects
		// usericon1.
		selectedIcon = ( position ) + 1 ;
		System.out.println( "selected ICON " + ( position + 1 ) + profileImage.getBackground( ).toString( ) ) ;
	}

	@Override
	public void updateProgress ( TaskProgress... progresses )
	{
	}

	@Override
	public void callBack ( TaskResult result )
	{
		// The HUD is dismissed before any checks, so it also closes for a null result, which
		// UpdateProfileResponseParser returns when parsing throws.
		ProgressHud.dismissHud( ) ;
		if ( result != null )
		{
			if ( result.getStatusCode( ) == StatusCode.OK )
			{
				// Only the tag set by UpdateProfileResponseParser is acted on; any other OK result
				// is ignored.
				if ( result.getTxName( ).equalsIgnoreCase( "changeNicknameIcon/" ) )
				{
					if ( socketConnection.isConnected ( ) )
					{
						socketConnection.disconnect() ;
					}
					Intent startChatService =new Intent( homeActivity.getApplicationContext( ), ChatHandlerService.class ) ;
					homeActivity.startService ( startChatService ) ;
					Toast.makeText( homeActivity, getResources( ).getString( R.string.str_update_success ), Toast.LENGTH_SHORT ).show( ) ;
					// The side menu, shown next, takes the new nickname and icon.
					AppConfig appConfig = AppConfig.getInstance( ) ;
					( (TextView) homeActivity.getSlidingMenu( ).findViewById( R.id.txtNickName ) ).setText( appConfig.getNickname( ) ) ;
					( (ProfileRoundedPictureView) homeActivity.getSlidingMenu( ).findViewById( R.id.imgProfile ) ).setIcon(
							DateUtils.getIconDrawable( DateUtils.getProfileIconId( homeActivity, appConfig.getAvatarName( ) ), homeActivity ) ) ;
					homeActivity.handleBack( ) ;
					homeActivity.getSlidingMenu( ).toggle( ) ;
				}
			}
			else if ( result.getStatusCode( ) == StatusCode.APP_ERROR )
			{
				// Shows the server-supplied status message; status codes other than OK, APP_ERROR
				// and NETWORK_ERR produce no feedback.
				Toast.makeText( homeActivity, result.getStatusMessage( ), Toast.LENGTH_SHORT ).show( ) ;
			}
			else if ( result.getStatusCode( ) == StatusCode.NETWORK_ERR )
			{
				Toast.makeText( homeActivity, getResources( ).getString( R.string.error_no_internet_connection ), Toast.LENGTH_SHORT ).show( ) ;
			}
		}
	}

	@Override
	public void onResume ( )
	{
		// This registration pairs with unregisterReceiver in onPause; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerMessageReceiver( ) ;
		super.onResume( ) ;
	}

	private void registerMessageReceiver ( )
	{
		IntentFilter filter = new IntentFilter( ) ;
		// Only this action reaches EventReceiver, and its spelling must match the one the sender
		// uses.
		filter.addAction( "MESSAGE_RECIEVED" ) ;
		homeActivity.registerReceiver( messageReceiver, filter ) ;
	}

	private BroadcastReceiver messageReceiver = new EventReceiver( this ) ;

	@Override
	public void onPause ( )
	{
		homeActivity.hideKeyboard( ) ;
		// While the fragment is paused no broadcast reaches EventReceiver, so no dialog is raised
		// from it.
		homeActivity.unregisterReceiver( messageReceiver ) ;
		super.onPause( ) ;
	}

	protected void showDeclineIdentificationDialog ( Person person )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( homeActivity ) ;
		String info = String.format(
				getResources( ).getString( R.string.str_decline_identification ),
				person.getMateName( ) ) ;
		// The dialog cannot be cancelled, so only the OK button, whose listener does nothing,
		// closes it.
		builder.setTitle( getResources( ).getString( R.string.str_identification ) )
				.setMessage( info )
				.setCancelable( false )
				.setPositiveButton(
						getResources( ).getString( R.string.str_ok ),
						new ActivityCancelListener( this ) ) ;
		builder.create( ).show( ) ;
	}

	protected void showRevokeIdentificationDialog ( KeyValuePair request )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( homeActivity ) ;
		// The mate name is joined to the localized revoke text with two spaces.
		String info = request.getMateName( ) + "  " + getResources( ).getString( R.string.str_revoke_identify ) ;
		builder.setTitle( getResources( ).getString( R.string.str_revoke_identification ) )
				.setMessage( info )
				.setCancelable( false )
				.setPositiveButton(
						getResources( ).getString( R.string.str_ok ),
						new ActivityNeutralListener( this ) ) ;
		builder.create( ).show( ) ;
	}

	public void vibrate ( )
	{
		// vibrate for 600 milliseconds
		Vibrator v = (Vibrator) homeActivity.getSystemService( Context.VIBRATOR_SERVICE ) ;
		v.vibrate( 600 ) ;
	}

	protected void showIdentifyRequestDialog ( Person request )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( homeActivity ) ;
		// The mate name fills both placeholders of the info string.
		String info = String
				.format( getResources( ).getString( R.string.alert_response_info ),
						request.getMateName( ),
						request.getMateName( ) ) ;

		// Accept and Decline both reply over the socket and drop the cached request; only Accept
		// goes on to open the chat.
		builder.setTitle( String.format( getResources( ).getString( R.string.str_response_identify ), request.getMateName( ) ) )
				.setMessage( info )
				.setCancelable( false )
				.setPositiveButton(
						getResources( ).getString( R.string.str_accept ),
						new ApproveIdentifyListener( this, request ) )
				.setNegativeButton(
						getResources( ).getString( R.string.str_decline ),
						new DeclineIdentifyListener5( this, request ) ) ;
		builder.create( ).show( ) ;
	}

	protected void openChat ( int chatRoomId, Product mateDetails, boolean isIdentified )
	{
		Bundle args = new Bundle( ) ;
		args.putInt( "chatRoomId", chatRoomId ) ;
		// mateDetails goes under the same key whatever its identified state, and a null Product,
		// as the identify listeners pass, leaves the key out.
		if ( mateDetails != null )
		{
			if ( !mateDetails.isIdentified( ) )
			{
				args.putSerializable( "mateDetails", mateDetails ) ;
			}
			else
			{
				args.putSerializable( "mateDetails", mateDetails ) ;
			}
		}
		args.putBoolean( "isIdentified", isIdentified ) ;
		// ChatFragment replaces the content of frameLayoutMain under the tag "chatActivity".
		homeActivity.replaceFragment( R.id.frameLayoutMain, ChatFragment.class.getName( ), "chatActivity", args ) ;
	}

	protected void sendIdentifyResponse ( Person identifyRequest, boolean isApproved )
	{
		// The connection is fetched fresh from ChatProtocol rather than taken from the field
		// cached in onCreateView.
		WebSocketConnection socketConnection = ChatProtocol.getInstance( ).getConnection( ) ;
		// Ids and the approval are sent as strings; approving request 12 from requester 7 sends
		// requesterid "7", requestid "12" and approve "1".
		int approvalVal = isApproved == true ? 1 : 0 ;
		JSONObject json = new JSONObject( ) ;
		try
		{
			json.put( "chatid", identifyRequest.getChatId( ) ) ;
			json.put( ChatProtocol.messageTypeKey, ChatProtocol.responseIdentificationType ) ;
			json.put( "requesterid", identifyRequest.getRequesterId( ) + "" ) ;
			json.put( "requestid", identifyRequest.getRequestId( ) + "" ) ;
			json.put( "approve", approvalVal + "" ) ;
			// The message is sent only if every put succeeded; a JSONException skips the send
			// without notice.
			socketConnection.sendTextMessage( json + "" ) ;
		}
		catch ( JSONException e1 )
		{
		}
	}
}
