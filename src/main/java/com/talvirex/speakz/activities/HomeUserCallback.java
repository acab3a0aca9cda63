/*
 * Receives the current Facebook user for HomeActivity. It saves the id, access token and first and
 * last names in PreferenceStore. A null user stores nothing and shows a short toast asking to log
 * in again.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class HomeUserCallback implements Request.GraphUserCallback
{
    final HomeActivity activity;

    HomeUserCallback(HomeActivity homeActivity)
    {
        activity = homeActivity;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        if(user != null)
        {
            Log.e("facebook", "Response : " + response);
            Log.e("facebook", "UserID : " + user.getId());
            Log.e("facebook", "User FirstName : " + user.getFirstName());
            PreferenceStore.setString("fbId", user.getId());
            // The token is read from the active session, so a session has to be open when this
            // callback runs.
            PreferenceStore.setString("fbToken", Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("firstName", user.getFirstName());
            PreferenceStore.setString("lastName", user.getLastName());
        } else
        {
            Toast.makeText(activity, "Unable to login. Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
