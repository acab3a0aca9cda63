/*
 * Receives the Facebook profile for LoginActivity. It copies the id and names onto the activity
 * and saves the id, token and names in PreferenceStore, with the token also going to FacebookAuth.
 * It also tries to read a gender from the response text. A null user changes nothing and shows a
 * retry toast.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.utils.FacebookAuth;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

class LoginProfileCallback implements Request.GraphUserCallback
{
    final LoginActivity activity;

    LoginProfileCallback(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        if(user != null)
        {
            Log.d("facebook", "Response : " + response);
            Log.d("facebook", "UserID : " + user.getId());
            Log.d("facebook", "User FirstName : " + user.getFirstName());
            activity.facebookUserId = user.getId();
            activity.facebookFirstName = user.getFirstName();
            activity.facebookLastName = user.getLastName();
            try
            {
                // The response's string form is parsed as JSON, and gender is taken from its
                // "state" object when present. Any parse error is ignored, and gender keeps its
                // previous value.
                JSONObject json = new JSONObject(response.toString());
                if(json.has("state"))
                {
                    JSONObject state = json.getJSONObject("state");
                    if(state.has("gender"))
                        activity.gender = state.getString("gender");
                }
            }
            catch(Exception e) { }
            FacebookAuth.setFbToken(Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("fbId", activity.facebookUserId);
            // The same active-session token given to FacebookAuth above is stored here.
            PreferenceStore.setString("fbToken", Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("firstName", user.getFirstName());
            PreferenceStore.setString("lastName", user.getLastName());
        } else
        {
            Toast.makeText(activity.getApplicationContext(), "Unable to login. Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
