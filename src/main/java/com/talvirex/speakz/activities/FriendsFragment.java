/*
 * Shows the user's Facebook friends as filtered by the server's filterfbfriends endpoint, and lets
 * the user invite others or open a chat with a random friend. onCreateView shows the list from
 * ChatCache when it holds friends. Otherwise fetchFbFriends asks Facebook for the friend list,
 * FriendsListCallback2 turns it into an id request for loadFbFriends, FriendsResponseParser tags
 * the reply, and callBack shows it and caches it. The fragment acts as its own callback handler
 * and progress manager.
 */
package com.talvirex.speakz.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.offline.OfflineCache;
import com.talvirex.cache.policy.FetchMode;
import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;
import com.talvirex.speakz.R;
import com.talvirex.speakz.adapters.ContactListAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.utils.ChatCache;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;
import com.facebook.Request;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

public class FriendsFragment extends Fragment implements View.OnClickListener, ICallbackHandler,IProgressDialogManager{
	/**
	 * Friends currently listed: a copy of the cached list, a server reply, or null before either
	 * arrives; randomMate picks from it.
	 */
	ArrayList<Batch> friends;
	ContactListAdapter adapter;
	ListView friendsListView;
	IResponseParser responseParser=new FriendsResponseParser(this);
	/**
	 * Shared ChatCache instance, assigned in onCreateView before any fetch starts, so callBack can
	 * always store results in it.
	 */
	ChatCache friendsCache;
	TextView noFbFriendsText;
	LinearLayout noFbFriendsLayout,friendsLayout;
	NetworkChecker networkChecker;
	BatchResult friendsResponse;
	/**
	 * Host activity, cast once in onCreateView; the helper listeners and FriendsListCallback2
	 * reach the activity through this field.
	 */
	HomeActivity activity;
	/**
	 * Opens a chooser whose default target is an email intent carrying the invitation as HTML. It
	 * adds an entry for each plain-text ACTION_SEND handler whose package name contains mms,
	 * android.gm or whatsapp. A package containing android.email gets no entry; the base email
	 * intent is pinned to it instead.
	 */
	public static void shareApp(Context context)
	{
		Resources r = context.getResources();
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(r.getString(R.string.str_invitation_app_text)));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.app_name));
		emailIntent.setType("message/rfc822");

		PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);        
		sendIntent.setType("text/plain");
		Intent shareIntent = Intent.createChooser(emailIntent,r.getString(R.string.share_source));

		// All activities that accept a plain-text ACTION_SEND; each is matched only by substrings
		// of its package name, so one app can satisfy several checks.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if(packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if(packageName.contains("mms") || packageName.contains("android.gm") || 
					packageName.contains("whatsapp")) {
				Intent intent = new Intent();
				// Targets the exact resolved activity so that its chooser entry opens that app
				// directly.
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Only a package matching android.gm and none of twitter, facebook, mms or
				// whatsapp gets the HTML text, a subject and the rfc822 type; the others get the
				// invitation as a plain string.
				if(packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT,r.getString(R.string.str_invitation_app_text));
				} else if(packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("whatsapp")) {
					 intent.putExtra(Intent.EXTRA_TEXT, r.getString(R.string.str_invitation_app_text));
				 } else if(packageName.contains("android.gm")) {
					 intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(r.getString(R.string.str_invitation_app_text)));
					 intent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.app_name));
					 intent.setType("message/rfc822");
				 }

				 // Label and icon come from the resolved activity, with the package name as the
				 // source for loading that icon, so the entry looks like the app itself.
				 intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		// convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

		shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		context.startActivity(shareIntent);	 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_contact_list, null);
		activity=(HomeActivity) getActivity();
		activity.getSlidingMenu().setTouchModeAbove(2);
		// The action bar's custom view is shared with other screens, so the back icon, invite
		// handler and title are set again each time this view is created.
		View headerLayout=getActivity().getActionBar().getCustomView();
		ImageButton btnBack=(ImageButton)headerLayout.findViewById(R.id.btnMenu);
		btnBack.setImageResource(R.drawable.ic_back);
		ImageButton btnPlus=(ImageButton)headerLayout.findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new InviteClickListener(this));
		setupHeader();
		btnBack.setOnClickListener(this);
		networkChecker=new NetworkChecker(activity);
		TextView txtHeader=(TextView)headerLayout.findViewById(R.id.txtHeaderText);
		txtHeader.setText(getResources().getString(R.string.app_name));
		initViews(view);
		activity.getSlidingMenu().setTouchModeAbove(2);

		friendsCache=ChatCache.getInstance();
		// A non-empty cached list is shown at once with no network call; an empty or missing cache
		// starts a Facebook fetch, or shows a toast when offline.
		if(friendsCache.getFbFriends()!=null&&friendsCache.getFbFriends().size()!=0){

			// Copies the cached list so that this fragment's list is a separate list object from
			// the cache's.
			friends=new ArrayList<Batch>(friendsCache.getFbFriends());
			if(friends.size()>0)
				showFriends();
			else{
				if(networkChecker.isNetworkAvailable()){
					fetchFbFriends();
				}
				else{
					Toast.makeText(activity,getResources().getString(R.string.error_no_internet_connection),3000).show();
				}
			}
		}else{
			if(networkChecker.isNetworkAvailable()){
				fetchFbFriends();
			}
			else{
				Toast.makeText(activity,getResources().getString(R.string.error_no_internet_connection),3000).show();
			}
		}
		// Random chat opens a chat with a friend picked by randomMate; with no friends listed the
		// tap does nothing.
		Button btnRandomChat = (Button) view.findViewById(R.id.btnRandomChat);
		android.graphics.Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
		btnRandomChat.setTypeface(typeFace);
		btnRandomChat.setOnClickListener(new RandomChatClickListener2(this));
		return view;
	}

	private void initViews(View view){
		friendsListView=(ListView)view.findViewById(R.id.searchedMateList);
		noFbFriendsText=(TextView)view.findViewById(R.id.txtNoFbFriends);
		noFbFriendsLayout=(LinearLayout)view.findViewById(R.id.layoutNofbFriends);
		friendsLayout=(LinearLayout)view.findViewById(R.id.layoutList);
		ImageView btnInviteFriends=(ImageView)view.findViewById(R.id.btnInviteFriends);
		btnInviteFriends.setOnClickListener(new InviteFriendsClickListener2(this));
	}

	/**
	 * Creates the adapter on first use and afterwards hands it the new list, so the ListView keeps
	 * one adapter across refreshes.
	 */
	private void showFriends(){
		if(adapter==null){
			adapter=new ContactListAdapter(activity, friends,activity,1);
			friendsListView.setAdapter(adapter);
		}else{
			adapter.updateContacts(friends);
			adapter.notifyDataSetChanged();
		}
	}
	private void setupHeader(){
		View headerLayout=getActivity().getActionBar().getCustomView();
		TextView txtHeader=(TextView)headerLayout.findViewById(R.id.txtHeaderText);
		txtHeader.setText(getResources().getString(R.string.app_name));
		CircleImageView imgProfilePic=(CircleImageView)headerLayout.findViewById(R.id.imgProfilePic);
		// The profile picture is hidden while this screen owns the header.
		imgProfilePic.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {


		// Only the header back button is handled here; the invite and random-chat buttons have
		// their own listeners.
		switch(v.getId()){

		case R.id.btnMenu:
			activity.handleBack();
			break;
		}
	}

	/**
	 * Runs only with an open Facebook session; otherwise nothing is requested and no HUD appears.
	 * The HUD shown here stays up across the Facebook call and the server call that follows.
	 */
	private void fetchFbFriends(){
		if(Session.getActiveSession()!=null&&Session.getActiveSession().isOpened()){
			if(activity!=null)
				ProgressHud.show(activity, "", "");
			Request.newMyFriendsRequest(Session.getActiveSession(),new FriendsListCallback2(this)).executeAsync();
		}
	}
	/**
	 * Posts the Facebook id list to the filterfbfriends endpoint, with the user's id in the
	 * path. The transaction name "filterfbfriends/" must match what FriendsResponseParser sets and
	 * what callBack checks.
	 */
	protected void loadFbFriends(String request){
		URLParameters params=new URLParameters();
		AppConfig appConfig=AppConfig.getInstance();
		params.setMainurl(ServerConfig.serverUrl+"user/filterfbfriends/"+appConfig.getUserId());
		Log.d("Request data", params.getMainurl());
		Log.d("Request request",request);
		List<NameValuePair> headers=FacebookAuth.getAuthHeaders();
		OfflineCache cache=new OfflineCache(activity);
		cache.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
		cache.request("filterfbfriends/", params.getPara(), HttpMethod.POST, this, responseParser, this, null, headers,request);
	}


	/**
	 * Picks a uniformly random entry, or returns null when the list is null or empty. With 5
	 * friends, nextInt(5) yields 0 to 4, each equally likely.
	 */
	final Batch randomMate(){
		if(friends!=null&&!friends.isEmpty()){
			Random rand = new Random();
			int random = rand.nextInt(friends.size());
			return friends.get(random);
		}else{
			return null;
		}
	}
	@Override
	public void updateProgress(TaskProgress... progress) {
	}
	@Override
	public void callBack(TaskResult result) {
		ProgressHud.dismissHud();
		if(result!=null){
			if(result.getStatusCode().equals(StatusCode.OK)){
				if(result.getTxName().equalsIgnoreCase("filterfbfriends/")){
					friendsResponse=(BatchResult) result;
					if(friendsResponse.getBatches()!=null){
						friends=(friendsResponse).getBatches();
						if(friends!=null&&friends.size()>0){
							friendsCache.setFbFriends(friends);
							noFbFriendsLayout.setVisibility(View.GONE);
							friendsLayout.setVisibility(View.VISIBLE);
							showFriends();
						}else{
							noFbFriendsLayout.setVisibility(View.VISIBLE);
							friendsLayout.setVisibility(View.GONE);
						}
					}
					else{
						noFbFriendsLayout.setVisibility(View.VISIBLE);
						friendsLayout.setVisibility(View.GONE);
					}
				}
			}else  if(result.getStatusCode()==StatusCode.APP_ERROR){
				// APP_ERROR toasts only when an activity is set; NETWORK_ERR toasts only while the
				// fragment is attached, because getResources needs the fragment attached.
				if(activity!=null)
					Toast.makeText(activity,"Something went wrong unable to fetch data",Toast.LENGTH_SHORT).show();
			}else if(result.getStatusCode()==StatusCode.NETWORK_ERR){
				if(isAdded())
					Toast.makeText(activity,getResources().getString(R.string.error_no_internet_connection),Toast.LENGTH_SHORT).show();
			}
		}

	}


}
