/*
 * Runs when the Facebook friends request completes, collecting each user's id from the user's
 * inner JSON.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the Facebook friend ids from the Graph user list and passes them to the chat cache.
 */
class FriendsListCallback implements Request.GraphUserListCallback{
	final ChatIndexFragment fragment ;
	FriendsListCallback (ChatIndexFragment fragment) {
		this.fragment = fragment ;
	}
	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		Log.e("fb friends", response + "");
		// A null user list leaves the chat cache's friend ids untouched.
		if (users != null) {
			ArrayList<String> friendIds = new ArrayList<String>();
			for (int i = 0; i < users.size(); i++) {
				JSONObject friendJson = users.get(i).getInnerJSONObject();
				// Users with no inner JSON, or whose id lookup throws, are skipped, so the list
				// can hold fewer ids than there are users; three users with one missing JSON give
				// two ids.
				if (friendJson != null) {
					try {
						friendIds.add(friendJson.get("id").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			fragment.chatCache.setFbFriendIds(friendIds);
		}
	}
}
