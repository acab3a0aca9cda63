/*
 * Receives Facebook's friend list for FriendsFragment and turns it into the server request that
 * filters it. Each user's id is read from its inner JSON. A non-empty id list goes to
 * loadFbFriends, and the progress HUD stays up until the server reply arrives. A null or empty
 * result instead shows the no-friends layout and dismisses the HUD here.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.view.View;

import com.talvirex.speakz.services.JsonParser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvirex.speakz.utils.ProgressHud;

class FriendsListCallback2 implements Request.GraphUserListCallback {

	final FriendsFragment fragment;
	FriendsListCallback2(FriendsFragment fragment){
		this.fragment=fragment;		
	}
	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
	
		Log.e("fb friends", "" + response);
		if (users != null) {
			ArrayList<String> friendIds = new ArrayList<String>();
			for (int i = 0; i < users.size(); i++) {
				final JSONObject friendJson = users.get(i)
						.getInnerJSONObject();

				if (friendJson != null) {
					try {
						// A user without a readable id is skipped after its exception is printed,
						// so the id list can be shorter than users.
						friendIds.add(friendJson.get("id").toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(friendIds.size()>0){
				fragment.loadFbFriends(JsonParser.buildFriendsRequest(friendIds));
			}else{
				fragment.noFbFriendsLayout.setVisibility(View.VISIBLE);
				fragment.friendsLayout.setVisibility(View.GONE);
				if(fragment.activity!=null)
					ProgressHud.dismissHud();
			}
		}else{
			fragment.noFbFriendsLayout.setVisibility(View.VISIBLE);
			fragment.friendsLayout.setVisibility(View.GONE);
			if(fragment.activity!=null)
				ProgressHud.dismissHud();
		}
	}
}
