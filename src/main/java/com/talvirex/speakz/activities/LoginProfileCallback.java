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
    public void onCompleted(GraphUser graphuser, Response response)
    {
        if(graphuser != null)
        {
            Log.d("facebook", (new StringBuilder()).append("Response : ").append(response).toString());
            Log.d("facebook", (new StringBuilder()).append("UserID : ").append(graphuser.getId()).toString());
            Log.d("facebook", (new StringBuilder()).append("User FirstName : ").append(graphuser.getFirstName()).toString());
            activity.facebookUserId = graphuser.getId();
            activity.facebookFirstName = graphuser.getFirstName();
            activity.facebookLastName = graphuser.getLastName();
            try
            {
                JSONObject jsonobject = new JSONObject(response.toString());
                if(jsonobject.has("state"))
                {
                    JSONObject jsonobject1 = jsonobject.getJSONObject("state");
                    if(jsonobject1.has("gender"))
                        activity.gender = jsonobject1.getString("gender");
                }
            }
            catch(Exception e) { }
            FacebookAuth.setFbToken(Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("fbId", activity.facebookUserId);
            PreferenceStore.setString("fbToken", Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("firstName", graphuser.getFirstName());
            PreferenceStore.setString("lastName", graphuser.getLastName());
        } else
        {
            Toast.makeText(activity.getApplicationContext(), "Unable to login. Please try again", 0).show();
        }
    }
}
