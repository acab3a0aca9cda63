/*
 * Searches for app users near the device's location, filtered by gender and distance. The filter
 * controls live in a header view added to the results list. The search button reads them, and
 * startSearch sends a GET request whose reply NearbyResponseParser tags for callBack, which
 * replaces the list and rebuilds its adapter. The location comes from AppConfig when set,
 * otherwise from the most accurate last-known fix.
 */
package com.talvirex.speakz.activities;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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
import com.talvirex.speakz.adapters.ContactListAdapter;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Batch;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.utils.NetworkChecker;
import com.talvirex.speakz.utils.ProgressHud;
import com.talvirex.speakz.utils.ServerConfig;
import com.talvirex.speakz.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class NearbyPeopleFragment extends Fragment implements View.OnClickListener,ICallbackHandler,IProgressDialogManager {
	HomeActivity activity;
	TextView currentDistanceText;
	RadioGroup genderGroup;
	ListView nearbyListView;
	SeekBar distanceSeekBar;
	View headerView;
	ContactListAdapter adapter;
	/**
	 * Results list; it starts empty so the list view has an adapter before the first search, and
	 * each reply replaces it.
	 */
	ArrayList<Batch> nearbyFriends;
	RadioButton maleRadio,femaleRadio,bothRadio;
	String gender;
	/**
	 * Child positions of the male, female and both radio buttons within genderGroup; onClick maps
	 * the checked button's index to a gender string through them.
	 */
	final int maleIndex=0;
	final int femaleIndex=1;
	final int bothIndex=2;
	IResponseParser responseParser=new NearbyResponseParser(this);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.view.View rootView=inflater.inflate(R.layout.activity_nearby_people, null);
		activity=(HomeActivity) getActivity();
		View headerLayout=getActivity().getActionBar().getCustomView();
		activity.getSlidingMenu().setTouchModeAbove(2);
		setupHeader();
		ImageButton imgButton=(ImageButton)headerLayout.findViewById(R.id.btnPlus);
		imgButton.setImageResource(R.drawable.ic_invite);
		imgButton.setOnClickListener(this);
		ImageButton btnBack=(ImageButton)headerLayout.findViewById(R.id.btnMenu);
		btnBack.setImageResource(R.drawable.ic_back);
		btnBack.setOnClickListener(this);
		// The filter header must be inflated before initViews, which adds it to the list and looks
		// up the controls inside it.
		headerView=inflater.inflate(R.layout.fragment_find_nearby_friends, null);
		initViews(rootView);
		TextView txtHeader=(TextView)headerLayout.findViewById(R.id.txtHeaderText);
		txtHeader.setText(getResources().getString(R.string.app_name));
		activity.getSlidingMenu().setTouchModeAbove(2);
		AppConfig config=AppConfig.getInstance();
		// A location already stored in AppConfig is kept; only a missing one is filled from the
		// last known fix, which may itself be null.
		if(config.getLocation()==null){
			config.setLocation(findLastKnownLocation());
		}
		return rootView;
	}

	/**
	 * Checks every enabled provider's last fix and keeps the one with the smallest accuracy
	 * radius, or null if no provider has one. With fixes accurate to 10 m and 50 m, the 10 m fix
	 * wins.
	 */
	private Location findLastKnownLocation(){
		LocationManager locationManager = (LocationManager)activity.getSystemService(activity.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				continue;
			}
			if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = location;
			}

		}
		return bestLocation;
	}
	private void initViews(View view){
		nearbyFriends=new ArrayList<Batch>();
		nearbyListView=(ListView)view.findViewById(R.id.listNearByFriends);
		// The header is added before setAdapter because older ListView versions reject headers
		// added after an adapter is set.
		nearbyListView.addHeaderView(headerView);
		maleRadio=(RadioButton)headerView.findViewById(R.id.rdoBtnMale);
		femaleRadio=(RadioButton)headerView.findViewById(R.id.rdoBtnFemale);
		bothRadio=(RadioButton)headerView.findViewById(R.id.rdoBtnBoth);
		genderGroup=(RadioGroup)headerView.findViewById(R.id.radioButtonGroup);
		Button btnSearch=(Button)headerView.findViewById(R.id.btnStartSearching);
		btnSearch.setOnClickListener(this);
		btnSearch.setText("Search");
		distanceSeekBar=(SeekBar)headerView.findViewById(R.id.seekDistance);
		currentDistanceText=(TextView)headerView.findViewById(R.id.txtViewCurrentDistance);

		updateAdapter();
		distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Slider position 0 is displayed as 1, so the smallest distance searched is 1;
				// other positions are shown unchanged. Only the text changes, and startSearch
				// reads the distance back from that text.
				switch(progress) {
				case 0:
					progress = 1;
					break;

				default: 
					break;
				} 
				currentDistanceText.setText(String.valueOf(progress));
			}
		});

	}

	private void setupHeader(){
		View headerLayout=getActivity().getActionBar().getCustomView();
		TextView txtHeader=(TextView)headerLayout.findViewById(R.id.txtHeaderText);
		txtHeader.setText(getResources().getString(R.string.app_name));
		CircleImageView imgProfilePic=(CircleImageView)headerLayout.findViewById(R.id.imgProfilePic);
		imgProfilePic.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMenu:
			activity.handleBack();
			break;
		case R.id.btnPlus:
			// The invite button reuses ContactListFragment's share chooser.
			ContactListFragment.shareApp(activity);
			break;
		case R.id.btnStartSearching:
			// Gender comes from the checked button's position within the group, not its id: index
			// 0 is male, 1 female, 2 both. Any other index matches no case and leaves gender as it
			// was, null before the first match.
			int selectedId = genderGroup.getCheckedRadioButtonId();
			View radioSexButton = genderGroup.findViewById(selectedId);
			int idx=genderGroup.indexOfChild(radioSexButton);
			switch(idx){
			case maleIndex:
				gender=getResources().getString(R.string.str_gender_male);
				break;
			case femaleIndex:
				gender=getResources().getString(R.string.str_gender_female);
				break;
			case bothIndex:
				gender=getResources().getString(R.string.str_gender_both);
				break;
			}
			AppConfig config=AppConfig.getInstance();
			// A search needs both a stored location and a network connection. Otherwise the
			// location lookup is retried, so a later tap may succeed.
			if(config.getLocation()!=null&&new NetworkChecker(activity).isNetworkAvailable()){
				startSearch();
				ProgressHud.show(getActivity(),"", "");
			}else{
				Toast.makeText(activity,getResources().getString(R.string.str_gps_error),Toast.LENGTH_LONG).show();
				config.setLocation(findLastKnownLocation());
			}
		}
	}
	private void startSearch(){
		URLParameters params=new URLParameters();
		AppConfig appConfig=AppConfig.getInstance();
		// Keeps only the digits of the displayed distance and multiplies by 1000; a display of 25
		// yields 25000 in the path.
		int distanceKm=Integer.parseInt(currentDistanceText.getText().toString().trim().replaceAll("\\D+",""));
		int distanceMeters=distanceKm*1000;
		// The path is userId/latitude/longitude/distance/gender.
		params.setMainurl(ServerConfig.serverUrl+"user/getNearBy/"+appConfig.getUserId()+"/"+appConfig.getLocation().getLatitude()+"/"+appConfig.getLocation().getLongitude()+"/"+distanceMeters+"/"+gender);
		Log.d("Request get near by", params.getMainurl());		
		List<NameValuePair> headers=FacebookAuth.getAuthHeaders();
		// Passes the Facebook auth headers, uses this fragment as both callback handler and
		// progress manager, and runs on a new ContentRetriever.
		TaskParams task=new TaskParams(params.getPara(), HttpMethod.GET, this, responseParser, this, null, headers,null);
		(new ContentRetriever()).execute(task);

	}


	@Override
	public void updateProgress(TaskProgress... progress) {


	}

	@Override
	public void callBack(TaskResult result) {
		// The HUD is dismissed only for a non-null result. An OK reply tagged getNearBy/ takes the
		// reply's batches and rebuilds the adapter; a non-null empty list also shows a not-found
		// toast.
		if(result!=null){
			ProgressHud.dismissHud();
			if(result.getStatusCode()==StatusCode.OK){
				if(result.getTxName().equalsIgnoreCase("getNearBy/")){
					if(nearbyFriends!=null&&nearbyFriends.size()>0){
						nearbyFriends.clear();
					}
					nearbyFriends=((BatchResult)result).getBatches();
					updateAdapter();
					adapter.notifyDataSetChanged();
					if(nearbyFriends!=null&&nearbyFriends.size()==0)
						Toast.makeText(getActivity(),"Friends not found!",Toast.LENGTH_SHORT).show();
				}
			}else if(result.getStatusCode()==StatusCode.NETWORK_ERR){
				Toast.makeText(activity,"Check your internet connection",Toast.LENGTH_SHORT).show();
			}else if(result.getStatusCode()==StatusCode.APP_ERROR){
				Toast.makeText(activity,"Something went wrong unable to fetch data",Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Builds a fresh adapter on each call instead of updating the old one; when the list is null
	 * it does nothing, and the previous adapter stays in place.
	 */
	private void updateAdapter(){
		if(nearbyFriends!=null){
			adapter=new ContactListAdapter(activity, nearbyFriends, activity, 3);
			nearbyListView.setAdapter(adapter);
		}
	}
}
