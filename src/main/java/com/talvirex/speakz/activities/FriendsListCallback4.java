/*
 * Takes a Facebook friends-list result and collects each friend's id from the user's JSON. When at
 * least one id was found, it stores the request built by JsonParser.buildFriendsRequest in the
 * activity's sessionData.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.speakz.services.JsonParser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FriendsListCallback4 implements Request.GraphUserListCallback {
	final ProfilePicSelectionActivity activity;
	FriendsListCallback4(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		Log.e("fb friends", "" + response);
		if (users != null) {
			ArrayList<String> friendIds = new ArrayList<String>();
			for (int i = 0; i < users.size(); i++) {
				JSONObject friendJson = users.get(i).getInnerJSONObject();
				if (friendJson != null) {
					try {
						// If a friend's JSON has no id, get throws JSONException; the stack trace
						// is printed, that friend is skipped, and the others still count.
						friendIds.add(friendJson.get("id").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// An empty list leaves sessionData as it was instead of replacing it.
			if (friendIds.size() > 0) {
				activity.sessionData = JsonParser.buildFriendsRequest(friendIds);
			}
		}
	}
}
